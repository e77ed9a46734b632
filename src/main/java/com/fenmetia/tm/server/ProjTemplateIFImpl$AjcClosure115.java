/*
 * AroundClosure that runs exportDataAsXMLFiles_aroundBody114 when around advice on
 * exportDataAsXMLFiles proceeds, with the instance taken from the proceed arguments.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.Context;

public class ProjTemplateIFImpl$AjcClosure115 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args[0] supplies the instance and state[0] goes unread; state slots 1 and 2 are Strings,
		// 3 and 4 unboxed ints, 5 the Context, 6 to 12 seven unboxed booleans, 13 a List and 14
		// the JoinPoint; the result is null.
		ProjTemplateIFImpl.exportDataAsXMLFiles_aroundBody114((ProjTemplateIFImpl)args[0], (String)state[1], (String)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Context)state[5], Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), (List)state[13], (JoinPoint)state[14]);
		return null;
	}
}
