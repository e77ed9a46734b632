/*
 * Lets around advice resume the PDFConverterThread converterPdf body, passing the two captured
 * PDFConverterThread references and the JoinPoint from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$PDFConverterThread$AjcClosure1 extends AroundClosure {

	public DocIFImpl$PDFConverterThread$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Indices 0 and 1 are both cast to PDFConverterThread and passed in that order.
		DocIFImpl.PDFConverterThread.converterPdf_aroundBody0((DocIFImpl.PDFConverterThread) state[0], (DocIFImpl.PDFConverterThread) state[1], (JoinPoint) state[2]);
		return null;
	}
}
