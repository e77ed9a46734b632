/*
 * Resumes an advised createRmEmbsModLogs call: run reads seven stored slots, casting two to
 * EquipmentIFImpl, unboxing three to ints, and passing a string and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure69 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure69(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The body's int result is boxed here because run must return an Object.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody68((EquipmentIFImpl)closureState[0], (EquipmentIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]));
   }
}
