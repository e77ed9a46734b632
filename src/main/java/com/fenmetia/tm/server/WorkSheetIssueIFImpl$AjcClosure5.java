/*
 * Around closure that returns the result of batchCreateMarsIssueForWorkSheet_aroundBody4 for a
 * company, user, worksheet and list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure5 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure5(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target is args[0]. state[1] to state[4] are cast to Company, User, WorkSheet and
		// List, state[5] is unboxed to boolean, state[6] is the JoinPoint, and state[0] is unread.
		return
		WorkSheetIssueIFImpl.batchCreateMarsIssueForWorkSheet_aroundBody4((WorkSheetIssueIFImpl) args[0],
				
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			Conversions.booleanValue(state[5]), 
			(JoinPoint) state[6]
		); 
	} 
}
