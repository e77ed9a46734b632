/*
 * Wraps one existsProjectDefaultProjProcess call so that an around advice can resume it through
 * run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure267 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure267(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // All four slots come from the stored state. The two int slots are unboxed, and the boolean
      // the body returns is boxed as an Object.
      return Conversions.booleanObject(TaskFlowIFImpl.existsProjectDefaultProjProcess_aroundBody266((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]));
   }
}
