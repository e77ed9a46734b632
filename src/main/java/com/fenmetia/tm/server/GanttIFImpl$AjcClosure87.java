/*
 * Lets AspectJ around advice go on to updateTaskSchedule_aroundBody86, which takes nineteen int
 * arguments plus the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * The state array must hold at least 21 entries, the target in slot 0, the ints and the JoinPoint,
 * or indexing it fails.
 */
public class GanttIFImpl$AjcClosure87 extends AroundClosure {
   public GanttIFImpl$AjcClosure87(Object[] args) {
      super(args);
   }

   /**
    * Every value is read from state: the target from slot 0, ints from slots 1 to 19 in order, and
    * the JoinPoint from slot 20.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskSchedule_aroundBody86((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), Conversions.intValue(state[10]), Conversions.intValue(state[11]), Conversions.intValue(state[12]), Conversions.intValue(state[13]), Conversions.intValue(state[14]), Conversions.intValue(state[15]), Conversions.intValue(state[16]), Conversions.intValue(state[17]), Conversions.intValue(state[18]), Conversions.intValue(state[19]), (JoinPoint)state[20]);
      return null;
   }
}
