/*
 * Lets around advice proceed into a getDailyReportContractWorked body, giving it a DailyReport
 * from the state and returning whatever that body returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure175 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure175(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is the DailyReport and slot 2 the join point. The result needs no boxing and is
        // returned as is.
        return DailyReportIFImpl.getDailyReportContractWorked_aroundBody174((DailyReportIFImpl) args[0], (DailyReport)state[1], (JoinPoint) state[2]);
    }
}
