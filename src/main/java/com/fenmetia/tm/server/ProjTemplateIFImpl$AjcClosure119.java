/*
 * AroundClosure letting around advice on setPublicTaskReportIntoProject proceed into
 * setPublicTaskReportIntoProject_aroundBody118.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure119 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance is read from args[0] of run, not state[0]; state supplies two unboxed ints,
		// a List, another unboxed int and the JoinPoint, and null is returned.
		ProjTemplateIFImpl.setPublicTaskReportIntoProject_aroundBody118((ProjTemplateIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
