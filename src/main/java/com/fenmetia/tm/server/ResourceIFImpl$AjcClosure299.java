/*
 * Around closure that runs doAssignedWorkingHours_aroundBody298 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskResourceUsage;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure299 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure299(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Every argument comes from state slots 0 to 8; slot 7 is the only primitive and
	        // unboxes to a boolean, and a slot of the wrong type throws ClassCastException.
	        ResourceIFImpl.doAssignedWorkingHours_aroundBody298((ResourceIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (TaskBase)state[3], (Project)state[4], (List) state[5], (TaskResourceUsage)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
	         return null; 
	    } 
}
