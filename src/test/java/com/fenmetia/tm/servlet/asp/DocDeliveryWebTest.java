package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import jakarta.mail.internet.MimeMessage;

import javax.ws.rs.client.Entity;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The delivery register, its attachments, settings and Excel import through TMServlet. */
class DocDeliveryWebTest {

	static TestWeb admin(Company company) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/** doc_delivery_out_do_new as the form of doc_delivery_out_new posts it; the new delivery's key. */
	static int newOutbound(TestWeb browser, String domain, String subject) throws Exception {
		TestWeb.Page done = browser.post("/" + domain + "/doc_delivery_out_do_new", "subject", subject, "issuing_id", "OUT-7",
				"issued_at", "2026/12/09", "state", "1", "delivery", "1");
		JSONObject answer = new JSONObject(done.body);
		assertEquals("Y", answer.getString("isOK"), done.body);
		return answer.getInt("docDeliveryKey");
	}

	/** The form of a new outbound delivery, its post, the delivery's page and its memorandum (PDF from the Word template). */
	@Test
	void userRegistersOutboundDelivery() throws Exception {
		Company company = TestWeb.newCompany("dlv_reg");
		TestWeb browser = admin(company);
		TestWeb.Page form = browser.get("/dlv_reg/doc_delivery_out_new");
		assertTrue(form.body.contains("action=\"doc_delivery_out_do_new\"") && form.body.contains(">Waiting</option>")
				&& form.body.contains(">By e-mail</option>"), form.body);
		int key = newOutbound(browser, "dlv_reg", "Budget letter");

		TestWeb.Page view = browser.get("/dlv_reg/p_view_doc_delivery", "doc_delivery_key", String.valueOf(key), "proj_obj_key", "0");
		assertTrue(view.body.contains("Budget letter") && view.body.contains("OUT-7") && view.body.contains("<td>Waiting</td>"), view.body);
		assertEquals("O", TestContext.bean(DocDeliveryIF.class).getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), key).getType());

		// the page's Memorandum (doc_delivery_report) and its PDF (doc_delivery_pdf)
		Matcher memoLink = Pattern.compile("href=\"(doc_delivery_report\\?[^\"]*)\"").matcher(view.body);
		Matcher pdfLink = Pattern.compile("href=\"(doc_delivery_pdf\\?[^\"]*)\"").matcher(view.body);
		assertTrue(memoLink.find() && pdfLink.find(), view.body);
		TestWeb.Page memo = browser.get("/dlv_reg/" + memoLink.group(1));
		try (PDDocument pdf = Loader.loadPDF(memo.bytes)) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Budget letter") && text.contains("OUT-7") && text.contains("dlv_reg"), text);
		}
		try (PDDocument pdf = Loader.loadPDF(browser.get("/dlv_reg/" + pdfLink.group(1)).bytes)) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Budget letter"), text);
		}
	}

	/** The register's other forms and pickers open with the commands that take them on. */
	@Test
	void registerFormsAndPickersOpen() throws Exception {
		Company company = TestWeb.newCompany("dlv_pick");
		TestWeb browser = admin(company);
		String[][] pages = {{"doc_delivery_in_new", "doc_delivery_in_do_new"},
				{"p_doc_delivery_choose_outbound_doc_no", "p_doc_delivery_choose_outbound_doc_no"},
				{"p_doc_delivery_choose_inbound_doc_no", "p_doc_delivery_choose_inbound_doc_no"},
				{"doc_delivery_select_project", "doc_delivery_do_select_project"}, {"show_obs_tree", "show_obs_tree"},
				{"p_doc_delivery_import_bulk_attachment?isCrossProject=true", "p_doc_do_delivery_import_bulk_attachment"},
				{"p_doc_in_upload_xls_k", "import_doc_in_from_xls"}};
		for (String[] page : pages) {
			String[] command = page[0].split("\\?");
			String[] fields = command.length == 1 ? new String[0] : command[1].split("=");
			TestWeb.Page p = browser.get("/dlv_pick/" + command[0], fields);
			assertTrue(p.body.contains("action=\"" + page[1] + "\""), page[0] + ": " + p.body);
		}
		// a date that is no date: the picker shows the code's message and no list
		TestWeb.Page bad = browser.get("/dlv_pick/p_doc_delivery_choose_outbound_doc_no", "issued_at_0", "someday");
		assertTrue(bad.body.contains("class=\"validation\""), bad.body);
	}

	/**
	 * The inbound register (the menu's Receipts) links the outbound one, which lists outbound deliveries; a date
	 * typed in another form is refused with the code's date message and nothing is stored; the delivery's page then
	 * shows the issuer and the issue and receipt dates the form stored.
	 */
	@Test
	void userTypesInboundDatesAndReachesOutboundRegister() throws Exception {
		Company company = TestWeb.newCompany("dlv_in");
		TestWeb browser = admin(company);
		TestWeb.Page inbound = browser.get("/dlv_in/doc_delivery_receipt");
		// the list page and the menu's Dispatches both name the outbound view
		assertTrue(inbound.body.contains("href=\"doc_delivery_dispatch?SelectedView=p_doc_delivery_out&")
				&& inbound.body.contains("href=\"doc_delivery_dispatch?SelectedView=p_doc_delivery_out\""), inbound.body);
		TestWeb.Page outbound = browser.get("/dlv_in/doc_delivery_dispatch", "SelectedView", "p_doc_delivery_out");
		assertTrue(outbound.body.contains("href=\"doc_delivery_out_new?"), outbound.body);
		assertTrue(browser.get("/dlv_in/doc_delivery_in_new").body.contains("Originating organization"));

		TestWeb.Page refused = browser.post("/dlv_in/doc_delivery_in_do_new", "subject", "Harbour dues", "issued_by_org", "Port Authority",
				"issued_at", "12/9/2026", "received_at", "2026/12/10");
		JSONObject answer = new JSONObject(refused.body);
		assertEquals("N", answer.getString("isOK"), refused.body);
		assertTrue(answer.getJSONArray("msg").toString().contains("Invalid date format."), refused.body);
		assertEquals(List.of(), TestContext.bean(DocDeliveryIF.class).loadDocDeliveryInList(company, 0, 0, new FormSetting<>()));

		TestWeb.Page stored = browser.post("/dlv_in/doc_delivery_in_do_new", "subject", "Harbour dues", "issued_by_org", "Port Authority",
				"issued_at", "2026/12/09", "received_at", "2026/12/10");
		String key = String.valueOf(new JSONObject(stored.body).getInt("docDeliveryKey"));
		TestWeb.Page view = browser.get("/dlv_in/p_view_doc_delivery", "doc_delivery_key", key, "proj_obj_key", "0");
		assertTrue(view.body.contains("Port Authority") && view.body.contains("2026-12-09") && view.body.contains("2026-12-10"), view.body);
		// its Update, saved unchanged, keeps both dates
		Matcher update = Pattern.compile("href=\"(update_doc_delivery_in\\?[^\"]*)\"").matcher(view.body);
		assertTrue(update.find(), view.body);
		TestWeb.Page edit = browser.get("/dlv_in/" + update.group(1));
		assertTrue(edit.body.contains("name=\"issued_at\" value=\"2026-12-09\""), edit.body);
		browser.post("/dlv_in/do_update_doc_delivery_in", unchanged(edit.body, "do_update_doc_delivery_in"));
		DocDelivery in = TestContext.bean(DocDeliveryIF.class).getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), Integer.parseInt(key));
		assertEquals(20261209, in.getIssuedAt());
		assertEquals(20261210, in.getReceivedAt());
	}

	/** What a browser sends of the form that posts to action when nothing is changed: hidden fields, text inputs, chosen options, text boxes. */
	private static String[] unchanged(String body, String action) {
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(body, action, "", "")));
		String form = body.substring(body.indexOf("action=\"" + action + "\""));
		Matcher shown = Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\">|<select name=\"(\\w+)\">(?:<option value=\"[^\"]*\" >[^<]*</option>)*"
				+ "<option value=\"([^\"]*)\" selected>|<textarea name=\"(\\w+)\">([^<]*)</textarea>").matcher(form.substring(0, form.indexOf("</form>")));
		while (shown.find()) {
			for (int g = 1; g < 7; g += 2) {
				if (shown.group(g) != null) {
					fields.addAll(List.of(shown.group(g), shown.group(g + 1)));
				}
			}
		}
		return fields.toArray(new String[0]);
	}

	/** A delivery without a subject is not stored, and the answer names no delivery. */
	@Test
	void deliveryWithoutSubjectIsNotStored() throws Exception {
		Company company = TestWeb.newCompany("dlv_blank");
		TestWeb browser = admin(company);
		TestWeb.Page answer = browser.post("/dlv_blank/doc_delivery_in_do_new", "subject", " ");
		assertTrue(!new JSONObject(answer.body).has("docDeliveryKey"), answer.body);
		assertEquals(List.of(), TestContext.bean(DocDeliveryIF.class).loadDocDeliveryInList(company, 0, 0, new FormSetting<>()));
	}

	/**
	 * The main page of a user with document delivery links the overviews of the last 30 days' receipts and
	 * dispatches, counted by state; each state's row opens the register's list of that state and direction.
	 */
	@Test
	void mainPageOverviewsOpenTheRegisterOfAState() throws Exception {
		Company company = TestWeb.newCompany("dlv_main");
		TestWeb browser = admin(company);
		int budget = newOutbound(browser, "dlv_main", "Budget letter");
		int quay = TestWeb.newProject(company, "Quay");
		browser.post("/dlv_main/doc_delivery_out_do_new", "subject", "Sent letter", "issued_at", "2026/12/09", "state", "2", "delivery", "1");
		String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		int harbour = new JSONObject(browser.post("/dlv_main/doc_delivery_in_do_new", "subject", "Harbour dues", "issued_by_org", "Port Authority",
				"issued_at", today, "received_at", today, "delivery_state", "3").body).getInt("docDeliveryKey");
		TestWeb.Page main = browser.get("/dlv_main/mainpage");
		assertTrue(main.body.contains("<a href=\"mainpage_delivery_dispatch_overview\">Dispatches overview</a>")
				&& main.body.contains("<a href=\"mainpage_delivery_receipt_overview\">Receipts overview</a>"), main.body);
		TestWeb.Page dispatched = browser.get("/dlv_main/mainpage_delivery_dispatch_overview");
		assertTrue(dispatched.body.contains("<a href=\"doc_delivery_outbound?queryState=1\">Waiting</a></td><td>1</td>"), dispatched.body);
		TestWeb.Page received = browser.get("/dlv_main/mainpage_delivery_receipt_overview");
		assertTrue(received.body.contains("<a href=\"doc_delivery_inbound?queryState=3&lastModifiedAt=30\">Received</a></td><td>1</td>"), received.body);
		TestWeb.Page in = opened(browser, "/dlv_main/", "doc_delivery_inbound?queryState=3&lastModifiedAt=30");
		assertTrue(in.body.contains("Harbour dues") && !in.body.contains("Budget letter")
				&& in.body.contains("href=\"doc_delivery_in_new?projCompanyId=0\">Add</a> <a"), in.body);
		TestWeb.Page out = opened(browser, "/dlv_main/", "doc_delivery_outbound?queryState=1");
		assertTrue(out.body.contains("Budget letter") && !out.body.contains("Sent letter") && !out.body.contains("Harbour dues")
				&& out.body.contains("href=\"doc_delivery_out_new?projCompanyId=0\">Add</a> <a"), out.body);
		// the outbound list's ticked delivery goes back to editing (toggle_doc_delivery_finished answers JSON)
		DocDeliveryIF docDeliveryIF = TestContext.bean(DocDeliveryIF.class);
		assertTrue(out.body.contains("name=\"finishedList\" value=\"" + budget + "\""), out.body);
		List<String> back = new java.util.ArrayList<>(List.of(TestWeb.formFields(out.body, "toggle_doc_delivery_finished", "", "")));
		back.addAll(List.of("finishedList", String.valueOf(budget), "isFinished", "false"));
		TestWeb.Page toggled = browser.post("/dlv_main/toggle_doc_delivery_finished", back.toArray(new String[0]));
		assertEquals("Y", new JSONObject(toggled.body).getString("isOK"), toggled.body);
		assertEquals("5", docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), budget).getState());
		// the inbound list's ticked delivery is assigned to the project picked by name on the project picker
		List<String> pick = new java.util.ArrayList<>(List.of(TestWeb.formFields(in.body, "doc_delivery_select_project", "", "")));
		pick.addAll(List.of("sendOutList", String.valueOf(harbour)));
		TestWeb.Page projects = browser.post("/dlv_main/doc_delivery_select_project", pick.toArray(new String[0]));
		assertTrue(projects.body.contains("<td>Quay</td>") && projects.body.contains("action=\"assign_doc_delivery\""), projects.body);
		TestWeb.Page assigned = browser.post("/dlv_main/assign_doc_delivery", TestWeb.formFields(projects.body, "assign_doc_delivery", "", ""));
		assertEquals("Y", new JSONObject(assigned.body).getString("isOK"), assigned.body);
		assertEquals(quay, docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), harbour).getProjObjKey());
	}

	/** The register a state row opens, as a browser runs its script: the page posts its query form, then shows its Search list. */
	private static TestWeb.Page opened(TestWeb browser, String site, String row) throws Exception {
		TestWeb.Page page = browser.get(site + row);
		query(browser, page.body);
		Matcher search = Pattern.compile("<a id=\"search\" href=\"([^\"]*)\"").matcher(page.body);
		assertTrue(search.find() && page.body.contains("<script>fetch(document.getElementById(\"query\")"), page.body);
		return browser.get(site + search.group(1));
	}

	/** The register's query form, posted to the REST query as the page holds it, in the browser's session. */
	private static void query(TestWeb browser, String body) {
		String[] fields = TestWeb.formFields(body, "../restservices/doc_delivery/docDelivery/query", "", "");
		FormDataMultiPart query = new FormDataMultiPart();
		for (int i = 0; i < fields.length; i += 2) {
			query.field(fields[i], fields[i + 1]);
		}
		RestTestClient.session(browser.session());
		try {
			RestTestClient.request("/doc_delivery/docDelivery/query").post(Entity.entity(query, query.getMediaType()), String.class);
		} finally {
			RestTestClient.session(null);
		}
	}

	/** The menu command that mails a delivery (p_do_doc_delivery_send_by_email): the mail reaches the address given. */
	@Test
	void userSendsDeliveryByEmail() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("dlv_mail");
		TestWeb browser = admin(company);
		String key = String.valueOf(newOutbound(browser, "dlv_mail", "Quay repair"));
		// the delivery's mail form, with the address and subject the user types
		TestWeb.Page view = browser.get("/dlv_mail/p_view_doc_delivery", "doc_delivery_key", key, "proj_obj_key", "0");
		List<String> mail = new java.util.ArrayList<>(List.of(TestWeb.formFields(view.body, "p_do_doc_delivery_send_by_email", "", "")));
		mail.addAll(List.of("extra_email_list", "clerk@delivery.example", "email_subject", "Quay repair letter", "email_contents", ""));
		TestWeb.Page done = browser.post("/dlv_mail/p_do_doc_delivery_send_by_email", mail.toArray(new String[0]));
		assertTrue(done.body.contains("p_view_doc_delivery?doc_delivery_key=" + key), done.body);
		List<MimeMessage> mails = TestMail.messagesTo("clerk@delivery.example");
		assertEquals(1, mails.size());
		assertTrue(mails.get(0).getSubject().contains("Quay repair letter"), mails.get(0).getSubject());
	}

	/** A file attached to a delivery is listed on its page, downloads as it was sent, and its description is edited. */
	@Test
	void userAttachesFileToDelivery() throws Exception {
		Company company = TestWeb.newCompany("dlv_att");
		TestWeb browser = admin(company);
		String key = String.valueOf(newOutbound(browser, "dlv_att", "Drawings"));
		assertTrue(browser.get("/dlv_att/p_doc_delivery_attach", "doc_delivery_key", key, "proj_obj_key", "0").body
				.contains("action=\"p_doc_delivery_do_attach\""));
		byte[] content = "site plan".getBytes(StandardCharsets.UTF_8);
		browser.upload("/dlv_att/p_doc_delivery_do_attach", "file", "plan.txt", content, "doc_delivery_key", key, "proj_obj_key", "0");

		assertTrue(browser.get("/dlv_att/p_view_doc_delivery", "doc_delivery_key", key, "proj_obj_key", "0").body.contains("plan.txt"));
		DocDeliveryIF docDeliveryIF = TestContext.bean(DocDeliveryIF.class);
		List<DocDeliveryAttachment> attachments = docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), 0, Integer.parseInt(key), false);
		String attach = String.valueOf(attachments.get(0).getAttachObjKey());
		TestWeb.Page file = browser.get("/dlv_att/p_doc_delivery_download_attachment", "doc_delivery_key", key, "proj_obj_key", "0",
				"parent_obj_key", key, "attach_obj_key", attach);
		assertArrayEquals(content, file.bytes);
		assertTrue(docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(), 0, Integer.parseInt(key)).get(0).getReason()
				.contains("downloaded: plan.txt"));

		assertTrue(browser.get("/dlv_att/p_doc_delivery_edit_attachment", "doc_delivery_key", key, "proj_obj_key", "0",
				"attach_obj_key", attach).body.contains("action=\"p_doc_delivery_do_edit_attachment\""));
		TestWeb.Page empty = browser.post("/dlv_att/p_doc_delivery_do_edit_attachment", "doc_delivery_key", key, "proj_obj_key", "0",
				"attach_obj_key", attach, "edit_desc", "", "archive", "N");
		assertTrue(empty.body.contains("A value is required.") && empty.body.contains("p_doc_delivery_do_edit_attachment"), empty.body);
		browser.post("/dlv_att/p_doc_delivery_do_edit_attachment", "doc_delivery_key", key, "proj_obj_key", "0",
				"attach_obj_key", attach, "edit_desc", "Site plan v1", "archive", "N");
		DocDeliveryAttachment edited = docDeliveryIF.loadDocDeliveryAttachment(company.getCompanyKey(), 0, Integer.parseInt(key), Integer.parseInt(attach));
		assertEquals("Site plan v1", edited.getSummary());
		assertEquals("N", edited.getIsLockedFlag());
	}

	/**
	 * The project's configuration page links its delivery settings, which list its default delivery company and
	 * send its managers to the resource that saves them; until then the project's registers refuse the company's
	 * admin, afterwards its Receipts open and link its Dispatches; the cross-project permission page opens.
	 */
	@Test
	void managerOpensDeliverySettings() throws Exception {
		Company company = TestWeb.newCompany("dlv_set");
		int project = TestWeb.newProject(company, "Harbour");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		TestWeb browser = admin(company);
		browser.get("/dlv_set/p_event_trigger_list_WsTriggers", "pkey", String.valueOf(project));
		assertTrue(browser.get("/dlv_set/p_view_config").body.contains("href=\"p_doc_delivery_setting\""));
		TestWeb.Page setting = browser.get("/dlv_set/p_doc_delivery_setting");
		assertTrue(setting.body.contains("Harbour") && setting.body.contains("p_doc_delivery_receipt?projCompanyId=0"), setting.body);
		String save = "/doc/delivery/setting_page/data/save/" + company.getCompanyKey() + "/" + project;
		assertTrue(setting.body.contains("restservices" + save) && setting.body.contains("\"p_doc_delivery_setting_save_data\"")
				&& setting.body.contains("name=\"managerList\"")
				&& setting.body.contains("value=\"U#" + admin.getUserKey() + "\""), setting.body);
		assertTrue(browser.get("/dlv_set/p_doc_delivery_receipt", "projCompanyId", "0").body.contains("class=\"warning\""));

		RestTestClient.session(browser.session());
		try {
			JSONObject owner = new JSONObject().put("id", 0).put("companyName", "Harbour").put("managerList", new JSONArray().put("U#" + admin.getUserKey()))
					.put("browserList", new JSONArray());
			JSONObject viewed = new JSONObject().put("id", -1).put("companyName", "Pier Co").put("browserList", new JSONArray().put("U#" + admin.getUserKey()));
			String saved = RestTestClient.request(save).post(Entity.json(new JSONArray().put(owner).put(viewed).toString()), String.class);
			assertEquals("Y", new JSONObject(saved).getString("isOK"), saved);
		} finally {
			RestTestClient.session(null);
		}
		assertTrue(browser.get("/dlv_set/p_doc_delivery_setting_save_data").body.contains("class=\"done\""));
		TestWeb.Page receipts = browser.get("/dlv_set/p_doc_delivery_receipt", "projCompanyId", "0");
		assertTrue(receipts.body.contains("href=\"p_doc_delivery_dispatch?SelectedView=p_doc_delivery_out"), receipts.body);
		TestWeb.Page dispatches = browser.get("/dlv_set/p_doc_delivery_dispatch", "SelectedView", "p_doc_delivery_out", "projCompanyId", "0");
		assertTrue(dispatches.body.contains("href=\"p_doc_delivery_out_new?"), dispatches.body);
		// The registers of a company whose settings let the admin only view them offer no Add, whose check (canBeManagedBy) refuses the admin
		Matcher pier = Pattern.compile("href=\"(p_doc_delivery_receipt\\?projCompanyId=\\d+)\">Pier Co<").matcher(browser.get("/dlv_set/p_doc_delivery_setting").body);
		assertTrue(pier.find());
		TestWeb.Page viewOnly = browser.get("/dlv_set/" + pier.group(1));
		Matcher out = Pattern.compile("href=\"(p_doc_delivery_dispatch\\?[^\"]*projCompanyId=[^\"]*)\"").matcher(viewOnly.body);
		assertTrue(out.find() && !viewOnly.body.contains("doc_delivery_in_new"), viewOnly.body);
		viewOnly = browser.get("/dlv_set/" + out.group(1));
		assertTrue(viewOnly.body.contains("Pier Co") && !viewOnly.body.contains("doc_delivery_out_new"), viewOnly.body);
		// The register's query form, posted as the page holds it, finds the project's delivery, which Search then lists
		browser.post("/dlv_set/p_doc_delivery_out_do_new", "subject", "Crane permit", "state", "1", "delivery", "1", "projCompanyId", "0");
		query(browser, dispatches.body);
		TestWeb.Page found = browser.get("/dlv_set/p_doc_delivery_do_query", "SelectedView", "p_doc_delivery_out", "projCompanyId", "0");
		assertTrue(found.body.contains("Crane permit") && found.body.contains("<td>Waiting</td>"), found.body);
		// The project's Import link and its form: the imported delivery lands in the project
		Matcher importLink = Pattern.compile("href=\"(p_doc_out_upload_xls_k\\?[^\"]*)\"").matcher(dispatches.body);
		assertTrue(importLink.find(), dispatches.body);
		TestWeb.Page upload = browser.get("/dlv_set/" + importLink.group(1));
		CtuResourceBundle rb = admin.getResourceBundle();
		String[][] sheet = {{"Outbound deliveries"}, {"(SN)", "4017", "4018", "4021", "4022", "4012"}, {"", "subject", "to", "state", "how", "speed"},
				{"1", "Pier lights", "Port Authority", rb.getString("wm.label.doc_delivery_outbound_state_waiting"),
						rb.getString("wm.label.doc_delivery_by_email"), rb.getString("wm.label.doc_delivery_emergency_level_ordinary")}};
		browser.upload("/dlv_set/import_doc_out_from_xls", "file", "out.xlsx", xlsx(sheet), TestWeb.formFields(upload.body, "import_doc_out_from_xls", "", ""));
		assertTrue(TestContext.bean(DocDeliveryIF.class).loadDocDeliveryOutList(company, project, new FormSetting<>()).stream()
				.anyMatch(d -> d.getSubject().equals("Pier lights")));
		// the users who read all deliveries are shown by name
		TestContext.bean(DocDeliveryIF.class).updateDocDeliveryPremissionReadonlyListByCompany(company.getCompanyKey(), "USER", String.valueOf(admin.getUserKey()));
		TestWeb.Page permission = browser.get("/dlv_set/doc_delivery_permission_setting");
		assertTrue(permission.body.contains("Exchange grading</td><td>No") && permission.body.contains("<td>User</td><td>" + admin.getUserName() + "</td>")
				&& !permission.body.contains("<td>" + admin.getUserKey() + "</td>"), permission.body);
		// its link to the user groups that see the register's outbound deliveries; the organisations are picked by name
		Matcher auth = Pattern.compile("href=\"(doc_delivery_update_auth\\?docDeliveryType=O)\"").matcher(permission.body);
		assertTrue(auth.find(), permission.body);
		TestWeb.Page authPage = browser.get("/dlv_set/" + auth.group(1));
		Matcher org = Pattern.compile("name=\"org_access_list\" value=\"(\\d+)\"></td><td>([^<]+)</td>").matcher(authPage.body);
		assertTrue(org.find() && !org.group(2).isBlank(), authPage.body);
		List<String> authFields = new java.util.ArrayList<>(List.of(TestWeb.formFields(authPage.body, "doc_delivery_do_update_auth", "", "")));
		authFields.addAll(List.of("org_access_list", org.group(1), "can_be_accessed_by_org_staffs_flag", "Y"));
		assertTrue(browser.post("/dlv_set/doc_delivery_do_update_auth", authFields.toArray(new String[0])).body.contains("class=\"done\""));
		// The project's inbound list sends a ticked delivery of the project back to the register (revert_doc_delivery_state answers JSON)
		int in = new JSONObject(browser.post("/dlv_set/p_doc_delivery_in_do_new", "subject", "Berth fees", "issued_by_org", "Port Authority",
				"issued_at", "2026/12/09", "received_at", "2026/12/10", "delivery_state", "3", "projCompanyId", "0").body).getInt("docDeliveryKey");
		query(browser, receipts.body);
		TestWeb.Page inList = browser.get("/dlv_set/p_doc_delivery_do_query", "SelectedView", "p_doc_delivery_in", "projCompanyId", "0");
		assertTrue(inList.body.contains("name=\"docDeliveryList\" value=\"" + in + "\""), inList.body);
		List<String> revert = new java.util.ArrayList<>(List.of(TestWeb.formFields(inList.body, "revert_doc_delivery_state", "", "")));
		revert.addAll(List.of("docDeliveryList", String.valueOf(in)));
		TestWeb.Page reverted = browser.post("/dlv_set/revert_doc_delivery_state", revert.toArray(new String[0]));
		assertEquals("Y", new JSONObject(reverted.body).getString("isOK"), reverted.body);
		assertEquals(0, TestContext.bean(DocDeliveryIF.class).getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), in).getProjObjKey());
		// the list the page reloads then no longer holds it
		inList = browser.get("/dlv_set/p_doc_delivery_do_query", "SelectedView", "p_doc_delivery_in", "projCompanyId", "0");
		assertTrue(inList.body.contains("action=\"revert_doc_delivery_state\"") && !inList.body.contains("name=\"docDeliveryList\" value=\"" + in + "\""), inList.body);
	}

	/**
	 * Outbound deliveries imported from an Excel file as DocOutXlsParser reads it: a row marked
	 * "(SN)" names the field of each column, a row of titles follows, then one row per delivery.
	 */
	@Test
	void userImportsOutboundDeliveriesFromExcel() throws Exception {
		Company company = TestWeb.newCompany("dlv_xls");
		TestWeb browser = admin(company);
		assertTrue(browser.get("/dlv_xls/p_doc_out_upload_xls_k").body.contains("action=\"import_doc_out_from_xls\""));
		CtuResourceBundle rb = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle();
		// each sample, filled in below its rows, imports
		byte[] filled = fill(browser.get("/dlv_xls/doc_out_sample_xls").bytes, Map.of("4017", "Sample letter", "4018", "Port Authority",
				"4021", rb.getString("wm.label.doc_delivery_outbound_state_waiting"), "4022", rb.getString("wm.label.doc_delivery_by_email"),
				"4012", rb.getString("wm.label.doc_delivery_emergency_level_ordinary")));
		TestWeb.Page sample = browser.upload("/dlv_xls/import_doc_out_from_xls", "file", "out.xlsx", filled, "objKey", "0");
		assertEquals("Y", new JSONObject(sample.body).getString("isOK"), sample.body);
		filled = fill(browser.get("/dlv_xls/doc_in_sample_xls").bytes, Map.of("3010", "Sample reply", "3004", "IN-9", "3011", "Port Authority",
				"3003", "2026/12/09", "3022", "2026/12/08", "3019", rb.getString("wm.label.doc_delivery_inbound_state_received"),
				"3013", rb.getString("wm.label.doc_delivery_by_mail"), "3005", rb.getString("wm.label.doc_delivery_emergency_level_ordinary")));
		sample = browser.upload("/dlv_xls/import_doc_in_from_xls", "file", "in.xlsx", filled, "objKey", "0");
		assertEquals("Y", new JSONObject(sample.body).getString("isOK"), sample.body);
		assertEquals(List.of("Sample reply"), TestContext.bean(DocDeliveryIF.class).loadDocDeliveryInList(company, 0, 0, new FormSetting<>())
				.stream().map(DocDelivery::getSubject).toList());
		String[][] sheet = {{"Outbound deliveries"}, {"(SN)", "4017", "4018", "4021", "4022", "4012"}, {"", "subject", "to", "state", "how", "speed"},
				{"1", "Imported letter", "Port Authority", rb.getString("wm.label.doc_delivery_outbound_state_waiting"),
						rb.getString("wm.label.doc_delivery_by_email"), rb.getString("wm.label.doc_delivery_emergency_level_ordinary")}};
		TestWeb.Page answer = browser.upload("/dlv_xls/import_doc_out_from_xls", "file", "out.xlsx", xlsx(sheet), "objKey", "0");
		assertEquals("Y", new JSONObject(answer.body).getString("isOK"), answer.body);
		List<DocDelivery> out = TestContext.bean(DocDeliveryIF.class).loadDocDeliveryOutList(company, 0, new FormSetting<>());
		assertEquals(List.of("Sample letter", "Imported letter"), out.stream().map(DocDelivery::getSubject).sorted(Comparator.reverseOrder()).toList());

		// a row without the required subject is refused with the parser's message, and nothing more is stored
		sheet[3][1] = "";
		answer = browser.upload("/dlv_xls/import_doc_out_from_xls", "file", "out.xlsx", xlsx(sheet), "objKey", "0");
		assertEquals("N", new JSONObject(answer.body).getString("isOK"), answer.body);
		assertEquals(2, TestContext.bean(DocDeliveryIF.class).loadDocDeliveryOutList(company, 0, new FormSetting<>()).size());
	}

	/**
	 * update_doc_delivery_to_do: a delivery under an issue process (Submit from the start to Drafting, handled by its
	 * starter, then Approve to Approved) takes the action chosen on its to-do page and is then in Approved.
	 */
	@Test
	void deliveryTakesActionOfItsToDo() throws Exception {
		Company company = TestWeb.newCompany("dlv_todo", "doc_delivery_process_support", "Y");
		int ck = company.getCompanyKey();
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		int processKey = taskFlowIF.createProcess(company, AppConstants.PROCESS_CATEGORY_KEY_ISSUE, "Dispatch Flow", "C", "O", "", "N");
		String[] names = {"Drafting", "Approved"};
		taskFlowIF.createStateDefs(ck, processKey, 1, names, names, "N", new String[] {"N", "Y"}, new String[] {"N", "N"},
				new String[] {"N", "N"}, 0);
		List<StateDef> states = taskFlowIF.loadStateDefs(ck, processKey);
		taskFlowIF.createStateTransition(ck, processKey, 0, states.get(0).getStateKey(), "Submit", "", "");
		taskFlowIF.createStateTransition(ck, processKey, states.get(0).getStateKey(), states.get(1).getStateKey(), "Approve", "F", "");
		FormSetting<?> auth = new FormSetting<>();
		auth.put("select_executor", "P");
		auth.put("define_steps_authers", "j");
		taskFlowIF.updateStateDefAndAuthToCondition(ck, processKey, states.get(0).getStateKey(), auth, 0, 0, false);
		TestWeb browser = admin(company);
		browser.post("/dlv_todo/process_enable_process", "processKey", String.valueOf(processKey), "activatedFlag", "Y", "suspendedFlag", "N");

		DocDeliveryIF docDeliveryIF = TestContext.bean(DocDeliveryIF.class);
		int key = newOutbound(browser, "dlv_todo", "Pier permit");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Map<Integer, Integer> instances = new HashMap<>();
		int process = taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, docDeliveryIF.getDocDeliveryByDocDeliveryKey(ck, key),
				instances, admin.getUserKey());
		int submit = taskFlowIF.loadStateTransitionInstances(process, 0).get(0).getStateTransitionInstanceKey();
		docDeliveryIF.executeDocDeliveryProcess(company, admin, null, docDeliveryIF.getDocDeliveryByDocDeliveryKey(ck, key), submit, process, 0);
		assertEquals(instances.get(states.get(0).getStateKey()), docDeliveryIF.getDocDeliveryByDocDeliveryKey(ck, key).getStateInstanceKey());

		// the to-do page's workflow tab links the delivery's to-do, whose page takes the action as its form holds it
		String link = "update_doc_delivery_to_do?objKey=" + key;
		TestWeb.Page list = browser.get("/dlv_todo/to_do", "tab", "my_process_to_do");
		assertTrue(Pattern.compile("<a href=\"" + Pattern.quote(link) + "\">[^<]*Pier permit</a>").matcher(list.body).find(), list.body);
		TestWeb.Page todo = browser.get("/dlv_todo/" + link);
		assertTrue(todo.body.contains("value=\"Approve\""), todo.body);
		TestWeb.Page done = browser.post("/dlv_todo/do_update_doc_delivery_to_do", TestWeb.formFields(todo.body, "do_update_doc_delivery_to_do", "", ""));
		assertTrue(done.body.contains("class=\"done\""), done.body);
		assertEquals(instances.get(states.get(1).getStateKey()), docDeliveryIF.getDocDeliveryByDocDeliveryKey(ck, key).getStateInstanceKey());
		assertTrue(!browser.get("/dlv_todo/to_do", "tab", "my_process_to_do").body.contains("Pier permit"));

		// another delivery's page leads to a substitution process: its form names the process and its first action, and its script
		// sends the issue as JSON (the form's fields, the process and action picked) to the REST call it names; the issue is then shown
		int other = newOutbound(browser, "dlv_todo", "Quay permit");
		String start = "start_issue_substitution_process?originatorKey=" + other + "&originatorType=24&projObjKey=0";
		assertTrue(browser.get("/dlv_todo/p_view_doc_delivery", "doc_delivery_key", String.valueOf(other), "proj_obj_key", "0").body
				.contains("<a href=\"" + start + "\">Process substitution</a>"));
		TestWeb.Page form = browser.get("/dlv_todo/" + start);
		Matcher rest = Pattern.compile("<form method=\"post\" action=\"\\.\\./restservices(/[^\"]*)\" id=\"start_issue_substitution_process\">").matcher(form.body);
		Matcher flow = Pattern.compile("<option value=\"(\\d+)\">Dispatch Flow</option>").matcher(form.body);
		Matcher summary = Pattern.compile("name=\"summary\" value=\"([^\"]*)\"").matcher(form.body);
		assertTrue(rest.find() && flow.find() && summary.find() && form.body.contains("data-next=\"../restservices/taskflow/nextstates/" + ck + "/\"")
				&& form.body.contains(">Normal</option>") && form.body.contains(">Urgent</option>"), form.body);
		String[] fields = TestWeb.formFields(form.body, "../restservices" + rest.group(1), "", "");
		JSONObject issue = new JSONObject().put("summary", summary.group(1)).put("memo", "").put("processKey", Integer.parseInt(flow.group(1)));
		for (int i = 0; i < fields.length; i += 2) {
			issue.put(fields[i], Integer.parseInt(fields[i + 1]));
		}
		RestTestClient.session(browser.session());
		try {
			JSONArray first = new JSONArray(RestTestClient.request("/taskflow/nextstates/" + ck + "/" + flow.group(1)).get(String.class));
			assertEquals("Submit", first.getJSONObject(0).getString("action"));
			issue.put("workflowStateKey", first.getJSONObject(0).getInt("stateKey"));
			String created = RestTestClient.request(rest.group(1)).post(Entity.json(issue.toString()), String.class);
			assertEquals("Y", new JSONObject(created).getString("isOK"), created);
		} finally {
			RestTestClient.session(null);
		}
		TestWeb.Page run = browser.get("/dlv_todo/run_issue_substitution_process", "originatorKey", String.valueOf(other), "originatorType", "24", "projObjKey", "0");
		assertTrue(run.body.contains("Quay permit Drafting") && run.body.contains("p_execute_mars_issue_process?issueObjKey="), run.body);
	}

	/** do_update_doc_delivery_out as the update form posts it: the recipient named on the edited outbound delivery is its recipient when read back. */
	@Test
	void editedOutboundDeliveryHasNewRecipients() throws Exception {
		Company company = TestWeb.newCompany("rcp");
		TestWeb browser = admin(company);
		int key = newOutbound(browser, "rcp", "Quay lights");
		TestWeb.Page edit = browser.get("/rcp/update_doc_delivery_out", "doc_delivery_key", String.valueOf(key), "proj_obj_key", "0");
		List<String> fields = new java.util.ArrayList<>(List.of(unchanged(edit.body, "do_update_doc_delivery_out")));
		fields.set(fields.indexOf("issued_to_names") + 1, "Harbour Board");
		browser.post("/rcp/do_update_doc_delivery_out", fields.toArray(new String[0]));
		DocDelivery out = TestContext.bean(DocDeliveryIF.class).getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), key);
		assertEquals(List.of("Harbour Board"), out.getRecipients().stream().map(r -> r.getRecipientName()).toList());
		// the issue date the form showed is kept
		assertEquals(20261209, out.getIssuedAt());
	}

	/** A downloaded sample with one row filled in below its rows: each column's value by the code that heads it. */
	private static byte[] fill(byte[] sample, Map<String, String> byCode) throws Exception {
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(sample)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = wb.getSheetAt(0);
			Row codes = sheet.getRow(1);
			Row row = sheet.createRow(sheet.getLastRowNum() + 1);
			row.createCell(0).setCellValue("1");
			for (int c = 1; c < codes.getLastCellNum(); c++) {
				String value = byCode.get(codes.getCell(c).getStringCellValue());
				if (value != null) {
					row.createCell(c).setCellValue(value);
				}
			}
			wb.write(out);
			return out.toByteArray();
		}
	}

	private static byte[] xlsx(String[][] cells) throws Exception {
		try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = wb.createSheet();
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < cells[r].length; c++) {
					row.createCell(c).setCellValue(cells[r][c]);
				}
			}
			wb.write(out);
			return out.toByteArray();
		}
	}
}
