/*
 * Lets around advice proceed into the createTransmittal body. run takes the instance from args[0]
 * and the other arguments from state, then boxes the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure9 extends AroundClosure {
	public DocReportIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 5 and 6 are both FormSetting, so their order is not checked by any cast.
		return Conversions
				.intObject(DocReportIFImpl.createTransmittal_aroundBody8(
						(com.fenmetia.tm.server.DocReportIFImpl) args[0],
						(com.fenmetia.tm.data.Company) state[1],
						(com.fenmetia.tm.data.User) state[2],
						(com.fenmetia.tm.data.Project) state[3],
						Conversions.intValue(state[4]),
						(com.fenmetia.framework.servlet.FormSetting) state[5],
						(com.fenmetia.framework.servlet.FormSetting) state[6],
						(org.aspectj.lang.JoinPoint) state[7]));
	}
}
