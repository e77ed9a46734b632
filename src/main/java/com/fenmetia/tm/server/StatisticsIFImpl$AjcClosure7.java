/*
 * Defers StatisticsIFImpl.updateTaskStatistics_aroundBody6 so around advice can run it later with
 * captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure7 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure7(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every argument, the instance in state[0] included, comes from state; state[1] to state[12]
      // hold a Company, five ints, five floats and the JoinPoint.
      StatisticsIFImpl.updateTaskStatistics_aroundBody6((StatisticsIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.floatValue(state[7]), Conversions.floatValue(state[8]), Conversions.floatValue(state[9]), Conversions.floatValue(state[10]), Conversions.floatValue(state[11]), (JoinPoint)state[12]);
      return null;
   }
}
