/*
 * Lets around advice proceed into doUpdateOrCreateResourceUsage_aroundBody216, reading every
 * argument from the saved state and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure217 extends AroundClosure {
    public ResourceIFImpl$AjcClosure217(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slots 0 and 1 both hold a ResourceIFImpl, and slots 3 to 5 are three separate lists cast
        // as raw types.
        ResourceIFImpl.doUpdateOrCreateResourceUsage_aroundBody216((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (Company) state[2], (List) state[3], (List) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }
}
