/*
 * Resumes an advised category update: run takes the instance from its own argument array, takes
 * the unboxed int, the user, two lists and the join point from stored state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure7 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      EquipmentIFImpl.updateCategories_aroundBody6((EquipmentIFImpl)args[0], Conversions.intValue(closureState[1]), (User)closureState[2], (List)closureState[3], (List)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
