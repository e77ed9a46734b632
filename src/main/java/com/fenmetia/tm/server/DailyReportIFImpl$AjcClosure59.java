/*
 * Lets around advice proceed into the batchUpdateDailyReportContractor body, using the state
 * captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure59 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver comes from the array passed to run and the other arguments from captured
        // state; the body's result is returned unchanged.
        return DailyReportIFImpl.batchUpdateDailyReportContractor_aroundBody58((DailyReportIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
    }
}
