/*
 * Lets around advice proceed into the createDocReport body, taking all arguments, including the
 * instance in slot 0, from the state captured at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure3 extends AroundClosure {
	public DocReportIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The two ints in slots 5 and 6 share a type, so a swap would compile and cast cleanly.
		// The int result is boxed because run returns Object.
		return Conversions
				.intObject(DocReportIFImpl.createDocReport_aroundBody2(
						(com.fenmetia.tm.server.DocReportIFImpl) state[0],
						(com.fenmetia.tm.data.Company) state[1],
						(com.fenmetia.tm.data.User) state[2],
						(com.fenmetia.tm.data.Project) state[3],
						(java.lang.String) state[4],
						Conversions.intValue(state[5]),
						Conversions.intValue(state[6]),
						(com.fenmetia.framework.servlet.FormSetting) state[7],
						(org.aspectj.lang.JoinPoint) state[8]));
	}
}
