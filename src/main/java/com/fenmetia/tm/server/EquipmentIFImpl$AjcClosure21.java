/*
 * Runs a held-back createRmEmbsModLogs_aroundBody20 call and returns its int result boxed as an
 * Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure21 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure21(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Unlike closure 1, only one instance is passed, and it is taken from run's array; state
      // slots 1 to 5 fill the remaining parameters.
      return Conversions.intObject(EquipmentIFImpl.createRmEmbsModLogs_aroundBody20((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]));
   }
}
