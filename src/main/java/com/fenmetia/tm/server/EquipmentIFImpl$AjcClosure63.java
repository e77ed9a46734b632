/*
 * Resumes an advised batch equipment creation for AspectJ: run casts the four stored state slots
 * to the instance, tree root, map and join point, calls the body, and yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.EquipmentTreeRoot;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EquipmentIFImpl$AjcClosure63 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure63(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      EquipmentIFImpl.batchCreateEquipments_aroundBody62((EquipmentIFImpl)closureState[0], (EquipmentTreeRoot)closureState[1], (TreeMap)closureState[2], (JoinPoint)closureState[3]);
      return null;
   }
}
