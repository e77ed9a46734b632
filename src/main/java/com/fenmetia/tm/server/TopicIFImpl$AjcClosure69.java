/*
 * Replays a setOwnerByUDA call through TopicIFImpl.setOwnerByUDA_aroundBody68 with a company, a
 * project and an int.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure69 extends AroundClosure {
	public TopicIFImpl$AjcClosure69(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from args[0] given to run; slot 3 is unboxed to int and slot 4 is the
		// join point.
		TopicIFImpl.setOwnerByUDA_aroundBody68((TopicIFImpl)args[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
