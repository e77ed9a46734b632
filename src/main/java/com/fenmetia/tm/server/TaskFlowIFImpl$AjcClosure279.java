/*
 * Stores one deleteProjProcess call for a single ProjProcess so that an around advice can continue
 * it through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjProcess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure279 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure279(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, and the ProjProcess sits in slot 2. Run returns
      // null.
      TaskFlowIFImpl.deleteProjProcess_aroundBody278((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (ProjProcess)state[2], (JoinPoint)state[3]);
      return null;
   }
}
