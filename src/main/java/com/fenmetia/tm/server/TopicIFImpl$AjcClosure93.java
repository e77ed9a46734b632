/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody92 from five
 * stored values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure93 extends AroundClosure {
	public TopicIFImpl$AjcClosure93(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to TopicIFImpl, so each must hold one or null, or the cast
		// throws ClassCastException.
		TopicIFImpl.resequenceTopics_aroundBody92((TopicIFImpl)state[0], (TopicIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
