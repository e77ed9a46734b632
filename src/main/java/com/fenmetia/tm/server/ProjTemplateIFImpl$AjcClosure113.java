/*
 * AroundClosure through which around advice on exportDataAsXMLFiles reaches
 * exportDataAsXMLFiles_aroundBody112, rebuilding its sixteen arguments from the state array
 * captured when the closure was built.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.webmacro.Context;

public class ProjTemplateIFImpl$AjcClosure113 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Every value comes from state, none from args: slots 0 and 1 are both cast to
		// ProjTemplateIFImpl, 2 and 3 are Strings, 4 and 5 unboxed ints, 6 the WebMacro Context, 7
		// to 13 unboxed booleans, 14 a List and 15 the JoinPoint; null is returned.
		ProjTemplateIFImpl.exportDataAsXMLFiles_aroundBody112((ProjTemplateIFImpl)state[0], (ProjTemplateIFImpl)state[1], (String)state[2], (String)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (Context)state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), Conversions.booleanValue(state[13]), (List)state[14], (JoinPoint)state[15]);
		return null;
	}
}
