/*
 * Runs the captured logUpdateTopic call for AspectJ around advice and returns null. Every
 * argument, receiver included, comes from the state array kept since construction.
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

public class TopicIFImpl$AjcClosure175 extends AroundClosure {
	public TopicIFImpl$AjcClosure175(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 6 is unboxed to int and slots 12 and 13 to boolean; the JoinPoint in slot 14 is
		// passed last, matching the body's final parameter.
		TopicIFImpl.logUpdateTopic_aroundBody174((TopicIFImpl) state[0], (User) state[1], (Company) state[2], (Project) state[3], (TopicBase) state[4], (FormSetting) state[5], Conversions.intValue(state[6]), (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String[]) state[11], Conversions.booleanValue(state[12]), Conversions.booleanValue(state[13]), (JoinPoint) state[14]);
		return null;
	}
}
