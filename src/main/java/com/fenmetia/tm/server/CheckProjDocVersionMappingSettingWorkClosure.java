/*
 * Unpacks a stored argument array for an AspectJ around closure and calls
 * DocVersionIFImpl.checkProjDocVersionMappingSettingWork, returning null. The service instance
 * comes from outState[0], the array passed to run, while company, unboxed project key and join
 * point come from the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CheckProjDocVersionMappingSettingWorkClosure extends AroundClosure {
    public CheckProjDocVersionMappingSettingWorkClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.checkProjDocVersionMappingSettingWork(
                (DocVersionIFImpl) outState[0], (Company) state[1],
                Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
