/*
 * Resumes an advised category update: run reads every argument from stored state, including the
 * instance, unboxes slot one to an int, passes the user, two lists and join point, then returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure9 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      EquipmentIFImpl.updateCategories_aroundBody8((EquipmentIFImpl)closureState[0], Conversions.intValue(closureState[1]), (User)closureState[2], (List)closureState[3], (List)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
