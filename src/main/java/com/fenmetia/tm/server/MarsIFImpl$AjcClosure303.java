/*
 * Replays a receiver, three ints, two strings and a join point, stored by slot in the state array,
 * into createIssueProcess_aroundBody302 for around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure303 extends AroundClosure {

    public MarsIFImpl$AjcClosure303(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        int arg1 = Conversions.intValue(state[2]);
        int arg2 = Conversions.intValue(state[3]);
        String arg3 = (String) state[4];
        String arg4 = (String) state[5];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[6];
        // All values, receiver included, come from stored state rather than the run arguments;
        // null is returned because the body has no result.
        MarsIFImpl.createIssueProcess_aroundBody302(ajc$this, arg0, arg1, arg2, arg3, arg4, ajc$tjp$0);
        return null;
    }
}
