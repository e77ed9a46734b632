/*
 * AspectJ around closure that runs archivePersonnel_aroundBody126 with every argument taken from
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure127 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Slots in order: receiver, company, two users, OrganizationBase, list, JoinPoint; run's
        // own argument array is not read.
        ResourceIFImpl.archivePersonnel_aroundBody126((ResourceIFImpl)state[0], (Company)state[1], (User)state[2], (User)state[3], (OrganizationBase)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
