/*
 * AspectJ around closure that lets advice proceed to handoverOwner_aroundBody138 using arguments
 * captured in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure139 extends AroundClosure
{

	public UserIFImpl$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from proceed's args[0]. State gives the User and Company in slots 1
		// and 2, two unboxed ints in slots 3 and 4, a raw Map in slot 5 and the JoinPoint in slot
		// 6.
		UserIFImpl.handoverOwner_aroundBody138((UserIFImpl) args[0], (User) state[1], (Company) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Map) state[5], (JoinPoint) state[6]);
		// Nothing from the call is handed back, so proceed sees null.
		return null;
	}
}
