/*
 * Drives the resource screens end to end, the way the servlet's screens are used. Each test makes
 * its own company, whose name is also the first path segment of every URL it requests, logs in as
 * admin, and walks pages through TestWeb. Along the way it scrapes keys and links out of the
 * returned HTML with find and posts forms back, often as the form was shown plus a few changed
 * pairs. Effects that a page does not show are checked, or set up beforehand, through service
 * beans from TestContext, direct SQL, the mail store or an in-memory LDAP directory. Spreadsheet
 * uploads are built with sheet.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import com.fenmetia.tm.server.ldap.LdapQuery;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.ws.rs.client.Entity;

import org.apache.commons.lang3.ArrayUtils;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.test.util.ReflectionTestUtils;

/** Organisation tree and personnel, time sheets and time codes: through TMServlet as the screens run. */
class ResourceWebTest {

	/**
	 * Returns capture group 1 of the first match of regex in body, and fails the test with the
	 * whole body as the message when nothing matches. The regex must hold at least one group, or
	 * group(1) throws IndexOutOfBoundsException. For example,
	 * "tm_edit_time_code\\?timecode_key=(\\d+)" run on a page containing
	 * "tm_edit_time_code?timecode_key=42" returns "42", always as a String, which the callers post
	 * back unchanged.
	 */
	private static String find(String regex, String body) {
		Matcher m = Pattern.compile(regex).matcher(body);
		// The assertion comes before group(1), so a missing link shows up as a failed test with
		// the page text, not as an IllegalStateException from the matcher.
		assertTrue(m.find(), body);
		return m.group(1);
	}

	/** Personnel added under the root shows in the tree, moves to a department, is archived; an empty ID gets the code's message. */
	@Test
	void personnelIsAddedMovedAndArchived() throws Exception {
		// The company name doubles as the URL prefix, so every request below goes to
		// "/res_obs/...".
		Company company = TestWeb.newCompany("res_obs");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		TestWeb.Page tree = browser.get("/res_obs/rm_obs_show");
		// The root organisation's key is read from the add-personnel link that the tree page
		// prints for it, and not looked up through a service.
		String root = find("rm_obs_add_personnels\\?parentKey=(\\d+)", tree.body);
		assertTrue(tree.body.contains("\">Add personnel ") && tree.body.contains("value=\"Archive personnel\""), tree.body);
		TestWeb.Page addForm = browser.get("/res_obs/rm_obs_add_personnels", "parentKey", root);
		assertTrue(addForm.body.contains("action=\"rm_obs_do_add_personnels\"") && addForm.body.contains("<td>User ID</td>") && addForm.body.contains("<td>Can log in</td>"),
				addForm.body);

		// Posts straight to the handler with only the fields it needs, skipping the form page. The
		// person is then looked up by user ID to get the numeric key that later forms send.
		browser.post("/res_obs/rm_obs_do_add_personnels", "parentKey", root, "orgType", "0", "user_id", "amy", "user_name", "Amy Chen");
		assertTrue(browser.get("/res_obs/rm_obs_show").body.contains("Amy Chen"));
		UserIF userIF = TestContext.bean(UserIF.class);
		// User keys are ints, and the "" + prefix turns them into the string form values the
		// browser posts.
		String amy = "" + userIF.getUserBrief(company.getCompanyKey(), "amy").getUserKey();

		// An empty user ID is expected to re-show the same form with a validation block. So the
		// response still carries the rm_obs_do_add_personnels action rather than the tree.
		TestWeb.Page empty = browser.post("/res_obs/rm_obs_do_add_personnels", "parentKey", root, "orgType", "0", "user_id", "",
				"user_name", "Nobody");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"rm_obs_do_add_personnels\""), empty.body);

		// The department is made through OrganizationIF rather than a page, so the tree cache kept
		// by ResourceIF is dropped right after. Only then does the move page built next list "Site
		// office".
		Department site = new Department();
		site.setId("SITE");
		site.setName("Site office");
		int siteKey = TestContext.bean(OrganizationIF.class).createDepartment(site, company.getCompanyKey(), 0);
		TestContext.bean(ResourceIF.class).removeCachedObsTree(company.getCompanyKey(), 0);
		// Opening the move page with Amy ticked must offer the new department as a target. Then
		// the actual move is posted with its key.
		assertTrue(browser.post("/res_obs/rm_obs_move_personnels", "personnelCheck", amy).body.contains("Site office"));
		browser.post("/res_obs/rm_obs_do_move_personnels", "personnelCheck", amy, "moveTo", "" + siteKey);
		// The move is checked on the stored user's org key, not on the page.
		assertEquals(siteKey, userIF.getUserBrief(company.getCompanyKey(), "amy").getOrgKey());

		// a person without an account (state S) does not keep the office; an account holder does
		String admin = "" + userIF.getUserBrief(company.getCompanyKey(), "admin").getUserKey();
		// The admin account is moved into the office so that archiving it is refused. The admin is
		// then moved back to the root before the office can be archived.
		browser.post("/res_obs/rm_obs_do_move_personnels", "personnelCheck", admin, "moveTo", "" + siteKey);
		TestWeb.Page busy = browser.post("/res_obs/rm_obs_archive_organizations", "orgCheck", "" + siteKey);
		assertTrue(busy.body.contains("The organization still has active personnel."), busy.body);
		browser.post("/res_obs/rm_obs_do_move_personnels", "personnelCheck", admin, "moveTo", root);
		// Amy is archived before the office, leaving it with no active personnel, so the second
		// archive request at the end succeeds.
		browser.post("/res_obs/rm_obs_do_archive_personnels", "personnelCheck", amy);
		assertFalse(browser.get("/res_obs/rm_obs_show").body.contains("Amy Chen"));
		// With both people gone from it, archiving the office removes it from the tree.
		browser.post("/res_obs/rm_obs_archive_organizations", "orgCheck", "" + siteKey);
		assertFalse(browser.get("/res_obs/rm_obs_show").body.contains("Site office"));
	}

	/** A time code is created and listed (an empty form gets the code's message), hours are reported on it and shown, the month is handed in and approved through the audit page that the time sheet links, its status named. */
	@Test
	void hoursAreReportedOnATimeCodeAndAudited() throws Exception {
		Company company = TestWeb.newCompany("res_time");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The create page numbers its rows, and row 1's ID field is timecode_id_1. The loop count
		// posted later says how many numbered rows to read.
		TestWeb.Page create = browser.get("/res_time/tm_create_time_code");
		assertTrue(create.body.contains("action=\"tm_do_create_time_code\"") && create.body.contains("name=\"timecode_id_1\""), create.body);
		// Submitting the form as shown, with its fields left blank, must come back with the
		// required-ID message on the same form.
		TestWeb.Page none = browser.post("/res_time/tm_do_create_time_code", TestWeb.formFields(create.body, "tm_do_create_time_code", "", ""));
		assertTrue(none.body.contains("The time code ID is required.") && none.body.contains("action=\"tm_do_create_time_code\""), none.body);
		// One row: ID DES, name Design.
		browser.post("/res_time/tm_do_create_time_code", "timeCodeLoopCount", "1", "timecode_id_1", "DES", "timecode_name_1", "Design");
		TestWeb.Page codes = browser.get("/res_time/tm_time_code_manage");
		assertTrue(codes.body.contains("Design"), codes.body);
		// The new code's key is scraped from its edit link on the manage page and used below to
		// build time-sheet field names.
		String code = find("tm_edit_time_code\\?timecode_key=(\\d+)", codes.body);
		// "des" differs from the stored "DES" only in case, and is still refused as repeated. So
		// the ID check ignores case.
		TestWeb.Page dup = browser.post("/res_time/tm_do_create_time_code", "timeCodeLoopCount", "1", "timecode_id_1", "des",
				"timecode_name_1", "Again");
		assertTrue(dup.body.contains("The time code ID is repeated."), dup.body);
		// Time codes sent over REST as the app sends them
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// The REST create call takes all codes in one multipart field as a JSON array. Two codes
		// are sent here, and both must then appear on the manage page.
		FormDataMultiPart twoCodes = new FormDataMultiPart().field("codeInfoArray",
				"[{\"timecode_id\":\"REV\",\"timecode_name\":\"Review\"},{\"timecode_id\":\"DOC\",\"timecode_name\":\"Documents\"}]");
		// The path carries the company key and the user key, and the call authenticates as the
		// same admin.
		String created = RestTestClient.basic("/personnel/v2/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/time_code/create/do",
				admin).post(Entity.entity(twoCodes, twoCodes.getMediaType()), String.class);
		assertTrue(created.contains("\"isOK\":\"Y\""), created);
		TestWeb.Page restCodes = browser.get("/res_time/tm_time_code_manage");
		assertTrue(restCodes.body.contains("Review") && restCodes.body.contains("Documents"), restCodes.body);

		// Adding a row for the code, for the week starting 20240506, returns the sheet form. Its
		// hour fields are named code_row_yyyymmdd_rt, with row 0 here.
		TestWeb.Page form = browser.post("/res_time/tm_add_more_row", "start_date", "20240506", "timecode_key", code);
		assertTrue(form.body.contains("Hand in the month for audit"), form.body);
		// One day's field name is read from the form, so the test does not hard-code which dates
		// the week shows.
		String day = find("name=\"" + code + "_0_(\\d{8})_rt\"", form.body);
		// "eight" is not a number, so the sheet comes back with the number message.
		TestWeb.Page bad = browser.post("/res_time/tm_do_report_time_sheet", "start_date", "20240506", "rows", code + "_0",
				code + "_0_" + day + "_rt", "eight");
		assertTrue(bad.body.contains("The hours must be a number."), bad.body);
		// The same day with 7.5 hours and submit_audit=Y stores the hours and hands the period in
		// for approval in one post.
		browser.post("/res_time/tm_do_report_time_sheet", "start_date", "20240506", "rows", code + "_0",
				code + "_0_" + day + "_rt", "7.5", "submit_audit", "Y");
		TestWeb.Page sheet = browser.get("/res_time/tm_time_sheet", "start_date", "20240506");
		assertTrue(sheet.body.contains("Design") && sheet.body.contains("7.5") && sheet.body.contains("class=\"audit\">Submitted for approval"), sheet.body);
		// The company approves weekly, so the audit handed in is the week's, which REST finds
		String restAudit = RestTestClient.basic("/" + company.getCompanyKey() + "/" + admin.getUserKey()
				+ "/timereport/audit?moveTime=20240508&editUserKey=" + admin.getUserKey(), admin).get(String.class);
		assertTrue(restAudit.contains("\"auditKey\""), restAudit);

		// The audit page is opened through the link that the time sheet itself prints, so the test
		// also checks that link is there.
		TestWeb.Page audits = browser.get("/res_time/" + find("<a href=\"(tm_time_sheet_audit)\">", sheet.body));
		// The audit key is read from the hidden field of the audit row and posted back with
		// action=approve.
		String audit = find("name=\"audit_key\" value=\"(\\d+)\"", audits.body);
		browser.post("/res_time/tm_time_sheet_audit", "audit_key", audit, "action", "approve");
		// The approval is checked on the stored TimeSheetAudit, and then on the sheet page, whose
		// status cell must now read Approved.
		TimeSheetAudit approved = TestContext.bean(ResourceIF.class).getTimeSheetAudit(company.getCompanyKey(), Integer.parseInt(audit));
		assertTrue(approved.isApproval());
		assertTrue(browser.get("/res_time/tm_time_sheet", "start_date", "20240506").body.contains("class=\"audit\">Approved"));
	}

	/** A resource category with a skill level and a person as its resource shows in the HRBS; an empty name and a category in use get the code's messages. */
	@Test
	void hrbsCategoryGetsASkillLevelAndAResource() throws Exception {
		Company company = TestWeb.newCompany("res_hrbs");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The create form is opened under parent key 0, and the page must show the ID and
		// regular-hour cost fields.
		TestWeb.Page rcForm = browser.get("/res_hrbs/rm_hrbs_create_resource_category", "parent_obj_key", "0");
		assertTrue(rcForm.body.contains("action=\"rm_hrbs_do_create_resource_category\"") && rcForm.body.contains("<td>Category ID</td>")
				&& rcForm.body.contains("<td>Cost per regular hour</td>"), rcForm.body);
		// Category Engineer with a regular-hour cost of 100. Its key is read from the skill-level
		// link on the HRBS page.
		browser.post("/res_hrbs/rm_hrbs_do_create_resource_category", "parent_obj_key", "0", "id", "ENG", "name", "Engineer", "rt_cost", "100");
		TestWeb.Page hrbs = browser.get("/res_hrbs/rm_hrbs_show");
		assertTrue(hrbs.body.contains("Engineer"), hrbs.body);
		String rc = find("rm_hrbs_create_skill_level\\?rc_obj_key=(\\d+)", hrbs.body);
		// An empty name keeps the create form on screen with the name-required message.
		TestWeb.Page empty = browser.post("/res_hrbs/rm_hrbs_do_create_resource_category", "parent_obj_key", "0", "id", "X", "name", "");
		assertTrue(empty.body.contains("The resource category name is required.") && empty.body.contains("action=\"rm_hrbs_do_create_resource_category\""), empty.body);

		// Skill level Senior at 120 per regular hour under the category.
		browser.post("/res_hrbs/rm_hrbs_do_create_skill_level", "rc_obj_key", rc, "name", "Senior", "rt_cost", "120");
		TestWeb.Page form = browser.get("/res_hrbs/rm_hrbs_add_resource", "rc_obj_key", rc);
		// The level's key is read from the option that lists it on the add-resource form.
		String sl = find("<option value=\"(\\d+)\">Senior", form.body);
		String admin = "" + TestContext.bean(UserIF.class).getUserBrief(company.getCompanyKey(), "admin").getUserKey();
		// The admin user becomes a resource of the category at the Senior level. The list page
		// then shows the admin's display name, Administrator.
		browser.post("/res_hrbs/rm_do_hrbs_add_resource", "rc_obj_key", rc, "sl_obj_key", sl, "user_key", admin);
		TestWeb.Page list = browser.get("/res_hrbs/rm_hrbs_show_resource_list", "rc_obj_key", rc);
		assertTrue(list.body.contains("Administrator"), list.body);

		// Deleting through a GET on the delete handler is refused while the category has a
		// resource.
		TestWeb.Page inUse = browser.get("/res_hrbs/rm_hrbs_do_delete_resource_category", "rc_obj_key", rc);
		assertTrue(inUse.body.contains("The resource category is in use."), inUse.body);
	}

	/** Hours booked to a time code, outside any project, are priced at the rate of the person's skill level. */
	@Test
	void timeCodeHoursArePricedAtThePersonsRate() throws Exception {
		// Sets up the same category, level and resource as the HRBS test, with a category rate of
		// 100 and a level rate of 120.
		Company company = TestWeb.newCompany("res_cost");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.post("/res_cost/rm_hrbs_do_create_resource_category", "parent_obj_key", "0", "id", "ENG", "name", "Engineer", "rt_cost", "100");
		String rc = find("rm_hrbs_create_skill_level\\?rc_obj_key=(\\d+)", browser.get("/res_cost/rm_hrbs_show").body);
		browser.post("/res_cost/rm_hrbs_do_create_skill_level", "rc_obj_key", rc, "name", "Senior", "rt_cost", "120");
		String sl = find("<option value=\"(\\d+)\">Senior", browser.get("/res_cost/rm_hrbs_add_resource", "rc_obj_key", rc).body);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		browser.post("/res_cost/rm_do_hrbs_add_resource", "rc_obj_key", rc, "sl_obj_key", sl, "user_key", "" + admin.getUserKey());
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		// A FormSetting stands in for the create form. createTimeCode writes the new code's
		// timecode_key back into it, which the next lines read with a default of 0.
		FormSetting<?> code = new FormSetting<>();
		code.put("timeCodeLoopCount", "1");
		code.put("timecode_id_1", "SUP");
		code.put("timecode_name_1", "Support");
		resourceIF.createTimeCode(company, code, admin);
		// 6.5 regular hours on 20240506 against the company time code, with no project.
		TimeReport hours = new TimeReport();
		hours.setTimecodeKey(code.getInt("timecode_key", 0));
		hours.setRt(6.5f);
		hours.setReportDay(20240506);
		resourceIF.createTimeReport(company, hours, admin);
		// The report range, 20240501 to 20240531, holds the reported day.
		List<TimeReport> reports = TestContext.bean(ResourceReportIF.class).getTimeReportForHumanResourceReport("" + admin.getUserKey(),
				company.getCompanyKey(), new com.fenmetia.framework.common.CtuDate(20240501), new com.fenmetia.framework.common.CtuDate(20240531));
		// the report's own row: the time code's key may match another company's project time code in ResourceDao.findTimeReports
		assertEquals(List.of(780f), reports.stream().filter(r -> !r.isProjectTimeReport()).map(TimeReport::getRtCost).toList());
	}

	/** A member who keeps one of two resources and has the other replaced is logged as changed in the project's member log, with the new skill level. */
	@Test
	void replacedResourceOfAMemberIsLogged() throws Exception {
		// The project is made through TestWeb.newProject, and its key is the one the member log is
		// queried by.
		Company company = TestWeb.newCompany("res_swap");
		int projKey = TestWeb.newProject(company, "Dam");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		// createResourceCategory writes rc_obj_key back into this setting, and each skill level
		// below is created under that key.
		FormSetting<?> rc = new FormSetting<>();
		rc.put("id", "WLD");
		rc.put("name", "Welder");
		resourceIF.createResourceCategory(rc, company, null, admin);
		// Three levels are made. Each FormSetting is reused after createSkillLevel: user_key is
		// added, and the same setting then makes the admin a resource at that level. The admin
		// ends up holding three resources.
		for (String level : List.of("Junior", "Senior", "Master")) {
			FormSetting<?> sl = new FormSetting<>();
			sl.put("rc_obj_key", rc.getValue("rc_obj_key"));
			sl.put("name", level);
			resourceIF.createSkillLevel(sl, company, admin);
			sl.put("user_key", "" + admin.getUserKey());
			resourceIF.createHrbsResource(admin, sl, Integer.parseInt(rc.getValue("rc_obj_key")), 1);
		}
		// Sorting by resource key gives a fixed order, so the index-based picks below name the
		// same resources on each run.
		List<Resource> resources = resourceIF.getHumanResourcesByUserKeys(company.getCompanyKey(), List.of("" + admin.getUserKey()), false).stream()
				.sorted(Comparator.comparing(Resource::getResObjKey)).toList();
		assertEquals(3, resources.size());
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		FormSetting<?> team = new FormSetting<>();
		// A member's resources are posted as a comma list of resource keys under
		// projResource_userKey. The first update gives the admin resources 0 and 1.
		team.put("projResource_" + admin.getUserKey(), resources.get(0).getResObjKey() + "," + resources.get(1).getResObjKey());
		// The team is re-read before each update, so the second call compares against what the
		// first one stored.
		projectIF.updateProjResource(team, projectIF.getProjTeam(company, projKey), admin, company);
		// The second update keeps resource 0 and swaps resource 1 for resource 2. That swap is the
		// change the log must record.
		team.put("projResource_" + admin.getUserKey(), resources.get(0).getResObjKey() + "," + resources.get(2).getResObjKey());
		projectIF.updateProjResource(team, projectIF.getProjTeam(company, projKey), admin, company);
		// The member log is read with plain SQL, ordered by its key, so the last entry is the
		// newest.
		List<String> reasons = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForList(
				"SELECT reason FROM proj_member_mod_log WHERE proj_obj_key = ? ORDER BY mod_log_key", String.class, projKey);
		String last = reasons.get(reasons.size() - 1);
		// The newest reason must name the new level, Master. A null reason fails here rather than
		// throwing.
		assertTrue(last != null && last.contains("Master"), reasons.toString());
	}

	/** An estimate of a task's hours by skill level is added and listed, a work-month setting stored; a row without a skill level gets the code's message; the resource page lists a task without usages with its links, the rows headed and typed in words; its plan of a typed date and hours that cannot be read comes back with the code's messages and stores nothing. */
	@Test
	void taskEstimateAndWorkMonthAreSaved() throws Exception {
		Company company = TestWeb.newCompany("res_plan");
		int projKey = TestWeb.newProject(company, "Bridge");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);
		// Raw FormSettings are used for the tasks. Both the description and the sda9 field get the
		// task's name.
		FormSetting task = new FormSetting<>();
		task.put("task_desc", "Lay the deck");
		task.put("sda9", "Lay the deck");
		int taskKey = TestContext.bean(TaskIF.class).createTask(admin, company, project, projKey, 1, 0, 0, task, false, null);
		FormSetting rail = new FormSetting<>();
		rail.put("task_desc", "Paint the rail");
		rail.put("sda9", "Paint the rail");
		// A second task, which never gets an estimate before the sheet import, is the one resource
		// usages are planned on.
		int railKey = TestContext.bean(TaskIF.class).createTask(admin, company, project, projKey, 1, 0, 0, rail, false, null);
		TestContext.bean(ProjectIF.class).removeCachedProject(company.getCompanyKey(), projKey); // as p_do_add_task does
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		FormSetting<?> rc = new FormSetting<>();
		rc.put("id", "WLD");
		rc.put("name", "Welder");
		resourceIF.createResourceCategory(rc, company, null, admin);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// the category's skill level is added through its form, reached from the HRBS page
		TestWeb.Page slForm = browser.get("/res_plan/" + find("href=\"(rm_hrbs_create_skill_level\\?rc_obj_key=\\d+)\"", browser.get("/res_plan/rm_hrbs_show").body));
		browser.post("/res_plan/rm_hrbs_do_create_skill_level", ArrayUtils.addAll(TestWeb.formFields(slForm.body, "rm_hrbs_do_create_skill_level", "", ""), "name", "Certified"));
		FormSetting<?> sl = new FormSetting<>();
		sl.put("rc_obj_key", rc.getValue("rc_obj_key"));
		// The category has only this one level, so the first level loaded by category key is
		// Certified.
		sl.put("sl_obj_key", "" + resourceIF.loadSkillLevelsByRCObjKey(company.getCompanyKey(), rc.getInt("rc_obj_key", 0)).get(0).getSlObjKey());
		String pkey = "" + projKey;
		String key = "" + taskKey;

		TestWeb.Page add = browser.get("/res_plan/p_add_resource_estimate", "pkey", pkey, "task_key", key);
		assertTrue(add.body.contains("Certified"), add.body);
		// The estimate form's fields are kept, so the same base can be posted twice: once with a
		// level chosen and once without.
		String[] addFields = TestWeb.formFields(add.body, "p_do_add_resource_estimate", "", "");
		// A row names its category and level as "rcKey/slKey" in rc_sl_0 and its regular hours in
		// rt_0. Here that is 16 hours of Welder Certified.
		browser.post("/res_plan/p_do_add_resource_estimate", ArrayUtils.addAll(addFields, "rc_sl_0", rc.getValue("rc_obj_key") + "/" + sl.getValue("sl_obj_key"),
				"rt_0", "16"));
		TestWeb.Page detail = browser.get("/res_plan/p_view_resource_estimate_detail", "pkey", pkey, "task_key", key);
		assertTrue(detail.body.contains("16.0") && detail.body.contains("name=\"checkDelete\"") && detail.body.contains("<h3>Lay the deck</h3>"), detail.body);
		// The same form with hours but no rc_sl_0 is refused with the skill-level message.
		TestWeb.Page bad = browser.post("/res_plan/p_do_add_resource_estimate", ArrayUtils.addAll(addFields, "rt_0", "8"));
		assertTrue(bad.body.contains("Please select a skill level."), bad.body);
		TestWeb.Page reservation = browser.get("/res_plan/p_edit_resource_reservation", "pkey", pkey, "task_key", key);
		assertTrue(reservation.body.contains("value=\"Release reservation\""), reservation.body);

		// The work-month page for 2030 is fetched first, to check its form. Then 20 days per work
		// month with option 1 is posted and read back from the stored setting.
		TestWeb.Page month = browser.get("/res_plan/edit_work_month", "year", "2030");
		assertTrue(month.body.contains("action=\"do_edit_work_month\"") && month.body.contains(">Fixed days</option>") && month.body.contains("<td>Days per work month</td>"),
				month.body);
		browser.post("/res_plan/do_edit_work_month", "year", "2030", "convert_ratio", "20", "option", "1");
		assertEquals(20, resourceIF.getWorkMonthSettings(company.getCompanyKey(), 2030).getConvertRatio());

		// resource management is turned on from its page, which then shows it in the units ticked there (a JSON call) and spreads the planned hours again
		TestWeb.Page off = browser.get("/res_plan/p_resource_management", "pkey", pkey);
		// Following the enable link turns resource management on. The page it returns no longer
		// offers that link.
		TestWeb.Page management = browser.get("/res_plan/" + find("href=\"(r_enable_project_resource)\"", off.body));
		assertFalse(management.body.contains("r_enable_project_resource"), management.body);
		// The unit flag is posted as the page's form plus show_resource_in_man_days_flag=Y. The
		// answer is JSON with isOK Y, and the resource page then shows Person-days ticked.
		TestWeb.Page unit = browser.post("/res_plan/p_do_update_resource_view_flag", ArrayUtils.addAll(TestWeb.formFields(management.body,
				"p_do_update_resource_view_flag", "", ""), "show_resource_in_man_days_flag", "Y"));
		assertTrue(unit.body.contains("\"isOK\":\"Y\""), unit.body);
		assertTrue(browser.get("/res_plan/p_resource_management").body.contains("name=\"show_resource_in_man_days_flag\" value=\"Y\" checked>Person-days"));
		// The re-spread form is posted as it stands, and its answer is the configuration message.
		TestWeb.Page spread = browser.post("/res_plan/p_resplit_needed_hours_for_assigned_hours", TestWeb.formFields(management.body, "p_resplit_needed_hours_for_assigned_hours", "", ""));
		assertTrue(spread.body.contains("The project configuration has been updated."), spread.body);
		management = browser.get("/res_plan/p_resource_management");
		assertTrue(management.body.contains("p_view_resource_estimate_detail?task_key=" + key) && management.body.contains("<h3>Bridge</h3>"), management.body);
		// The estimate row must read Estimate, then two cells of any text, an empty cell, and
		// 16.0.
		assertTrue(management.body.contains("<th>Type</th>") && Pattern.compile("<td>Estimate</td>(<td>[^<]*</td>){2}<td></td><td>16.0</td>").matcher(management.body).find(),
				management.body);
		assertTrue(management.body.contains("p_view_resource_estimate_detail?task_key=" + railKey), management.body);
		// The plan link carries the rail task's key and a start date, and is reused for each later
		// visit to that plan.
		String planLink = find("href=\"(p_resource_plan\\?task_key=" + railKey + "&start_date=\\d+)\"", management.body);
		TestWeb.Page noResource = browser.get("/res_plan/" + planLink);
		// While the admin is no resource on the team, the plan page shows the project but no plan
		// form.
		assertTrue(noResource.body.contains("<h3>Bridge ") && !noResource.body.contains("action=\"p_resource_do_plan\""), noResource.body);
		// The admin is made a Certified resource and put on the team with that resource's key.
		// After that, the plan page offers a reservation row.
		sl.put("user_key", "" + admin.getUserKey());
		resourceIF.createHrbsResource(admin, sl, Integer.parseInt(rc.getValue("rc_obj_key")), 1);
		FormSetting<?> team = new FormSetting<>();
		team.put("projResource_" + admin.getUserKey(),
				"" + resourceIF.getHumanResourcesByUserKeys(company.getCompanyKey(), List.of("" + admin.getUserKey()), false).get(0).getResObjKey());
		TestContext.bean(ProjectIF.class).updateProjResource(team, TestContext.bean(ProjectIF.class).getProjTeam(company, projKey), admin, company);
		TestWeb.Page plan = browser.get("/res_plan/" + planLink);
		assertTrue(plan.body.contains("<h3>Bridge ") && plan.body.contains("name=\"type_" + railKey + "_0\"><option value=\"R\">Reservation</option>"), plan.body);
		// Plan fields are named by prefix plus "_taskKey_row", so res, date, rt, ot and type all
		// share this suffix.
		String row = "_" + railKey + "_0";
		// The resource option is taken from the form, but the date "next monday" and the hours
		// "four" cannot be read. Both messages must come back together on the plan form.
		TestWeb.Page badPlan = browser.post("/res_plan/p_resource_do_plan", ArrayUtils.addAll(TestWeb.formFields(plan.body, "p_resource_do_plan", "", ""), "res" + row,
				find("name=\"res" + row + "\"><option value=\"(\\d+)\"", plan.body), "date" + row, "next monday", "rt" + row, "four", "ot" + row, "", "type" + row, "R"));
		assertTrue(badPlan.body.contains("Invalid date format.") && badPlan.body.contains("The hours must be a number.")
				&& badPlan.body.contains("action=\"p_resource_do_plan\""), badPlan.body);
		// The refused plan stores no usage for the rail task.
		assertTrue(resourceIF.getResourceUsagesByTaskKey(company, railKey, null).isEmpty());
		// The same row, now with the date value the form shows and 4 hours, is accepted.
		TestWeb.Page planned = browser.post("/res_plan/p_resource_do_plan", ArrayUtils.addAll(TestWeb.formFields(plan.body, "p_resource_do_plan", "", ""), "res" + row,
				find("name=\"res" + row + "\"><option value=\"(\\d+)\"", plan.body), "date" + row, find("name=\"date" + row + "\" value=\"(\\d+)\"", plan.body),
				"rt" + row, "4", "ot" + row, "", "type" + row, "R"));
		assertTrue(planned.body.contains("The resource plan has been updated."), planned.body);
		// the plan's row of the task links the form of its usages, whose changed hours are stored
		plan = browser.get("/res_plan/" + planLink);
		// the plan page imports a sheet; a file that is no sheet comes back to the plan with the code's message
		assertTrue(plan.body.contains("<option value=\"" + rc.getValue("rc_obj_key") + "\">Welder</option>"), plan.body);
		// Bytes that are not a workbook are uploaded through the plan page's import form, with
		// filter_rc 0. The answer must be the import form again, with a validation block.
		TestWeb.Page badSheet = browser.upload("/res_plan/import_resource_management_data_from_xls", "upload_file", "plan.xls", "not a sheet".getBytes(),
				ArrayUtils.addAll(TestWeb.formFields(plan.body, "import_resource_management_data_from_xls", "", ""), "filter_rc", "0"));
		assertTrue(badSheet.body.contains("class=\"validation\"") && badSheet.body.contains("action=\"import_resource_management_data_from_xls\""), badSheet.body);
		// The edit link for the rail task leads to its stored usages.
		TestWeb.Page edit = browser.get("/res_plan/" + find("href=\"(p_edit_proj_resource\\?task_key=" + railKey + ")\"", plan.body));
		// the stored reservation's date is shown as text and kept (the update stores hours only)
		assertTrue(edit.body.contains("value=\"R\">Reservation</td>") && edit.body.contains("<td>" + resourceIF.getResourceUsagesByTaskKey(company, railKey, null).get(0).getBookedOn()
				+ "<input type=\"hidden\" name=\"date" + row + "\""), edit.body);
		// Only rt changes, to 6. The overtime value is posted back as the form showed it, and the
		// stored usage must then hold 6 regular hours.
		browser.post("/res_plan/p_do_edit_proj_resource", ArrayUtils.addAll(TestWeb.formFields(edit.body, "p_do_edit_proj_resource", "", ""),
				"rt" + row, "6", "ot" + row, find("name=\"ot" + row + "\" value=\"([^\"]*)\"", edit.body)));
		assertEquals(6f, resourceIF.getResourceUsagesByTaskKey(company, railKey, null).get(0).getRt());
		// so are those of the other task's estimate by skill level, whose row names the skill level and asks no date
		edit = browser.get("/res_plan/" + find("href=\"(p_edit_proj_resource\\?task_key=" + key + ")\"", plan.body));
		String est = "_" + key + "_0";
		// The deck task's estimate row is edited the same way, its hours going from 16 to 12.
		TestWeb.Page saved = browser.post("/res_plan/p_do_edit_proj_resource", ArrayUtils.addAll(TestWeb.formFields(edit.body, "p_do_edit_proj_resource", "", ""),
				"rt" + est, "12", "ot" + est, find("name=\"ot" + est + "\" value=\"([^\"]*)\"", edit.body)));
		assertTrue(saved.body.contains("The resource plan has been updated."), saved.body);
		// This is checked on the edit page as fetched before the save. The row names the category
		// and level and has no date field, unlike a reservation.
		assertTrue(edit.body.contains("Welder Certified") && !edit.body.contains("name=\"date" + est), edit.body);
		com.fenmetia.tm.data.ResourceUsage ru = resourceIF.getResourceUsagesByTaskKey(company, taskKey, null).get(0);
		// The category and level keys of the stored estimate are compared as strings, so a save
		// that dropped or changed them would fail here.
		assertEquals(List.of(12f, rc.getValue("rc_obj_key"), sl.getValue("sl_obj_key")), List.of(ru.getRt(), "" + ru.getRcObjKey(), "" + ru.getSlObjKey()));
		assertEquals("Y", TestContext.bean(ProjectIF.class).getProject(company, projKey).getProjBase().getProjResourceEnabledFlag());
		// the reservation report's page leads to the resource calendar of a person picked by name
		TestWeb.Page reserve = browser.get("/res_plan/rr_class_resource_reserve");
		// The calendar form's button uses a formaction, so the test posts to that target with the
		// reservation page's calendar form fields.
		TestWeb.Page calendar = browser.post("/res_plan/" + find("formaction=\"(rm_rpt_single_resource_calendar)\" value=\"Personal resource calendar\"", reserve.body),
				ArrayUtils.addAll(TestWeb.formFields(reserve.body, "rm_rpt_show_resource_calendar", "", ""), "user_key",
						find("<option value=\"(\\d+)\">" + admin.getUserName() + "</option>", reserve.body.substring(reserve.body.indexOf("rm_rpt_show_resource_calendar"))),
						"range_type", "all"));
		// The reservation row must show 6.0 regular hours, the value stored by the edit above.
		assertTrue(Pattern.compile("<td>Reservation</td><td>\\d+</td><td>[^<]*</td><td>[^<]*</td><td>6.0</td>").matcher(calendar.body).find(), calendar.body);
		// the resource page leads to a sheet import of its own, whose sample (the tasks by WBS code and name, then a column of hours a category and
		// skill level), filled in, imports: the hours typed become the task's estimate, the other task's estimate is kept as it was
		TestWeb.Page importPage = browser.get("/res_plan/" + find("href=\"(p_upload_xls_k_resource_management\\?objKey=" + projKey + "&uda_set=0)\"",
				browser.get("/res_plan/p_resource_management").body));
		// The sample sheet is downloaded from the link on the import page and read with POI's
		// WorkbookFactory, which detects the workbook type from the bytes.
		org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(
				browser.get("/res_plan/" + find("href=\"(sample_xls_resource_management[^\"]*)\"", importPage.body)).bytes));
		String wbs = TestContext.bean(ProjectIF.class).getProject(company, projKey).getWBSCodeByObjKey(railKey);
		String deck = TestContext.bean(ProjectIF.class).getProject(company, projKey).getWBSCodeByObjKey(taskKey);
		// snRow and column locate the header cell "rcKey/slKey" of the Welder Certified hours
		// column. taskRow and deckRow are the rows below it whose second cell holds each task's
		// WBS code.
		int snRow = 0, column = 0, taskRow = 0, deckRow = 0;
		for (Row r : book.getSheetAt(0)) {
			for (org.apache.poi.ss.usermodel.Cell c : r) {
				if (c.toString().equals(rc.getValue("rc_obj_key") + "/" + sl.getValue("sl_obj_key"))) {
					snRow = r.getRowNum();
					column = c.getColumnIndex();
				}
			}
			// A task row counts only after a header has been found (snRow > 0) and below it. A
			// header found in row 0 would therefore go unnoticed, and the assertion below would
			// fail.
			taskRow = r.getCell(1) != null && r.getRowNum() > snRow && snRow > 0 && r.getCell(1).toString().equals(wbs) ? r.getRowNum() : taskRow;
			deckRow = r.getCell(1) != null && r.getRowNum() > snRow && snRow > 0 && r.getCell(1).toString().equals(deck) ? r.getRowNum() : deckRow;
		}
		assertTrue(snRow > 0 && taskRow > snRow, "no column of Welder Certified or row of " + wbs);
		// the sample with data carries the other task's estimate of that category and skill level
		assertEquals("12.0", "" + book.getSheetAt(0).getRow(deckRow).getCell(column));
		// A new cell with 5 hours under the Welder Certified column on the rail task's row. The
		// filled workbook is written to bytes and uploaded.
		book.getSheetAt(0).getRow(taskRow).createCell(column).setCellValue(5);
		ByteArrayOutputStream filled = new ByteArrayOutputStream();
		book.write(filled);
		TestWeb.Page byPage = browser.upload("/res_plan/import_resource_management_data_from_xls", "upload_file", "usage.xls", filled.toByteArray(),
				ArrayUtils.addAll(TestWeb.formFields(importPage.body, "import_resource_management_data_from_xls", "", ""), "start_date", "20300109"));
		assertTrue(byPage.body.contains("The resource plan has been imported."), byPage.body);
		// The rail task must gain a 5-hour estimate at the right category and level. The deck
		// task's estimates must still be exactly one of 12 hours.
		assertTrue(resourceIF.getResourceUsagesByTaskKey(company, railKey, null).stream().anyMatch(u -> u.isEstimate() && u.getRt() == 5f
				&& ("" + u.getRcObjKey()).equals(rc.getValue("rc_obj_key")) && ("" + u.getSlObjKey()).equals(sl.getValue("sl_obj_key"))));
		assertEquals(List.of(12f), resourceIF.getResourceUsagesByTaskKey(company, taskKey, null).stream().filter(u -> u.isEstimate()).map(u -> u.getRt()).toList());
	}

	/** The hours a person reported show in the human-resource report, opened from its menu item under the open Reports menu, which is saved, listed from the report page, mailed to the people chosen and drawn; no one chosen gets the code's message. */
	@Test
	void hrReportIsShownSavedMailedAndDrawn() throws Exception {
		// The mail store is started before any mail is sent, so the notification below can be read
		// back.
		TestMail.start();
		Company company = TestWeb.newCompany("res_rep");
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// Same time code and 6.5 hours on 20240506 as in the pricing test, made through ResourceIF
		// rather than the pages.
		FormSetting<?> code = new FormSetting<>();
		code.put("timeCodeLoopCount", "1");
		code.put("timecode_id_1", "SUP");
		code.put("timecode_name_1", "Support");
		resourceIF.createTimeCode(company, code, admin);
		TimeReport hours = new TimeReport();
		hours.setTimecodeKey(code.getInt("timecode_key", 0));
		hours.setRt(6.5f);
		hours.setReportDay(20240506);
		resourceIF.createTimeReport(company, hours, admin);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String me = "" + admin.getUserKey();

		// The Reports menu link is found on the home page by its text. The Manpower item is then
		// found on the reports page it opens.
		TestWeb.Page reports = browser.get("/res_rep/" + find("<a href=\"(rr_class_\\w+)\">Reports</a>", browser.get("/res_rep/homepage").body));
		TestWeb.Page setting = browser.get("/res_rep/" + find("<a href=\"(rr_class_man_resource)\">Manpower</a>", reports.body));
		assertTrue(setting.body.contains("action=\"rm_hr_report_show\"") && setting.body.contains(">Previous month</option>")
				&& setting.body.contains("formaction=\"rr_save\" value=\"Save\"") && setting.body.contains("<a href=\"rr_class_man_resource\">Manpower</a>"), setting.body);
		// Without query_scope the report is refused with the scope message, on the same form.
		TestWeb.Page none = browser.post("/res_rep/rm_hr_report_show", "range_type", "all");
		assertTrue(none.body.contains("Please select the scope of the report.") && none.body.contains("action=\"rm_hr_report_show\""), none.body);
		// query_scope is the admin's user key. The report must list the reported day, hours,
		// person, time code and header.
		TestWeb.Page report = browser.post("/res_rep/rm_hr_report_show", "query_scope", me, "range_type", "all");
		assertTrue(report.body.contains("20240506") && report.body.contains("6.5") && report.body.contains("<td>" + admin.getUserName() + "</td>")
				&& report.body.contains("SUP Support") && report.body.contains("Regular time</th>") && report.body.contains("<a href=\"rr_class_man_resource\">Manpower</a>"), report.body);

		// The report is saved under a name. Its key is then read from the apply link on the
		// saved-reports list.
		browser.post("/res_rep/rr_save", "report_set", "3", "report_name", "Support hours", "query_scope", me, "range_type", "all");
		TestWeb.Page list = browser.get("/res_rep/" + find("<a href=\"(rm_report_show)\">Saved reports</a>", setting.body));
		assertTrue(list.body.contains("Support hours"), list.body);
		String key = find("rr_apply_saved\\?report_key=(\\d+)", list.body);
		assertTrue(browser.get("/res_rep/rr_apply_saved", "report_key", key).body.contains("6.5"));
		// made a frequent report from the list, it is named in the home page's frequent reports and opens the saved report
		browser.get("/res_rep/" + find("<a href=\"(resource_report_to_freq_report\\?report_key=" + key + ")\">", list.body));
		TestWeb.Page frequent = browser.get("/res_rep/mainpage_frequent_report");
		assertTrue(browser.get("/res_rep/" + find("<a href=\"(rr_apply_saved\\?report_key=" + key + ")\">Support hours</a>", frequent.body)).body.contains("6.5"));
		// the list then offers to take it off the frequent reports, which the home page no longer names
		TestWeb.Page freqList = browser.get("/res_rep/rm_report_show");
		// The list now carries the same link with is_freq=N, and following it takes the report off
		// the home page.
		browser.get("/res_rep/" + find("<a href=\"(resource_report_to_freq_report\\?report_key=" + key + "&is_freq=N)\">Remove from frequent reports</a>", freqList.body));
		assertFalse(browser.get("/res_rep/mainpage_frequent_report").body.contains("Support hours"));
		TestWeb.Page mailForm = browser.get("/res_rep/" + find("<a href=\"(rrae_new\\?report_key=\\d+)\">", list.body));
		assertTrue(mailForm.body.contains("name=\"email_to\" value=\"4\">Myself") && mailForm.body.contains("<option value=\"1\">Every day</option>"), mailForm.body);
		// Mail setup: email_to 4 (Myself), repeat_type 1 (Every day) and 8:00. The time is stored
		// as 800 for hour 8 and minute 0.
		browser.post("/res_rep/rrae_do_new", ArrayUtils.addAll(TestWeb.formFields(mailForm.body, "rrae_do_new", "", ""), "email_to", "4", "repeat_type", "1",
				"email_time_hh", "8", "email_time_mm", "0"));
		ResourceReport saved = TestContext.bean(ResourceReportIF.class).getResourceReport(company, Integer.parseInt(key), admin.getUserKey(), false);
		assertEquals(1, saved.getRepeatType());
		assertEquals("4", saved.getEmailTo());
		assertEquals(800, saved.getEmailTime());
		TestWeb.Page mailed = browser.get("/res_rep/rm_report_show");
		// The list names the recipient choice in words, never as its number 4.
		assertTrue(mailed.body.contains("<td>Myself </td>") && !mailed.body.contains("<td>4</td>"), mailed.body);
		// extraEmailTo adds a recipient outside the form. The admin's language is set to the
		// company's HTTP language before the notifier builds the mail.
		FormSetting<?> mailTo = new FormSetting<>();
		mailTo.put("extraEmailTo", "hr@res.example");
		admin.setLanguage(company.getHttpLanguage());
		TestContext.bean(NotifierIF.class).sendResourceReportEmailNotification(mailTo, company, admin, saved);
		String mail = String.valueOf(TestMail.messagesTo("hr@res.example").get(0).getContent());
		// The mailed report carries the data and the time-code header, but no rm_save_excel text.
		assertTrue(mail.contains("Support") && mail.contains("6.5") && mail.contains("<th>Time code</th>") && !mail.contains(">rm_save_excel<"), mail);
		// A time out of range comes back on the form with the code's message; a monthly mail on the last day (32) reopens so.
		TestWeb.Page badTime = browser.post("/res_rep/rrae_do_new", ArrayUtils.addAll(TestWeb.formFields(browser.get("/res_rep/" + find("<a href=\"(rrae_new\\?report_key=\\d+)\">", list.body)).body,
				"rrae_do_new", "day_in_month_type", "1"), "email_to", "4", "repeat_type", "3", "email_time_hh", "27", "email_time_mm", "0"));
		assertTrue(badTime.body.contains("The time format is not valid.") && badTime.body.contains("action=\"rrae_do_new\""), badTime.body);
		// The re-shown form is posted again, keeping its day choice, with 7:15. The stored repeat
		// modifier is then "32".
		browser.post("/res_rep/rrae_do_new", ArrayUtils.addAll(TestWeb.formFields(badTime.body, "rrae_do_new", "", ""), "email_to", "4", "repeat_type", "3",
				"email_time_hh", "7", "email_time_mm", "15"));
		assertEquals("32", TestContext.bean(ResourceReportIF.class).getResourceReport(company, Integer.parseInt(key), admin.getUserKey(), false).getRepeatModifier());
		TestWeb.Page monthly = browser.get("/res_rep/" + find("<a href=\"(rrae_new\\?report_key=\\d+)\">", list.body));
		// Reopened, the form ticks the last-day choice and no weekday.
		assertTrue(monthly.body.contains("value=\"1\" checked>on the last day") && !monthly.body.contains("name=\"repeat_weekday\" value=\"2\" checked"), monthly.body);

		// the person's saved reports are handed to another from the organisation page (person by name, reports ticked)
		TestWeb.Page tree = browser.get("/res_rep/rm_obs_show");
		// A second person, Eve, is added under the root so the reports have someone to go to.
		browser.post("/res_rep/rm_obs_do_add_personnels", "parentKey", find("rm_obs_add_personnels\\?parentKey=(\\d+)", tree.body), "orgType", "0", "user_id", "eve",
				"user_name", "Eve Hall");
		tree = browser.get("/res_rep/rm_obs_show");
		assertTrue(tree.body.contains("<option value=\"" + me + "\">" + admin.getUserName() + "</option>"), tree.body);
		// The hand-over page is opened for the admin by user key and lists the admin's saved
		// reports.
		TestWeb.Page handOver = browser.post("/res_rep/rm_obs_myreport_move_owner_page",
				ArrayUtils.addAll(TestWeb.formFields(tree.body, "rm_obs_myreport_move_owner_page", "", ""), "user_key", me));
		assertTrue(handOver.body.contains("Support hours") && handOver.body.contains("action=\"rm_obs_myreport_do_move_owner\""), handOver.body);
		// Eve's key is read from her option on the hand-over page. After the move, the report's
		// stored owner is no longer the admin.
		browser.post("/res_rep/rm_obs_myreport_do_move_owner", ArrayUtils.addAll(TestWeb.formFields(handOver.body, "rm_obs_myreport_do_move_owner", "", ""),
				"report_key", key, "target_user_key", find("<option value=\"(\\d+)\">Eve Hall</option>", handOver.body)));
		assertTrue(TestContext.bean(ResourceReportIF.class).getResourceReport(company, Integer.parseInt(key), admin.getUserKey(), false).getUserKey() != admin.getUserKey());

		// The chart answers with PNG bytes for the same scope. More than 100 bytes is taken as a
		// drawn image.
		TestWeb.Page chart = browser.get("/res_rep/rr_chart_hr_time_bar", "query_scope", me, "range_type", "all");
		assertTrue(chart.contentType.startsWith("image/png"), chart.contentType);
		assertTrue(chart.bytes.length > 100);
	}

	/** The multi-project report of a project made through the program reads the project's time code. */
	@Test
	void multiProjectReportOfANewProject() throws Exception {
		Company company = TestWeb.newCompany("res_multi");
		int proj = TestWeb.newProject(company, "Bridge");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The project key serves as the query scope of the multi-project report.
		TestWeb.Page report = browser.post("/res_multi/rm_multi_report_show", "query_scope", "" + proj, "range_type", "all");
		assertTrue(report.body.contains("class=\"report\""), report.body);
	}

	/**
	 * Builds an .xls workbook in memory with one row per array and one string cell per element,
	 * and returns its bytes. Callers pass the header twice, so data starts at the third row, the
	 * row that "Row 3" names in the repeated-ID message.
	 */
	private static byte[] sheet(String[]... rows) throws Exception {
		// Both resources are closed after write, and toByteArray is read before the stream closes.
		try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = book.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			book.write(out);
			return out.toByteArray();
		}
	}

	/** Excel imports: an HRBS sheet adds a category with its skill level, a personnel sheet a person; a file that is no sheet gets the code's message. */
	@Test
	void hrbsAndPersonnelAreImportedFromSheets() throws Exception {
		Company company = TestWeb.newCompany("res_xls");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The HRBS import page is reached through the Import link on the HRBS page, and it links a
		// sample sheet.
		TestWeb.Page hrbsUpload = browser.get("/res_xls/" + find("<a href=\"(h_upload_excel)\">Import</a>", browser.get("/res_xls/rm_hrbs_show").body));
		assertTrue(hrbsUpload.body.contains("action=\"import_hrbs_data_from_excel\"") && hrbsUpload.body.contains(">Sample sheet</a>"), hrbsUpload.body);
		TestWeb.Page sample = browser.get("/res_xls/h_sample_excel");
		assertTrue(sample.bytes.length > 0 && sample.contentType.startsWith("application/vnd.ms-excel"), sample.contentType);
		// The sample is served as an Excel type, and its second row starts with the text "Number".
		assertEquals("Number", new HSSFWorkbook(new java.io.ByteArrayInputStream(sample.bytes)).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		String[] header = { "hrbs_sn", "rc_id", "name", "skill_level", "rt_cost", "ot_cost" };
		// Two rows define one category: a row with no skill level makes the category Plumber, and
		// a row with Master adds that level to it.
		TestWeb.Page imported = browser.upload("/res_xls/import_hrbs_data_from_excel", "upload_file", "hrbs.xls",
				sheet(header, header, new String[] { "", "PLB", "Plumber", "", "50", "70" }, new String[] { "", "PLB", "Plumber", "Master", "80", "" }));
		assertTrue(imported.body.contains("Created: Plumber,Master"), imported.body);
		TestWeb.Page hrbs = browser.get("/res_xls/rm_hrbs_show");
		assertTrue(hrbs.body.contains("Plumber") && hrbs.body.contains("Master"), hrbs.body);
		// TLR is valid, but ZZQ/Expert names a category that the sheet and the company lack. The
		// whole file is refused with that pair named, and Tiler is not created either.
		TestWeb.Page refused = browser.upload("/res_xls/import_hrbs_data_from_excel", "upload_file", "hrbs.xls",
				sheet(header, header, new String[] { "", "TLR", "Tiler", "", "40", "" }, new String[] { "", "ZZQ", "Quarry", "Expert", "90", "" }));
		assertTrue(refused.body.contains("The resource breakdown Excel file is not valid. ZZQ/Expert"), refused.body);
		assertFalse(browser.get("/res_xls/rm_hrbs_show").body.contains("Tiler"));

		assertTrue(browser.get("/res_xls/r_upload_excel").body.contains("action=\"import_persions_data_from_excel\""));
		String[] columns = { "user_id", "user_name", "e-mail", "title", "phone", "mobile", "org_id" };
		// Ben is imported under parent key 0 and must then show in the tree.
		browser.upload("/res_xls/import_persions_data_from_excel", "upload_file", "people.xls",
				sheet(columns, columns, new String[] { "ben", "Ben Lee", "", "Foreman", "", "", "" }), "parentKey", "0");
		assertTrue(browser.get("/res_xls/rm_obs_show").body.contains("Ben Lee"));
		// The same sheet again is refused on its third row for the repeated user ID, and comes
		// back on the import form.
		TestWeb.Page twice = browser.upload("/res_xls/import_persions_data_from_excel", "upload_file", "people.xls",
				sheet(columns, columns, new String[] { "ben", "Ben Lee", "", "Foreman", "", "", "" }), "parentKey", "0");
		assertTrue(twice.body.contains("Row 3: User ID: The user ID is repeated.") && twice.body.contains("action=\"import_persions_data_from_excel\""), twice.body);
		TestWeb.Page bad = browser.upload("/res_xls/import_persions_data_from_excel", "upload_file", "people.xls",
				"not a sheet".getBytes(), "parentKey", "0");
		assertTrue(bad.body.contains("The organization Excel file is not valid.") && bad.body.contains("action=\"import_persions_data_from_excel\""), bad.body);
	}

	/** Directory: the people of an in-memory LDAP directory who are not yet personnel are listed and join an organisation; its units become departments. */
	@Test
	void directoryPeopleJoinTheOrganisation() throws Exception {
		// The in-memory directory has base dc=example,dc=com, a bind DN with a password, one unit
		// "people" and one person, carl.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		directory.add("dn: uid=carl,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: inetOrgPerson", "uid: carl", "cn: Carl Wu",
				"sn: Wu", "mail: carl@res.example");
		// startListening opens a free port, which getListenPort passes to the application's LDAP
		// settings.
		directory.startListening();
		MutablePropertySources sources = TestContext.context().getEnvironment().getPropertySources();
		// addFirst puts these values ahead of the other property sources, so they win over the
		// same keys defined elsewhere.
		sources.addFirst(new MapPropertySource("res_ldap", Map.of("LdapSupport", "1", "LdapAddress", "localhost", "LdapPort",
				"" + directory.getListenPort(), "LdapBindDN", "cn=admin", "LdapPassword", "secret")));
		LdapQuery ldapQuery = TestContext.bean(LdapQuery.class);
		Map<String, Object> fields = Map.of("ldapSearchLocation", "dc=example,dc=com", "ldapObjIDAttribute", "entryUUID",
				"ldapObjectDistinguishedAttribute", "entryDN", "FILTER_PERSON", "(objectClass=inetOrgPerson)", "FILTER_VALID_OBJECT", "(uid=*)",
				"FILTER_ORGANIZATION", "(objectClass=organizationalUnit)", "isActiveDirerctory", false);
		Map<String, Object> before = new HashMap<>();
		// The LdapQuery bean's search fields are set by reflection, and each old value is kept in
		// before for the restore.
		fields.forEach((name, value) -> {
			before.put(name, ReflectionTestUtils.getField(ldapQuery, name));
			ReflectionTestUtils.setField(ldapQuery, name, value);
		});
		// The finally block restores the fields, removes the property source and stops the
		// directory, even when an assertion fails.
		try {
			Company company = TestWeb.newCompany("res_ldap");
			TestWeb browser = new TestWeb();
			browser.login(company, "admin", "12345");
			TestWeb.Page list = browser.get("/res_ldap/rm_new_ldap_user");
			assertTrue(list.body.contains("Carl Wu") && list.body.contains("action=\"rm_create_obs_from_ldap\""), list.body);
			// Carl joins under parent key 0. He then shows in the tree and is no longer offered as
			// a new directory user.
			browser.post("/res_ldap/rm_create_obs_from_ldap", "ldap_user_id", "carl", "parentKey", "0");
			assertTrue(browser.get("/res_ldap/rm_obs_show").body.contains("Carl Wu"));
			assertFalse(browser.get("/res_ldap/rm_new_ldap_user").body.contains("Carl Wu"));
			// Importing all creates the directory's units as departments, so the tree shows the
			// "people" unit.
			browser.get("/res_ldap/rm_create_obs_all_from_ldap");
			assertTrue(browser.get("/res_ldap/rm_obs_show").body.contains(" people</td>"));
		} finally {
			before.forEach((name, value) -> ReflectionTestUtils.setField(ldapQuery, name, value));
			sources.remove("res_ldap");
			directory.shutDown(true);
		}
	}

	/** Rules: an organisation cannot move under itself, sorted personnel keep their new order. */
	@Test
	void organisationRulesHold() throws Exception {
		Company company = TestWeb.newCompany("obsrule");
		OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
		Department top = new Department();
		top.setId("TOP");
		top.setName("Top unit");
		// Two departments, the second under the first, made through OrganizationIF. The cached
		// tree is dropped so the pages see both.
		int topKey = organizationIF.createDepartment(top, company.getCompanyKey(), 0);
		Department sub = new Department();
		sub.setId("SUB");
		sub.setName("Sub unit");
		sub.setParentObjKey(topKey);
		int subKey = organizationIF.createDepartment(sub, company.getCompanyKey(), 0);
		TestContext.bean(ResourceIF.class).removeCachedObsTree(company.getCompanyKey(), 0);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");

		// Moving the top unit under its own child is refused, and the child's parent stays the top
		// unit.
		TestWeb.Page loop = browser.post("/obsrule/rm_obs_do_move_organizations", "orgCheck", "" + topKey, "moveTo", "" + subKey);
		assertTrue(loop.body.contains("An item cannot be moved into itself."), loop.body);
		assertEquals(topKey, organizationIF.getDepartment(company.getCompanyKey(), subKey).getParentObjKey());

		for (String id : new String[] { "ann", "bob" }) {
			// The names are the IDs in upper case, ANN and BOB, so IDs and names can be told apart
			// on the sort page.
			browser.post("/obsrule/rm_obs_do_add_personnels", "parentKey", "" + topKey, "orgType", "0", "user_id", id, "user_name", id.toUpperCase());
		}
		// The sort page, linked from the tree, numbers the personnel from 1; ANN, typed 3, moves behind BOB
		assertTrue(browser.get("/obsrule/rm_obs_show").body.contains("href=\"rm_obs_sort_personnels?parentKey=" + topKey + "&orgType=0\""));
		TestWeb.Page form = browser.get("/obsrule/rm_obs_sort_personnels", "parentKey", "" + topKey, "orgType", "0");
		String[] fields = TestWeb.formFields(form.body, "rm_obs_do_sort_personnels", "", "");
		String shown = "";
		// Each sort row gives the user ID, the seq field name and its shown number. ann's number
		// is replaced by 3 and bob's kept, and the for update appends each shown number to shown.
		for (Matcher row = Pattern.compile("<td>(\\w+) \\w+</td><td><input name=\"(seq_\\d+)\" value=\"(\\d*)\"").matcher(form.body); row.find(); shown += row.group(3)) {
			fields = ArrayUtils.addAll(fields, row.group(2), row.group(1).equals("ann") ? "3" : row.group(3));
		}
		// "12" shows that ann was numbered 1 and bob 2. With ann at 3, bob's 2 comes first.
		assertEquals("12", shown, form.body);
		browser.post("/obsrule/rm_obs_do_sort_personnels", fields);
		// The order is read again without orgType, and BOB must be printed before ANN.
		TestWeb.Page order = browser.get("/obsrule/rm_obs_sort_personnels", "parentKey", "" + topKey);
		assertTrue(order.body.indexOf("BOB") < order.body.indexOf("ANN"), order.body);
	}

	/** A week handed in shows on the to-do page's time-sheet audit tab, whose row picks it and answers it: approved, then the next week sent back with a comment. */
	@Test
	void handedInWeekIsAnsweredFromTheToDoList() throws Exception {
		Company company = TestWeb.newCompany("tstodo");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// the company's time-sheet rules: 8 hours a day, 4 of overtime, and time sheets need approval (ticked)
		String[] rules = TestWeb.asShown(browser.get("/tstodo/edit_work_hours_per_day").body, "do_edit_work_hours_per_day");
		for (int i = 0; i < rules.length; i += 2) {
			rules[i + 1] = Map.of("workHoursPerDay", "8", "overtimeLimit", "4").getOrDefault(rules[i], rules[i + 1]);
		}
		// timesheet_approval_needed=Y is appended, so handed-in sheets need an audit. The saved
		// page carries class "done".
		TestWeb.Page saved = browser.post("/tstodo/do_edit_work_hours_per_day", ArrayUtils.addAll(rules, "timesheet_approval_needed", "Y"));
		assertTrue(saved.body.contains("class=\"done\""), saved.body);
		browser.post("/tstodo/tm_do_create_time_code", "timeCodeLoopCount", "1", "timecode_id_1", "QA", "timecode_name_1", "Checks");
		String code = find("tm_edit_time_code\\?timecode_key=(\\d+)", browser.get("/tstodo/tm_time_code_manage").body);
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		// Each entry gives the week's start date, the status number posted as newStatus, and the
		// reject comment, which is empty for the first week.
		for (String[] week : new String[][] {{"20240506", "3", ""}, {"20240513", "2", "Hours missing"}}) {
			// The sheet is handed in with an empty row of the code and no hours.
			browser.post("/tstodo/tm_do_report_time_sheet", "start_date", week[0], "rows", code + "_0", "submit_audit", "Y");
			TestWeb.Page tab = browser.get("/tstodo/" + find("<a href=\"(to_do\\?tab=timesheet_audit_to_do)\">", browser.get("/tstodo/to_do").body));
			// the owner's name picks the week as the audit shown
			TestWeb.Page row = browser.get("/tstodo/" + find("<a href=\"(backto_audit_todo_time_sheet\\?auditKey=\\d+)\">Administrator</a>", tab.body));
			// The audit key comes from the hidden auditKey field on the picked audit's page, and
			// is used to read the stored result.
			String audit = find("name=\"auditKey\" value=\"(\\d+)\"", row.body);
			assertTrue(row.body.contains("class=\"audit_record\">Administrator: ") && row.body.contains("<a href=\"tm_time_sheet?user_key="), row.body);
			TestWeb.Page done = browser.post("/tstodo/audit_todo_time_sheet", ArrayUtils.addAll(TestWeb.formFields(row.body, "audit_todo_time_sheet", "", ""),
					"newStatus", week[1], "rejectComment", week[2]));
			TimeSheetAudit answered = resourceIF.getTimeSheetAudit(company.getCompanyKey(), Integer.parseInt(audit));
			assertEquals(Integer.parseInt(week[1]), answered.getStatus());
			// A null stored comment counts as "", so the first week's empty comment compares
			// equal.
			assertEquals(week[2], answered.getRejectComment() == null ? "" : answered.getRejectComment());
			// Once answered, the audit is no longer linked from the page that answers it.
			assertFalse(done.body.contains("auditKey=" + audit), done.body);
		}
	}

	/** Rules: a rejection needs a comment, a time code is renamed and archived. */
	@Test
	void timeSheetAuditAndTimeCodeRulesHold() throws Exception {
		Company company = TestWeb.newCompany("tsrule");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.post("/tsrule/tm_do_create_time_code", "timeCodeLoopCount", "1", "timecode_id_1", "QA", "timecode_name_1", "Checks");
		String code = find("tm_edit_time_code\\?timecode_key=(\\d+)", browser.get("/tsrule/tm_time_code_manage").body);
		// The edit keeps the ID QA and changes the name to Inspections.
		browser.post("/tsrule/tm_do_edit_time_code", "timecode_key", code, "timecode_id", "QA", "timecode_name", "Inspections");
		browser.get("/tsrule/tm_archive_time_code", "timecode_key", code);
		TestWeb.Page codes = browser.get("/tsrule/tm_time_code_manage");
		// After archiving, the manage page still names the code but offers no archive link for it.
		assertTrue(codes.body.contains("Inspections") && !codes.body.contains("tm_archive_time_code?timecode_key=" + code), codes.body);

		// A week handed in with no hours still makes an audit, whose key is read from the audit
		// page.
		browser.post("/tsrule/tm_do_report_time_sheet", "start_date", "20240506", "rows", code + "_0", "submit_audit", "Y");
		String audit = find("name=\"audit_key\" value=\"(\\d+)\"", browser.get("/tsrule/tm_time_sheet_audit").body);
		// A reject with an empty comment is refused with its message. With a comment it is stored
		// as a rejection carrying that text.
		TestWeb.Page empty = browser.post("/tsrule/tm_time_sheet_audit", "audit_key", audit, "action", "reject", "reject_comment", "");
		assertTrue(empty.body.contains("A reason for the rejection is required."), empty.body);
		browser.post("/tsrule/tm_time_sheet_audit", "audit_key", audit, "action", "reject", "reject_comment", "Hours missing");
		TimeSheetAudit rejected = TestContext.bean(ResourceIF.class).getTimeSheetAudit(company.getCompanyKey(), Integer.parseInt(audit));
		assertTrue(rejected.isReject());
		assertEquals("Hours missing", rejected.getRejectComment());
	}

	/** The approve form of an audit page read before the sheet was rejected leaves the sheet rejected. */
	@Test
	void rejectedSheetStaysRejected() throws Exception {
		Company company = TestWeb.newCompany("tsold");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.post("/tsold/tm_do_create_time_code", "timeCodeLoopCount", "1", "timecode_id_1", "QA", "timecode_name_1", "Checks");
		String code = find("tm_edit_time_code\\?timecode_key=(\\d+)", browser.get("/tsold/tm_time_code_manage").body);
		browser.post("/tsold/tm_do_report_time_sheet", "start_date", "20240506", "rows", code + "_0", "submit_audit", "Y");
		// The audit page is read before the rejection. Its form fields are posted after it, and
		// the stored audit must still be rejected.
		TestWeb.Page audits = browser.get("/tsold/tm_time_sheet_audit");
		String audit = find("name=\"audit_key\" value=\"(\\d+)\"", audits.body);
		browser.post("/tsold/tm_time_sheet_audit", "audit_key", audit, "action", "reject", "reject_comment", "Hours missing");
		browser.post("/tsold/tm_time_sheet_audit", TestWeb.formFields(audits.body, "tm_time_sheet_audit", "", ""));
		assertTrue(TestContext.bean(ResourceIF.class).getTimeSheetAudit(company.getCompanyKey(), Integer.parseInt(audit)).isReject());
	}

	/** A sheet with one day's hours refused stores none of its days, not the days before it. */
	@Test
	void refusedSheetStoresNoHours() throws Exception {
		Company company = TestWeb.newCompany("tsnone");
		// the project's time code: a company time code's key may match another company's in ResourceDao.findTimeReports
		String code = "" + ProjectCalendarWebTest.count("SELECT timecode_key FROM time_code WHERE proj_obj_key = ?", TestWeb.newProject(company, "Bridge"));
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The first day's 4 hours are valid and the second day's "eight" is not.
		TestWeb.Page bad = browser.post("/tsnone/tm_do_report_time_sheet", "start_date", "20240506", "rows", code + "_0",
				code + "_0_20240506_rt", "4", code + "_0_20240507_rt", "eight");
		assertTrue(bad.body.contains("The hours must be a number."), bad.body);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// 20240505 to 20240511 spans the whole week of the sheet. No report may exist, not even
		// the 4 hours of the earlier day.
		assertEquals(0, TestContext.bean(ResourceIF.class).getTimeReportsByUser(company.getCompanyKey(), admin.getUserKey(), 20240505, 20240511).size());
	}

	/** The e-mail and mobile number of a personnel sheet are stored with the person. */
	@Test
	void personnelSheetKeepsContacts() throws Exception {
		Company company = TestWeb.newCompany("xlsmail");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String[] columns = { "user_id", "user_name", "e-mail", "title", "phone", "mobile", "org_id" };
		browser.upload("/xlsmail/import_persions_data_from_excel", "upload_file", "people.xls",
				sheet(columns, columns, new String[] { "amy", "Amy Ho", "amy@example.com", "Clerk", "", "0912", "" }), "parentKey", "0");
		User amy = TestContext.bean(UserIF.class).getUserByUserID(company, "amy");
		assertEquals("amy@example.com", amy.getEmail());
		assertEquals("0912", amy.getMobilePhone());
	}
}
