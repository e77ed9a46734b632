/*
 * Runs the captured makeTopicDataModifiedLog call for AspectJ around advice and returns null. It
 * unpacks twenty-two state slots, running from two TopicIFImpl values through domain objects, a
 * resource bundle, a StringBuilder and strings to the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure163 extends AroundClosure {
	public TopicIFImpl$AjcClosure163(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Only slot 17 is unboxed, to int; every other slot is cast directly, so the saved array
		// must keep this exact order. The StringBuilder in slot 8 is passed by reference, so
		// whoever holds it sees any text the body appends.
		TopicIFImpl.makeTopicDataModifiedLog_aroundBody162((TopicIFImpl) state[0], (TopicIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], (TopicBase) state[5], (FormSetting) state[6], (CtuResourceBundle) state[7], (StringBuilder) state[8], (ProjUda) state[9], (String[]) state[10], (String) state[11], (String) state[12], (String) state[13], (String) state[14], (String) state[15], (String) state[16], Conversions.intValue(state[17]), (String) state[18], (User) state[19], (User) state[20], (JoinPoint) state[21]);
		return null;
	}
}
