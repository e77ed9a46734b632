/*
 * Replays a captured deleteCategories_aroundBody18 call with every argument drawn from state, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure19 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure19(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // State order matters: instance, int, User, int, List, JoinPoint. A reference slot holding
      // the wrong type fails its cast with ClassCastException.
      EquipmentIFImpl.deleteCategories_aroundBody18((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (User)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
