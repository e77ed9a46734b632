/*
 * AspectJ around closure running moveOrganizationsV2_aroundBody104 when advice proceeds; run
 * always returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure105 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure105(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Only the receiver is read from the array given to run; the list, three int values and
        // JoinPoint come from state slots 1 to 5.
        ResourceIFImpl.moveOrganizationsV2_aroundBody104((ResourceIFImpl)args[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
