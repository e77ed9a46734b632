/*
 * An around-closure that keeps the arguments of one updateStateAttributes call and passes them to
 * updateStateAttributes_aroundBody192 when run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure193 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure193(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance is taken from run's args[0]; state supplies one int, five strings and the
      // JoinPoint in slots 1 to 7.
      TaskFlowIFImpl.updateStateAttributes_aroundBody192((TaskFlowIFImpl)args[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      return null;
   }
}
