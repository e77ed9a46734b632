/*
 * Lets around advice proceed into updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody214,
 * reading all arguments from the saved state array and returning null because the body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure215 extends AroundClosure {
    public ResourceIFImpl$AjcClosure215(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Two ResourceIFImpl values are passed, from slots 0 and 1, and slot 3 is unboxed to int.
        ResourceIFImpl.updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody214((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]), (Map) state[4], (JoinPoint) state[5]);
        return null;
    }
}
