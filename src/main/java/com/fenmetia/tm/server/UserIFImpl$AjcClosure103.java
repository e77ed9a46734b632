/*
 * AspectJ around closure for syncWithDirectoryService_aroundBody102 that returns the call's
 * boolean result as a boxed Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure103 extends AroundClosure
{

	public UserIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// This closure reads the instance from state[0] rather than from proceed's args. The run
		// argument array is therefore ignored, and the target fixed at construction is used.
		return Conversions.booleanObject(UserIFImpl.syncWithDirectoryService_aroundBody102(
				(com.fenmetia.tm.server.UserIFImpl) state[0], (Company) state[1], (JoinPoint) state[2]));
	}
}
