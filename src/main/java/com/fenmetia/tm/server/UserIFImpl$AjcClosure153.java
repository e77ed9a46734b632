/*
 * AspectJ around closure for addCreateProjMemberModLogForHandover_aroundBody152 that lets advice
 * proceed with its own target.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure153 extends AroundClosure
{

	public UserIFImpl$AjcClosure153(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from proceed's args[0]. State holds the Company and User in slots 1
		// and 2, two unboxed ints in slots 3 and 4 and the JoinPoint in slot 5; state[0] is not
		// read.
		UserIFImpl.addCreateProjMemberModLogForHandover_aroundBody152((com.fenmetia.tm.server.UserIFImpl) args[0],
				(Company) state[1], (User) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
