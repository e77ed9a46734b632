/*
 * Around closure that returns the result of leaveDaysManage_aroundBody28 for a leave-management
 * model and a JSON object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class WorkSheetIssueIFImpl$AjcClosure29 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure29(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target comes from args[0]. state[1] is the LeaveMangeIssueModel, state[2] the
		// JSONObject and state[3] the JoinPoint, and state[0] is left unread.
		return 
		WorkSheetIssueIFImpl.leaveDaysManage_aroundBody28( 
			(WorkSheetIssueIFImpl) args[0],
			(LeaveMangeIssueModel)state[1], 
			(JSONObject)state[2], 
			(JoinPoint) state[3]
		); 
	} 
}
