/*
 * Runs the importIssueDataFromExcel body for an intercepted call and returns that body's result to
 * the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure797 extends AroundClosure {

	public MarsIFImpl$AjcClosure797(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is read from args[0], not from state[0]; slots 4 and 5 unbox to int, slot 6
		// unboxes to boolean, and slot 7 holds the File.
		Object[] state = this.state;
		return MarsIFImpl.importIssueDataFromExcel_aroundBody796(
				(MarsIFImpl) args[0], (Company) state[1], (User) state[2],
				(Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]),
				Conversions.booleanValue(state[6]), (File) state[7], (JoinPoint) state[8]);
	}

}
