/*
 * Around closure that resumes doAssignedWorkingHours_aroundBody296 when advice proceeds, with the
 * receiver supplied by proceed.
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

public class ResourceIFImpl$AjcClosure297 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure297(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // The receiver comes from _AjargsArray[0]; the remaining arguments come from state
	        // slots 1 to 8, with slot 7 unboxed to a boolean, and state slot 0 is not read.
	        ResourceIFImpl.doAssignedWorkingHours_aroundBody296((ResourceIFImpl)_AjargsArray[0], (Company)state[1], (FormSetting)state[2], (TaskBase)state[3], (Project)state[4], (List) state[5], (TaskResourceUsage)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
	         return null; 
	    } 
}
