/*
 * Lets around advice proceed into createCategory, taking the target from the args passed to run
 * and the category and join point from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialCategory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure9 extends AroundClosure {
   public MaterialIFImpl$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      MaterialIFImpl.createCategory_aroundBody8((MaterialIFImpl)args[0], (MaterialCategory)captured[1], (JoinPoint)captured[2]);
      // The wrapped body is void, so the closure returns null.
      return null;
   }
}
