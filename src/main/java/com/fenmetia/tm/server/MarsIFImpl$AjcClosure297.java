/*
 * Lets AspectJ around advice proceed into the void setDefaultIssueProcess body with three ints and
 * a String.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure297 extends AroundClosure {
    public MarsIFImpl$AjcClosure297(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0] passed to run rather than state[0], so advice decides the
        // target; slots 1 to 3 are unboxed to int.
        MarsIFImpl.setDefaultIssueProcess_aroundBody296((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
