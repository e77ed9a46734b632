/*
 * Runs autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey for AspectJ around advice, using
 * captured state only.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure295 extends AroundClosure {
    public MarsIFImpl$AjcClosure295(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0] and slots 1 to 3 are unboxed to int; the body is void, so run
        // returns null.
        MarsIFImpl.autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey_aroundBody294((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
