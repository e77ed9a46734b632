/*
 * Resumes a batchUpdateResourceReport call using only the stored array, which carries the
 * instance, three ints, a List and the join point.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure33 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// run's args are ignored, and null is returned once the body returns.
		ResourceReportIFImpl.batchUpdateResourceReport_aroundBody32((ResourceReportIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
