/*
 * Runs the body of one intercepted createIssueForXls call when around advice proceeds, reading the
 * call's values back from the array that AspectJ's AroundClosure keeps in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure787 extends AroundClosure {

	/**
	 * The array passed here becomes state, so its order decides which slot each cast in run reads.
	 */
	public MarsIFImpl$AjcClosure787(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The int in slot 6 and the booleans in slots 8 and 9 are unboxed, and the body's result
		// goes back to the advice unchanged.
		Object[] state = this.state;
		return MarsIFImpl
				.createIssueForXls_aroundBody786((MarsIFImpl) state[0],
						(MarsIFImpl) state[1], (Company) state[2],
						(User) state[3], (FormSetting) state[4],
						(Project) state[5], Conversions.intValue(state[6]),
						(UploadedFile) state[7], Conversions.booleanValue(state[8]),
						Conversions.booleanValue(state[9]), (JoinPoint) state[10]);
	}

}
