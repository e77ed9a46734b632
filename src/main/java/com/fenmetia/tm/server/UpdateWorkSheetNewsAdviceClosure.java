/*
 * Wraps an updateWorkSheetNews call in an AspectJ around closure whose run calls
 * NewsIFImpl.updateWorkSheetNewsAdvice and returns null, since there is no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetNews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateWorkSheetNewsAdviceClosure extends AroundClosure {

	public UpdateWorkSheetNewsAdviceClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// State slots: 0 the service, 1 to 4 user, company, old worksheet news and form setting, 5
		// the join point.
		Object[] state = (Object[]) super.state;
		NewsIFImpl.updateWorkSheetNewsAdvice((NewsIFImpl)state[0], (User)state[1], (Company)state[2], (WorkSheetNews)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
		return null;
	}
}
