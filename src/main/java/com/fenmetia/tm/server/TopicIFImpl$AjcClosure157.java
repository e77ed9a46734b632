/*
 * Runs the captured logCreateTopic call for AspectJ around advice and returns null, as the body
 * yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure157 extends AroundClosure {
	public TopicIFImpl$AjcClosure157(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver is taken from args[0], the run argument, so a proceed with a replaced
		// target acts on that object; the other nine values are read from captured state.
		TopicIFImpl.logCreateTopic_aroundBody156((TopicIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
		return null;
	}
}
