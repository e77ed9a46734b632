/*
 * Replays a createTopicDoAggregat call and, unlike the void closures, passes on its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TopicIFImpl$AjcClosure7 extends AroundClosure {
	public TopicIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int from createTopicDoAggregat_aroundBody6 is boxed by Conversions.intObject because
		// run must return an Object; slots 0 and 1 both hold TopicIFImpl references.
		return Conversions.intObject(TopicIFImpl.createTopicDoAggregat_aroundBody6((TopicIFImpl)state[0], (TopicIFImpl)state[1], (User)state[2], (Company)state[3], (Project)state[4], (FormSetting)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]));
	}
}
