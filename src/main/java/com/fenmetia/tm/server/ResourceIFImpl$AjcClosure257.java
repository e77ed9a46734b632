/*
 * Around closure that runs resequenceOrganizations_aroundBody256 from its captured state when
 * advice proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure257 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure257(Object[] args) { 
	        super(args); 
	    }
	 
	    /**
	     * Reads the receiver and all three int arguments from state, ignoring the array passed in,
	     * and always returns null.
	     */
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        ResourceIFImpl.resequenceOrganizations_aroundBody256((ResourceIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	         return null; 
	    } 
}
