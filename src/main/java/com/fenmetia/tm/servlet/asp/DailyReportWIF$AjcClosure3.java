/*
 * An AspectJ AroundClosure that lets around advice proceed into the original
 * getDailyReportActualFinishedRate body, using the arguments captured when the closure was built.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.DailyReportIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportWIF$AjcClosure3 extends AroundClosure {
  public DailyReportWIF$AjcClosure3(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 2 to 4 hold boxed ints, so Conversions.intValue unboxes them; the float result is
    // boxed again afterwards because run must return an Object.
    float f = DailyReportWIF.getDailyReportActualFinishedRate_aroundBody2((DailyReportWIF)state[0], (DailyReportIF)state[1], 
        Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), 
        (JoinPoint)state[5]);
    return Conversions.floatObject(f);
  }
}
