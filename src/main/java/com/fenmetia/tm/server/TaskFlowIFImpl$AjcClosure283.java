/*
 * Wraps one deleteProjProcess call taking a List so that an around advice can resume it via run.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure283 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure283(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver and the List both come from the stored state. The void body makes run return
      // null.
      TaskFlowIFImpl.deleteProjProcess_aroundBody282((TaskFlowIFImpl)state[0], (List)state[1], (JoinPoint)state[2]);
      return null;
   }
}
