/*
 * Defers StatisticsIFImpl.deleteTaskStatistic_aroundBody34 for around advice to run later.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure35 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure35(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // All three values come from state: the instance, an int unboxed from state[1] and the
      // JoinPoint in state[2].
      StatisticsIFImpl.deleteTaskStatistic_aroundBody34((StatisticsIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
      return null;
   }
}
