// Stand-in for the WebMacro template engine (org.webmacro.ResourceException), written from its callers.
package org.webmacro;

public class ResourceException extends Exception {
	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
