/*
 * Runs an importIssueDataFromExcel body for an intercepted call and returns the body's result,
 * taking all nine values from the state array, with the receiver first and the join point last.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure799 extends AroundClosure {

	public MarsIFImpl$AjcClosure799(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Slots 4 and 5 are unboxed to int and slot 6 to boolean.
		Object[] state = this.state;
		return MarsIFImpl.importIssueDataFromExcel_aroundBody798(
				(MarsIFImpl) state[0], (Company) state[1], (User) state[2],
				(Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]),
				Conversions.booleanValue(state[6]), (File) state[7], (JoinPoint) state[8]);
	}

}
