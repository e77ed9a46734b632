/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody84 from five
 * stored values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure85 extends AroundClosure {
	public TopicIFImpl$AjcClosure85(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 both hold TopicIFImpl references, which shifts the int and the flag to
		// slots 2 and 3.
		TopicIFImpl.resequenceTopics_aroundBody84((TopicIFImpl)state[0], (TopicIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
