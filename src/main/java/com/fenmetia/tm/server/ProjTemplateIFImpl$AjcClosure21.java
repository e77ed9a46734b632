/*
 * AroundClosure letting around advice on processIterationStatus proceed into
 * processIterationStatus_aroundBody20, with arguments taken from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure21 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both cast to ProjTemplateIFImpl, then Company, User, an
		// unboxed int, a DOM Element and the JoinPoint follow; args is unused and null is
		// returned.
		ProjTemplateIFImpl.processIterationStatus_aroundBody20((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], (Company)state[2], (User)state[3], Conversions.intValue(state[4]), (Element)state[5], (JoinPoint)state[6]);
		return null;
	}
}
