/*
 * Around closure that runs updateCanUseHolidayForLeaveManage_aroundBody38 from stored state alone.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure39 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure39(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// state[0] is the target, the Map, two unboxed ints and the JoinPoint follow in slots 1 to
		// 4, and args is ignored.
		WorkSheetIssueIFImpl.updateCanUseHolidayForLeaveManage_aroundBody38( 
			(WorkSheetIssueIFImpl) state[0],
			(Map)state[1], 
			Conversions.intValue(state[2]), 
			Conversions.intValue(state[3]), 
			(JoinPoint) state[4]
		); 
		
		// There is no result, so null is returned.
		return null;
	} 
}
