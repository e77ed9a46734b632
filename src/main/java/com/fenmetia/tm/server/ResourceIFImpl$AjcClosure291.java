/*
 * Around closure that resumes createTimeSheetLog_aroundBody290 when advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure291 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure291(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // The receiver comes from the argument array; state slot 4 unboxes to an int and slot
	        // 5 is cast to String, and state slot 0 is not read.
	        ResourceIFImpl.createTimeSheetLog_aroundBody290((ResourceIFImpl)_AjargsArray[0], (Company)state[1], (TimeReport)state[2], (User)state[3], Conversions.intValue(state[4]), (String) state[5], (JoinPoint)state[6]);
	         return null; 
	    } 
}
