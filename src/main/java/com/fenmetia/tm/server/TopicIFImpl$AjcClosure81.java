/*
 * Replays a defineTopicsSequence call through TopicIFImpl.defineTopicsSequence_aroundBody80 with a
 * company, a user, a project, a form setting and a ProjectPath.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure81 extends AroundClosure {
	public TopicIFImpl$AjcClosure81(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Company precedes user here, unlike in the update closures; the receiver comes from
		// args[0] given to run, and ProjectPath needs no import because it is in this package.
		TopicIFImpl.defineTopicsSequence_aroundBody80((TopicIFImpl)args[0], (Company)state[1], (User)state[2], (Project)state[3], (FormSetting)state[4], (ProjectPath)state[5], (JoinPoint)state[6]);
	return null;
}
}
