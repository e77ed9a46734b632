/*
 * Keeps one deleteProjProcess call for a single ProjProcess so that an around advice can resume it
 * via run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjProcess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure277 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure277(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver and the ProjProcess are both read from the stored state. The void body makes
      // run return null.
      TaskFlowIFImpl.deleteProjProcess_aroundBody276((TaskFlowIFImpl)state[0], (ProjProcess)state[1], (JoinPoint)state[2]);
      return null;
   }
}
