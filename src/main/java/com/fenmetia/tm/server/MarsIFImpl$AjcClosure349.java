/*
 * Replays updateIssueType_aroundBody348 for around advice from a receiver, an int, three strings
 * and a join point in state slots 0 to 5.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure349 extends AroundClosure {

    public MarsIFImpl$AjcClosure349(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        String arg1 = (String) state[2];
        String arg2 = (String) state[3];
        String arg3 = (String) state[4];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[5];
        // The join point goes last, matching the body's parameter order; null is returned as there
        // is no result.
        MarsIFImpl.updateIssueType_aroundBody348(ajc$this, arg0, arg1, arg2, arg3, ajc$tjp$0);
        return null;
    }
}
