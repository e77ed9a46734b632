/*
 * Lets around advice proceed into revokeProcess_aroundBody346 with a Company, a User, four ints
 * and a String from the saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure347 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure347(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from args[0] of run, slots 3 to 6 are unboxed to int, and the
        // JoinPoint is at slot 8.
        TaskFlowIFImpl.revokeProcess_aroundBody346((TaskFlowIFImpl)args[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(java.lang.String)state[7],(JoinPoint)state[8]);
        return null;
    }
}
