/*
 * AspectJ around closure that calls deleteEstimateResourceUsages_aroundBody130 when advice
 * proceeds; run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure131 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure131(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the run argument array; slot 2, between the company and the form
        // setting, is unboxed by Conversions.intValue, so an Integer 42 arrives as int 42.
        ResourceIFImpl.deleteEstimateResourceUsages_aroundBody130((ResourceIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (FormSetting)state[3], (JoinPoint)state[4]);
        return null;
    }
}
