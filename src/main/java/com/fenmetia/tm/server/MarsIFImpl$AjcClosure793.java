/*
 * Runs the separateBatchUpdateMarsIssueFormSetting body of an intercepted call and returns
 * whatever that body returns to the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure793 extends
		AroundClosure {

	public MarsIFImpl$AjcClosure793(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// State holds two MarsIFImpl values, then the company, user, form setting and project,
		// then three boxed booleans in slots 6 to 8 that are unboxed here, and the join point
		// last.
		Object[] state = this.state;
		return MarsIFImpl
				.separateBatchUpdateMarsIssueFormSetting_aroundBody792(
						(MarsIFImpl) state[0], (MarsIFImpl) state[1],
						(Company) state[2], (User) state[3],
						(FormSetting) state[4], (Project) state[5],
						Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]),
						Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
	}

}
