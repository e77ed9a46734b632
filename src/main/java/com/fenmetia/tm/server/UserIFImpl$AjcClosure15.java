/*
 * AspectJ around closure that lets advice proceed to openAccountByRM_aroundBody14 using arguments
 * held in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure15 extends AroundClosure
{

	public UserIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// args[0] gives the instance. State supplies a User, a Company and a User in slots 1 to 3,
		// an int unboxed from slot 4, the FormSetting in slot 5 and the JoinPoint in slot 6, so
		// the two User slots must not be swapped.
		UserIFImpl.openAccountByRM_aroundBody14((com.fenmetia.tm.server.UserIFImpl) args[0], (User) state[1], (Company) state[2],
				(User) state[3], Conversions.intValue(state[4]), (FormSetting) state[5], (JoinPoint) state[6]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
