/*
 * Holds the argument array for an AspectJ around closure and, when run, calls
 * DocVersionIFImpl.saveProjectVersionSettingTransactional with the service instance at index 0,
 * two unboxed keys from indexes 1 and 2, the mapping list at 3 and the join point at 4, returning
 * null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SaveProjectVersionSettingTransactionalClosure extends AroundClosure {
    public SaveProjectVersionSettingTransactionalClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.saveProjectVersionSettingTransactional(
                (DocVersionIFImpl) state[0], Conversions.intValue(state[1]),
                Conversions.intValue(state[2]), (List) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
