/*
 * AspectJ around closure for handoverOwner_aroundBody140 that captures the instance in state
 * rather than taking it at proceed time.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure141 extends AroundClosure
{

	public UserIFImpl$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// state[0] is the instance. Slots 1 to 6 give the User, Company, two unboxed ints, a Map
		// and the JoinPoint, and a cast throws ClassCastException if a slot holds another type.
		UserIFImpl.handoverOwner_aroundBody140((com.fenmetia.tm.server.UserIFImpl) state[0], (User) state[1], (Company) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Map) state[5], (JoinPoint) state[6]);
		// run yields null, since no value from the call is passed back.
		return null;
	}
}
