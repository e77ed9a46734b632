/*
 * Replays an updateTopicCount call through TopicIFImpl.updateTopicCount_aroundBody76, passing two
 * ints and three flags.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure77 extends AroundClosure {
	public TopicIFImpl$AjcClosure77(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is taken from args[0] given to run; state slots 1 and 2 are unboxed to int,
		// and slots 3 to 5 to boolean.
		TopicIFImpl.updateTopicCount_aroundBody76((TopicIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
	return null;
}
}
