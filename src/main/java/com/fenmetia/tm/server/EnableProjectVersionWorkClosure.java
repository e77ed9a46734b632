/*
 * Unpacks the stored arguments of an AspectJ around closure and calls
 * DocVersionIFImpl.enableProjectVersionWork, returning null. The service instance is read from
 * outState[0], the array given to run, while the two unboxed keys and the join point come from the
 * stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EnableProjectVersionWorkClosure extends AroundClosure {
    public EnableProjectVersionWorkClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.enableProjectVersionWork(
                (DocVersionIFImpl) outState[0], Conversions.intValue(state[1]),
                Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
