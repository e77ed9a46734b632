/*
 * Replays a resequenceTopics call through TopicIFImpl.resequenceTopics_aroundBody72, passing an
 * int and a flag.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure73 extends AroundClosure {
	public TopicIFImpl$AjcClosure73(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from args[0] given to run; the int and the flag are unboxed from
		// state slots 1 and 2.
		TopicIFImpl.resequenceTopics_aroundBody72((TopicIFImpl)args[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
	return null;
}
}
