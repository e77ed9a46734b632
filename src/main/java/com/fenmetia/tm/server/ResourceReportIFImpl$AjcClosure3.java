/*
 * Lets around advice proceed with a createResourceReport call whose instance and arguments are all
 * kept in the stored array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure3 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The body's int result is boxed into an Integer because run must return an Object. Slots
		// 3 and 5 are unboxed ints.
		return Conversions.intObject(ResourceReportIFImpl.createResourceReport_aroundBody2(
				(ResourceReportIFImpl) state[0], (Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (String) state[4], Conversions.intValue(state[5]),
				(String) state[6], (String) state[7], (JoinPoint) state[8]));
	}
}
