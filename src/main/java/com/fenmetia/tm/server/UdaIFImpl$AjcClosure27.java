/*
 * Resumes an updateUdaDefForMaterial call from saved state. Slots 0 to 4 are cast, in that order,
 * to the target, Company, User, FormSetting and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure27 extends AroundClosure {

	public UdaIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.updateUdaDefForMaterial_aroundBody26(
				(UdaIFImpl) state[0],
				(Company)state[1],
				(User)state[2],
				(FormSetting)state[3],
				(JoinPoint)state[4]);
		// The body's result is not captured, so null is returned.
		return ret;
	}

}
