/*
 * Replays one updateTopic call. The constructor keeps its twelve values in an Object array, and
 * run casts each slot back to its type and passes them to TopicIFImpl.updateTopic_aroundBody54.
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

public class TopicIFImpl$AjcClosure55 extends AroundClosure {
	public TopicIFImpl$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 both hold TopicIFImpl references, and the join point sits last. The boxed
		// flags in slots 6 and 8 to 10 are unboxed to boolean.
		TopicIFImpl.updateTopic_aroundBody54((TopicIFImpl)state[0], (TopicIFImpl)state[1], (User)state[2], (Company)state[3], (Project)state[4], (TopicBase)state[5], Conversions.booleanValue(state[6]), (FormSetting)state[7], Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), (JoinPoint)state[11]);
	return null;
}
}
