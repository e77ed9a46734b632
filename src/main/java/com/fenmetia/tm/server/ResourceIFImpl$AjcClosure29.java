/*
 * Around closure that runs genResourceCategoryHashMapByParentObjKey_aroundBody28 from captured
 * state when advice proceeds.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure29 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure29(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Slots 3 and 4 unbox to ints; the Map in slot 2 is passed as the same reference, so
	        // any changes the body makes to it are visible to the caller.
	        ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody28((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Map) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
	         return null; 
	    } 
}
