/*
 * Replays batchCreateCategoryBases_aroundBody58 from captured state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.EquipmentTreeRoot;

import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EquipmentIFImpl$AjcClosure59 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure59(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reads four slots: instance, EquipmentTreeRoot, TreeMap, JoinPoint. All are plain reference
      // casts with no int conversion, so null values pass through.
      EquipmentIFImpl.batchCreateCategoryBases_aroundBody58((EquipmentIFImpl)state[0], (EquipmentTreeRoot)state[1], (TreeMap)state[2], (JoinPoint)state[3]);
      return null;
   }
}
