/*
 * Runs the captured updateTopics call for AspectJ around advice, taking the receiver from run's
 * args[0] and the company, user, ProjectPath, FormSetting and JoinPoint from saved state, then
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure181 extends AroundClosure {
	public TopicIFImpl$AjcClosure181(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.updateTopics_aroundBody180((TopicIFImpl) args[0], (Company) state[1], (User) state[2], (ProjectPath) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
		return null;
	}
}
