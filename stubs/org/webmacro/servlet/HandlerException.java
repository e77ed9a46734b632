// Stand-in for the WebMacro template engine (org.webmacro.servlet.HandlerException), written from its callers.
package org.webmacro.servlet;

/** A request that the servlet cannot handle. */
public class HandlerException extends Exception {
	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
