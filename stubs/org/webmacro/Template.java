// Stand-in for the WebMacro template engine (org.webmacro.Template), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.InvalidReferenceEventHandler;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.util.introspection.Info;
import org.webmacro.engine.Variable;

/**
 * One template, rendered by Velocity. Its parameter TemplateOutputEncoding (UTF-8 if unset) is
 * the encoding of the output.
 */
public class Template {
	static final String OUTPUT_ENCODING = "TemplateOutputEncoding";

	private final Broker broker;
	private final String name;
	private final String source;
	private final Map<String, Object> params = new HashMap<String, Object>();

	Template(Broker broker, String name, String source) {
		this.broker = broker;
		this.name = name;
		this.source = source;
	}

	public void setParam(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * Writes the template with the values of the context. A reference to a missing value or a
	 * method that cannot be called is expanded by the broker's evaluation exception handler.
	 */
	public void write(OutputStream out, Context context) throws IOException {
		Object encoding = params.get(OUTPUT_ENCODING);
		Writer w = new OutputStreamWriter(out, encoding == null ? "UTF-8" : encoding.toString());
		VelocityContext vc = new VelocityContext(context.values);
		EventCartridge ec = new EventCartridge();
		ec.addEventHandler(new InvalidReferences(context));
		ec.attachToContext(vc);
		broker.engine.evaluate(vc, w, name, source);
		w.flush();
	}

	private class InvalidReferences implements InvalidReferenceEventHandler {
		private final Context context;

		InvalidReferences(Context context) {
			this.context = context;
		}

		private Object expand(String reference, Exception problem) {
			try {
				return broker.exceptionHandler.expand(new Variable(reference), context, problem);
			} catch (PropertyException e) {
				throw new VelocityException(name + ": " + e.getMessage(), e);
			}
		}

		@Override
		public Object invalidGetMethod(org.apache.velocity.context.Context vc, String reference, Object object,
				String property, Info info) {
			return expand(reference, object == null ? new PropertyException.NullValueException(reference)
					: new PropertyException("no property " + property + " at " + info));
		}

		@Override
		public Object invalidMethod(org.apache.velocity.context.Context vc, String reference, Object object,
				String method, Info info) {
			return expand(reference, object == null ? new PropertyException.NullValueException(reference)
					: new PropertyException("no method " + method + " at " + info));
		}

		@Override
		public boolean invalidSetMethod(org.apache.velocity.context.Context vc, String leftreference,
				String rightreference, Info info) {
			return false;
		}
	}
}
