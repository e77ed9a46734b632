/*
 * Lets around advice proceed into the updateTransmittal body. run takes the instance from args[0],
 * unboxes the int in slot 4 and the boolean in slot 7, and casts the remaining slots.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure17 extends AroundClosure {
	public DocReportIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		DocReportIFImpl.updateTransmittal_aroundBody16(
				(com.fenmetia.tm.server.DocReportIFImpl) args[0],
				(com.fenmetia.tm.data.Company) state[1],
				(com.fenmetia.tm.data.User) state[2],
				(com.fenmetia.tm.data.Project) state[3],
				Conversions.intValue(state[4]),
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(com.fenmetia.tm.data.Transmittal) state[6], Conversions
						.booleanValue(state[7]),
				(org.aspectj.lang.JoinPoint) state[8]);
		// The body is void, so null is returned to the advice that called proceed.
		return null;
	}
}
