/*
 * Runs a held-back createCategories_aroundBody2 call built from captured arguments and returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure3 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure3(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // State slot 0 is ignored: the instance is read from run's own array, and the other five
      // values come from state.
      EquipmentIFImpl.createCategories_aroundBody2((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (User)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
