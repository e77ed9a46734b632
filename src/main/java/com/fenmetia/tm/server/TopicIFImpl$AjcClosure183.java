/*
 * Runs the captured updateTopics call for AspectJ around advice, reading all six values, receiver
 * included, from the state array saved at construction, and returns null since the body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure183 extends AroundClosure {
	public TopicIFImpl$AjcClosure183(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.updateTopics_aroundBody182((TopicIFImpl) state[0], (Company) state[1], (User) state[2], (ProjectPath) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
		return null;
	}
}
