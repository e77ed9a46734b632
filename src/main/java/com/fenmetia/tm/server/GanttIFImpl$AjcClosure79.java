/*
 * Lets AspectJ around advice go on to updateTaskWeight_aroundBody78 with the TaskBase and two ints
 * captured in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure79 extends AroundClosure {
   public GanttIFImpl$AjcClosure79(Object[] args) {
      super(args);
   }

   /**
    * The target comes from state[0] rather than from run's args, so the closure always replays the
    * instance it captured.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskWeight_aroundBody78((GanttIFImpl)state[0], (TaskBase)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
