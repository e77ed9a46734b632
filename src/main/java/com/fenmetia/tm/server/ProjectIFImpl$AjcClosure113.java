/*
 * Resumes updateProjBIAInvisibility_aroundBody112 with every value, the instance included, taken
 * from the array given to the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure113 extends AroundClosure {
	public ProjectIFImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// run returns null after the call, so callers get no value back from this closure.
		ProjectIFImpl.updateProjBIAInvisibility_aroundBody112((ProjectIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
