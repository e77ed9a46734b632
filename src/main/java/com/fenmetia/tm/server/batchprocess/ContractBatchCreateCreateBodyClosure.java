/*
 * Unpacks a captured call and passes it to ContractBatchCreate.createBody as a static call with
 * the target as its first argument. run takes the target object from the proceed arguments and the
 * company key, project key, user, version and join point from state indexes 1 to 5; index 0 of the
 * captured state is not read.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContractBatchCreateCreateBodyClosure extends AroundClosure {
    public ContractBatchCreateCreateBodyClosure (Object[] args) {
        super(args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        // The target comes from the proceed arguments, the rest from the captured state
        ContractBatchCreate batch = (ContractBatchCreate)args[0];
        // Conversions.intValue unboxes the int that was stored in the Object array as an Integer.
        int companyKey = Conversions.intValue(state[1]);
        int projObjKey = Conversions.intValue(state[2]);
        User user = (User) state[3];
        DailyReportContractVersion version = (DailyReportContractVersion) state[4];
        JoinPoint joinPoint = (JoinPoint)state[5];
        ContractBatchCreate.createBody(batch, companyKey, projObjKey, user, version, joinPoint);
        // Any result of createBody is dropped; run always returns null.
        return null;
    }
}
