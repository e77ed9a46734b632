/*
 * An AspectJ around-closure that stores the arguments of one updateProcess call and, when run,
 * forwards them to updateProcess_aroundBody188.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure189 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure189(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0], while state slots 1 to 8 supply three ints, four
      // strings and the JoinPoint; the body returns nothing, so run returns null.
      TaskFlowIFImpl.updateProcess_aroundBody188((TaskFlowIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
      return null;
   }
}
