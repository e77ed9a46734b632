/*
 * Around closure that returns the result of batchCreateMarsIssueForWorkSheet_aroundBody6, taking
 * every argument from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure7 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure7(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target is state[0] and args is ignored; the remaining slots follow the order
		// Company, User, WorkSheet, List, boolean, JoinPoint.
		return
		WorkSheetIssueIFImpl.batchCreateMarsIssueForWorkSheet_aroundBody6( 
			(WorkSheetIssueIFImpl) state[0],
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			Conversions.booleanValue(state[5]), 
			(JoinPoint) state[6]
		); 
	} 
}
