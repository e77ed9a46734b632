/*
 * Replays updateEquipments_aroundBody40 from captured state alone and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure41 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure41(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Expected state layout is instance, int, User, List, List, JoinPoint; the two Lists pass as
      // raw types with no element check.
      EquipmentIFImpl.updateEquipments_aroundBody40((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (User)state[2], (List)state[3], (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
