/*
 * Lets AspectJ around advice go on to updateTaskDependency_aroundBody94, the form that takes an
 * int, a TaskBase and a List.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure95 extends AroundClosure {
   public GanttIFImpl$AjcClosure95(Object[] args) {
      super(args);
   }

   /**
    * The target and all arguments come from state slots 0 to 4, so the args passed to run are
    * ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskDependency_aroundBody94((GanttIFImpl)state[0], Conversions.intValue(state[1]), (TaskBase)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
