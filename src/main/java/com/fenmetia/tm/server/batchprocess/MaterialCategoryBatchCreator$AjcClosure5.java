/*
 * AspectJ around closure that passes the creator and join point held in its captured state to
 * create_aroundBody4, returning null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialCategoryBatchCreator$AjcClosure5 extends AroundClosure {
   public MaterialCategoryBatchCreator$AjcClosure5(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      MaterialCategoryBatchCreator.create_aroundBody4((MaterialCategoryBatchCreator)state[0], (JoinPoint)state[1]);
      return null;
   }
}
