/*
 * Holds one deleteProjProcess call for a single ProjProcess so that an around advice can resume it
 * through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjProcess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure275 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure275(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from run's argument at index 0, and the ProjProcess comes from state
      // slot 1.
      TaskFlowIFImpl.deleteProjProcess_aroundBody274((TaskFlowIFImpl)os[0], (ProjProcess)state[1], (JoinPoint)state[2]);
      return null;
   }
}
