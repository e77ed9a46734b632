/*
 * Around closure that runs updateNormalResourceCategory_aroundBody26 from captured state when
 * advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure27 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure27(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slots 3 and 4 are unboxed to float through Conversions.floatValue; the company and
	        // user come from slots 1 and 2.
	        ResourceIFImpl.updateNormalResourceCategory_aroundBody26((ResourceIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.floatValue(state[3]), Conversions.floatValue(state[4]), (JoinPoint)state[5]);
	         return null; 
	    } 
}
