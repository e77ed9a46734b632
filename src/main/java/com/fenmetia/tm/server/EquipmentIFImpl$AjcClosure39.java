/*
 * Runs a held-back updateEquipments_aroundBody38 call and returns null, since the body returns
 * nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure39 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure39(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's array; state slots 1 to 5 supply an int, a User, two Lists
      // and the JoinPoint.
      EquipmentIFImpl.updateEquipments_aroundBody38((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (User)state[2], (List)state[3], (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
