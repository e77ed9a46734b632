// Stand-in for the WebMacro template engine (org.webmacro.InitException), written from its callers.
package org.webmacro;

public class InitException extends Exception {
	public InitException(String message) {
		super(message);
	}

	public InitException(String message, Throwable cause) {
		super(message, cause);
	}
}
