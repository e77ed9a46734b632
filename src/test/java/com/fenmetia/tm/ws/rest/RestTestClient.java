package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.User;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriBuilder;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.process.internal.RequestScoped;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.test.DeploymentContext;
import org.glassfish.jersey.test.inmemory.InMemoryTestContainerFactory;
import org.glassfish.jersey.test.spi.TestContainer;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Sends REST requests as the mobile and web clients send them: the project's RestApplication (its
 * resources, AuthenticationFilter, CORS filter, multipart and Jackson JSON) runs in Jersey's
 * in-memory container over TestContext's Spring context, under /restservices. The in-memory
 * container has no servlet request, so each request gets a mock one (method, URI, headers, host)
 * carrying the session set by session(..). Licence terms are handed to LicenseIFImpl per company by
 * TestContext.handLicenceTerms(..), as the program holds them behind its licence check.
 */
public final class RestTestClient {
	private static volatile HttpSession session;
	private static Client client;
	private static URI base;

	private RestTestClient() {
	}

	private static synchronized WebTarget root() {
		if (client == null) {
			TestContext.context();
			RestApplication app = new RestApplication();
			app.register(new AbstractBinder() {
				@Override
				protected void configure() {
					bindFactory(ServletRequestSupplier.class).to(HttpServletRequest.class).proxy(true)
							.proxyForSameScope(false).in(RequestScoped.class);
				}
			});
			TestContainer container = new InMemoryTestContainerFactory().create(
					UriBuilder.fromUri("http://localhost/restservices/").build(), DeploymentContext.builder(app).build());
			container.start();
			base = container.getBaseUri();
			client = ClientBuilder.newClient(container.getClientConfig()).register(MultiPartFeature.class);
		}
		return client.target(base);
	}

	/** The target of a path below /restservices (e.g. "/authResult", with a query "?a=1&b=2" if any); the request carries no credentials. */
	public static WebTarget target(String path) {
		TestContext.handLicenceTerms(null);
		String[] pathAndQuery = path.split("\\?", 2);
		WebTarget t = root().path(pathAndQuery[0]);
		for (String field : pathAndQuery.length > 1 ? pathAndQuery[1].split("&") : new String[0]) {
			String[] nameValue = field.split("=", 2);
			t = t.queryParam(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		return t;
	}

	/** A request without credentials (for @PermitAll resources, or with the session set by session(..)). */
	public static Invocation.Builder request(String path) {
		return target(path).request();
	}

	/** A request with Basic authentication of tm.properties' REST user (RESTUser/RESTPassword). */
	public static Invocation.Builder basic(String path) {
		Application app = TestContext.bean(Application.class);
		String userPass = app.getRESTUser() + ":" + app.getRESTPassword();
		return request(path).header(HttpHeaders.AUTHORIZATION,
				"Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)));
	}

	/** basic(path) on behalf of a user: the login-user and login-company headers that AuthenticationFilter checks. */
	public static Invocation.Builder basic(String path, User loginUser) {
		return basic(path).header("login-user", loginUser.getUserKey()).header("login-company", loginUser.getCompanyKey());
	}

	/** The web session that the next requests carry (AuthenticationFilter accepts a logged-in one); null for none. */
	public static void session(HttpSession webSession) {
		session = webSession;
	}

	/** The servlet request of a request in the in-memory container, built from Jersey's request. */
	public static final class ServletRequestSupplier implements Supplier<HttpServletRequest> {
		@Inject
		private ContainerRequest request;

		@Override
		public HttpServletRequest get() {
			URI uri = request.getRequestUri();
			MockHttpServletRequest servletRequest = new MockHttpServletRequest(request.getMethod(), uri.getPath());
			servletRequest.setServerName(uri.getHost());
			servletRequest.setQueryString(uri.getRawQuery());
			servletRequest.setContextPath("");
			servletRequest.setServletPath("/restservices");
			request.getHeaders().forEach((name, values) -> values.forEach(v -> servletRequest.addHeader(name, v)));
			if (session != null) {
				servletRequest.setSession(session);
			}
			return servletRequest;
		}
	}
}
