package com.fenmetia.tm.websocket;

import com.fenmetia.tm.data.User;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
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

@WebFilter("/websocket/*")
public class WebSocketFilter implements Filter {

    private final static Logger logger = LoggerFactory.getLogger(WebSocketFilter.class);

    private final static String RECEIVED_DIGITAL_DOC_PATH = "/websocket/digital_doc/received/";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        boolean login = false;
        boolean permitted = false;

        // Joining servlet path and path info gives the full path however the container splits it.
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());

        HttpSession session = request.getSession();
        for (Enumeration<String> names = session.getAttributeNames(); names.hasMoreElements(); ) {
            String attribute = names.nextElement();
            Object attr = session.getAttribute(attribute);

            // Only HashMap values are checked. Every attribute is scanned without stopping, and
            // one User whose path matches is enough to set permitted.
            if (attr instanceof HashMap) {
                User user = (User) ((Map) attr).get("User");
                if (user != null) {
                    logger.info("user: {}, {}", user.getCompanyKey(), user.getUserID());
                    login = true;
                    if (isPathAllowedForUser(path, user)) {
                        permitted = true;
                    }
                }
            }
        }

        if (!login) {
            logger.error("Login is required to connect to websocket, ip: {}", request.getRemoteAddr());
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Login is required to connect to websocket");
        } else if (!permitted) {
            logger.error("Login user does not match websocket path: {}", path);
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Login user does not match websocket path");
        } else {
            filterChain.doFilter(request, response);
        }

    }

    private static boolean isPathAllowedForUser(String path, User user) {
        // Paths outside the received-digital-doc prefix need only a login.
        if (!path.startsWith(RECEIVED_DIGITAL_DOC_PATH)) {
            return true;
        }
        // Company key 3 and user id "u01" require exactly "/websocket/digital_doc/received/3/u01";
        // a trailing slash or extra segment fails.
        String expected = RECEIVED_DIGITAL_DOC_PATH + user.getCompanyKey() + "/" + user.getUserID();
        return expected.equals(path);
    }

    @Override
    public void destroy() {

    }
}
