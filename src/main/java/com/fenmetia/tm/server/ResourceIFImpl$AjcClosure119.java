/*
 * AspectJ around closure running archiveOrganizations_aroundBody118 entirely from its captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure119 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // State must hold receiver, list, company and JoinPoint in that order; any return value of
        // the body is discarded.
        ResourceIFImpl.archiveOrganizations_aroundBody118((ResourceIFImpl)state[0], (List)state[1], (Company)state[2], (JoinPoint)state[3]);
        return null;
    }
}
