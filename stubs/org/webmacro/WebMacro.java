// Stand-in for the WebMacro template engine (org.webmacro.WebMacro), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A template engine for use outside a request (mail and XML bodies).
 */
public interface WebMacro {

	/** A new, empty context. */
	Context getContext();

	/** A setting of WebMacro.properties. */
	Object getConfig(String key) throws NotFoundException;

	/** Renders the named template with the values of the context into out, in the given encoding. */
	void writeTemplate(String templateName, OutputStream out, String encoding, Context context)
			throws ResourceException, IOException;
}
