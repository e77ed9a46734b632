/*
 * AspectJ around closure that invokes resequenceOrganizations_aroundBody102 from captured state
 * when advice proceeds, discarding any result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure103 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Both state[0] and state[1] must hold ResourceIFImpl instances; slots 2 to 4 are unboxed
        // to int and slot 5 is the JoinPoint.
        ResourceIFImpl.resequenceOrganizations_aroundBody102((ResourceIFImpl)state[0], (ResourceIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
