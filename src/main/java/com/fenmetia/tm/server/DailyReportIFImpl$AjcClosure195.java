/*
 * Lets around advice proceed into the create body, using the same argument shape as the
 * createTempData closure: a ContractBatchCreate, two ints, a User and a
 * DailyReportContractVersion.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.batchprocess.ContractBatchCreate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure195 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure195(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The seven slots are read in declaration order, and only slots 2 and 3 are unboxed.
        // Because the body is called as a statement, run hands null back to the advice.
        DailyReportIFImpl.create_aroundBody194((DailyReportIFImpl) state[0], (ContractBatchCreate) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User) state[4], (DailyReportContractVersion) state[5], (JoinPoint) state[6]);
        return null;
    }
}
