// Stand-in for the WebMacro template engine (org.webmacro.PropertyException), written from its callers.
package org.webmacro;

/** A template reference that cannot be evaluated. */
public class PropertyException extends Exception {
	public PropertyException(String message) {
		super(message);
	}

	public PropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The reference has no value. */
	public static class NullValueException extends PropertyException {
		public NullValueException(String reference) {
			super(reference + " is null");
		}
	}
}
