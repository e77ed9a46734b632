/*
 * Runs the captured batchChangeTopicOwner call for AspectJ around advice, taking the receiver, the
 * raw List and the JoinPoint from saved state slots 0 to 2, then returning null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure187 extends AroundClosure {
	public TopicIFImpl$AjcClosure187(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.batchChangeTopicOwner_aroundBody186((TopicIFImpl) state[0], (List) state[1], (JoinPoint) state[2]);
		return null;
	}
}
