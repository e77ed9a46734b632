/*
 * Replays a moveTopic call through TopicIFImpl.moveTopic_aroundBody98 from nine stored values.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure99 extends AroundClosure {
	public TopicIFImpl$AjcClosure99(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 both hold TopicIFImpl references, which moves each later value of the
		// TopicIFImpl$AjcClosure97 layout up one slot, so the int is now in slot 5.
		TopicIFImpl.moveTopic_aroundBody98((TopicIFImpl)state[0], (TopicIFImpl)state[1], (User)state[2], (Company)state[3], (ProjectPath)state[4], Conversions.intValue(state[5]), (Topic)state[6], (String)state[7], (JoinPoint)state[8]);
	return null;
}
}
