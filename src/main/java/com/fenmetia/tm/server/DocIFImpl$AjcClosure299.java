/*
 * Carries an intercepted reloadProjFile call through to its static body method and returns that
 * method's result as it is. Because the result is already an object, no Conversions boxing is
 * applied.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure299 extends AroundClosure {

	public DocIFImpl$AjcClosure299(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slots 0 and 1 both hold DocIFImpl instances, slot 2 the ProjectPath, 3 the User, 4 the
	    // Company and 5 the Doc. Slot 6 holds an unboxed int, 7 the UploadedFile, 8 the
	    // FormSetting, 9 a string and 10 the JoinPoint.
	    return DocIFImpl.reloadProjFile_aroundBody298((DocIFImpl)state[0],(DocIFImpl)state[1],(ProjectPath)state[2],(User)state[3],(Company)state[4],(Doc)state[5],Conversions.intValue(state[6]),(UploadedFile)state[7],(FormSetting)state[8],(String)state[9],(JoinPoint)state[10]);
	}
}
