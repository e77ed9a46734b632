/*
 * AspectJ around closure for addProjMembersForHandover_aroundBody134 that is run only for its
 * effect.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure135 extends AroundClosure
{

	public UserIFImpl$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Two UserIFImpl references come from state slots 0 and 1. The Company, User and raw Set
		// come from slots 2 to 4 and the JoinPoint from slot 5; args is unused.
		UserIFImpl.addProjMembersForHandover_aroundBody134((com.fenmetia.tm.server.UserIFImpl) state[0], (UserIFImpl) state[1],
				(Company) state[2], (User) state[3], (Set) state[4], (JoinPoint) state[5]);
		// The call's result is not passed back, so run returns null.
		return null;
	}
}
