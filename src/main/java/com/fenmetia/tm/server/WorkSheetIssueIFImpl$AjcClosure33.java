/*
 * Around closure that returns the result of leaveDaysManageByExecuteProcess_aroundBody32.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class WorkSheetIssueIFImpl$AjcClosure33 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure33(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The instance is read from args[0], while the LeaveMangeIssueModel, JSONObject and
		// JoinPoint come from state[1] to state[3]. The returned value is passed back untouched.
		return 
		WorkSheetIssueIFImpl.leaveDaysManageByExecuteProcess_aroundBody32( 
			(WorkSheetIssueIFImpl) args[0],
			(LeaveMangeIssueModel)state[1], 
			(JSONObject)state[2], 
			(JoinPoint) state[3]
		); 
	} 
}
