/*
 * AspectJ around closure for createHandoverOwnerLog_aroundBody136 that is invoked for its effect
 * and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure137 extends AroundClosure
{

	public UserIFImpl$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Two UserIFImpl references sit in state slots 0 and 1. Slots 2 to 6 give the Company,
		// User, two raw Maps and a raw List in the order the call takes them, and slot 7 holds the
		// JoinPoint.
		UserIFImpl.createHandoverOwnerLog_aroundBody136((com.fenmetia.tm.server.UserIFImpl) state[0], (UserIFImpl) state[1],
				(Company) state[2], (User) state[3], (Map) state[4], (Map) state[5], (List) state[6],
				(JoinPoint) state[7]);
		return null;
	}
}
