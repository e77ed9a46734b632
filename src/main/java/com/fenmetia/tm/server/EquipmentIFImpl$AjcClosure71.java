/*
 * Resumes an advised createRmEmbsModLogs call: the first two stored slots become EquipmentIFImpl
 * values, the next three are unboxed to ints, then come a string and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure71 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure71(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Boxing the int result lets it pass through run's Object return type.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody70((EquipmentIFImpl)closureState[0], (EquipmentIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]));
   }
}
