/*
 * Drives the project dashboard's report pages through a logged-in TestWeb browser, the way a
 * project manager opens them. Each test makes its own company, whose ID is also the first segment
 * of every request path, and one project with one task from TaskReportWebTest.projectWithTask. It
 * then reads the project key and sets up data such as statistics, time reports, issue types or
 * issues. Finally it fetches or posts report commands and checks the HTML, the PNG bytes of
 * charts, or chart objects the servlet left in the session attribute named after the company.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.data.statistics.DailyProcessManager;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.jfree.chart.JFreeChart;
import org.junit.jupiter.api.Test;

/** The project dashboard's reports through TMServlet as the project's manager opens them, and the daily statistics they read. */
class DashboardWebTest {

	/**
	 * Takes the first project that an unfiltered search of the company returns; each test's
	 * company holds only the project projectWithTask made, so index 0 is that project, and an
	 * empty result would throw.
	 */
	private static int onlyProject(Company company) {
		return TestContext.bean(ProjectIF.class).findProjects(company.getCompanyKey(), "").get(0).getProjObjKey();
	}

	/** The daily process counts the project's task, the dashboard lists its reports and the task and document statistics show the task and a link. */
	@Test
	void dashboardShowsTheDailyTaskStatistics() throws Exception {
		Company company = TestWeb.newCompany("dash");
		TestWeb browser = TaskReportWebTest.projectWithTask(company, "Reservoir", "Pour the dam");
		int projKey = onlyProject(company);
		// Must match the company ID given to newCompany, because the servlet is addressed per
		// company.
		String d = "/dash/";
		String pkey = String.valueOf(projKey);

		// The statistics the dashboard reads exist only after the daily process runs; one task in
		// the project yields exactly one statistics row.
		new DailyProcessManager().doProcess();
		assertEquals(1, TestContext.bean(StatisticsIF.class).loadTaskStatisticsByProj(company, projKey).size());

		TestWeb.Page list = browser.get(d + "p_dashboard_view_report_list", "pkey", pkey);
		// The report list must link the task statistics report with this project's key in its
		// query string.
		assertTrue(list.body.contains("Reservoir") && list.body.contains("show_proj_dashboard_tasks_statistics_report?pkey=" + pkey), list.body);
		TestWeb.Page tasks = browser.get(d + "show_proj_dashboard_tasks_statistics_report", "pkey", pkey);
		assertTrue(tasks.body.contains("Pour the dam"), tasks.body);
		// Adds a named link without a project key; the document statistics page then shows its
		// name as a table cell.
		browser.post(d + "pd_do_add_href", "name", "Spillway plan", "url", "https://example.org/s");
		TestWeb.Page docs = browser.get(d + "p_dashboard_view_doc_statistics", "pkey", pkey);
		assertTrue(docs.body.contains("<td>Spillway plan</td>"), docs.body);
		TestWeb.Page trend = browser.get(d + "p_dashboard_view_milestone_trend_analysis", "pkey", pkey);
		assertTrue(trend.body.contains("rr_dashboard_miletone_xyline_chart"), trend.body);
		// Requested with no parameters, straight after the trend page that embeds this chart's
		// address.
		TestWeb.Page chart = browser.get(d + "rr_dashboard_miletone_xyline_chart");
		// Bytes 1 to 3 of a PNG file's signature spell "PNG"; byte 0 is not ASCII, so it is
		// skipped.
		assertEquals("PNG", new String(chart.bytes, 1, 3));
	}

	/** The people's work hours of the project; a range that ends before it begins gets the code's message. */
	@Test
	void humanResourceReportsCheckTheirRange() throws Exception {
		Company company = TestWeb.newCompany("dash_hr");
		TestWeb browser = TaskReportWebTest.projectWithTask(company, "Pier", "Drive the piles");
		String d = "/dash_hr/";
		String pkey = String.valueOf(onlyProject(company));

		TestWeb.Page time = browser.get(d + "p_dashboard_view_hr_time", "pkey", pkey);
		assertTrue(time.body.contains("action=\"p_dashboard_view_hr_time_show\""), time.body);
		// the people charted are chosen by name (rr_dashboard_chart_resource_select) among those who reported time on the project: found, added, then charted
		int code = TestContext.bean(GenKey.class).genKey("timecode_key");
		TestContext.bean(com.fenmetia.tm.data.dao.ResourceDaoIF.class).createTimeCode(company.getCompanyKey(), code, Integer.parseInt(pkey), "PIER", "Pier works");
		com.fenmetia.tm.data.TimeReport hours = new com.fenmetia.tm.data.TimeReport();
		hours.setTimecodeKey(code);
		hours.setRt(3f);
		hours.setReportDay(20261201);
		TestContext.bean(com.fenmetia.tm.server.ResourceIF.class).createTimeReport(company, hours,
				TestContext.bean(UserIF.class).getUserByUserID(company, "admin"));
		// Group 1 is the selection link up to and including "selectedHr=", with an empty value, so
		// the GET below opens the chooser with nothing preselected.
		Matcher choose = Pattern.compile("href=\"(rr_dashboard_chart_resource_select\\?selectedHr=)\">").matcher(time.body);
		assertTrue(choose.find(), time.body);
		browser.get(d + choose.group(1));
		// An empty name in the query matches every candidate, so the Administrator row appears.
		TestWeb.Page found = browser.post(d + "rr_dashboard_chart_resource_select", "user_name", "", "button.query", "Query");
		// Captures admin's user key from the checkbox in the row labelled Administrator.
		Matcher admin = Pattern.compile("name=\"checkSelect\" value=\"(\\d+)\"></td><td>Administrator</td>").matcher(found.body);
		assertTrue(admin.find(), found.body);
		TestWeb.Page chosen = browser.post(d + "rr_dashboard_chart_resource_select", "checkSelect", admin.group(1), "button.select", "Add");
		// Posts the hidden and default fields of the show form found on the chooser's page, which
		// now carries the chosen person.
		TestWeb.Page charted = browser.post(d + "p_dashboard_view_hr_time_show", TestWeb.formFields(chosen.body, "p_dashboard_view_hr_time_show", "", ""));
		// The chosen key must come back as a query_scope_member field, and the page must hold no
		// validation error.
		assertTrue(charted.body.contains("name=\"query_scope_member\" value=\"" + admin.group(1) + "\"") && !charted.body.contains("class=\"validation\""), charted.body);
		// The query carries the items charted, so the chart holds the person; the table lists the people of the query with their hours
		TestWeb.Page queried = browser.post(d + "p_dashboard_view_hr_time_show", TestWeb.asShown(charted.body, "p_dashboard_view_hr_time_show"));
		assertTrue(queried.body.contains("name=\"display_item\" value=\"actual\" checked>Actual</label>")
				&& queried.body.contains("<tr><td>Administrator</td><td>0.0</td><td>0.0</td><td>3.0</td><td>0.0</td></tr>"), queried.body);
		// The servlet keeps its charts in a session map named after the company; the entry for
		// admin is "chart" plus the user key plus "_1".
		Object chart = ((Map<?, ?>) browser.session().getAttribute("dash_hr")).get("chart" + admin.group(1) + "_1");
		assertTrue(((com.fenmetia.tm.server.ResourceChart) chart).getCategories().contains("Administrator(admin)"));
		TestWeb.Page cost = browser.get(d + "p_dashboard_view_hr_cost", "pkey", pkey);
		assertTrue(cost.body.contains("action=\"p_dashboard_view_hr_cost_show\""), cost.body);
		// The items to show are labelled boxes, all three ticked at first; two picked are shown so
		assertTrue(cost.body.contains("name=\"display_item\" value=\"estimate\" checked>Estimated</label>"), cost.body);
		List<String> picked = new ArrayList<>(List.of(TestWeb.formFields(cost.body, "p_dashboard_view_hr_cost_show", "", "")));
		// display_item is sent twice, once per item, so reserve and actual are picked and estimate
		// is not.
		picked.addAll(List.of("range_type", "all", "time_type", "hour", "display_item", "reserve", "display_item", "actual"));
		TestWeb.Page costShown = browser.post(d + "p_dashboard_view_hr_cost_show", picked.toArray(new String[0]));
		// Estimate has lost its checked mark while the two picked items keep it.
		assertTrue(costShown.body.contains("value=\"estimate\">Estimated</label>") && costShown.body.contains("value=\"reserve\" checked>Booked</label>")
				&& costShown.body.contains("value=\"actual\" checked>Actual</label>"), costShown.body);
		TestWeb.Page role = browser.get(d + "p_dashboard_view_hr_time_by_role_category", "pkey", pkey);
		assertTrue(role.body.contains("action=\"p_dashboard_view_hr_time_by_role_category_show\""), role.body);

		// With range_type "ud" the dates count, and 2030-01-01 to 2029-01-01 ends before it
		// begins, so the page shows a validation message.
		TestWeb.Page reversed = browser.post(d + "p_dashboard_view_hr_time_show", "pkey", pkey, "range_type", "ud",
				"created_at_0", "20300101", "created_at_1", "20290101");
		assertTrue(reversed.body.contains("class=\"validation\""), reversed.body);
		// Range "all" sends no dates, so nothing is validated against them.
		TestWeb.Page shown = browser.post(d + "p_dashboard_view_hr_time_show", "pkey", pkey, "range_type", "all");
		assertFalse(shown.body.contains("class=\"validation\""), shown.body);
	}

	/** The issue statistics of a project by priority, department, phase and state, for the company's issue type. */
	@Test
	void issueStatisticsShowTheIssueType() throws Exception {
		Company company = TestWeb.newCompany("dash_issue");
		TestWeb browser = TaskReportWebTest.projectWithTask(company, "Quay", "Pave the quay");
		MarsIF marsIF = TestContext.bean(MarsIF.class);
		// Builds the Defect type with one priority, High, and two states, Open and Done, where
		// only Done is a finish state.
		FormSetting<?> fs = new FormSetting<>();
		fs.put("typeName", "Defect");
		fs.put("typeDetail", "defects");
		fs.put("processing_mode", "S");
		fs.put("action_processing_mode", "S");
		fs.put("issueTypeRecordTimeSheetRadio", "N");
		fs.put("issueTypeCodingNo", "");
		marsIF.createCompleteIssueType(company, fs,
				List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N")),
				List.of(Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N"),
						Map.of("stateName", "Done", "description", "d", "isFinishStateFlag", "Y", "isTerminateStateFlag", "N")),
				List.of());
		String d = "/dash_issue/";
		String pkey = String.valueOf(onlyProject(company));

		// Each of the four grouping pages must name the issue type and post to its own query
		// command.
		for (String by : new String[] {"priority_level", "depart", "phase", "status"}) {
			TestWeb.Page page = browser.get(d + "p_dashboard_issue_statistics_by_" + by, "pkey", pkey);
			assertTrue(page.body.contains("Defect") && page.body.contains("action=\"p_dashboard_issue_statistics_" + by + "_query\""), page.body);
		}
		TestWeb.Page query = browser.post(d + "p_dashboard_issue_statistics_priority_level_query", "pkey", pkey, "summary", "leak");
		// The result links a pie chart of the open issues, which is then fetched as PNG.
		assertTrue(query.body.contains("rr_dashboard_issue_pie_chart?issue_set=open") && query.body.contains("<th>Days open</th>"), query.body);
		assertEquals("PNG", new String(browser.get(d + "rr_dashboard_issue_pie_chart", "issue_set", "open").bytes, 1, 3));

		// A created-at range ending before it begins is refused with a validation message, as in
		// the hours reports.
		TestWeb.Page reversed = browser.post(d + "p_dashboard_issue_statistics_status_query", "pkey", pkey,
				"created_at_0", "20300101", "created_at_1", "20290101");
		assertTrue(reversed.body.contains("class=\"validation\""), reversed.body);

		// Two departments whose names share their first nine characters, each with an open High issue of its member under
		// the task, are one column of the chart by department, which counts both
		Matcher root = Pattern.compile("href=\"rm_obs_add_organizations\\?parentKey=(\\d+)&orgType=0\"").matcher(browser.get(d + "rm_obs_show").body);
		assertTrue(root.find());
		// The add-organisations form's own fields plus two rows make departments north and south
		// under the root.
		browser.post(d + "rm_obs_do_add_internal_org", ArrayUtils.addAll(TestWeb.formFields(browser.get(d + "rm_obs_add_organizations", "parentKey",
				root.group(1), "orgType", "0").body, "rm_obs_do_add_internal_org", "", ""), "org_id_1", "north", "org_name_1", "Engineering North", "org_id_2", "south", "org_name_2", "Engineering South"));
		int ck = company.getCompanyKey(), typeKey = marsIF.getIssueTypeKeyByIssueName(ck, "Defect");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Project project = TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey));
		int taskKey = TestContext.bean(TaskIF.class).loadTasksByParent(Integer.parseInt(pkey), 0).get(0).getTaskObjKey();
		// High is the type's only priority, so it is the first in the list.
		int high = marsIF.getIssuePriorities(ck, typeKey).get(0).getPriorityKey();
		// For each department, a user placed in it owns one issue on the task, in the type's first
		// state, Open, with priority High.
		for (String dept : new String[] {"north", "south"}) {
			int userKey = TestContext.bean(GenKey.class).genKey("user_key");
			TestContext.bean(UserDaoIF.class).createUser(userKey, ck, 0,
					TestContext.bean(OrganizationIF.class).getDepartmentByOrgId(ck, dept).getOrgObjKey(), 0, dept, "", dept,
					0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
					"", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
			FormSetting issue = new FormSetting();
			for (String[] field : new String[][] {{"issueObjKey", "0"}, {"mode_0", "1"}, {"issue_type_key_0", String.valueOf(typeKey)}, {"summary_0", "Leak " + dept},
					{"description_0", "d"}, {"issue_state_key_0", String.valueOf(marsIF.getIssueStates(typeKey).get(0).getStateKey())},
					{"owner_key_0", String.valueOf(userKey)}, {"priority_0", String.valueOf(high)}}) {
				issue.put(field[0], field[1]);
			}
			marsIF.batchCreateMarsIssue(company, admin, project, marsIF.separateBatchUpdateMarsIssueFormSetting(company, admin, issue, project, true, false, false), taskKey, 3);
		}
		// the type is picked in the query form, whose other fields are left empty
		browser.post(d + "p_dashboard_issue_statistics_depart_query", "issue_type", String.valueOf(typeKey), "summary", "", "created_at_0", "", "created_at_1", "");
		JFreeChart chart = (JFreeChart) ((Map<?, ?>) browser.session().getAttribute("dash_issue")).get("issueStackedBarChart");
		// Both department names start "Engineeri" in their first nine characters, so each becomes
		// "Engineeri..." and the one column counts the two open High issues, found under row key
		// "o-" plus the priority key.
		assertEquals(2, chart.getCategoryPlot().getDataset().getValue("o-" + high, "Engineeri...").intValue());
	}
}
