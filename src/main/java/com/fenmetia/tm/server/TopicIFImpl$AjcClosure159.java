/*
 * Runs the captured logCreateTopic call for AspectJ around advice using only the state array saved
 * at construction, receiver included, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure159 extends AroundClosure {
	public TopicIFImpl$AjcClosure159(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 5 becomes an int and slots 6 to 8 become booleans; slot 9 carries the JoinPoint
		// passed through to the body.
		TopicIFImpl.logCreateTopic_aroundBody158((TopicIFImpl) state[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
		return null;
	}
}
