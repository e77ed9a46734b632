/*
 * Replays an updateTopic call through TopicIFImpl.updateTopic_aroundBody64, the form that takes
 * three more trailing flags than the nine-argument one.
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

public class TopicIFImpl$AjcClosure65 extends AroundClosure {
	public TopicIFImpl$AjcClosure65(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is taken from args[0] given to run; every other value, including the four
		// flags in slots 5 and 7 to 9, comes from state.
		TopicIFImpl.updateTopic_aroundBody64((TopicIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (TopicBase)state[4], Conversions.booleanValue(state[5]), (FormSetting)state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), (JoinPoint)state[10]);
	return null;
}
}
