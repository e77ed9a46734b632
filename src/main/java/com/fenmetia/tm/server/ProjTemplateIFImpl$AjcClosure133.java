/*
 * AroundClosure letting around advice on clonePublicReportsToTemplate proceed into
 * clonePublicReportsToTemplate_aroundBody132 from captured state alone.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure133 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure133(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args is ignored; state[0] is the instance, followed by Company, Project, an Integer
		// unboxed by Conversions.intValue and the JoinPoint; null is returned.
		ProjTemplateIFImpl.clonePublicReportsToTemplate_aroundBody132((ProjTemplateIFImpl)state[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
