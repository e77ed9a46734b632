/*
 * Runs the captured updateTopicCount call for AspectJ around advice. Slots 0 and 1 are both cast
 * to TopicIFImpl, two ints and three booleans are unboxed, and the static body runs before null is
 * returned.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure161 extends AroundClosure {
	public TopicIFImpl$AjcClosure161(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.updateTopicCount_aroundBody160((TopicIFImpl) state[0], (TopicIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
		return null;
	}
}
