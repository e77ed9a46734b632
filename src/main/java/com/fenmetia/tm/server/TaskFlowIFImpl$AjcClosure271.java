/*
 * Stores one createProjectDefaultProjProcessesIfNotExists call so that an around advice can resume
 * it through run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure271 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure271(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver is read from index 0 of run's argument array, while the two ints come from
      // state slots 1 and 2. Run returns null.
      TaskFlowIFImpl.createProjectDefaultProjProcessesIfNotExists_aroundBody270((TaskFlowIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
