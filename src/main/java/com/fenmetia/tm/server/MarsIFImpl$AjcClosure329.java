/*
 * Replays updateProjIssueAppTypeArchivedFlag_aroundBody328 from a receiver, two ints, a string and
 * a join point held in state slots 0 to 4, for around advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure329 extends AroundClosure {

    public MarsIFImpl$AjcClosure329(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        int arg1 = Conversions.intValue(state[2]);
        String arg2 = (String) state[3];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[4];
        // Argument order must match the body's parameters, with the join point passed last.
        MarsIFImpl.updateProjIssueAppTypeArchivedFlag_aroundBody328(ajc$this, arg0, arg1, arg2, ajc$tjp$0);
        return null;
    }
}
