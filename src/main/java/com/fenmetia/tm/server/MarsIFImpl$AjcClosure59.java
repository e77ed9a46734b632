/*
 * Replays a captured createMarsDefaultSetting_aroundBody58 call for around advice, and because the
 * body returns nothing, run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure59 extends AroundClosure {
    public MarsIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is unboxed to int, slot 2 holds the CtuResourceBundle and slot 3 the JoinPoint.
        MarsIFImpl.createMarsDefaultSetting_aroundBody58((MarsIFImpl)state[0], Conversions.intValue(state[1]), (CtuResourceBundle)state[2], (JoinPoint)state[3]);
        return null;
    }
}
