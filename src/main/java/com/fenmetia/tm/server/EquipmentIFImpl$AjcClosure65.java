/*
 * Resumes an advised batch equipment update: run takes the instance from its own argument array,
 * but takes the unboxed int, the map and the join point from stored state, then returns null.
 */
package com.fenmetia.tm.server;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure65 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure65(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      EquipmentIFImpl.batchUpdateEquipments_aroundBody64((EquipmentIFImpl)args[0], Conversions.intValue(closureState[1]), (TreeMap)closureState[2], (JoinPoint)closureState[3]);
      return null;
   }
}
