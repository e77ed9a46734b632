/*
 * Runs an updateActionStateDef body for an intercepted call, taking the receiver, an int, five
 * strings and the join point from state slots 0 to 7.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure815 extends AroundClosure {

    public MarsIFImpl$AjcClosure815(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl.updateActionStateDef_aroundBody814((MarsIFImpl) state[0],
                Conversions.intValue(state[1]), (String) state[2], (String) state[3],
                (String) state[4], (String) state[5], (String) state[6],
                (JoinPoint) state[7]);
        // No value comes back from the body, so null is returned.
        return null;
    }

}
