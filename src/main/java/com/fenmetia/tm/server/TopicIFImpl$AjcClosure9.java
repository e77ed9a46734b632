/*
 * Replays a createTopic call and returns its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure9 extends AroundClosure {
	public TopicIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from args[0] given to run; Conversions.intObject boxes the int from
		// createTopic_aroundBody8 so it can pass through the Object return type of run.
		return Conversions.intObject(TopicIFImpl.createTopic_aroundBody8((TopicIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]));
	}
}
