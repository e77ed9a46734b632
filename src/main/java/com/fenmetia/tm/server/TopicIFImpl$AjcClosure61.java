/*
 * Replays a pureUpdateTopic call through TopicIFImpl.pureUpdateTopic_aroundBody60, unpacking
 * fourteen stored values.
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

public class TopicIFImpl$AjcClosure61 extends AroundClosure {
	public TopicIFImpl$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 both hold TopicIFImpl references, slot 7 is unboxed to int, slots 8 to 11
		// are strings, slot 12 is a String array, and the join point comes last.
		TopicIFImpl.pureUpdateTopic_aroundBody60((TopicIFImpl)state[0], (TopicIFImpl)state[1], (User)state[2], (Company)state[3], (Project)state[4], (TopicBase)state[5], (FormSetting)state[6], Conversions.intValue(state[7]), (String)state[8], (String)state[9], (String)state[10], (String)state[11], (String[])state[12], (JoinPoint)state[13]);
	return null;
}
}
