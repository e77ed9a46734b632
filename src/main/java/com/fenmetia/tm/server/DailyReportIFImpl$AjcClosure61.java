/*
 * Lets around advice proceed into the batchUpdateDailyReportContractor body by replaying the
 * captured argument array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure61 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure61(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Every argument, the receiver included, comes from captured state, so run ignores its own
        // array; the body's result is returned unchanged.
        return DailyReportIFImpl.batchUpdateDailyReportContractor_aroundBody60((DailyReportIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
    }
}
