/*
 * AspectJ around closure that executes movePersonnels_aroundBody114 using only state, so the args
 * passed to run have no effect.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure115 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Slot 4 alone is numeric and unboxed with Conversions.intValue; a value of the wrong type
        // in any other slot throws ClassCastException at its cast.
        ResourceIFImpl.movePersonnels_aroundBody114((ResourceIFImpl)state[0], (List)state[1], (OrganizationBase)state[2], (OrganizationBase)state[3], Conversions.intValue(state[4]), (Company)state[5], (User)state[6], (JoinPoint)state[7]);
        return null;
    }
}
