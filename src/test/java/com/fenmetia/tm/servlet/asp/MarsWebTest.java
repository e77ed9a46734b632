package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

/** Issue jobs through TMServlet as a logged-in user sends them. */
class MarsWebTest {

	private final MarsIF marsIF = TestContext.bean(MarsIF.class);

	/** The issue-type designer's fields for a state-mode type with states Open and Done and one priority. */
	private static String[] typeFields(String name) {
		return new String[] { "typeName", name, "typeDetail", "detail", "issueTypeCodingNo", "", "processing_mode", "S",
				"action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "addStatusRowNum", "1,2", "stateSelector", "0,2",
				"status_selection1", "Open", "status_description1", "", "status_selection2", "Done", "status_description2", "",
				"priorityRowNum", "1", "priority_name_selection_1", "High", "priority_description_selection_1", "",
				"priority_archived_flag_selection_1", "N" };
	}

	/** A logged-in admin on a site with the issue type Bug made through the designer (mars_add_issue_type). */
	private TestWeb site(Company c) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(c, "admin", "12345");
		browser.post("/" + c.getDomainId() + "/mars_add_issue_type", typeFields("Bug"));
		return browser;
	}

	private int typeKey(Company c) throws Exception {
		return marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Bug");
	}

	/** The key of the type Bug's state of that name, among the states that the issue form's script asks for (mars_edit_issue_state_async). */
	private String stateKey(TestWeb b, Company c, String name) throws Exception {
		org.json.JSONObject states = new org.json.JSONObject(b.get("/" + c.getDomainId() + "/mars_edit_issue_state_async", "issueTypeKey",
				String.valueOf(typeKey(c))).body);
		int i = 0;
		while (!states.getJSONArray("stateNameList").getString(i).equals(name)) {
			i++;
		}
		return String.valueOf(states.getJSONArray("stateKeyList").getInt(i));
	}

	/** Adds an issue through the add form and returns its key (the overview shows it). */
	private int addIssue(TestWeb b, Company c, String summary) throws Exception {
		String d = "/" + c.getDomainId();
		TestWeb.Page p = b.post(d + "/mars_do_add_issue", "issueObjKey", "0", "mode_0", "1", "issue_type_key_0",
				String.valueOf(typeKey(c)), "summary_0", summary, "description_0", "desc");
		assertTrue(p.body.contains(summary), p.body);
		return marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), new FormSetting<>()).stream().filter(i -> summary.equals(i.getSummary()))
				.findFirst().orElseThrow().getIssueObjKey();
	}

	/** The add form, its post, the overview and the search list show the new issue; an edit changes it. */
	@Test
	void issueIsAddedSearchedAndEdited() throws Exception {
		Company c = TestWeb.newCompany("mars_reg");
		TestWeb b = site(c);
		// a custom field of Bug, added with its settings' form
		String type = String.valueOf(typeKey(c));
		List<String> attribute = new java.util.ArrayList<>(List.of(TestWeb.formFields(b.get("/mars_reg/mars_setting_edit_uda", "issueTypeKey", type).body, "mars_setting_edit_uda", "", "")));
		attribute.addAll(List.of("uda_type", "2", "uda_name", "Cause", "uda_description", "", "uda_selections", ""));
		b.post("/mars_reg/mars_setting_edit_uda", attribute.toArray(new String[0]));
		int cause = TestContext.bean(com.fenmetia.tm.server.UdaIF.class).getAllMarsUdaDefs(c, typeKey(c)).get(0).getUdaRefNo();
		TestWeb.Page form = b.get("/mars_reg/mars_add_issue");
		assertTrue(form.body.contains("action=\"mars_do_add_issue\"") && form.body.contains(">Bug<")
				&& form.body.contains("<td>State</td><td><select name=\"issue_state_key_0\">"), form.body);
		// the rows that the form's script loads for the picked type: its other built-in fields (the priority by name) and its custom field
		assertTrue(form.body.contains("fetch(\"mars_edit_issue_generate_attr_async?isAddMode=\" + isAddMode + \"&\" + q)")
				&& form.body.contains("fetch(\"mars_edit_issue_generate_uda_async?\" + values)") && form.body.contains("<tbody class=\"udas\">"), form.body);
		String attrs = b.get("/mars_reg/mars_edit_issue_generate_attr_async", "isAddMode", "true", "issueTypeKey", type, "seqNo", "0").body;
		java.util.regex.Matcher high = java.util.regex.Pattern.compile("<td>Priority</td><td><select name=\"priority_0\"><option value=\"(\\d+)\" >High</option>").matcher(attrs);
		assertTrue(high.find(), attrs);
		String udas = b.get("/mars_reg/mars_edit_issue_generate_uda_async", "issueTypeKey", type, "seqNo", "0").body;
		assertTrue(udas.contains("<tr><td>Cause</td><td><input name=\"uda" + cause + "_0\" value=\"\"></td></tr>"), udas);

		// the form's fields, and the type, the state (by its name), the priority and the texts a user picks and types
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "mars_do_add_issue", "", "")));
		fields.addAll(List.of("issue_type_key_0", type, "issue_state_key_0", stateKey(b, c, "Open"),
				"summary_0", "Pump leaks", "description_0", "at night", "priority_0", high.group(1), "uda" + cause + "_0", "Worn seal"));
		TestWeb.Page overview = b.post("/mars_reg/mars_do_add_issue", fields.toArray(new String[0]));
		assertTrue(overview.body.contains("Pump leaks") && overview.body.contains("at night") && overview.body.contains(">Related issues</a>")
				&& overview.body.contains("<tr><td>Cause</td><td>Worn seal</td></tr>"), overview.body);

		TestWeb.Page list = b.post("/mars_reg/mars_search_issue", "do_query", "true", "qs_summary", "Pump", "qs_state", "");
		assertTrue(list.body.contains("Pump leaks"), list.body);
		// the advanced search's creation-day range (created_at_0/_1)
		FormSetting<?> since2000 = new FormSetting<>();
		since2000.put("query_type", "1");
		since2000.put("created_at_0", "2000/01/01");
		FormSetting<?> until2000 = new FormSetting<>();
		until2000.put("query_type", "1");
		until2000.put("created_at_0", "");
		until2000.put("created_at_1", "2000/01/02");
		assertEquals(List.of(1, 0), List.of(marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), since2000).size(),
				marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), until2000).size()));

		int key = marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), new FormSetting<>()).get(0).getIssueObjKey();
		TestWeb.Page edit = b.get("/mars_reg/mars_edit_issue", "issueObjKey", String.valueOf(key));
		assertEquals(stateKey(b, c, "Open"), String.valueOf(marsIF.getIssue(key).getIssueStateKey()));
		assertTrue(edit.body.contains("action=\"mars_do_edit_issue\"") && edit.body.contains("value=\"Pump leaks\"")
				&& edit.body.contains("<td>State</td><td><select name=\"issue_state_key_" + key + "\"><option value=\"" + stateKey(b, c, "Open") + "\" selected>Open</option>"), edit.body);
		assertEquals(Integer.parseInt(high.group(1)), marsIF.getIssue(key).getPriority());
		assertEquals("Worn seal", marsIF.getIssue(key).getUdaValue(cause));
		// the edit form's script sends the stored custom value with the fragment's request, which shows it again
		assertTrue(edit.body.contains("<template class=\"stored_udas\"><input name=\"uda" + cause + "_" + key + "\" value=\"Worn seal\"></template>"), edit.body);
		udas = b.get("/mars_reg/mars_edit_issue_generate_uda_async", "issueTypeKey", type, "seqNo", String.valueOf(key), "uda" + cause + "_" + key, "Worn seal").body;
		assertTrue(udas.contains("<input name=\"uda" + cause + "_" + key + "\" value=\"Worn seal\">"), udas);
		assertTrue(b.get("/mars_reg/mars_edit_issue_generate_attr_async", "isAddMode", "false", "issueTypeKey", type, "seqNo", String.valueOf(key)).body
				.contains("<option value=\"" + high.group(1) + "\" selected>High</option>"));
		int done = Integer.parseInt(stateKey(b, c, "Done"));
		List<String> editFields = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "mars_do_edit_issue", "", "")));
		editFields.addAll(List.of("summary_" + key, "Pump fixed", "description_" + key, "at night", "issue_state_key_" + key, String.valueOf(done),
				"uda" + cause + "_" + key, "New seal"));
		TestWeb.Page detail = b.post("/mars_reg/mars_do_edit_issue", editFields.toArray(new String[0]));
		// the redirect to the issue's page keeps its query string (objKey)
		assertTrue(detail.body.contains("Pump fixed") && !detail.body.contains("class=\"warning\""), detail.body);
		Issue closed = marsIF.getIssue(key);
		assertEquals("Pump fixed", closed.getSummary());
		assertEquals(done, closed.getIssueStateKey());
		assertEquals("New seal", closed.getUdaValue(cause));
		// the change log dates each change
		TestWeb.Page log = b.get("/mars_reg/mars_issue_overview", "objKey", String.valueOf(key));
		assertTrue(log.body.contains("<tr><td>Cause</td><td>New seal</td></tr>"), log.body);
		String modlog = log.body.substring(log.body.indexOf("<table class=\"modlog\">"));
		assertTrue(modlog.contains("<tr><td>") && !modlog.contains("<tr><td></td>"), log.body);
		// the search's picked issues are archived and unarchived (JSON), then deleted
		String k = String.valueOf(key);
		list = b.post("/mars_reg/mars_search_issue", "do_query", "true", "qs_summary", "Pump", "qs_state", "");
		assertTrue(list.body.contains("<input type=\"checkbox\" name=\"selectGroup\" value=\"" + k + "\">"), list.body);
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_reg/cp_set_issue_archived", TestWeb.formFields(list.body, "cp_set_issue_archived", "taskmove", k)).body).getString("isOK"));
		assertEquals("Y", marsIF.getIssue(key).getIsArchivedFlag());
		b.post("/mars_reg/cp_set_issue_unarchived", TestWeb.formFields(list.body, "cp_set_issue_unarchived", "taskmove", k));
		assertEquals("N", marsIF.getIssue(key).getIsArchivedFlag());
		List<String> picked = new java.util.ArrayList<>(List.of(TestWeb.formFields(list.body, "mars_set_issue_archived", "", "")));
		picked.addAll(List.of("selectGroup", k));
		assertTrue(b.post("/mars_reg/mars_set_issue_archived", picked.toArray(new String[0])).body.contains("The issue has been deleted."));
		assertFalse(b.post("/mars_reg/mars_search_issue", "do_query", "true", "qs_summary", "Pump", "qs_state", "").body.contains("Pump fixed"));
	}

	/** An empty issue type is refused with the code's message and the form comes back. */
	@Test
	void issueWithoutTypeIsRefused() throws Exception {
		Company c = TestWeb.newCompany("regx");
		TestWeb b = site(c);
		TestWeb.Page p = b.post("/regx/mars_do_add_issue", "issueObjKey", "0", "mode_0", "1", "issue_type_key_0", "",
				"summary_0", "No type");
		assertTrue(p.body.contains("class=\"validation\"") && p.body.contains("action=\"mars_do_add_issue\""), p.body);
	}

	/** An issue mailed from its page reaches the extra address. */
	@Test
	void issueIsMailed() throws Exception {
		com.fenmetia.tm.TestMail.start();
		Company c = TestWeb.newCompany("mars_mail");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Valve stuck");
		// the issue's page links its mail form; its fields, the owner ticked and what the user types
		assertTrue(b.get("/mars_mail/mars_issue_overview", "objKey", String.valueOf(key)).body
				.contains("<a href=\"mars_issue_submit_email_notification?issueObjKey=" + key + "\">Mail the issue</a>"));
		TestWeb.Page form = b.get("/mars_mail/mars_issue_submit_email_notification", "issueObjKey", String.valueOf(key));
		assertTrue(form.body.contains("action=\"mars_issue_do_submit_email_notification\"") && form.body.contains("<td>Mail to</td>")
				&& form.body.contains("<input type=\"checkbox\" name=\"mail_to\" value=\"i\" checked>Owner"), form.body);
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "mars_issue_do_submit_email_notification", "", "")));
		fields.addAll(List.of("mail_to", "i", "extra_email_list", "qa@mars.test", "email_subject", "Valve stuck", "email_contents", "see"));
		b.post("/mars_mail/mars_issue_do_submit_email_notification", fields.toArray(new String[0]));
		assertEquals(1, com.fenmetia.tm.TestMail.messagesTo("qa@mars.test").size());
	}

	/** An action added to an issue is listed on its actions page, where it is mailed; one without an owner is refused. */
	@Test
	void actionIsAddedToIssue() throws Exception {
		com.fenmetia.tm.TestMail.start();
		Company c = TestWeb.newCompany("act");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Crack in wall");
		TestWeb.Page form = b.get("/act/mars_add_action", "issueObjKey", String.valueOf(key));
		assertTrue(form.body.contains("action=\"mars_do_add_action\""), form.body);
		String admin = String.valueOf(TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey());
		TestWeb.Page refused = b.post("/act/mars_do_add_action", "issueObjKey", String.valueOf(key), "actionObjKey", "0",
				"summary_0", "Fill crack", "owner_key_0", "");
		assertTrue(refused.body.contains("class=\"validation\""), refused.body);
		b.post("/act/mars_do_add_action", "issueObjKey", String.valueOf(key), "actionObjKey", "0", "summary_0", "Fill crack",
				"description_0", "mortar", "owner_key_0", admin);
		TestWeb.Page list = b.get("/act/mars_issue_action", "objKey", String.valueOf(key));
		assertTrue(list.body.contains("Fill crack"), list.body);
		int action = marsIF.getIssue(key).getActions().get(0).getActionObjKey();
		// the action's row links its mail form; its fields, the action's owner ticked and what the user types; the mail tells of the action
		assertTrue(list.body.contains("<a href=\"mars_action_submit_email_notification?issueObjKey=" + key + "&actionObjKey=" + action + "\">Mail the action</a>"), list.body);
		TestWeb.Page mailForm = b.get("/act/mars_action_submit_email_notification", "issueObjKey", String.valueOf(key), "actionObjKey", String.valueOf(action));
		assertTrue(mailForm.body.contains("action=\"mars_action_do_submit_email_notification\"")
				&& mailForm.body.contains("<input type=\"checkbox\" name=\"mail_to\" value=\"5\" checked>Action Owner"), mailForm.body);
		List<String> mailed = new java.util.ArrayList<>(List.of(TestWeb.formFields(mailForm.body, "mars_action_do_submit_email_notification", "", "")));
		mailed.addAll(List.of("mail_to", "5", "extra_email_list", "crew@mars.test", "email_subject", "Fill crack today", "email_contents", "bring mortar"));
		b.post("/act/mars_action_do_submit_email_notification", mailed.toArray(new String[0]));
		List<jakarta.mail.internet.MimeMessage> mails = com.fenmetia.tm.TestMail.messagesTo("crew@mars.test");
		assertEquals(1, mails.size());
		assertEquals("Fill crack today", mails.get(0).getSubject());
		assertTrue(String.valueOf(mails.get(0).getContent()).contains("Crack in wall: Fill crack"), String.valueOf(mails.get(0).getContent()));
		// the action search's ticked actions are reported on at once: the memo typed is stored
		TestWeb.Page found = b.post("/act/mars_search_action", "do_query", "true", "qs_summary", "Fill", "qs_state", "", "qs_state_extra", "");
		assertTrue(found.body.contains("formaction=\"mars_quick_report_action\"") && found.body.contains("name=\"selectGroup\" value=\"" + action + "\""), found.body);
		List<String> picked = new java.util.ArrayList<>(List.of(TestWeb.formFields(found.body, "mars_set_action_archived", "", "")));
		picked.addAll(List.of("selectGroup", String.valueOf(action)));
		TestWeb.Page report = b.post("/act/mars_quick_report_action", picked.toArray(new String[0]));
		List<String> reported = new java.util.ArrayList<>(List.of(TestWeb.formFields(report.body, "mars_do_quick_report_action", "", "")));
		reported.addAll(List.of("memo_" + action, "half filled"));
		b.post("/act/mars_do_quick_report_action", reported.toArray(new String[0]));
		assertTrue(marsIF.getIssue(key).getActions().get(0).getMemo().contains("half filled"), marsIF.getIssue(key).getActions().get(0).getMemo());
		// A file attached on the action's page is listed there with its preview and download, and deleted there
		String page = "/act/mars_action_overview_for_todo?objKey=" + marsIF.getIssue(key).getActions().get(0).getActionObjKey();
		String overview = b.get(page).body;
		b.upload("/act/attachment_create_attachment", "file", "crack.txt", "wide".getBytes(), TestWeb.formFields(overview,
				"attachment_create_attachment", "", ""));
		overview = b.get(page).body;
		String file = overview.replaceAll("(?s).*<a href=\"attachment_preview_attachment\\?attachmentObjKey=(\\d+)\">crack.txt</a>.*", "$1");
		assertEquals("wide", b.get("/act/attachment_download_attachment?attachmentObjKey=" + file).body);
		assertEquals("wide", b.get("/act/attachment_preview_attachment?attachmentObjKey=" + file).body);
		b.post("/act/attachment_delete_attachment", TestWeb.formFields(overview, "attachment_delete_attachment", "", ""));
		assertTrue(!b.get(page).body.contains("crack.txt"));
	}

	/** The settings page lists the issue type; a priority renamed there is stored, an empty name is refused. */
	@Test
	void prioritySettingIsUpdated() throws Exception {
		Company c = TestWeb.newCompany("mars_set");
		TestWeb b = site(c);
		TestWeb.Page page = b.get("/mars_set/mars_issue_setting");
		assertTrue(page.body.contains(">Bug<"), page.body);
		int priorityKey = marsIF.getIssuePriorities(c.getCompanyKey(), typeKey(c)).get(0).getPriorityKey();
		TestWeb.Page json = b.post("/mars_set/mars_update_issue_priority", "priorityKey", String.valueOf(priorityKey),
				"summary", "Urgent", "description", "now");
		assertTrue(json.body.contains("\"isOK\""), json.body);
		assertEquals("Urgent", marsIF.getIssuePriority(priorityKey).getSummary());
		TestWeb.Page refused = b.post("/mars_set/mars_update_issue_priority", "priorityKey", String.valueOf(priorityKey),
				"summary", "", "description", "now");
		assertTrue(refused.body.contains("\"isOK\":\"N\""), refused.body);
		assertEquals("Urgent", marsIF.getIssuePriority(priorityKey).getSummary());
		// the company's type Problem (in the default group) is archived from its row and then taken back, each with its form's own fields
		int problem = marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Problem");
		String row = page.body.substring(page.body.indexOf(">Problem<"));
		assertTrue(b.post("/mars_set/mars_inactive_issue_type", TestWeb.formFields(row, "mars_inactive_issue_type", "", "")).body.contains("\"isOK\":\"Y\""));
		assertEquals("Y", marsIF.getIssueType(problem).getIsArchivedFlag());
		page = b.get("/mars_set/mars_issue_setting");
		row = page.body.substring(page.body.indexOf(">Problem<"));
		assertTrue(b.post("/mars_set/mars_active_issue_type", TestWeb.formFields(row, "mars_active_issue_type", "", "")).body.contains("\"isOK\":\"Y\""));
		assertEquals("N", marsIF.getIssueType(problem).getIsArchivedFlag());
		// the due-date highlight: the days typed are checked, then saved, and the page shows them
		List<String> days = new java.util.ArrayList<>(List.of(TestWeb.formFields(page.body, "mars_save_highlight_setting", "", "")));
		days.addAll(List.of("daysBeforeDueToAlert", "5", "daysBeforeDueToWarn", "2"));
		assertTrue(b.post("/mars_set/mars_validate_highlight_setting", days.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		b.post("/mars_set/mars_save_highlight_setting", days.toArray(new String[0]));
		page = b.get("/mars_set/mars_issue_setting");
		assertTrue(page.body.contains("name=\"daysBeforeDueToAlert\" value=\"5\"") && page.body.contains("name=\"daysBeforeDueToWarn\" value=\"2\""), page.body);
		// a project's issue settings: a type's advanced settings lead to turning the project's quality issues on
		int project = TestWeb.newProject(c, "Plant");
		b.get("/mars_set/p_view_config", "pkey", String.valueOf(project));
		b.get("/mars_set/p_mars_enable");
		assertTrue(b.get("/mars_set/p_mars_enabled").body.contains("<a href=\"p_issue_type_adv_settings?issueTypeKey=" + typeKey(c) + "\">"));
		TestWeb.Page advanced = b.get("/mars_set/p_issue_type_adv_settings", "issueTypeKey", String.valueOf(typeKey(c)));
		assertTrue(advanced.body.contains("<a href=\"mars_quality_issue_enable\">Enable quality issues</a>"), advanced.body);
		b.get("/mars_set/mars_quality_issue_enable");
		assertTrue(TestContext.bean(com.fenmetia.tm.server.ProjectIF.class).getProject(c, project).getProjBase().isQualityIssueEnabled());
		// a quality-issue file (a Word file with the summary's tag) of Bug added from the quality-issue setting, listed on the project's
		// quality-issue page and deleted there
		TestWeb.Page quality = b.get("/mars_set/mars_quality_issue_setting", "issueTypeKey", String.valueOf(typeKey(c)));
		java.io.ByteArrayOutputStream word = new java.io.ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("Summary: $summary");
			doc.write(word);
		}
		TestWeb.Page added = b.upload("/mars_set/mars_upload_tag_file", "file", "leak.docx", word.toByteArray(), TestWeb.formFields(quality.body, "mars_upload_tag_file", "", ""));
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);
		TestWeb.Page files = b.get("/mars_set/mars_quality_issue_download");
		assertTrue(files.body.contains(">leak.docx</a>"), files.body);
		assertTrue(b.post("/mars_set/mars_delete_tag_file", TestWeb.formFields(files.body, "mars_delete_tag_file", "", "")).body.contains("\"isOK\":\"Y\""));
		assertFalse(b.get("/mars_set/mars_quality_issue_download").body.contains(">leak.docx</a>"));
	}

	/** An issue type made through the designer form is stored with its states; a second one of the same name is refused. */
	@Test
	void issueTypeIsDesigned() throws Exception {
		Company c = TestWeb.newCompany("mars_type");
		TestWeb b = new TestWeb();
		b.login(c, "admin", "12345");
		// the add form opened from a group's row of the settings page sends that group: the new type joins it
		java.util.regex.Matcher group = java.util.regex.Pattern.compile("<a href=\"mars_setting_issue_add_type\\?issueTypeGroupKey=(\\d+)\">Add an issue type</a>")
				.matcher(b.get("/mars_type/mars_issue_setting").body);
		assertTrue(group.find());
		TestWeb.Page form = b.get("/mars_type/mars_setting_issue_add_type", "issueTypeGroupKey", group.group(1));
		assertTrue(form.body.contains("action=\"mars_add_issue_type\"") && form.body.contains("<option value=\"Y\">Yes</option>")
				&& !form.body.contains("<td>processing_mode</td>"), form.body);
		String[] fields = typeFields("Leak");
		List<String> typed = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "mars_add_issue_type", "", "")));
		typed.addAll(List.of("typeName", "Leak", "typeDetail", "detail", "issueTypeCodingNo", "", "processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y",
				"status_selection1", "Open", "status_description1", "", "stateSelector", "0", "status_selection2", "Done", "status_description2", "", "stateSelector", "2",
				"priority_name_selection_1", "High", "priority_description_selection_1", ""));
		b.post("/mars_type/mars_add_issue_type", typed.toArray(new String[0]));
		int key = marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Leak");
		assertEquals(List.of("Open", "Done"), marsIF.getIssueStates(key).stream().map(s -> s.getStateName()).toList());
		assertTrue(List.of(marsIF.getIssueTypesGroupContainIssueTypeNameMap(c.getCompanyKey()).get(Integer.parseInt(group.group(1)))).contains("Leak"));
		// archived and taken back from its row of the settings page
		String row = b.get("/mars_type/mars_issue_setting").body;
		row = row.substring(row.indexOf(">Leak<"));
		assertTrue(b.post("/mars_type/mars_inactive_issue_type", TestWeb.formFields(row, "mars_inactive_issue_type", "", "")).body.contains("\"isOK\":\"Y\""));
		assertEquals("Y", marsIF.getIssueType(key).getIsArchivedFlag());
		row = b.get("/mars_type/mars_issue_setting").body;
		row = row.substring(row.indexOf(">Leak<"));
		assertTrue(b.post("/mars_type/mars_active_issue_type", TestWeb.formFields(row, "mars_active_issue_type", "", "")).body.contains("\"isOK\":\"Y\""));
		assertEquals("N", marsIF.getIssueType(key).getIsArchivedFlag());
		// the group's import link: the exported file, posted by its form, fills the add form, which saves a copy of the type in the group
		TestWeb.Page upload = b.get("/mars_type/mars_setting_issue_add_type_by_import", "issueTypeGroupKey", group.group(1));
		byte[] xml = b.get("/mars_type/mars_issue_type_export_template", "issueTypeKey", String.valueOf(key)).bytes;
		TestWeb.Page imported = b.upload("/mars_type/mars_setting_issue_add_type", "file", "Leak.xml", xml, TestWeb.formFields(upload.body, "mars_setting_issue_add_type", "", ""));
		assertTrue(imported.body.contains("action=\"mars_add_issue_type_from_xml\"") && imported.body.contains("name=\"status_selection2\" value=\"Done\""), imported.body);
		List<String> copy = new java.util.ArrayList<>(List.of(TestWeb.formFields(imported.body, "mars_add_issue_type_from_xml", "", "")));
		java.util.regex.Matcher shown = java.util.regex.Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(imported.body.substring(imported.body.indexOf("action=\"mars_add_issue_type_from_xml\"")));
		while (shown.find()) {
			copy.addAll(List.of(shown.group(1), shown.group(1).equals("typeName") ? "Leak copy" : shown.group(2)));
		}
		copy.addAll(List.of("processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "stateSelector", "0", "stateSelector", "2"));
		b.post("/mars_type/mars_add_issue_type_from_xml", copy.toArray(new String[0]));
		int copyKey = marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Leak copy");
		assertEquals(List.of("Open", "Done"), marsIF.getIssueStates(copyKey).stream().map(s -> s.getStateName()).toList());
		assertTrue(List.of(marsIF.getIssueTypesGroupContainIssueTypeNameMap(c.getCompanyKey()).get(Integer.parseInt(group.group(1)))).contains("Leak copy"));
		// the type's settings page: a state added with its form and what the user types, a priority of the type archived
		TestWeb.Page edit = b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key));
		List<String> state = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "mars_issue_type_add_state", "", "")));
		state.addAll(List.of("name", "Waiting", "description", "on hold", "stateType", "0"));
		assertTrue(b.post("/mars_type/mars_issue_type_add_state", state.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		assertEquals(List.of("Open", "Done", "Waiting"), marsIF.getIssueStates(key).stream().map(s -> s.getStateName()).toList());
		String open = edit.body.substring(edit.body.indexOf("<input name=\"name\" value=\"Open\">") - 400);
		List<String> renamed = new java.util.ArrayList<>(List.of(TestWeb.formFields(open, "mars_issue_type_update_state", "", "")));
		renamed.addAll(List.of("name", "New", "description", "", "stateType", "0"));
		assertTrue(b.post("/mars_type/mars_issue_type_update_state", renamed.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		assertEquals(List.of("New", "Done", "Waiting"), marsIF.getIssueStates(key).stream().map(s -> s.getStateName()).toList());
		// the issue list's sort field picked by name
		java.util.regex.Matcher sort = java.util.regex.Pattern.compile("<option value=\"(\\w+)\" >Created at</option>").matcher(edit.body.substring(edit.body.indexOf("name=\"orderSelectIdObjValue\"")));
		assertTrue(sort.find());
		List<String> order = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "save_mars_attribute_data", "", "")));
		order.addAll(List.of("orderSelectIdObjValue", sort.group(1), "currentSortOption", "desc", "appSelectId1ObjValue", "", "appSelectId2ObjValue", "", "appSelectId3ObjValue", ""));
		b.post("/mars_type/save_mars_attribute_data", order.toArray(new String[0]));
		assertTrue(b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key)).body.contains("<option value=\"" + sort.group(1) + "\" selected>Created at</option>"));
		int priorityKey = marsIF.getIssuePriorities(c.getCompanyKey(), key).get(0).getPriorityKey();
		b.post("/mars_type/mars_inactive_issue_type_issue_priority", TestWeb.formFields(edit.body, "mars_inactive_issue_type_issue_priority", "", ""));
		assertEquals("Y", marsIF.getIssuePriority(priorityKey).getIsArchivedFlag());
		// a user attribute of the type, added with the form its add link opens; its link on the type's page opens it, its form renames it,
		// and it offers its selection format; the type's page deletes it
		assertTrue(edit.body.contains("<a href=\"mars_setting_edit_uda?issueTypeKey=" + key + "\">"), edit.body);
		TestWeb.Page addUda = b.get("/mars_type/mars_setting_edit_uda", "issueTypeKey", String.valueOf(key));
		List<String> attribute = new java.util.ArrayList<>(List.of(TestWeb.formFields(addUda.body, "mars_setting_edit_uda", "", "")));
		attribute.addAll(List.of("uda_type", "1", "uda_name", "Cause", "uda_description", "", "uda_selections", ""));
		b.post("/mars_type/mars_setting_edit_uda", attribute.toArray(new String[0]));
		edit = b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key));
		java.util.regex.Matcher uda = java.util.regex.Pattern.compile("<a href=\"mars_setting_edit_uda\\?isUpdate=Y&issueTypeKey=" + key + "&udaRefNo=(\\d+)\">Cause</a>").matcher(edit.body);
		assertTrue(uda.find(), edit.body);
		TestWeb.Page udaPage = b.get("/mars_type/mars_setting_edit_uda", "isUpdate", "Y", "issueTypeKey", String.valueOf(key), "udaRefNo", uda.group(1));
		List<String> renamedUda = new java.util.ArrayList<>(List.of(TestWeb.formFields(udaPage.body, "mars_setting_edit_uda", "", "")));
		renamedUda.addAll(List.of("uda_type", "1", "uda_name", "Root cause", "uda_description", "", "uda_selections", ""));
		b.post("/mars_type/mars_setting_edit_uda", renamedUda.toArray(new String[0]));
		List<com.fenmetia.tm.data.MarsUdaDef> udas = TestContext.bean(com.fenmetia.tm.server.UdaIF.class).getAllMarsUdaDefs(c, key);
		assertEquals(1, udas.size());
		assertEquals("Root cause", udas.get(0).getUdaName());
		edit = b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key));
		assertTrue(edit.body.contains("&udaRefNo=" + uda.group(1) + "\">Root cause</a>"), edit.body);
		assertTrue(udaPage.body.contains("<a href=\"mars_uda_selection_download_format?issueTypeKey=" + key + "&udaRefNo=" + uda.group(1) + "\">"), udaPage.body);
		TestWeb.Page format = b.get("/mars_type/mars_uda_selection_download_format", "issueTypeKey", String.valueOf(key), "udaRefNo", uda.group(1));
		assertTrue(format.contentType.startsWith("application/vnd.ms-excel"), format.contentType);
		String udaRow = edit.body.substring(edit.body.indexOf(">Root cause</a>"));
		assertTrue(b.post("/mars_type/mars_delete_issue_uda", TestWeb.formFields(udaRow, "mars_delete_issue_uda", "", "")).body.contains("\"isOK\":\"Y\""));
		assertFalse(b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key)).body.contains(">Root cause</a>"));
		// a built-in field opened from its link on the type's page is renamed by its form; the type's page shows the new name
		TestWeb.Page bia = b.get("/mars_type/mars_setting_edit_bia", "isUpdate", "Y", "issueTypeKey", String.valueOf(key), "biaRefNo", "6005");
		assertTrue(edit.body.contains("<a href=\"mars_setting_edit_bia?isUpdate=Y&issueTypeKey=" + key + "&biaRefNo=6005\">Priority</a>"), edit.body);
		List<String> renamedBia = new java.util.ArrayList<>(List.of(TestWeb.formFields(bia.body, "mars_setting_edit_bia", "", "")));
		renamedBia.addAll(List.of("bia_name", "Urgency", "bia_description", "how soon"));
		b.post("/mars_type/mars_setting_edit_bia", renamedBia.toArray(new String[0]));
		assertTrue(b.get("/mars_type/mars_setting_issue_edit_type", "issueTypeKey", String.valueOf(key)).body.contains("&biaRefNo=6005\">Urgency</a>"));
		// the quality-issue setting names the tag of the type's summary
		TestWeb.Page quality = b.get("/mars_type/mars_quality_issue_setting", "issueTypeKey", String.valueOf(key));
		List<String> tag = new java.util.ArrayList<>(List.of(TestWeb.formFields(quality.body.substring(quality.body.indexOf("<td>Summary</td>")), "mars_save_issue_tag", "", "")));
		tag.addAll(List.of("tagName", "SUMMARY"));
		TestWeb.Page saved = b.post("/mars_type/mars_save_issue_tag", tag.toArray(new String[0]));
		assertTrue(saved.body.contains("\"newTagName\":\"SUMMARY\""), saved.body);
		assertEquals("SUMMARY", marsIF.getMarsBiaTag(c.getCompanyKey(), key, 6000).getBiaTagName());
		TestWeb.Page again = b.post("/mars_type/mars_add_issue_type", fields);
		assertTrue(again.body.contains("class=\"validation\""), again.body);
	}

	/** The print preview shows the issue. */
	@Test
	void issuePrintPreviewShowsIssue() throws Exception {
		Company c = TestWeb.newCompany("mars_prt");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Broken hinge");
		TestWeb.Page p = b.get("/mars_prt/mars_issue_print_preview", "issueObjKey", String.valueOf(key));
		assertTrue(p.body.contains("Broken hinge") && p.body.contains("mars_issue_download_pdfform"), p.body);
		// each built-in attribute is labelled with what the code stores under it
		assertTrue(p.body.contains("data-refno=\"6000\">Summary<") && p.body.contains("data-refno=\"6002\">Issue type<")
				&& p.body.contains("data-refno=\"6005\">Priority<") && p.body.contains("data-refno=\"6027\">Issue ID<"), p.body);
	}

	/** The time-sheet page of an issue, and the report query page lists the issue type that records hours. */
	@Test
	void issueTimeSheetPages() throws Exception {
		Company c = TestWeb.newCompany("ts");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Paint door");
		TestWeb.Page p = b.get("/ts/mars_issue_update_time_sheet", "issueObjKey", String.valueOf(key));
		assertTrue(p.body.contains("Paint door") && p.body.contains("issue_time_sheet/save"), p.body);
		TestWeb.Page q = b.get("/ts/mars_issue_time_sheet_report1_query_condition");
		assertTrue(q.body.contains(">Bug<") && q.body.contains("action=\"mars_issue_time_sheet_report1\"") && q.body.contains("<td>Query range</td>")
				&& !q.body.contains("<td>query_scope</td>"), q.body);
		// the users by name, from the table of add_users_with_filter that the form's script brings in, the range as a labelled choice
		TestWeb.Page q2 = b.get("/ts/mars_issue_time_sheet_report2_query_condition");
		assertTrue(q2.body.contains("<div data-pick=\"add_users_with_filter\" data-keys=\"query_scope\" data-names=\"textUserName\">")
				&& q2.body.contains("<option value=\"pw\" selected>Previous week</option>") && !q2.body.contains("<input name=\"query_scope\""), q2.body);
		java.util.regex.Matcher picked = java.util.regex.Pattern.compile("name=\"users\" value=\"(\\d+)\"></td><td>admin</td><td>([^<]+)</td>")
				.matcher(b.get("/ts/add_users_with_filter").body);
		assertTrue(picked.find());
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(q2.body, "mars_issue_time_sheet_report2", "query_scope", picked.group(1))));
		fields.set(fields.indexOf("textUserName") + 1, picked.group(2));
		fields.addAll(List.of("issue_type_key", String.valueOf(typeKey(c)), "query_range_type", "pw", "show_states", "all"));
		// the report's query travels in the field q as the save handler decodes it
		TestWeb.Page report = b.post("/ts/mars_issue_time_sheet_report2", fields.toArray(new String[0]));
		java.util.regex.Matcher field = java.util.regex.Pattern.compile("name=\"q\" value=\"([^\"]*)\"").matcher(report.body);
		assertTrue(field.find(), report.body);
		TestWeb.Page saved = b.post("/ts/mars_issue_time_sheet_report_save", "report_key", "0", "report_type", "7", "q", field.group(1),
				"report_name", "Hours");
		assertTrue(saved.body.contains("The time report has been saved."), saved.body);
	}

	/** A meeting scheduled through the form is found by the meeting search; one without a subject is refused. */
	@Test
	void meetingIsScheduledAndFound() throws Exception {
		Company c = TestWeb.newCompany("mars_meet");
		TestWeb b = site(c);
		TestWeb.Page form = b.get("/mars_meet/mars_add_meeting");
		assertTrue(form.body.contains("action=\"mars_do_add_meeting\""), form.body);
		String day = java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		TestWeb.Page refused = b.post("/mars_meet/mars_do_add_meeting", "summary", "", "meeting_date", day, "start_time_hh", "9",
				"start_time_mm", "0", "duration_hh", "1", "duration_mm", "0", "meeting_room_key", "0", "other_location", "Hall",
				"is_project_meeting", "N", "repeat_type", "0");
		assertTrue(refused.body.contains("class=\"validation\""), refused.body);
		String level = String.valueOf(marsIF.getMeetingClassifications(c.getCompanyKey()).get(0).getClassificationKey());
		assertTrue(form.body.contains("value=\"" + level + "\""), form.body);
		b.post("/mars_meet/mars_do_add_meeting", "summary", "Weekly review", "meeting_date", day, "start_time_hh", "9",
				"start_time_mm", "0", "duration_hh", "1", "duration_mm", "0", "meeting_room_key", "0", "other_location", "Hall",
				"classification_key", level, "is_project_meeting", "N", "repeat_type", "0");
		b.post("/mars_meet/mars_do_add_meeting", "summary", "Crane review", "meeting_date", day, "start_time_hh", "10",
				"start_time_mm", "0", "duration_hh", "1", "duration_mm", "0", "meeting_room_key", "0", "other_location", "Hall",
				"classification_key", level, "is_project_meeting", "N", "repeat_type", "0");
		TestWeb.Page list = b.get("/mars_meet/mars_search_meeting");
		assertTrue(list.body.contains("Weekly review") && list.body.contains("<td>" + day.replace("/", "-") + " 9:00</td>"), list.body);
		// The list's link opens that meeting, not the one opened last; from there to its edit page: a note, an invitee picked by name,
		// a guest typed in, an issue picked from the issue search
		java.util.regex.Matcher row = java.util.regex.Pattern.compile("<a href=\"(mars_meeting_instance_overview\\?\\w+=(\\d+))\">Weekly review</a>").matcher(list.body);
		assertTrue(row.find(), list.body);
		String instance = row.group(2);
		TestWeb.Page overview = b.get("/mars_meet/" + row.group(1));
		assertTrue(overview.body.contains("<td>Weekly review</td>") && overview.body.contains("<a href=\"mars_edit_meeting?meetingInstanceID=" + instance + "\">"), overview.body);
		TestWeb.Page edit = b.get("/mars_meet/mars_edit_meeting", "meetingInstanceID", instance);
		assertTrue(edit.body.contains("<div data-pick=\"add_users_with_filter\" data-keys=\"userKeys\">") && edit.body.contains("<div data-pick=\"mars_search_issue\" data-keys=\"issueKeys\">"), edit.body);
		List<String> note = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "mars_update_meeting_note", "", "")));
		note.addAll(List.of("note", "Bring the plans"));
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_meet/mars_update_meeting_note", note.toArray(new String[0])).body).getString("isOK"));
		ModuleAppWebTest.newUser(c, "guide");
		String guide = TestContext.bean(UserIF.class).getUserByUserID(c, "guide").getUserName();
		b.post("/mars_meet/mars_add_meeting_attendant", TestWeb.formFields(edit.body, "mars_add_meeting_attendant", "userKeys",
				pickedUser(b, c, guide) + "," + pickedUser(b, c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserName())));
		List<String> guest = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "mars_add_meeting_ext_attendant", "", "")));
		guest.addAll(List.of("name", "Ann Visitor", "company", "Harbour Ltd", "title", "", "email", "ann@example.com", "phone", "", "phoneExt", "", "moblie", ""));
		b.post("/mars_meet/mars_add_meeting_ext_attendant", guest.toArray(new String[0]));
		b.post("/mars_meet/mars_setting_edit_default_security_level", "issueTypeKey", String.valueOf(typeKey(c)), "doUpdate", "Y", "default_security_level", "N");
		addIssue(b, c, "Loose rail");
		java.util.regex.Matcher issue = java.util.regex.Pattern.compile("name=\"selectGroup\" value=\"(\\d+)\"></td><td><a href=\"mars_issue_overview\\?objKey=\\d+\">Loose rail<")
				.matcher(b.get("/mars_meet/mars_search_issue").body);
		assertTrue(issue.find());
		b.post("/mars_meet/mars_add_meeting_discussion", TestWeb.formFields(edit.body, "mars_add_meeting_discussion", "issueKeys", issue.group(1)));
		edit = b.get("/mars_meet/mars_edit_meeting", "meetingInstanceID", instance);
		assertTrue(edit.body.contains("Bring the plans") && edit.body.contains("<tr><td>" + guide + "</td>") && edit.body.contains("<tr><td>Ann Visitor</td><td>Guest</td>")
				&& edit.body.contains("<tr><td>Loose rail</td>"), edit.body);
		// the guest is taken off again
		String guestRow = edit.body.substring(edit.body.indexOf("<tr><td>Ann Visitor</td>"));
		b.post("/mars_meet/mars_delete_meeting_ext_attendant", TestWeb.formFields(guestRow, "mars_delete_meeting_ext_attendant", "", ""));
		assertFalse(b.get("/mars_meet/mars_edit_meeting", "meetingInstanceID", instance).body.contains("Ann Visitor"));
		// the meeting's page leads to the issue discussed (mars_resolve_issue), to its notices and their form, and to the meeting series
		overview = b.get("/mars_meet/" + row.group(1));
		java.util.regex.Matcher discussed = java.util.regex.Pattern.compile("<a href=\"(mars_resolve_issue\\?[^\"]+)\">Loose rail</a>").matcher(overview.body);
		assertTrue(discussed.find(), overview.body);
		assertTrue(b.get("/mars_meet/" + discussed.group(1)).body.contains("<td>Loose rail</td>"));
		// a user who may not view the (internal) issue is not shown it through the discussion either
		ModuleAppWebTest.newUser(c, "stranger");
		TestWeb stranger = new TestWeb();
		stranger.login(c, "stranger", "Plain!Pass1");
		TestWeb.Page hidden = stranger.get("/mars_meet/" + discussed.group(1));
		assertFalse(hidden.body.contains("Loose rail"), hidden.body);
		assertTrue(overview.body.contains("<a href=\"mars_meeting_notification_setting\">"), overview.body);
		TestWeb.Page notices = b.get("/mars_meet/mars_meeting_notification_setting");
		assertTrue(notices.body.contains("<p>Weekly review</p>") && notices.body.contains("<a href=\"mars_meeting_update_notification_setting\">"), notices.body);
		TestWeb.Page noticeForm = b.get("/mars_meet/mars_meeting_update_notification_setting");
		assertTrue(noticeForm.body.contains("name=\"meeting_alarm_when\" value=\"2\">1 day before") && noticeForm.body.contains("name=\"meeting_alarm_to\" value=\"18\">Attendees"), noticeForm.body);
		List<String> alarm = new java.util.ArrayList<>(List.of(TestWeb.formFields(noticeForm.body, "mars_meeting_do_update_notification_setting", "", "")));
		alarm.addAll(List.of("meeting_alarm_flag", "Y", "meeting_alarm_when", "2", "meeting_alarm_to", "18", "meeting_alarm_email_list", ""));
		b.post("/mars_meet/mars_meeting_do_update_notification_setting", alarm.toArray(new String[0]));
		assertEquals("2", marsIF.getMeetingInstance(Integer.parseInt(instance), c).getMeetingInstanceBase().getMeetingAlarmWhen());
		assertTrue(b.get("/mars_meet/mars_meeting_notification_setting").body.contains("1 day before"));
		java.util.regex.Matcher series = java.util.regex.Pattern.compile("<a href=\"(mars_meeting_overview\\?meetingObjKey=\\d+)\">Meeting series</a>").matcher(overview.body);
		assertTrue(series.find(), overview.body);
		assertTrue(b.get("/mars_meet/" + series.group(1)).body.contains("<td>Weekly review</td>"));
		// A custom report's query takes issues of meetings picked by name from choice_meetings (meeting_key)
		TestWeb.Page report = b.get("/mars_meet/mr_new", "new", "Y");
		assertTrue(report.body.contains("<div data-pick=\"choice_meetings\" data-keys=\"meeting_key\">"), report.body);
		TestWeb.Page meetings = b.get("/mars_meet/choice_meetings");
		assertTrue(meetings.body.contains("name=\"meetings\" value=\"" + instance + "\"></td><td>Weekly review</td>"), meetings.body);
		List<String> query = new java.util.ArrayList<>(List.of(TestWeb.formFields(report.body, "mr_trans_to", "meeting_key", instance)));
		query.addAll(List.of("issue_type", String.valueOf(typeKey(c)), "issue_source_meeting", "Y", "mr_set_layout", "OK"));
		assertTrue(b.post("/mars_meet/mr_trans_to", query.toArray(new String[0])).body.contains("value=\"nowInSetLayout\""));
	}

	/** The query step of a new custom report leads to the layout step; a query without an issue source is refused. */
	@Test
	void customReportWizard() throws Exception {
		Company c = TestWeb.newCompany("mars_rep");
		TestWeb b = site(c);
		TestWeb.Page form = b.get("/mars_rep/mr_new", "new", "Y");
		assertTrue(form.body.contains("action=\"mr_trans_to\"") && form.body.contains(">Bug<"), form.body);
		String type = String.valueOf(typeKey(c));
		TestWeb.Page refused = b.post("/mars_rep/mr_trans_to", "fromWhere", "nowInSetQuery", "issue_type", type, "mr_set_layout", "OK");
		assertTrue(refused.body.contains("class=\"validation\"") && refused.body.contains("value=\"nowInSetQuery\""), refused.body);
		TestWeb.Page layout = b.post("/mars_rep/mr_trans_to", "fromWhere", "nowInSetQuery", "report_type", "5", "issue_type", type,
				"issue_source_nonProj", "Y", "mr_set_layout", "OK");
		assertTrue(layout.body.contains("value=\"nowInSetLayout\""), layout.body);
		// the menu command of the first step brings the cached query back
		assertTrue(b.get("/mars_rep/mr_re_edit").body.contains("name=\"issue_source_nonProj\" value=\"Y\" checked"));
		// the report type the form sends, and the attributes chosen on the layout step, show the issue
		assertTrue(form.body.contains("name=\"report_type\" value=\"5\""), form.body);
		addIssue(b, c, "Cracked pane");
		assertTrue(layout.body.contains("name=\"show_issue_attr\" value=\"6000\"></td><td>Summary<"), layout.body);
		TestWeb.Page view = b.post("/mars_rep/mr_trans_to", "fromWhere", "nowInSetLayout", "show_issue_attr", "6000", "mr_view", "OK");
		assertTrue(view.body.contains("<th>Summary</th>") && view.body.contains("Cracked pane"), view.body);
		// the report's Save button sends save, which the handler reads before storing the report
		assertTrue(view.body.contains("<input type=\"submit\" name=\"save\""), view.body);
		// the grouping step offers the attributes by name and their order in words; the report groups by the one picked
		TestWeb.Page grouping = b.post("/mars_rep/mr_trans_to", "fromWhere", "nowInSetLayout", "show_issue_attr", "6000", "mr_grouping", "OK");
		java.util.regex.Matcher byType = java.util.regex.Pattern.compile("<option value=\"(\\d+)\">Issue type</option>").matcher(grouping.body);
		assertTrue(byType.find() && grouping.body.contains("<select name=\"grouping1\">") && grouping.body.contains("<select name=\"sorting3_Order\">")
				&& grouping.body.contains("<option value=\"D\">Descending</option>") && !grouping.body.contains("name=\"grouping_attrs\""), grouping.body);
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(grouping.body, "mr_trans_to", "", "")));
		fields.addAll(List.of("grouping1", byType.group(1), "grouping1_Order", "D", "mr_view", "OK"));
		b.post("/mars_rep/mr_trans_to", fields.toArray(new String[0]));
		b.post("/mars_rep/mr_save", "report_name", "Panes", "save", "Save");
		int admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
		assertTrue(marsIF.getMarsReportsByUser(c.getCompanyKey(), admin).stream().anyMatch(r -> "Panes".equals(r.getReportName())
				&& (byType.group(1) + "-D,").equals(r.getGroupingAttrs())));
		// The report list's mail link opens the mail form: who, when and how often in words, the fields AutoEmailInfo reads
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"mrae_new\\?report_key=(\\d+)\">").matcher(b.get("/mars_rep/mars_reports_main").body);
		assertTrue(link.find());
		TestWeb.Page mail = b.get("/mars_rep/mrae_new", "report_key", link.group(1));
		assertTrue(mail.body.contains("name=\"email_to\" value=\"4\"") && mail.body.contains("Myself") && mail.body.contains("<option value=\"2\">Every week</option>")
				&& mail.body.contains("name=\"email_time_hh\"") && !mail.body.contains("name=\"email_time\""), mail.body);
		List<String> mailFields = new java.util.ArrayList<>(List.of(TestWeb.formFields(mail.body, "mrae_do_new", "", "")));
		mailFields.addAll(List.of("email_to", "4", "extra_email_list", "", "email_time_hh", "8", "email_time_mm", "30", "repeat_type", "2",
				"repeat_weekday", "2", "day_in_month_day", "1"));
		b.post("/mars_rep/mrae_do_new", mailFields.toArray(new String[0]));
		com.fenmetia.tm.data.MarsReport mailed = marsIF.getMarsReport(Integer.parseInt(link.group(1)));
		assertEquals(830, mailed.getEmailTime());
		assertEquals(2, mailed.getRepeatType());
		assertEquals("2", mailed.getRepeatModifier());
		assertEquals("4", mailed.getEmailTo());
		// read back on the change form
		TestWeb.Page upd = b.get("/mars_rep/mrae_upd", "report_key", link.group(1));
		assertTrue(upd.body.contains("name=\"email_to\" value=\"4\" checked") && upd.body.contains("<option value=\"2\" selected>Every week</option>")
				&& upd.body.contains("name=\"repeat_weekday\" value=\"2\" checked") && upd.body.contains("name=\"email_time_mm\" value=\"30\""), upd.body);
		// the report list's row of the saved report: its edit link reopens the wizard's query, its schedule link shows the mail, its button makes it a frequent report
		String rk = link.group(1);
		TestWeb.Page reports = b.get("/mars_rep/mars_reports_main");
		assertTrue(reports.body.contains("<a href=\"mr_edit_saved?report_key=" + rk + "\">Edit</a>")
				&& reports.body.contains("<a href=\"mrae_view?report_key=" + rk + "\">Mail schedule</a>") && reports.body.contains("value=\"Add to frequent reports\""), reports.body);
		assertTrue(b.get("/mars_rep/mr_edit_saved", "report_key", rk).body.contains("name=\"issue_source_nonProj\" value=\"Y\" checked"));
		assertTrue(b.get("/mars_rep/mrae_view", "report_key", rk).body.contains("<option value=\"2\" selected>Every week</option>"));
		TestWeb.Page freq = b.post("/mars_rep/mars_report_to_freq_report", TestWeb.formFields(reports.body, "mars_report_to_freq_report", "", ""));
		assertEquals("Y", new org.json.JSONObject(freq.body).getString("isOK"));
		assertTrue(marsIF.getMarsReport(Integer.parseInt(rk)).isFreqForUser(admin));
		assertTrue(b.get("/mars_rep/mars_reports_main").body.contains("value=\"Remove from frequent reports\""));
		// the saved report's page mails it now (JSON) to the user and the address typed
		com.fenmetia.tm.TestMail.start();
		TestWeb.Page applied = b.get("/mars_rep/mr_apply_saved", "report_key", rk);
		assertTrue(applied.body.contains("<a href=\"mars_report_email_notification?report_key=" + rk + "\">Mail the report now</a>"), applied.body);
		TestWeb.Page now = b.get("/mars_rep/mars_report_email_notification", "report_key", rk);
		List<String> sendNow = new java.util.ArrayList<>(List.of(TestWeb.formFields(now.body, "mars_report_do_email_notification", "", "")));
		sendNow.addAll(List.of("extraEmailTo", "boss@mars.test"));
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_rep/mars_report_do_email_notification", sendNow.toArray(new String[0])).body).getString("isOK"));
		assertEquals(1, com.fenmetia.tm.TestMail.messagesTo("boss@mars.test").size());
		// The report shared with a user is listed on the user's report page, made one of the user's frequent reports there and declined there
		ModuleAppWebTest.newUser(c, "reader");
		TestWeb.Page share = b.get("/mars_rep/edit_shared_report_setting?report_key=" + rk + "&report_type=1");
		assertTrue(b.get("/mars_rep/mars_reports_main").body.contains("edit_shared_report_setting?report_key=" + rk + "&report_type=1"));
		b.post("/mars_rep/do_edit_shared_report_setting", java.util.stream.Stream.concat(java.util.Arrays.stream(
				TestWeb.formFields(share.body, "do_edit_shared_report_setting", "", "")), java.util.stream.Stream.of("groupUsers", "reader")).toArray(String[]::new));
		TestWeb reader = new TestWeb();
		reader.login(c, "reader", "Plain!Pass1");
		TestWeb.Page shared = reader.get("/mars_rep/mars_reports_main");
		assertTrue(shared.body.contains("<tr><td>Panes</td>") && shared.body.contains("value=\"Reject\""), shared.body);
		com.fenmetia.tm.server.SharedReportIF sharedReportIF = TestContext.bean(com.fenmetia.tm.server.SharedReportIF.class);
		int readerKey = TestContext.bean(UserIF.class).getUserByUserID(c, "reader").getUserKey();
		reader.post("/mars_rep/shared_report_to_freq_report", TestWeb.formFields(shared.body, "shared_report_to_freq_report", "", ""));
		assertEquals(1, sharedReportIF.findFreqSharedReportByUser(c.getCompanyKey(), readerKey).size());
		reader.post("/mars_rep/reject_shared_report", TestWeb.formFields(shared.body, "reject_shared_report", "", ""));
		assertTrue(sharedReportIF.getSharedUserKeysByParentReportKey(c.getCompanyKey(), Integer.parseInt(rk)).isEmpty());
		assertFalse(reader.get("/mars_rep/mars_reports_main").body.contains("<tr><td>Panes</td>"));
	}

	/** A new approval report asks for its conditions. */
	@Test
	void taskFlowReportQueryForm() throws Exception {
		Company c = TestWeb.newCompany("tfr");
		TestWeb b = site(c);
		TestWeb.Page p = b.get("/tfr/mars_taskflow_report_new", "new", "Y");
		// the form goes through the step that caches the query, then to the view
		assertTrue(p.body.contains("action=\"mars_taskflow_report_save_trans_to\"") && p.body.contains("name=\"fromWhere\" value=\"nowInSetQuery\"")
				&& p.body.contains("name=\"mars_taskflow_report_view\""), p.body);
		String type = p.body.replaceAll("(?s).*<option value=\"(\\d+)\".*", "$1");
		TestWeb.Page view = b.post("/tfr/mars_taskflow_report_save_trans_to", "fromWhere", "nowInSetQuery", "report_type", "8",
				"issue_type", type, "mars_taskflow_report_view", "OK");
		assertTrue(view.body.contains("action=\"mars_taskflow_report_save\"") && view.body.contains("<input type=\"submit\" name=\"save\""), view.body);
		b.post("/tfr/mars_taskflow_report_save", "report_name", "Approvals", "report_key", "", "save", "Save");
		int admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
		assertTrue(marsIF.getMarsReportsByUser(c.getCompanyKey(), admin).stream().anyMatch(r -> "Approvals".equals(r.getReportName())));
	}

	/** Menu commands that name a dialog form: mars_edit_issue_k shows the edit form, mars_search_issue_k the search. */
	@Test
	void dialogMenuCommands() throws Exception {
		Company c = TestWeb.newCompany("mars_menu");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Loose rail");
		TestWeb.Page edit = b.get("/mars_menu/mars_edit_issue_k", "issueObjKey", String.valueOf(key));
		assertTrue(edit.body.contains("action=\"mars_do_edit_issue\"") && edit.body.contains("Loose rail"), edit.body);
		TestWeb.Page search = b.post("/mars_menu/mars_search_issue_k", "do_query", "true", "qs_summary", "Loose", "qs_state", "");
		assertTrue(search.body.contains("Loose rail"), search.body);
	}

	/** The issue's print form comes as a PDF drawn by headless Chromium, and as a Word form holding the issue. */
	@Test
	void issuePdfForm() throws Exception {
		Company c = TestWeb.newCompany("mars_pdf");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Bent frame");
		TestWeb.Page pdf = b.get("/mars_pdf/mars_issue_download_pdfform", "issueObjKey", String.valueOf(key));
		assertTrue(pdf.body.startsWith("%PDF"), pdf.toString());
		TestWeb.Page word = b.get("/mars_pdf/mars_issue_download_wordform", "issueObjKey", String.valueOf(key));
		assertTrue(word.bytes.length > 2 && word.bytes[0] == 'P' && word.bytes[1] == 'K', word.toString());
		try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(word.bytes)))) {
			assertTrue(text.getText().contains("Bent frame"), text.getText());
		}
	}

	/** The draft minutes of a meeting are checked out and exported as a spreadsheet. */
	@Test
	void meetingMinutesAreExported() throws Exception {
		Company c = TestWeb.newCompany("mars_mm");
		TestWeb b = site(c);
		String day = java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		String level = String.valueOf(marsIF.getMeetingClassifications(c.getCompanyKey()).get(0).getClassificationKey());
		b.post("/mars_mm/mars_do_add_meeting", "summary", "Handover", "meeting_date", day, "start_time_hh", "9",
				"start_time_mm", "0", "duration_hh", "1", "duration_mm", "0", "meeting_room_key", "0", "other_location", "Hall",
				"classification_key", level, "is_project_meeting", "N", "repeat_type", "0");
		TestWeb.Page minutes = b.get("/mars_mm/mars_checkout_draft_meeting_minute");
		assertTrue(minutes.body.contains("action=\"mars_do_edit_meeting_minute\"") && minutes.body.contains("Handover"), minutes.body);
		String mm = minutes.body.replaceAll("(?s).*name=\"mmObjKey\" value=\"(\\d+)\".*", "$1");
		// the minutes discuss an issue picked from the issue search; its note and resolution are written on the minutes; the host is marked present
		addIssue(b, c, "Worn step");
		java.util.regex.Matcher issue = java.util.regex.Pattern.compile("name=\"selectGroup\" value=\"(\\d+)\"></td><td><a href=\"mars_issue_overview\\?objKey=\\d+\">Worn step<")
				.matcher(b.get("/mars_mm/mars_search_issue").body);
		assertTrue(issue.find() && minutes.body.contains("<div data-pick=\"mars_search_issue\" data-keys=\"issueKeys\">"), minutes.body);
		b.post("/mars_mm/mars_add_meeting_discussion", TestWeb.formFields(minutes.body, "mars_add_meeting_discussion", "issueKeys", issue.group(1)));
		minutes = b.get("/mars_mm/mars_edit_meeting_minute");
		List<String> resolution = new java.util.ArrayList<>(List.of(TestWeb.formFields(minutes.body, "mars_update_meeting_resolution", "", "")));
		resolution.addAll(List.of("note", "Slippery", "resolution", "Replace the tread"));
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_mm/mars_update_meeting_resolution", resolution.toArray(new String[0])).body).getString("isOK"));
		minutes = b.get("/mars_mm/mars_edit_meeting_minute");
		assertTrue(minutes.body.contains(">Worn step</a></td>") && minutes.body.contains(">Replace the tread</textarea>"), minutes.body);
		// the discussion's row leads to the issue raised in the meeting (mars_resolve_issue)
		java.util.regex.Matcher discussed = java.util.regex.Pattern.compile("<a href=\"(mars_resolve_issue\\?[^\"]+)\">Worn step</a>").matcher(minutes.body);
		assertTrue(discussed.find(), minutes.body);
		assertTrue(b.get("/mars_mm/" + discussed.group(1)).body.contains("<td>Worn step</td>"));
		String instance = minutes.body.replaceAll("(?s).*name=\"meetingInstanceID\" value=\"(\\d+)\".*", "$1");
		String adminName = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserName();
		b.post("/mars_mm/mars_add_meeting_attendant", TestWeb.formFields(b.get("/mars_mm/mars_edit_meeting", "meetingInstanceID", instance).body,
				"mars_add_meeting_attendant", "userKeys", pickedUser(b, c, adminName)));
		minutes = b.get("/mars_mm/mars_edit_meeting_minute");
		assertTrue(minutes.body.contains("<tr><td>" + adminName + "</td><td>No</td>"), minutes.body);
		b.post("/mars_mm/mars_record_meeting_attendant", TestWeb.formFields(minutes.body, "mars_record_meeting_attendant", "", ""));
		assertTrue(b.get("/mars_mm/mars_edit_meeting_minute").body.contains("<tr><td>" + adminName + "</td><td>Yes</td>"));
		// A file attached on the publish page of the minutes is listed there with its preview and download, and deleted there
		String publish = b.get("/mars_mm/mars_publish_meeting_minute").body;
		b.upload("/mars_mm/attachment_create_attachment", "file", "agenda.txt", "items".getBytes(), TestWeb.formFields(publish,
				"attachment_create_attachment", "", ""));
		publish = b.get("/mars_mm/mars_publish_meeting_minute").body;
		String file = publish.replaceAll("(?s).*<a href=\"attachment_preview_attachment\\?attachmentObjKey=(\\d+)\">agenda.txt</a>.*", "$1");
		assertEquals("items", b.get("/mars_mm/attachment_download_attachment?attachmentObjKey=" + file).body);
		b.post("/mars_mm/attachment_delete_attachment", TestWeb.formFields(publish, "attachment_delete_attachment", "", ""));
		assertTrue(!b.get("/mars_mm/mars_publish_meeting_minute").body.contains("agenda.txt"));
		TestWeb.Page xlsx = b.get("/mars_mm/mars_export_meeting_minute", "mmObjKey", mm);
		assertEquals(200, xlsx.status);
		assertTrue(xlsx.bytes.length > 2 && xlsx.bytes[0] == 'P' && xlsx.bytes[1] == 'K', xlsx.toString());
	}

	/** An issue type's processes in a project: none involved and default, as the involvement form posts it. */
	@Test
	void projectIssueProcessInvolvement() throws Exception {
		Company c = TestWeb.newCompany("inv");
		TestWeb b = site(c);
		int project = TestWeb.newProject(c, "Bridge");
		String type = String.valueOf(typeKey(c));
		TestWeb.Page form = b.get("/inv/mars_process_involving", "pkey", String.valueOf(project), "issue_type_key", type);
		assertTrue(form.body.contains("action=\"mars_do_process_involving\"") && form.body.contains("Bug"), form.body);
		b.post("/inv/mars_do_process_involving", "issue_type_key", type, "isInvolved", "-999", "isDefault", "-999",
				"send_email_notify_flag", "N");
		List<com.fenmetia.tm.data.IssueProcess> processes = marsIF.getIssueProcesses(project, typeKey(c));
		assertEquals(1, processes.size());
		assertEquals(-999, processes.get(0).getProcessKey());
		assertTrue(processes.get(0).isDefaultProcess());
		// the project's issue settings hide and show the type's menu item, and add, rename, move up and delete a menu group
		int ck = c.getCompanyKey(), bug = typeKey(c);
		b.get("/inv/p_view_config", "pkey", String.valueOf(project));
		b.get("/inv/p_mars_enable");
		TestWeb.Page settings = b.get("/inv/p_mars_enabled");
		b.post("/inv/p_mars_inactive_issue_app_type", TestWeb.formFields(settings.body.substring(settings.body.indexOf("<tr><td>Bug</td>")), "p_mars_inactive_issue_app_type", "", ""));
		assertTrue(marsIF.getProjIssueTypes(ck, project, true).stream().anyMatch(t -> t.getIssueTypeKey() == bug && t.isArchivedApp()));
		settings = b.get("/inv/p_mars_enabled");
		assertTrue(settings.body.substring(settings.body.indexOf("<tr><td>Bug</td>")).contains("Hidden <form method=\"post\" action=\"p_mars_active_issue_app_type\""), settings.body);
		b.post("/inv/p_mars_active_issue_app_type", TestWeb.formFields(settings.body, "p_mars_active_issue_app_type", "", ""));
		assertTrue(marsIF.getProjIssueTypes(ck, project, true).stream().anyMatch(t -> t.getIssueTypeKey() == bug && !t.isArchivedApp()));
		b.post("/inv/p_mars_menu_group_add", "menuGroupName", "Site");
		settings = b.get("/inv/p_mars_enabled");
		String site = settings.body.substring(settings.body.indexOf("<tr><td>Site</td>"));
		List<String> rename = new java.util.ArrayList<>(List.of(TestWeb.formFields(site, "p_mars_menu_group_rename", "", "")));
		rename.addAll(List.of("menuGroupName", "Yard"));
		b.post("/inv/p_mars_menu_group_rename", rename.toArray(new String[0]));
		settings = b.get("/inv/p_mars_enabled");
		String yard = settings.body.substring(settings.body.indexOf("<tr><td>Yard</td>"));
		b.post("/inv/p_mars_menu_group_reorder", TestWeb.formFields(yard, "p_mars_menu_group_reorder", "", ""));
		assertEquals("Yard", marsIF.getIssueTypeMenuGroups(ck, project).get(0).getMenuGroupName());
		settings = b.get("/inv/p_mars_enabled");
		b.post("/inv/p_mars_menu_group_delete", TestWeb.formFields(settings.body.substring(settings.body.indexOf("<tr><td>Yard</td>")), "p_mars_menu_group_delete", "", ""));
		assertTrue(marsIF.getIssueTypeMenuGroups(ck, project).stream().noneMatch(g -> "Yard".equals(g.getMenuGroupName())));
	}

	/** The batch-create window of a project offers the sample sheet; a file that is no spreadsheet is refused. */
	@Test
	void projectIssueBatchCreate() throws Exception {
		Company c = TestWeb.newCompany("mars_xls");
		TestWeb b = site(c);
		int project = TestWeb.newProject(c, "Tower");
		String type = String.valueOf(typeKey(c));
		b.get("/mars_xls/mars_process_involving", "pkey", String.valueOf(project), "issue_type_key", type);
		TestWeb.Page window = b.get("/mars_xls/p_view_issue_batch_create_k", "issueTypeKey", type, "projObjKey", String.valueOf(project));
		assertTrue(window.body.contains("p_download_issue_sample_xls?issueTypeKey=" + type), window.body);
		TestWeb.Page sample = b.get("/mars_xls/p_download_issue_sample_xls", "issueTypeKey", type);
		assertTrue(sample.bytes.length > 8 && (sample.bytes[0] & 0xff) == 0xD0 && (sample.bytes[1] & 0xff) == 0xCF, sample.toString());
		// its explanations and column types are words from the bundles, no raw keys
		for (org.apache.poi.ss.usermodel.Row row : org.apache.poi.ss.usermodel.WorkbookFactory.create(new ByteArrayInputStream(sample.bytes)).getSheetAt(0)) {
			for (org.apache.poi.ss.usermodel.Cell cell : row) {
				String text = cell.toString();
				assertFalse(text.startsWith("wm.label.") || text.startsWith("mars.uda_type."), text);
			}
		}
		TestWeb.Page refused = b.upload("/mars_xls/p_import_issue_from_xls", "file", "notes.txt", "not a sheet".getBytes(),
				"issueTypeKey", type, "projObjKey", String.valueOf(project));
		assertTrue(refused.body.contains("\"isOK\":\"N\""), refused.body);
		// the type's row of the project's issue settings leads to the import of attachment categories: its form names the type's fields;
		// a sheet read by the columns picked is taken, a first category without its field is refused with the code's message
		b.get("/mars_xls/p_view_config", "pkey", String.valueOf(project));
		b.get("/mars_xls/p_mars_enable");
		String settings = b.get("/mars_xls/p_mars_enabled").body;
		assertTrue(settings.contains("<a href=\"p_upload_mars_attachment_category?issue_type_key=" + type + "\">Attachment categories of the issues</a>"), settings);
		TestWeb.Page categories = b.get("/mars_xls/p_upload_mars_attachment_category", "issue_type_key", type);
		assertTrue(categories.body.contains("<option value=\"6000\" >Summary</option>"), categories.body);
		java.io.ByteArrayOutputStream sheet = new java.io.ByteArrayOutputStream();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
			org.apache.poi.ss.usermodel.Row row = wb.createSheet().createRow(0);
			row.createCell(0).setCellValue("leak.pdf");
			row.createCell(1).setCellValue("Pump leaks");
			wb.write(sheet);
		}
		List<String> columns = new java.util.ArrayList<>(List.of(TestWeb.formFields(categories.body, "p_do_upload_mars_attachment_category_from_excel", "", "")));
		columns.addAll(List.of("fileName", "A", "issueField1", "B", "issueCol2", "-999", "issueField2", "", "issueCol3", "-999", "issueField3", "", "startNumber", "1"));
		List<String> withoutField = new java.util.ArrayList<>(columns);
		withoutField.addAll(List.of("issueCol1", "-999"));
		TestWeb.Page missing = b.upload("/mars_xls/p_do_upload_mars_attachment_category_from_excel", "file", "cat.xlsx", sheet.toByteArray(), withoutField.toArray(new String[0]));
		assertTrue(missing.body.contains("The first attachment category column was not found."), missing.body);
		columns.addAll(List.of("issueCol1", "6000"));
		TestWeb.Page taken = b.upload("/mars_xls/p_do_upload_mars_attachment_category_from_excel", "file", "cat.xlsx", sheet.toByteArray(), columns.toArray(new String[0]));
		assertTrue(!taken.body.contains("class=\"validation\"") && taken.body.contains("The daily report has been saved."), taken.body);
	}

	/** Chosen issues are reported on at once (mars_quick_report_issue): the solution is stored; a future finish date is refused. */
	@Test
	void issuesAreQuickReported() throws Exception {
		Company c = TestWeb.newCompany("qr");
		TestWeb b = site(c);
		int key = addIssue(b, c, "Cracked tile");
		TestWeb.Page form = b.get("/qr/mars_quick_report_issue", "selectGroup", String.valueOf(key));
		assertTrue(form.body.contains("action=\"mars_do_quick_report_issue\"") && form.body.contains("Cracked tile"), form.body);
		String k = String.valueOf(key);
		TestWeb.Page refused = b.post("/qr/mars_do_quick_report_issue", "issueObjKey", k, "actual_finish0_" + k, "2999/01/01",
				"solution_" + k, "Replaced");
		assertTrue(refused.body.contains("class=\"validation\""), refused.body);
		b.post("/qr/mars_do_quick_report_issue", "issueObjKey", k, "solution_" + k, "Replaced", "memo_" + k, "done");
		assertEquals("Replaced", marsIF.getIssue(key).getSolution());
	}

	/** An issue type's default security level is changed through its form; a meeting room added in the meeting settings is listed there. */
	@Test
	void securityLevelAndMeetingRoomSettings() throws Exception {
		Company c = TestWeb.newCompany("lvl");
		TestWeb b = site(c);
		String type = String.valueOf(typeKey(c));
		TestWeb.Page form = b.get("/lvl/mars_setting_edit_default_security_level", "issueTypeKey", type);
		assertTrue(form.body.contains("name=\"default_security_level\"") && form.body.contains("value=\"P\" selected>Public<"), form.body);
		b.post("/lvl/mars_setting_edit_default_security_level", "issueTypeKey", type, "doUpdate", "Y", "default_security_level", "N");
		assertEquals("N", marsIF.getIssueType(typeKey(c)).getDefaultSecurityLevel());

		b.post("/lvl/mars_add_meeting_room", "summary", "Room A", "description", "first floor");
		TestWeb.Page settings = b.get("/lvl/mars_meeting_setting");
		assertTrue(settings.body.contains("value=\"Room A\""), settings.body);
	}

	/** Adds an issue of the type through the project's add form (p_add_mars_issue with the type picked), with the form's fields and what the user picks; gives the form. */
	private static TestWeb.Page addProjectIssue(TestWeb b, String d, String type, String summary, String... picked) throws Exception {
		TestWeb.Page form = b.get(d + "/p_add_mars_issue", "issue_type_key", type);
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "p_do_add_mars_issue", "", "")));
		fields.addAll(List.of("issue_type_key_0", type, "summary_0", summary, "description_0", "d"));
		fields.addAll(List.of(picked));
		b.post(d + "/p_do_add_mars_issue", fields.toArray(new String[0]));
		return form;
	}

	/**
	 * A due-date rule added through the issue settings' form with its fields (the type as condition0, its date field picked from
	 * the choice that mars_fetch_issue_date_type_field fills, send_as_outlook), listed with its link, which opens it; its form changes it.
	 */
	@Test
	void dueDateRuleIsAddedAndEdited() throws Exception {
		Company c = TestWeb.newCompany("mars_due");
		TestWeb b = site(c);
		String type = String.valueOf(typeKey(c));
		TestWeb.Page form = b.get("/mars_due/mars_setting_issue_add_rule_duedate");
		assertTrue(form.body.contains("<option value=\"I," + type + "\" >Bug</option>") && form.body.contains("<select name=\"send_as_outlook\">")
				&& form.body.contains("<select name=\"udaRefNoDateCond\""), form.body);
		org.json.JSONArray dates = new org.json.JSONObject(b.get("/mars_due/mars_fetch_issue_date_type_field", "issueTypeKey", type).body).getJSONArray("dateTypeField");
		String date = dates.getJSONObject(dates.length() - 1).getString("refNum");
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "mars_setting_issue_do_add_rule_duedate", "", "")));
		fields.addAll(List.of("name", "Due soon", "condition0", "I," + type, "udaRefNoDateCond", date, "threshold1", "2", "threshold0", "-1", "subject", "Bug due",
				"mail_to", "", "extra_email_list", "qa@due.example", "is_activated_flag", "Y", "send_as_outlook", "N", "notification_flag", "Y"));
		TestWeb.Page settings = b.post("/mars_due/mars_setting_issue_do_add_rule_duedate", fields.toArray(new String[0]));
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"mars_setting_issue_edit_rule_duedate\\?notificationObjKey=(\\d+)\">Due soon<").matcher(settings.body);
		assertTrue(link.find(), settings.body);
		TestWeb.Page edit = b.get("/mars_due/mars_setting_issue_edit_rule_duedate", "notificationObjKey", link.group(1));
		assertTrue(edit.body.contains("<option value=\"I," + type + "\" selected>Bug</option>") && edit.body.contains("data-value=\"" + date + "\""), edit.body);
		fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(edit.body, "mars_setting_issue_do_edit_rule_duedate", "", "")));
		fields.addAll(List.of("name", "Due soon", "condition0", "I," + type, "udaRefNoDateCond", date, "threshold1", "3", "threshold0", "-1", "subject", "Bug due",
				"mail_to", "", "extra_email_list", "qa@due.example", "is_activated_flag", "Y", "send_as_outlook", "N", "notification_flag", "Y"));
		b.post("/mars_due/mars_setting_issue_do_edit_rule_duedate", fields.toArray(new String[0]));
		com.fenmetia.tm.data.MarsNotification rule = marsIF.getMarsNotification(c, Integer.parseInt(link.group(1)));
		assertEquals(List.of(-3, typeKey(c), Integer.parseInt(date)), List.of(rule.getThreshold(), rule.getIssueTypeKey(), rule.getUdaRefNoDateCond()));
		// the settings list the rule with its delete form, which removes it
		settings = b.get("/mars_due/mars_issue_setting");
		assertTrue(b.post("/mars_due/mars_setting_issue_delete_rule_duedate", TestWeb.formFields(settings.body, "mars_setting_issue_delete_rule_duedate", "", "")).body
				.contains("\"isOK\":\"Y\""));
		assertFalse(b.get("/mars_due/mars_issue_setting").body.contains(">Due soon<"));
	}

	/** The issue process Fix Flow: Report into Fixing, whose executor the person stepping picks, then Close into Fixed. */
	static int newFixFlow(Company c) throws Exception {
		int ck = c.getCompanyKey();
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		int processKey = taskFlowIF.createProcess(c, 6, "Fix Flow", "C", "O", "", "N");
		String[] names = { "Fixing", "Fixed" };
		taskFlowIF.createStateDefs(ck, processKey, 1, names, names, "N", new String[] { "N", "Y" }, new String[] { "N", "N" },
				new String[] { "N", "N" }, 0);
		List<StateDef> states = taskFlowIF.loadStateDefs(ck, processKey);
		taskFlowIF.createStateTransition(ck, processKey, 0, states.get(0).getStateKey(), "Report", "", "");
		taskFlowIF.createStateTransition(ck, processKey, states.get(0).getStateKey(), states.get(1).getStateKey(), "Close", "F", "");
		FormSetting<?> auth = new FormSetting<>();
		auth.put("select_executor", "P");
		auth.put("define_steps_authers", "i");
		taskFlowIF.updateStateDefAndAuthToCondition(ck, processKey, states.get(0).getStateKey(), auth, 0, 0, false);
		return processKey;
	}

	/**
	 * A project issue of the type Flow, whose process Fix Flow the project (its workflow on, its issues switched on from its configuration
	 * page) involves as its default: Report (from the start) to Fixing, handled by the issue's initiator, then Close to Fixed. Added through
	 * the project's add form in Fixing.
	 */
	private Issue flowIssue(TestWeb b, Company c, String summary) throws Exception {
		int ck = c.getCompanyKey();
		String d = "/" + c.getDomainId();
		int processKey = newFixFlow(c);
		List<StateDef> states = TestContext.bean(TaskFlowIF.class).loadStateDefs(ck, processKey);
		String pk = String.valueOf(processKey);
		b.post(d + "/mars_add_issue_type", "typeName", "Flow", "typeDetail", "d", "issueTypeCodingNo", "", "processing_mode", "P",
				"action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "N", "processKey", pk, "defaultProcess", pk,
				"priorityRowNum", "1", "priority_name_selection_1", "High", "priority_description_selection_1", "",
				"priority_archived_flag_selection_1", "N");
		String type = String.valueOf(marsIF.getIssueTypeKeyByIssueName(ck, "Flow"));
		String project = String.valueOf(ProjectWorkflowWebTest.newWorkflowProject(c, "Dock"));
		// a new project's issues are switched on from its configuration page; its issue settings then offer the company's types
		assertTrue(b.get(d + "/p_view_config", "pkey", project).body.contains("<a href=\"p_mars_enable\">Enable issue management</a>"));
		b.get(d + "/p_mars_enable");
		TestWeb.Page settings = b.get(d + "/p_mars_enabled");
		assertTrue(settings.body.contains("<tr><td>Flow</td>") && settings.body.contains("<table class=\"menu_groups\"><tr><td>Issues</td>"), settings.body);
		b.get(d + "/mars_process_involving", "pkey", project, "issue_type_key", type);
		b.post(d + "/mars_do_process_involving", "issue_type_key", type, "isInvolved", pk, "isDefault", pk, "send_email_notify_flag", "N");
		// the project's form offers the type and posts the project's add in mode 2; its process, as the form's script asks for it by name
		RestTestClient.session(b.session());
		try {
			org.json.JSONArray processes = new org.json.JSONArray(RestTestClient.target("/IssueType/process").queryParam("issue_type_key", type)
					.queryParam("wsa_obj_key", project).request().get(String.class));
			assertEquals("Fix Flow", processes.getJSONObject(0).getString("processName"));
		} finally {
			RestTestClient.session(null);
		}
		TestWeb.Page form = addProjectIssue(b, d, type, summary, "process_key_0", pk, "workflow_state_key_0", String.valueOf(states.get(0).getStateKey()));
		assertTrue(form.body.contains("<form method=\"post\" action=\"p_do_add_mars_issue\">") && form.body.contains("data-mode=\"P\" selected>Flow<")
				&& form.body.contains("<input type=\"hidden\" name=\"mode_0\" value=\"2\">") && form.body.contains("<select name=\"process_key_0\"")
				&& form.body.contains("<select name=\"workflow_state_key_0\"></select>"), form.body);
		Issue issue = marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), new FormSetting<>()).stream()
				.filter(i -> summary.equals(i.getSummary())).findFirst().orElseThrow();
		assertEquals("Fixing", issue.getStateName());
		assertEquals(Integer.parseInt(project), issue.getRootObjKey());
		return issue;
	}

	/** The next step the process offers, as the page's script asks for it in the browser's session. */
	private static String nextStep(TestWeb b, Company c, Issue issue) throws Exception {
		RestTestClient.session(b.session());
		try {
			String next = RestTestClient.target("/taskflow/nextstateinstances/" + c.getCompanyKey() + "/" + issue.getProcessInstanceKey())
					.queryParam("state1_instance_key", issue.getWorkflowStateInstanceKey()).request().get(String.class);
			return String.valueOf(new org.json.JSONArray(next).getJSONObject(0).getInt("stateInstanceKey"));
		} finally {
			RestTestClient.session(null);
		}
	}

	/** The key of the user of that name, as the step forms' script picks it from the table of add_users_with_filter. */
	private static String pickedUser(TestWeb b, Company c, String name) throws Exception {
		java.util.regex.Matcher picked = java.util.regex.Pattern.compile("name=\"users\" value=\"(\\d+)\"></td><td>[^<]*</td><td>" + name + "</td>")
				.matcher(b.get("/" + c.getDomainId() + "/add_users_with_filter").body);
		assertTrue(picked.find());
		return picked.group(1);
	}

	/** A project issue's process runs its next step through p_execute_mars_issue_process; the issue is then Fixed. A revoked process instance is refused. With the type's default print layout restored, the print preview shows the process and its step. */
	@Test
	void issueProcessStepIsExecuted() throws Exception {
		Company c = TestWeb.newCompany("mars_flow");
		TestWeb b = site(c);
		Issue issue = flowIssue(b, c, "Door jams");
		String k = String.valueOf(issue.getIssueObjKey());
		// the type's print layout restored to its default (POST /IssueType/defaultprintSettingSubmit): the print preview fills the
		// process cells of the state attribute, each under its own ref number
		RestTestClient.session(b.session());
		try {
			org.json.JSONObject restored = new org.json.JSONObject(RestTestClient.target("/IssueType/defaultprintSettingSubmit").request()
					.post(javax.ws.rs.client.Entity.json(new org.json.JSONObject().put("companyKey", c.getCompanyKey())
							.put("userKey", TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey())
							.put("issueTypeKey", issue.getIssueTypeKey()).put("chttp", "").toString()), String.class));
			assertEquals("Y", restored.getString("isOK"), restored.toString());
		} finally {
			RestTestClient.session(null);
		}
		TestWeb.Page preview = b.get("/mars_flow/mars_issue_print_preview", "issueObjKey", k);
		assertTrue(preview.body.contains("data-refno=\"6018_P_flow\">Fix Flow</span>")
				&& preview.body.contains("data-refno=\"6018_P_find_task_status\">Fixing</span>"), preview.body);
		TestWeb.Page form = b.get("/mars_flow/p_execute_mars_issue_process", "issueObjKey", k);
		// the next step a choice, which the page's script fills from the process's next state instances
		assertTrue(form.body.contains("action=\"p_do_execute_mars_issue_process\"") && form.body.contains("Fixing")
				&& form.body.contains("<select name=\"workflow_state_instance_key\"></select>") && form.body.contains("restservices/taskflow/nextstateinstances/"
				+ c.getCompanyKey() + "/" + issue.getProcessInstanceKey() + "?state1_instance_key=" + issue.getWorkflowStateInstanceKey()), form.body);
		String next = nextStep(b, c, issue);
		// from the issue's dialog, a process instance revoked meanwhile: the code's message, and the issue stays where it was
		TestWeb.Page revoked = b.post("/mars_flow/p_do_execute_mars_issue_process", "issueObjKey", k, "parent_dialog_id", "dlg",
				"process_instance_key", "999999", "workflow_state_instance_key", next);
		assertTrue(revoked.body.contains("Door jams process has been revoked"), revoked.body);
		assertEquals("Fixing", marsIF.getIssue(issue.getIssueObjKey()).getStateName());
		// the people a choice by name from the table of add_users_with_filter, sent as the user keys of selected_user_keys
		assertTrue(form.body.contains("<input type=\"hidden\" name=\"selected_user_keys\" value=\"\">")
				&& form.body.contains("<div data-pick=\"add_users_with_filter\" data-keys=\"selected_user_keys\">") && form.body.contains("Executor"), form.body);
		String admin = pickedUser(b, c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserName());
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "p_do_execute_mars_issue_process", "selected_user_keys", admin)));
		fields.addAll(List.of("workflow_state_instance_key", next, "memo", "planed"));
		TestWeb.Page done = b.post("/mars_flow/p_do_execute_mars_issue_process", fields.toArray(new String[0]));
		assertEquals("Fixed", marsIF.getIssue(issue.getIssueObjKey()).getStateName());
		// the issue's page after the step: an ordinary issue, no worksheet row
		assertTrue(done.body.contains("Door jams") && !done.body.contains("Worksheet name"), done.body);
		// the project issue's page links its mail form (p_edit_issue_mail), whose post answers JSON; the address typed gets the mail
		com.fenmetia.tm.TestMail.start();
		assertTrue(done.body.contains("<a href=\"p_edit_issue_mail?issueObjKey=" + issue.getIssueObjKey() + "\">Mail the issue</a>"), done.body);
		TestWeb.Page mail = b.get("/mars_flow/p_edit_issue_mail", "issueObjKey", String.valueOf(issue.getIssueObjKey()));
		assertFalse(mail.body.contains("<td>mail_to</td>"), mail.body);
		List<String> mailed = new java.util.ArrayList<>(List.of(TestWeb.formFields(mail.body, "p_do_edit_issue_mail", "", "")));
		mailed.addAll(List.of("mail_to", "i", "extra_email_list", "site@mars.test", "email_subject", "Door jams", "email_contents", "fixed"));
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_flow/p_do_edit_issue_mail", mailed.toArray(new String[0])).body).getString("isOK"));
		assertEquals(1, com.fenmetia.tm.TestMail.messagesTo("site@mars.test").size());
	}

	/** A project issue edited through its form (mars_edit_issue): the issue's page that comes back shows its custom field. */
	@Test
	void projectIssueIsEdited() throws Exception {
		Company c = TestWeb.newCompany("pedit");
		TestWeb b = site(c);
		Issue issue = flowIssue(b, c, "Lock sticks");
		String type = String.valueOf(issue.getIssueTypeKey()), k = String.valueOf(issue.getIssueObjKey());
		for (String[] uda : new String[][] { { "2", "Cause", "" }, { "5", "Kind", "Flood,Fire" } }) {
			List<String> attribute = new java.util.ArrayList<>(List.of(TestWeb.formFields(b.get("/pedit/mars_setting_edit_uda", "issueTypeKey", type).body, "mars_setting_edit_uda", "", "")));
			attribute.addAll(List.of("uda_type", uda[0], "uda_name", uda[1], "uda_description", "", "uda_selections", uda[2]));
			b.post("/pedit/mars_setting_edit_uda", attribute.toArray(new String[0]));
		}
		List<com.fenmetia.tm.data.MarsUdaDef> defs = TestContext.bean(com.fenmetia.tm.server.UdaIF.class).getAllMarsUdaDefs(c, issue.getIssueTypeKey());
		int cause = defs.get(0).getUdaRefNo(), kind = defs.get(1).getUdaRefNo();
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(b.get("/pedit/mars_edit_issue", "issueObjKey", k).body, "mars_do_edit_issue", "", "")));
		// the choice is picked from the options of the form's row for Kind (mars_edit_issue_generate_uda_async, which the form's script loads)
		assertTrue(b.get("/pedit/mars_edit_issue_generate_uda_async", "issueTypeKey", type, "seqNo", k).body.contains("<select name=\"uda" + kind + "_" + k + "\"><option value=\"\"></option><option value=\"Flood\" >"));
		fields.addAll(List.of("uda" + cause + "_" + k, "Rust", "uda" + kind + "_" + k, "Flood"));
		TestWeb.Page detail = b.post("/pedit/mars_do_edit_issue", fields.toArray(new String[0]));
		assertEquals("Rust", marsIF.getIssue(issue.getIssueObjKey()).getUdaValue(cause));
		// the page that comes back holds the value in its field's row, which the page's script names from the type's fields (in the browser's session)
		String udas = "/IssueType/uda/" + c.getCompanyKey() + "/" + type;
		assertTrue(detail.body.contains("Lock sticks") && detail.body.contains("<tr data-uda=\"" + cause + "\"><td></td><td>Rust</td></tr>")
				&& detail.body.contains("fetch(\"../restservices" + udas + "\")"), detail.body);
		// a choice shows its choice alone, as the issue's other pages show it
		assertTrue(detail.body.contains("<tr data-uda=\"" + kind + "\"><td></td><td>Flood</td></tr>"), detail.body);
		RestTestClient.session(b.session());
		try {
			org.json.JSONObject field = new org.json.JSONArray(RestTestClient.target(udas).request().get(String.class)).getJSONObject(0);
			assertEquals(List.of(cause, "Cause"), List.of(field.getInt("udaRefNo"), field.getString("udaName")));
		} finally {
			RestTestClient.session(null);
		}
	}

	/** Two project issues moved one step together through p_execute_multiple_mars_issue_process: each row carries its fields, both are then Fixed. */
	@Test
	void issuesAreMovedOneStepTogether() throws Exception {
		Company c = TestWeb.newCompany("mars_multi");
		TestWeb b = site(c);
		Issue first = flowIssue(b, c, "Roof leaks");
		addProjectIssue(b, "/mars_multi", String.valueOf(first.getIssueTypeKey()), "Wall cracks", "process_key_0", String.valueOf(first.getProcessKey()),
				"workflow_state_key_0", String.valueOf(first.getWorkflowStateKey()));
		Issue second = marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), new FormSetting<>()).stream()
				.filter(i -> "Wall cracks".equals(i.getSummary())).findFirst().orElseThrow();
		// a third one whose process has not started: its first step a choice by name of the process's first states
		addProjectIssue(b, "/mars_multi", String.valueOf(first.getIssueTypeKey()), "Floor creaks", "process_key_0", String.valueOf(first.getProcessKey()));
		Issue third = marsIF.queryMarsIssue(c, TestContext.bean(UserIF.class).getUserByUserID(c, "admin"), new FormSetting<>()).stream()
				.filter(i -> "Floor creaks".equals(i.getSummary())).findFirst().orElseThrow();
		String k1 = String.valueOf(first.getIssueObjKey()), k2 = String.valueOf(second.getIssueObjKey()), k3 = String.valueOf(third.getIssueObjKey());
		// the project's issue list picks the issues whose step the user handles for the multi step
		TestWeb.Page list = b.get("/mars_multi/p_view_mars_issue_list", "pkey", String.valueOf(first.getRootObjKey()));
		assertTrue(list.body.contains("<form method=\"get\" action=\"p_execute_multiple_mars_issue_process\">") && list.body.contains("name=\"taskmove\" value=\"" + k1 + "\"")
				&& list.body.contains("name=\"taskmove\" value=\"" + k2 + "\""), list.body);
		TestWeb.Page form = b.get("/mars_multi/p_execute_multiple_mars_issue_process", "taskmove", k1, "taskmove", k2, "taskmove", k3);
		String firstStates = "../restservices/taskflow/nextstates/" + c.getCompanyKey() + "/" + first.getProcessKey();
		assertTrue(form.body.contains("action=\"p_do_execute_multiple_mars_issue_process\"") && form.body.contains("name=\"issueObjKey\" value=\"" + k1 + "," + k2 + "," + k3 + "\"")
				&& form.body.contains("<select name=\"workflow_state_instance_key_" + k1 + "\" data-next=\"../restservices/taskflow/nextstateinstances/")
				&& form.body.contains("<select name=\"workflow_state_key_" + k3 + "\" data-next=\"" + firstStates + "\">")
				&& form.body.contains("<input type=\"hidden\" name=\"selected_user_keys_" + k2 + "\" value=\"\">")
				&& form.body.contains("<div data-pick=\"add_users_with_filter\" data-keys=\"selected_user_keys_" + k2 + "\">")
				&& form.body.contains("name=\"memo_" + k2 + "\""), form.body);
		// the first state by name, as the page's script asks for it in the browser's session
		RestTestClient.session(b.session());
		String fixing;
		try {
			org.json.JSONArray states = new org.json.JSONArray(RestTestClient.target(firstStates.substring("../restservices".length())).request().get(String.class));
			assertEquals("Fixing", states.getJSONObject(0).getString("stateName"));
			fixing = String.valueOf(states.getJSONObject(0).getInt("stateKey"));
		} finally {
			RestTestClient.session(null);
		}
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "p_do_execute_multiple_mars_issue_process", "", "")));
		fields.addAll(List.of("workflow_state_instance_key_" + k1, nextStep(b, c, first), "memo_" + k1, "patched",
				"workflow_state_instance_key_" + k2, nextStep(b, c, second), "memo_" + k2, "filled", "workflow_state_key_" + k3, fixing));
		b.post("/mars_multi/p_do_execute_multiple_mars_issue_process", fields.toArray(new String[0]));
		assertEquals("Fixed", marsIF.getIssue(first.getIssueObjKey()).getStateName());
		assertEquals("Fixed", marsIF.getIssue(second.getIssueObjKey()).getStateName());
		assertEquals("Fixing", marsIF.getIssue(third.getIssueObjKey()).getStateName());
		// the list's picked issues also go to the quick report, are archived and unarchived (JSON) and deleted
		list = b.get("/mars_multi/p_view_mars_issue_list", "pkey", String.valueOf(first.getRootObjKey()));
		assertTrue(list.body.contains("formaction=\"p_quick_report_mars_issue\"") && list.body.contains("name=\"taskmove\" value=\"" + k3 + "\""), list.body);
		TestWeb.Page quick = b.get("/mars_multi/p_quick_report_mars_issue", "taskmove", k3);
		assertTrue(quick.body.contains("action=\"p_do_quick_report_mars_issue\"") && quick.body.contains("Floor creaks"), quick.body);
		assertEquals("Y", new org.json.JSONObject(b.post("/mars_multi/p_set_issue_archived", TestWeb.formFields(list.body, "p_set_issue_archived", "taskmove", k3)).body).getString("isOK"));
		assertEquals("Y", marsIF.getIssue(third.getIssueObjKey()).getIsArchivedFlag());
		b.post("/mars_multi/p_set_issue_unarchived", TestWeb.formFields(list.body, "p_set_issue_unarchived", "taskmove", k3));
		assertEquals("N", marsIF.getIssue(third.getIssueObjKey()).getIsArchivedFlag());
		b.post("/mars_multi/p_set_mars_issue_archived", "taskmove", k3);
		assertFalse(b.get("/mars_multi/p_view_mars_issue_list", "pkey", String.valueOf(first.getRootObjKey())).body.contains("Floor creaks"));
	}

	/**
	 * The initiator's to-do on the issue is listed on the to-do page's workflow tab, whose link (mars_edit_issue_todo) opens it; it is
	 * answered with the next step: back on the to-do list, the issue is Fixed and the to-do gone. An action of the issue under the same
	 * process is a to-do too: its row links mars_edit_action_todo, which takes the next step, and mars_action_overview_for_todo.
	 */
	@Test
	void issueToDoIsAnswered() throws Exception {
		Company c = TestWeb.newCompany("mars_todo");
		TestWeb b = site(c);
		Issue issue = flowIssue(b, c, "Gate rusts");
		String todos = "/todos/list/" + c.getCompanyKey() + "/" + TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
		assertTrue(RestTestClient.basic(todos).get(String.class).contains("\"summary\":\"Gate rusts\""));
		String k = String.valueOf(issue.getIssueObjKey());
		TestWeb.Page list = b.get("/mars_todo/to_do", "tab", "my_process_to_do");
		String link = "mars_edit_issue_todo?objKey=" + k + "&proj_obj_key=-1";
		assertTrue(list.body.contains("<a href=\"" + link + "\">Gate rusts</a>"), list.body);
		TestWeb.Page todo = b.get("/mars_todo/" + link);
		assertTrue(todo.body.contains("action=\"p_do_edit_mars_issue_todo\"") && todo.body.contains("Gate rusts"), todo.body);
		// the to-do's suggestion link opens it in discuss mode
		java.util.regex.Matcher suggest = java.util.regex.Pattern.compile("<a href=\"([a-z_]*suggest_[a-z_]*todo\\?objKey=" + k + "&proj_obj_key=\\d*)\">Suggest</a>").matcher(todo.body);
		assertTrue(suggest.find(), todo.body);
		TestWeb.Page discuss = b.get("/mars_todo/" + suggest.group(1));
		assertTrue(discuss.body.contains("Gate rusts") && !discuss.body.contains(">Suggest</a>"), discuss.body);
		// an action under the issue's process, in Fixing: its to-do row leads to its form and its view. The action is added under the
		// process and its process started as batchCreateMarsAction starts it, with a form (that code passes none, and
		// executeProcessAction then fails on it)
		com.fenmetia.tm.data.User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
		b.post("/mars_todo/mars_do_add_action", "issueObjKey", k, "actionObjKey", "0", "summary_0", "Scrape rust", "description_0", "wire brush",
				"owner_key_0", String.valueOf(admin.getUserKey()), "process_key_0", String.valueOf(issue.getProcessKey()));
		com.fenmetia.tm.data.Action action = marsIF.getIssue(issue.getIssueObjKey()).getActions().get(0);
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		java.util.Map<Integer, Integer> instances = new java.util.HashMap<>();
		int process = taskFlowIF.createAllProcessInstanceObjByProcess(c, action.getProcessKey(), action, instances, admin.getUserKey());
		taskFlowIF.executeProcessAction(new FormSetting<>(), c, admin, null, action, null, process,
				instances.get(taskFlowIF.loadStateDefs(c.getCompanyKey(), issue.getProcessKey()).get(0).getStateKey()));
		String a = String.valueOf(action.getActionObjKey());
		list = b.get("/mars_todo/to_do", "tab", "my_process_to_do");
		assertTrue(list.body.contains("<a href=\"mars_edit_action_todo?objKey=" + a + "\">Scrape rust</a>")
				&& list.body.contains("<a href=\"mars_action_overview_for_todo?objKey=" + a + "\">View</a>"), list.body);
		assertTrue(b.get("/mars_todo/mars_action_overview_for_todo?objKey=" + a).body.contains("wire brush"));
		TestWeb.Page actionTodo = b.get("/mars_todo/mars_edit_action_todo?objKey=" + a);
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(actionTodo.body, "mars_do_edit_action_todo", "", "")));
		fields.addAll(List.of("workflow_state_instance_key", nextByName(b, actionTodo.body, "Fixed")));
		assertTrue(b.post("/mars_todo/mars_do_edit_action_todo", fields.toArray(new String[0])).body.contains("class=\"done\""));
		assertEquals("Fixed", marsIF.getAction(action.getActionObjKey()).getWorkflowStateName());
		assertFalse(b.get("/mars_todo/to_do", "tab", "my_process_to_do").body.contains("Scrape rust"));
		// the issue's next state a choice by name, which the page's script fills from the URL the select names
		assertTrue(todo.body.contains("Next state"), todo.body);
		fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(todo.body, "p_do_edit_mars_issue_todo", "", "")));
		fields.addAll(List.of("workflow_state_instance_key", nextByName(b, todo.body, "Fixed"), "memo", "oiled"));
		TestWeb.Page done = b.post("/mars_todo/p_do_edit_mars_issue_todo", fields.toArray(new String[0]));
		assertTrue(done.body.contains("id=\"to_do\""), done.body);
		assertEquals("Fixed", marsIF.getIssue(issue.getIssueObjKey()).getStateName());
		assertFalse(RestTestClient.basic(todos).get(String.class).contains("\"summary\":\"Gate rusts\""));
		assertFalse(b.get("/mars_todo/to_do", "tab", "my_process_to_do").body.contains("Gate rusts"));
	}

	/** The key of the next state of that name among those that a to-do page's next-state choice asks for (its script, in the browser's session). */
	private static String nextByName(TestWeb b, String body, String name) throws Exception {
		java.util.regex.Matcher next = java.util.regex.Pattern.compile("<select name=\"workflow_state_instance_key\" data-next=\"\\.\\./restservices(/taskflow/nextstateinstances/[^\"?]*)\\?state1_instance_key=(\\d+)\"></select>").matcher(body);
		assertTrue(next.find(), body);
		RestTestClient.session(b.session());
		try {
			org.json.JSONArray states = new org.json.JSONArray(RestTestClient.target(next.group(1)).queryParam("state1_instance_key", next.group(2)).request().get(String.class));
			return java.util.stream.IntStream.range(0, states.length()).mapToObj(states::getJSONObject)
					.filter(s -> name.equals(s.getString("stateInstanceName"))).map(s -> String.valueOf(s.getInt("stateInstanceKey"))).findFirst().orElseThrow();
		} finally {
			RestTestClient.session(null);
		}
	}

	/** A counter-sign reply (-7771) from the issue's process dialog: the reply adds its memo to the issue once. */
	@Test
	void counterSignReplyAddsItsMemoOnce() throws Exception {
		Company c = TestWeb.newCompany("csr");
		TestWeb b = site(c);
		Issue issue = flowIssue(b, c, "Hinge squeaks");
		b.post("/csr/p_do_execute_mars_issue_process", "issueObjKey", String.valueOf(issue.getIssueObjKey()), "parent_dialog_id", "",
				"process_instance_key", String.valueOf(issue.getProcessInstanceKey()), "workflow_state_instance_key", "-7771", "memo", "agreed");
		String memo = marsIF.getIssue(issue.getIssueObjKey()).getMemo();
		assertEquals(1, memo.split("agreed", -1).length - 1, memo);
	}
}
