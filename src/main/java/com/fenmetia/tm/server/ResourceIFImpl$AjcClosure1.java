/*
 * AspectJ around closure that, when advice proceeds, runs createResourceCategory_aroundBody0 with
 * arguments captured in its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure1 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the array passed to run, other arguments from state slots 1 to 5; a
        // mistyped slot throws ClassCastException.
        ResourceIFImpl.createResourceCategory_aroundBody0((ResourceIFImpl)args[0], (FormSetting)state[1], (Company)state[2], (java.lang.String)state[3], (User)state[4], (JoinPoint)state[5]);
        return null;
    }
}
