/*
 * Lets AspectJ around advice go on to updateTaskWeight_aroundBody76 with a captured TaskBase and
 * two ints.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure77 extends AroundClosure {
   public GanttIFImpl$AjcClosure77(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0], while the TaskBase in slot 1 and the ints in slots 2 and 3
    * come from state.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskWeight_aroundBody76((GanttIFImpl)args[0], (TaskBase)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
