/*
 * Lets around advice resume the updateDocCount body, unpacking eight captured values into two
 * DocIFImpl references, two ints, two booleans, a Doc and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure9 extends AroundClosure {

	public DocIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions turns null at index 2 or 3 into 0, and null at index 4 or 6 into false.
		DocIFImpl.updateDocCount_aroundBody8((DocIFImpl) state[0], (DocIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (Doc) state[5], Conversions
				.booleanValue(state[6]), (JoinPoint) state[7]);
		return null;
	}
}
