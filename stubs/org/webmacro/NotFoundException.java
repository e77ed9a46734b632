// Stand-in for the WebMacro template engine (org.webmacro.NotFoundException), written from its callers.
package org.webmacro;

/** A setting or template that does not exist. */
public class NotFoundException extends ResourceException {
	public NotFoundException(String message) {
		super(message);
	}
}
