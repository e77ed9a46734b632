/*
 * Around closure that, when run, invokes createDefaultWorkSheetIssueProcesses_aroundBody0 with
 * values unpacked from its stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIssueIFImpl$AjcClosure1 extends AroundClosure { 
	public WorkSheetIssueIFImpl$AjcClosure1(Object[] state) { 
		super(state); 
	} 

	@Override
	public Object run(Object[] args) { 
		Object[] state = this.state; 
		// The target instance comes from args[0] rather than state[0], and state[1] and state[2]
		// are unboxed to int.
		WorkSheetIssueIFImpl.createDefaultWorkSheetIssueProcesses_aroundBody0((WorkSheetIssueIFImpl) args[0],
				
			Conversions.intValue(state[1]), 
			Conversions.intValue(state[2]), 
			(JoinPoint) state[3]
		); 
		// The body is void, so the closure yields null.
		return null;
	} 
}
