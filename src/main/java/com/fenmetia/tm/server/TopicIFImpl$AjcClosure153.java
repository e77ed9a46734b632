/*
 * Runs the captured updateAggregatedUdaOfParentObject call for AspectJ around advice. run unpacks
 * eleven state slots, from the receiver in slot 0 to the JoinPoint in slot 10, calls the static
 * body and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.aggregate.AggregateTopicUda;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure153 extends AroundClosure {
	public TopicIFImpl$AjcClosure153(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// this.state is the Object[] given to the constructor; run does not read its own args
		// parameter here.
		Object[] state = (Object[]) this.state;
		TopicIFImpl.updateAggregatedUdaOfParentObject_aroundBody152((TopicIFImpl) state[0], (AggregateTopicUda) state[1], (Project) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Company) state[5], (User) state[6], (FormSetting) state[7], (String) state[8], Conversions.intValue(state[9]), (JoinPoint) state[10]);
		return null;
	}
}
