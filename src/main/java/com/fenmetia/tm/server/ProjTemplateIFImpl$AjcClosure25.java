/*
 * AroundClosure letting around advice on createSubTeam proceed into createSubTeam_aroundBody24 and
 * hand its result back.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure25 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unlike most closures here, the body's return value is passed through as the result of
		// proceed; state supplies two instances, two unboxed ints, two Lists and the JoinPoint.
		return ProjTemplateIFImpl.createSubTeam_aroundBody24((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List)state[4], (List)state[5], (JoinPoint)state[6]);
	}
}
