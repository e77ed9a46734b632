/*
 * AspectJ around closure for addProjMembersForHandover_aroundBody150 that holds the instance in
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure151 extends AroundClosure
{

	public UserIFImpl$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// state[0] is the instance, so args is ignored. Slots 1 to 4 give the Company, the User, a
		// raw Set and the JoinPoint.
		UserIFImpl.addProjMembersForHandover_aroundBody150((com.fenmetia.tm.server.UserIFImpl) state[0], (Company) state[1],
				(User) state[2], (Set) state[3], (JoinPoint) state[4]);
		// run yields null.
		return null;
	}
}
