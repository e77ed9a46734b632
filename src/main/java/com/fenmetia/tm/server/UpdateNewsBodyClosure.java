/*
 * Wraps an updateNews call in an AspectJ around closure whose run calls NewsIFImpl.updateNewsBody
 * and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateNewsBodyClosure extends AroundClosure {

	public UpdateNewsBodyClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from run's args, slot 0; the remaining values come from state slots 1
		// to 5.
		Object[] state = (Object[]) super.state;
		NewsIFImpl.updateNewsBody((NewsIFImpl)args[0], (User)state[1], (Company)state[2], (News)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
		return null;
	}
}
