/*
 * Replays updateIssueTypeRecordTimeSheet_aroundBody356 for around advice from a receiver, an int,
 * a boolean and a join point in state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure357 extends AroundClosure {

    public MarsIFImpl$AjcClosure357(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        // Slot 2 holds the boolean in boxed form, so it is unboxed before the call.
        boolean arg1 = Conversions.booleanValue(state[2]);
        JoinPoint ajc$tjp$0 = (JoinPoint) state[3];
        MarsIFImpl.updateIssueTypeRecordTimeSheet_aroundBody356(ajc$this, arg0, arg1, ajc$tjp$0);
        return null;
    }
}
