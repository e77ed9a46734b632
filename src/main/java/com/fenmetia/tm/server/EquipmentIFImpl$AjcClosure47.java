/*
 * Replays deleteEquipments_aroundBody46 with all five arguments taken from captured state, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure47 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure47(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot layout is instance, int, User, List, JoinPoint; a null User or List passes the casts
      // untouched.
      EquipmentIFImpl.deleteEquipments_aroundBody46((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (User)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
