/*
 * Runs the captured pureCreateTopic call for AspectJ around advice and returns its int result
 * boxed as an Integer through Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure149 extends AroundClosure {
	public TopicIFImpl$AjcClosure149(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from args[0], the array passed to run, and not from state[0], so
		// advice that proceeds with a new target reaches that object; slots 1 to 13 still come
		// from captured state.
		return Conversions.intObject(TopicIFImpl.pureCreateTopic_aroundBody148((TopicIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String[]) state[11], (String) state[12], (JoinPoint) state[13]));
	}
}
