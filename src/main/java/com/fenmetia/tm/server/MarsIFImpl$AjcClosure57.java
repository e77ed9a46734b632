/*
 * Calls createMarsDefaultSetting_aroundBody56 with an int and a CtuResourceBundle from stored
 * state, and returns null because no result is captured.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure57 extends AroundClosure {

    public MarsIFImpl$AjcClosure57(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Slot 1 holds the int in boxed form, which Conversions.intValue unwraps; the MarsIFImpl
        // comes from the run argument.
        MarsIFImpl.createMarsDefaultSetting_aroundBody56((MarsIFImpl)_state[0],Conversions.intValue(this.state[1]),(CtuResourceBundle)this.state[2],(JoinPoint)this.state[3]);
        return null;
    }
}
