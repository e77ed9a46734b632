/*
 * Runs the captured pureUpdateTopic call for AspectJ around advice and returns null. The body
 * takes two TopicIFImpl values first, read from slots 0 and 1.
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

public class TopicIFImpl$AjcClosure177 extends AroundClosure {
	public TopicIFImpl$AjcClosure177(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Every value comes from state: slot 7 is unboxed to int, slots 8 to 11 are Strings, slot
		// 12 is a String[] and slot 13 is the JoinPoint.
		TopicIFImpl.pureUpdateTopic_aroundBody176((TopicIFImpl) state[0], (TopicIFImpl) state[1], (User) state[2], (Company) state[3], (Project) state[4], (TopicBase) state[5], (FormSetting) state[6], Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String[]) state[12], (JoinPoint) state[13]);
		return null;
	}
}
