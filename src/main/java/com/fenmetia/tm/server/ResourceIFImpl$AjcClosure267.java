/*
 * Around closure that runs deleteTimeReports_aroundBody266 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure267 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure267(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slot 3 is passed as a raw List, so its element type is not checked here; slots 0 and
	        // 1 both supply ResourceIFImpl values.
	        ResourceIFImpl.deleteTimeReports_aroundBody266((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (List) state[3], (User)state[4], (JoinPoint)state[5]);
	         return null; 
	    } 
}
