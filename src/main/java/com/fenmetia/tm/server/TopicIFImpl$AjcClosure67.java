/*
 * Replays an updateTopic call through TopicIFImpl.updateTopic_aroundBody66 with eleven values from
 * the state array.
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

public class TopicIFImpl$AjcClosure67 extends AroundClosure {
	public TopicIFImpl$AjcClosure67(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Same argument order as TopicIFImpl$AjcClosure65, but the receiver comes from state[0],
		// so the args passed to run are ignored; the method is void, so run returns null.
		TopicIFImpl.updateTopic_aroundBody66((TopicIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (TopicBase)state[4], Conversions.booleanValue(state[5]), (FormSetting)state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), (JoinPoint)state[10]);
	return null;
}
}
