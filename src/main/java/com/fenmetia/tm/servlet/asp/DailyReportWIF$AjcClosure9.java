/*
 * An AspectJ AroundClosure that lets around advice proceed into the original
 * updateDailyReportAdditionalAttrAutoFillField body, using the arguments captured when the closure
 * was built.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportWIF$AjcClosure9 extends AroundClosure { public DailyReportWIF$AjcClosure9(Object[] args) {
    super(args); }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    DailyReportWIF target = (DailyReportWIF)state[0];
    DailyReportIF dailyReportIF = (DailyReportIF)state[1];
    // Slots 2 and 3 are boxed ints unboxed by Conversions.intValue, slot 4 holds the parser
    // parameters and slot 5 the join point.
    DailyReportExcelParser.Parameters parameters = (DailyReportExcelParser.Parameters)state[4];
    DailyReportWIF.updateDailyReportAdditionalAttrAutoFillField_aroundBody8(target, dailyReportIF, Conversions.intValue(state[2]), Conversions.intValue(state[3]), parameters, 
        (JoinPoint)state[5]);
    // The body returns nothing, so run answers null to the advice.
    return null;
  }
}
