/*
 * Lets around advice resume converterPdf (aroundBody2): run takes the thread from the array passed
 * to run and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$PDFConverterThread$AjcClosure3 extends AroundClosure {

	public DocIFImpl$PDFConverterThread$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State index 0 is not read, so the caller of run decides which thread instance runs.
		DocIFImpl.PDFConverterThread.converterPdf_aroundBody2((DocIFImpl.PDFConverterThread) args[0], (JoinPoint) state[1]);
		return null;
	}
}
