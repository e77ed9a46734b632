/*
 * Lets AspectJ around advice resume an emailWorksheetIssueAssignNotification call, using stored
 * arguments for everything but the instance.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure25 extends AroundClosure {
	public NotifierIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance is args[0] given to run; state holds company, user and worksheet in slots 1
		// to 3, an int in slot 4, booleans in slots 5 and 6, and the join point in slot 7.
		NotifierIFImpl.emailWorksheetIssueAssignNotification_aroundBody24(
				(NotifierIFImpl) args[0], (Company) state[1],
				(User) state[2], (WorkSheet) state[3],
				Conversions.intValue(state[4]),
				Conversions.booleanValue(state[5]),
				Conversions.booleanValue(state[6]),
				(org.aspectj.lang.JoinPoint) state[7]);
		return null;
	}
}
