/*
 * AspectJ around closure that calls createEstimateResourceUsages_aroundBody136 using state alone
 * for every argument.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure137 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure137(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Slot 2 is the only numeric slot and is unboxed with Conversions.intValue; the
        // ProjectBase in slot 4 precedes the JoinPoint in slot 5.
        ResourceIFImpl.createEstimateResourceUsages_aroundBody136((ResourceIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (FormSetting)state[3], (ProjectBase)state[4], (JoinPoint)state[5]);
        return null;
    }
}
