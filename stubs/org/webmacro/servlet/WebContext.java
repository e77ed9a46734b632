// Stand-in for the WebMacro template engine (org.webmacro.servlet.WebContext), written from its callers.
package org.webmacro.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.webmacro.Broker;
import org.webmacro.Context;

/**
 * The context of one request. A context made without a request takes its session from the
 * property "Session".
 */
public class WebContext extends Context {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public WebContext(Broker broker) {
		this(broker, null, null);
	}

	public WebContext(Broker broker, HttpServletRequest request, HttpServletResponse response) {
		super(broker);
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/** The session of the property "Session", else the request's (made if it has none). */
	public HttpSession getSession() {
		Object session = properties.get("Session");
		if (session != null) {
			return (HttpSession) session;
		}
		if (request == null) {
			throw new IllegalStateException("no request and no session in this context");
		}
		return request.getSession();
	}
}
