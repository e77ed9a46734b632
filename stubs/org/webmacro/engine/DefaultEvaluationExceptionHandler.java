// Stand-in for the WebMacro template engine (org.webmacro.engine.DefaultEvaluationExceptionHandler), written from its callers.
package org.webmacro.engine;

import org.webmacro.Broker;
import org.webmacro.Context;
import org.webmacro.PropertyException;

/**
 * Decides what a reference that cannot be evaluated renders as. This one renders nothing: it
 * fails the template. The broker takes the subclass named by ExceptionHandler in
 * WebMacro.properties.
 */
public class DefaultEvaluationExceptionHandler {
	protected final Broker broker;

	public DefaultEvaluationExceptionHandler() {
		this(null);
	}

	public DefaultEvaluationExceptionHandler(Broker broker) {
		this.broker = broker;
	}

	public String expand(Variable variable, Context context, Exception problem) throws PropertyException {
		if (problem instanceof PropertyException) {
			throw (PropertyException) problem;
		}
		throw new PropertyException("cannot evaluate " + variable.getName(), problem);
	}
}
