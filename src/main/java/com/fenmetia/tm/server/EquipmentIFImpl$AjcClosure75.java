/*
 * Resumes an advised createRmEmbsModLogs call: run casts stored slots zero and one to
 * EquipmentIFImpl, unboxes slots two to four, and passes the string and join point last.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure75 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure75(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The body's int is boxed, since run's return type is Object.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody74((EquipmentIFImpl)closureState[0], (EquipmentIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]));
   }
}
