/*
 * Around closure that runs reportTimeReportsByUser_aroundBody270 entirely from captured state,
 * ignoring the array passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure271 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure271(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Thirteen slots feed the call in order: receiver, company, resource bundle, user,
	        // list, map, form setting, two ints, two dates, a second user and the join point.
	        ResourceIFImpl.reportTimeReportsByUser_aroundBody270((ResourceIFImpl)state[0], (Company)state[1], (CtuResourceBundle)state[2], (User)state[3], (List) state[4], (Map) state[5], (FormSetting)state[6], Conversions.intValue(state[7]), Conversions.intValue(state[8]), (CtuDate)state[9], (CtuDate)state[10], (User)state[11], (JoinPoint)state[12]);
	         return null; 
	    } 
}
