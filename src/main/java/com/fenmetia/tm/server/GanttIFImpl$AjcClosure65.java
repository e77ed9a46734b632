/*
 * Lets AspectJ around advice go on to updateTaskScheduleParameters_aroundBody64, unboxing the
 * captured arguments back to primitives.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure65 extends AroundClosure {
   public GanttIFImpl$AjcClosure65(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0]; state slots 1 to 4 are unboxed as ints, slot 5 as a boolean
    * and slot 6 as the JoinPoint.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskScheduleParameters_aroundBody64((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
