/*
 * Replays a moveTopic call through TopicIFImpl.moveTopic_aroundBody96, using only the state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure97 extends AroundClosure {
	public TopicIFImpl$AjcClosure97(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Same layout as TopicIFImpl$AjcClosure95, except that the receiver is state[0], so the
		// args passed to run are ignored.
		TopicIFImpl.moveTopic_aroundBody96((TopicIFImpl)state[0], (User)state[1], (Company)state[2], (ProjectPath)state[3], Conversions.intValue(state[4]), (Topic)state[5], (String)state[6], (JoinPoint)state[7]);
	return null;
}
}
