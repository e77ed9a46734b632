/*
 * Wraps reStoreDefaultSortProjAttributes_aroundBody104 in an AroundClosure that draws all
 * arguments, receiver included, from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure105 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Unlike the args-based variant, the receiver is state[0]; the Company, Project, int and
		// JoinPoint follow in slots 1 to 4.
		UdaIFImpl.reStoreDefaultSortProjAttributes_aroundBody104((UdaIFImpl) state[0], (Company) state[1], (Project) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure105(Object[] st) {
		super(st);
	}
}
