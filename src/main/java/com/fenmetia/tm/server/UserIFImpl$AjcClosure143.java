/*
 * AspectJ around closure for createHandoverOwnerLog_aroundBody142 that is run only for its effect.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure143 extends AroundClosure
{

	public UserIFImpl$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from args[0]. State slots 1 to 5 hold the Company, User, two raw Maps
		// and a raw List, and slot 6 holds the JoinPoint.
		UserIFImpl.createHandoverOwnerLog_aroundBody142((UserIFImpl) args[0], (Company) state[1], (User) state[2],
				(Map) state[3], (Map) state[4], (List) state[5], (JoinPoint) state[6]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
