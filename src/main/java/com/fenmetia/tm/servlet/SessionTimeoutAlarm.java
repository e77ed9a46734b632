/*
 * A servlet filter that, when the application enables the session-timeout alarm, adds a
 * last_request_time cookie to each response. The cookie holds the current time in epoch
 * milliseconds and is HttpOnly. It is marked secure only when HTTPS is enabled, and it is scoped
 * to the web application's context path. The request is always passed on down the chain.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.tm.app.Application;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Timeout alarm filter.  When the session timeout alarm is enabled, every request
 * sets a cookie holding the time of that request.
 */
@Configurable
public class SessionTimeoutAlarm implements Filter {
	@Autowired
	private Application _app;
	private final Logger _cat = LoggerFactory.getLogger(getClass());

	public void destroy() {
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {

		// When the alarm is off, no cookie is written and the request just passes through.
		if (_app.alarmUserSessionTimeout()) {
			Cookie timeoutCookie = new Cookie("last_request_time", "" + (new Date()).getTime());
			timeoutCookie.setHttpOnly(true); // No JS access
			timeoutCookie.setSecure(_app.isHTTPSEnabled());  // Secure only when HTTPS is enabled
			String contextPath = ((HttpServletRequest) req).getContextPath();
			// The root application has an empty context path, so "/" is used there to keep the
			// cookie valid for every path.
			timeoutCookie.setPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
			((HttpServletResponse) res).addCookie(timeoutCookie);
		}
		// The cookie is added before the chain runs because headers cannot be added once later
		// output commits the response.
		chain.doFilter(req, res);
		return;
	
	}

	public void init(FilterConfig arg0) throws ServletException {
	}

}
