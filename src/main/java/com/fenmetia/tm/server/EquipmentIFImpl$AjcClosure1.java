/*
 * Holds the captured arguments for a createRmEmbsModLogs_aroundBody0 call and returns that call's
 * int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure1 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure1(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 must both be EquipmentIFImpl, slots 2 to 4 are converted to int, then come a
      // String and the JoinPoint.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody0((EquipmentIFImpl)state[0], (EquipmentIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
   }
}
