/*
 * Carries an intercepted createProjFile call through to its static body method and returns that
 * method's result directly, with no boxing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure37 extends AroundClosure {

	public DocIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target comes from run's args[0]. State slots 3 to 5 are ints and 10 and 11 booleans,
	    // all unboxed. The UploadedFile is in 6, the FormSetting in 7, the ProjectPath in 8, a
	    // string in 9 and the JoinPoint in 12.
	    return DocIFImpl.createProjFile_aroundBody36((DocIFImpl)args[0],(User)state[1],(Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(UploadedFile)state[6],(FormSetting)state[7],(ProjectPath)state[8],(String)state[9],Conversions.booleanValue(state[10]),Conversions.booleanValue(state[11]),(JoinPoint)state[12]);
	}
}
