// Stand-in for the WebMacro template engine (org.webmacro.WM), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A template engine with its own broker, set up from WebMacro.properties.
 */
public class WM implements WebMacro {
	private final Broker broker;

	public WM() throws InitException {
		broker = new Broker();
	}

	@Override
	public Context getContext() {
		return new Context(broker);
	}

	@Override
	public Object getConfig(String key) throws NotFoundException {
		return broker.getConfig(key);
	}

	@Override
	public void writeTemplate(String templateName, OutputStream out, String encoding, Context context)
			throws ResourceException, IOException {
		Template t = (Template) broker.get("template", templateName);
		t.setParam(Template.OUTPUT_ENCODING, encoding);
		t.write(out, context);
	}
}
