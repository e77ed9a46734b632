package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.UserIF;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Knowledge jobs through TMServlet as a logged-in administrator runs them. */
class KnowledgeWebTest {

	/** A map added under the top is listed on the map page; its change is read back. */
	@Test
	void userAddsAndChangesKnowledgeMap() throws Exception {
		Company company = TestWeb.newCompany("km_main");
		TestWeb browser = DocWebTest.admin(company);
		assertTrue(browser.get("/km_main/km_add_map").body.contains("action=\"km_do_add_map\""));
		browser.post("/km_main/km_do_add_map", "item_name", "Standards", "description", "All standards", "parent_obj_key", "0");

		TestWeb.Page map = browser.get("/km_main/km_view_map");
		assertTrue(map.body.contains(">Standards</a>") && map.body.contains("All standards"), map.body);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Knowledge k = (Knowledge) TestContext.bean(KnowledgeIF.class).getKnowledgeRoot(company, admin).getAllKnowledges().get(0);
		browser.post("/km_main/km_do_update_map", "objKey", String.valueOf(k.getKnowledgeObjKey()), "item_name", "Codes",
				"description", "All codes");
		assertEquals("Codes", TestContext.bean(KnowledgeIF.class).getKnowledge(admin, company, k.getKnowledgeObjKey()).getName());
	}

	/** A map without a name is refused with the code's message. */
	@Test
	void mapWithoutNameIsRefused() throws Exception {
		Company company = TestWeb.newCompany("km_noname");
		TestWeb.Page page = DocWebTest.admin(company).post("/km_noname/km_do_add_map", "item_name", "", "description", "x",
				"parent_obj_key", "0");
		assertTrue(page.body.contains("A value is required."), page.body);
	}

	/** The check-out pages list the requests (none yet) of the user and for verification. */
	@Test
	void userViewsCheckOutRecords() throws Exception {
		Company company = TestWeb.newCompany("km_co");
		TestWeb browser = DocWebTest.admin(company);
		assertTrue(browser.get("/km_co/km_co_record").body.contains("id=\"km_co_record\""));
		assertTrue(browser.get("/km_co/km_verity_co_list").body.contains("action=\"km_do_verity_co_list\""));
		// the history's own form: its fields, the dates it fills in, and a state ticked by name
		TestWeb.Page page = browser.get("/km_co/km_query_co_history");
		assertTrue(page.body.contains("name=\"consult_state\" value=\"0\""), page.body);
		String[] fields = concat(TestWeb.formFields(page.body, "km_do_query_co_history", "", ""), "created_at_0",
				value(page.body, "created_at_0"), "created_at_1", value(page.body, "created_at_1"), "consult_state", "0");
		TestWeb.Page history = browser.post("/km_co/km_do_query_co_history", fields);
		assertTrue(history.body.contains("action=\"km_do_query_co_history\"") && !history.body.contains("A date is required."),
				history.body);
	}

	/** The security policy page lists each knowledge map; a policy chosen for a map on the update page is stored and shown. */
	@Test
	void userSetsKnowledgeSecurityPolicy() throws Exception {
		Company company = TestWeb.newCompany("kmsec");
		TestWeb browser = DocWebTest.admin(company);
		browser.post("/kmsec/km_do_add_map", "item_name", "Drawings", "description", "", "parent_obj_key", "0");
		assertTrue(browser.get("/kmsec/km_view_doc_security_policy").body.contains("<td>Drawings</td>"));
		browser.get("/kmsec/doc_base");
		browser.post("/kmsec/doc_secure_do_add_policy", "name", "Secret");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		int map = jdbc.queryForObject("SELECT knowledge_obj_key FROM knowledge WHERE company_key = ?", Integer.class, company.getCompanyKey());
		int policy = jdbc.queryForObject("SELECT policy_obj_key FROM doc_security_policy WHERE company_key = ?", Integer.class,
				company.getCompanyKey());
		// a new policy is suspended until it is enabled by the link of the policy list, which then names it active
		TestWeb.Page policies = browser.get("/kmsec/doc_secure_view_policies");
		String enable = "doc_secure_view_policies?policyObjKey=" + policy + "&doEnable=Y";
		assertTrue(policies.body.contains("Suspended <a href=\"" + enable + "\">Enable</a>"), policies.body);
		policies = browser.get("/kmsec/doc_secure_view_policies", "policyObjKey", String.valueOf(policy), "doEnable", "Y");
		assertTrue(policies.body.contains("Active <a href=\"doc_secure_view_policies?policyObjKey=" + policy + "&doDisable=Y\">Disable</a>"),
				policies.body);
		TestWeb.Page form = browser.get("/kmsec/km_update_doc_security_policy");
		assertTrue(form.body.contains("name=\"selectedDocSecurityPolicyKey" + map + "\"") && form.body.contains("value=\"" + policy + "\""),
				form.body);
		browser.post("/kmsec/km_do_update_doc_security_policy", "selectedDocSecurityPolicyKey" + map, String.valueOf(policy));
		assertEquals(policy, jdbc.queryForObject("SELECT policy_obj_key FROM knowledge WHERE knowledge_obj_key = ?", Integer.class, map));
		assertTrue(browser.get("/kmsec/km_view_doc_security_policy").body.contains("<td>Secret</td>"));
	}

	/** A full-text search of the document centre answers with its result page. */
	@Test
	void userSearchesDocumentCentre() throws Exception {
		Company company = TestWeb.newCompany("kmsearch");
		TestWeb browser = DocWebTest.admin(company);
		// the document centre's page searches it: a text file of the centre is found by a word of its text
		int centre = TestContext.bean(com.fenmetia.tm.server.DocIF.class).getDocBase(company).getProjObjKey();
		browser.upload("/kmsearch/pd_drag_and_drop_to_create_file", "file", "specs.txt",
				"basalt for the piers".getBytes(java.nio.charset.StandardCharsets.UTF_8), "is_two_tier", "Y", "objKey", String.valueOf(centre));
		TestWeb.Page home = browser.get("/kmsearch/doc_base");
		TestWeb.Page page = browser.post("/kmsearch/doc_center_search_show",
				concat(TestWeb.formFields(home.body, "doc_center_search_show", "", ""), "query", "basalt"));
		// the hit links the document's page; its project is the document centre by its label, under the columns' headings
		int specs = DocWebTest.docKey(company, "specs.txt");
		assertTrue(page.body.contains("action=\"doc_center_search_show\"") && page.body.contains("<th>Name</th><th>Project</th>")
				&& page.body.contains("<td><a href=\"pd_view_doc?dkey=" + specs + "\">specs.txt</a></td><td>Document base</td>"), page.body);
		assertTrue(browser.get("/kmsearch/pd_view_doc", "dkey", String.valueOf(specs)).body.contains("specs.txt"));
		assertTrue(browser.get("/kmsearch/km_search").body.contains("action=\"km_search_show\""));
	}

	/** A project is indexed as the program creates it; the full-text search page finds it by a word of its name. */
	@Test
	void userFindsProjectByFullTextSearch() throws Exception {
		Company company = TestWeb.newCompany("km_hit");
		TestWeb.newProject(company, "Zephyr Bridge");
		TestWeb browser = DocWebTest.admin(company);
		TestWeb.Page page = browser.post("/km_hit/km_search_show", "query", "Zephyr", "query_item", "*");
		assertTrue(page.body.contains("<td>Zephyr Bridge</td>"), page.body);
		assertFalse(browser.post("/km_hit/km_search_show", "query", "Tunnel", "query_item", "*").body.contains("Zephyr Bridge"));
	}

	/** A text file dropped into a project is indexed as it is stored; the full-text search finds it by a word of its text. */
	@Test
	void userFindsDocumentByWordOfItsText() throws Exception {
		Company company = TestWeb.newCompany("dochit");
		int project = TestWeb.newProject(company, "Quarry");
		TestWeb browser = DocWebTest.admin(company);
		browser.upload("/dochit/pd_drag_and_drop_to_create_file", "file", "minutes.txt",
				"granite for the north wall".getBytes(java.nio.charset.StandardCharsets.UTF_8), "is_two_tier", "Y",
				"objKey", String.valueOf(project));
		TestWeb.Page page = browser.post("/dochit/km_search_show", "query", "granite", "query_item", "*");
		assertTrue(page.body.contains("<td>minutes.txt</td>"), page.body);
	}

	/** A map checked on its parent's page is moved under another map chosen on km_move_map. */
	@Test
	void userMovesKnowledgeMap() throws Exception {
		Company company = TestWeb.newCompany("kmmove");
		TestWeb browser = DocWebTest.admin(company);
		browser.post("/kmmove/km_do_add_map", "item_name", "Drawings", "description", "", "parent_obj_key", "0");
		browser.post("/kmmove/km_do_add_map", "item_name", "Specs", "description", "", "parent_obj_key", "0");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		String sql = "SELECT knowledge_obj_key FROM knowledge WHERE company_key = ? AND name = ?";
		int drawings = jdbc.queryForObject(sql, Integer.class, company.getCompanyKey(), "Drawings");
		int specs = jdbc.queryForObject(sql, Integer.class, company.getCompanyKey(), "Specs");

		TestWeb.Page page = browser.post("/kmmove/km_move_map", "move_map", String.valueOf(specs), "parent_map_key", "0");
		assertTrue(page.body.contains("name=\"target_key\" value=\"" + drawings + "\""), page.body);
		browser.post("/kmmove/km_do_move_map", "move_map", String.valueOf(specs), "parent_map_key", "0",
				"target_key", String.valueOf(drawings));
		assertEquals(drawings, jdbc.queryForObject("SELECT parent_obj_key FROM knowledge WHERE knowledge_obj_key = ?",
				Integer.class, specs));
	}

	/**
	 * Check-out: a search hit is asked for with a reason, listed among the user's requests and on the owner's
	 * list to verify, and granted there; an empty reason gets the code's message.
	 */
	@Test
	void userAsksForCheckOutAndOwnerGrantsIt() throws Exception {
		Company company = TestWeb.newCompany("km_co");
		int project = TestWeb.newProject(company, "Zephyr Bridge");
		TestWeb browser = DocWebTest.admin(company);
		browser.post("/km_co/km_search_show", "query", "Zephyr", "query_item", "*");
		TestWeb.Page refused = browser.post("/km_co/km_do_apply_co", "isAdvancedSearch", "true",
				"apply_consult_key", String.valueOf(project), "reason", "");
		assertTrue(refused.body.contains("A value is required."), refused.body);
		browser.post("/km_co/km_do_apply_co", "isAdvancedSearch", "true", "apply_consult_key", String.valueOf(project),
				"reason", "Audit");

		TestWeb.Page mine = browser.get("/km_co/km_co_record");
		assertTrue(mine.body.contains("<td>Zephyr Bridge</td>") && mine.body.contains("action=\"km_cancel_co_record\"")
				&& mine.body.contains("<td>Waiting</td>"), mine.body);
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		int request = jdbc.queryForObject("SELECT request_obj_key FROM request_for_viewing WHERE company_key = ?", Integer.class,
				company.getCompanyKey());
		TestWeb.Page toVerify = browser.get("/km_co/km_verity_co_list");
		assertTrue(toVerify.body.contains("name=\"objKey\" value=\"" + request + "\""), toVerify.body);
		browser.post("/km_co/km_do_verity_co_list", "objKey", String.valueOf(request), "agree", "OK", "expDate", "7");
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT status FROM request_for_viewing WHERE request_obj_key = ?",
				Integer.class, request));
		TestWeb.Page granted = browser.get("/km_co/km_co_record");
		assertTrue(granted.body.contains("request_for_viewing_key=" + request) && granted.body.contains("<td>Granted</td>"), granted.body);
		TestWeb.Page view = browser.get("/km_co/km_view_verified_doc", "objKey", String.valueOf(project), "objType", "1",
				"request_for_viewing_key", String.valueOf(request));
		assertTrue(view.body.contains("Zephyr Bridge"), view.body);
		// the grant opens the project it was asked for alone: another project's key sent with it is refused
		int other = TestWeb.newProject(company, "Quarry Yard");
		TestWeb.Page foreign = browser.get("/km_co/km_view_verified_doc", "objKey", String.valueOf(other), "objType", "1",
				"request_for_viewing_key", String.valueOf(request));
		assertTrue(foreign.body.contains("You are not allowed to do this.") && !foreign.body.contains("Quarry Yard"), foreign.body);
		// My requests and the check-out history are searched by the dates that each page fills in and a state ticked by name
		for (String[] search : new String[][] {{"km_co_record", "km_do_co_record"}, {"km_query_co_history", "km_do_query_co_history"}}) {
			TestWeb.Page page = browser.get("/km_co/" + search[0]);
			assertTrue(page.body.contains("value=\"1\">Granted</label>"), page.body);
			String[] dates = {"created_at_0", value(page.body, "created_at_0"), "created_at_1", value(page.body, "created_at_1")};
			TestWeb.Page found = browser.post("/km_co/" + search[1], concat(dates, "consult_state", "1"));
			assertTrue(found.body.contains("Zephyr Bridge</") && !found.body.contains("A date is required."), found.body);
			TestWeb.Page none = browser.post("/km_co/" + search[1], concat(dates, "consult_state", "0"));
			assertFalse(none.body.contains("Zephyr Bridge</") || none.body.contains("A date is required."), none.body);
		}
		// Once the grant has run out, the history search finds it under Expired, ticked by name, and shows it so
		jdbc.update("UPDATE request_for_viewing SET expired_at = 20200101 WHERE request_obj_key = ?", request);
		TestWeb.Page history = browser.get("/km_co/km_query_co_history");
		assertTrue(history.body.contains("value=\"4\">Expired</label>"), history.body);
		String[] dates = {"created_at_0", value(history.body, "created_at_0"), "created_at_1", value(history.body, "created_at_1")};
		TestWeb.Page expired = browser.post("/km_co/km_do_query_co_history", concat(dates, "consult_state", "4"));
		assertTrue(expired.body.contains("Zephyr Bridge</td><td>") && expired.body.contains("<td>Expired</td>"), expired.body);
		assertFalse(browser.post("/km_co/km_do_query_co_history", concat(dates, "consult_state", "1")).body.contains("Zephyr Bridge</"));
	}

	/** The value that a page's text input holds, as a browser sends it when the user leaves it. */
	private static String value(String body, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(body);
		assertTrue(m.find(), body);
		return m.group(1);
	}

	private static String[] concat(String[] fields, String... more) {
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}
}
