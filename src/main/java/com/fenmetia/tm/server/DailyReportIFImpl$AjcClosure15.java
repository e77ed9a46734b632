/*
 * Holds the arguments of a batchUpdateDailyReport call so that AspectJ around advice can proceed
 * into the advised body and get back its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure15 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's return value passes straight through to the advice. Slot 3 is the only
        // primitive and is unboxed; every other slot is cast to its parameter type.
        return DailyReportIFImpl.batchUpdateDailyReport_aroundBody14((DailyReportIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]);
    }
}
