/*
 * Around-closure for doProcess that takes both the target and the join point from captured state.
 * It calls doProcess_aroundBody4 and returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchCreateTask$AjcClosure5 extends AroundClosure {

	public BatchCreateTask$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		BatchCreateTask.doProcess_aroundBody4((BatchCreateTask) state[0],
				(JoinPoint) state[1]);
		return null;
	}
}
