/*
 * Runs a held-back deleteCategories_aroundBody16 call and returns null, since that body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure17 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure17(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance is taken from run's argument array; state slots 1 to 5 give an int, a User,
      // an int, a List and the JoinPoint.
      EquipmentIFImpl.deleteCategories_aroundBody16((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (User)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
