/*
 * Packs one executeTopicCensoringState call into an AspectJ around-advice closure. Calling run
 * reads all seven values from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure163 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure163(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 is the receiver, and slot 3 is a boxed int unboxed with Conversions.intValue. The
		// array passed to run is not read.
		TaskFlowIFImpl.executeTopicCensoringState_aroundBody162((TaskFlowIFImpl)state[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(StateDef)state[4],(String)state[5],(JoinPoint)state[6]);
		// Null is returned because the body method has no result.
		return null;
	}
}
