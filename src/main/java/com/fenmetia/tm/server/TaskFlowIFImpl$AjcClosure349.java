/*
 * Lets around advice proceed into revokeProcess_aroundBody348 and always returns null to the
 * advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure349 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure349(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, including the instance at slot 0, is read from the saved state, and slots 3
        // to 6 are unboxed to int before the call.
        TaskFlowIFImpl.revokeProcess_aroundBody348((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(java.lang.String)state[7],(JoinPoint)state[8]);
        return null;
    }
}
