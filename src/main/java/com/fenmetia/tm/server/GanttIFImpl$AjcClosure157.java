/*
 * Lets AspectJ around advice proceed into a GanttIFImpl body taking a Company and a ProjectBase,
 * returning that body's Object result unchanged to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around closure that runs the original body of computeCurrentScheduleDraft.
public class GanttIFImpl$AjcClosure157 extends AroundClosure {

	public GanttIFImpl$AjcClosure157(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Every value, including the receiver in slot 0, is read from the state array captured at
		// construction.
		return GanttIFImpl.computeCurrentScheduleDraft_aroundBody156((GanttIFImpl) state[0], (Company) state[1],
				(ProjectBase) state[2], (JoinPoint) state[3]);
	}
}
