/*
 * Around closure that resumes deleteTimeReports_aroundBody274 when advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure275 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure275(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // The receiver is read from _AjargsArray[0], not from state, so the object proceed
	        // supplies becomes the target; company, list and user come from state slots 1 to 3.
	        ResourceIFImpl.deleteTimeReports_aroundBody274((ResourceIFImpl)_AjargsArray[0], (Company)state[1], (List) state[2], (User)state[3], (JoinPoint)state[4]);
	         return null; 
	    } 
}
