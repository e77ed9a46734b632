/*
 * Around closure that returns the result of leaveDaysManage_aroundBody30, with all four arguments
 * taken from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class WorkSheetIssueIFImpl$AjcClosure31 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure31(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target is state[0], not args[0]; the model and JSONObject follow in slots 1 and 2,
		// and the JoinPoint is in slot 3.
		return 
		WorkSheetIssueIFImpl.leaveDaysManage_aroundBody30((WorkSheetIssueIFImpl) state[0],
				
			(LeaveMangeIssueModel)state[1], 
			(JSONObject)state[2], 
			(JoinPoint) state[3]
		); 
	} 
}
