/*
 * Holds the values for one saveToBaseLine_aroundBody106 call and, when run is invoked, returns its
 * int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure107 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The GanttIFImpl comes from run's own array; state slots one to six supply the remaining
		// values, with slot five unboxed to a boolean, and slot zero of state is not read.
		Object ret = Conversions.intObject(GanttIFImpl.saveToBaseLine_aroundBody106((GanttIFImpl)args[0], (Company)state[1], (Project)state[2], (List)state[3], (String)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]));
		return ret;
	}
}
