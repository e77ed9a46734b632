/*
 * AspectJ around closure running moveOrganizationsV2_aroundBody106 with every argument, receiver
 * included, read from its captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure107 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // State order must match the body's parameters: receiver, list, three boxed ints, then the
        // JoinPoint.
        ResourceIFImpl.moveOrganizationsV2_aroundBody106((ResourceIFImpl)state[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
