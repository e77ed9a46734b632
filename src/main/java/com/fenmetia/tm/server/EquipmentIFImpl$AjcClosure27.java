/*
 * Replays updateCategoriesSeqNo_aroundBody26 entirely from captured state and returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure27 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure27(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The raw List casts do not check element types, so a wrong element would fail only later,
      // where the body uses it.
      EquipmentIFImpl.updateCategoriesSeqNo_aroundBody26((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (List)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
