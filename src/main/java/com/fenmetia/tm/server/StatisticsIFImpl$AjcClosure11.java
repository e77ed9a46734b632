/*
 * Defers StatisticsIFImpl.updateTaskOwnerToStatistics_aroundBody10 for around advice to run later.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure11 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure11(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // All four values come from state: the instance, two ints unboxed by Conversions, then the
      // JoinPoint; null is returned.
      StatisticsIFImpl.updateTaskOwnerToStatistics_aroundBody10((StatisticsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
