package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestExchange;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.TestWebSockets;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.DocDeliveryCenterDaoIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordCenterSynchronization.DigitalRecordCenterSynchronizationHelper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.JAgentStandIn;

/**
 * The digital document exchange as its users run it: the web commands of DigitalRecordWIF, the
 * card reader on /websocket/digitalRecord, the count of documents to receive on
 * /websocket/digital_doc/received, and the centres' refresh and background receiver,
 * over the broker and the agent's stand-in (TestExchange).
 */
class DigitalRecordWebTest {
	private static JAgentStandIn agent;

	@BeforeAll
	static void exchange() throws Exception {
		agent = TestExchange.start();
		TestExchange.addressBook("centerId,orgId,unitId,orgUnitName,activeStatus,modifiedTime\n"
				+ "C01,381,00,Harbour Bureau,0,2026-01-05 08:00:00\nC02,382,00,Port Authority,0,2026-01-05 08:00:00\n");
		// The daily timer's work: the centres are read from the address book
		new DigitalRecordCenterSynchronizationHelper().run();
	}

	/** The centres of the address book are stored, each with its centre code. */
	@Test
	void centresComeFromTheAddressBook() {
		DocDeliveryCenterDaoIF centers = TestContext.bean(DocDeliveryCenterDaoIF.class);
		assertEquals("C01", centers.findDocDeliveryCenter("38100"));
		assertEquals("C02", centers.findDocDeliveryCenter("38200"));
	}

	/**
	 * The card reader connects, the user asks for the documents to receive,
	 * the card signs in through the reader, and the document that waits at the centre is stored and
	 * counted; the background receiver fetches the next one.
	 */
	@Test
	void cardSignsInAndReceivesWaitingDocuments() throws Exception {
		Company company = TestWeb.newCompany("rec_dr");
		company.setAuthorizedOrgIds("38100");
		company.setDocXExpirationDate(20991231);
		TestContext.handLicenceTerms(company);
		agent.waitingDocument("38100", "DOC-1", "38200", "Port Authority");

		HttpClient socketClient = TestWebSockets.login("rec_dr", company.getCompanyId(), "admin", "12345");
		BlockingQueue<String> counts = TestWebSockets.open(socketClient,
				"/websocket/digital_doc/received/" + company.getCompanyKey() + "/admin");
		assertEquals(0, new JSONObject(counts.poll(10, TimeUnit.SECONDS)).getInt("receivedCount"));
		BlockingQueue<String> reader = cardReader(socketClient, "CARD-1");

		TestWeb browser = DocDeliveryWebTest.admin(company);
		TestWeb.Page asked = browser.post("/rec_dr/check_to_be_received_digital_record", "org_unit_id", "38100",
				"card_number", "CARD-1", "pin", "1234");
		assertEquals("Y", new JSONObject(asked.body).getString("isOK"), asked.body);

		DigitalRecordIF digitalRecordIF = TestContext.bean(DigitalRecordIF.class);
		waitFor(() -> digitalRecordIF.getDigitalDocDeliveriesToBeReceived(company.getCompanyKey(), "38100").size() == 1, reader);
		assertEquals("Port Authority", digitalRecordIF.getDigitalDocDeliveriesToBeReceived(company.getCompanyKey(), "38100").get(0).getIssuedByOrg());
		assertTrue(agent.commands().containsAll(List.of("InitExchange#SignIn", "InitExchange#Confirm", "ReceiveDocument#Request")));
		waitFor(() -> counts.stream().anyMatch(m -> new JSONObject(m).getInt("receivedCount") == 1), reader);

		JSONObject count = new JSONObject(browser.get("/rec_dr/doc_delivery_count_digital_to_received").body);
		assertEquals(1, count.getInt("count"));
		TestWeb.Page keys = browser.get("/rec_dr/digital_record_signature_key_info");
		assertTrue(keys.body.contains("CARD-1") && keys.body.contains("<th>Card number</th>"), keys.body);

		agent.waitingDocument("38100", "DOC-2", "38200", "Port Authority");
		digitalRecordIF.startBackgroundRequest();
		waitFor(() -> digitalRecordIF.getDigitalDocDeliveriesToBeReceived(company.getCompanyKey(), "38100").size() == 2, reader);
	}

	/** An organisation unit that no centre serves is refused with the code's message. */
	@Test
	void unknownOrgUnitIsRefused() throws Exception {
		Company company = TestWeb.newCompany("dr_bad");
		TestWeb browser = DocDeliveryWebTest.admin(company);
		// the receipts register leads to the card page
		assertTrue(browser.get("/dr_bad/doc_delivery_receipt").body.contains("<a href=\"ic_card_checker\">Exchange card</a>"));
		TestWeb.Page checker = browser.get("/dr_bad/ic_card_checker");
		assertTrue(checker.body.contains("action=\"check_to_be_received_digital_record\"") && checker.body.contains("<td>Card number</td>"), checker.body);
		JSONObject answer = new JSONObject(browser.post("/dr_bad/receive_digital_record", "org_unit_id", "99900",
				"card_number", "CARD-9").body);
		assertEquals("N", answer.getString("isOK"));
		assertEquals(1, answer.getJSONArray("msg").length());
		// an inbound delivery's exchange form: its Reject, with the card the user types, is refused the same way and the delivery stays
		int key = new JSONObject(browser.post("/dr_bad/doc_delivery_in_do_new", "subject", "Harbour dues", "issued_by_org", "Port Authority",
				"issued_at", "2026/12/09", "received_at", "2026/12/10", "delivery_state", "3").body).getInt("docDeliveryKey");
		TestWeb.Page view = browser.get("/dr_bad/p_view_doc_delivery", "doc_delivery_key", String.valueOf(key), "proj_obj_key", "0");
		assertTrue(view.body.contains("formaction=\"doc_delivery_reject_doc\""), view.body);
		List<String> reject = new java.util.ArrayList<>(List.of(TestWeb.formFields(view.body, "doc_delivery_reset_doc", "", "")));
		reject.addAll(List.of("org_unit_id", "99900", "card_number", "CARD-9", "pin", "1234"));
		answer = new JSONObject(browser.post("/dr_bad/doc_delivery_reject_doc", reject.toArray(new String[0])).body);
		assertEquals("N", answer.getString("isOK"));
		assertEquals(1, answer.getJSONArray("msg").length());
		assertEquals("3", TestContext.bean(com.fenmetia.tm.server.DocDeliveryIF.class).getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), key).getState());
	}

	/** A send whose card reader never connects answers the server error, not success (the card's unit set on the delivery as the exchange stores it). */
	@Test
	void sendWithoutCardReaderIsReportedAsFailed() throws Exception {
		Company company = TestWeb.newCompany("snd_dr");
		company.setAuthorizedOrgIds("38100");
		company.setDocXExpirationDate(20991231);
		TestContext.handLicenceTerms(company);
		TestWeb browser = DocDeliveryWebTest.admin(company);
		int key = new JSONObject(browser.post("/snd_dr/doc_delivery_out_do_new", "subject", "Harbour dues", "issuing_id", "Port\u5b57\u7b2c1150001\u865f",
				"issued_at", "2026/12/09", "state", "1", "delivery", "1").body).getInt("docDeliveryKey");
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE doc_delivery SET org_id = '38100' WHERE doc_delivery_key = ?", key);
		TestWeb.Page view = browser.get("/snd_dr/p_view_doc_delivery", "doc_delivery_key", String.valueOf(key), "proj_obj_key", "0");
		List<String> send = new java.util.ArrayList<>(List.of(TestWeb.formFields(view.body, "send_out_digital_record", "", "")));
		send.addAll(List.of("org_unit_id", "38100", "card_number", "CARD-3", "pin", "1234"));
		JSONObject answer = new JSONObject(browser.post("/snd_dr/send_out_digital_record", send.toArray(new String[0])).body);
		assertEquals("N", answer.getString("isOK"), answer.toString());
		assertEquals("A server error occurred.", answer.getJSONArray("msg").getString(0));
	}

	/**
	 * The card reader: it connects the card to the exchange and answers each signing or decrypting
	 * request as the reader does (with texts of its own); it gives the states it was sent.
	 */
	private static BlockingQueue<String> cardReader(HttpClient client, String cardNumber) throws Exception {
		BlockingQueue<String> states = new LinkedBlockingQueue<>();
		WebSocket socket = client.newWebSocketBuilder().buildAsync(
				URI.create("ws://127.0.0.1:" + TestWebSockets.start() + "/tm/websocket/digitalRecord"), new WebSocket.Listener() {
					@Override
					public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
						String state = new JSONObject(data.toString()).getString("state");
						states.add(state);
						switch (state) {
						case "skey_signature_request" -> reply(ws, "skey_signature_response", "signature", "skey-signature");
						case "decrypt_token_request" -> reply(ws, "decrypt_token_response", "plain", "token-plain");
						case "token_signature_request" -> reply(ws, "token_signature_response", "signature", "token-signature");
						default -> { }
						}
						ws.request(1);
						return null;
					}
				}).get(10, TimeUnit.SECONDS);
		reply(socket, "connect_request", "cardSerialNumber", cardNumber);
		return states;
	}

	private static synchronized void reply(WebSocket ws, String state, String name, String value) {
		ws.sendText(new JSONObject().put("state", state).put("msg", new JSONObject().put(name, value)).toString(), true).join();
	}

	private static void waitFor(Supplier<Boolean> condition, BlockingQueue<String> reader) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.get(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.get(), "the card reader was sent " + reader);
	}
}
