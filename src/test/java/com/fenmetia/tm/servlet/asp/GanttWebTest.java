package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayInputStream;
import java.util.List;
import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

import org.junit.jupiter.api.Test;

/** The Gantt chart, its settings and the working progress of a project, through TMServlet. */
class GanttWebTest {

	/** A logged-in manager on the WBS page of a new two-tier project (Gantt on) with one task. */
	private static TestWeb managerOf(Company company, int projKey) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/" + company.getDomainId() + "/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/" + company.getDomainId() + "/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Excavate", "sda9", "Excavate");
		return browser;
	}

	/** The chart page names the image, and export_gantt_chart draws it as a PNG. */
	@Test
	void ganttChartOfTheProjectIsDrawn() throws Exception {
		Company company = TestWeb.newCompany("gnt_main");
		int projKey = TestWeb.newProject(company, "Harbour");
		TestWeb browser = managerOf(company, projKey);

		TestWeb.Page view = browser.get("/gnt_main/p_gantt_chart_view", "proj_obj_key", String.valueOf(projKey));
		assertTrue(view.body.contains("src=\"export_gantt_chart?fixedChart=Y") && !view.body.contains("gantt_error"), view.body);
		TestWeb.Page image = browser.get("/gnt_main/export_gantt_chart", "fixedChart", "Y", "saveChart", "1");
		assertEquals("image/png", image.contentType.split(";")[0]);
		assertEquals((byte) 0x89, image.bytes[0]);
		assertEquals('P', image.bytes[1]);
	}

	/** With all levels shown, the chart of a project with a task titles its default columns by the project's task built-in attributes (bia_def_base). */
	@Test
	void ganttChartColumnsAreTitled() throws Exception {
		Company company = TestWeb.newCompany("gcol");
		int projKey = TestWeb.newProject(company, "Quay");
		TestWeb browser = managerOf(company, projKey);
		assertTrue(browser.post("/gcol/p_gantt_do_edit_setting", "interval", "2", "wbs_depth", "-1",
				"show_columns", AppConstants.GANTT_SETTING_SHOW_COLUMNS_DEFAULT).body.contains("\"isOK\":\"Y\""));

		browser.get("/gcol/p_gantt_chart_view", "proj_obj_key", String.valueOf(projKey));
		assertEquals('P', browser.get("/gcol/export_gantt_chart", "fixedChart", "Y", "saveChart", "1").bytes[1]);
		TestWeb.Page xls = browser.get("/gcol/export_gantt_chart", "saveChart", "2");
		Row titles = new HSSFWorkbook(new ByteArrayInputStream(xls.bytes)).getSheetAt(0).getRow(0);
		CtuResourceBundle rb = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle();
		int i = 0;
		for (String refNo : AppConstants.GANTT_SETTING_SHOW_COLUMNS_DEFAULT.split(",")) {
			assertEquals(rb.getString("wm.label.task.bia_" + refNo), titles.getCell(i++).getStringCellValue());
		}
	}

	/** The Excel copy of a chart with some hundreds of tasks is written: its cells share their styles, of which a .xls holds about 4000. */
	@Test
	void ganttChartOfManyTasksIsExportedToExcel() throws Exception {
		Company company = TestWeb.newCompany("gxls");
		int projKey = TestWeb.newProject(company, "Pier");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/gxls/p_view_task0", "pkey", String.valueOf(projKey));
		TestWeb.Page several = browser.get("/gxls/p_add_multiple_tasks", "add_multi_task", "850");
		String[] fields = TestWeb.formFields(several.body, "p_do_add_multiple_tasks", "", "");
		for (int i = 0; i < 850; i++) {
			fields = concat(fields, "task_desc_" + i, "Pile " + i, "sda9_" + i, "Pile " + i);
		}
		browser.post("/gxls/p_do_add_multiple_tasks", fields);
		browser.post("/gxls/p_gantt_do_edit_setting", "interval", "2", "wbs_depth", "-1", "show_columns", AppConstants.GANTT_SETTING_SHOW_COLUMNS_DEFAULT);
		TestWeb.Page xls = browser.get("/gxls/export_gantt_chart", "saveChart", "2", "proj_obj_key", String.valueOf(projKey));
		assertTrue(new HSSFWorkbook(new ByteArrayInputStream(xls.bytes)).getSheetAt(0).getLastRowNum() > 850, xls.toString());
	}

	/** The settings form, its range stored by p_gantt_do_edit_setting; a range that ends before it starts is refused. */
	@Test
	void ganttSettingsAreStoredAndCheckedForTheirOrder() throws Exception {
		Company company = TestWeb.newCompany("gset");
		int projKey = TestWeb.newProject(company, "Canal");
		TestWeb browser = managerOf(company, projKey);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");

		TestWeb.Page form = browser.get("/gset/p_gantt_edit_setting");
		assertTrue(form.body.contains("action=\"p_gantt_do_edit_setting\"") && form.body.contains("name=\"wbs_depth\"")
				&& form.body.contains("<option value=\"S\" >quarter</option>"), form.body);
		TestWeb.Page saved = browser.post("/gset/p_gantt_do_edit_setting", "from_date", "2026/01/05", "to_date", "2026/03/31",
				"interval", "2", "wbs_depth", "0");
		assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
		GanttSettings settings = TestContext.bean(GanttIF.class).getGanttSettings(company.getCompanyKey(), admin.getUserKey(), projKey);
		assertNotNull(settings);
		assertEquals(20260105, settings.getFromDate());
		assertEquals(20260331, settings.getToDate());
		// the settings page, opened again from the chart's link, shows the stored range
		TestWeb.Page chart = browser.get("/gset/p_gantt_chart_view", "proj_obj_key", String.valueOf(projKey));
		form = browser.get("/gset/" + find("href=\"(p_gantt_edit_setting)\"", chart.body));
		assertTrue(form.body.contains("<input name=\"from_date\" value=\"2026-01-05\"> <input name=\"to_date\" value=\"2026-03-31\">"), form.body);

		TestWeb.Page refused = browser.post("/gset/p_gantt_do_edit_setting", "from_date", "2026/03/31", "to_date", "2026/01/05");
		assertTrue(refused.body.contains("\"isOK\":\"N\""), refused.body);
		assertEquals(20260105, TestContext.bean(GanttIF.class).getGanttSettings(company.getCompanyKey(), admin.getUserKey(), projKey).getFromDate());

		// the form offers all levels (-1) and the chart's task columns, the default ones checked while none are stored
		browser.post("/gset/p_gantt_do_edit_setting", "doRestore", "Y");
		form = browser.get("/gset/p_gantt_edit_setting");
		assertTrue(form.body.contains("<option value=\"-1\"") && form.body.contains("name=\"show_columns\" value=\"1007\" checked")
				&& form.body.contains("name=\"show_columns\" value=\"1048\" >"), form.body);
		browser.post("/gset/p_gantt_do_edit_setting", "interval", "2", "wbs_depth", "-1", "show_columns", "1007", "show_columns", "1048");
		settings = TestContext.bean(GanttIF.class).getGanttSettings(company.getCompanyKey(), admin.getUserKey(), projKey);
		assertEquals("1007,1048", settings.getShowColumns());
		assertEquals(-1, settings.getWbsDepth());
		form = browser.get("/gset/p_gantt_edit_setting");
		assertTrue(form.body.contains("<option value=\"-1\" selected") && form.body.contains("name=\"show_columns\" value=\"1048\" checked")
				&& form.body.contains("name=\"show_columns\" value=\"1023\" >"), form.body);
	}

	/** The working-progress page of the project with its query form. */
	@Test
	void workingProgressOfTheProjectIsShown() throws Exception {
		Company company = TestWeb.newCompany("wprog");
		FormSetting<?> fs = new FormSetting<>();
		fs.put("proj_name", "Lock");
		fs.put("proj_start_date", "2026/01/05");
		fs.put("proj_end_date", "2026/01/31");
		int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
		TestWeb browser = managerOf(company, projKey);

		TestWeb.Page page = browser.get("/wprog/p_gantt_working_progress", "pkey", String.valueOf(projKey));
		assertTrue(page.body.contains("action=\"p_gantt_working_progress_report\"") && page.body.contains("name=\"from_date\""), page.body);
		// the form's data items, as GanttWIF reads them
		assertTrue(page.body.contains("name=\"display_basic\" value=\"1\"") && page.body.contains("name=\"display_actual\" value=\"2\"")
				&& page.body.contains("name=\"display_plan\" value=\"3\""), page.body);
		// the form's fields, its depth picked as all levels
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(page.body, "p_gantt_working_progress_report", "", "")));
		assertTrue(page.body.contains("<select name=\"wbs_depth\"><option value=\"-1\""), page.body);
		fields.addAll(List.of("pkey", String.valueOf(projKey), "from_date", "2026/01/05", "to_date", "2026/01/31", "display_basic", "1", "wbs_depth", "-1"));
		TestWeb.Page report = browser.post("/wprog/p_gantt_working_progress_report", fields.toArray(new String[0]));
		assertFalse(report.body.contains("Please choose at least one data item"), report.body);
		// one row an item of the S-curve data: the task by its name
		assertTrue(report.body.matches("(?s).*<table class=\"scdata\">.*<td>Excavate</td>.*</table>.*"), report.body);

		// a progress log of the current schedule with its attachment (as a schedule process step leaves them): the page lists it and the file downloads
		int ck = company.getCompanyKey();
		int draft = TestContext.bean(GanttIF.class).computeCurrentScheduleDraft(company,
				TestContext.bean(ProjectIF.class).getProject(company, projKey).getProjBase()).getDraftKey();
		JdbcTemplate db = new JdbcTemplate(TestContext.bean(DataSource.class));
		db.update("INSERT INTO sc_log (company_key, created_at, created_by, draft_key, log_long_data, log_short_data, process_instance_key,"
				+ " proj_obj_key, sc_log_key, sc_log_type) VALUES (?, now(), 0, ?, 'Progress approved', '', 0, ?, 990001, 'P')", ck, draft, projKey);
		db.update("INSERT INTO sc_log_attachment (app_long_data, attach_obj_key, attach_summary, company_key, parent_obj_key, root_obj_key)"
				+ " VALUES ('progress.txt', 990002, 'progress.txt', ?, 990001, ?)", ck, projKey);
		java.io.File file = new java.io.File(TestContext.bean(CompanyIF.class).makeScheduleDocDir(company, 990002));
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), "site progress".getBytes());
		page = browser.get("/wprog/p_gantt_working_progress", "pkey", String.valueOf(projKey));
		assertTrue(page.body.contains("<a href=\"f_download_file_by_schedule?attach_obj_key=990002\">progress.txt</a>") && page.body.contains("Progress approved"), page.body);
		assertEquals("site progress", new String(browser.get("/wprog/f_download_file_by_schedule", "attach_obj_key", "990002").bytes));
		// the page saves the percent completion at the status date
		TestWeb.Page saved = browser.post("/wprog/p_gantt_save_percent_completion", TestWeb.formFields(page.body, "p_gantt_save_percent_completion", "", ""));
		assertTrue(saved.body.contains("The percent completion has been saved."), saved.body);
	}

	/**
	 * The progress page that the working-progress page links offers the project's progress process (set 102) by name; started with
	 * its first action and a reason, the draft goes under the process and the managers' progress to-do (type 10) is listed.
	 */
	@Test
	void progressIsReportedThroughItsProcess() throws Exception {
		Company company = TestWeb.newCompany("gnt_prog");
		int ck = company.getCompanyKey();
		FormSetting<?> fs = new FormSetting<>();
		fs.put("proj_name", "Groyne");
		fs.put("proj_owner_id", "admin");
		fs.put("proj_start_date", "2026/01/05");
		fs.put("proj_end_date", "2026/01/31");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		int projKey = projectIF.createProject(admin, company, fs);
		TestWeb browser = managerOf(company, projKey);
		com.fenmetia.tm.server.TaskFlowIF taskFlowIF = TestContext.bean(com.fenmetia.tm.server.TaskFlowIF.class);
		int processKey = twoStepProcess(company, 5, "Progress review");
		fs.put("is_taskflow_enabled_flag", "Y");
		projectIF.updateProject(admin, company, projectIF.getProject(company, projKey), fs);
		taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, projKey), 102, "N", processKey, List.of(processKey));
		taskFlowIF.enableUdaTaskFlow(ck, projectIF.getProject(company, projKey).getProjBase(), 102, true);
		projectIF.removeCachedProject(ck, projKey);

		TestWeb.Page working = browser.get("/gnt_prog/p_gantt_working_progress", "pkey", String.valueOf(projKey));
		TestWeb.Page progress = browser.get("/gnt_prog/" + find("href=\"(p_edit_gantt_task_progress)\"", working.body));
		assertTrue(progress.body.contains("<option value=\"" + processKey + "\" selected>Progress review</option>"), progress.body);
		TestWeb.Page submitted = browser.post("/gnt_prog/p_do_edit_gantt_task_progress", concat(TestWeb.formFields(progress.body, "p_do_edit_gantt_task_progress", "", ""),
				"state_key", find("<option value=\"(\\d+)\">Submit</option>", progress.body), "why_change", "Piles driven"));
		assertTrue(TestContext.bean(TaskIF.class).getCurrentScheduleDraft(ck, projKey).isUnderProcess(), submitted.body);
		assertTrue(browser.get("/gnt_prog/to_do", "tab", "my_process_to_do").body.contains("update_schedule_progress_to_do?objKey="), submitted.body);
	}

	/** The predecessor form of a task names the other task, numbers its row from 1, sends the relationship as a number and the task; its submit answers the task's schedule. */
	@Test
	void predecessorFormCarriesWhatTheHandlerReads() throws Exception {
		Company company = TestWeb.newCompany("pred");
		int projKey = TestWeb.newProject(company, "Dyke");
		TestWeb browser = managerOf(company, projKey);
		browser.post("/pred/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Pile", "sda9", "Pile");
		List<TaskBase> tasks = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0);

		TestWeb.Page form = browser.get("/pred/p_edit_for_gantt_model_predecessors", "taskObjKey", String.valueOf(tasks.get(1).getTaskObjKey()));
		assertTrue(form.body.contains("name=\"taskObjKey\" value=\"" + tasks.get(1).getTaskObjKey() + "\"")
				&& form.body.contains("<select name=\"external_predecessor_task_key_1\"><option value=\"" + tasks.get(0).getTaskObjKey() + "\">" + tasks.get(0).getName() + "<")
				&& form.body.contains("<option value=\"1\">SS</option>") && form.body.contains("name=\"external_predecessor_delays_1\""), form.body);
		TestWeb.Page saved = browser.post("/pred/p_do_edit_for_gantt_model_predecessors", "taskObjKey", String.valueOf(tasks.get(1).getTaskObjKey()),
				"external_predecessor_main_task_key", String.valueOf(tasks.get(1).getTaskObjKey()), "external_predecessor_count", "1",
				"external_predecessor_task_key_1", String.valueOf(tasks.get(0).getTaskObjKey()), "external_predecessor_relationship_1", "1",
				"external_predecessor_delays_1", "0");
		assertTrue(saved.body.contains("class=\"task_schedule\"") && saved.body.contains(tasks.get(1).getName()), saved.body);
	}

	/** The first group of the pattern in the text. */
	private static String find(String regex, String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex + "\n" + text);
		return m.group(1);
	}

	private static String[] concat(String[] fields, String... more) {
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** The fields of a page's inputs as name, value, ... (a field named in changes takes the value that follows it there). */
	private static List<String> inputsOf(String body, String... changes) {
		List<String> fields = new java.util.ArrayList<>();
		java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input (?:type=\"hidden\" )?name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(body);
		while (input.find()) {
			int i = java.util.Arrays.asList(changes).indexOf(input.group(1));
			fields.add(input.group(1));
			fields.add(i >= 0 && i % 2 == 0 ? changes[i + 1] : input.group(2));
		}
		return fields;
	}

	/**
	 * The schedule editor of a three-tier project shows each task's schedule as fields; the predecessor form hands its statement back
	 * to the editor; posted back with a new original duration it reschedules the task and stores the predecessor, which the editor shows
	 * again; a predecessor of a wrong format gets the code's message, naming the task by its name.
	 */
	@Test
	void scheduleEditorReschedulesWithItsFields() throws Exception {
		Company company = TestWeb.newCompany("gnt_sched");
		FormSetting<?> pier = new FormSetting<>();
		pier.put("proj_name", "Pier");
		pier.put("is_three_tier", "Y");
		pier.put("proj_start_date", "2026/01/05");
		int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, pier);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/gnt_sched/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/gnt_sched/p_do_add_topic", "topic_summary", "Deck", "process_key", "-999");
		int topicKey = TestContext.bean(TopicIF.class).getTopics(projKey).get(0).getTopicObjKey();
		browser.get("/gnt_sched/p_view_topic", "objKey", String.valueOf(topicKey));
		browser.post("/gnt_sched/p_do_add_task", "append_task_desc", "Drive the piles", "sda9", "Piles");
		browser.get("/gnt_sched/p_view_topic", "objKey", String.valueOf(topicKey));
		browser.post("/gnt_sched/p_do_add_task", "append_task_desc", "Lay the beams", "sda9", "Beams");
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		List<TaskBase> tasks = taskIF.getAllTasksByProject(TestContext.bean(ProjectIF.class).getProject(company, projKey));
		assertEquals(2, tasks.size());
		int taskKey = tasks.stream().filter(t -> t.getName().equals("Piles")).findFirst().orElseThrow().getTaskObjKey();
		int beamsKey = tasks.stream().filter(t -> t.getName().equals("Beams")).findFirst().orElseThrow().getTaskObjKey();
		String k = String.valueOf(taskKey), b = String.valueOf(beamsKey);

		TestWeb.Page editor = browser.get("/gnt_sched/p_edit_gantt_schedule_model");
		assertTrue(editor.body.contains("action=\"p_reschedule_for_gantt_model\"") && editor.body.contains("name=\"start_" + k + "\"")
				&& editor.body.contains("name=\"original_" + k + "\"") && editor.body.contains("name=\"predecessors_" + k + "\" value=\"\"")
				&& editor.body.contains("name=\"constraint_type_" + k + "\"") && editor.body.contains("Piles")
				&& editor.body.contains("Status date <input name=\"status_date\" value=\""), editor.body);
		// Beams after Piles, through the predecessor form the editor links: the editor comes back with the statement in Beams' field
		assertTrue(editor.body.contains("p_edit_for_gantt_model_predecessors?taskObjKey=" + b), editor.body);
		browser.get("/gnt_sched/p_edit_for_gantt_model_predecessors", "taskObjKey", b);
		TestWeb.Page handed = browser.post("/gnt_sched/p_do_edit_for_gantt_model_predecessors", "taskObjKey", b, "external_predecessor_main_task_key", b,
				"external_predecessor_count", "1", "external_predecessor_task_key_1", k, "external_predecessor_relationship_1", "0",
				"external_predecessor_delays_1", "0");
		java.util.regex.Matcher statement = java.util.regex.Pattern.compile("name=\"predecessors_" + b + "\" value=\"([^\"]+FS0),?\"").matcher(handed.body);
		assertTrue(statement.find(), handed.body);
		List<String> fields = inputsOf(handed.body, "original_" + k, "5", "planned_start_" + k, "2026/02/02", "predecessors_" + b, statement.group(1));
		fields.addAll(List.of("constraint_type_" + k, "0", "constraint_type_" + b, "0"));

		List<String> wrong = new java.util.ArrayList<>(fields);
		wrong.set(wrong.indexOf("predecessors_" + k) + 1, "x?y");
		TestWeb.Page refused = browser.post("/gnt_sched/p_reschedule_for_gantt_model", wrong.toArray(new String[0]));
		assertTrue(refused.body.contains("class=\"validation\"") && refused.body.contains("Piles The predecessor format is wrong.")
				&& refused.body.contains("name=\"predecessors_" + k + "\" value=\"x?y\""), refused.body);

		TestWeb.Page saved = browser.post("/gnt_sched/p_reschedule_for_gantt_model", fields.toArray(new String[0]));
		assertFalse(saved.body.contains("class=\"validation\""), saved.body);
		TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), taskKey);
		assertEquals(5, task.getOriginalDuration());
		assertEquals(20260202, task.getPlannedStart());
		// saved again with the editor's own fields, the stored predecessor stays one row and the editor shows it once
		List<String> again = inputsOf(browser.get("/gnt_sched/p_edit_gantt_schedule_model").body);
		again.addAll(List.of("constraint_type_" + k, "0", "constraint_type_" + b, "0"));
		assertFalse(browser.post("/gnt_sched/p_reschedule_for_gantt_model", again.toArray(new String[0])).body.contains("class=\"validation\""));
		assertEquals(1, new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class))
				.queryForObject("SELECT count(*) FROM task_dependency WHERE task_obj_key = ?", Integer.class, beamsKey));
		assertTrue(browser.get("/gnt_sched/p_edit_gantt_schedule_model").body.contains("name=\"predecessors_" + b + "\" value=\"" + statement.group(1) + "\""));
		// the editor leads to its columns, the default ones checked; those picked are stored (the planned and actual groups always follow)
		TestWeb.Page columns = browser.get("/gnt_sched/" + find("href=\"(p_gantt_edit_setting_for_form)\"", editor.body));
		assertTrue(columns.body.contains("name=\"normal_columns\" value=\"1023\" checked>Start") && columns.body.contains("name=\"normal_columns\" value=\"1041\" >Percent completion"), columns.body);
		browser.post("/gnt_sched/p_gantt_do_edit_setting_for_form", concat(TestWeb.formFields(columns.body, "p_gantt_do_edit_setting_for_form", "", ""),
				"normal_columns", "1023", "normal_columns", "1041"));
		GanttEditSettings stored = TestContext.bean(GanttIF.class).getGanttEditSettings(company.getCompanyKey(),
				TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey(), projKey);
		assertEquals(List.of("1005", "1023,1041,-100,-101"), List.of(stored.getFixedColumns(), stored.getNormalColumns()));
	}

	/**
	 * In a two-tier project the menu's Schedule model names the WBS's first task and shows its schedule as a form filled
	 * with its values; posted with a predecessor and dates typed, it stores them; shown again with the predecessor and posted as it
	 * stands, it keeps the one predecessor. Before the project has a task the item is a label.
	 */
	@Test
	void twoTierScheduleModelChangesATaskSchedule() throws Exception {
		Company company = TestWeb.newCompany("gnt_tier");
		int projKey = TestWeb.newProject(company, "Sluice");
		// With no task yet there is none to show, so the item is a label, not a link to an invalid key
		TestWeb empty = new TestWeb();
		empty.login(company, "admin", "12345");
		TestWeb.Page wbs = empty.get("/gnt_tier/p_view_task0", "pkey", String.valueOf(projKey));
		assertTrue(wbs.body.contains("<li>Schedule model\n") && !wbs.body.contains("taskObjKey=-1") && !wbs.body.contains("Invalid parameter."), wbs.body);
		TestWeb browser = managerOf(company, projKey);
		browser.post("/gnt_tier/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Pile", "sda9", "Pile");
		int taskKey = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey();
		String k = String.valueOf(taskKey), link = "p_edit_gantt_schedule_model?taskObjKey=" + k;
		assertTrue(browser.get("/gnt_tier/p_view_task0").body.contains("<a href=\"" + link + "\">Schedule model</a>"));
		TestWeb.Page model = browser.get("/gnt_tier/" + link);
		assertTrue(model.body.contains("action=\"p_do_update_task_schedule\"") && model.body.contains("name=\"predecessors_" + k + "\" value=\"\""), model.body);
		TestWeb.Page saved = browser.post("/gnt_tier/p_do_update_task_schedule",
				inputsOf(model.body, "predecessors_" + k, "2FS1", "planned_start", "2026/02/02", "original_duration", "5").toArray(new String[0]));
		assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
		TaskBase task = TestContext.bean(TaskIF.class).getTaskBase(company.getCompanyKey(), taskKey);
		assertEquals(20260202, task.getPlannedStart());
		assertEquals(5, task.getOriginalDuration());
		model = browser.get("/gnt_tier/" + link);
		assertTrue(model.body.contains("name=\"predecessors_" + k + "\" value=\"2FS1\""), model.body);
		browser.post("/gnt_tier/p_do_update_task_schedule", inputsOf(model.body).toArray(new String[0]));
		assertEquals(1, new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class))
				.queryForObject("SELECT count(*) FROM task_dependency WHERE task_obj_key = ?", Integer.class, taskKey));
	}

	/**
	 * Rescheduling a two-tier project (its fields packaged and rescheduled as p_reschedule_for_gantt_model does) weighs each sub-task of
	 * a parent once: Dig (weight 3, 100 %) and Haul, whose one sub-task Load (weight 1) is 40 % done, make Excavate 75 + 10 = 85 %.
	 */
	@Test
	void twoTierRescheduleWeighsTheSubTasksOfAParent() throws Exception {
		Company company = TestWeb.newCompany("gnt_pc");
		int projKey = TestWeb.newProject(company, "Dyke");
		TestWeb browser = managerOf(company, projKey);
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		int excavate = taskIF.loadTasksByParent(projKey, 0).get(0).getTaskObjKey();
		browser.get("/gnt_pc/p_view_task", "objKey", String.valueOf(excavate));
		browser.post("/gnt_pc/p_do_add_task", "task_desc", "Dig", "sda9", "Dig");
		browser.get("/gnt_pc/p_view_task", "objKey", String.valueOf(excavate));
		browser.post("/gnt_pc/p_do_add_task", "task_desc", "Haul", "sda9", "Haul");
		int haul = taskIF.loadTasksByParent(excavate, 0).stream().filter(t -> t.getName().equals("Haul")).findFirst().orElseThrow().getTaskObjKey();
		browser.get("/gnt_pc/p_view_task", "objKey", String.valueOf(haul));
		browser.post("/gnt_pc/p_do_add_task", "task_desc", "Load", "sda9", "Load");

		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		projectIF.removeCachedProject(company.getCompanyKey(), projKey);
		com.fenmetia.tm.data.Project project = projectIF.getProject(company, projKey);
		GanttIF ganttIF = TestContext.bean(GanttIF.class);
		java.util.Map<String, String> keyToNumber = new java.util.HashMap<>();
		java.util.Map<String, TaskBase> keyToTask = new java.util.HashMap<>();
		ganttIF.show2TiersCompleteTreeList(company, project, TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), new java.util.HashMap<>(),
				keyToNumber, keyToTask, new java.util.HashMap<>(), ganttIF.computeCurrentScheduleDraft(company, project.getProjBase()), new java.util.ArrayList<>());
		FormSetting<?> fs = new FormSetting<>();
		ganttIF.taskScheduleDataToFormSetting(fs, company.getCompanyKey(), project);
		for (TaskBase t : keyToTask.values()) {
			String k = String.valueOf(t.getTaskObjKey());
			fs.put("weight_" + k, t.getName().equals("Dig") ? "3" : "1");
			fs.put("percent_completion_" + k, t.getName().equals("Dig") ? "100" : t.getName().equals("Load") ? "40" : "0");
		}
		List<Integer> keys = keyToTask.keySet().stream().map(Integer::parseInt).collect(java.util.stream.Collectors.toList());
		com.fenmetia.framework.common.CtuDate statusDate = new com.fenmetia.framework.common.CtuDate();
		statusDate.setToToday();
		ganttIF.rescheduleForGanttModel(company, project, ganttIF.packageScheduleItems(fs, project.getProjBase(), keys, keyToNumber, keyToTask,
				new java.util.HashMap<>()), new java.util.HashMap<>(), statusDate);
		assertEquals(40f, taskIF.getTaskBase(company.getCompanyKey(), haul).getPercentCompletionInPeriod(), 0.01f);
		assertEquals(85f, taskIF.getTaskBase(company.getCompanyKey(), excavate).getPercentCompletionInPeriod(), 0.01f);
	}

	/** The baseline saved from the chart: a draft of version 1 holding the task, and the reason logged; a second save is version 2, the latest. */
	@Test
	void baselineIsSavedWithItsTasksAndReason() throws Exception {
		Company company = TestWeb.newCompany("pb_base");
		int projKey = TestWeb.newProject(company, "Weir");
		TestWeb browser = managerOf(company, projKey);
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		int taskKey = taskIF.loadTasksByParent(projKey, 0).get(0).getTaskObjKey();

		TestWeb.Page saved = browser.post("/pb_base/p_gantt_save_baseline", "company_id", company.getCompanyId(), "why_change", " Contract signed ");
		assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
		List<ScheduleDraft> baselines = taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(), projKey);
		assertEquals(1, baselines.size());
		assertEquals(1, baselines.get(0).getVersion());
		assertEquals(taskKey, taskIF.loadScheduleActivitiesByProject(projKey, baselines.get(0).getDraftKey()).get(0).getTaskObjKey());
		assertEquals("Contract signed", taskIF.loadSCLogsByProject(projKey, "B").get(0).getLogShortData());

		browser.post("/pb_base/p_gantt_save_baseline", "company_id", company.getCompanyId(), "why_change", "Scope");
		assertEquals(2, taskIF.getLatestBaseLineScheduleDraft(company.getCompanyKey(), projKey).getVersion());
		assertEquals(2, taskIF.loadSCLogsByProject(projKey, "B").size());
	}

	/**
	 * The other Gantt commands of the menu: p_gantt_view_compare draws the chart against the baseline chosen on the chart page,
	 * p_gantt_setting shows the settings form, p_export_gantt_working_progress_export hands out the S-curve diagram as a PNG;
	 * the baseline action without its reason and the progress action without its step get the code's messages.
	 */
	@Test
	void chartIsComparedWithAChosenBaseline() throws Exception {
		Company company = TestWeb.newCompany("pb_gcmp");
		FormSetting<?> fs = new FormSetting<>();
		fs.put("proj_name", "Mole");
		fs.put("proj_owner_id", "admin");
		fs.put("proj_start_date", "2026/01/05");
		fs.put("proj_end_date", "2026/01/31");
		int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
		String pkey = String.valueOf(projKey);
		TestWeb browser = managerOf(company, projKey);
		browser.post("/pb_gcmp/p_gantt_save_baseline", "company_id", company.getCompanyId(), "why_change", "Tender");
		int draftKey = TestContext.bean(TaskIF.class).getLatestBaseLineScheduleDraft(company.getCompanyKey(), projKey).getDraftKey();

		TestWeb.Page chart = browser.get("/pb_gcmp/p_gantt_chart_view", "proj_obj_key", pkey);
		assertTrue(chart.body.contains("p_gantt_view_compare?comparedDraftKey=" + draftKey), chart.body);
		TestWeb.Page compared = browser.get("/pb_gcmp/p_gantt_view_compare", "comparedDraftKey", String.valueOf(draftKey));
		assertTrue(compared.body.contains("src=\"export_gantt_chart?fixedChart=Y") && !compared.body.contains("gantt_error"), compared.body);
		assertEquals((byte) 0x89, browser.get("/pb_gcmp/export_gantt_chart", "fixedChart", "Y").bytes[0]);
		assertTrue(browser.get("/pb_gcmp/p_gantt_setting").body.contains("action=\"p_gantt_do_edit_setting\""));

		TestWeb.Page diagram = browser.post("/pb_gcmp/p_gantt_working_progress_diagram", "pkey", pkey, "from_date", "2026/01/05",
				"to_date", "2026/01/31", "display_basic", "1");
		assertTrue(diagram.body.contains("p_export_gantt_working_progress_export?saveChart=1"), diagram.body);
		TestWeb.Page png = browser.get("/pb_gcmp/p_export_gantt_working_progress_export", "saveChart", "1");
		assertEquals("image/png", png.contentType.split(";")[0]);
		assertEquals('P', png.bytes[1]);

		// the chart leads to its print (also compared with the baseline), to the baseline and schedule processes and to the baseline history,
		// whose form archives the baseline picked: it leaves the baselines to compare with
		TestWeb.Page print = browser.get("/pb_gcmp/" + find("href=\"(p_gantt_chart_print\\?proj_obj_key=" + pkey + "&ganttChartMode=1&comparedDraftKey=" + draftKey + ")\"", chart.body));
		assertTrue(print.body.contains("<h2>Mole</h2>") && print.body.contains("<p>Baseline Version 1</p>") && print.body.contains("src=\"export_gantt_chart?fixedChart=Y\""), print.body);
		TestWeb.Page flow = browser.get("/pb_gcmp/" + find("href=\"(p_edit_gantt_task_flow\\?draftKey=\\d+)\"", chart.body));
		assertTrue(flow.body.contains("action=\"p_do_edit_gantt_task_flow\"") && flow.body.contains("<textarea name=\"why_change\">"), flow.body);
		// sent without a reason, the form comes back with the message
		TestWeb.Page unreasoned = browser.post("/pb_gcmp/p_do_edit_gantt_task_flow", TestWeb.asShown(flow.body, "p_do_edit_gantt_task_flow"));
		assertTrue(unreasoned.body.contains("class=\"validation\"") && unreasoned.body.contains("action=\"p_do_edit_gantt_task_flow\""), unreasoned.body);
		TestWeb.Page baselineFlow = browser.get("/pb_gcmp/" + find("href=\"(p_edit_gantt_task_baseline\\?pKey=" + pkey + ")\"", chart.body));
		assertTrue(baselineFlow.body.contains("action=\"p_do_edit_gantt_task_baseline\""), baselineFlow.body);
		TestWeb.Page history = browser.get("/pb_gcmp/" + find("href=\"(p_edit_baseline_history\\?pkey=" + pkey + ")\"", chart.body));
		assertTrue(history.body.contains("name=\"draft_key\" value=\"" + draftKey + "\""), history.body);
		browser.post("/pb_gcmp/p_do_edit_baseline_history", concat(TestWeb.formFields(history.body, "p_do_edit_baseline_history", "", ""), "draft_key", String.valueOf(draftKey)));
		assertTrue(TestContext.bean(TaskIF.class).loadScheduleDraftForBaseLine(company.getCompanyKey(), projKey).isEmpty());
		// the settings lead to the work packages the chart can start from, each leading back to the settings with it
		TestWeb.Page topics = browser.get("/pb_gcmp/" + find("href=\"(p_gantt_view_by_topic)\"", browser.get("/pb_gcmp/p_gantt_edit_setting").body));
		assertTrue(topics.body.contains("p_gantt_edit_setting?starting_point=" + TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey()), topics.body);

		TestWeb.Page noReason = browser.post("/pb_gcmp/p_gantt_do_gantt_baseline_action", "process_key", "1", "state_key", "1");
		assertTrue(noReason.body.contains("\"isOK\":\"N\"") && noReason.body.contains("Reason for the change"), noReason.body);
		TestWeb.Page noStep = browser.post("/pb_gcmp/p_gantt_do_gantt_progress_action", "process_key", "1", "why_change", "Rain");
		assertTrue(noStep.body.contains("class=\"validation\"") && noStep.body.contains("name=\"state_key\""), noStep.body);
		// the baseline process page offers the project's baseline process (category 4, set 101) Baseline approval by name; its action Approve, taken with a reason,
		// ends the process and saves the schedule as a new baseline
		int ck = company.getCompanyKey();
		com.fenmetia.tm.server.TaskFlowIF taskFlowIF = TestContext.bean(com.fenmetia.tm.server.TaskFlowIF.class);
		int processKey = taskFlowIF.createProcess(company, 4, "Baseline approval", "C", "O", "", "N");
		taskFlowIF.createStateDefs(ck, processKey, 0, new String[] { "Approved" }, new String[] { "Approved" }, "N", new String[] { "Y" }, new String[] { "N" },
				new String[] { "N" }, 0);
		taskFlowIF.createStateTransition(ck, processKey, 0, taskFlowIF.loadStateDefs(ck, processKey).get(0).getStateKey(), "Approve", "F", "");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		fs.put("is_taskflow_enabled_flag", "Y");
		projectIF.updateProject(admin, company, projectIF.getProject(company, projKey), fs);
		taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, projKey), 101, "N", processKey, List.of(processKey));
		taskFlowIF.enableUdaTaskFlow(ck, projectIF.getProject(company, projKey).getProjBase(), 101, true);
		projectIF.removeCachedProject(ck, projKey);
		baselineFlow = browser.get("/pb_gcmp/p_edit_gantt_task_baseline", "pKey", pkey);
		assertTrue(baselineFlow.body.contains("<option value=\"" + processKey + "\" selected>Baseline approval</option>"), baselineFlow.body);
		TestWeb.Page approved = browser.post("/pb_gcmp/p_do_edit_gantt_task_baseline", concat(TestWeb.formFields(baselineFlow.body, "p_do_edit_gantt_task_baseline", "", ""),
				"state_key", find("<option value=\"(\\d+)\">Approve</option>", baselineFlow.body), "why_change", "Approved by the client"));
		assertEquals(1, TestContext.bean(TaskIF.class).loadScheduleDraftForBaseLine(ck, projKey).size(), approved.body);
		// likewise the schedule process (set 100) Schedule review, offered by name on the flow page the chart links: its action Review,
		// taken with a reason, ends it, the schedule saved as a baseline again, and the chart is shown
		int reviewKey = taskFlowIF.createProcess(company, 3, "Schedule review", "C", "O", "", "N");
		taskFlowIF.createStateDefs(ck, reviewKey, 0, new String[] { "Reviewed" }, new String[] { "Reviewed" }, "N", new String[] { "Y" }, new String[] { "N" },
				new String[] { "N" }, 0);
		taskFlowIF.createStateTransition(ck, reviewKey, 0, taskFlowIF.loadStateDefs(ck, reviewKey).get(0).getStateKey(), "Review", "F", "");
		taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, projKey), 100, "N", reviewKey, List.of(reviewKey));
		taskFlowIF.enableUdaTaskFlow(ck, projectIF.getProject(company, projKey).getProjBase(), 100, true);
		projectIF.removeCachedProject(ck, projKey);
		chart = browser.get("/pb_gcmp/p_gantt_chart_view", "proj_obj_key", pkey);
		flow = browser.get("/pb_gcmp/" + find("href=\"(p_edit_gantt_task_flow\\?draftKey=\\d+)\"", chart.body));
		assertTrue(flow.body.contains("<option value=\"" + reviewKey + "\" selected>Schedule review</option>"), flow.body);
		TestWeb.Page reviewed = browser.post("/pb_gcmp/p_do_edit_gantt_task_flow", concat(TestWeb.formFields(flow.body, "p_do_edit_gantt_task_flow", "", ""),
				"state_key", find("<option value=\"(\\d+)\">Review</option>", flow.body), "why_change", "Reviewed on site"));
		assertTrue(reviewed.body.contains("src=\"export_gantt_chart?fixedChart=Y"), reviewed.body);
		assertEquals(2, TestContext.bean(TaskIF.class).loadScheduleDraftForBaseLine(ck, projKey).size());
		// a baseline process of two steps, Baseline review (Submit to Checking, handled by the project managers, then Accept to Accepted), picked
		// by name on the baseline page and started with its first action: the manager's to-do of the draft leads back to the page, whose form
		// takes Accept with a reason; the process ends, the schedule is saved as a baseline again and the to-do leaves the list
		int reviewFlowKey = twoStepProcess(company, 4, "Baseline review");
		taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, projKey), 101, "N", processKey, List.of(processKey, reviewFlowKey));
		projectIF.removeCachedProject(ck, projKey);
		baselineFlow = browser.get("/pb_gcmp/p_edit_gantt_task_baseline", "pKey", pkey);
		baselineFlow = browser.get("/pb_gcmp/p_edit_gantt_task_baseline", "process_key", find("<option value=\"(\\d+)\"[^>]*>Baseline review</option>", baselineFlow.body));
		TestWeb.Page submitted = browser.post("/pb_gcmp/p_do_edit_gantt_task_baseline", concat(TestWeb.formFields(baselineFlow.body, "p_do_edit_gantt_task_baseline", "", ""),
				"state_key", find("<option value=\"(\\d+)\">Submit</option>", baselineFlow.body), "why_change", "Revised dates"));
		assertTrue(TestContext.bean(TaskIF.class).getCurrentScheduleDraft(ck, projKey).isUnderProcess(), submitted.body);
		TestWeb.Page toDo = browser.get("/pb_gcmp/to_do", "tab", "my_process_to_do");
		TestWeb.Page review = browser.get("/pb_gcmp/" + find("href=\"(p_edit_gantt_task_baseline\\?objKey=\\d+&pKey=" + pkey + "&originTodoOwnerKey=\\d+)\"", toDo.body));
		TestWeb.Page accepted = browser.post("/pb_gcmp/p_do_edit_gantt_task_baseline", concat(TestWeb.formFields(review.body, "p_do_edit_gantt_task_baseline", "", ""),
				"state_key", find("<option value=\"(\\d+)\">Accept</option>", review.body), "why_change", "Dates agreed"));
		assertEquals(3, TestContext.bean(TaskIF.class).loadScheduleDraftForBaseLine(ck, projKey).size(), accepted.body + review.body);
		assertFalse(browser.get("/pb_gcmp/to_do", "tab", "my_process_to_do").body.contains("p_edit_gantt_task_baseline?objKey="));
	}

	/** A process of the given type in two steps: Submit to Checking, handled by the project managers, then Accept to Accepted. */
	private static int twoStepProcess(Company company, int type, String name) throws Exception {
		int ck = company.getCompanyKey();
		com.fenmetia.tm.server.TaskFlowIF taskFlowIF = TestContext.bean(com.fenmetia.tm.server.TaskFlowIF.class);
		int key = taskFlowIF.createProcess(company, type, name, "C", "O", "", "N");
		String[] steps = { "Checking", "Accepted" };
		taskFlowIF.createStateDefs(ck, key, 1, steps, steps, "N", new String[] { "N", "Y" }, new String[] { "N", "N" }, new String[] { "N", "N" }, 0);
		List<com.fenmetia.tm.data.StateDef> states = taskFlowIF.loadStateDefs(ck, key);
		taskFlowIF.createStateTransition(ck, key, 0, states.get(0).getStateKey(), "Submit", "", "");
		taskFlowIF.createStateTransition(ck, key, states.get(0).getStateKey(), states.get(1).getStateKey(), "Accept", "F", "");
		FormSetting<?> auth = new FormSetting<>();
		auth.put("select_executor", "P");
		auth.put("define_steps_authers", "m");
		taskFlowIF.updateStateDefAndAuthToCondition(ck, key, states.get(0).getStateKey(), auth, 0, 0, false);
		return key;
	}
}
