/*
 * Resumes an advised createRmEmbsModLogs call by unpacking seven stored slots: two EquipmentIFImpl
 * values, three unboxed ints, a string and the join point, in that order.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure73 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure73(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The int from the body is boxed so that run can return it as an Object.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody72((EquipmentIFImpl)closureState[0], (EquipmentIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]));
   }
}
