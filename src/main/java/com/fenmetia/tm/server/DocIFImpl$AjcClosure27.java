/*
 * Lets an AspectJ around advice carry on with an intercepted createProjHref call. The
 * constructor's array becomes the captured state, and run unpacks it into the static body method
 * and boxes that method's int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure27 extends AroundClosure {

	public DocIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slot 0 is the DocIFImpl target, slots 3 and 4 are unboxed ints, and slot 7 is the
	    // JoinPoint.
	    return Conversions.intObject(DocIFImpl.createProjHref_aroundBody26((DocIFImpl)state[0],(User)state[1],(Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(FormSetting)state[5],(ProjectPath)state[6],(JoinPoint)state[7]));
	}
}
