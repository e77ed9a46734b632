/*
 * Holds a batchUpdateResourceReport call for around advice. run takes the instance from its args
 * and passes three unboxed ints and a raw List from the stored array to the method body.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure31 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The List is cast without element typing, so its contents are not checked here.
		ResourceReportIFImpl.batchUpdateResourceReport_aroundBody30(target, Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (List) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
