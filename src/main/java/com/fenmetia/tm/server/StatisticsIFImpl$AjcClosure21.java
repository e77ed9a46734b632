/*
 * Defers StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody20 so around advice can run it
 * later with captured arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskTrace;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StatisticsIFImpl$AjcClosure21 extends AroundClosure {
   public StatisticsIFImpl$AjcClosure21(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from args[0]; state[1] to state[3] give the Company, ProjectBase and
      // TaskTrace, state[4] is unboxed to a boolean, and state[5] is the JoinPoint.
      StatisticsIFImpl.updateTaskTraceToStatistics_aroundBody20((StatisticsIFImpl)args[0], (Company)state[1], (ProjectBase)state[2], (TaskTrace)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
