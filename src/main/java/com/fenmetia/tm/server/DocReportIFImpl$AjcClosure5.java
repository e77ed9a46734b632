/*
 * Lets around advice proceed into the updateDocReport body. run takes the instance from args[0]
 * and rebuilds the other nine arguments from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure5 extends AroundClosure {
	public DocReportIFImpl$AjcClosure5(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The arguments interleave as int, String, int, int in slots 4 to 7. Each int is unboxed
		// with Conversions.intValue and the String is only cast.
		DocReportIFImpl.updateDocReport_aroundBody4(
				(com.fenmetia.tm.server.DocReportIFImpl) args[0],
				(com.fenmetia.tm.data.Company) state[1],
				(com.fenmetia.tm.data.User) state[2],
				(com.fenmetia.tm.data.Project) state[3],
				Conversions.intValue(state[4]), (java.lang.String) state[5],
				Conversions.intValue(state[6]), Conversions.intValue(state[7]),
				(com.fenmetia.framework.servlet.FormSetting) state[8],
				(org.aspectj.lang.JoinPoint) state[9]);
		return null;
	}
}
