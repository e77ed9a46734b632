package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.UserIF;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** J31-J33: the Gantt chart, its settings and the working progress of a project, through TMServlet. */
class GanttWebTest {

	/** A logged-in manager on the WBS page of a new two-tier project (Gantt on) with one task. */
	private static TestWeb managerOf(Company company, int projKey) throws Exception {
		// TaskIFImpl.createCurrentScheduleDraft has an empty body until issue 27 restores it; the
		// project's current schedule draft row stands in for what it stores.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO schedule_draft (company_key, proj_obj_key, draft_key, version, "
				+ "version_type, is_archived_flag, being_verified_flag, process_instance_key, state_instance_key) VALUES (?, ?, ?, 1, 'C', 'N', 'N', 0, 0)",
				company.getCompanyKey(), projKey, projKey + 500000);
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
}
