/*
 * Around closure that resumes resequenceOrganizations_aroundBody254 when advice proceeds, taking
 * the receiver from the array passed to run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure255 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure255(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Only the target comes from _AjargsArray; slots 1 to 3 unbox from state as ints, and
	        // state slot 0 is not read.
	        ResourceIFImpl.resequenceOrganizations_aroundBody254((ResourceIFImpl)_AjargsArray[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	         return null; 
	    } 
}
