/*
 * Replays an updateTopic call through TopicIFImpl.updateTopic_aroundBody58, using nine values held
 * in the state array.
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

public class TopicIFImpl$AjcClosure59 extends AroundClosure {
	public TopicIFImpl$AjcClosure59(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All nine values, the receiver included, are read from state, so the args passed to run
		// have no effect; the call is void, hence null.
		TopicIFImpl.updateTopic_aroundBody58((TopicIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (TopicBase)state[4], Conversions.booleanValue(state[5]), (FormSetting)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
	return null;
}
}
