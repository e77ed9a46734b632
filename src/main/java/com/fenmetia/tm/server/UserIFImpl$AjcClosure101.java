/*
 * AspectJ around closure that lets advice proceed to syncWithDirectoryService_aroundBody100 and
 * hands its boolean result back boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure101 extends AroundClosure
{

	public UserIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) (Object[]) super.state);
		// The instance comes from proceed's args[0], and the Company and JoinPoint come from state
		// slots 1 and 2. booleanObject boxes the primitive result because run must return Object.
		return Conversions.booleanObject(UserIFImpl.syncWithDirectoryService_aroundBody100((UserIFImpl) args[0],
				(Company) state[1], (JoinPoint) state[2]));
	}
}
