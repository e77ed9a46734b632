/*
 * Replays createRmEmbsModLogs_aroundBody32 and returns its int result wrapped as an Object for the
 * advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure33 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure33(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Both leading slots are cast to EquipmentIFImpl, so the body receives two instance
      // arguments before the three ints, the String and the JoinPoint.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody32((EquipmentIFImpl)state[0], (EquipmentIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
   }
}
