/*
 * Around closure that resumes updateTimeReport_aroundBody264 with arguments held in its captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure265 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure265(Object[] args) { 
	        super(args); 
	    }
	 
	    /**
	     * The array handed to run is ignored; every argument, including the two ResourceIFImpl
	     * values in slots 0 and 1, comes from state, and the result is null.
	     */
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        ResourceIFImpl.updateTimeReport_aroundBody264((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (TimeReport)state[3], (User)state[4], (JoinPoint)state[5]);
	         return null; 
	    } 
}
