/*
 * Defers an updateIssueProcessByProjObjKey call, taking all seven values from the state array
 * stored at construction and returning null afterwards.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure477 extends AroundClosure {

    public MarsIFImpl$AjcClosure477(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot order is MarsIFImpl, two ints, a raw List, a String, another int, then the
        // JoinPoint; the args array passed to run is not read.
        MarsIFImpl.updateIssueProcessByProjObjKey_aroundBody476((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (String)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
