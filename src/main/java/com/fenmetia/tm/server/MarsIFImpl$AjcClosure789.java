/*
 * Runs the body of an intercepted importIssueDataFromXls call when around advice proceeds, and
 * returns null because that body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure789 extends AroundClosure {

	public MarsIFImpl$AjcClosure789(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0], the array handed to run, while the other seven values
		// come from state slots 1 to 7; slots 4 and 5 are unboxed to int.
		Object[] state = this.state;
		MarsIFImpl
				.importIssueDataFromXls_aroundBody788((MarsIFImpl) args[0],
						(Company) state[1], (User) state[2],
						(UploadedFile) state[3], Conversions.intValue(state[4]),
						Conversions.intValue(state[5]), (CtuResourceBundle) state[6],
						(JoinPoint) state[7]);
		return null;
	}

}
