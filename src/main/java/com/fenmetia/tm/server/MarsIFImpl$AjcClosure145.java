/*
 * Holds the arguments of a separateBatchUpdateMarsIssueFormSetting call, so AspectJ around advice
 * can proceed into separateBatchUpdateMarsIssueFormSetting_aroundBody144 and hand its result back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure145 extends AroundClosure {
	public MarsIFImpl$AjcClosure145(Object[] args) {
		super(args);
	}

	/**
	 * The MarsIFImpl comes from the args given to run, while state slots 1 to 8 hold the Company,
	 * User, FormSetting, Project, three booleans unboxed by Conversions.booleanValue, then the
	 * JoinPoint.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return MarsIFImpl.separateBatchUpdateMarsIssueFormSetting_aroundBody144(
				(MarsIFImpl) args[0], (Company) state[1], (User) state[2],
				(FormSetting) state[3],
				(Project) state[4], Conversions.booleanValue(state[5]),
				Conversions.booleanValue(state[6]),
				Conversions.booleanValue(state[7]),
				(JoinPoint) state[8]);
	}
}
