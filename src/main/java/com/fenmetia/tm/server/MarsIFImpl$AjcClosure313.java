/*
 * Replays createIssuePriorityByIssueTypeKey_aroundBody312 for around advice from a receiver, two
 * ints, three strings and a join point stored in state slots 0 to 6.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure313 extends AroundClosure {

    public MarsIFImpl$AjcClosure313(Object[] args) {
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
        JoinPoint ajc$tjp$0 = (JoinPoint) state[6];
        // Because run must return Object, the body's int result is wrapped in an Integer before
        // returning.
        return Conversions.intObject(MarsIFImpl.createIssuePriorityByIssueTypeKey_aroundBody312(ajc$this, arg1, arg2, arg3, arg4, arg5, ajc$tjp$0));
    }
}
