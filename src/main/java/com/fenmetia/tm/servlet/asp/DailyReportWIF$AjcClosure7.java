/*
 * An AroundClosure that lets around advice proceed into the getDailyReportContractWorked body
 * numbered 6, passing the arguments captured at construction and returning its result.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.server.DailyReportIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportWIF$AjcClosure7 extends AroundClosure { public DailyReportWIF$AjcClosure7(Object[] args) {
    super(args); }
  
  @Override
  public Object run(Object[] args) {
    // The state slots follow the body's parameter order: target, service, report, join point.
    Object[] state = this.state;
    DailyReportIF dailyReportIF = (DailyReportIF)state[1];
    DailyReport dailyReport = (DailyReport)state[2];
    return DailyReportWIF.getDailyReportContractWorked_aroundBody6((DailyReportWIF)state[0], dailyReportIF, dailyReport, (JoinPoint)state[3]);
  }
}
