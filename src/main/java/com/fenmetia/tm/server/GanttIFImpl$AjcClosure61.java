/*
 * Lets AspectJ around advice go on to updateTaskConstraint_aroundBody60, replaying the arguments
 * that were captured when this closure was built.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure61 extends AroundClosure {
   public GanttIFImpl$AjcClosure61(Object[] args) {
      super(args);
   }

   /**
    * The GanttIFImpl target is read from args[0], while the three ints, the Map and the JoinPoint
    * come from state slots 1 to 5.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskConstraint_aroundBody60((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Map)state[4], (JoinPoint)state[5]);
      return null;
   }
}
