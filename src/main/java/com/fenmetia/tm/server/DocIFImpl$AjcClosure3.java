/*
 * Carries an intercepted createProjNotes call through to its static body method and boxes its int
 * result with Conversions.intObject for the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure3 extends AroundClosure {

	public DocIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target is read from run's args[0], so a proceed can supply another one. The User,
	    // Company, two ints, FormSetting, ProjectPath and JoinPoint come from state slots 1 to 7.
	    return Conversions.intObject(DocIFImpl.createProjNotes_aroundBody2((DocIFImpl)args[0],(User)state[1],(Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(FormSetting)state[5],(ProjectPath)state[6],(JoinPoint)state[7]));
	}
}
