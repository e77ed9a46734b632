/*
 * Captured state is unpacked into a call to genMarsKey_aroundBody528, and the int result is boxed
 * so run can return it.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure529 extends AroundClosure {

    public MarsIFImpl$AjcClosure529(Object[] state) {
        super(state);
    }

    public Object run(Object[] _state) {
        // Needs at least three state slots, in the order MarsIFImpl, MarsIFImpl, JoinPoint.
        int retVal = MarsIFImpl.genMarsKey_aroundBody528((MarsIFImpl)this.state[0],(MarsIFImpl)this.state[1],(JoinPoint)this.state[2]);
        return Conversions.intObject(retVal);
    }
}
