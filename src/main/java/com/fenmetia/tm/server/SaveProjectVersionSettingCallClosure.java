/*
 * Holds the argument array for an AspectJ around closure and, when run, calls
 * DocVersionIFImpl.saveProjectVersionSettingCall with two DocVersionIFImpl instances (indexes 0
 * and 1), two ints unboxed from indexes 2 and 3, the mapping list at 4 and the join point at 5; it
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SaveProjectVersionSettingCallClosure extends AroundClosure {
    public SaveProjectVersionSettingCallClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.saveProjectVersionSettingCall(
                (DocVersionIFImpl) state[0],
                (DocVersionIFImpl) state[1], Conversions.intValue(state[2]),
                Conversions.intValue(state[3]), (List) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
