/*
 * Replays an updateTopic call through TopicIFImpl.updateTopic_aroundBody56, rebuilding its nine
 * arguments from the stored state array.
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

public class TopicIFImpl$AjcClosure57 extends AroundClosure {
	public TopicIFImpl$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is read from args[0] passed to run, not from state[0], so run can be given
		// a different TopicIFImpl; the rest comes from state.
		TopicIFImpl.updateTopic_aroundBody56((TopicIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (TopicBase)state[4], Conversions.booleanValue(state[5]), (FormSetting)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
	return null;
}
}
