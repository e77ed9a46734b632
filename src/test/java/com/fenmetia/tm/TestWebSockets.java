package com.fenmetia.tm;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.javax.server.config.JavaxWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.servlet.WebSocketUpgradeFilter;
import org.webmacro.servlet.WebContext;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.UserIFImpl;
import com.fenmetia.tm.websocket.DigitalRecordWebSocket;
import com.fenmetia.tm.websocket.DocDeliveryStatusWebSocket;
import com.fenmetia.tm.websocket.DocDeliveryStatusWebSocketFilter;
import com.fenmetia.tm.websocket.IterationWebSocket;
import com.fenmetia.tm.websocket.ReceivedDigitalDocDeliveryWebSocket;
import com.fenmetia.tm.websocket.WebSocketFilter;

/**
 * The websockets in a real container, started once per JVM: an embedded Jetty 10 with its javax
 * websocket support serves context /tm on a free port of 127.0.0.1 with the four endpoints and the
 * two filters mapped by their own annotations, as the container's scan deploys them. A login puts
 * the company and the user into the HTTP session as the web login does (LoginUtil), after
 * UserIF.loginUser has checked the password; its client keeps that session's cookie.
 */
public final class TestWebSockets {
	private static final List<Class<?>> ENDPOINTS = List.of(DocDeliveryStatusWebSocket.class,
			ReceivedDigitalDocDeliveryWebSocket.class, DigitalRecordWebSocket.class, IterationWebSocket.class);
	private static final List<Class<? extends Filter>> FILTERS = List.of(WebSocketFilter.class,
			DocDeliveryStatusWebSocketFilter.class);
	private static int port;

	private TestWebSockets() {
	}

	public static synchronized int start() throws Exception {
		if (port == 0) {
			TestContext.context();
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/tm");
			for (Class<? extends Filter> filter : FILTERS) {
				for (String pattern : filter.getAnnotation(WebFilter.class).value()) {
					context.addFilter(filter, pattern, EnumSet.of(DispatcherType.REQUEST));
				}
			}
			// Jetty puts its upgrade filter first unless one of that name is declared; declared here, after
			// the program's filters, it upgrades what they let through (the servlet containers' order).
			FilterHolder upgrade = new FilterHolder(WebSocketUpgradeFilter.class);
			upgrade.setName(WebSocketUpgradeFilter.class.getName());
			context.addFilter(upgrade, "/*", EnumSet.of(DispatcherType.REQUEST));
			context.addServlet(new ServletHolder(new LoginServlet()), "/test_login");
			JavaxWebSocketServletContainerInitializer.configure(context, (servletContext, container) -> {
				for (Class<?> endpoint : ENDPOINTS) {
					container.addEndpoint(endpoint);
				}
			});
			server.setHandler(context);
			server.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					server.stop();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return port;
	}

	/** A client whose session is logged in (do_login's fields); it fails unless the login passes. */
	public static HttpClient login(String domainID, String companyID, String userID, String password) throws Exception {
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		StringJoiner form = new StringJoiner("&");
		String[] fields = {"domain_id", domainID, "company_id", companyID, "user_id", userID, "password", password};
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i] + "=" + URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		HttpResponse<String> answer = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + start() + "/tm/test_login"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(),
				HttpResponse.BodyHandlers.ofString());
		if (answer.statusCode() != HttpServletResponse.SC_OK) {
			throw new IllegalStateException("login refused: " + answer.body());
		}
		return client;
	}

	/**
	 * Opens the websocket at path (below /tm) with the client's session and gives the texts it receives.
	 * A refused handshake throws ExecutionException caused by WebSocketHandshakeException (its status).
	 */
	public static BlockingQueue<String> open(HttpClient client, String path) throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		client.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + start() + "/tm" + path), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
				received.add(data.toString());
				socket.request(1);
				return null;
			}
		}).get(10, TimeUnit.SECONDS);
		return received;
	}

	private static class LoginServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
			String domainID = req.getParameter("domain_id");
			try {
				UserIFImpl.LoginResult result = TestContext.bean(UserIF.class).loginUser(domainID, new FormSetting<>(req));
				WebContext cont = new WebContext(null, req, resp);
				VirtualSession session = new VirtualSession("", 5);
				session.setAttribute(cont, domainID, "Company", result.company);
				session.setAttribute(cont, domainID, "User", result.user);
			} catch (Exception e) {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		}
	}
}
