/*
 * Keeps one existsProjectDefaultProjProcess call so that an around advice can continue it via run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure269 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure269(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, slots 2 and 3 are unboxed to int, and the
      // boolean result is boxed before it goes back.
      return Conversions.booleanObject(TaskFlowIFImpl.existsProjectDefaultProjProcess_aroundBody268((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]));
   }
}
