/*
 * Holds one deleteProjProcess call taking a List so that an around advice can resume it through
 * run.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure281 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure281(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from index 0 of run's argument array, and the List comes from state
      // slot 1.
      TaskFlowIFImpl.deleteProjProcess_aroundBody280((TaskFlowIFImpl)os[0], (List)state[1], (JoinPoint)state[2]);
      return null;
   }
}
