/*
 * Around closure that runs moveWorkSheetIssue_aroundBody20, combining the target from the run
 * arguments with stored values.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure21 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure21(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// args[0] is the instance, state[4] is the Set, and state[5] is unboxed to int before the
		// call, so the slots must stay in this order.
		WorkSheetIssueIFImpl.moveWorkSheetIssue_aroundBody20((WorkSheetIssueIFImpl) args[0],
				
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(Set)state[4], 
			Conversions.intValue(state[5]), 
			(JoinPoint) state[6]
		); 
		// The body is void, so null signals that there is no result.
		return null;
	} 
}
