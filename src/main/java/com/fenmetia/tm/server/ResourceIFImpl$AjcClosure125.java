/*
 * AspectJ around closure that, on proceed, calls archivePersonnel_aroundBody124 with a company,
 * two users, an OrganizationBase and a list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure125 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the run argument array; state slots 2 and 3 are both User, so their
        // order is fixed only by whoever built the state array, not checked by the casts.
        ResourceIFImpl.archivePersonnel_aroundBody124((ResourceIFImpl)args[0], (Company)state[1], (User)state[2], (User)state[3], (OrganizationBase)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
