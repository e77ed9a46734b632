/*
 * Runs the captured logUpdateTopic call for AspectJ around advice and returns null because the
 * body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure173 extends AroundClosure {
	public TopicIFImpl$AjcClosure173(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver is read from args[0] and the fourteen other values from captured state: one
		// int in slot 6, Strings in slots 7 to 10, a String[] in slot 11 and booleans in slots 12
		// and 13.
		TopicIFImpl.logUpdateTopic_aroundBody172((TopicIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (TopicBase) state[4], (FormSetting) state[5], Conversions.intValue(state[6]), (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String[]) state[11], Conversions.booleanValue(state[12]), Conversions.booleanValue(state[13]), (JoinPoint) state[14]);
		return null;
	}
}
