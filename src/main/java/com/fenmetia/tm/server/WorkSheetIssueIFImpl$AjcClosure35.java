/*
 * Around closure that returns the result of leaveDaysManageByExecuteProcess_aroundBody34, using
 * stored state only.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class WorkSheetIssueIFImpl$AjcClosure35 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure35(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// state[0] gives the target and args is not consulted; slots 1 to 3 hold the model,
		// JSONObject and JoinPoint, each cast before the call.
		return 
		WorkSheetIssueIFImpl.leaveDaysManageByExecuteProcess_aroundBody34((WorkSheetIssueIFImpl) state[0],
				
			(LeaveMangeIssueModel)state[1], 
			(JSONObject)state[2], 
			(JoinPoint) state[3]
		); 
	} 
}
