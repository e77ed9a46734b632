/*
 * Lets around advice proceed into the createTransmittal body. run rebuilds the typed arguments
 * from the captured state, including the instance in state[0], and boxes the int the body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure11 extends AroundClosure {
	public DocReportIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 5 and 6 are both FormSetting, so swapping them would pass every cast and silently
		// hand the body the wrong settings.
		return Conversions
				.intObject(DocReportIFImpl.createTransmittal_aroundBody10(
						(com.fenmetia.tm.server.DocReportIFImpl) state[0],
						(com.fenmetia.tm.data.Company) state[1],
						(com.fenmetia.tm.data.User) state[2],
						(com.fenmetia.tm.data.Project) state[3],
						Conversions.intValue(state[4]),
						(com.fenmetia.framework.servlet.FormSetting) state[5],
						(com.fenmetia.framework.servlet.FormSetting) state[6],
						(org.aspectj.lang.JoinPoint) state[7]));
	}
}
