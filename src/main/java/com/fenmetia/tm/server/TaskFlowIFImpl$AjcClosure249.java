/*
 * Saves one createTransitionInstanceByTransList call so that an around advice can later let it go
 * ahead by calling run.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure249 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure249(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver pair sits in slots 0 and 1 and the four int slots sit in 6 to 9. The advice
      // gets null because the body is void.
      TaskFlowIFImpl.createTransitionInstanceByTransList_aroundBody248((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Map)state[2], (List)state[3], (List)state[4], (Map)state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), (JoinPoint)state[10]);
      return null;
   }
}
