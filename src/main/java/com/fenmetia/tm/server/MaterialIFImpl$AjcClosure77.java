/*
 * Lets around advice proceed into updateCategories, taking the target from the args passed to run
 * and the int, list and join point from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure77 extends AroundClosure {
   public MaterialIFImpl$AjcClosure77(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The int argument is unboxed from the captured array with Conversions.intValue.
      MaterialIFImpl.updateCategories_aroundBody76((MaterialIFImpl)args[0], Conversions.intValue(captured[1]), (List)captured[2], (JoinPoint)captured[3]);
      return null;
   }
}
