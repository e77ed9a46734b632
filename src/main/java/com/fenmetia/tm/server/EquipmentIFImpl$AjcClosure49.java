/*
 * Runs a held-back updateEquipmentSeqNos_aroundBody48 call and returns null, since the body
 * returns nothing.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure49 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure49(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's argument array; state slots 1 to 4 supply an int, two Lists
      // and the JoinPoint.
      EquipmentIFImpl.updateEquipmentSeqNos_aroundBody48((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (List)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
