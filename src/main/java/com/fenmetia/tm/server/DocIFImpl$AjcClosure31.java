/*
 * Carries an intercepted createProjFolder call through to its static body method and boxes the
 * returned int so that the around advice receives an object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure31 extends AroundClosure {

	public DocIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Only the target is taken from run's args[0]. The User, Company, two unboxed ints,
	    // FormSetting, ProjectPath and JoinPoint come from state slots 1 to 7.
	    return Conversions.intObject(DocIFImpl.createProjFolder_aroundBody30((DocIFImpl)args[0],(User)state[1],(Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(FormSetting)state[5],(ProjectPath)state[6],(JoinPoint)state[7]));
	}
}
