/*
 * Around-closure for postProcess that takes the target, task list and join point all from captured
 * state. It calls postProcess_aroundBody8 and returns null.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BatchCreateTask$AjcClosure9 extends AroundClosure {

	public BatchCreateTask$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		BatchCreateTask.postProcess_aroundBody8((BatchCreateTask) state[0],
				(List) state[1], (JoinPoint) state[2]);
		return null;
	}
}
