/*
 * AspectJ around closure that, on proceed, calls archivePersonnels_aroundBody120 with a company,
 * user, two lists and an OrganizationBase.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure121 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver is read from the array passed to run; slots 3 and 5 are both raw Lists, so
        // their order cannot be checked by these casts.
        ResourceIFImpl.archivePersonnels_aroundBody120((ResourceIFImpl)args[0], (Company)state[1], (User)state[2], (List)state[3], (OrganizationBase)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
