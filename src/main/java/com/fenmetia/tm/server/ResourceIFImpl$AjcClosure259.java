/*
 * Around closure that resumes resequenceHrbss_aroundBody258 when advice proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure259 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure259(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // The receiver comes from _AjargsArray[0]; state slots 1 and 3 unbox to ints and slot
	        // 2 to a boolean, and state slot 0 is not read.
	        ResourceIFImpl.resequenceHrbss_aroundBody258((ResourceIFImpl)_AjargsArray[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	         return null; 
	    } 
}
