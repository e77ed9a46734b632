/*
 * AspectJ around closure that runs updateSkillLevel_aroundBody12 when advice proceeds, with a form
 * setting, company and user.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure13 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver is taken from the array passed to run; the remaining arguments and the
        // JoinPoint come from state slots 1 to 4.
        ResourceIFImpl.updateSkillLevel_aroundBody12((ResourceIFImpl)args[0], (FormSetting)state[1], (Company)state[2], (User)state[3], (JoinPoint)state[4]);
        return null;
    }
}
