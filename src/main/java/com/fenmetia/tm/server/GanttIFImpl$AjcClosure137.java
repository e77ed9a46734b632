/*
 * Holds the values for one refreshPercentCompletionInPeriod4Topic_aroundBody136 call and makes
 * that call when run is invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure137 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure137(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // Slots zero and one must both be GanttIFImpl, followed by the Company and the
		 // ProjectBase; slot four is unboxed to an int, and the JoinPoint is in slot five.
		 GanttIFImpl.refreshPercentCompletionInPeriod4Topic_aroundBody136((GanttIFImpl)state[0], (GanttIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		 return null;
	}
}
