/*
 * Wraps deleteProjectUdaAndAggregatedUda_aroundBody118 in an AroundClosure; run casts the eight
 * state slots back to their types, invokes the body and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure119 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The order is two UdaIFImpl values, Company, User, Project, UdaDef, FormSetting,
		// JoinPoint; there are no ints, so no Conversions call is made.
		UdaIFImpl.deleteProjectUdaAndAggregatedUda_aroundBody118((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], (UdaDef) state[5], (FormSetting) state[6], (JoinPoint) state[7]);
		return null;
	}

	public UdaIFImpl$AjcClosure119(Object[] st) {
		super(st);
	}
}
