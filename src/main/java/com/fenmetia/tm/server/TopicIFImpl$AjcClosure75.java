/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody74 from the state
 * array alone.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure75 extends AroundClosure {
	public TopicIFImpl$AjcClosure75(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Unlike TopicIFImpl$AjcClosure73, the receiver is state[0], so the args passed to run are
		// ignored.
		TopicIFImpl.resequenceTopics_aroundBody74((TopicIFImpl)state[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
	return null;
}
}
