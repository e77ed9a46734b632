/*
 * Resumes an advised batch equipment update: run reads every argument from the stored state,
 * including the instance, unboxes slot one to an int, and returns null once the body finishes.
 */
package com.fenmetia.tm.server;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure67 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure67(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      EquipmentIFImpl.batchUpdateEquipments_aroundBody66((EquipmentIFImpl)closureState[0], Conversions.intValue(closureState[1]), (TreeMap)closureState[2], (JoinPoint)closureState[3]);
      return null;
   }
}
