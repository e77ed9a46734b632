/*
 * Base for chain steps: nextInterruptCall holds the step that doInterruptCall may hand the work on
 * to.
 */
package com.fenmetia.tm.decorator.interrupt_call;

public abstract class InterruptCallDecorator implements  InterruptCallIF {
	protected InterruptCallIF nextInterruptCall;

	public void setNextInterruptCall(InterruptCallIF nextInterruptCall) {
		this.nextInterruptCall = nextInterruptCall;
	}
}
