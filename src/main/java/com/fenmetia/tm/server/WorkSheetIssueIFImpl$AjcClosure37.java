/*
 * Around closure that runs updateCanUseHolidayForLeaveManage_aroundBody36 with a Map and two int
 * values.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure37 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure37(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// args[0] is the target, state[1] is passed as a raw Map, and state[2] and state[3] are
		// unboxed to int.
		WorkSheetIssueIFImpl.updateCanUseHolidayForLeaveManage_aroundBody36((WorkSheetIssueIFImpl) args[0],
				
			(Map)state[1], 
			Conversions.intValue(state[2]), 
			Conversions.intValue(state[3]), 
			(JoinPoint) state[4]
		); 
		// The body is void, so run returns null.
		return null;
	} 
}
