/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody86 from five
 * stored values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure87 extends AroundClosure {
	public TopicIFImpl$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The layout matches TopicIFImpl$AjcClosure85: two TopicIFImpl references, an int, a flag,
		// then the join point.
		TopicIFImpl.resequenceTopics_aroundBody86((TopicIFImpl)state[0], (TopicIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
