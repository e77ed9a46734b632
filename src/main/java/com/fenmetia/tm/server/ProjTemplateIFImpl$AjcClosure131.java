/*
 * AroundClosure letting around advice on clonePublicReportsToTemplate proceed into
 * clonePublicReportsToTemplate_aroundBody130.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure131 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance comes from args[0] of run while state[0] is left unread; state supplies the
		// Company, Project, an unboxed int and the JoinPoint, and the closure returns null.
		ProjTemplateIFImpl.clonePublicReportsToTemplate_aroundBody130((ProjTemplateIFImpl)args[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
