/*
 * Lets around advice proceed into updateCategory, taking the target from the args passed to run
 * and the int, category and join point from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialCategory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure73 extends AroundClosure {
   public MaterialIFImpl$AjcClosure73(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // Conversions.intValue unboxes the captured Integer back into the int parameter.
      MaterialIFImpl.updateCategory_aroundBody72((MaterialIFImpl)args[0], Conversions.intValue(captured[1]), (MaterialCategory)captured[2], (JoinPoint)captured[3]);
      return null;
   }
}
