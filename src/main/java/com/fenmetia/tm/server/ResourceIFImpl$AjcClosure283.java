/*
 * Around closure that runs updateTimeReport_aroundBody282 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure283 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure283(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Receiver, company, time report and user occupy slots 0 to 3 and the join point slot
	        // 4; the run argument array is not consulted.
	        ResourceIFImpl.updateTimeReport_aroundBody282((ResourceIFImpl)state[0], (Company)state[1], (TimeReport)state[2], (User)state[3], (JoinPoint)state[4]);
	         return null; 
	    } 
}
