/*
 * Lets AspectJ around advice go on to updatePercentCompletion_aroundBody74, the form that takes a
 * TaskBase and a Map.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure75 extends AroundClosure {
   public GanttIFImpl$AjcClosure75(Object[] args) {
      super(args);
   }

   /**
    * The target and all arguments come from captured state, slots 0 to 5; the boolean result is
    * boxed so run can return it as an Object.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(GanttIFImpl.updatePercentCompletion_aroundBody74((GanttIFImpl)state[0], Conversions.intValue(state[1]), (TaskBase)state[2], Conversions.floatValue(state[3]), (Map)state[4], (JoinPoint)state[5]));
   }
}
