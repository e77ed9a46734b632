/*
 * Replays createEquipments_aroundBody36 with every argument, the instance included, read from
 * captured state, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure37 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure37(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reference casts let null through, so a null User or List reaches the body unchanged.
      EquipmentIFImpl.createEquipments_aroundBody36((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (User)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
