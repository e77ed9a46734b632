/*
 * An around-closure that replays a saved updateStateAttributes call into
 * updateStateAttributes_aroundBody194, reading every value from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure195 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure195(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 1 is unboxed to int with Conversions.intValue, and slots 2 to 6 are cast to String,
      // so a slot of the wrong type throws ClassCastException.
      TaskFlowIFImpl.updateStateAttributes_aroundBody194((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      return null;
   }
}
