/*
 * Guards JAX-RS resource methods before they run. A request passes when the HTTP session already
 * holds a logged-in user and the method has neither @DenyAll nor @RolesAllowed, when the method is
 * @PermitAll, or when its Basic credentials match the REST account. When a login-user header is
 * given, it must also name an active user of an active, unexpired company. Each refusal aborts
 * with a JSON body built by setAbortInformation, whose errorCode may instead come from
 * isUserAllowed writing into the same JSONObject. Header parse or decode failures end in a 400
 * carrying the exception message.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.UserIF;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Provider // denote that this class implements a to be registered JAX-RS extension, in
          // this case a ContainerRequestFilter:
@Configurable(autowire = Autowire.BY_TYPE)
public class AuthenticationFilter implements ContainerRequestFilter {
	@Context
	private ResourceInfo resourceInfo; // the matching resource method from which to retrieve info (annotations, ...)
	@Context
	private HttpServletRequest request;
	@Autowired
	private Application app;
	@Autowired
	private UserIF userIF;
	@Autowired
	private CompanyIF companyIF;

	private static final String AUTHORIZATION_PROPERTY = "Authorization";
	private static final String AUTHENTICATION_SCHEME = "Basic";
	/**
	 * Optional headers carrying integer keys; a value that is not an integer makes parseInt throw,
	 * which filter turns into a 400.
	 */
	private static final String LOGIN_USER = "login-user";
	private static final String LOGIN_COMPANY = "login-company";
	private static final Logger logger = LoggerFactory.getLogger(AuthenticationFilter.class);

	public AuthenticationFilter() {
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws ApplicationException {
		Method method = resourceInfo.getResourceMethod();
		// Role-guarded or denied methods fall through to the checks below even when a session user
		// exists.
		if (isSessionAuthenticated() && !method.isAnnotationPresent(DenyAll.class)
				&& !method.isAnnotationPresent(RolesAllowed.class))
			return;
		logger.info("HTTP respond method: " + method.getName() + " from: " + method.getDeclaringClass());
		if (method.isAnnotationPresent(PermitAll.class)) {
			logger.info("Rest PermitAll: " + method.getName());
			return;
		}
		JSONObject result = new JSONObject();
		// Checked after PermitAll, so a method carrying both annotations is let through.
		if (method.isAnnotationPresent(DenyAll.class)) {
			setAbortInformation(result, 10001, "Access blocked for all users!");
			requestContext.abortWith(
					Response.status(Response.Status.FORBIDDEN).entity(result.toString()).build());
			return;
		}

		try {
			MultivaluedMap<String, String> headers = requestContext.getHeaders();
			final List<String> authorization = headers.get(AUTHORIZATION_PROPERTY);
			// -1 marks an absent header; isUserAllowed looks up a login user only when this is
			// above zero, so without the header the REST credentials alone decide.
			int loginUserKey = -1;
			if (headers.containsKey(LOGIN_USER)) {
				final List<String> id = headers.get(LOGIN_USER);
				String id_s = id.get(0);
				loginUserKey = Integer.parseInt(id_s);
			}
			int loginCompanyKey = -1;
			if (headers.containsKey(LOGIN_COMPANY)) {
				final List<String> id = headers.get(LOGIN_COMPANY);
				String id_s = id.get(0);
				loginCompanyKey = Integer.parseInt(id_s);
			}
			if ((authorization == null) || authorization.isEmpty()) {
				setAbortInformation(result, 10002,
						"You cannot access this resource because there is no authorization");
				requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
						.entity(result.toString()).build());
				return;
			}

			// Removes the first "Basic " and decodes the rest with the platform default charset;
			// invalid Base64 throws IllegalArgumentException, which is caught below as a 400.
			final String encodedUserPassword = authorization.get(0).replaceFirst(AUTHENTICATION_SCHEME + " ", "");
			String usernameAndPassword = new String(Base64.getDecoder().decode(encodedUserPassword));
			// Splits at the first colon, so decoded "api:pa:ss" gives user "api" and password
			// "pa:ss"; with no colon indexOf gives -1, substring throws, and the request ends in
			// the 400 branch.
			final int separator = usernameAndPassword.indexOf(':');
			final String username = usernameAndPassword.substring(0, separator);
			final String password = usernameAndPassword.substring(separator + 1);

			// outside the reported range, so the error code set by isUserAllowed is kept
			final int ERROR_INVALID_TOKEN = -48763;
			boolean isAllowed = false;
			// With @RolesAllowed the method returns here whatever the outcome, so the role-less
			// check below runs only for methods without that annotation.
			if (method.isAnnotationPresent(RolesAllowed.class)) {
				RolesAllowed rolesAnnotation = method.getAnnotation(RolesAllowed.class);
				Set<String> rolesSet = new HashSet<>(Arrays.asList(rolesAnnotation.value()));
				isAllowed = isUserAllowed(result, username, password, rolesSet, loginUserKey, loginCompanyKey);
				if (!isAllowed) {
					setAbortInformation(result, ERROR_INVALID_TOKEN,
							"You cannot access this resource because the current user of this role is not allowed to do so");
					requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
							.entity(result.toString()).build());
				}
				return;
			}
			isAllowed = isUserAllowed(result, username, password, null, loginUserKey, loginCompanyKey);
			if (!isAllowed) {
				setAbortInformation(result, ERROR_INVALID_TOKEN,
						"You cannot access this resource because the current user is not allowed to do so");
				requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
						.entity(result.toString()).build());
			}
		} catch (Exception ex) {
			// A null exception message leaves msg out of the body.
			setAbortInformation(result, 10005, ex.getMessage());
			requestContext.abortWith(
					Response.status(Response.Status.BAD_REQUEST).entity(result.toString()).build());
		}
	}

	/**
	 * Always marks isOK as N, but writes only codes 10001 to 10005, so a call with another code
	 * keeps any errorCode isUserAllowed already put.
	 */
	private void setAbortInformation(JSONObject result, int errorCode, String msg) {
		result.put("isOK", "N");
		if ((errorCode >= 10001)
				&& (errorCode <= 10005)) {
			result.put("errorCode", errorCode);
		}
		if ((msg != null) && !msg.isEmpty()) {
			result.put("msg", msg);
		}
	}

	/**
	 * Returns true at the first session attribute that is a Map with a "User" entry. getSession()
	 * creates a session when the request has none, which has no attributes and yields false.
	 */
	private boolean isSessionAuthenticated() {
		String userString = "User";
		boolean isAuthenticated = false;
		HttpSession session = request.getSession();
		Enumeration<String> attributes = session.getAttributeNames();
		while (attributes.hasMoreElements()) {
			String name = attributes.nextElement();
			Object value = session.getAttribute(name);
			if (value instanceof Map) {
				// With debug logging on, the entry must be a non-null User so its keys can be
				// logged; otherwise having the key is enough.
				if (logger.isDebugEnabled()) {
					User userInSession = (User) ((Map<String, ?>) value).get(userString);
					if (userInSession != null) {
						isAuthenticated = true;
						logger.debug("Rest Session: " + session.getId() + ", user: " + userInSession.getCompanyKey()
								+ "," + userInSession.getUserID());
						break;
					}
				} else {
					if (((Map<String, ?>) value).containsKey(userString)) {
						isAuthenticated = true;
						break;
					}
				}
			}
		}
		return isAuthenticated;
	}
	
	/**
	 * Grants access only when the Basic pair equals the REST account from RestApplication and,
	 * when roles are given, they include "ADMIN". Failure codes go straight into result: 10000 for
	 * the company, 10004 for the user, otherwise 10003.
	 */
	private boolean isUserAllowed(JSONObject result, final String username, final String password,
			Set<String> rolesSet, int loginUserKey, int loginCompanyKey) {
		boolean isAllowed = false;
		final String errorCode="errorCode";
		final String restUser = RestApplication.getRestUser();
		final String restPass = RestApplication.getRestPass();
		logger.info("Rest user_id: " + username);
		if (username.equals(restUser) && password.equals(restPass)) {
			if (rolesSet == null) {
				isAllowed = true;
			} else if (rolesSet.contains("ADMIN")) {
				isAllowed = true;
			}
			// The login-company key is consulted only when a positive login-user key was sent.
			if (isAllowed && (loginUserKey > 0)) {
				try {
					Company login_company = companyIF.findCompany(loginCompanyKey);
					User login_user = userIF.getUserByUserKey(login_company, loginUserKey);
					if ((login_company != null) && !login_company.isExpired()&&login_company.isActive()) {
						if ((login_user != null) && !login_user.isArchived()&&login_user.isActive()) {
							isAllowed = true;
						} else {
							isAllowed = false;
							result.put(errorCode, 10004);
						}
					} else {
						isAllowed = false;
						result.put(errorCode, 10000);
					}
				} catch (Exception ex) {
					// A lookup failure sets no code, so the final step reports it as 10003.
					isAllowed = false;
					logger.info("fail to get login user of rest api: " + ex);
				}
			}
		}
		// Adds the code only when no earlier branch set one, so 10000 or 10004 survive.
		if (!isAllowed && !result.has(errorCode)) {
			result.put(errorCode, 10003);
		}
		return isAllowed;
	}
}
