/*
 * Lets around advice resume updateIssueType_aroundBody346 with an int, three strings and a join
 * point read from state slots 1 to 5.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure347 extends AroundClosure {

    public MarsIFImpl$AjcClosure347(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is taken from the run arguments, while state slot 0 is not read.
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        String arg2 = (String) state[2];
        String arg3 = (String) state[3];
        String arg4 = (String) state[4];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[5];
        MarsIFImpl.updateIssueType_aroundBody346(ajc$this, arg1, arg2, arg3, arg4, ajc$tjp$0);
        return null;
    }
}
