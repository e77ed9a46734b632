/*
 * Runs a held-back moveCategories_aroundBody28 call with eight arguments and returns null, since
 * the body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure29 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure29(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's array; state slots 1 to 7 hold three ints, a User, two Lists
      // and the JoinPoint.
      EquipmentIFImpl.moveCategories_aroundBody28((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User)state[4], (List)state[5], (List)state[6], (JoinPoint)state[7]);
      return null;
   }
}
