/*
 * Lets around advice resume updateIssueTypeRecordTimeSheet_aroundBody354 with an int, a boolean
 * and a join point from state slots 1 to 3, taking the receiver from the run arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure355 extends AroundClosure {

    public MarsIFImpl$AjcClosure355(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        // The flag is stored boxed and is unboxed here before the call.
        boolean arg2 = Conversions.booleanValue(state[2]);
        JoinPoint ajc$tjp$0 = (JoinPoint) state[3];
        MarsIFImpl.updateIssueTypeRecordTimeSheet_aroundBody354(ajc$this, arg1, arg2, ajc$tjp$0);
        return null;
    }
}
