/*
 * Lets AspectJ around advice go on to updatePercentCompletion_aroundBody72, the form that takes a
 * TaskBase and a Map.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure73 extends AroundClosure {
   public GanttIFImpl$AjcClosure73(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0]; state supplies the int, TaskBase, float and Map in slots 1
    * to 4, and the boolean result is boxed.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(GanttIFImpl.updatePercentCompletion_aroundBody72((GanttIFImpl)args[0], Conversions.intValue(state[1]), (TaskBase)state[2], Conversions.floatValue(state[3]), (Map)state[4], (JoinPoint)state[5]));
   }
}
