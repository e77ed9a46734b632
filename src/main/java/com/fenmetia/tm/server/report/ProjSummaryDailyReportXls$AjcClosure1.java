/*
 * An AspectJ around closure for the actual-finished-rate lookup. run reads its saved state array
 * in a fixed order: the target report object, a DailyReportIF, three int keys and the join point.
 * It then calls the report class's aroundBody0 method with them.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.tm.server.DailyReportIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjSummaryDailyReportXls$AjcClosure1 extends AroundClosure
{
  public ProjSummaryDailyReportXls$AjcClosure1(Object[] closureState)
  {
    super(closureState);
  }

  public Object run(Object[] args) {
    Object[] closureState = this.state;
    Object target = closureState[0]; DailyReportIF dailyReportIF = (DailyReportIF)closureState[1]; int companyKey = Conversions.intValue(closureState[2]); int projObjKey = Conversions.intValue(closureState[3]); int reportDate = Conversions.intValue(closureState[4]); 
    Object joinPoint = closureState[5];

    ProjSummaryDailyReportXls report = (ProjSummaryDailyReportXls)target;
    // The float result is boxed with Conversions.floatObject because run must return an Object.
    return Conversions.floatObject(ProjSummaryDailyReportXls.getDailyReportActualFinishedRate_aroundBody0(report, dailyReportIF, companyKey, projObjKey, reportDate, (JoinPoint)joinPoint));
  }
}
