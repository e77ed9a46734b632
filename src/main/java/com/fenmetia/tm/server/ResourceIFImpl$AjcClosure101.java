/*
 * AspectJ around closure whose run replays moveOrganizations_aroundBody100 using only the values
 * captured at construction.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure101 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Slots 2 to 4 hold boxed numbers that Conversions.intValue unboxes, for example an
        // Integer 3 becomes int 3; the args passed to run go unused.
        ResourceIFImpl.moveOrganizations_aroundBody100((ResourceIFImpl)state[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
