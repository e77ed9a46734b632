/*
 * Around-closure for doProcess: the target comes from run's arguments and the join point from
 * captured state. It calls doProcess_aroundBody2, then returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchCreateTask$AjcClosure3 extends AroundClosure {

	public BatchCreateTask$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		BatchCreateTask.doProcess_aroundBody2((BatchCreateTask) args[0],
				(JoinPoint) state[1]);
		return null;
	}
}
