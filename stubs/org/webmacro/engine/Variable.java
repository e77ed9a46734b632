// Stand-in for the WebMacro template engine (org.webmacro.engine.Variable), written from its callers.
package org.webmacro.engine;

/** A reference in a template, such as $User.Name. */
public class Variable {
	private final String name;

	public Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
