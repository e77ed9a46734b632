/*
 * Unpacks a receiver, two ints, four strings and a join point from state slots 0 to 7 to rerun
 * createIssueStateDef_aroundBody308 for around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure309 extends AroundClosure {

    public MarsIFImpl$AjcClosure309(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        String arg3 = (String) state[3];
        String arg4 = (String) state[4];
        String arg5 = (String) state[5];
        String arg6 = (String) state[6];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[7];
        // The int result is boxed because run returns Object; a string slot holding any other type
        // throws ClassCastException at its cast.
        return Conversions.intObject(MarsIFImpl.createIssueStateDef_aroundBody308(ajc$this, arg1, arg2, arg3, arg4, arg5, arg6, ajc$tjp$0));
    }
}
