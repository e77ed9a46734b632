/*
 * Defers StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody38 so around advice can run it
 * later with captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskTrace;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure39 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure39(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Seven values come from state: two StatisticsIFImpl references, the Company, ProjectBase
      // and TaskTrace, a boolean unboxed from state[5], and the JoinPoint in state[6].
      StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody38((StatisticsIFImpl)state[0], (StatisticsIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], (TaskTrace)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
