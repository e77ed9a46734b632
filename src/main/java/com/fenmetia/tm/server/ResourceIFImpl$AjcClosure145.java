/*
 * AspectJ around closure that runs updateEstimateResourceUsages_aroundBody144 from captured state
 * only.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure145 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure145(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Slots hold receiver, company, ProjectBase, a boxed int unboxed with
        // Conversions.intValue, form setting and JoinPoint; any result of the body is dropped and
        // run yields null.
        ResourceIFImpl.updateEstimateResourceUsages_aroundBody144((ResourceIFImpl)state[0], (Company)state[1], (ProjectBase)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]);
        return null;
    }
}
