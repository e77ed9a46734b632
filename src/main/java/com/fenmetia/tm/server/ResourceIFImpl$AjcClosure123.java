/*
 * AspectJ around closure that calls archivePersonnels_aroundBody122 with all arguments, receiver
 * included, drawn from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure123 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // No slot here is unboxed; each is a plain cast, and the JoinPoint in slot 6 follows the
        // two lists and the OrganizationBase.
        ResourceIFImpl.archivePersonnels_aroundBody122((ResourceIFImpl)state[0], (Company)state[1], (User)state[2], (List)state[3], (OrganizationBase)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
