/*
 * Lets AspectJ around advice resume an emailMarsActionAssignNotification call entirely from the
 * inherited state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotifierIFImpl$AjcClosure31 extends AroundClosure {
	public NotifierIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 0 is the instance, slots 1 and 2 are company and user, slots 3 and 4 are unboxed to
		// ints, and slot 5 is the join point.
		NotifierIFImpl.emailMarsActionAssignNotification_aroundBody30(
				(NotifierIFImpl) state[0], (Company) state[1],
				(User) state[2],
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
