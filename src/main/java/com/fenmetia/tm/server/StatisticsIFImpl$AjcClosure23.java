/*
 * Defers StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody22 so around advice can run it
 * later with captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskTrace;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure23 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure23(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // All six values come from state: the instance, the Company, ProjectBase and TaskTrace, a
      // boolean unboxed from state[4], and the JoinPoint in state[5].
      StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody22((StatisticsIFImpl)state[0], (Company)state[1], (ProjectBase)state[2], (TaskTrace)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
