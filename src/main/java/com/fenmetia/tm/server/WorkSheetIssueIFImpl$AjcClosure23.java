/*
 * Around closure that runs moveWorkSheetIssue_aroundBody22 from its stored state alone.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure23 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure23(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// state[0] is the target and args is never read; slots 1 to 6 map to Company, User,
		// WorkSheet, Set, an unboxed int and the JoinPoint.
		WorkSheetIssueIFImpl.moveWorkSheetIssue_aroundBody22( 
			(WorkSheetIssueIFImpl) state[0],
			(Company)state[1], 
			(User)state[2], 
			(WorkSheet)state[3], 
			(Set)state[4], 
			Conversions.intValue(state[5]), 
			(JoinPoint) state[6]
		); 
		
		// The void body has nothing to return, hence null.
		return null;
	} 
}
