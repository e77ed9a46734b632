/*
 * Lets around advice rerun createIssuePriorityByIssueTypeKey_aroundBody310 with two ints, three
 * strings and a join point read from state slots 1 to 6, returning its int boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure311 extends AroundClosure {

    public MarsIFImpl$AjcClosure311(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from the run arguments; state slot 0 is never read here.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        String arg3 = (String) state[3];
        String arg4 = (String) state[4];
        String arg5 = (String) state[5];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[6];
        return Conversions.intObject(MarsIFImpl.createIssuePriorityByIssueTypeKey_aroundBody310(ajc$this, arg1, arg2, arg3, arg4, arg5, ajc$tjp$0));
    }
}
