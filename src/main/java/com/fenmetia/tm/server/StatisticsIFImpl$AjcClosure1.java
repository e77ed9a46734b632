/*
 * Defers StatisticsIFImpl.createTaskStatistics_aroundBody0 so around advice can run it later with
 * captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure1 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from args[0]; state[1] to state[13] supply a Company, five ints, five
      // floats, a String and the JoinPoint, and null is returned.
      StatisticsIFImpl.createTaskStatistics_aroundBody0((StatisticsIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.floatValue(state[7]), Conversions.floatValue(state[8]), Conversions.floatValue(state[9]), Conversions.floatValue(state[10]), Conversions.floatValue(state[11]), (String)state[12], (JoinPoint)state[13]);
      return null;
   }
}
