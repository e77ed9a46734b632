package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

/** Research projects (SP) through TMServlet, on a project made as an SP project with user-defined report periods. */
class SPProjWebTest {

	private static String pkey;
	private static String adminKey;
	private static Company company;

	private static TestWeb browser(String domainID, String... fields) throws Exception {
		company = TestWeb.newCompany(domainID);
		FormSetting<?> fs = new FormSetting<>();
		for (int i = 0; i < fields.length; i += 2) {
			fs.put(fields[i], fields[i + 1]);
		}
		fs.put("proj_name", "Sensor research");
		fs.put("proj_owner_id", "admin");
		fs.put("is_sp_proj_flag", "Y");
		fs.put("rpt_period", "U");
		fs.put("proj_start_date", "2024-01-01");
		fs.put("proj_end_date", "2024-12-31");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		adminKey = "" + admin.getUserKey();
		pkey = "" + TestContext.bean(ProjectIF.class).createProject(admin, company, fs);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/** p_do_edit_sp_proj with the project's name, dates and owner, its undertaker and (empty) expenditures. */
	private static TestWeb.Page edit(TestWeb browser, String domainID) throws Exception {
		return browser.post("/" + domainID + "/p_do_edit_sp_proj", "proj_name", "Sensor research", "proj_start_date", "2024-01-01",
				"proj_end_date", "2024-12-31", "proj_owner_key", adminKey, "undertake_unit", "Lab 7", "undertaker", "Dr Lin", "during_start_date", "2024-01-01",
				"during_end_date", "2024-12-31", "rpt_period", "U", "ordinary_expenditure", "0", "capital_expenditure", "0");
	}

	/** The project is shown, its SP attributes are edited and read back, a month's appropriated progress is stored from its page, and its versions are listed. */
	@Test
	void projectIsShownAndEdited() throws Exception {
		TestWeb browser = browser("spp_sp");
		TestWeb.Page view = browser.get("/spp_sp/p_view_sp_proj", "pkey", pkey);
		assertTrue(view.body.contains("Sensor research"), view.body);
		TestWeb.Page form = browser.get("/spp_sp/p_edit_sp_proj");
		assertTrue(form.body.contains("action=\"p_do_edit_sp_proj\""), form.body);
		TestWeb.Page edited = edit(browser, "spp_sp");
		assertTrue(browser.get("/spp_sp/p_edit_sp_proj").body.contains("value=\"Dr Lin\""), edited.body);
		// the project's page takes the appropriated progress of a month of its range (a JSON call) and shows it
		view = browser.get("/spp_sp/p_view_sp_proj");
		String month = view.body.replaceAll("(?s).*<input name=\"(sap_\\d+)\".*", "$1");
		TestWeb.Page progress = browser.post("/spp_sp/p_update_sp_appropriated_progress", concat(TestWeb.formFields(view.body, "p_update_sp_appropriated_progress", "", ""), month, "10"));
		assertTrue(progress.body.contains("\"isOK\":\"Y\""), progress.body);
		assertTrue(browser.get("/spp_sp/p_view_sp_proj").body.contains("<input name=\"" + month + "\" value=\"10.0\">"));
		TestWeb.Page versions = browser.get("/spp_sp/p_view_proj_version_list", "pkey", pkey);
		assertTrue(versions.body.contains("class=\"sp_versions\""), versions.body);
	}

	/** A manpower requirement added through the form is listed and the import sample is handed out; a graduation year that is no number gets the code's message. */
	@Test
	void manpowerRequirementIsAddedAndListed() throws Exception {
		TestWeb browser = browser("spmr");
		browser.get("/spmr/p_view_sp_proj", "pkey", pkey);
		assertTrue(browser.get("/spmr/p_add_sp_mr").body.contains("action=\"p_do_add_sp_mr\""));
		browser.post("/spmr/p_do_add_sp_mr", "manpowerKey", "0", "name_0", "Chen", "post_0", "Engineer", "invested_month_0", "3");
		TestWeb.Page list = browser.get("/spmr/p_view_sp_mr_list");
		assertTrue(list.body.contains("Chen"), list.body);
		assertTrue(browser.get("/spmr/p_sp_mr_upload_excel").body.contains("action=\"p_sp_mr_import_data_from_excel\""));
		TestWeb.Page sample = browser.get("/spmr/p_sp_mr_sample_excel");
		assertEquals((byte) 0xD0, sample.bytes[0], sample.contentType);
		TestWeb.Page wrong = browser.post("/spmr/p_do_add_sp_mr", "manpowerKey", "0", "name_0", "Wu", "graduation_year_0", "soon");
		assertTrue(wrong.body.contains("class=\"validation\"") && wrong.body.contains("action=\"p_do_add_sp_mr\""), wrong.body);
		// The order page, linked from the list, numbers the entries from 1 and sends their keys; Chen, typed 3, moves behind Wang
		browser.post("/spmr/p_do_add_sp_mr", "manpowerKey", "0", "name_0", "Wang", "post_0", "Engineer", "invested_month_0", "2");
		assertTrue(browser.get("/spmr/p_view_sp_mr_list").body.contains("href=\"p_define_sp_mr_order\""));
		TestWeb.Page order = browser.get("/spmr/p_define_sp_mr_order");
		String[] fields = TestWeb.formFields(order.body, "p_do_define_sp_mr_order", "", "");
		String shown = "";
		for (Matcher row = Pattern.compile("name=\"(seq_no_\\d+)\" value=\"(\\d*)\" size=\"4\"></td><td>(\\w+)<").matcher(order.body); row.find(); shown += row.group(2)) {
			fields = concat(fields, row.group(1), row.group(3).equals("Chen") ? "3" : row.group(2));
		}
		assertEquals("12", shown, order.body);
		browser.post("/spmr/p_do_define_sp_mr_order", fields);
		String listed = browser.get("/spmr/p_view_sp_mr_list").body;
		assertTrue(listed.indexOf("Wang") < listed.indexOf("Chen"), listed);
	}

	/** A budget row added through the form of a work package (reached from the project's page) is stored and listed there and in the project's sums. The project has no Gantt chart: a work package added to an SP project with one is not stored. Its subject is picked by name; it is ticked on the list to be edited and archived, and shown again with the archived ones. */
	@Test
	void budgetRowIsAddedToAWorkPackage() throws Exception {
		TestWeb browser = browser("spb", "new_project_management_type", "gantt_disabled");
		browser.get("/spb/p_view_task0", "pkey", pkey);
		browser.post("/spb/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Sensor design", "sda9", "Sensor design");
		String spView = browser.get("/spb/p_view_sp_proj", "pkey", pkey).body;
		Matcher m = Pattern.compile("p_view_sp_budget_list\\?objKey=(\\d+)\">Sensor design<").matcher(spView);
		assertTrue(m.find(), spView);
		String wp = m.group(1);
		assertTrue(browser.get("/spb/p_view_sp_budget_list", "objKey", wp).body.contains("p_add_sp_budget?objKey=" + wp));
		TestWeb.Page form = browser.get("/spb/p_add_sp_budget", "objKey", wp);
		assertTrue(form.body.contains("name=\"add_multi_count\" value=\"1\"") && form.body.contains("name=\"objKey\" value=\"" + wp + "\"")
				&& form.body.contains("name=\"idb_fund_1\""), form.body);
		// The subject is picked by name among the subjects of the project's valuation type
		assertTrue(form.body.contains("<option value=\"200000\">Management cost</option>"), form.body);
		browser.post("/spb/p_do_add_sp_budget", concat(TestWeb.formFields(form.body, "p_do_add_sp_budget", "", ""), "order_2_subject_1", "200000",
				"idb_fund_1", "100", "owned_fund_1", "50", "valuate_description_1", "Sensors"));
		TestWeb.Page list = browser.get("/spb/p_view_sp_budget_list", "objKey", wp);
		assertTrue(list.body.contains("</td><td>Management cost</td><td>100.0</td><td>50.0</td><td>150.0</td>"), list.body);
		assertTrue(browser.get("/spb/p_view_sp_budget_list").body.contains("<td>150.0</td>"));
		// the list's Update edits the budget ticked on it, its subject shown by name; its Archive moves it away, shown again with the archived ones
		list = browser.get("/spb/p_view_sp_budget_list", "objKey", wp);
		Matcher b = Pattern.compile("name=\"budget_key\" value=\"(\\d+)\"></td><td>Management cost<").matcher(list.body);
		assertTrue(b.find(), list.body);
		String[] picked = concat(TestWeb.formFields(list.body, "p_quick_edit_sp_budget", "", ""), "budget_key", b.group(1));
		TestWeb.Page edit = browser.post("/spb/p_quick_edit_sp_budget", picked);
		assertTrue(edit.body.contains("<option value=\"200000\" selected>Management cost</option>"), edit.body);
		TestWeb.Page edited = browser.post("/spb/p_do_quick_edit_sp_budget", concat(TestWeb.formFields(edit.body, "p_do_quick_edit_sp_budget", "", ""),
				"order_2_subject_" + b.group(1), "200000", "idb_fund_" + b.group(1), "120"));
		assertFalse(edited.body.contains("class=\"validation\""), edited.body);
		assertTrue(browser.get("/spb/p_view_sp_budget_list", "objKey", wp).body.contains("<td>Management cost</td><td>120.0</td>"));
		browser.post("/spb/p_set_sp_budget_archived", picked);
		list = browser.get("/spb/p_view_sp_budget_list", "objKey", wp);
		assertFalse(list.body.contains("<td>Management cost</td>"), list.body);
		TestWeb.Page archived = browser.post("/spb/sp_budget_set_view", concat(TestWeb.formFields(list.body, "sp_budget_set_view", "", ""), "show_archived", "true"));
		assertTrue(archived.body.contains("<td>Management cost</td><td>120.0</td>") && archived.body.contains("<option value=\"true\" selected>"), archived.body);
	}

	/** An ordinary project's menu holds no research-project items, which SPProjWIF serves for an SP project alone; an SP project's menu holds them. */
	@Test
	void researchItemsInTheMenuOfAnSPProjectAlone() throws Exception {
		TestWeb browser = browser("spmenu");
		int plain = TestWeb.newProject(company, "Harbour");
		String ordinary = browser.get("/spmenu/p_view_task0", "pkey", "" + plain).body;
		assertTrue(ordinary.contains("href=\"p_view_task0\"") && !ordinary.contains("p_view_sp_") && !ordinary.contains("group_sp_progress_report"), ordinary);
		String sp = browser.get("/spmenu/p_view_task0", "pkey", pkey).body;
		assertTrue(sp.contains("href=\"p_view_sp_mr_list\"") && sp.contains("href=\"p_view_sp_subproj_list\""), sp);
	}

	private static String[] concat(String[] fields, String... more) {
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** A project without expenditures is not made formal; once it is formal (its expenditures given, its budget opened), a phase report of a user-defined period is added and listed, and the edit forms of its settlements and owned funds open; once it is signed, a second period is stored; the accumulation page shows no -99999; a manpower change deleted from its report is shown again with the archived ones; a file added to the work-package report is deleted from its list. */
	@Test
	void phaseReportIsAddedAndListed() throws Exception {
		TestWeb browser = browser("sppr");
		browser.get("/sppr/p_view_sp_proj", "pkey", pkey);
		TestWeb.Page early = browser.get("/sppr/p_change_sp_to_formal");
		assertTrue(early.body.contains("class=\"validation\"") && early.body.contains("class=\"sp_proj\""), early.body);
		edit(browser, "sppr");
		assertTrue(browser.get("/sppr/p_view_sp_budget_list").body.contains("class=\"sp_budget\""));
		TestWeb.Page formal = browser.get("/sppr/p_change_sp_to_formal");
		// The project's page links its budget execution, the expenditures made with the formal version under their subjects' words
		assertTrue(browser.get("/sppr/p_view_sp_proj").body.contains("<a href=\"p_view_sp_be_list\">Budget execution</a>"));
		TestWeb.Page execution = browser.get("/sppr/p_view_sp_be_list");
		assertTrue(execution.body.contains("</td><td>Direct labour</td><td></td><td></td></tr>") && !execution.body.contains("-99999"), execution.body);
		TestWeb.Page form = browser.get("/sppr/p_add_sp_phasereport_by_period");
		assertTrue(form.body.contains("action=\"p_do_add_sp_phasereport_by_period\""), formal.body);
		browser.post("/sppr/p_do_add_sp_phasereport_by_period", "report_period_type", "U", "report_begin_at", "2024-01-01",
				"report_finish_at", "2024-03-31");
		TestWeb.Page list = browser.get("/sppr/p_view_sp_wp_phasereport_list");
		assertTrue(list.body.contains("p_view_sp_wp_phasereport?reportKey="), list.body);
		Matcher m = Pattern.compile("p_view_sp_wp_phasereport\\?reportKey=(\\d+)").matcher(list.body);
		assertTrue(m.find());
		// The accumulation page prints nothing for a value never entered (no -99999).
		TestWeb.Page accumulation = browser.get("/sppr/p_view_sp_budget_accumulation_phasereport", "reportKey", m.group(1));
		assertTrue(accumulation.body.contains("class=\"sp_phasereport\"") && !accumulation.body.contains("-99999"), accumulation.body);
		assertTrue(browser.get("/sppr/p_edit_sp_owned_vendor_fund", "reportKey", m.group(1)).body
				.contains("action=\"p_do_quick_edit_sp_owned_vendor_fund\""));
		assertTrue(browser.get("/sppr/p_edit_sp_owned_curriculum_fund", "reportKey", m.group(1)).body
				.contains("action=\"p_do_quick_edit_sp_owned_curriculum_fund\""));
		assertTrue(browser.get("/sppr/p_edit_sp_budget_settlement", "reportKey", m.group(1)).body
				.contains("action=\"p_do_quick_edit_sp_budget_settlement\""));
		// A manpower change of the report, its reason picked by name; the report and the log of an edit name the reasons in words
		TestWeb.Page mrcForm = browser.get("/sppr/p_add_sp_mrc", "reportKey", m.group(1));
		assertTrue(mrcForm.body.contains(">Turnover</option>"), mrcForm.body);
		browser.post("/sppr/p_do_add_sp_mrc", concat(TestWeb.formFields(mrcForm.body, "p_do_add_sp_mrc", "", ""), "name_0", "Lee", "changed_reason_0", "1"));
		TestWeb.Page mrcReport = browser.get("/sppr/p_view_sp_mrc_phasereport", "reportKey", m.group(1));
		Matcher mrc = Pattern.compile("name=\"taskmove\" value=\"(\\d+)\"></td><td>Lee</td><td>Turnover<").matcher(mrcReport.body);
		assertTrue(mrc.find(), mrcReport.body);
		TestWeb.Page mrcEdit = browser.post("/sppr/p_quick_edit_sp_mrc", "reportKey", m.group(1), "taskmove", mrc.group(1));
		TestWeb.Page mrcDone = browser.post("/sppr/p_do_quick_edit_sp_mrc", concat(TestWeb.formFields(mrcEdit.body, "p_do_quick_edit_sp_mrc", "", ""),
				"name_" + mrc.group(1), "Lee", "changed_at_" + mrc.group(1), "2024-02-01", "changed_reason_" + mrc.group(1), "2"));
		assertFalse(mrcDone.body.contains("class=\"validation\""), mrcDone.body);
		String mrcLog = browser.get("/sppr/p_view_sp_mrc_phasereport", "reportKey", m.group(1)).body;
		assertTrue(mrcLog.contains("class=\"sp_log\"><tr>") && mrcLog.contains("Turnover") && mrcLog.contains("Left") && !mrcLog.contains("wm.label."), mrcLog);
		// the report's Delete moves the change away; it is shown again with the archived ones
		browser.post("/sppr/p_set_sp_mrc_archived", concat(TestWeb.formFields(mrcLog, "p_quick_edit_sp_mrc", "", ""), "taskmove", mrc.group(1)));
		String hidden = browser.get("/sppr/p_view_sp_mrc_phasereport", "reportKey", m.group(1)).body;
		assertFalse(hidden.contains("<td>Lee</td>"), hidden);
		TestWeb.Page archived = browser.post("/sppr/sp_mrc_set_view", concat(TestWeb.formFields(hidden, "sp_mrc_set_view", "", ""), "show_archived", "true"));
		assertTrue(archived.body.contains("<td>Lee</td>"), archived.body);
		// The next period follows a signed one alone (SPProjIFImpl.createUnsignedFormalSpPhaseReport); the report's page offers the signing, then the second period is stored.
		browser.post("/sppr/p_do_add_sp_phasereport_by_period", "report_period_type", "U", "report_begin_at", "2024-04-01",
				"report_finish_at", "2024-06-30");
		assertFalse(browser.get("/sppr/p_view_sp_wp_phasereport_list").body.contains("2024-04-01"));
		TestWeb.Page report = browser.get("/sppr/p_view_sp_wp_phasereport", "reportKey", m.group(1));
		assertTrue(report.body.contains("p_change_sp_phasereport_to_signed?reportKey=" + m.group(1) + "\">Sign</a>"), report.body);
		// a file added with its description to a file group of the report, picked by its name, is listed on the group's page and deleted from it (JSON calls); the group's log tells of the deletion
		Matcher group = Pattern.compile("<option value=\"(\\d+)\">Training state</option>").matcher(report.body);
		assertTrue(group.find() && report.body.contains("p_view_sp_wp_file?attach_key=" + group.group(1) + "\">Training state</a>") && !report.body.contains("\"></a>"), report.body);
		TestWeb.Page added = browser.upload("/sppr/p_add_sp_attachment", "file", "plan.txt", "plan".getBytes(),
				concat(TestWeb.formFields(report.body, "p_add_sp_attachment", "", ""), "parantObjKey", group.group(1), "attachSummary", "Plan"));
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);
		TestWeb.Page files = browser.get("/sppr/p_view_sp_wp_file", "attach_key", group.group(1));
		assertTrue(files.body.contains("<td>plan.txt</td><td>Plan</td>"), files.body);
		TestWeb.Page removed = browser.post("/sppr/p_delete_sp_attachment", TestWeb.formFields(files.body, "p_delete_sp_attachment", "", ""));
		assertTrue(removed.body.contains("\"isOK\":\"Y\""), removed.body);
		files = browser.get("/sppr/p_view_sp_wp_file", "attach_key", group.group(1));
		assertTrue(!files.body.contains("<td>plan.txt</td>") && files.body.contains("Deleted attachment") && files.body.contains("class=\"sp_log\"><tr>"), files.body);
		browser.get("/sppr/p_change_sp_phasereport_to_signed", "reportKey", m.group(1));
		browser.post("/sppr/p_do_add_sp_phasereport_by_period", "report_period_type", "U", "report_finish_at", "2024-06-30");
		TestWeb.Page second = browser.get("/sppr/p_view_sp_wp_phasereport_list");
		assertTrue(second.body.contains("2024-01-01 - 2024-03-31</a></td><td>User-defined</td><td>Signed</td>") && second.body.contains("2024-04-01 - 2024-06-30"), second.body);
	}

	/** Once a formal phase report is signed, an edit of the project keeps the stored start date and refuses an end date before the signed period's end. */
	@Test
	void signedPhaseReportHoldsTheProjectDates() throws Exception {
		TestWeb browser = browser("spsg");
		browser.get("/spsg/p_view_sp_proj", "pkey", pkey);
		edit(browser, "spsg");
		browser.get("/spsg/p_view_sp_budget_list");
		browser.get("/spsg/p_change_sp_to_formal");
		browser.post("/spsg/p_do_add_sp_phasereport_by_period", "report_period_type", "U", "report_begin_at", "2024-01-01",
				"report_finish_at", "2024-03-31");
		Matcher m = Pattern.compile("p_view_sp_wp_phasereport\\?reportKey=(\\d+)").matcher(browser.get("/spsg/p_view_sp_wp_phasereport_list").body);
		assertTrue(m.find());
		browser.get("/spsg/p_change_sp_phasereport_to_signed", "reportKey", m.group(1));
		assertTrue(browser.get("/spsg/p_view_sp_wp_phasereport_list").body.contains("<td>Signed</td>"));
		TestWeb.Page shortEnd = browser.post("/spsg/p_do_edit_sp_proj", "proj_name", "Sensor research", "proj_start_date", "2024-01-01",
				"proj_end_date", "2024-02-29", "proj_owner_key", adminKey, "undertake_unit", "Lab 7", "undertaker", "Dr Lin", "during_start_date", "2024-01-01",
				"during_end_date", "2024-12-31", "rpt_period", "U", "ordinary_expenditure", "0", "capital_expenditure", "0");
		assertTrue(shortEnd.body.contains("class=\"validation\""), shortEnd.body);
		browser.post("/spsg/p_do_edit_sp_proj", "proj_name", "Sensor research", "proj_start_date", "2024-02-01",
				"proj_end_date", "2024-12-31", "proj_owner_key", adminKey, "undertake_unit", "Lab 7", "undertaker", "Dr Lin", "during_start_date", "2024-01-01",
				"during_end_date", "2024-12-31", "rpt_period", "U", "ordinary_expenditure", "0", "capital_expenditure", "0");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		projectIF.removeCachedProject(company.getCompanyKey(), Integer.parseInt(pkey));
		assertEquals(20240101, projectIF.getProject(company, Integer.parseInt(pkey)).getProjBase().getStartDate());
		assertEquals(20241231, projectIF.getProject(company, Integer.parseInt(pkey)).getProjBase().getEndDate());
	}

	/** A work package added through the task form carries its funds (valuation type 1, goods: commissioned and others are the government's); its commissioned-labour budget row equals them, a sub-project is made on it (the work package offered as a choice), and the project goes formal; the change log names the valuation types (a new project's is 1; set to 2 and back); its phase reports name the work package by its key value and its progress is quick-edited; the achievement kinds are listed with their counts. */
	@Test
	void projectWithFundsGoesFormal() throws Exception {
		TestWeb browser = browser("spf", "new_project_management_type", "gantt_disabled");
		browser.get("/spf/p_view_sp_proj", "pkey", pkey);
		for (String type : new String[] { "2", "1" }) {
			browser.post("/spf/p_do_edit_sp_proj", "proj_name", "Sensor research", "proj_start_date", "2024-01-01", "proj_end_date", "2024-12-31",
					"proj_owner_key", adminKey, "during_start_date", "2024-01-01", "during_end_date", "2024-12-31", "rpt_period", "U", "valuate_type", type,
					"ordinary_expenditure", "100", "capital_expenditure", "0");
		}
		browser.get("/spf/p_view_task0", "pkey", pkey);
		TestWeb.Page form = browser.get("/spf/p_add_task");
		assertTrue(form.body.contains("name=\"gov_commissioned_fund\"") && form.body.contains("name=\"gov_grants_fund\"")
				&& form.body.contains("name=\"gov_others_fund\"") && form.body.contains("name=\"gov_owned_fund\""), form.body);
		browser.post("/spf/p_do_add_task", "isProjParent", "Y", "task_desc", "Sensor design", "sda9", "Sensor design",
				"gov_commissioned_fund", "60", "gov_grants_fund", "0", "gov_others_fund", "40", "gov_owned_fund", "50");
		TestWeb.Page view = browser.get("/spf/p_view_sp_proj", "pkey", pkey);
		assertTrue(view.body.contains("Services, total price") && !view.body.contains("wm.label.sp_proj_valuate_type_"), view.body);
		Matcher m = Pattern.compile("p_view_sp_budget_list\\?objKey=(\\d+)").matcher(view.body);
		assertTrue(m.find());
		String wp = m.group(1);
		TestWeb.Page quick = browser.get("/spf/p_quick_update_task", "taskmove", wp, "uda_set", "0");
		assertTrue(quick.body.contains("name=\"gov_commissioned_fund_0\" value=\"60") && quick.body.contains("name=\"gov_owned_fund_0\" value=\"50"), quick.body);
		browser.get("/spf/p_view_sp_budget_list", "objKey", wp);
		browser.post("/spf/p_do_add_sp_budget", "add_multi_count", "1", "objKey", wp, "order_2_subject_1", "300000", "order_3_subject_1", "305000",
				"order_4_subject_1", "305095", "idb_fund_1", "100", "owned_fund_1", "50", "valuate_description_1", "Sensors");
		TestWeb.Page subForm = browser.get("/spf/p_add_sp_subproj");
		assertTrue(subForm.body.contains("<select name=\"original_labor_task_key_0\"><option value=\"" + wp + "\">Sensor design</option>")
				&& subForm.body.contains("name=\"commissioned_fund_0\"") && subForm.body.contains("name=\"owned_fund_0\""), subForm.body);
		browser.post("/spf/p_do_add_sp_subproj", "subprojectKey", "0", "subproject_unit_0", "Lab 9", "subproject_summary_0", "Chip layout",
				"original_labor_task_key_0", wp, "commissioned_fund_0", "100", "owned_fund_0", "50");
		TestWeb.Page subprojects = browser.get("/spf/p_view_sp_subproj_list");
		assertTrue(subprojects.body.contains("Chip layout"), subprojects.body);
		// A work package under it, which takes output values and fund outlays
		browser.get("/spf/p_view_task", "objKey", wp);
		browser.post("/spf/p_do_add_task", "task_desc", "Chip housing", "sda9", "Chip housing");
		browser.get("/spf/p_view_sp_budget_list");
		TestWeb.Page formal = browser.get("/spf/p_change_sp_to_formal");
		assertFalse(formal.body.contains("class=\"validation\""), formal.body);
		// The phase reports name the work package by its key value; its progress is quick-edited by the work package's fields.
		browser.post("/spf/p_do_add_sp_phasereport_by_period", "report_period_type", "U", "report_begin_at", "2024-01-01",
				"report_finish_at", "2024-03-31");
		Matcher r = Pattern.compile("p_view_sp_wp_phasereport\\?reportKey=(\\d+)").matcher(browser.get("/spf/p_view_sp_wp_phasereport_list").body);
		assertTrue(r.find());
		TestWeb.Page report = browser.get("/spf/p_view_sp_wp_phasereport", "reportKey", r.group(1));
		String named = "name=\"taskmove\" value=\"" + wp + "\"></td><td>Sensor design</td>";
		assertTrue(report.body.contains(named), report.body);
		TestWeb.Page accumulation = browser.get("/spf/p_view_sp_budget_accumulation_phasereport", "reportKey", r.group(1));
		assertTrue(accumulation.body.contains(named), accumulation.body);
		// The sub-project information form offers the work package by name, the status and the quarter in words; an entry added with them shows them in its edit form
		TestWeb.Page infoForm = browser.get("/spf/p_add_sp_subproj_info", "reportKey", r.group(1));
		assertTrue(infoForm.body.contains("<option value=\"" + wp + "\">Sensor design</option>") && infoForm.body.contains(">Not yet carried out</option>")
				&& infoForm.body.contains(">Third quarter</option>"), infoForm.body);
		browser.post("/spf/p_do_add_sp_subproj_info", concat(TestWeb.formFields(infoForm.body, "p_do_add_sp_subproj_info", "", ""), "plan_subcontract_unit_0",
				"Lab 12", "plan_subproject_summary_0", "Chip test", "actual_subproject_summary_0", "Chip", "original_labor_task_key_0", wp, "status_0", "1",
				"verified_finish_season_0", "3"));
		String infoReport = browser.get("/spf/p_view_sp_subproj_info_phasereport", "reportKey", r.group(1)).body;
		Matcher info = Pattern.compile("name=\"taskmove\" value=\"(\\d+)\"></td><td>Lab 12<").matcher(infoReport);
		assertTrue(info.find(), infoReport);
		TestWeb.Page infoEdit = browser.post("/spf/p_quick_edit_sp_subproj_info", "reportKey", r.group(1), "taskmove", info.group(1));
		assertTrue(infoEdit.body.contains("value=\"" + wp + "\" selected>Sensor design<") && infoEdit.body.contains("value=\"1\" selected>Not yet carried out<")
				&& infoEdit.body.contains("value=\"3\" selected>Third quarter<"), infoEdit.body);
		String[] picked = concat(TestWeb.formFields(report.body, "p_quick_edit_sp_wp", "", ""), "taskmove", wp);
		TestWeb.Page quickWp = browser.post("/spf/p_quick_edit_sp_wp", picked);
		assertTrue(quickWp.body.contains("<th>Actual progress</th>") && quickWp.body.contains("name=\"actual_progress_" + wp + "\""), quickWp.body);
		browser.post("/spf/p_do_quick_edit_sp_wp", concat(TestWeb.formFields(quickWp.body, "p_do_quick_edit_sp_wp", "", ""),
				"actual_start_" + wp, "2024-01-05", "actual_progress_" + wp, "40"));
		TestWeb.Page edited = browser.post("/spf/p_quick_edit_sp_wp", picked);
		assertTrue(edited.body.contains("name=\"actual_progress_" + wp + "\" value=\"40"), edited.body);
		// An output value and a fund outlay added through their forms, the work package picked by name, are stored under it and listed
		for (String[] f : new String[][] { { "vendor", "vendor_name_0", "Acme" }, { "curriculum", "summary_0", "Welding" } }) {
			String add = browser.get("/spf/p_view_sp_owned_" + f[0] + "_fund_phasereport", "reportKey", r.group(1)).body;
			Matcher a = Pattern.compile("href=\"(p_add_sp_owned_" + f[0] + "_fund)\\?reportKey=(\\d+)").matcher(add);
			assertTrue(a.find(), add);
			TestWeb.Page fund = browser.get("/spf/" + a.group(1), "reportKey", a.group(2));
			Matcher o = Pattern.compile("<option value=\"(\\d+)\"[^>]*>Chip housing<").matcher(fund.body);
			assertTrue(o.find(), fund.body);
			browser.post("/spf/p_do_add_sp_owned_" + f[0] + "_fund", concat(TestWeb.formFields(fund.body, "p_do_add_sp_owned_" + f[0] + "_fund", "", ""), f[1], f[2], "obj_key_0", o.group(1)));
			String listed = browser.get("/spf/p_view_sp_owned_" + f[0] + "_fund_phasereport", "reportKey", r.group(1)).body;
			Matcher e = Pattern.compile("<td>Chip housing</td><td><a href=\"(p_edit_sp_owned_\\w+)\\?(\\w+)=(\\d+)&reportKey=\\d+\">" + f[2] + "</a>").matcher(listed);
			assertTrue(e.find(), listed);
			// Its edit form, whose update stores no work package, shows the work package by name and keeps it as the field the check reads
			String edit = browser.get("/spf/" + e.group(1), e.group(2), e.group(3), "reportKey", r.group(1)).body;
			assertTrue(edit.contains("<td><input type=\"hidden\" name=\"obj_key_" + e.group(3) + "\" value=\"" + o.group(1) + "\">Chip housing</td>")
					&& !edit.contains("<select name=\"obj_key_"), edit);
			TestWeb.Page renamed = browser.post("/spf/p_do_quick_edit_sp_owned_" + f[0] + "_fund", concat(TestWeb.formFields(edit, "p_do_quick_edit_sp_owned_" + f[0] + "_fund", "", ""),
					f[1].replace("_0", "_" + e.group(3)), f[2] + " 2"));
			assertFalse(renamed.body.contains("class=\"validation\""), renamed.body);
			listed = browser.get("/spf/p_view_sp_owned_" + f[0] + "_fund_phasereport", "reportKey", r.group(1)).body;
			assertTrue(listed.contains("<td>Chip housing</td><td><a href=\"" + e.group(1) + "?" + e.group(2) + "=" + e.group(3) + "&reportKey=" + r.group(1) + "\">" + f[2] + " 2</a>"), listed);
		}
		// the report page's Update of an output value keeps its work package, which the check requires
		String vendors = browser.get("/spf/p_view_sp_owned_vendor_fund_phasereport", "reportKey", r.group(1)).body;
		Matcher t = Pattern.compile("name=\"taskmove\" value=\"(\\d+)\"").matcher(vendors);
		assertTrue(t.find(), vendors);
		TestWeb.Page quickFund = browser.post("/spf/p_quick_edit_sp_owned_vendor_fund", concat(TestWeb.formFields(vendors, "p_quick_edit_sp_owned_vendor_fund", "", ""), "taskmove", t.group(1)));
		TestWeb.Page updated = browser.post("/spf/p_do_quick_edit_sp_owned_vendor_fund", concat(TestWeb.formFields(quickFund.body, "p_do_quick_edit_sp_owned_vendor_fund", "", ""), "vendor_name_" + t.group(1), "Acme Ltd"));
		assertFalse(updated.body.contains("class=\"validation\""), updated.body);
		assertTrue(browser.get("/spf/p_view_sp_owned_vendor_fund_phasereport", "reportKey", r.group(1)).body.contains(">Acme Ltd</a>"));
		// A research achievement added through its form (linked from the kind's page) is confirmed in words
		String raKind = browser.get("/spf/p_view_sp_ra", "objType", "0").body;
		assertTrue(raKind.contains("href=\"p_add_sp_ra?objType=0\""), raKind);
		TestWeb.Page raForm = browser.get("/spf/p_add_sp_ra", "objType", "0");
		TestWeb.Page raDone = browser.post("/spf/p_do_add_sp_ra", concat(TestWeb.formFields(raForm.body, "p_do_add_sp_ra", "", ""), "xda0_0", "Sensor chip"));
		assertTrue(raDone.body.contains("The achievement has been added.") && !raDone.body.contains("msg.done."), raDone.body);
		TestWeb.Page kinds = browser.get("/spf/p_view_sp_ra_list");
		assertTrue(kinds.body.contains("p_view_sp_ra?objType=0\">Achievements</a></td><td>1</td>"), kinds.body);
	}
}
