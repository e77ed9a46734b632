/*
 * Replays a captured createRmEmbsModLogs_aroundBody14 call and hands back its int result as a
 * boxed Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure15 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure15(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Needs seven state slots: two EquipmentIFImpl instances, three values converted to int, a
      // String and the JoinPoint.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody14((EquipmentIFImpl)state[0], (EquipmentIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]));
   }
}
