/*
 * A second closure for getDailyReportContractWorked. It reads the receiver, a DailyReport and the
 * join point from state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure177 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure177(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Returns the body's result unchanged, since it is already an object reference.
        return DailyReportIFImpl.getDailyReportContractWorked_aroundBody176((DailyReportIFImpl) state[0], (DailyReport)state[1], (JoinPoint) state[2]);
    }
}
