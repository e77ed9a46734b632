/*
 * Closure that resumes the removeTriggersByXXdaDef body with every argument, receiver in slot 0,
 * read from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure49 extends AroundClosure {

	public TriggerIFImpl$AjcClosure49(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Layout matches the args-based closure: ints in slots 1 and 2, Project and Company in 3
		// and 4, booleans in 5 to 7, join point in 8.
		TriggerIFImpl.removeTriggersByXXdaDef_aroundBody48(
				(TriggerIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (Project) state[3],
				(Company) state[4], Conversions.booleanValue(state[5]),
				Conversions.booleanValue(state[6]), Conversions
						.booleanValue(state[7]), (JoinPoint) state[8]);
		return null;
	}
}
