/*
 * Around closure for setIssuesArchiveFlag_aroundBody16 that returns the body's int result boxed,
 * because run must return Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure17 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure17(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// Conversions.intObject boxes the int result. The target is args[0], state[4] is unboxed
		// to boolean, and the Set is passed as a raw type.
		return Conversions.intObject(
		WorkSheetIssueIFImpl.setIssuesArchiveFlag_aroundBody16((WorkSheetIssueIFImpl) args[0],
				
			(Company)state[1], 
			(User)state[2], 
			(Set)state[3], 
			Conversions.booleanValue(state[4]), 
			(JoinPoint) state[5]
		)); 
	} 
}
