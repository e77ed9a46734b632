/*
 * AspectJ around closure running movePersonnel_aroundBody110 from captured state; any value from
 * that body is not passed back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure111 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // All seven arguments come from state: receiver, user, two OrganizationBase values in the
        // order shown, two unboxed ints, and the JoinPoint.
        ResourceIFImpl.movePersonnel_aroundBody110((ResourceIFImpl)state[0], (User)state[1], (OrganizationBase)state[2], (OrganizationBase)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
