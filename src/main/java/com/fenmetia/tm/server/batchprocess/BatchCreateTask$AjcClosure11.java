/*
 * Around-closure for createTasks. run takes the target BatchCreateTask from its own arguments, and
 * the list, two unboxed ints and join point from captured state. It returns
 * createTasks_aroundBody10's result.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchCreateTask$AjcClosure11 extends AroundClosure {

	public BatchCreateTask$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return BatchCreateTask.createTasks_aroundBody10((BatchCreateTask) args[0],
				(List) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
