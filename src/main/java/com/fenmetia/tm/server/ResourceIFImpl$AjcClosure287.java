/*
 * Around closure that resumes createTimeReport_aroundBody286 when advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure287 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure287(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // The receiver is taken from _AjargsArray[0], so proceed can supply a different
	        // target, while the company, time report and user stay as captured in state slots 1 to
	        // 3.
	        ResourceIFImpl.createTimeReport_aroundBody286((ResourceIFImpl)_AjargsArray[0], (Company)state[1], (TimeReport)state[2], (User)state[3], (JoinPoint)state[4]);
	         return null; 
	    } 
}
