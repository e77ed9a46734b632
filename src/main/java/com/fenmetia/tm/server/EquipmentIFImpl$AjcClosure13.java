/*
 * Runs a held-back batchUpdateCategories_aroundBody12 call and returns null, because the body has
 * no result.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure13 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure13(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Unlike closure 11, every argument, the instance included, is read from the captured state
      // array.
      EquipmentIFImpl.batchUpdateCategories_aroundBody12((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (Map)state[2], (JoinPoint)state[3]);
      return null;
   }
}
