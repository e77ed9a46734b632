// Stand-in for the WebMacro template engine (org.webmacro.servlet.WMServlet), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.webmacro.Broker;
import org.webmacro.InitException;
import org.webmacro.ResourceException;
import org.webmacro.Template;

/**
 * A servlet that hands each request as a WebContext to handle() and writes the template that it
 * returns to the response (nothing when it returns null).
 */
public abstract class WMServlet extends HttpServlet {
	private Broker broker;

	@Override
	public void init() throws ServletException {
		try {
			broker = Broker.getBroker();
		} catch (InitException e) {
			throw new ServletException("cannot start the template engine", e);
		}
		start();
	}

	@Override
	public void destroy() {
		stop();
	}

	protected abstract void start() throws ServletException;

	protected abstract void stop();

	public abstract Template handle(WebContext context) throws HandlerException;

	public Template getTemplate(String name) throws ResourceException {
		return (Template) broker.get("template", name);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		WebContext context = new WebContext(broker, req, resp);
		Template t;
		try {
			t = handle(context);
		} catch (HandlerException e) {
			throw new ServletException(e.getMessage(), e);
		}
		if (t != null) {
			t.write(resp.getOutputStream(), context);
		}
	}
}
