/*
 * Defers StatisticsIFImpl.createTaskStatistics_aroundBody16 so around advice can run it later with
 * captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure17 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure17(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Fifteen values come from state: two StatisticsIFImpl references in state[0] and state[1],
      // a Company, five ints, five floats, a String, and the JoinPoint in state[14]; null is
      // returned.
      StatisticsIFImpl.createTaskStatistics_aroundBody16((StatisticsIFImpl)state[0], (StatisticsIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.floatValue(state[8]), Conversions.floatValue(state[9]), Conversions.floatValue(state[10]), Conversions.floatValue(state[11]), Conversions.floatValue(state[12]), (String)state[13], (JoinPoint)state[14]);
      return null;
   }
}
