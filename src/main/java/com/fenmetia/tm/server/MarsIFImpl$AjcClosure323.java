/*
 * Lets around advice resume updateProjIssueTypeArchivedFlag_aroundBody322 with two ints, a string
 * and a join point read from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure323 extends AroundClosure {

    public MarsIFImpl$AjcClosure323(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from the run arguments, not from state slot 0.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        String arg3 = (String) state[3];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[4];
        MarsIFImpl.updateProjIssueTypeArchivedFlag_aroundBody322(ajc$this, arg1, arg2, arg3, ajc$tjp$0);
        return null;
    }
}
