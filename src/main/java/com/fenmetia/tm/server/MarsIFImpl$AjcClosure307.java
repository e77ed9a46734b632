/*
 * Lets around advice resume createIssueStateDef_aroundBody306 by unpacking two ints, four strings
 * and a join point from fixed state slots and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure307 extends AroundClosure {

    public MarsIFImpl$AjcClosure307(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the other values, the receiver is read from the arguments handed to run, not from
        // state slot 0.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        String arg3 = (String) state[3];
        String arg4 = (String) state[4];
        String arg5 = (String) state[5];
        String arg6 = (String) state[6];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[7];
        return Conversions.intObject(MarsIFImpl.createIssueStateDef_aroundBody306(ajc$this, arg1, arg2, arg3, arg4, arg5, arg6, ajc$tjp$0));
    }
}
