/*
 * Defers StatisticsIFImpl.updateTaskOwnerToStatistics_aroundBody8 for around advice to run later.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure9 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure9(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from args[0]; state[1] and state[2] are unboxed to ints and state[3] is
      // the JoinPoint; null is returned.
      StatisticsIFImpl.updateTaskOwnerToStatistics_aroundBody8((StatisticsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
