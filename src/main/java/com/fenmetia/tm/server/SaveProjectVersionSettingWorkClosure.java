/*
 * Unpacks the stored arguments of an AspectJ around closure and calls
 * DocVersionIFImpl.saveProjectVersionSettingWork, returning null. The service instance comes from
 * outState[0], the array given to run; the two unboxed keys, the mapping list and the join point
 * come from the stored state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SaveProjectVersionSettingWorkClosure extends AroundClosure {
    public SaveProjectVersionSettingWorkClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.saveProjectVersionSettingWork(
                (DocVersionIFImpl) outState[0], Conversions.intValue(state[1]),
                Conversions.intValue(state[2]), (List) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
