/*
 * Replays createRmEmbsModLogs_aroundBody22 from captured state and boxes the int it returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure23 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure23(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reads six slots in this order: one EquipmentIFImpl, three values converted to int, a
      // String and the JoinPoint.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody22((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]));
   }
}
