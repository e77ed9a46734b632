/*
 * Defers StatisticsIFImpl.deleteTaskStatistic_aroundBody32 for around advice to run later.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure33 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure33(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from args[0]; state[1] is unboxed to an int and state[2] is the
      // JoinPoint; null is returned.
      StatisticsIFImpl.deleteTaskStatistic_aroundBody32((StatisticsIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
      return null;
   }
}
