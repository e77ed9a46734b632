/*
 * Runs the captured createTopicDoAggregat call for AspectJ around advice and boxes its int result
 * as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure15 extends AroundClosure {
	public TopicIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Only the receiver is read from args[0]; the remaining arguments, including the boolean
		// in slot 5, are unboxed from captured state in parameter order.
		return Conversions.intObject(TopicIFImpl.createTopicDoAggregat_aroundBody14((TopicIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.booleanValue(state[5]), (JoinPoint) state[6]));
	}
}
