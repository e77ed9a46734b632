/*
 * Holds the argument array for an AspectJ around closure and, when run, calls
 * DocVersionIFImpl.enableProjectVersionTransactional with the service instance at index 0, two
 * ints unboxed from indexes 1 and 2 (company and project keys), and the join point; it returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EnableProjectVersionTransactionalClosure extends AroundClosure {
    public EnableProjectVersionTransactionalClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.enableProjectVersionTransactional(
                (DocVersionIFImpl) state[0], Conversions.intValue(state[1]),
                Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
