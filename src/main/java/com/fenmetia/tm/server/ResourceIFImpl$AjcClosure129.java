/*
 * AspectJ around closure that calls releaseResourceUsagesByResKeys_aroundBody128 from captured
 * state and returns null to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure129 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure129(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to ResourceIFImpl and passed as the first two arguments;
        // slot 3 is unboxed to int and slot 4 is a list.
        ResourceIFImpl.releaseResourceUsagesByResKeys_aroundBody128((ResourceIFImpl)state[0], (ResourceIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
