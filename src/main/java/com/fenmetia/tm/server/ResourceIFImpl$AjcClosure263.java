/*
 * Around closure that runs createTimeReport_aroundBody262 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure263 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure263(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Two ResourceIFImpl references come from slots 0 and 1, followed by the company, time
	        // report, user and join point; no unboxing is needed.
	        ResourceIFImpl.createTimeReport_aroundBody262((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (TimeReport)state[3], (User)state[4], (JoinPoint)state[5]);
	         return null; 
	    } 
}
