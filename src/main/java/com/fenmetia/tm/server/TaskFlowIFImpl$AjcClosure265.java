/*
 * Stores one existsProjectDefaultProjProcess call so that an around advice can resume it and get
 * its answer through run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure265 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure265(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from run's argument at index 0, the two ints come from state, and the
      // boolean result is boxed for the advice.
      return Conversions.booleanObject(TaskFlowIFImpl.existsProjectDefaultProjProcess_aroundBody264((TaskFlowIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]));
   }
}
