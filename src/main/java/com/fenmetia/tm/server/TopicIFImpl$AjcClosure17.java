/*
 * Runs the captured createTopicDoAggregat call for AspectJ around advice and returns its int
 * result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure17 extends AroundClosure {
	public TopicIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver is read from state[0], the value saved at construction, and the run
		// argument array is not consulted.
		return Conversions.intObject(TopicIFImpl.createTopicDoAggregat_aroundBody16((TopicIFImpl) state[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.booleanValue(state[5]), (JoinPoint) state[6]));
	}
}
