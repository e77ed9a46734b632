/*
 * AspectJ around closure that executes movePersonnels_aroundBody112 when advice proceeds, with
 * arguments held in state slots 1 to 7.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure113 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the array passed to run; from state come the list, two
        // OrganizationBase values, one unboxed int in slot 4, company, user, and the JoinPoint in
        // slot 7.
        ResourceIFImpl.movePersonnels_aroundBody112((ResourceIFImpl)args[0], (List)state[1], (OrganizationBase)state[2], (OrganizationBase)state[3], Conversions.intValue(state[4]), (Company)state[5], (User)state[6], (JoinPoint)state[7]);
        return null;
    }
}
