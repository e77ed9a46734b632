/*
 * Runs the captured logUpdateTopic call for AspectJ around advice and returns null. The body
 * starts with two TopicIFImpl values taken from slots 0 and 1.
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

public class TopicIFImpl$AjcClosure179 extends AroundClosure {
	public TopicIFImpl$AjcClosure179(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 7 is unboxed to int and slots 13 and 14 to boolean; all sixteen slots must be
		// present in this order, or the indexing or a cast fails.
		TopicIFImpl.logUpdateTopic_aroundBody178((TopicIFImpl) state[0], (TopicIFImpl) state[1], (User) state[2], (Company) state[3], (Project) state[4], (TopicBase) state[5], (FormSetting) state[6], Conversions.intValue(state[7]), (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String[]) state[12], Conversions.booleanValue(state[13]), Conversions.booleanValue(state[14]), (JoinPoint) state[15]);
		return null;
	}
}
