/*
 * Passes an intercepted importPhotoCategoryFromExcel call on to its static body method and returns
 * null. The File in the state is handed over as given, and this closure neither opens nor reads
 * it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure295 extends AroundClosure {

	public DocIFImpl$AjcClosure295(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target comes from run's args[0]. State supplies the Company in 1, the User in 2, an
	    // unboxed int in 3, the File in 4, the FormSetting in 5 and the JoinPoint in 6.
	    DocIFImpl.importPhotoCategoryFromExcel_aroundBody294((DocIFImpl)args[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(File)state[4],(FormSetting)state[5],(JoinPoint)state[6]);
	    return null;
	}
}
