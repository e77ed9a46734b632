/*
 * Around closure that runs doAssignedWorkingHours_aroundBody294 from captured state when advice
 * proceeds, then returns null.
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

public class ResourceIFImpl$AjcClosure295 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure295(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Ten slots feed the call: two ResourceIFImpl values, the company, form setting, task,
	        // project, a raw List, the resource usage, a boolean unboxed from slot 8 and the join
	        // point.
	        ResourceIFImpl.doAssignedWorkingHours_aroundBody294((ResourceIFImpl)state[0], (ResourceIFImpl) state[1], (Company)state[2], (FormSetting)state[3], (TaskBase)state[4], (Project)state[5], (List) state[6], (TaskResourceUsage)state[7], Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
	         return null; 
	    } 
}
