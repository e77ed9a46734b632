/*
 * Lets around advice resume converterPdf (aroundBody4), taking both the thread instance and the
 * JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$PDFConverterThread$AjcClosure5 extends AroundClosure {

	public DocIFImpl$PDFConverterThread$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The array passed to run is ignored, and null is returned for the void body.
		DocIFImpl.PDFConverterThread.converterPdf_aroundBody4((DocIFImpl.PDFConverterThread) state[0], (JoinPoint) state[1]);
		return null;
	}
}
