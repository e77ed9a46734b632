/*
 * Lets AspectJ around advice resume an emailWorksheetIssueNotifier call, rebuilding every argument
 * from the inherited state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure35 extends AroundClosure {
	public NotifierIFImpl$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 0 is the instance, slots 1 to 4 are company, user, issue and worksheet, slots 5 to
		// 10 and 12 are strings, 11 and 13 become booleans, and 14 is the join point.
		NotifierIFImpl.emailWorksheetIssueNotifier_aroundBody34(
				(NotifierIFImpl) state[0], (Company) state[1],
				(User) state[2], (Issue) state[3], (WorkSheet) state[4],
				(String) state[5], (String) state[6], (String) state[7],
				(String) state[8], (String) state[9], (String) state[10],
				Conversions.booleanValue(state[11]),
				(String) state[12],
				Conversions.booleanValue(state[13]),
				(org.aspectj.lang.JoinPoint) state[14]);
		return null;
	}
}
