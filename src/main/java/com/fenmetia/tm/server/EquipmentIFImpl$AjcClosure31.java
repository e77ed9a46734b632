/*
 * Replays moveCategories_aroundBody30 with all eight arguments taken from captured state, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure31 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure31(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot order is instance, three ints, User, two Lists, JoinPoint; each reference slot is
      // cast and throws ClassCastException if it holds the wrong type.
      EquipmentIFImpl.moveCategories_aroundBody30((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User)state[4], (List)state[5], (List)state[6], (JoinPoint)state[7]);
      return null;
   }
}
