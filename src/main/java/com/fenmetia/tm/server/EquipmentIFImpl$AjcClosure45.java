/*
 * Runs a held-back deleteEquipments_aroundBody44 call and returns null, since nothing comes back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure45 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure45(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The instance comes from run's array; state slots 1 to 4 give the int, the User, the List
      // and the JoinPoint.
      EquipmentIFImpl.deleteEquipments_aroundBody44((EquipmentIFImpl)os[0], Conversions.intValue(state[1]), (User)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
