/*
 * A second closure for updateDailyReportAdditionalAttrAutoFillField. It unpacks the receiver, two
 * ints, the Excel parser Parameters and the join point from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure173 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure173(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The call's result is not kept, so run returns null. The slot order must match the packed
        // state exactly.
        DailyReportIFImpl.updateDailyReportAdditionalAttrAutoFillField_aroundBody172((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (DailyReportExcelParser.Parameters) state[3], (JoinPoint) state[4]);
        return null;
    }
}
