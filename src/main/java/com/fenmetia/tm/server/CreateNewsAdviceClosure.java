/*
 * Wraps a createNews call in an AspectJ around closure: the constructor's array becomes the state,
 * and run calls NewsIFImpl.createNewsAdvice with it and boxes the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateNewsAdviceClosure extends AroundClosure {

	public CreateNewsAdviceClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// State slots: 0 the service, 1 to 4 user, company, project and news, 5 the join point;
		// run's own args are not read.
		Object[] state = (Object[]) super.state;
		return
			Conversions.intObject(
				NewsIFImpl.createNewsAdvice((NewsIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (News)state[4], (JoinPoint)state[5])
			);
	}
}
