/*
 * Lets AspectJ around advice go on to deleteGanttSettings_aroundBody8 with three captured ints.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure9 extends AroundClosure {
   public GanttIFImpl$AjcClosure9(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0]; state slots 1 to 3 are unboxed as ints and slot 4 is the
    * JoinPoint.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.deleteGanttSettings_aroundBody8((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
