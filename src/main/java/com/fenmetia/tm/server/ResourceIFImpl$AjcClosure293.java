/*
 * Around closure that runs createTimeSheetLog_aroundBody292 from captured state when advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure293 extends AroundClosure { 

	    public ResourceIFImpl$AjcClosure293(Object[] args) { 
	        super(args); 
	    }
	 
	    public Object run(Object[] _AjargsArray) { 
	        Object[] state = this.state; 
	        // Seven slots are read: receiver, company, time report, user, an int unboxed from slot
	        // 4, a String in slot 5 and the join point.
	        ResourceIFImpl.createTimeSheetLog_aroundBody292((ResourceIFImpl)state[0], (Company)state[1], (TimeReport)state[2], (User)state[3], Conversions.intValue(state[4]), (String) state[5], (JoinPoint)state[6]);
	         return null; 
	    } 
}
