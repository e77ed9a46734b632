/*
 * AspectJ around closure that calls deleteEstimateResourceUsages_aroundBody132 with every argument
 * drawn from its captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure133 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure133(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Order is receiver, company, one unboxed int, form setting, JoinPoint; the args passed to
        // run are never read.
        ResourceIFImpl.deleteEstimateResourceUsages_aroundBody132((ResourceIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (FormSetting)state[3], (JoinPoint)state[4]);
        return null;
    }
}
