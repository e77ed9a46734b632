/*
 * Around-closure for postProcess: the target comes from run's arguments, and the task list and
 * join point from captured state. It calls postProcess_aroundBody6 and returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchCreateTask$AjcClosure7 extends AroundClosure {

	public BatchCreateTask$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		BatchCreateTask.postProcess_aroundBody6((BatchCreateTask) args[0],
				(List) state[1], (JoinPoint) state[2]);
		return null;
	}
}
