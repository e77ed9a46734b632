/*
 * Lets AspectJ around advice resume an emailMarsIssueAssignNotification call, using stored
 * arguments for everything but the instance.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure21 extends AroundClosure {
	public NotifierIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance is args[0] given to run; state holds company, user and project in slots 1
		// to 3, an int in slot 4, two booleans in slots 5 and 6, and the join point in slot 7.
		NotifierIFImpl.emailMarsIssueAssignNotification_aroundBody20(
				(NotifierIFImpl) args[0], (Company) state[1],
				(User) state[2], (Project) state[3],
				Conversions.intValue(state[4]),
				Conversions.booleanValue(state[5]),
				Conversions.booleanValue(state[6]),
				(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
