/*
 * Runs the updateMeetingAlarm body of an intercepted call, passing two MarsIFImpl values, then the
 * user, company, form setting, meeting and join point from state, in that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure801 extends AroundClosure {

	public MarsIFImpl$AjcClosure801(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		MarsIFImpl.updateMeetingAlarm_aroundBody800((MarsIFImpl) state[0],
				(MarsIFImpl) state[1], (User) state[2], (Company) state[3],
				(FormSetting) state[4], (Meeting) state[5], (JoinPoint) state[6]);
		// The body returns nothing, so the advice receives null.
		return null;
	}

}
