/*
 * Replays a moveTopic call through TopicIFImpl.moveTopic_aroundBody94 with a user, a company, a
 * ProjectPath, an int, a topic and a string.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure95 extends AroundClosure {
	public TopicIFImpl$AjcClosure95(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from args[0] given to run; the int in state slot 4 is unboxed, and
		// the join point in slot 7 goes last.
		TopicIFImpl.moveTopic_aroundBody94((TopicIFImpl)args[0], (User)state[1], (Company)state[2], (ProjectPath)state[3], Conversions.intValue(state[4]), (Topic)state[5], (String)state[6], (JoinPoint)state[7]);
	return null;
}
}
