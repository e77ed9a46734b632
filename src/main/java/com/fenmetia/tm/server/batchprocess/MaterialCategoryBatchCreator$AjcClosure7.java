/*
 * AspectJ around closure whose run calls the static createInternally_aroundBody6 and then returns
 * null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialCategoryBatchCreator$AjcClosure7 extends AroundClosure {
   public MaterialCategoryBatchCreator$AjcClosure7(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The creator is taken from the run arguments (os[0]), while the join point comes from
      // captured state.
      MaterialCategoryBatchCreator.createInternally_aroundBody6((MaterialCategoryBatchCreator)os[0], (JoinPoint)state[1]);
      return null;
   }
}
