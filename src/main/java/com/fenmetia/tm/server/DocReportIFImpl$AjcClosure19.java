/*
 * Lets around advice proceed into the updateTransmittal body, taking every argument from the
 * captured state, including the instance in slot 0.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure19 extends AroundClosure {
	public DocReportIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 7 is unboxed with Conversions.booleanValue and slot 4 with intValue; they must stay
		// in the body's parameter order of int first, then Transmittal, then boolean.
		DocReportIFImpl.updateTransmittal_aroundBody18(
				(com.fenmetia.tm.server.DocReportIFImpl) state[0],
				(com.fenmetia.tm.data.Company) state[1],
				(com.fenmetia.tm.data.User) state[2],
				(com.fenmetia.tm.data.Project) state[3],
				Conversions.intValue(state[4]),
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(com.fenmetia.tm.data.Transmittal) state[6], Conversions
						.booleanValue(state[7]),
				(org.aspectj.lang.JoinPoint) state[8]);
		// Nothing is returned by the void body, so run answers null.
		return null;
	}
}
