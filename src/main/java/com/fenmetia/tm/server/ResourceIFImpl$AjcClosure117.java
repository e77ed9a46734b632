/*
 * AspectJ around closure that runs archiveOrganizations_aroundBody116 when advice proceeds and
 * always hands null back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure117 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the run argument array; the list, company and JoinPoint come from
        // state slots 1 to 3.
        ResourceIFImpl.archiveOrganizations_aroundBody116((ResourceIFImpl)args[0], (List)state[1], (Company)state[2], (JoinPoint)state[3]);
        return null;
    }
}
