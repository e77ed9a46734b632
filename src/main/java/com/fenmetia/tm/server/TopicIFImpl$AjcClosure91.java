/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody90 from five
 * stored values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure91 extends AroundClosure {
	public TopicIFImpl$AjcClosure91(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is unboxed to int and slot 3 to boolean; the join point in slot 4 is passed last.
		TopicIFImpl.resequenceTopics_aroundBody90((TopicIFImpl)state[0], (TopicIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
	return null;
}
}
