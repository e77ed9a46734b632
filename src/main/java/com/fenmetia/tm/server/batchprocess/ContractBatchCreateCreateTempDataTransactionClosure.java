/*
 * Unpacks a captured call and passes it to ContractBatchCreate.createTempDataTransactional. Every
 * value, including the target at index 0, comes from the captured state, so the args passed to run
 * are never read. The two ints are unboxed with Conversions.intValue, and run always returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContractBatchCreateCreateTempDataTransactionClosure extends AroundClosure {
    public ContractBatchCreateCreateTempDataTransactionClosure (Object[] args) {
        super(args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        ContractBatchCreate batch = (ContractBatchCreate)state[0];
        int companyKey = Conversions.intValue(state[1]);
        int projObjKey = Conversions.intValue(state[2]);
        User user = (User) state[3];
        DailyReportContractVersion version = (DailyReportContractVersion) state[4];
        JoinPoint joinPoint = (JoinPoint)state[5];
        ContractBatchCreate.createTempDataTransactional(batch, companyKey,projObjKey,user,version,joinPoint);
        return null;
    }
}
