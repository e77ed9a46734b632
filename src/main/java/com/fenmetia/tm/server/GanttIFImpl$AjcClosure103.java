/*
 * Holds the values for one saveToBaseLine_aroundBody102 call and, when run is invoked, returns its
 * int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure103 extends AroundClosure {	
	
	public GanttIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots zero and one must both be GanttIFImpl; slot six is unboxed to a boolean, and the
		// int result is boxed by intObject, so a caller of run must unbox it again.
		Object ret = Conversions.intObject(GanttIFImpl.saveToBaseLine_aroundBody102((GanttIFImpl)state[0], (GanttIFImpl)state[1], (Company)state[2], (Project)state[3], (List)state[4], (String)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]));
		return ret;
	}
}
