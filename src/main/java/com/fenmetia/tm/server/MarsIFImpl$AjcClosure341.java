/*
 * Replays updateIssueTypePriorityArchivedFlag_aroundBody340 for around advice using a receiver, an
 * int, a string and a join point from state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure341 extends AroundClosure {

    public MarsIFImpl$AjcClosure341(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        String arg1 = (String) state[2];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[3];
        MarsIFImpl.updateIssueTypePriorityArchivedFlag_aroundBody340(ajc$this, arg0, arg1, ajc$tjp$0);
        // Null satisfies the Object return type, as the body has no result.
        return null;
    }
}
