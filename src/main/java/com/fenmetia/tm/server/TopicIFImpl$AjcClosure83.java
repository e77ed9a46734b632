/*
 * Replays a defineTopicsSequence call through TopicIFImpl.defineTopicsSequence_aroundBody82, using
 * only the state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure83 extends AroundClosure {
	public TopicIFImpl$AjcClosure83(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Same slot order as TopicIFImpl$AjcClosure81, with company before user, except that the
		// receiver is read from state[0], so the args of run are unused.
		TopicIFImpl.defineTopicsSequence_aroundBody82((TopicIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (FormSetting)state[4], (ProjectPath)state[5], (JoinPoint)state[6]);
	return null;
}
}
