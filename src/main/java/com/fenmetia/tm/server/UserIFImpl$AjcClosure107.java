/*
 * AspectJ around closure for suspendUserAccount_aroundBody106 that takes every argument, including
 * the instance, from its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure107 extends AroundClosure
{

	public UserIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// Because state[0] supplies the instance, the args passed to run are not read. Slot 1 is
		// unboxed to an int, and slots 2 to 4 are cast to User, List and JoinPoint.
		UserIFImpl.suspendUserAccount_aroundBody106((com.fenmetia.tm.server.UserIFImpl) state[0], Conversions.intValue(state[1]),
				(User) state[2], (List) state[3], (JoinPoint) state[4]);
		// proceed always sees null here.
		return null;
	}
}
