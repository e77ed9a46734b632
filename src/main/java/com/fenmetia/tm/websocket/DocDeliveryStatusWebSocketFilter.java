/*
 * Guards the delivery-status WebSocket handshake by finding the logged-in company in the HTTP
 * session. It answers 403 unless the requested path ends in that company's id. Only a match
 * continues the chain, so the endpoint's companyId path parameter can only be the caller's own
 * company.
 */
package com.fenmetia.tm.websocket;

import com.fenmetia.tm.data.Company;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebFilter("/websocket/doc_delivery_status/*")
public class DocDeliveryStatusWebSocketFilter implements Filter {

	private final static Logger logger = LoggerFactory.getLogger(DocDeliveryStatusWebSocketFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	/**
	 * Returns the first Map attribute whose "Company" entry is non-null, in the container's
	 * enumeration order. A non-Company value there throws ClassCastException. getSession() creates
	 * a session when none exists, and that empty session yields null.
	 */
	private Company findCurrentLoginCompany(HttpServletRequest request) {
		HttpSession session = request.getSession();
		for (Enumeration<String> names = session.getAttributeNames(); names.hasMoreElements();) {
			String attribute = names.nextElement();
			Object attr = session.getAttribute(attribute);

			if (attr instanceof Map) {
				Company company = (Company) ((Map) attr).get("Company");
				if (company != null) {
					return company;
				}
			}
		}
		return null;
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {


		HttpServletResponse response = (HttpServletResponse) servletResponse;

		Company company = findCurrentLoginCompany((HttpServletRequest) servletRequest);
		if (company == null) {
			logger.error("No Login company found");
			// Returning without calling the chain keeps the upgrade from reaching the endpoint.
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "No Login company found");
			return;
		}

		// Company id 42 gives "/42", so only "/websocket/doc_delivery_status/42" passes; "/7" or
		// "/42/x" is rejected.
		String expectedPath = String.format("/%s", company.getCompanyId());
		// No servlet is mapped to the websocket paths (TMServlet takes "/"), so the company is what
		// follows the filter's prefix in the servlet path, not a path info.
		if (!("/websocket/doc_delivery_status" + expectedPath).equals(((HttpServletRequest) servletRequest).getServletPath())) {
			logger.error("expect company: {}", expectedPath);
			response.sendError(HttpServletResponse.SC_FORBIDDEN, String.format("expect company: %s", expectedPath));
			return;

		}

		filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void destroy() {

	}
}
