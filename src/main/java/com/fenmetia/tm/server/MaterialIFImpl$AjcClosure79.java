/*
 * Lets around advice proceed into updateCategories with the target, int, list and join point all
 * read from captured state, so the args passed to run are ignored.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure79 extends AroundClosure {
   public MaterialIFImpl$AjcClosure79(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      MaterialIFImpl.updateCategories_aroundBody78((MaterialIFImpl)captured[0], Conversions.intValue(captured[1]), (List)captured[2], (JoinPoint)captured[3]);
      return null;
   }
}
