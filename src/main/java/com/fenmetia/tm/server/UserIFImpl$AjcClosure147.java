/*
 * AspectJ around closure for addCreateProjMemberModLogForHandover_aroundBody146 that is run for
 * its effect.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure147 extends AroundClosure
{

	public UserIFImpl$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// State slots 0 and 1 both hold UserIFImpl references. They are followed by the Company,
		// the User, two ints that Conversions unboxes from slots 4 and 5, and the JoinPoint in
		// slot 6; args is not read.
		UserIFImpl.addCreateProjMemberModLogForHandover_aroundBody146((com.fenmetia.tm.server.UserIFImpl) state[0],
				(UserIFImpl) state[1], (Company) state[2], (User) state[3], Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (JoinPoint) state[6]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
