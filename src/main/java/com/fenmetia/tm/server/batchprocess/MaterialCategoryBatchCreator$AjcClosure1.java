/*
 * AspectJ around closure whose run unpacks its captured state and calls the static
 * createInternally_aroundBody0, always returning null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialCategoryBatchCreator$AjcClosure1 extends AroundClosure {
   public MaterialCategoryBatchCreator$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Uses captured state only, reading two creator references and then the join point; the run
      // arguments are ignored.
      MaterialCategoryBatchCreator.createInternally_aroundBody0((MaterialCategoryBatchCreator)state[0], (MaterialCategoryBatchCreator)state[1], (JoinPoint)state[2]);
      return null;
   }
}
