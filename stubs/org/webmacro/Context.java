// Stand-in for the WebMacro template engine (org.webmacro.Context), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values a template is rendered with. They are handed to the template as they are.
 */
public class Context implements Cloneable {
	Map<String, Object> values = new HashMap<String, Object>();
	private final Broker broker;

	public Context(Broker broker) {
		this.broker = broker;
	}

	/** The broker that loads this context's templates. */
	public Broker getBroker() {
		return broker;
	}

	public Object put(Object name, Object value) {
		return values.put((String) name, value);
	}

	public void putAll(Map<String, ?> map) {
		values.putAll(map);
	}

	public Object get(Object name) {
		return values.get(name);
	}

	public boolean containsKey(Object name) {
		return values.containsKey(name);
	}

	public Object remove(Object name) {
		return values.remove(name);
	}

	/** A copy of the same class and broker that holds its own copy of the values. */
	@Override
	public Object clone() {
		try {
			Context copy = (Context) super.clone();
			copy.values = new HashMap<String, Object>(values);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
