/*
 * Around closure that runs executeMarsIssueProcessForWorkSheet_aroundBody12, with the target taken
 * from the run arguments and the rest from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIssueIFImpl$AjcClosure13 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure13(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// args[0] supplies the instance, and state[1] to state[5] supply the company, user,
		// worksheet, list and JoinPoint, so state[0] is not read here.
		WorkSheetIssueIFImpl.executeMarsIssueProcessForWorkSheet_aroundBody12((WorkSheetIssueIFImpl) args[0],
				
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			(JoinPoint) state[5]
		); 
		// The body is void, so null is returned.
		return null;
	} 
}
