/*
 * AspectJ around closure that runs movePersonnel_aroundBody108 when advice proceeds, passing a
 * user, two OrganizationBase values and two ints.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure109 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the array passed to run; state slots 4 and 5 are unboxed to int, and
        // the JoinPoint sits in slot 6, after every other argument.
        ResourceIFImpl.movePersonnel_aroundBody108((ResourceIFImpl)args[0], (User)state[1], (OrganizationBase)state[2], (OrganizationBase)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
