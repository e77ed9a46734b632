/*
 * Wraps a createNews call in an AspectJ around closure whose run calls NewsIFImpl.createNewsBody
 * and boxes the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateNewsBodyClosure extends AroundClosure {

	public CreateNewsBodyClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Only the receiver comes from run's args, slot 0; user, company, project, news and join
		// point come from state slots 1 to 5.
		Object[] state = (Object[]) super.state;
		return
			Conversions.intObject(
				NewsIFImpl.createNewsBody((NewsIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (News)state[4], (JoinPoint)state[5])
			);
	}
}
