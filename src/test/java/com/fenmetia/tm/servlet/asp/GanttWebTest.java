package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J31-J33: the Gantt chart, its settings and the working progress of a project, through TMServlet. */
class GanttWebTest {

	/** A logged-in manager on the WBS page of a new two-tier project (Gantt on) with one task. */
	private static TestWeb managerOf(Company company, int projKey) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/" + company.getDomainId() + "/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/" + company.getDomainId() + "/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Excavate");
		return browser;
	}

	/** J31: the chart page names the image, and export_gantt_chart draws it as a PNG. */
	@Test
	void ganttChartOfTheProjectIsDrawn() throws Exception {
		Company company = TestWeb.newCompany("p19_gantt");
		int projKey = TestWeb.newProject(company, "Harbour");
		TestWeb browser = managerOf(company, projKey);

		TestWeb.Page view = browser.get("/p19_gantt/p_gantt_chart_view", "proj_obj_key", String.valueOf(projKey));
		assertTrue(view.body.contains("src=\"export_gantt_chart?fixedChart=Y") && !view.body.contains("gantt_error"), view.body);
		TestWeb.Page image = browser.get("/p19_gantt/export_gantt_chart", "fixedChart", "Y", "saveChart", "1");
		assertEquals("image/png", image.contentType.split(";")[0]);
		assertEquals((byte) 0x89, image.bytes[0]);
		assertEquals('P', image.bytes[1]);
	}

	/** J32: the settings form, its range stored by p_gantt_do_edit_setting; a range that ends before it starts is refused. */
	@Test
	void ganttSettingsAreStoredAndCheckedForTheirOrder() throws Exception {
		Company company = TestWeb.newCompany("p19_gset");
		int projKey = TestWeb.newProject(company, "Canal");
		TestWeb browser = managerOf(company, projKey);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");

		TestWeb.Page form = browser.get("/p19_gset/p_gantt_edit_setting");
		assertTrue(form.body.contains("action=\"p_gantt_do_edit_setting\"") && form.body.contains("name=\"wbs_depth\""), form.body);
		TestWeb.Page saved = browser.post("/p19_gset/p_gantt_do_edit_setting", "from_date", "2026/01/05", "to_date", "2026/03/31",
				"interval", "2", "wbs_depth", "0");
		assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
		GanttSettings settings = TestContext.bean(GanttIF.class).getGanttSettings(company.getCompanyKey(), admin.getUserKey(), projKey);
		assertNotNull(settings);
		assertEquals(20260105, settings.getFromDate());
		assertEquals(20260331, settings.getToDate());

		TestWeb.Page refused = browser.post("/p19_gset/p_gantt_do_edit_setting", "from_date", "2026/03/31", "to_date", "2026/01/05");
		assertTrue(refused.body.contains("\"isOK\":\"N\""), refused.body);
		assertEquals(20260105, TestContext.bean(GanttIF.class).getGanttSettings(company.getCompanyKey(), admin.getUserKey(), projKey).getFromDate());
	}

	/** J33: the working-progress page of the project with its query form. */
	@Test
	void workingProgressOfTheProjectIsShown() throws Exception {
		Company company = TestWeb.newCompany("p19_wprog");
		int projKey = TestWeb.newProject(company, "Lock");
		TestWeb browser = managerOf(company, projKey);

		TestWeb.Page page = browser.get("/p19_wprog/p_gantt_working_progress", "pkey", String.valueOf(projKey));
		assertTrue(page.body.contains("action=\"p_gantt_working_progress_report\"") && page.body.contains("name=\"from_date\""), page.body);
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
}
