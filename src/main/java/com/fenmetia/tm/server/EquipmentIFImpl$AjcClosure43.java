/*
 * Replays createRmEmbsModLogs_aroundBody42 and boxes its int result so that run can return it as
 * an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure43 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure43(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reads seven slots: two EquipmentIFImpl, three numbers converted to int, a String and the
      // JoinPoint.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody42((EquipmentIFImpl)state[0], (EquipmentIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
   }
}
