/*
 * Lets AspectJ around advice go on to updateTopicWeight_aroundBody82 with the TopicBase and two
 * ints captured in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure83 extends AroundClosure {
   public GanttIFImpl$AjcClosure83(Object[] args) {
      super(args);
   }

   /**
    * The target comes from state[0] rather than from run's args, so the closure always replays the
    * instance it captured.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      GanttIFImpl.updateTopicWeight_aroundBody82((GanttIFImpl)state[0], (TopicBase)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
