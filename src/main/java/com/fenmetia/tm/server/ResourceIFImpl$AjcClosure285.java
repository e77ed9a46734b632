/*
 * Around closure that runs createTimeSheetLog_aroundBody284 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure285 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure285(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Eight slots are read in order; slot 5 unboxes to an int, slot 6 is a String, and
	        // slots 0 and 1 both supply ResourceIFImpl values before the company.
	        ResourceIFImpl.createTimeSheetLog_aroundBody284((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (TimeReport)state[3], (User)state[4], Conversions.intValue(state[5]), (String) state[6], (JoinPoint)state[7]);
	         return null; 
	    } 
}
