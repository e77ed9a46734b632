/*
 * Around closure that resumes updateTimeReport_aroundBody280 when advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure281 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure281(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Only the receiver comes from the argument array; the company, time report and user
	        // are read from state slots 1 to 3, and state slot 0 is unused.
	        ResourceIFImpl.updateTimeReport_aroundBody280((ResourceIFImpl)_AjargsArray[0], (Company)state[1], (TimeReport)state[2], (User)state[3], (JoinPoint)state[4]);
	         return null; 
	    } 
}
