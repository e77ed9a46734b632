/*
 * Wraps one createProjectDefaultProjProcessesIfNotExists call so that an around advice can let it
 * proceed via run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure273 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure273(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver and the two ints unboxed from slots 1 and 2 all come from the stored state.
      // The advice receives null.
      TaskFlowIFImpl.createProjectDefaultProjProcessesIfNotExists_aroundBody272((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
