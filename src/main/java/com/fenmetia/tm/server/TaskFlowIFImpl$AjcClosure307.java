/*
 * Replays a stored TaskFlowIFImpl.createStateInstanceEmailRules_aroundBody306 call for AspectJ
 * around advice and returns its result object as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure307 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure307(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 5 to 7 are unboxed to int and slot 8 is cast to Date. Slots 0 and 1 both hold
		// TaskFlowIFImpl.
		return TaskFlowIFImpl.createStateInstanceEmailRules_aroundBody306(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((Company)state[2])), (((User)state[3])), (((StateInstance)state[4])), (Conversions.intValue(state[5])), (Conversions.intValue(state[6])), (Conversions.intValue(state[7])), (((Date)state[8])), (((JoinPoint)state[9])));
	}
}
