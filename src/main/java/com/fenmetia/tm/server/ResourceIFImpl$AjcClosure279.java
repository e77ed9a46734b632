/*
 * Around closure that runs createTimeSheetLog_aroundBody278 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure279 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure279(Object[] args) { 
	        super(args); 
	    }
	 
	    /**
	     * Ignores the array it is given and returns null once the body finishes, so the advice
	     * receives null from proceed.
	     */
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slot 5 is the only primitive and unboxes to an int.
	        ResourceIFImpl.createTimeSheetLog_aroundBody278((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (TimeReport)state[3], (User)state[4], Conversions.intValue(state[5]), (String) state[6], (JoinPoint)state[7]);
	         return null; 
	    } 
}
