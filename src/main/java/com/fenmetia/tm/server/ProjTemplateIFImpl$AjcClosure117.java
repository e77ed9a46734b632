/*
 * AroundClosure that runs exportDataAsXMLFiles_aroundBody116 for around advice on
 * exportDataAsXMLFiles, taking all fifteen arguments from the state array.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.Context;

public class ProjTemplateIFImpl$AjcClosure117 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The args passed to run are ignored; state[0] is the instance, 1 and 2 Strings, 3 and 4
		// unboxed ints, 5 the Context, 6 to 12 seven booleans via Conversions.booleanValue, 13 a
		// List and 14 the JoinPoint; null is returned.
		ProjTemplateIFImpl.exportDataAsXMLFiles_aroundBody116((ProjTemplateIFImpl)state[0], (String)state[1], (String)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Context)state[5], Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), (List)state[13], (JoinPoint)state[14]);
		return null;
	}
}
