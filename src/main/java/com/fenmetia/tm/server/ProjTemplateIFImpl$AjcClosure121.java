/*
 * AroundClosure letting around advice on setPublicTaskReportIntoProject proceed into
 * setPublicTaskReportIntoProject_aroundBody120 using only captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure121 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args is ignored; state[0] is the instance, slots 1, 2 and 4 are unboxed ints, slot 3 a
		// List and slot 5 the JoinPoint; null is returned.
		ProjTemplateIFImpl.setPublicTaskReportIntoProject_aroundBody120((ProjTemplateIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
