/*
 * Lets around advice proceed into updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody218
 * and returns null, since that body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure219 extends AroundClosure {
    public ResourceIFImpl$AjcClosure219(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target is run's args[0], while state supplies the company, an int unboxed from slot
        // 2, the map and the join point.
        ResourceIFImpl.updateOrCreateReservedResourceUsagesByRUDataMap_aroundBody218((ResourceIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), (Map) state[3], (JoinPoint) state[4]);
        return null;
    }
}
