package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/** Tasks, task tabs, task import and topics through TMServlet, as a project's manager runs them. */
class WbsWebTest {

	/** A three-tier project of the company made by its administrator (its manager). */
	static int newThreeTierProject(Company company, String name) throws Exception {
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		FormSetting fs = new FormSetting<>();
		fs.put("proj_name", name);
		fs.put("is_three_tier", "Y");
		return TestContext.bean(ProjectIF.class).createProject(admin, company, fs);
	}

	/**
	 * The WBS page of a two-tier project leads to the new-task dialog p_add_task_k: a task added there with its name (SDA 9, the new
	 * project's task key) is listed on the page; once the task set has Review Flow, one added with the start picked is in Drafting, the manager's to-do.
	 */
	@Test
	void managerAddsATaskThatTheWbsLists() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("wbs_task");
		int projKey = ProjectWorkflowWebTest.newWorkflowProject(company, "Bridge");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");

		TestWeb.Page wbs = browser.get("/wbs_task/p_view_task0", "pkey", String.valueOf(projKey));
		String link = find("href=\"(p_add_task_k\\?projObjKey=" + projKey + "&parentObjKey=" + projKey + ")\"", wbs.body);
		TestWeb.Page dialog = browser.get("/wbs_task/" + link);
		assertTrue(wbs.body.contains("Bridge") && dialog.body.contains("name=\"sda9\""), dialog.body);
		TestWeb.Page added = browser.post("/wbs_task/p_do_add_task", concat(TestWeb.formFields(dialog.body, "p_do_add_task", "", ""), "append_task_desc", "Pour the deck", "sda9", "Deck"));
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);

		wbs = browser.get("/wbs_task/p_view_task0");
		assertTrue(wbs.body.contains("Pour the deck"), wbs.body);
		TaskBase task = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0);
		assertEquals("Pour the deck", task.getTaskDesc());
		assertEquals("Deck", task.getSdaValue(9));

		// the dialog asks the start of the set's process: without its name the task gets the code's message; with it, it is in Drafting, the manager's to-do
		ProjectWorkflowWebTest.configureTaskWorkflow(company, projKey);
		dialog = browser.get("/wbs_task/" + link);
		String[] fields = concat(TestWeb.formFields(dialog.body, "p_do_add_task", "", ""), "append_task_desc", "Lay the rail",
				"state_key", find("<option value=\"(\\d+)\">Submit<", dialog.body));
		TestWeb.Page refused = browser.post("/wbs_task/p_do_add_task", concat(fields, "sda9", ""));
		assertTrue(refused.body.contains("\"msg\":[\"Task name : A value is required.\"]"), refused.body);
		browser.post("/wbs_task/p_do_add_task", concat(fields, "sda9", "Rail"));
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		int deck = task.getTaskObjKey(), rail = taskIF.loadTasksByParent(projKey, 0).stream().filter(t -> t.getTaskObjKey() != deck).findFirst().get().getTaskObjKey();
		assertTrue(browser.get("/wbs_task/p_view_task0").body.contains("<td>Lay the rail</td><td>Drafting</td>"));
		assertTrue(browser.get("/wbs_task/to_do", "tab", "my_process_to_do").body.contains("view_task_to_do?objKey=" + rail + "&"));

		// the WBS lets the manager pick two tasks and swap their order, then pick a task and move it under another (both JSON)
		int deckSeq = task.getSeqNo(), railSeq = seqNo(projKey, rail);
		assertTrue(deckSeq != railSeq);
		wbs = browser.get("/wbs_task/p_view_task0");
		TestWeb.Page swapped = browser.post("/wbs_task/p_do_2l_define_tasks_order", concat(TestWeb.formFields(wbs.body, "p_do_2l_define_tasks_order", "", ""),
				"taskKeyList", String.valueOf(deck), "taskKeyList", String.valueOf(rail)));
		assertTrue(swapped.body.contains("\"isOK\":\"Y\""), swapped.body);
		assertEquals(railSeq, seqNo(projKey, deck));
		assertEquals(deckSeq, seqNo(projKey, rail));
		TestWeb.Page moved = browser.post("/wbs_task/do_2l_task_move", concat(TestWeb.formFields(wbs.body, "do_2l_task_move", "", ""),
				"taskmove", String.valueOf(rail), "target_key", String.valueOf(deck)));
		assertTrue(moved.body.contains("\"isOK\":\"Y\""), moved.body);
		assertEquals(rail, taskIF.loadTasksByParent(deck).get(0).getTaskObjKey());

		// the WBS edits the picked task: the text typed is added to the task's text (its box starts empty); the task's page mails it
		// (JSON): the work team ticked and an address typed
		wbs = browser.get("/wbs_task/p_view_task0");
		TestWeb.Page quick = browser.post("/wbs_task/p_quick_update_task", concat(TestWeb.formFields(wbs.body, "do_2l_task_move", "", ""), "taskmove", String.valueOf(deck)));
		assertTrue(quick.body.contains("<input name=\"task_desc_0\" value=\"\">"), quick.body);
		browser.post("/wbs_task/p_do_quick_update_task", concat(TestWeb.formFields(quick.body, "p_do_quick_update_task", "", ""), "task_desc_0", "Poured on Monday", "sda9_0", "Deck"));
		String desc = taskIF.getTaskBase(company.getCompanyKey(), deck).getTaskDesc();
		assertTrue(desc.startsWith("Pour the deck") && desc.endsWith("Poured on Monday"), desc);
		TestWeb.Page view = browser.get("/wbs_task/p_view_task", "objKey", String.valueOf(deck));
		String mailLink = "p_task_send_mail?objKey=" + deck + "&is_two_tier=Y";
		assertTrue(view.body.contains("href=\"" + mailLink + "\"") && view.body.contains("p_add_task_k?projObjKey=" + projKey + "&parentObjKey=" + deck), view.body);
		TestWeb.Page mail = browser.get("/wbs_task/" + mailLink);
		TestWeb.Page sent = browser.post("/wbs_task/p_do_task_send_mail", concat(TestWeb.formFields(mail.body, "p_do_task_send_mail", "", ""),
				"mail_to", "1", "extra_email_list", "crew@example.org", "subject", "Deck poured", "email_contents", "Ready for the rail"));
		assertTrue(sent.body.contains("\"isOK\":\"Y\""), sent.body);
		assertEquals("Deck poured", TestMail.messagesTo("crew@example.org").get(0).getSubject());
	}

	private static int seqNo(int projKey, int taskKey) {
		return TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).stream().filter(t -> t.getTaskObjKey() == taskKey).findFirst().get().getSeqNo();
	}

	/** The tabs of a task show it: general, schedule, memo (a memo appended), log. */
	@Test
	void taskTabsShowTheTask() throws Exception {
		Company company = TestWeb.newCompany("wbs_tabs");
		int projKey = TestWeb.newProject(company, "Tunnel");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_tabs/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/wbs_tabs/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Drill", "sda9", "Drill");
		String key = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey());

		assertTrue(browser.get("/wbs_tabs/p_view_task_detail_tab", "taskObjKey", key).body.contains("p_view_task_general?taskObjKey=" + key));
		TestWeb.Page general = browser.get("/wbs_tabs/p_view_task_general", "taskObjKey", key);
		assertTrue(general.body.contains("Drill"), general.body);
		TestWeb.Page schedule = browser.get("/wbs_tabs/p_view_task_schedule", "taskObjKey", key);
		assertTrue(schedule.body.contains("Drill"), schedule.body);
		TestWeb.Page log = browser.get("/wbs_tabs/p_view_task_log", "taskObjKey", key);
		assertEquals(200, log.status);
		TestWeb.Page memo = browser.get("/wbs_tabs/p_view_task_memo", "taskObjKey", key);
		assertTrue(memo.body.contains("action=\"p_do_update_task_memo\""), memo.body);

		// the tabs also lead to the task's attachments and to the data items of the project's other sets under it, each set by its name (set 2 on)
		new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class)).update("UPDATE project SET enabled_uda_sets = '2' WHERE proj_obj_key = ?", projKey);
		TestContext.bean(ProjectIF.class).removeCachedProject(company.getCompanyKey(), projKey);
		TestWeb.Page tabs = browser.get("/wbs_tabs/p_view_task_detail_tab", "taskObjKey", key);
		TestWeb.Page attachments = browser.get("/wbs_tabs/" + find("href=\"(p_view_task_attachment\\?obj_key=" + key + ")\"", tabs.body));
		assertTrue(attachments.status == 200 && attachments.body.contains("data-parent=\"" + key + "\""), attachments.body);
		// a file added through the tab's form is stored under the task, and the tab's list (JSON) names it
		TestWeb.Page added = browser.upload("/wbs_tabs/attachment_create_attachment", "file", "core.txt", "core sample".getBytes(),
				TestWeb.formFields(attachments.body, "attachment_create_attachment", "", ""));
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);
		assertEquals("core.txt", TestContext.bean(com.fenmetia.tm.server.AttachmentIF.class).getAttachments(Integer.parseInt(key), 3).get(0).getFileName());
		TestWeb.Page listed = browser.post("/wbs_tabs/attachment_view_attachments", TestWeb.formFields(attachments.body, "attachment_view_attachments", "", ""));
		assertEquals("core.txt", new org.json.JSONObject(listed.body).getJSONArray("attachments").getJSONObject(0).getString("fileName"));
		TestWeb.Page items = browser.get("/wbs_tabs/" + find("href=\"(p_view_task_di2\\?taskObjKey=" + key + ")\">Level 2<", tabs.body));
		assertTrue(items.body.contains("data-task=\"" + key + "\" data-uda-set=\"2\">Level 2<"), items.body);
		// an item of set 2 added under the task (the set's add form after the task's page): the tab lists the task's items of the set that
		// the data-item search it calls gives
		browser.get("/wbs_tabs/p_view_task", "objKey", key);
		TestWeb.Page addItem = browser.get("/wbs_tabs/p_add_task", "uda_set", "2");
		browser.post("/wbs_tabs/p_do_add_task", concat(TestWeb.formFields(addItem.body, "p_do_add_task", "", ""), "append_task_desc", "Core log"));
		assertEquals("Core log", TestContext.bean(TaskIF.class).loadTasksByParent(Integer.parseInt(key), 2).get(0).getTaskDesc());
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		items = browser.get("/wbs_tabs/p_view_task_di2", "taskObjKey", key);
		String search = find("\\.\\./restservices(/companies/" + company.getCompanyKey() + "/dataitems/search\\?[^\"]+)\"", items.body);
		assertTrue(search.contains("parent_obj_key=" + key) && search.contains("uda_set=2"), search);
		assertTrue(com.fenmetia.tm.ws.rest.RestTestClient.basic(search, admin).get(String.class).contains("\"taskDesc\":\"Core log\""));
		// with the project's issues on, the task tab names each issue type, leading to the task's issues of that type and on to their own page
		browser.post("/wbs_tabs/mars_add_issue_type", "typeName", "Leak", "typeDetail", "d", "issueTypeCodingNo", "", "processing_mode", "S",
				"action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "addStatusRowNum", "1,2", "stateSelector", "0,2",
				"status_selection1", "Open", "status_description1", "", "status_selection2", "Done", "status_description2", "",
				"priorityRowNum", "1", "priority_name_selection_1", "High", "priority_description_selection_1", "", "priority_archived_flag_selection_1", "N");
		browser.get("/wbs_tabs/p_view_config", "pkey", String.valueOf(projKey));
		browser.get("/wbs_tabs/p_mars_enable");
		general = browser.get("/wbs_tabs/p_view_task_general", "taskObjKey", key);
		TestWeb.Page issues = browser.get("/wbs_tabs/" + find("href=\"(p_view_task_issues\\?taskObjKey=" + key + "&issueTypeKey=\\d+)\">Leak<", general.body));
		assertTrue(issues.body.contains("<p>Leak</p>"), issues.body);
		TestWeb.Page page = browser.get("/wbs_tabs/" + find("href=\"(p_task_issue_page\\?[^\"]+)\"", issues.body));
		assertTrue(page.body.contains("<h3>Drill</h3>") && page.body.contains("parentObjKey=" + key), page.body);
		// an issue added through the page's Add link, with the form's fields and the state and summary the user picks and types, is stored under the task
		String type = find("issue_type_key=(\\d+)", page.body);
		TestWeb.Page form = browser.get("/wbs_tabs/" + find("href=\"(p_add_mars_issue\\?[^\"]+)\"", page.body));
		java.util.List<String> fields = new java.util.ArrayList<>(java.util.List.of(TestWeb.formFields(form.body, "p_do_add_mars_issue", "", "")));
		String state = String.valueOf(new org.json.JSONObject(browser.get("/wbs_tabs/mars_edit_issue_state_async", "issueTypeKey", type).body).getJSONArray("stateKeyList").getInt(0));
		fields.addAll(java.util.List.of("issue_type_key_0", type, "issue_state_key_0", state, "summary_0", "Seep", "description_0", "d"));
		browser.post("/wbs_tabs/p_do_add_mars_issue", fields.toArray(new String[0]));
		assertEquals(Integer.valueOf(key), new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class))
				.queryForObject("SELECT parent_obj_key FROM issue WHERE summary = 'Seep'", Integer.class));
		// both issue pages list the task's issues of the type that the issue search they call gives, the summary leading to the issue's page
		for (TestWeb.Page p : java.util.List.of(issues, page)) {
			String search2 = find("\\.\\./restservices(/companies/" + company.getCompanyKey() + "/issues/search\\?[^\"]+)\"", p.body);
			assertTrue(search2.contains("parent_obj_key=" + key) && search2.contains("issue_type_key=" + type) && p.body.contains("\"p_view_mars_issue?objKey=\" + i.issueObjKey")
					&& p.body.contains("i.issueStateName"), p.body);
			org.json.JSONObject issue = new org.json.JSONArray(com.fenmetia.tm.ws.rest.RestTestClient.basic(search2, admin).get(String.class)).getJSONObject(0);
			assertTrue(issue.getString("summary").equals("Seep") && issue.getString("issueStateName").equals("Open"), issue.toString());
			assertTrue(browser.get("/wbs_tabs/p_view_mars_issue", "objKey", String.valueOf(issue.getInt("issueObjKey"))).body.contains("Seep"));
		}
	}

	/** The first group of the pattern in the text. */
	private static String find(String regex, String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex + "\n" + text);
		return m.group(1).replace("&amp;", "&");
	}

	/** The upload page (from the WBS), its Excel template from sample_xls, the template filled in, checked for finished or rejected tasks it changes and imported as a new task. */
	@Test
	void tasksAreImportedFromTheExcelTemplate() throws Exception {
		Company company = TestWeb.newCompany("wbs_xls");
		int projKey = TestWeb.newProject(company, "Dam");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// the WBS leads to the upload page
		String link = "p_upload_xls_k?uda_set=0&objKey=" + projKey + "&batAddTask=Y";
		assertTrue(browser.get("/wbs_xls/p_view_task0", "pkey", String.valueOf(projKey)).body.contains("href=\"" + link + "\""));
		TestWeb.Page upload = browser.get("/wbs_xls/" + link);
		assertTrue(upload.body.contains("action=\"import_task_data_from_xls\"") && upload.body.contains("sample_xls?uda_set=0"), upload.body);

		TestWeb.Page sample = browser.get("/wbs_xls/sample_xls", "uda_set", "0");
		Workbook book = WorkbookFactory.create(new ByteArrayInputStream(sample.bytes));
		Sheet sheet = book.getSheetAt(0);
		assertEquals("10101010", sheet.getRow(sheet.getLastRowNum() - 1).getCell(1).getStringCellValue());
		// the explanation rows are words from the bundles, no key
		for (Row r : sheet) {
			r.forEach(cell -> assertFalse(cell.toString().startsWith("wm."), cell.toString()));
		}
		Row ids = sheet.getRow(sheet.getLastRowNum() - 1), row = sheet.createRow(sheet.getLastRowNum() + 1);
		row.createCell(1).setCellValue("1");
		for (int c = 2; c < ids.getLastCellNum(); c++) {
			if ("10009".equals(ids.getCell(c).getStringCellValue())) {
				row.createCell(c).setCellValue("Spillway");
			}
		}
		ByteArrayOutputStream filled = new ByteArrayOutputStream();
		book.write(filled);

		// choosing the file asks which finished or rejected tasks it changes: the new project has none
		TestWeb.Page check = browser.upload("/wbs_xls/check_task_data_changed_in_xls", "file", "tasks.xls", filled.toByteArray(),
				TestWeb.formFields(upload.body, "check_task_data_changed_in_xls", "", ""));
		assertTrue(check.body.contains("{\"resetTaskFlow\":[]}"), check.body);

		TestWeb.Page imported = browser.upload("/wbs_xls/import_task_data_from_xls", "file", "tasks.xls", filled.toByteArray(),
				"uda_set", "0", "objKey", String.valueOf(projKey));
		assertTrue(imported.body.contains("\"isOK\":\"Y\""), imported.body);
		assertEquals("Spillway", TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getSdaValue(9));
		// the task list names the task by the project's task key (SDA 9), not by its ID
		TestWeb.Page list = browser.get("/wbs_xls/p_view_task0");
		assertTrue(list.body.contains("Spillway") && !list.body.contains(">00001<"), list.body);

		// A file that is no workbook gets the code's message and creates nothing.
		TestWeb.Page wrong = browser.upload("/wbs_xls/import_task_data_from_xls", "file", "tasks.xls", "no workbook".getBytes(),
				"uda_set", "0", "objKey", String.valueOf(projKey));
		assertTrue(wrong.body.contains("\"isOK\":\"N\""), wrong.body);
		assertEquals(1, TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).size());
	}

	/** Two rows of the template with the same wbs code are both imported, none is dropped. */
	@Test
	void rowsWithTheSameWbsCodeAreAllImported() throws Exception {
		Company company = TestWeb.newCompany("wbs_dup");
		int projKey = TestWeb.newProject(company, "Weir");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_dup/p_view_task0", "pkey", String.valueOf(projKey));
		Workbook book = WorkbookFactory.create(new ByteArrayInputStream(browser.get("/wbs_dup/sample_xls", "uda_set", "0").bytes));
		Sheet sheet = book.getSheetAt(0);
		Row ids = sheet.getRow(sheet.getLastRowNum() - 1);
		for (String name : new String[] { "Gate", "Sluice" }) {
			Row row = sheet.createRow(sheet.getLastRowNum() + 1);
			row.createCell(1).setCellValue("1");
			for (int c = 2; c < ids.getLastCellNum(); c++) {
				if ("10009".equals(ids.getCell(c).getStringCellValue())) {
					row.createCell(c).setCellValue(name);
				}
			}
		}
		ByteArrayOutputStream filled = new ByteArrayOutputStream();
		book.write(filled);
		TestWeb.Page imported = browser.upload("/wbs_dup/import_task_data_from_xls", "file", "tasks.xls", filled.toByteArray(),
				"uda_set", "0", "objKey", String.valueOf(projKey));
		assertTrue(imported.body.contains("\"isOK\":\"Y\""), imported.body);
		assertEquals(2, TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).size());
	}

	/** A topic's log tab opens for the project's manager; a user outside the project is refused it. */
	@Test
	void topicLogIsRefusedOutsideTheProject() throws Exception {
		Company company = TestWeb.newCompany("wbs_tlog");
		int projKey = newThreeTierProject(company, "Harbour");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_tlog/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/wbs_tlog/p_do_add_topic", "topic_summary", "Quay", "process_key", "-999");
		String topicKey = String.valueOf(TestContext.bean(TopicIF.class).getTopics(projKey).get(0).getTopicObjKey());
		TestWeb.Page log = browser.get("/wbs_tlog/p_view_topic_log", "topicObjKey", topicKey);
		assertTrue(log.body.contains("<table class=\"log\">"), log.body);
		ModuleAppWebTest.newUser(company, "tlogout");
		TestWeb outsider = new TestWeb();
		outsider.login(company, "tlogout", "Plain!Pass1");
		TestWeb.Page refused = outsider.get("/wbs_tlog/p_view_topic_log", "topicObjKey", topicKey);
		assertTrue(refused.body.contains("You are not allowed to do this.") && !refused.body.contains("<table class=\"log\">"), refused.body);
	}

	/** A topic added to a three-tier project through its form, listed and shown; an empty summary gets the code's message. */
	@Test
	void managerAddsATopicThatTheWbsLists() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("wbs_topic");
		int projKey = newThreeTierProject(company, "Airport");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_topic/p_view_task0", "pkey", String.valueOf(projKey));

		TestWeb.Page form = browser.get("/wbs_topic/p_add_topic");
		assertTrue(form.body.contains("action=\"p_do_add_topic\"") && form.body.contains("name=\"topic_summary\""), form.body);
		TestWeb.Page done = browser.post("/wbs_topic/p_do_add_topic", "topic_summary", "Runway", "process_key", "-999");
		assertTrue(done.body.contains("msg.done.new_general") || done.body.contains("class=\"done\""), done.body);
		int topicKey = TestContext.bean(TopicIF.class).getTopics(projKey).get(0).getTopicObjKey();

		assertTrue(browser.get("/wbs_topic/p_view_task0").body.contains("p_view_topic?objKey=" + topicKey));
		// the topics picked are archived from the list, which shows them again once the view shows archived topics
		TestWeb.Page wbs = browser.get("/wbs_topic/p_view_task0");
		browser.post("/wbs_topic/p_set_topic_archived", concat(TestWeb.formFields(wbs.body, "p_set_topic_archived", "", ""), "topicmove", String.valueOf(topicKey)));
		assertTrue(TestContext.bean(TopicIF.class).getTopic(company, topicKey).getTopicBase().isArchived());
		assertFalse(browser.get("/wbs_topic/p_view_task0").body.contains("p_view_topic?objKey=" + topicKey));
		TestWeb.Page shown = browser.post("/wbs_topic/topic_set_view", concat(TestWeb.formFields(wbs.body, "topic_set_view", "", ""), "show_archived", "true", "show_all_attr", "false"));
		assertTrue(shown.body.contains("p_view_topic?objKey=" + topicKey), shown.body);
		assertTrue(wbs.body.contains("action=\"task_set_view\""));
		browser.post("/wbs_topic/topic_set_view", concat(TestWeb.formFields(wbs.body, "topic_set_view", "", ""), "show_archived", "false", "show_all_attr", "false"));
		assertTrue(browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(topicKey)).body.contains("Runway"));

		TestWeb.Page empty = browser.post("/wbs_topic/p_do_add_topic", "topic_summary", " ");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"p_do_add_topic\""), empty.body);
		assertEquals(1, TestContext.bean(TopicIF.class).getTopics(projKey).size());

		// a task of Runway; the page of a second topic, Apron, copies Runway's tasks under it, Runway picked by name
		browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(topicKey));
		TestWeb.Page task = browser.get("/wbs_topic/p_add_task");
		browser.post("/wbs_topic/p_do_add_task", concat(TestWeb.formFields(task.body, "p_do_add_task", "", ""), "task_desc", "Paint the centre line", "sda9", "Line"));
		browser.get("/wbs_topic/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/wbs_topic/p_do_add_topic", "topic_summary", "Apron", "process_key", "-999");
		int apron = TestContext.bean(TopicIF.class).getTopics(projKey).stream().filter(t -> "Apron".equals(t.getTopicSummary())).findFirst().get().getTopicObjKey();
		TestWeb.Page page = browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(apron));
		assertTrue(page.body.contains(">Runway</option>"), page.body);
		browser.post("/wbs_topic/p_do_copy_data_under_topic", concat(TestWeb.formFields(page.body, "p_do_copy_data_under_topic", "", ""),
				"cloneTopicKey", String.valueOf(topicKey)));
		TaskBase source = TestContext.bean(TaskIF.class).loadTasksByParent(topicKey, 0).get(0), copy = TestContext.bean(TaskIF.class).loadTasksByParent(apron, 0).get(0);
		assertEquals("Line", copy.getSdaValue(9));
		assertTrue(copy.getTaskObjKey() != source.getTaskObjKey());

		// Runway's page adds two tasks at once (how many typed), then orders its three tasks (numbers typed: the last first)
		TestWeb.Page runway = browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(topicKey));
		TestWeb.Page several = browser.get("/wbs_topic/p_add_multiple_tasks", concat(TestWeb.formFields(runway.body, "p_add_multiple_tasks", "", ""), "add_multi_task", "2"));
		browser.post("/wbs_topic/p_do_add_multiple_tasks", concat(TestWeb.formFields(several.body, "p_do_add_multiple_tasks", "", ""),
				"task_desc_0", "Lights", "sda9_0", "Lights", "task_desc_1", "Signs", "sda9_1", "Signs"));
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		assertEquals(java.util.List.of("Paint the centre line", "Lights", "Signs"), taskIF.loadTasksByParent(topicKey, 0).stream().map(TaskBase::getTaskDesc).toList());
		// a task's page offers no several tasks at once: in a three-tier project the handler adds them to the topic, whose page offers it
		TestWeb.Page line = browser.get("/wbs_topic/p_view_task", "objKey", String.valueOf(taskIF.loadTasksByParent(topicKey, 0).get(0).getTaskObjKey()));
		assertTrue(line.body.contains("Paint the centre line") && !line.body.contains("action=\"p_add_multiple_tasks\""), line.body);
		runway = browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(topicKey));
		assertTrue(runway.body.contains("href=\"p_define_tasks_order?uda_set=0\""), runway.body);
		// the topic's page mails it: the management team ticked, an address, the subject and the text typed
		assertTrue(runway.body.contains("href=\"p_topic_send_mail?objKey=" + topicKey + "\""), runway.body);
		TestWeb.Page mail = browser.get("/wbs_topic/p_topic_send_mail", "objKey", String.valueOf(topicKey));
		TestWeb.Page sent = browser.post("/wbs_topic/p_do_topic_send_mail", concat(TestWeb.formFields(mail.body, "p_do_topic_send_mail", "", ""),
				"mail_to", "0", "extra_email_list", "tower@example.org", "subject", "Runway closed", "email_contents", "Painting tonight"));
		assertTrue(sent.body.contains("class=\"done\""), sent.body);
		assertEquals("Runway closed", TestMail.messagesTo("tower@example.org").get(0).getSubject());
		// the topic's page leads to the import of tasks under it, the WBS to the import of topics (task set 1) from Excel
		String xls = "p_upload_xls?uda_set=0&objKey=" + topicKey + "&batAddTask=Y";
		assertTrue(runway.body.contains("href=\"" + xls + "\""), runway.body);
		TestWeb.Page upload = browser.get("/wbs_topic/" + xls);
		assertTrue(upload.body.contains("action=\"import_task_data_from_xls\"") && upload.body.contains("name=\"objKey\" value=\"" + topicKey + "\""), upload.body);
		xls = "p_upload_xls?uda_set=0&objKey=" + projKey + "&batAddTopic=Y";
		assertTrue(browser.get("/wbs_topic/p_view_task0", "objKey", String.valueOf(projKey)).body.contains("href=\"" + xls + "\""));
		upload = browser.get("/wbs_topic/" + xls);
		assertTrue(upload.body.contains("name=\"uda_set\" value=\"1\"") && upload.body.contains("sample_xls?uda_set=1"), upload.body);
		browser.get("/wbs_topic/p_view_topic", "objKey", String.valueOf(topicKey));
		TestWeb.Page order = browser.get("/wbs_topic/p_define_tasks_order", "uda_set", "0");
		browser.post("/wbs_topic/p_do_define_tasks_order", concat(TestWeb.formFields(order.body, "p_do_define_tasks_order", "", ""), "seq_no", "2", "seq_no", "3", "seq_no", "1"));
		assertEquals(java.util.List.of("Signs", "Paint the centre line", "Lights"), taskIF.loadTasksByParent(topicKey, 0).stream()
				.sorted(java.util.Comparator.comparingInt(TaskBase::getSeqNo)).map(TaskBase::getTaskDesc).toList());

		// the WBS (Runway archived above, a third topic Taxiway added) orders the topics (numbers typed: the last first) and edits the two picked at once (a summary typed)
		browser.get("/wbs_topic/p_view_task0", "objKey", String.valueOf(projKey));
		browser.post("/wbs_topic/p_do_add_topic", "topic_summary", "Taxiway", "process_key", "-999");
		TopicIF topicIF = TestContext.bean(TopicIF.class);
		int taxiway = topicIF.getTopics(projKey).stream().filter(t -> "Taxiway".equals(t.getTopicSummary())).findFirst().get().getTopicObjKey();
		wbs = browser.get("/wbs_topic/p_view_task0", "objKey", String.valueOf(projKey));
		assertTrue(wbs.body.contains("href=\"p_define_topics_order\"") && wbs.body.contains("formaction=\"p_quick_update_topic\""), wbs.body);
		order = browser.get("/wbs_topic/p_define_topics_order");
		assertTrue(order.body.indexOf("Runway") < order.body.indexOf("Apron") && order.body.indexOf("Apron") < order.body.indexOf("Taxiway"), order.body);
		browser.post("/wbs_topic/p_do_define_topics_order", concat(TestWeb.formFields(order.body, "p_do_define_topics_order", "", ""), "seq_no", "3", "seq_no", "2", "seq_no", "1"));
		assertEquals(java.util.List.of("Taxiway", "Apron", "Runway"), topicIF.getTopics(projKey).stream()
				.sorted(java.util.Comparator.comparingInt(TopicBase::getSeqNo)).map(TopicBase::getTopicSummary).toList());
		TestWeb.Page quick = browser.post("/wbs_topic/p_quick_update_topic", concat(TestWeb.formFields(wbs.body, "p_set_topic_archived", "", ""),
				"topicmove", String.valueOf(apron), "topicmove", String.valueOf(taxiway)));
		browser.post("/wbs_topic/p_do_quick_update_topic", concat(TestWeb.formFields(quick.body, "p_do_quick_update_topic", "", ""),
				"topic_summary_" + apron, "Apron", "topic_summary_" + taxiway, "Taxiway B"));
		assertEquals("Taxiway B", topicIF.getTopic(company, taxiway).getTopicBase().getTopicSummary());
	}

	/** The custom fields of topics and tasks are asked on their forms (one with options as a choice of them) and shown
	 * with their names on the topic and task pages; a task without its Required field is refused; the task's page locks it and mails it. */
	@Test
	void customFieldsAreAskedAndShown() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("wbs_uda");
		int projKey = newThreeTierProject(company, "Harbour");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_uda/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/wbs_uda/pu_do_add_uda", "uda_level", "1", "uda_set", "1", "uda_type", "2", "uda_name", "Zone");
		browser.post("/wbs_uda/pu_do_add_uda", "uda_level", "0", "uda_set", "0", "uda_type", "5", "uda_name", "Material",
				"uda_selections", "Steel,Concrete", "uda_is_required", "Y");
		ProjUda udas = TestContext.bean(ProjectIF.class).getProject(company, projKey).getProjUda();
		String zone = "uda" + udas.getTopicUdaOrder().get(0).getUdaRefNo(), material = "uda" + udas.getTaskUdaOrder(0).get(0).getUdaRefNo();

		TestWeb.Page form = browser.get("/wbs_uda/p_add_topic");
		assertTrue(form.body.contains("<td>Zone</td><td><input name=\"" + zone + "\""), form.body);
		browser.post("/wbs_uda/p_do_add_topic", concat(TestWeb.formFields(form.body, "p_do_add_topic", "", ""), "topic_summary", "Quay", zone, "North"));
		int topicKey = TestContext.bean(TopicIF.class).getTopics(projKey).get(0).getTopicObjKey();
		TestWeb.Page topic = browser.get("/wbs_uda/p_view_topic", "objKey", String.valueOf(topicKey));
		assertTrue(topic.body.contains("<td>Zone</td><td>North</td>"), topic.body);

		form = browser.get("/wbs_uda/p_add_task");
		assertTrue(form.body.contains("<td>Material</td><td><select name=\"" + material + "\"><option value=\"\"></option>")
				&& form.body.contains("<option value=\"Concrete\">Concrete</option>"), form.body);
		String[] fields = concat(TestWeb.formFields(form.body, "p_do_add_task", "", ""), "task_desc", "Pile", "sda9", "Pile");
		TestWeb.Page refused = browser.post("/wbs_uda/p_do_add_task", concat(fields, material, ""));
		assertTrue(refused.body.contains("class=\"validation\"") && refused.body.contains("action=\"p_do_add_task\""), refused.body);
		assertEquals(0, TestContext.bean(TaskIF.class).loadTasksByParent(topicKey, 0).size());
		browser.post("/wbs_uda/p_do_add_task", concat(fields, material, "Concrete"));
		String task = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(topicKey, 0).get(0).getTaskObjKey());
		TestWeb.Page view = browser.get("/wbs_uda/p_view_task", "objKey", task);
		assertTrue(view.body.contains("<td>Material</td><td>Concrete</td>"), view.body);
		// the task's page leads to a substitution process for it, whose form takes the task's name as the issue's summary
		java.util.regex.Matcher substitution = java.util.regex.Pattern.compile("<a href=\"(start_issue_substitution_process\\?originatorKey="
				+ task + "&originatorType=3&projObjKey=\\d+)\">Process substitution</a>").matcher(view.body);
		assertTrue(substitution.find(), view.body);
		TestWeb.Page start = browser.get("/wbs_uda/" + substitution.group(1));
		assertTrue(start.body.contains("name=\"summary\" value=\"Pile\"") && start.body.contains("name=\"originatorType\" value=\"3\""), start.body);
		// the task's page locks and unlocks it
		String lock = "p_lock_task?objKey=" + task + "&uda_set=0";
		assertTrue(view.body.contains("href=\"" + lock + "\""), view.body);
		TestWeb.Page locked = browser.get("/wbs_uda/" + lock);
		assertTrue(TestContext.bean(TaskIF.class).getTaskBase(company.getCompanyKey(), Integer.parseInt(task)).isLocked());
		assertTrue(locked.body.contains("href=\"p_unlock_task?objKey=" + task + "&uda_set=0\""), locked.body);
		browser.get("/wbs_uda/p_unlock_task?objKey=" + task + "&uda_set=0");
		assertFalse(TestContext.bean(TaskIF.class).getTaskBase(company.getCompanyKey(), Integer.parseInt(task)).isLocked());
		// the task's page mails it: the project owner ticked, an address and the subject typed
		String mailLink = "p_task_send_mail?objKey=" + task + "&uda_set=0";
		assertTrue(view.body.contains("href=\"" + mailLink + "\""), view.body);
		TestWeb.Page mail = browser.get("/wbs_uda/" + mailLink);
		TestWeb.Page sent = browser.post("/wbs_uda/p_do_task_send_mail", concat(TestWeb.formFields(mail.body, "p_do_task_send_mail", "", ""),
				"mail_to", "2", "extra_email_list", "quay@example.org", "subject", "Pile material", "email_contents", "Concrete"));
		assertTrue(sent.body.contains("class=\"done\""), sent.body);
		assertEquals("Pile material", TestMail.messagesTo("quay@example.org").get(0).getSubject());
	}

	private static String[] concat(String[] fields, String... more) {
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** The task sets 2, 3, 4, 6 and 7 of a project (TaskWIF.viewAltTaskSet), each listing its own tasks; one added to set 2 through its form shows on set 2 only. */
	@Test
	void taskSetPagesListTheirTasks() throws Exception {
		Company company = TestWeb.newCompany("wbs_sets");
		int projKey = TestWeb.newProject(company, "Quay");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_sets/p_view_task0", "pkey", String.valueOf(projKey));
		for (String set : new String[] {"2", "3", "4", "6", "7"}) {
			TestWeb.Page page = browser.get("/wbs_sets/p_view_task" + set);
			assertTrue(page.status == 200 && page.body.contains("Quay") && page.body.contains("href=\"p_add_task?uda_set=" + set + "\""),
					set + "\n" + page.body);
		}
		TestWeb.Page form = browser.get("/wbs_sets/p_add_task", "uda_set", "2");
		assertTrue(form.body.contains("name=\"uda_set\" value=\"2\""), form.body);
		browser.post("/wbs_sets/p_do_add_task", "uda_set", "2", "isProjParent", "Y", "append_task_desc", "Bollard survey");
		String item = "p_view_task?objKey=" + TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 2).get(0).getTaskObjKey();
		TestWeb.Page set2 = browser.get("/wbs_sets/p_view_task2");
		assertTrue(set2.body.contains(item) && set2.body.contains("Bollard survey"), set2.body);
		assertTrue(!browser.get("/wbs_sets/p_view_task3").body.contains(item));

		// the set's list locks, unlocks and archives the tasks picked
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		int task = taskIF.loadTasksByParent(projKey, 2).get(0).getTaskObjKey();
		String[] picked = concat(TestWeb.formFields(set2.body, "p_batch_lock_task", "", ""), "taskmove", String.valueOf(task));
		browser.post("/wbs_sets/p_batch_lock_task", picked);
		assertTrue(taskIF.getTaskBase(company.getCompanyKey(), task).isLocked());
		assertTrue(set2.body.contains("formaction=\"p_batch_unlock_task\"") && set2.body.contains("formaction=\"p_set_task_archived\""));
		browser.post("/wbs_sets/p_batch_unlock_task", picked);
		assertFalse(taskIF.getTaskBase(company.getCompanyKey(), task).isLocked());
		browser.post("/wbs_sets/p_set_task_archived", picked);
		assertTrue(taskIF.getTaskBase(company.getCompanyKey(), task).isArchived());
	}

	/** The other task pages of a two-tier project (its WBS also as p_view_task0_k), each shown with its task. */
	@Test
	void taskPagesShowTheTask() throws Exception {
		Company company = TestWeb.newCompany("wbs_pages");
		int projKey = TestWeb.newProject(company, "Canal");
		String proj = String.valueOf(projKey);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/wbs_pages/p_view_task0", "pkey", proj);
		browser.post("/wbs_pages/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Lock gate", "sda9", "Lock gate");
		String key = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey());

		TestWeb.Page wbs = browser.get("/wbs_pages/p_view_task0_k", "pkey", proj);
		assertTrue(wbs.body.contains("Canal") && wbs.body.contains("Lock gate"), wbs.body);
		TestWeb.Page multiple = browser.get("/wbs_pages/p_add_multiple_tasks", "add_multi_task", "2");
		assertTrue(multiple.body.contains("action=\"p_do_add_multiple_tasks\"") && multiple.body.contains("name=\"task_desc_1\"") && multiple.body.contains("name=\"sda9_1\""), multiple.body);
		browser.post("/wbs_pages/p_do_add_multiple_tasks", "uda_set", "0", "add_multi_task", "2", "task_desc_0", "Sluice", "sda9_0", "Sluice", "task_desc_1", "Weir", "sda9_1", "Weir");
		assertEquals(3, TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).size());
		TestWeb.Page update = browser.get("/wbs_pages/p_update_task", "objKey", key);
		assertTrue(update.body.contains("value=\"Lock gate\"") && update.body.contains("name=\"sda9\"") && update.body.contains("action=\"p_do_update_task\""), update.body);
		TestWeb.Page quick = browser.get("/wbs_pages/p_quick_update_task", "taskmove", key, "uda_set", "0");
		assertTrue(quick.body.contains("name=\"task_obj_key_0\" value=\"" + key + "\"") && quick.body.contains("value=\"Lock gate\"") && quick.body.contains("name=\"sda9_0\""), quick.body);
		TestWeb.Page process = browser.get("/wbs_pages/p_quick_update_process", "taskmove", key, "uda_set", "0");
		assertTrue(process.body.contains("Lock gate") && process.body.contains("name=\"state_key_0\""), process.body);
		TestWeb.Page add = browser.get("/wbs_pages/p_add_task_k", "projObjKey", proj, "parentObjKey", proj);
		assertTrue(add.body.contains("name=\"isProjParent\" value=\"true\""), add.body);
		// the dialog's file, sent without a title, is stored as the new task's document under its name; the edit form's under its title
		assertTrue(add.body.contains("<input type=\"file\" name=\"upfile\">") && update.body.contains("<input type=\"file\" name=\"upfile\">"), add.body);
		browser.upload("/wbs_pages/p_do_add_task", "upfile", "gate.txt", new byte[] {1},
				concat(TestWeb.formFields(add.body, "p_do_add_task", "", ""), "append_task_desc", "Gate", "sda9", "Gate", "doc_summary_file", ""));
		browser.upload("/wbs_pages/p_do_update_task", "upfile", "plan.txt", new byte[] {1},
				concat(TestWeb.formFields(update.body, "p_do_update_task", "", ""), "task_desc", "Lock gate", "sda9", "Lock gate", "doc_summary_file", "Gate plan"));
		DocIF docIF = TestContext.bean(DocIF.class);
		int gate = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).stream().filter(t -> "Gate".equals(t.getTaskDesc())).findFirst().get().getTaskObjKey();
		assertEquals("gate.txt", docIF.getDocsByParentKey(company, gate).get(0).getDocSummary());
		assertEquals("Gate plan", docIF.getDocsByParentKey(company, Integer.parseInt(key)).get(0).getDocSummary());
		TestWeb.Page tree = browser.get("/wbs_pages/p_view_tree_k", "projObjKey", proj, "uda_set", "0", "dialog_next_action", "p_add_task_k");
		assertTrue(tree.body.contains("p_add_task_k?projObjKey=" + proj + "&parentObjKey=" + key) && tree.body.contains("Lock gate"), tree.body);
		// the data items page of set 2 leads to the import of its attachments' names (a sheet's columns of file names and names, its first row,
		// by letters): the attachment of the set's item named in the sheet takes its name; and to the import of the set's attachment categories
		browser.post("/wbs_pages/p_do_add_task", "uda_set", "2", "isProjParent", "Y", "append_task_desc", "Valve");
		int valve = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 2).get(0).getTaskObjKey();
		new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class)).update("INSERT INTO attachment (attachment_obj_key, company_key,"
				+ " parent_obj_key, file_name, attachment_name) VALUES (990301, ?, ?, 'IMG_0001.jpg', 'IMG_0001.jpg')", company.getCompanyKey(), valve);
		TestWeb.Page items = browser.get("/wbs_pages/p_view_data_items_2", "projObjKey", proj);
		TestWeb.Page di = browser.get("/wbs_pages/" + find("href=\"(p_upload_di_attachment_category\\?udaSet=2)\"", items.body));
		assertTrue(di.body.contains("action=\"p_do_import_di_attachment_category_from_excel\""), di.body);
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		try (Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			Row row = book.createSheet().createRow(1);
			row.createCell(0).setCellValue("IMG_0001.jpg");
			row.createCell(1).setCellValue("Valve seat");
			book.write(names);
		}
		browser.upload("/wbs_pages/p_do_import_di_attachment_category_from_excel", "file", "names.xls", names.toByteArray(),
				concat(TestWeb.formFields(di.body, "p_do_import_di_attachment_category_from_excel", "", ""), "diFileName", "A", "diName", "B", "startNumber", "2"));
		assertEquals("Valve seat", new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class))
				.queryForObject("SELECT attachment_name FROM attachment WHERE attachment_obj_key = 990301", String.class));
		TestWeb.Page doc = browser.get("/wbs_pages/" + find("href=\"(p_upload_di_attachment_category_with_doc\\?udaSet=2)\"", items.body));
		assertTrue(doc.body.contains("action=\"p_import_di_attachment_category_xls\""), doc.body);
		// its form names the columns of the file names and of the set's index field: a row with an index and no file name gets the code's message
		ByteArrayOutputStream categories = new ByteArrayOutputStream();
		try (Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			book.createSheet().createRow(1).createCell(1).setCellValue(String.valueOf(valve));
			book.write(categories);
		}
		TestWeb.Page noFile = browser.upload("/wbs_pages/p_import_di_attachment_category_xls", "file", "categories.xls", categories.toByteArray(),
				concat(TestWeb.formFields(doc.body, "p_import_di_attachment_category_xls", "", ""), "startNumber", "2", "fileName", "A", "indexCol", "B"));
		assertTrue(noFile.body.contains("The attachment file name column 2 was not found."), noFile.body);
		// the tasks' own set names its default index field by the project's task_key_index (SDA 9 of a new project)
		String name = TestContext.bean(ProjectIF.class).getProject(company, projKey).getProjSda().getSdaDef(0, 9).getSdaName();
		TestWeb.Page tasks = browser.get("/wbs_pages/p_upload_di_attachment_category_with_doc", "udaSet", "0");
		assertTrue(tasks.body.contains(name) && tasks.body.contains("action=\"p_import_di_attachment_category_xls\""), tasks.body);
		// a task with an item of the child tier: p_view_task heads the page with the task
		browser.post("/wbs_pages/p_do_add_task", "uda_set", "2", "parentObjKey", key, "position", "0", "append_task_desc", "Hinge");
		TestWeb.Page task = browser.get("/wbs_pages/p_view_task", "objKey", key);
		assertTrue(task.body.contains("Lock gate</h2>"), task.body);
		// The two-tier task's page leads to its tabs and its edit form, whose edited text is stored
		assertTrue(task.body.contains("p_view_task_detail_tab?taskObjKey=" + key) && task.body.contains("p_update_task?objKey=" + key), task.body);
		update = browser.get("/wbs_pages/p_update_task", "objKey", key);
		String[] edited = concat(TestWeb.formFields(update.body, "p_do_update_task", "", ""), "task_desc", "Upper gate", "sda9", "Lock gate");
		// a browser also sends the form's text boxes left empty: an append box, if the manager's form holds one
		browser.post("/wbs_pages/p_do_update_task", update.body.contains("name=\"append_task_desc\"") ? concat(edited, "append_task_desc", "") : edited);
		assertEquals("Upper gate", TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).stream().filter(t -> t.getTaskObjKey() == Integer.parseInt(key)).findFirst().get().getTaskDesc());
		// a worker of the project gets the append box alone: his note is appended to the text he cannot edit
		ModuleAppWebTest.newUser(company, "wbsw");
		browser.get("/wbs_pages/p_view_team", "pkey", proj);
		browser.post("/wbs_pages/p_add_team", "auth", "2", "type", "2");
		browser.post("/wbs_pages/p_do_add_team", "Persons", String.valueOf(TestContext.bean(UserIF.class).getUserByUserID(company, "wbsw").getUserKey()));
		TestWeb worker = new TestWeb();
		worker.login(company, "wbsw", "Plain!Pass1");
		worker.get("/wbs_pages/p_view_task", "objKey", key);
		TestWeb.Page own = worker.get("/wbs_pages/p_update_task", "objKey", key);
		assertTrue(own.body.contains("name=\"append_task_desc\"") && !own.body.contains("name=\"task_desc\""), own.body);
		worker.post("/wbs_pages/p_do_update_task", concat(TestWeb.formFields(own.body, "p_do_update_task", "", ""), "sda9", "Lock gate", "append_task_desc", "Check the seals"));
		String desc = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).stream().filter(t -> t.getTaskObjKey() == Integer.parseInt(key)).findFirst().get().getTaskDesc();
		assertTrue(desc.startsWith("Upper gate") && desc.endsWith("Check the seals"), desc);
	}

	/** p_dir_move offers the other folders of the project's document centre, p_do_dir_move puts the folder under the one chosen. */
	@Test
	void folderIsMovedUnderAnother() throws Exception {
		Company company = TestWeb.newCompany("pb_dir");
		int projKey = TestWeb.newProject(company, "Depot");
		String proj = String.valueOf(projKey);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/pb_dir/p_view_task0", "pkey", proj);
		browser.post("/pb_dir/p_do_add_dir", "is_two_tier", "Y", "parent_obj_key", proj, "topic_summary", "Drawings");
		browser.post("/pb_dir/p_do_add_dir", "is_two_tier", "Y", "parent_obj_key", proj, "topic_summary", "Letters");
		int drawings = 0, letters = 0;
		for (Object o : TestContext.bean(ProjectIF.class).getProject(company, projKey).getDocHoldingTreeRoot().getAllNodesInOrder()) {
			TreeNode<?> node = (TreeNode<?>) o;
			String name = ((TopicBase) node.getValue()).getTopicSummary();
			if (name.equals("Drawings")) drawings = node.getNodeKey();
			if (name.equals("Letters")) letters = node.getNodeKey();
		}

		TestWeb.Page move = browser.get("/pb_dir/p_dir_move", "topicmove", String.valueOf(letters), "isDocHolder", "Y");
		assertTrue(move.body.contains("action=\"p_do_dir_move\"") && move.body.contains("value=\"" + drawings + "\""), move.body);
		browser.post("/pb_dir/p_do_dir_move", "topicmove", String.valueOf(letters), "isDocHolder", "Y", "target_key", String.valueOf(drawings));
		assertEquals(drawings, TestContext.bean(TopicIF.class).getTopic(company, letters).getTopicBase().getParentObjKey());
	}
}
