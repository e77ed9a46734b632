package com.fenmetia.tm;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.transport.http.AxisServlet;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fenmetia.tm.servlet.TMAxisServlet;
import com.sun.net.httpserver.HttpServer;

/**
 * The SOAP services as the running program serves them: TMAxisServlet initialised on a servlet context
 * whose web root is src/main/webapp, so Axis2 deploys the services of WEB-INF/services.xml the way it
 * does in the container. The Spring context (TestContext) is built first, so the @Configurable service
 * classes get their beans. Made once per JVM.
 */
public final class TestAxis {
	private static MockServletContext servletContext;
	private static TMAxisServlet servlet;
	private static String address;

	private TestAxis() {
	}

	public static synchronized TMAxisServlet servlet() throws Exception {
		if (servlet == null) {
			TestContext.context();
			servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			servletContext.setContextPath("/tm");
			TMAxisServlet s = new TMAxisServlet();
			s.init(new MockServletConfig(servletContext, "SoapWebService"));
			servlet = s;
		}
		return servlet;
	}

	public static AxisConfiguration configuration() throws Exception {
		servlet();
		return ((ConfigurationContext) servletContext.getAttribute(AxisServlet.CONFIGURATION_CONTEXT)).getAxisConfiguration();
	}

	/**
	 * The services over HTTP on a free port of 127.0.0.1, as an outside SOAP server on this machine: each
	 * request to /tm/services/{service} (a SOAP POST, or GET ?wsdl2) goes to the servlet. Gives http://127.0.0.1:{port}/tm/services/.
	 */
	public static synchronized String httpAddress() throws Exception {
		if (address == null) {
			servlet();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/tm/services/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				MockHttpServletRequest request = new MockHttpServletRequest(servletContext, exchange.getRequestMethod(), path);
				request.setQueryString(exchange.getRequestURI().getRawQuery());
				request.setContextPath("/tm");
				request.setServletPath("/services");
				request.setPathInfo(path.substring("/tm/services".length()));
				request.setContentType(exchange.getRequestHeaders().getFirst("Content-Type"));
				exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> request.addHeader(name, v)));
				request.setContent(exchange.getRequestBody().readAllBytes());
				MockHttpServletResponse response = new MockHttpServletResponse();
				try {
					servlet.service(request, response);
				} catch (Exception e) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				byte[] body = response.getContentAsByteArray();
				exchange.getResponseHeaders().add("Content-Type", String.valueOf(response.getContentType()));
				exchange.sendResponseHeaders(response.getStatus(), body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			http.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> http.stop(0)));
			address = "http://127.0.0.1:" + http.getAddress().getPort() + "/tm/services/";
		}
		return address;
	}

	/**
	 * Posts a SOAP 1.1 request for operation of service to /tm/services/service, its parameters given as
	 * name, value, name, value, ..., in the service's schema namespace, and returns the first element of
	 * the answer's body: the operation's response (its children are the returned values) or a Fault.
	 */
	public static OMElement call(String service, String operation, Object... namesAndValues) throws Exception {
		String namespace = configuration().getService(service).getSchemaTargetNamespace();
		SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		OMNamespace ns = factory.createOMNamespace(namespace, "ns");
		OMElement op = factory.createOMElement(operation, ns, envelope.getBody());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			factory.createOMElement((String) namesAndValues[i], ns, op).setText(String.valueOf(namesAndValues[i + 1]));
		}
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/tm/services/" + service);
		request.setContextPath("/tm");
		request.setServletPath("/services");
		request.setPathInfo("/" + service);
		request.setContentType("text/xml; charset=UTF-8");
		request.addHeader("SOAPAction", "urn:" + operation);
		request.setContent(envelope.toString().getBytes(StandardCharsets.UTF_8));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet().service(request, response);
		return OMXMLBuilderFactory.createSOAPModelBuilder(new StringReader(response.getContentAsString()))
				.getSOAPEnvelope().getBody().getFirstElement();
	}
}
