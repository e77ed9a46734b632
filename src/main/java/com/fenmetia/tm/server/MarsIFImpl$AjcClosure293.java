/*
 * Lets AspectJ around advice proceed into autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey
 * with three int arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure293 extends AroundClosure {
    public MarsIFImpl$AjcClosure293(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is taken from args[0] given to run, so advice can redirect the call; state
        // slots 1 to 3 are unboxed to int.
        MarsIFImpl.autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey_aroundBody292((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
