/*
 * Exercises the document-delivery REST resources with the session of a logged-in browser, in the
 * order the pages would use them. browser logs the admin in through TestWeb and hands its session
 * to the static RestTestClient, so later REST calls run as that user. noSession clears it after
 * each test so one test's login does not carry into the next. Deliveries are made by posting the
 * register's new form and reading the returned key; they are then queried, logged, starred and
 * paged through REST. The settings tests check both the REST answer and the page that shows the
 * saved values.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.UserIF;

import javax.ws.rs.client.Entity;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The delivery resources as the pages' scripts call them, with the browser's session. */
class DocDeliveryResourceJobTest {

	@AfterEach
	void noSession() {
		RestTestClient.session(null);
	}

	/**
	 * The browser is returned so that a test can load pages with the same session it gave the REST
	 * client.
	 */
	private static TestWeb browser(Company company) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		RestTestClient.session(browser.session());
		return browser;
	}

	/**
	 * The query of the outbound register, whose result the register page then shows, and the
	 * delivery's log.
	 */
	@Test
	void clientQueriesDeliveries() throws Exception {
		Company company = TestWeb.newCompany("rq");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		TestWeb browser = browser(company);
		// The post answers with JSON that holds the new docDeliveryKey, used below for the log
		// lookup.
		TestWeb.Page made = browser.post("/rq/doc_delivery_out_do_new", "subject", "Tender notice", "state", "1", "delivery", "1");
		int key = new JSONObject(made.body).getInt("docDeliveryKey");

		FormDataMultiPart query = new FormDataMultiPart().field("company_key", String.valueOf(company.getCompanyKey()))
				.field("user_key", String.valueOf(admin.getUserKey())).field("SelectedView", "p_doc_delivery_out")
				.field("processCommand", "doc_delivery_do_query");
		String found = RestTestClient.request("/doc_delivery/docDelivery/query").post(Entity.entity(query, query.getMediaType()), String.class);
		assertTrue(found.contains("Tender notice"), found);
		// The same view name is loaded as a page, so the register shows the same delivery the REST
		// query found.
		TestWeb.Page register = browser.get("/rq/doc_delivery_do_query", "SelectedView", "p_doc_delivery_out");
		assertTrue(register.body.contains("Tender notice"), register.body);
		// issued_at_0 and issued_at_1 bound the issue date, and a range that leaves out the
		// delivery just made must filter it out of the same query.
		query.field("issued_at_0", "2000/01/01").field("issued_at_1", "2000/01/02");
		String issued2000 = RestTestClient.request("/doc_delivery/docDelivery/query").post(Entity.entity(query, query.getMediaType()), String.class);
		assertFalse(issued2000.contains("Tender notice"), issued2000);

		JSONObject logs = new JSONObject(RestTestClient.target("/doc_delivery/logs/get").queryParam("companyKey", company.getCompanyKey())
				.queryParam("userKey", admin.getUserKey()).queryParam("docDeliveryKey", key).request().get(String.class));
		// Right after creation, the delivery's log holds exactly one entry.
		assertEquals(1, logs.getJSONArray("data").length(), logs.toString());
	}

	/**
	 * The delivery companies of a project saved as the settings page sends them (the owner's
	 * company with its manager first, which the code requires), then shown on it; the manager then
	 * opens the project's register.
	 */
	@Test
	void managerSavesDeliveryCompanies() throws Exception {
		Company company = TestWeb.newCompany("dlvr_rs");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int project = TestWeb.newProject(company, "Dock");
		TestWeb browser = browser(company);
		String path = "/doc/delivery/setting_page/data/save/" + company.getCompanyKey() + "/" + project;
		JSONObject contractor = new JSONObject().put("id", 1).put("companyName", "Crane Works").put("managerList", new JSONArray());
		// A list whose only entry has id 1 is refused with isOK N, because the owner's company,
		// with id 0, must come first.
		String refused = RestTestClient.request(path).post(Entity.json(new JSONArray().put(contractor).toString()), String.class);
		assertEquals("N", new JSONObject(refused).getString("isOK"), refused);

		JSONObject owner = new JSONObject().put("id", 0).put("companyName", "Dock owner")
				.put("managerList", new JSONArray().put("U#" + admin.getUserKey()));
		String saved = RestTestClient.request(path).post(Entity.json(new JSONArray().put(owner).put(contractor).toString()), String.class);
		assertEquals("Y", new JSONObject(saved).getString("isOK"), saved);

		browser.get("/dlvr_rs/p_event_trigger_list_WsTriggers", "pkey", String.valueOf(project));
		TestWeb.Page setting = browser.get("/dlvr_rs/p_doc_delivery_setting");
		assertTrue(setting.body.contains("Crane Works") && setting.body.contains("Dock owner"), setting.body);
		// the menu group of the project's registers (p_doc_delivery_receipt_and_dispatch) opens the register
		assertTrue(browser.get("/dlvr_rs/p_doc_delivery_receipt_and_dispatch").body.contains("<h3>Dock"));

		// the register's paged list (/docDelivery): its one delivery is on the first page, and the second page is empty
		browser.get("/dlvr_rs/p_doc_delivery_out_new");
		browser.post("/dlvr_rs/p_doc_delivery_out_do_new", "subject", "Pile test", "state", "1", "delivery", "1");
		// The same query is sent for pages 1 and 2; with one delivery, page 1 holds one entry and
		// page 2 none.
		for (String page : new String[] { "1", "2" }) {
			FormDataMultiPart query = new FormDataMultiPart().field("company_key", String.valueOf(company.getCompanyKey()))
					.field("user_key", String.valueOf(admin.getUserKey())).field("proj_obj_key", String.valueOf(project))
					.field("SelectedView", "p_doc_delivery_out").field("processCommand", "p_doc_delivery_do_query").field("page", page);
			String list = RestTestClient.request("/doc_delivery/docDelivery").post(Entity.entity(query, query.getMediaType()), String.class);
			assertEquals(page.equals("1") ? 1 : 0, new JSONObject(list).getJSONArray("resultList").length(), list);
		}
	}

	/** The numbering rule and the exchange grading saved from the permission page; an empty word is refused. */
	@Test
	void adminSavesNumberingRule() throws Exception {
		Company company = TestWeb.newCompany("rp");
		TestWeb browser = browser(company);
		browser.get("/rp/doc_delivery_permission_setting");
		// A document_word of a single space counts as empty, and the answer's msg is the message
		// key for that error.
		JSONObject rule = new JSONObject().put("companyKey", company.getCompanyKey()).put("userKeyList", "").put("orgKeyList", "")
				.put("activeDocumentWordRule", "rule_1").put("document_word", " ").put("activeDocumentCodeRule", "rule_1")
				.put("ruleOneNextSerial", 5).put("enableExchangeGradingMechanism", "Y").put("domainId", company.getDomainId())
				.put("companyId", company.getCompanyId());
		String refused = RestTestClient.request("/doc/delivery/permission_setting_page/readOnly/update")
				.post(Entity.json(rule.toString()), String.class);
		assertEquals("msg.error.doc_delivery.document_word_cannot_be_empty", new JSONObject(refused).getString("msg"));

		// The same rule with a real word is saved, and the word is read back from the stored rule;
		// orElseThrow fails if no rule was stored.
		rule.put("document_word", "Harbour");
		String saved = RestTestClient.request("/doc/delivery/permission_setting_page/readOnly/update")
				.post(Entity.json(rule.toString()), String.class);
		assertEquals("Y", new JSONObject(saved).getString("isOK"), saved);
		assertEquals("Harbour", TestContext.bean(DocDeliveryIF.class).loadDocDeliveryAutoGenerateRuleByCompanyKey(company.getCompanyKey())
				.orElseThrow().getDocumentWord());
		TestWeb.Page page = browser.get("/rp/doc_delivery_permission_setting");
		// The permission page shows enableExchangeGradingMechanism Y as Yes.
		assertTrue(page.body.contains("Exchange grading</td><td>Yes"), page.body);
	}

	/** /doc_delivery/tag/switch as the register's star sends it: the delivery is starred for the user, then unstarred. */
	@Test
	void userStarsDelivery() throws Exception {
		Company company = TestWeb.newCompany("dlvr_star");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		TestWeb browser = browser(company);
		int key = new JSONObject(browser.post("/dlvr_star/doc_delivery_out_do_new", "subject", "Crane hire", "state", "1", "delivery", "1").body)
				.getInt("docDeliveryKey");
		FormDataMultiPart star = new FormDataMultiPart().field("company_key", String.valueOf(company.getCompanyKey()))
				.field("user_key", String.valueOf(admin.getUserKey())).field("doc_delivery_key", String.valueOf(key));
		// The same form posted twice toggles the star: the first answer reports it on, the second
		// off.
		JSONObject on = new JSONObject(RestTestClient.request("/doc_delivery/tag/switch").post(Entity.entity(star, star.getMediaType()), String.class));
		assertTrue(on.getBoolean("isStarTagActivatedForUser"), on.toString());
		JSONObject off = new JSONObject(RestTestClient.request("/doc_delivery/tag/switch").post(Entity.entity(star, star.getMediaType()), String.class));
		assertFalse(off.getBoolean("isStarTagActivatedForUser"), off.toString());
	}
}
