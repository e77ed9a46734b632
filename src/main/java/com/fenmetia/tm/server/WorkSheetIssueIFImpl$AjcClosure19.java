/*
 * Around closure for setIssuesArchiveFlag_aroundBody18 that reads every argument from stored state
 * and boxes the int result for the Object return of run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure19 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure19(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target is state[0] here, so the args array passed to run has no effect, and state[4]
		// becomes the boolean flag.
		return Conversions.intObject(
		WorkSheetIssueIFImpl.setIssuesArchiveFlag_aroundBody18( 
			(WorkSheetIssueIFImpl) state[0],
			(Company)state[1], 
			(User)state[2], 
			(Set)state[3], 
			Conversions.booleanValue(state[4]), 
			(JoinPoint) state[5]
		)); 
	} 
}
