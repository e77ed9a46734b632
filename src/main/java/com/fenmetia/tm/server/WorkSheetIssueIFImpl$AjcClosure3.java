/*
 * Around closure that invokes createDefaultWorkSheetIssueProcesses_aroundBody2 entirely from
 * stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure3 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure3(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// state[0] is the target, state[1] and state[2] are unboxed to int, and args is ignored.
		WorkSheetIssueIFImpl.createDefaultWorkSheetIssueProcesses_aroundBody2( 
			(WorkSheetIssueIFImpl) state[0],
			Conversions.intValue(state[1]), 
			Conversions.intValue(state[2]), 
			(JoinPoint) state[3]
		); 
		
		// The body is void, so null is returned.
		return null;
	} 
}
