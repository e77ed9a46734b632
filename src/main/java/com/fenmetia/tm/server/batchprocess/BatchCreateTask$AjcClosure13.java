/*
 * Around-closure for createTasks that takes the target, list, two ints (unboxed with
 * Conversions.intValue) and join point all from captured state. It returns
 * createTasks_aroundBody12's result.
 */
package com.fenmetia.tm.server.batchprocess;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchCreateTask$AjcClosure13 extends AroundClosure {

	public BatchCreateTask$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return BatchCreateTask.createTasks_aroundBody12((BatchCreateTask) state[0],
				(List) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
