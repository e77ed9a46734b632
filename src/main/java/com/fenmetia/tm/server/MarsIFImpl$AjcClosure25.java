/*
 * Runs the createMarsDefaultClassifications body on behalf of AspectJ around advice, with
 * arguments captured in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure25 extends AroundClosure {
    public MarsIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold MarsIFImpl objects and slot 2 is unboxed to int; the body is
        // void, so run returns null.
        MarsIFImpl.createMarsDefaultClassifications_aroundBody24((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), (CtuResourceBundle)state[3], (JoinPoint)state[4]);
        return null;
    }
}
