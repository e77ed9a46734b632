/*
 * AspectJ around closure that, on proceed, calls updateEstimateResourceUsages_aroundBody142 with a
 * company, a ProjectBase, an int and a form setting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure143 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure143(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Receiver comes from the array passed to run; here the ProjectBase in slot 2 precedes the
        // unboxed int in slot 3, the reverse of the create closures.
        ResourceIFImpl.updateEstimateResourceUsages_aroundBody142((ResourceIFImpl)args[0], (Company)state[1], (ProjectBase)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]);
        return null;
    }
}
