/*
 * AspectJ around closure that calls releaseResourceUsagesByProjKey_aroundBody146 when advice
 * proceeds and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure147 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure147(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Slots 0 and 1 must both be ResourceIFImpl instances; slot 3 is unboxed to int and the
        // JoinPoint sits in slot 4.
        ResourceIFImpl.releaseResourceUsagesByProjKey_aroundBody146((ResourceIFImpl)state[0], (ResourceIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
