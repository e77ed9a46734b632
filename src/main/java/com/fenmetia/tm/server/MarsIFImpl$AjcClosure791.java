/*
 * Runs the importIssueDataFromXls body for an intercepted call, taking every value, the receiver
 * included, from the state array kept by AroundClosure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure791 extends AroundClosure {

	public MarsIFImpl$AjcClosure791(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		MarsIFImpl
				.importIssueDataFromXls_aroundBody790((MarsIFImpl) state[0],
						(Company) state[1], (User) state[2],
						(UploadedFile) state[3], Conversions.intValue(state[4]),
						Conversions.intValue(state[5]), (CtuResourceBundle) state[6],
						(JoinPoint) state[7]);
		// The body returns nothing, so run hands null back to the advice that proceeded.
		return null;
	}

}
