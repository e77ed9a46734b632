/*
 * Lets AspectJ around advice go on to updateTaskConstraint_aroundBody62 with the arguments
 * captured when this closure was built.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure63 extends AroundClosure {
   public GanttIFImpl$AjcClosure63(Object[] args) {
      super(args);
   }

   /**
    * Every value, the target in state[0] included, comes from captured state, so the args handed
    * to run are ignored.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTaskConstraint_aroundBody62((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Map)state[4], (JoinPoint)state[5]);
      return null;
   }
}
