/*
 * Runs the createMarsDefaultIssuePriority body on behalf of AspectJ around advice, with arguments
 * captured in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure27 extends AroundClosure {
    public MarsIFImpl$AjcClosure27(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts must follow the body's parameter order; a slot whose object does not match its
        // cast fails with ClassCastException before the body runs.
        MarsIFImpl.createMarsDefaultIssuePriority_aroundBody26((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), (CtuResourceBundle)state[3], (JoinPoint)state[4]);
        return null;
    }
}
