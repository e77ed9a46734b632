/*
 * AroundClosure letting around advice on processColorTags proceed into
 * processColorTags_aroundBody22.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Element;

public class ProjTemplateIFImpl$AjcClosure23 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both ProjTemplateIFImpl, followed by a DOM Element, an Integer
		// unboxed to int and the JoinPoint; args is ignored and null is returned.
		ProjTemplateIFImpl.processColorTags_aroundBody22((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], (Element)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
