/*
 * Replays a stored TaskFlowIFImpl.UDAtoStateDef_aroundBody30 call for AspectJ around advice. The
 * target is void, so run yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure31 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure31(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// The instance is taken from args[0] of run and the rest from state, with slot 4 unboxed
		// to int.
		TaskFlowIFImpl.UDAtoStateDef_aroundBody30(((TaskFlowIFImpl)args[0]), (((Company)state[1])), (((ProjectPath)state[2])), (((String)state[3])), (Conversions.intValue(state[4])), (((JoinPoint)state[5])));
		return null;
	}
}
