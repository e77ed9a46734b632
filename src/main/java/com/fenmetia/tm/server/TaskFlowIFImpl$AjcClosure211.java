/*
 * An around-closure for createStateDef: run unpacks a 24-slot state array into typed arguments for
 * createStateDef_aroundBody210 and boxes the int it returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure211 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure211(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to TaskFlowIFImpl; int slots are unboxed with
      // Conversions.intValue and slot 16 with Conversions.booleanValue, so each slot's type must
      // match its position.
      int result = TaskFlowIFImpl.createStateDef_aroundBody210((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (String)state[9], (String)state[10], (String)state[11], (String)state[12], (String)state[13], (String)state[14], (String)state[15], Conversions.booleanValue(state[16]), (String)state[17], (String)state[18], (String)state[19], (String)state[20], (String)state[21], Conversions.intValue(state[22]), (JoinPoint)state[23]);
      // Boxing with Conversions.intObject lets the int result pass through run's Object return
      // type.
      return Conversions.intObject(result);
   }
}
