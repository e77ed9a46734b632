/*
 * An around-closure for createStateTransition that forwards ten stored values to
 * createStateTransition_aroundBody212 and returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure213 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure213(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both TaskFlowIFImpl, slots 2 to 5 are four ints, slots 6 to 8 are
      // strings, and slot 9 is the JoinPoint.
      int result = TaskFlowIFImpl.createStateTransition_aroundBody212((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (String)state[6], (String)state[7], (String)state[8], (JoinPoint)state[9]);
      return Conversions.intObject(result);
   }
}
