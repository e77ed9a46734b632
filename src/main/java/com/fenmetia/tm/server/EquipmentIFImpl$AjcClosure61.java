/*
 * Runs a held-back batchCreateEquipments_aroundBody60 call and returns null, since the body
 * returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.EquipmentTreeRoot;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EquipmentIFImpl$AjcClosure61 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure61(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's array; state slots 1 to 3 carry an EquipmentTreeRoot, a raw
      // TreeMap and the JoinPoint.
      EquipmentIFImpl.batchCreateEquipments_aroundBody60((EquipmentIFImpl)os[0], (EquipmentTreeRoot)state[1], (TreeMap)state[2], (JoinPoint)state[3]);
      return null;
   }
}
