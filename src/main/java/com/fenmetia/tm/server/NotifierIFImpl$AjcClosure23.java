/*
 * Lets AspectJ around advice resume an emailMarsIssueAssignNotification call entirely from the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure23 extends AroundClosure {
	public NotifierIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 0 is the instance, slots 1 to 3 are company, user and project, slot 4 is unboxed to
		// an int, slots 5 and 6 to booleans, and slot 7 is the join point.
		NotifierIFImpl.emailMarsIssueAssignNotification_aroundBody22(
				(NotifierIFImpl) state[0], (Company) state[1],
				(User) state[2], (Project) state[3],
				Conversions.intValue(state[4]),
				Conversions.booleanValue(state[5]),
				Conversions.booleanValue(state[6]),
				(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
