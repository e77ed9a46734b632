/*
 * Runs a held-back batchUpdateCategories_aroundBody10 call from captured arguments; because the
 * body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure11 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure11(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's own argument array, and state supplies only slots 1 to 3.
      EquipmentIFImpl.batchUpdateCategories_aroundBody10((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (Map)state[2], (JoinPoint)state[3]);
      return null;
   }
}
