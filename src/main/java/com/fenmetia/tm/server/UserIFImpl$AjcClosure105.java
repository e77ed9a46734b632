/*
 * AspectJ around closure that lets advice proceed to suspendUserAccount_aroundBody104 using
 * arguments captured in its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure105 extends AroundClosure
{

	public UserIFImpl$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from args[0]. State slot 1 is unboxed to an int, and slots 2 to 4 are
		// cast to User, List and JoinPoint; a slot of the wrong type fails with
		// ClassCastException.
		UserIFImpl.suspendUserAccount_aroundBody104((UserIFImpl) args[0], Conversions.intValue(state[1]), (User) state[2],
				(List) state[3], (JoinPoint) state[4]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
