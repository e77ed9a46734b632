/*
 * AspectJ around closure that passes the creator and join point from its captured state to
 * createInternally_aroundBody8, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialCategoryBatchCreator$AjcClosure9 extends AroundClosure {
   public MaterialCategoryBatchCreator$AjcClosure9(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      MaterialCategoryBatchCreator.createInternally_aroundBody8((MaterialCategoryBatchCreator)state[0], (JoinPoint)state[1]);
      return null;
   }
}
