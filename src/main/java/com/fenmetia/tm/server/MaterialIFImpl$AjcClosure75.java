/*
 * Lets around advice proceed into updateCategory with the target, int, category and join point all
 * read from captured state, ignoring the args passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialCategory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure75 extends AroundClosure {
   public MaterialIFImpl$AjcClosure75(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      MaterialIFImpl.updateCategory_aroundBody74((MaterialIFImpl)captured[0], Conversions.intValue(captured[1]), (MaterialCategory)captured[2], (JoinPoint)captured[3]);
      // Null is returned because the wrapped body is void.
      return null;
   }
}
