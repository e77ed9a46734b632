/*
 * Lets AspectJ around advice go on to updateTaskDependency_aroundBody88 with a captured int and
 * List.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure89 extends AroundClosure {
   public GanttIFImpl$AjcClosure89(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0], while the int, the List and the JoinPoint come from state
    * slots 1 to 3.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskDependency_aroundBody88((GanttIFImpl)args[0], Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
      return null;
   }
}
