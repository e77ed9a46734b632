/*
 * AspectJ around closure for addProjMembersForHandover_aroundBody148 that lets advice proceed with
 * its own target.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure149 extends AroundClosure
{

	public UserIFImpl$AjcClosure149(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from args[0], and the Company, User, raw Set and JoinPoint come from
		// state slots 1 to 4. state[0] is not read.
		UserIFImpl.addProjMembersForHandover_aroundBody148((com.fenmetia.tm.server.UserIFImpl) args[0], (Company) state[1],
				(User) state[2], (Set) state[3], (JoinPoint) state[4]);
		// run yields null.
		return null;
	}
}
