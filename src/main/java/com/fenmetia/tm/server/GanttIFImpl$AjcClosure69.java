/*
 * Lets AspectJ around advice go on to updatePercentCompletion_aroundBody68 and hand back its
 * boolean result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure69 extends AroundClosure {
   public GanttIFImpl$AjcClosure69(Object[] args) {
      super(args);
   }

   /**
    * The primitive boolean is boxed so it fits run's Object return type; the target comes from
    * args[0] and the float from state slot 3.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(GanttIFImpl.updatePercentCompletion_aroundBody68((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.floatValue(state[3]), (JoinPoint)state[4]));
   }
}
