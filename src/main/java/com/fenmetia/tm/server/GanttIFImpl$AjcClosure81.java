/*
 * Lets AspectJ around advice go on to updateTopicWeight_aroundBody80 with a captured TopicBase and
 * two ints.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure81 extends AroundClosure {
   public GanttIFImpl$AjcClosure81(Object[] args) {
      super(args);
   }

   /**
    * The target is taken from args[0]; the TopicBase and the two ints come from state slots 1 to
    * 3, and the JoinPoint from slot 4.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTopicWeight_aroundBody80((GanttIFImpl)args[0], (TopicBase)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
