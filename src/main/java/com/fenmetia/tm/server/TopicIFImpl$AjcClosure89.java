/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody88 from five
 * stored values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure89 extends AroundClosure {
	public TopicIFImpl$AjcClosure89(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The args passed to run are unused; every value, both TopicIFImpl references included,
		// comes from state.
		TopicIFImpl.resequenceTopics_aroundBody88((TopicIFImpl)state[0], (TopicIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
