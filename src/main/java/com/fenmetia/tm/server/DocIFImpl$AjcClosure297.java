/*
 * Passes an intercepted importPhotoCategoryFromExcel call on to its static body method, taking
 * every argument from the captured state, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure297 extends AroundClosure {

	public DocIFImpl$AjcClosure297(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slot 0 holds the target and slot 3 an int unboxed by Conversions. The File, FormSetting
	    // and JoinPoint follow in slots 4 to 6.
	    DocIFImpl.importPhotoCategoryFromExcel_aroundBody296((DocIFImpl)state[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(File)state[4],(FormSetting)state[5],(JoinPoint)state[6]);
	    return null;
	}
}
