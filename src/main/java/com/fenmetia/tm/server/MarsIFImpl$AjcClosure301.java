/*
 * Lets around advice resume createIssueProcess_aroundBody300 later by replaying the values
 * captured in the state array, whose slots are read by fixed position.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure301 extends AroundClosure {

    public MarsIFImpl$AjcClosure301(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is taken from the run arguments, while slots 1 to 6 of the stored state
        // supply the rest.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        int arg3 = Conversions.intValue(state[3]);
        String arg4 = (String) state[4];
        String arg5 = (String) state[5];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[6];
        MarsIFImpl.createIssueProcess_aroundBody300(ajc$this, arg1, arg2, arg3, arg4, arg5, ajc$tjp$0);
        return null;
    }
}
