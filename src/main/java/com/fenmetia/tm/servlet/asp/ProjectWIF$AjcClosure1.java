/*
 * Carries the arguments of an intercepted ProjectWIF call as an AspectJ around closure. When run,
 * it unpacks its state into the instance, the service, two unboxed ints, the list and the join
 * point, calls saveProjNumberingSchemes_aroundBody0, and returns null.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.SnGeneratorIF;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectWIF$AjcClosure1 extends AroundClosure {
	public ProjectWIF$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		ProjectWIF.saveProjNumberingSchemes_aroundBody0((ProjectWIF) state[0],
			(SnGeneratorIF) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(List) state[4],
			(JoinPoint) state[5]);
		return null;
	}
}
