/*
 * Wraps a call to createRcOrSlUnderHRBS_aroundBody252 as an AspectJ around closure, so advice on
 * that join point can run the body later through proceed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure253 extends AroundClosure { 

	    /**
	     * The array becomes the closure's state and must follow the slot order that run reads.
	     */
	    public ResourceIFImpl$AjcClosure253(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slot 5 unboxes to a boolean and slot 9 to an int; a slot of the wrong type throws
	        // ClassCastException.
	        ResourceIFImpl.createRcOrSlUnderHRBS_aroundBody252((ResourceIFImpl)state[0], (Map) state[1], (User)state[2], (Company)state[3], (List) state[4], Conversions.booleanValue(state[5]), (HRBSRoot)state[6], (CtuResourceBundle)state[7], (StringBuilder) state[8], Conversions.intValue(state[9]), (JoinPoint)state[10]);
	         return null; 
	    } 
}
