/*
 * Replays createCategories_aroundBody4 from captured state alone and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure5 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure5(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reads six slots in order: instance, int, User, int, List, JoinPoint. Swapping the two int
      // slots would pass without error but with the wrong values.
      EquipmentIFImpl.createCategories_aroundBody4((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (User)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
