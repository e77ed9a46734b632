/*
 * AroundClosure letting around advice on setPublicTaskReportIntoProject proceed into
 * setPublicTaskReportIntoProject_aroundBody128, with the same seven-slot state layout as the
 * closure for body 122.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure129 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both passed as ProjTemplateIFImpl; slots 2, 3 and 5 unbox to
		// int, 4 is a List, 6 the JoinPoint; args is unused and null is returned.
		ProjTemplateIFImpl.setPublicTaskReportIntoProject_aroundBody128((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
		return null;
	}
}
