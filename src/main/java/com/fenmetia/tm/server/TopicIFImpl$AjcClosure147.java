/*
 * Runs the captured updateTopicCount call for AspectJ around advice. run reads the saved state
 * array, unboxes its int and boolean slots and calls the static body, then returns null because
 * the body yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure147 extends AroundClosure {
	public TopicIFImpl$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.updateTopicCount_aroundBody146((TopicIFImpl) state[0], (TopicIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
		return null;
	}
}
