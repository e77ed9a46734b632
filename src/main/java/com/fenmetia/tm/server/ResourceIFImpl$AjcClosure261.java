/*
 * Around closure that runs resequenceHrbss_aroundBody260 entirely from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure261 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure261(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slot 2 must hold a Boolean and slots 1 and 3 boxed ints; Conversions unboxes them,
	        // and run then returns null.
	        ResourceIFImpl.resequenceHrbss_aroundBody260((ResourceIFImpl)state[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
	         return null; 
	    } 
}
