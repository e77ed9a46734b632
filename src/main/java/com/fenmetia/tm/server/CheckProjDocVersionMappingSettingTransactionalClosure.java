/*
 * Holds the argument array for an AspectJ around closure and, when run, unpacks it (service
 * instance at index 0, company at 1, project key unboxed at 2, join point at 3), calls
 * DocVersionIFImpl.checkProjDocVersionMappingSettingTransactional with them, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CheckProjDocVersionMappingSettingTransactionalClosure extends
        AroundClosure {
    public CheckProjDocVersionMappingSettingTransactionalClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] outState) {
        Object[] state = super.state;
        DocVersionIFImpl.checkProjDocVersionMappingSettingTransactional(
                (DocVersionIFImpl) state[0], (Company) state[1],
                Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
