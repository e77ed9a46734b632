/*
 * Runs a held-back batchCreateCategoryBases_aroundBody56 call and returns null; it has no
 * primitive arguments, so nothing is unboxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.EquipmentTreeRoot;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EquipmentIFImpl$AjcClosure57 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure57(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's array; state slots 1 to 3 give an EquipmentTreeRoot, a raw
      // TreeMap and the JoinPoint.
      EquipmentIFImpl.batchCreateCategoryBases_aroundBody56((EquipmentIFImpl)os[0], (EquipmentTreeRoot)state[1], (TreeMap)state[2], (JoinPoint)state[3]);
      return null;
   }
}
