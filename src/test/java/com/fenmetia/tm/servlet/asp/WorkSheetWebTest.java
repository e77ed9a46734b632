/*
 * Tests of the worksheet pages of TMServlet on a worksheet named Leave, made through WorkSheetIF
 * as a fresh company's admin. Each test first calls browser(), which sets the shared static
 * company and wsKey that the helpers also read. Where a page's script would call the REST API, the
 * tests send the same request through RestTestClient inside the browser's session. The HTML pages
 * are checked by text and regular expressions, and the results are read back through the service
 * beans. Form submissions mostly reuse a page's own fields from TestWeb.formFields and add the
 * values being chosen.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The worksheet screens through TMServlet, on a worksheet made as the worksheet app makes it. */
class WorkSheetWebTest {

	/**
	 * Written by browser() at the start of each test and read by the tests and newIssueType, so
	 * browser() must run before either uses them.
	 */
	private static Company company;
	/**
	 * Key of the Leave worksheet made for the current test.
	 */
	private static int wsKey;

	/**
	 * Makes the company under domainID, so each test's request paths must start with that same ID.
	 * It then creates the worksheet as admin and returns a browser logged in as admin.
	 */
	private static TestWeb browser(String domainID) throws Exception {
		company = TestWeb.newCompany(domainID);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// The worksheet's name and description are given as a JSON string; the call returns the
		// new worksheet's key.
		wsKey = TestContext.bean(WorkSheetIF.class).createWorkSheet(company.getCompanyKey(), admin.getUserKey(),
				"{\"worksheetName\":\"Leave\",\"worksheetDesc\":\"Leave requests\"}");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/** ws_view_info shows the worksheet; ws_do_update_info renames it; an unknown owner gets the code's message. */
	@Test
	void worksheetInfoIsShownAndUpdated() throws Exception {
		TestWeb browser = browser("wsinfo");
		// wsaKey names the worksheet; the owner is expected on the page as Administrator.
		TestWeb.Page info = browser.get("/wsinfo/ws_view_info", "wsaKey", "" + wsKey);
		assertTrue(info.body.contains("Leave requests") && info.body.contains("Administrator"), info.body);
		TestWeb.Page form = browser.get("/wsinfo/ws_update_info", "wsaKey", "" + wsKey);
		// The update form posts to ws_do_update_info with the current owner's ID filled in.
		assertTrue(form.body.contains("action=\"ws_do_update_info\"") && form.body.contains("value=\"admin\""), form.body);

		TestWeb.Page done = browser.post("/wsinfo/ws_do_update_info", "wsaKey", "" + wsKey, "ws_name", "Leave 2",
				"ws_desc", "Leave and overtime", "ws_owner_id", "admin");
		// A successful update answers with the info view, whose form targets ws_view_info.
		assertTrue(done.body.contains("action=\"ws_view_info\""), done.body);
		WorkSheetBase base = TestContext.bean(WorkSheetIF.class).getWorkSheetBase(company.getCompanyKey(), wsKey);
		assertEquals("Leave 2", base.getWorkSheetName());

		TestWeb.Page wrong = browser.post("/wsinfo/ws_do_update_info", "wsaKey", "" + wsKey, "ws_name", "Leave 3",
				"ws_owner_id", "nobody");
		// With an owner ID that names no user, the update form comes back with a validation block
		// instead of the info view.
		assertTrue(wrong.body.contains("class=\"validation\"") && wrong.body.contains("action=\"ws_do_update_info\""), wrong.body);
	}

	/** ws_update_team gives each member its role field; ws_do_update_team makes the worker a guest. */
	@Test
	void worksheetTeamRoleIsUpdated() throws Exception {
		TestWeb browser = browser("ws_role");
		// clerk is made through ModuleAppWebTest.newUser, the same helper the other team and news
		// tests use.
		ModuleAppWebTest.newUser(company, "clerk");
		UserIF userIF = TestContext.bean(UserIF.class);
		int clerk = userIF.getUserByUserID(company, "clerk").getUserKey();
		WorkSheetIF workSheetIF = TestContext.bean(WorkSheetIF.class);
		FormSetting<?> team = new FormSetting<>();
		team.put("worker_team", "" + clerk);
		// clerk is put on the team as a worker through the service, so the page below has a member
		// to show.
		workSheetIF.updateTeam(company, userIF.getUserByUserID(company, "admin"), workSheetIF.getWorkSheet(company, wsKey),
				new ArrayList<>(), team, null);

		TestWeb.Page form = browser.get("/ws_role/ws_update_team", "wsaKey", "" + wsKey);
		// clerk's role radio button with value 2 is the one checked, as a worker.
		assertTrue(form.body.contains("name=\"U" + clerk + "\" value=\"2\" checked"), form.body);
		// Posts the ws_do_update_team form's fields with clerk's role field given 3.
		TestWeb.Page done = browser.post("/ws_role/ws_do_update_team", TestWeb.formFields(form.body, "ws_do_update_team", "U" + clerk, "3"));
		assertTrue(done.body.contains("action=\"ws_view_team\""), done.body);
		ProjMember member = workSheetIF.getWorkSheet(company, wsKey).getWorkSheetTeam().getProjMembers().stream()
				.filter(m -> m.getMemberKey() == clerk).findFirst().get();
		// A guest can only browse; the role's tags are printed if the check fails.
		assertTrue(member.getMemberProjRole().canBrowseOnly(), member.getMemberProjRoleTags());
	}

	/** Team step: ws_add_team_menu asks a worker's rights by name; ws_add_team for people and organisations shows the organisation tree; a person picked there joins the team with them. */
	@Test
	void personIsAddedToTheTeamFromTheOrganisationTree() throws Exception {
		TestWeb browser = browser("wsteam");
		// Opened first because ws_add_team_menu, ws_view_team and the posts below carry no wsaKey,
		// yet they act on this worksheet.
		browser.get("/wsteam/ws_view_info", "wsaKey", "" + wsKey);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		ModuleAppWebTest.newUser(company, "clerk");
		int clerk = TestContext.bean(UserIF.class).getUserByUserID(company, "clerk").getUserKey();
		TestWeb.Page menu = browser.get("/wsteam/ws_add_team_menu");
		// The schedule right is offered as a checkbox with value S, not as a free-text function
		// field.
		assertTrue(menu.body.contains("<input type=\"checkbox\" name=\"function\" value=\"S\">Worker may schedule<") && !menu.body.contains("<input name=\"function\">"), menu.body);
		List<String> picked = new ArrayList<>(List.of(TestWeb.formFields(menu.body, "ws_add_team", "", "")));
		// The test's choices from the menu: type, auth and the S function, added to the form's own
		// fields.
		picked.addAll(List.of("type", "1", "auth", "2", "function", "S"));
		TestWeb.Page tree = browser.post("/wsteam/ws_add_team", picked.toArray(new String[0]));
		// The organisation tree posts to ws_do_add_team and already lists admin as a person.
		assertTrue(tree.body.contains("action=\"ws_do_add_team\"") && tree.body.contains("name=\"Persons\" value=\"" + admin.getUserKey() + "\""),
				tree.body);
		List<String> persons = new ArrayList<>(List.of(TestWeb.formFields(tree.body, "ws_do_add_team", "", "")));
		// clerk is added as a second Persons value next to the admin already in the form.
		persons.addAll(List.of("Persons", "" + clerk));
		browser.post("/wsteam/ws_do_add_team", persons.toArray(new String[0]));
		TestWeb.Page team = browser.get("/wsteam/ws_view_team");
		// The team view lists both users, with admin shown as the worksheet owner.
		assertTrue(team.body.contains("<td>admin</td>") && team.body.contains("<td>User</td><td>Worksheet owner</td>") && team.body.contains("<td>clerk</td>"), team.body);
		ProjMember member = TestContext.bean(WorkSheetIF.class).getWorkSheet(company, wsKey).getWorkSheetTeam().getProjMembers().stream()
				.filter(m -> m.getMemberKey() == clerk).findFirst().get();
		// The rights chosen in the menu reach the stored member: worker only, plus scheduling.
		assertTrue(member.getMemberProjRole().canWorkOnly() && member.getMemberProjRole().canSchedule(), member.getPermission());
	}

	/** ws_workflow_config lists the worksheet's issue types; ws_do_module_setting without issue types gets the code's message. */
	@Test
	void workflowAndModuleSettingsAreShown() throws Exception {
		TestWeb browser = browser("wsflow");
		TestWeb.Page flow = browser.get("/wsflow/ws_workflow_config", "wsaKey", "" + wsKey);
		// The workflow page is recognised by its ws_workflow class.
		assertTrue(flow.body.contains("class=\"ws_workflow\""), flow.body);
		TestWeb.Page setting = browser.get("/wsflow/ws_module_setting");
		// The settings page offers this worksheet by key and name, and shows no plain-text leave
		// issue-type field.
		assertTrue(setting.body.contains("value=\"" + wsKey + "\"") && setting.body.contains("Leave") && !setting.body.contains("module_1_leaveManage<"), setting.body);
		// Posting only the worksheet, with no issue types, brings the settings form back with a
		// validation block.
		TestWeb.Page wrong = browser.post("/wsflow/ws_do_module_setting", "module_1_ws", "" + wsKey);
		assertTrue(wrong.body.contains("class=\"validation\"") && wrong.body.contains("action=\"ws_do_module_setting\""), wrong.body);

		// The leave and leave-record issue types, each a choice by name of its group's in the worksheet (which the page's script fetches), are stored
		String types = "/worksheetapp/" + company.getCompanyKey() + "/issuetypesWithGroup";
		// The leave issue type is a select filled from that REST path, not a typed input.
		assertTrue(setting.body.contains("<select name=\"module_1_leaveManage_IT\"") && setting.body.contains("restservices" + types)
				&& !setting.body.contains("<input name=\"module_1_leaveManage_IT\""), setting.body);
		MarsIF marsIF = TestContext.bean(MarsIF.class);
		// The first issue-type group of the company receives both new types.
		int group = marsIF.getIssueTypesGroup(company.getCompanyKey()).get(0).getIssueTypeGroupKey();
		// An empty process makes a plain type, with the states Open and Done.
		marsIF.insertNewIssueTypeToGroup(company.getCompanyKey(), group, newIssueType(browser, "Leave", ""));
		marsIF.insertNewIssueTypeToGroup(company.getCompanyKey(), group, newIssueType(browser, "Leave record", ""));
		// Starts from the form's own fields, then adds the worksheet and the two issue-type
		// choices.
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(setting.body, "ws_do_module_setting", "", "")));
		fields.addAll(List.of("module_1_ws", "" + wsKey));
		// Fetches the same list the page's script fetches; each entry carries issueTypeName,
		// issueTypeGroupKey and issueTypeKey.
		JSONArray offered = rest(browser, types + "?worksheet_obj_key=" + wsKey);
		for (int i = 0; i < offered.length(); i++) {
			JSONObject type = offered.getJSONObject(i);
			// Maps a type name to its field stem: Leave to leaveManage, Leave record to
			// leaveRecord, and any other type to null, which is skipped.
			String field = type.getString("issueTypeName").equals("Leave") ? "leaveManage" : type.getString("issueTypeName").equals("Leave record") ? "leaveRecord" : null;
			if (field != null) {
				// For example, Leave in group 7 with key 31 adds module_1_leaveManage_ITG=7 and
				// module_1_leaveManage_IT=31.
				fields.addAll(List.of("module_1_" + field + "_ITG", "" + type.getInt("issueTypeGroupKey"), "module_1_" + field + "_IT", "" + type.getInt("issueTypeKey")));
			}
		}
		TestWeb.Page saved = browser.post("/wsflow/ws_do_module_setting", fields.toArray(new String[0]));
		// A successful save is recognised by the page's done class.
		assertTrue(saved.body.contains("class=\"done\""), saved.body);
		// The stored leave-record type of the company must be the key of the type named Leave
		// record.
		assertEquals(marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), "Leave record"),
				TestContext.bean(WorkSheetIF.class).getLeaveManageIssueTypeByCompany(company.getCompanyKey()).getLeaveRecordIssueType());

		// The app reads the worksheet's issue types, relates Leave record to Leave and sends the type back; read again, Leave holds it
		int leaveRecord = marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), "Leave record");
		// Issue types of the worksheet, without groups; read before and after the update.
		String listed = "/worksheetapp/" + company.getCompanyKey() + "/issuetypes?worksheet_obj_key=" + wsKey;
		// If no type is named Leave, leave stays null and the put on the next step throws, ending
		// the test.
		JSONObject leave = null;
		for (Object type : rest(browser, listed)) {
			if (((JSONObject) type).getString("issueTypeName").equals("Leave")) {
				leave = (JSONObject) type;
			}
		}
		// relatedIssueTypes is replaced by a one-element array holding the Leave record key; the
		// rest of the JSON is sent back as read.
		leave.put("relatedIssueTypes", new JSONArray().put(leaveRecord));
		// The REST client takes the browser's session for this call only; the finally block clears
		// it even when the assertion throws.
		RestTestClient.session(browser.session());
		try {
			assertEquals(200, RestTestClient.target("/worksheetapp/issuetype/update").request().post(Entity.json(leave.toString())).getStatus());
		} finally {
			RestTestClient.session(null);
		}
		for (Object type : rest(browser, listed)) {
			if (((JSONObject) type).getString("issueTypeName").equals("Leave")) {
				// The stored relation prints as an array holding just that key, for example [42].
				assertEquals("[" + leaveRecord + "]", ((JSONObject) type).getJSONArray("relatedIssueTypes").toString(), type.toString());
			}
		}
	}

	/** mars_add_issue_type as its form posts it (XmlExportWebTest.typeFields): a type with the states Open and Done, or one run by the process given. */
	private static int newIssueType(TestWeb browser, String name, String process) throws Exception {
		// The pairs that the mars_add_issue_type form posts come from XmlExportWebTest.typeFields.
		List<String> fields = new ArrayList<>(List.of(XmlExportWebTest.typeFields(name, "0")));
		if (!process.isEmpty()) {
			// Pairs alternate name and value, so the entry after processing_mode is its value; the
			// name must be among the pairs for this to hit the right entry.
			fields.set(fields.indexOf("processing_mode") + 1, "P");
			// The given process is both one of the type's processes and its default.
			fields.addAll(List.of("processKey", process, "defaultProcess", process));
		}
		// Uses the static company, so browser() must have run first.
		browser.post("/" + company.getDomainId() + "/mars_add_issue_type", fields.toArray(new String[0]));
		// The new type's key is looked up by name after the post.
		return TestContext.bean(MarsIF.class).getIssueTypeKeyByIssueName(company.getCompanyKey(), name);
	}

	/** A GET of the REST API in the browser's session, as a page's script sends it. */
	private static JSONArray rest(TestWeb browser, String path) {
		// The session is set only for this GET and cleared in finally, so later clients do not
		// inherit it.
		RestTestClient.session(browser.session());
		try {
			// The body must be a JSON array; anything else throws here.
			return new JSONArray(RestTestClient.request(path).get(String.class));
		} finally {
			RestTestClient.session(null);
		}
	}

	/** What the worksheet issue forms' script does with the service's answer: shows its message, reloads when it is OK. */
	private static final String ANSWER = "if (a.msg && a.msg.length) { alert(a.msg); }\n    if (a.isOK == \"Y\") { location.reload(); }";

	/** ws_edit_issue holds each issue's fields in its form; sent as the form sends them (JSON to the worksheet app's issue/update), the issue changes; an empty summary is answered with the code's message, which the page shows. */
	@Test
	void worksheetIssueIsEdited() throws Exception {
		TestWeb browser = browser("wsedit");
		// A type with no process, the one the issue below is made under.
		int type = newIssueType(browser, "Trip", "");
		MarsIF marsIF = TestContext.bean(MarsIF.class);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		WorkSheetIssueIF workSheetIssueIF = TestContext.bean(WorkSheetIssueIF.class);
		FormSetting<?> field = new FormSetting<>();
		field.put("issueTypeKey", "" + type);
		// A custom field named Hotel on the Trip type; its returned key names the JSON field
		// uda<key> below.
		field.put("uda_type", "2");
		field.put("uda_name", "Hotel");
		int hotel = TestContext.bean(UdaIF.class).addUdaDefForIssue(company, admin, field);
		// The issue starts in the type's first state, with admin as owner and manager.
		JSONObject data = new JSONObject().put("issueTypeKey", type).put("summary", "Trip to Linz").put("description", "two days")
				.put("issueStateKey", marsIF.getIssueStates(type).get(0).getStateKey()).put("ownerKey", admin.getUserKey())
				.put("managerKey", admin.getUserKey()).put("uda" + hotel, "Park Inn");
		// A batch of one issue; the first result's key is the issue to edit.
		int key = workSheetIssueIF.batchCreateMarsIssueForWorkSheet(company, admin,
				TestContext.bean(WorkSheetIF.class).getWorkSheet(company, wsKey), new ArrayList<>(List.of(data)), false).get(0).getIssueObjKey();

		TestWeb.Page edit = browser.get("/wsedit/ws_edit_issue", "issueObjKey", "" + key);
		// Captures the contents of the form with id ws_edit_issue; DOTALL lets the match cross
		// lines, and the lazy match stops at the first closing form tag.
		Matcher form = Pattern.compile("<form[^>]*id=\"ws_edit_issue\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(edit.body);
		// Field names carry the issue key, so issue 12 has summary_12 and description_12.
		assertTrue(form.find() && form.group(1).contains("name=\"summary_" + key + "\" value=\"Trip to Linz\"")
				&& form.group(1).contains("name=\"description_" + key + "\""), edit.body);
		// The hidden type field's value is read from the form, as the form's script would send it.
		Matcher typeField = Pattern.compile("name=\"issueTypeKey_" + key + "\" value=\"(\\d+)\"").matcher(form.group(1));
		String update = "/worksheetapp/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + wsKey + "/issue/update";
		// The page posts to the issue/update REST path and handles the answer with the ANSWER
		// script.
		assertTrue(typeField.find() && edit.body.contains("restservices" + update) && edit.body.contains(ANSWER), edit.body);
		for (String user : List.of("ownerKey_", "managerKey_")) {
			// For each user select, the lazy match takes its first selected option, which must be
			// admin.
			Matcher chosen = Pattern.compile("<select name=\"" + user + key + "\">.*?<option value=\"(\\d+)\" selected>", Pattern.DOTALL).matcher(form.group(1));
			assertTrue(chosen.find() && chosen.group(1).equals("" + admin.getUserKey()), form.group(1));
		}

		RestTestClient.session(browser.session());
		try {
			// A one-element array with the fields the form sends, carrying a new summary and
			// description.
			JSONArray sent = new JSONArray().put(new JSONObject().put("issueObjKey", key).put("issueTypeKey", Integer.parseInt(typeField.group(1)))
					.put("summary", "Trip to Graz").put("description", "three days").put("ownerKey", admin.getUserKey()).put("managerKey", admin.getUserKey()));
			String answer = RestTestClient.target(update).request().post(Entity.json(sent.toString()), String.class);
			assertTrue(answer.contains("\"isOK\":\"Y\""), answer);
			// The same request with an empty summary is refused with isOK N and a message naming
			// Summary.
			sent.getJSONObject(0).put("summary", "");
			answer = RestTestClient.target(update).request().post(Entity.json(sent.toString()), String.class);
			// The stored issue keeps the first edit, as the reads after the finally block show.
			assertTrue(answer.contains("\"isOK\":\"N\"") && answer.contains("Summary"), answer);
		} finally {
			RestTestClient.session(null);
		}
		Issue issue = workSheetIssueIF.getWorkSheetIssue(key);
		assertEquals("Trip to Graz", issue.getSummary());
		assertEquals("three days", issue.getDescription());
		// the edited issue's page in the worksheet shows its custom field, as its overview does
		TestWeb.Page detail = browser.get("/wsedit/ws_view_issue_detail", "wsaKey", "" + wsKey, "objKey", "" + key);
		// The custom field is shown as a Hotel row with its value Park Inn.
		assertTrue(detail.body.contains("Trip to Graz") && detail.body.contains("<td>Hotel</td><td>Park Inn</td>"), detail.body);
	}

	/**
	 * The type's process settings add the worksheet issue process (Add processes); ws_execute_issue_process starts a worksheet issue's process at its first state and steps it on to the next, each state and
	 * the executor picked by name, sent as the form sends them (JSON to the worksheet app's issue/execute).
	 */
	@Test
	void worksheetIssueProcessIsStepped() throws Exception {
		TestWeb browser = browser("wsstep");
		int ck = company.getCompanyKey();
		// The Fix Flow process from MarsWebTest; its states include Fixing and Fixed, as the steps
		// below expect.
		int processKey = MarsWebTest.newFixFlow(company);
		String pk = "" + processKey;
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		taskFlowIF.enableProcess(company, taskFlowIF.loadProcess(ck, processKey), "Y", "N"); // activated: only active processes are found
		browser.get("/wsstep/ws_view_info", "wsaKey", "" + wsKey);
		// Opened after the worksheet's info page; its answer is not checked.
		browser.get("/wsstep/ws_task_flow_enable");
		int type = newIssueType(browser, "Repair", pk); // made after, so the worksheet's workflow has no process for it yet
		// Processes: the type's process settings, from the workflow page; "Add processes" finds Fix Flow by name, the type's default once picked
		Matcher link = Pattern.compile("href=\"(ws_issue_type_process_config\\?[^\"]*)\">Repair<").matcher(browser.get("/wsstep/ws_workflow_config", "wsaKey", "" + wsKey).body);
		assertTrue(link.find());
		// From the settings page, follows the link to the process query.
		link = Pattern.compile("href=\"(ws_query_issue_process\\?[^\"]*)\"").matcher(browser.get("/wsstep/" + link.group(1)).body);
		assertTrue(link.find());
		TestWeb.Page query = browser.get("/wsstep/" + link.group(1));
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(query.body, "ws_query_issue_process", "", "")));
		fields.addAll(List.of("query_process_name", "Fix Flow"));
		// The query is sent as a GET with the name Fix Flow.
		query = browser.get("/wsstep/ws_query_issue_process", fields.toArray(new String[0]));
		// The matching row offers Fix Flow with its key as the value.
		assertTrue(query.body.contains("value=\"" + pk + "\"></td><td>Fix Flow</td>"), query.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(query.body, "ws_issue_type_process_config", "", "")));
		fields.addAll(List.of("processkey_from_query_process", pk));
		// Posting the picked key adds Fix Flow to the type, shown checked on the settings page.
		TestWeb.Page config = browser.post("/wsstep/ws_issue_type_process_config", fields.toArray(new String[0]));
		assertTrue(config.body.contains("name=\"isInvolved\" value=\"" + pk + "\" checked>"), config.body);
		// Sends the settings form's fields with isDefault set to Fix Flow's key.
		fields = new ArrayList<>(List.of(TestWeb.formFields(config.body, "ws_update_issue_type_process_config", "isDefault", pk)));
		fields.addAll(List.of("isInvolved", pk)); // its box checked on the page; the mail box unticked
		browser.post("/wsstep/ws_update_issue_type_process_config", fields.toArray(new String[0]));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		WorkSheetIssueIF workSheetIssueIF = TestContext.bean(WorkSheetIssueIF.class);
		// The issue names Fix Flow as its process, which the execute form then shows selected.
		JSONObject data = new JSONObject().put("issueTypeKey", type).put("summary", "Heater broken").put("processKey", processKey)
				.put("ownerKey", admin.getUserKey()).put("managerKey", admin.getUserKey());
		int key = workSheetIssueIF.batchCreateMarsIssueForWorkSheet(company, admin, TestContext.bean(WorkSheetIF.class).getWorkSheet(company, wsKey),
				new ArrayList<>(List.of(data)), false).get(0).getIssueObjKey();
		// Captures the users value from the picker row whose third cell is admin's name.
		Matcher picked = Pattern.compile("name=\"users\" value=\"(\\d+)\"></td><td>[^<]*</td><td>" + admin.getUserName() + "</td>")
				.matcher(browser.get("/wsstep/add_users_with_filter").body);
		assertTrue(picked.find());

		// REST path the execute form posts to.
		String execute = "/worksheetapp/" + ck + "/" + admin.getUserKey() + "/" + wsKey + "/issue/execute";
		TestWeb.Page form = browser.get("/wsstep/ws_execute_issue_process", "issueObjKey", "" + key);
		// The form must target the execute path, select Fix Flow, offer a state select whose next
		// states come from the taskflow REST path, and handle the answer with ANSWER.
		assertTrue(form.body.contains("action=\"../restservices" + execute + "\"") && form.body.contains("<option value=\"" + pk + "\" selected>Fix Flow</option>")
				&& form.body.contains("<select name=\"workflowStateKey\" data-next=\"../restservices/taskflow/nextstates/" + ck + "/\">")
				&& form.body.contains("<div data-pick=\"add_users_with_filter\">") && form.body.contains("Executor") && form.body.contains(ANSWER), form.body);
		// The first next state of the unstarted process is Fixing.
		JSONObject fixing = rest(browser, "/taskflow/nextstates/" + ck + "/" + pk).getJSONObject(0);
		assertEquals("Fixing", fixing.getString("stateName"));
		// The first step sends the process and the state chosen by key, which starts the process
		// at Fixing.
		step(browser, form, execute, picked.group(1), "processKey", processKey, "workflowStateKey", fixing.getInt("stateKey"));
		Issue issue = workSheetIssueIF.getWorkSheetIssue(key);
		assertEquals("Fixing", issue.getStateName());

		form = browser.get("/wsstep/ws_execute_issue_process", "issueObjKey", "" + key);
		// Once the process runs, the form offers state instances, fetched by process instance and
		// the current state instance.
		String next = "/taskflow/nextstateinstances/" + ck + "/" + issue.getProcessInstanceKey() + "?state1_instance_key=" + issue.getWorkflowStateInstanceKey();
		assertTrue(form.body.contains("<select name=\"workflowStateInstanceKey\" data-next=\"../restservices" + next + "\">"), form.body);
		// The first next instance moves the issue from Fixing to Fixed.
		step(browser, form, execute, picked.group(1), "workflowStateInstanceKey", rest(browser, next).getJSONObject(0).getInt("stateInstanceKey"));
		assertEquals("Fixed", workSheetIssueIF.getWorkSheetIssue(key).getStateName());

		// Conditions: a conditional state of the process (a choice to Fixed) gets the type's field picked by name on the form that the process page links
		taskFlowIF.createStateDefs(ck, processKey, 0, new String[] { "Checking" }, new String[] { "Checking" }, "N", new String[] { "N" },
				new String[] { "N" }, new String[] { "Y" }, 0);
		// Reloads the states so Checking's key is known.
		List<StateDef> states = taskFlowIF.loadStateDefs(ck, processKey);
		int checking = states.stream().filter(s -> s.getStateName().equals("Checking")).findFirst().get().getStateKey();
		// Adds a transition condition from Checking to the state at index 1 of the loaded list.
		taskFlowIF.createStateTransitionCond(ck, processKey, checking, "O", 0, 0, "-1", "-1", "", states.get(1).getStateKey(), "N");
		FormSetting<?> field = new FormSetting<>();
		field.put("issueTypeKey", "" + type);
		// A custom selection field named Urgency with the choices Low and High, added to the
		// Repair type.
		field.put("uda_type", "5");
		field.put("uda_name", "Urgency");
		field.put("uda_selections", "Low,High");
		int urgency = TestContext.bean(UdaIF.class).addUdaDefForIssue(company, admin, field);
		// Follows the Fix Flow link on the workflow page to the process page, then its State
		// conditions link.
		link = Pattern.compile("href=\"(ws_view_issue_process\\?[^\"]*)\">Fix Flow<").matcher(browser.get("/wsstep/ws_workflow_config", "wsaKey", "" + wsKey).body);
		assertTrue(link.find());
		TestWeb.Page process = browser.get("/wsstep/" + link.group(1));
		link = Pattern.compile("href=\"(ws_issue_process_cond\\?[^\"]*)\">State conditions<").matcher(process.body);
		assertTrue(link.find(), process.body);
		TestWeb.Page cond = browser.get("/wsstep/" + link.group(1));
		// The condition form offers the type's fields, Urgency among them, in the arg1_1 select.
		assertTrue(cond.body.contains("<select name=\"arg1_1\">") && cond.body.contains(">Urgency</option>"), cond.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(cond.body, "ws_update_issue_process_cond", "", "")));
		// arg1_1 is set to Urgency's key, as picking it by name would do.
		fields.addAll(List.of("arg1_1", "" + urgency));
		browser.post("/wsstep/ws_update_issue_process_cond", fields.toArray(new String[0]));
		// Reads the stored conditions for the type and process; orElseThrow ends the test if
		// Checking has none.
		StateCondDef stored = taskFlowIF.loadAllProjProcessStateTranCondSetting(ck, type, processKey).stream().filter(c -> c.getStateKey() == checking)
				.findFirst().orElseThrow();
		assertEquals(urgency, stored.getArg1Key());
	}

	/** The step as the form of ws_execute_issue_process sends it: its fields, the executor picked and what is chosen, as JSON to the execute call. */
	private static void step(TestWeb browser, TestWeb.Page form, String execute, String user, Object... chosen) {
		// The execute form's fields, with selected_user_keys set to the executor picked.
		String[] fields = TestWeb.formFields(form.body, "../restservices" + execute, "selected_user_keys", user);
		JSONObject issue = new JSONObject().put("memo", "done");
		// Every field but selected_user_keys is sent as a number, so a non-numeric value in the
		// form throws NumberFormatException.
		for (int i = 0; i < fields.length; i += 2) {
			issue.put(fields[i], fields[i].equals("selected_user_keys") ? fields[i + 1] : Integer.parseInt(fields[i + 1]));
		}
		// The chosen pairs go in last, so they replace any form field of the same name; for
		// example processKey 5 and workflowStateKey 9.
		for (int i = 0; i < chosen.length; i += 2) {
			issue.put((String) chosen[i], chosen[i + 1]);
		}
		RestTestClient.session(browser.session());
		try {
			// The issue is sent as a one-element array, and the answer must carry isOK Y.
			String answer = RestTestClient.request(execute).post(Entity.json(new JSONArray().put(issue).toString()), String.class);
			assertTrue(answer.contains("\"isOK\":\"Y\""), answer);
		} finally {
			RestTestClient.session(null);
		}
	}

	/** News added through ws_pn_do_add_news is listed; an empty summary gets the code's message; news of no worksheet is listed by cross_ws_bulletin(_all). */
	@Test
	void worksheetNewsIsAddedAndListed() throws Exception {
		TestWeb browser = browser("wsnews");
		// Opened first so the news pages, which carry no wsaKey, act on this worksheet.
		browser.get("/wsnews/ws_view_info", "wsaKey", "" + wsKey);
		assertTrue(browser.get("/wsnews/ws_pn_add_news").body.contains("action=\"ws_pn_do_add_news\""));
		browser.post("/wsnews/ws_pn_do_add_news", "wsa_news_summary", "Office closed Friday", "wsa_news_desc", "Holiday");
		TestWeb.Page list = browser.get("/wsnews/ws_pn_view_news_list");
		// The list shows the new news and an All news link.
		assertTrue(list.body.contains("Office closed Friday") && list.body.contains(">All news<"), list.body);
		TestWeb.Page empty = browser.post("/wsnews/ws_pn_do_add_news", "wsa_news_summary", "");
		// An empty summary brings back the add form with the required-value message.
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("Summary : A value is required.") && empty.body.contains("action=\"ws_pn_do_add_news\""), empty.body);

		// cross_worksheet_bulletin Y makes news of no worksheet.
		browser.post("/wsnews/ws_pn_do_add_news", "cross_worksheet_bulletin", "Y", "wsa_news_summary", "Canteen open late");
		// reached from the bulletin of no project (menu.cross_projs_bulletin)
		assertTrue(browser.get("/wsnews/cross_projs_bulletin").body.contains("href=\"cross_ws_bulletin\""));
		TestWeb.Page cross = browser.get("/wsnews/cross_ws_bulletin");
		// The cross bulletin lists only the news of no worksheet, and links to the full list.
		assertTrue(cross.body.contains("Canteen open late") && !cross.body.contains("Office closed Friday")
				&& cross.body.contains("href=\"cross_ws_bulletin_all\""), cross.body);
		assertTrue(browser.get("/wsnews/cross_ws_bulletin_all").body.contains("Canteen open late"));
	}

	/** A user outside the worksheet's team is not shown its news through ws_pn_view_news. */
	@Test
	void newsIsNotShownOutsideTheTeam() throws Exception {
		TestWeb browser = browser("wsnewt");
		browser.get("/wsnewt/ws_view_info", "wsaKey", "" + wsKey);
		browser.post("/wsnewt/ws_pn_do_add_news", "wsa_news_summary", "Rota for May", "wsa_news_desc", "Shifts");
		// Captures the news link with its key, so another user can request it directly.
		Matcher link = Pattern.compile("href=\"(ws_pn_view_news\\?wsa_news_key=\\d+)\"").matcher(browser.get("/wsnewt/ws_pn_view_news_list").body);
		assertTrue(link.find());
		// clerk is not added to the team.
		ModuleAppWebTest.newUser(company, "clerk");
		TestWeb clerk = new TestWeb();
		clerk.login(company, "clerk", "Plain!Pass1");
		TestWeb.Page news = clerk.get("/wsnewt/" + link.group(1));
		// The news page opened by clerk must not contain the news text.
		assertTrue(!news.body.contains("Rota for May"), news.body);
	}

	/** News that fails its check comes back on the form with the text typed. */
	@Test
	void newsThatFailsItsCheckKeepsTheTextTyped() throws Exception {
		TestWeb browser = browser("wsnewv");
		browser.get("/wsnewv/ws_view_info", "wsaKey", "" + wsKey);
		TestWeb.Page empty = browser.post("/wsnewv/ws_pn_do_add_news", "wsa_news_summary", "", "wsa_news_desc", "Holiday plans");
		// The description typed is sent back inside the textarea along with the validation block.
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains(">Holiday plans</textarea>"), empty.body);
	}

	/** A worksheet attribute added through wsu_do_add_uda is listed; an empty name gets the code's message. */
	@Test
	void worksheetAttributeIsAdded() throws Exception {
		TestWeb browser = browser("wsuda");
		browser.get("/wsuda/ws_view_config", "wsaKey", "" + wsKey);
		// Without uda_type the page lists the types to choose from; no type-specific field appears
		// yet.
		TestWeb.Page chooser = browser.get("/wsuda/wsu_add_uda", "uda_level", "3", "uda_set", "16");
		assertTrue(chooser.body.contains(">Integer<") && chooser.body.contains(">Date<") && !chooser.body.contains("uda_type_"), chooser.body);
		// With uda_type given, the page is the form that posts to wsu_do_add_uda.
		TestWeb.Page type = browser.get("/wsuda/wsu_add_uda", "uda_level", "3", "uda_set", "16", "uda_type", "1");
		assertTrue(type.body.contains("action=\"wsu_do_add_uda\""), type.body);
		browser.post("/wsuda/wsu_do_add_uda", "uda_level", "3", "uda_set", "16", "uda_type", "1", "uda_name", "Cost centre");
		TestWeb.Page udas = browser.get("/wsuda/wsu_view_worksheet_udas", "uda_set", "16");
		// The new attribute is listed with its type, Integer.
		assertTrue(udas.body.contains("Cost centre") && udas.body.contains("<td>Integer</td>"), udas.body);
		TestWeb.Page empty = browser.post("/wsuda/wsu_do_add_uda", "uda_level", "3", "uda_set", "16", "uda_type", "1", "uda_name", "");
		// An empty name brings back a validation block.
		assertTrue(empty.body.contains("class=\"validation\""), empty.body);
	}

	/** The worksheet's built-in attributes (set 16) and its master data's (set 17) are listed by name, an unticked one stays unticked; the field order page orders the custom fields. */
	@Test
	void builtInAttributesAreListed() throws Exception {
		TestWeb browser = browser("wsbia");
		TestWeb.Page config = browser.get("/wsbia/ws_view_config", "wsaKey", "" + wsKey);
		// The configuration page links to the built-in fields and shows no raw false value.
		assertTrue(config.body.contains("href=\"wsu_view_worksheet_bias?wsaKey=" + wsKey + "\">Built-in fields<") && !config.body.contains(">false<"), config.body);
		TestWeb.Page bias = browser.get("/wsbia/wsu_view_worksheet_bias");
		// Built-in fields are listed with their numeric ids as checkbox values, next to their
		// names.
		assertTrue(bias.body.contains("name=\"visible_bia\" value=\"30001\"") && bias.body.contains("Worksheet name")
				&& bias.body.contains("name=\"visible_bia\" value=\"40002\"") && bias.body.contains("Master data name"), bias.body);
		TestWeb.Page masterData = browser.get("/wsbia/wsu_view_masterdata_bias");
		assertTrue(masterData.body.contains("name=\"bia_is_in_detail_view\" value=\"40002\"") && masterData.body.contains("Master data name")
				&& masterData.body.contains("Master data ID"), masterData.body);

		// a built-in field the user unticks stays unticked when the page is opened again
		List<String> visible = new ArrayList<>(List.of(TestWeb.formFields(bias.body, "wsu_enable_worksheet_bias", "", "")));
		// Every ticked box but 30002 is sent back, which unticks 30002.
		Matcher ticked = Pattern.compile("name=\"visible_bia\" value=\"(\\d+)\" checked>").matcher(bias.body);
		while (ticked.find()) {
			if (!ticked.group(1).equals("30002")) {
				visible.addAll(List.of("visible_bia", ticked.group(1)));
			}
		}
		browser.post("/wsbia/wsu_enable_worksheet_bias", visible.toArray(new String[0]));
		bias = browser.get("/wsbia/wsu_view_worksheet_bias", "wsaKey", "" + wsKey);
		// An unticked box is rendered with a space before the closing bracket, a ticked one with
		// checked.
		assertTrue(bias.body.contains("name=\"visible_bia\" value=\"30002\" >") && bias.body.contains("name=\"visible_bia\" value=\"30001\" checked>"), bias.body);

		// Field order: the page orders the master data's custom fields by name, and a reversed order is stored
		for (String name : List.of("Plate number", "Colour")) {
			// Each pass adds one custom field to set 17 at level 4, so Plate number is added
			// before Colour.
			TestWeb.Page type = browser.get("/wsbia/wsu_add_uda", "uda_level", "4", "uda_set", "17", "uda_type", "2");
			List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(type.body, "wsu_do_add_uda", "", "")));
			fields.addAll(List.of("uda_name", name));
			browser.post("/wsbia/wsu_do_add_uda", fields.toArray(new String[0]));
		}
		TestWeb.Page order = browser.get("/wsbia/ws_set_field_display_order", "wsaKey", "" + wsKey);
		// Each selected option yields its uda_ value and its label, so places reads value, name,
		// value, name.
		Matcher place = Pattern.compile("<option value=\"(uda_\\d+)\" selected>([^<]*)<").matcher(order.body);
		List<String> places = new ArrayList<>();
		while (place.find()) {
			places.add(place.group(1));
			places.add(place.group(2));
		}
		// Four entries mean the two custom fields, Plate number first; no built-in uda_4000 field
		// appears.
		assertTrue(places.size() == 4 && places.get(1).equals("Plate number") && places.get(3).equals("Colour") && !order.body.contains("uda_4000"), order.body);
		List<String> reversed = new ArrayList<>(List.of(TestWeb.formFields(order.body, "ws_do_set_field_display_order", "", "")));
		// Posts the order reversed: Colour's value first, then Plate number's.
		reversed.addAll(List.of("attr_order", places.get(2), "attr_order", places.get(0)));
		order = browser.post("/wsbia/ws_do_set_field_display_order", reversed.toArray(new String[0]));
		// In the returned page, Colour's option comes before Plate number's.
		assertTrue(order.body.indexOf("value=\"" + places.get(2) + "\" selected>Colour<") < order.body.indexOf("value=\"" + places.get(0) + "\" selected>Plate number<")
				&& order.body.contains("value=\"" + places.get(2) + "\" selected>Colour<"), order.body);

		// the configuration page sets the master data's key field: its ID, picked by name
		config = browser.get("/wsbia/ws_view_config", "wsaKey", "" + wsKey);
		assertTrue(config.body.contains("<option value=\"40001\">Master data ID<"), config.body);
		List<String> key = new ArrayList<>(List.of(TestWeb.formFields(config.body, "ws_set_masterdata_uda_key_index", "", "")));
		// Key index 40001 is the Master data ID option, and the sorting index is sent as -999.
		key.addAll(List.of("masterData_key_index", "40001", "masterData_sorting_index", "-999"));
		browser.post("/wsbia/ws_set_masterdata_uda_key_index", key.toArray(new String[0]));
		// The chosen key index is read back from the stored worksheet.
		assertEquals(40001, TestContext.bean(WorkSheetIF.class).getWorkSheetBase(company.getCompanyKey(), wsKey).getMasterDataKeyIndex());
	}

	/** Worksheet and worksheet_overview open the worksheet application; wsa_view_worksheet opens it on the worksheet in hand. */
	@Test
	void worksheetApplicationOpens() throws Exception {
		TestWeb browser = browser("wsapp");
		// The worksheet application page is recognised by its worksheet_application class.
		TestWeb.Page app = browser.get("/wsapp/worksheet");
		assertTrue(app.body.contains("class=\"worksheet_application\""), app.body);
		assertTrue(browser.get("/wsapp/worksheet_overview").body.contains("class=\"worksheet_application\""));
		// Sets the worksheet in hand, which wsa_view_worksheet then reports in data-worksheet-key.
		browser.get("/wsapp/ws_view_info", "wsaKey", "" + wsKey);
		TestWeb.Page one = browser.get("/wsapp/wsa_view_worksheet", "uda_set", "16");
		// The application page carries the requested set and the worksheet's key as data
		// attributes.
		assertTrue(one.body.contains("class=\"worksheet_application\"") && one.body.contains("data-uda-set=\"16\"")
				&& one.body.contains("data-worksheet-key=\"" + wsKey + "\""), one.body);
	}
}
