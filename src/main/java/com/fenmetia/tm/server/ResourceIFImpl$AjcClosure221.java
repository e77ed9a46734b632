/*
 * Lets around advice proceed into updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody220,
 * taking every argument, the target included, from the saved state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure221 extends AroundClosure {
    public ResourceIFImpl$AjcClosure221(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Run's own args are ignored, so arguments changed at proceed have no effect on this call.
        ResourceIFImpl.updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody220((ResourceIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (Map) state[3], (JoinPoint) state[4]);
        return null;
    }
}
