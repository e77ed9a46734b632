/*
 * An around-closure for updateProcess that forwards its saved arguments to
 * updateProcess_aroundBody190 when run is called.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure191 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure191(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value, including the instance in slot 0, is read from state; the body returns
      // nothing, so run returns null.
      TaskFlowIFImpl.updateProcess_aroundBody190((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
      return null;
   }
}
