/*
 * Defers an updateIssueProcessByProjObjKey call and returns null once the body has run. It mixes
 * the array given to run with the state kept from construction.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure475 extends AroundClosure {

    public MarsIFImpl$AjcClosure475(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // The MarsIFImpl comes from args[0] of run, not from state[0]. The ints, List, String and
        // JoinPoint come from state slots 1 to 6.
        MarsIFImpl.updateIssueProcessByProjObjKey_aroundBody474((MarsIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (String)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
