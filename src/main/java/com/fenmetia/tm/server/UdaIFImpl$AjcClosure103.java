/*
 * Wraps reStoreDefaultSortProjAttributes_aroundBody102 in an AroundClosure; run rebuilds its
 * Company, Project and int arguments and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure103 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver comes from args[0]; state[1] is the Company, state[2] the Project, state[3]
		// an int via Conversions.intValue, and state[4] the JoinPoint.
		UdaIFImpl.reStoreDefaultSortProjAttributes_aroundBody102((UdaIFImpl) args[0], (Company) state[1], (Project) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure103(Object[] st) {
		super(st);
	}
}
