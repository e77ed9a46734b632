/*
 * Runs the captured batchChangeTopicOwner call for AspectJ around advice, with the receiver from
 * run's args[0] and the List from state slot 1, and returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicIFImpl$AjcClosure185 extends AroundClosure {
	public TopicIFImpl$AjcClosure185(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TopicIFImpl.batchChangeTopicOwner_aroundBody184((TopicIFImpl) args[0], (List) state[1], (JoinPoint) state[2]);
		return null;
	}
}
