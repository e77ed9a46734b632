/*
 * AroundClosure letting around advice on setPublicTaskReportIntoProject proceed into
 * setPublicTaskReportIntoProject_aroundBody122, with seven arguments drawn from state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure123 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Both state[0] and state[1] are cast to ProjTemplateIFImpl and passed first; slots 2, 3
		// and 5 are unboxed ints, 4 a List and 6 the JoinPoint, while args is ignored and null
		// returned.
		ProjTemplateIFImpl.setPublicTaskReportIntoProject_aroundBody122((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
		return null;
	}
}
