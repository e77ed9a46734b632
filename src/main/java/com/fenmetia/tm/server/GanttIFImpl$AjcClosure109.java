/*
 * Holds the values for one saveToBaseLine_aroundBody108 call and, when run is invoked, returns its
 * int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure109 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every value comes from state, in order: GanttIFImpl, Company, Project, List, a boolean
		// in slot five that is unboxed here, and the JoinPoint in slot six.
		Object ret = Conversions.intObject(GanttIFImpl.saveToBaseLine_aroundBody108((GanttIFImpl)state[0], (Company)state[1], (Project)state[2], (List)state[3], (String)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]));
		return ret;
	}
}
