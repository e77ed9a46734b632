/*
 * Defers StatisticsIFImpl.updateTaskTraceToStastisticsByTopic_aroundBody42 so around advice can
 * run it later with captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure43 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure43(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // All seven values come from state: the instance, the Company, the Project, an int, two
      // booleans from state[4] and state[5], and the JoinPoint.
      StatisticsIFImpl.updateTaskTraceToStastisticsByTopic_aroundBody42((StatisticsIFImpl)state[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
