/*
 * Lets AspectJ around advice go on to updateTaskDependency_aroundBody90 with a captured int and
 * List.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure91 extends AroundClosure {
   public GanttIFImpl$AjcClosure91(Object[] args) {
      super(args);
   }

   /**
    * The target and all arguments come from state slots 0 to 3, so the args passed to run are
    * ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskDependency_aroundBody90((GanttIFImpl)state[0], Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
      return null;
   }
}
