/*
 * AspectJ around closure for createHandoverOwnerLog_aroundBody144 that takes all its arguments
 * from its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure145 extends AroundClosure
{

	public UserIFImpl$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// state[0] supplies the instance, so args is unused. The Company, User, two Maps and the
		// List follow in slots 1 to 5, and the JoinPoint is in slot 6.
		UserIFImpl.createHandoverOwnerLog_aroundBody144((com.fenmetia.tm.server.UserIFImpl) state[0], (Company) state[1],
				(User) state[2], (Map) state[3], (Map) state[4], (List) state[5], (JoinPoint) state[6]);
		// run yields null.
		return null;
	}
}
