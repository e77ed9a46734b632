/*
 * Lets AspectJ around advice go on to updateTaskDependency_aroundBody92, the form that takes an
 * int, a TaskBase and a List.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure93 extends AroundClosure {
   public GanttIFImpl$AjcClosure93(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0]; state supplies the int, the TaskBase, the List and the
    * JoinPoint in slots 1 to 4.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskDependency_aroundBody92((GanttIFImpl)args[0], Conversions.intValue(state[1]), (TaskBase)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
