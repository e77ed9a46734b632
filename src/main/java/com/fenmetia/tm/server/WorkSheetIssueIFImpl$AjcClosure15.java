/*
 * Around closure that runs executeMarsIssueProcessForWorkSheet_aroundBody14 using only its stored
 * state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIssueIFImpl$AjcClosure15 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure15(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target is state[0], and args is not read; slots 1 to 5 are cast to Company, User,
		// WorkSheet, List and JoinPoint in that order.
		WorkSheetIssueIFImpl.executeMarsIssueProcessForWorkSheet_aroundBody14( 
			(WorkSheetIssueIFImpl) state[0],
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(List)state[4], 
			(JoinPoint) state[5]
		); 
		
		// The body returns nothing, so run returns null.
		return null;
	} 
}
