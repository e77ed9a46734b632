/*
 * Lets AspectJ around advice go on to updatePercentCompletion_aroundBody70 and pass its boolean
 * back as an object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure71 extends AroundClosure {
   public GanttIFImpl$AjcClosure71(Object[] args) {
      super(args);
   }

   /**
    * Everything comes from state, target included; the float in slot 3 is unboxed, and the boolean
    * result is boxed for run's Object return.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(GanttIFImpl.updatePercentCompletion_aroundBody70((GanttIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.floatValue(state[3]), (JoinPoint)state[4]));
   }
}
