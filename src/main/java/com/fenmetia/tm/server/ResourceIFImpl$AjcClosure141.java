/*
 * AspectJ around closure that calls editReserveResourceUsages_aroundBody140 with all twelve
 * arguments read from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure141 extends AroundClosure {
    
    public ResourceIFImpl$AjcClosure141(java.lang.Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) 
    {
        Object[] state = super.state;
        // Twelve slots map one to one onto the parameters; a shorter state array throws
        // ArrayIndexOutOfBoundsException, and a boxed Integer 7 in slot 2 reaches the body as int
        // 7.
        ResourceIFImpl.editReserveResourceUsages_aroundBody140((ResourceIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Map)state[5], (Map)state[6], (Map)state[7], (CtuResourceBundle)state[8], (Map)state[9], (FormSetting)state[10], (JoinPoint)state[11]);
        return null;
    }
}
