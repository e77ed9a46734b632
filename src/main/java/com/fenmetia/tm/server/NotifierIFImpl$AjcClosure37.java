/*
 * Lets AspectJ around advice resume an emailWorksheetIssueNotifierWithCounterSignResponse call,
 * rebuilding its arguments from stored values except the instance.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure37 extends AroundClosure {
	public NotifierIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The instance is args[0] given to run; state holds company, user, issue and worksheet in
		// slots 1 to 4, strings in 5 to 10 and 12, booleans in 11 and 13, and the join point in
		// 14.
		NotifierIFImpl.emailWorksheetIssueNotifierWithCounterSignResponse_aroundBody36(
				(NotifierIFImpl) args[0], (Company) state[1],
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
