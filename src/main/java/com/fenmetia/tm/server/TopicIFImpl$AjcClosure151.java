/*
 * Runs the captured pureCreateTopic call for AspectJ around advice and returns the int result
 * boxed as an Integer. Every argument, receiver included, comes from the state array saved by the
 * constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure151 extends AroundClosure {
	public TopicIFImpl$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 5 and 6 are unboxed to int, slots 7 to 10 and 12 are Strings and slot 11 is a
		// String[]; a slot of the wrong type makes its cast throw ClassCastException.
		return Conversions.intObject(TopicIFImpl.pureCreateTopic_aroundBody150((TopicIFImpl) state[0], (User) state[1], (Company) state[2], (Project) state[3], (FormSetting) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String[]) state[11], (String) state[12], (JoinPoint) state[13]));
	}
}
