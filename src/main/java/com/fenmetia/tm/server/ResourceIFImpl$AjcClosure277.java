/*
 * Around closure that runs deleteTimeReports_aroundBody276 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure277 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure277(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Needs no unboxing: each slot is cast straight to its parameter type, and a slot of
	        // the wrong type throws ClassCastException.
	        ResourceIFImpl.deleteTimeReports_aroundBody276((ResourceIFImpl)state[0], (Company)state[1], (List) state[2], (User)state[3], (JoinPoint)state[4]);
	         return null; 
	    } 
}
