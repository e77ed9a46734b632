/*
 * Defers StatisticsIFImpl.deleteTaskStatistic_aroundBody14 for around advice to run later.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure15 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure15(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The values in state[0] and state[1] are both cast to StatisticsIFImpl, then state[2] is
      // unboxed to an int and state[3] is the JoinPoint; null is returned.
      StatisticsIFImpl.deleteTaskStatistic_aroundBody14((StatisticsIFImpl)state[0], (StatisticsIFImpl)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
