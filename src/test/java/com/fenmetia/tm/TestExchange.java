package com.fenmetia.tm;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.springframework.core.env.MapPropertySource;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.sun.net.httpserver.HttpServer;

import standin.JAgentStandIn;

/**
 * The outside of the digital document exchange on this machine, started once per JVM: an embedded
 * ActiveMQ broker on a free port of 127.0.0.1, the exchange agent's stand-in (stubs/standin) on its
 * command and result queues, and an HTTP server that serves the centres' address book under
 * /addressbook/ (what addressBook(..) was given, for any date) and is the middleware's address. The
 * settings that Application reads (BrokerURL, MiddlewareURL, DigitalDocumentAddressBook,
 * DigitalDocumentFunctionEnabled) are pointed at them in TestContext's Spring environment, and the
 * messenger is started as Application.start() starts it with the function on.
 */
public final class TestExchange {
	private static JAgentStandIn agent;
	private static volatile String addressBook = "";

	private TestExchange() {
	}

	public static synchronized JAgentStandIn start() throws Exception {
		if (agent == null) {
			BrokerService broker = new BrokerService();
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.setBrokerName("testexchange");
			TransportConnector connector = broker.addConnector("tcp://127.0.0.1:0");
			broker.start();
			String brokerURL = connector.getPublishableConnectString();

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/addressbook/", exchange -> {
				byte[] body = addressBook.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			http.start();
			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";

			TestContext.context().getEnvironment().getPropertySources().addFirst(new MapPropertySource("testExchange",
					Map.of("BrokerURL", brokerURL, "MiddlewareURL", base, "DigitalDocumentFunctionEnabled", "Y",
							"DigitalDocumentAddressBook", base + "addressbook/%d-%02d-%02d-new-addressbook.csv")));
			Application app = TestContext.bean(Application.class);
			DigitalRecordMessenger.start(app.getBrokerURL(), app.getDocXCommandQueue(), app.getDocXPushFileQueue(),
					app.getDocXAttachmentQueue());
			agent = new JAgentStandIn(app.getBrokerURL(), app.getDocXCommandQueue(), app.getDocXResultQueue());
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				http.stop(0);
				try {
					broker.stop();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
		}
		return agent;
	}

	/** The address book (CSV) that the centres' list is read from. */
	public static void addressBook(String csv) {
		addressBook = csv;
	}
}
