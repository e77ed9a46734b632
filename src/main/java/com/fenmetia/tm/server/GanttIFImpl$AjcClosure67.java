/*
 * Lets AspectJ around advice go on to updateTaskScheduleParameters_aroundBody66 with the arguments
 * captured in state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure67 extends AroundClosure {
   public GanttIFImpl$AjcClosure67(Object[] args) {
      super(args);
   }

   /**
    * The target and all other values come from state: four ints in slots 1 to 4, a boolean in slot
    * 5 and the JoinPoint in slot 6.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskScheduleParameters_aroundBody66((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
