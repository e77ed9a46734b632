/*
 * Lets AspectJ around advice proceed into the void createIssueProcess body using captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure281 extends AroundClosure {
    public MarsIFImpl$AjcClosure281(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Three unboxed int slots come before two String slots, and once the body completes, run
        // returns null.
        MarsIFImpl.createIssueProcess_aroundBody280((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (String)state[6], (JoinPoint)state[7]);
        return null;
    }
}
