/*
 * These tests drive shared reports, home-page components and the disk-usage page end to end
 * through TestWeb sessions. Each test makes its own company, whose name is also the URL prefix,
 * and logs in as its administrator; the first test also logs in a second user. The tests post form
 * fields scraped from the rendered pages with TestWeb.formFields, plus the values a user would
 * pick, and check both the JSON "isOK" replies and the state read back through service beans taken
 * from TestContext. componentZip builds the archive that the component test uploads.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.UsageIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Shared reports, customised home-page components and disk usage, through
 * TMServlet as the administrator and a user run them.
 */
public class SharedReportWebTest {

	/** The administrator shares a report with a user; the user makes it a frequent report, then rejects it. */
	@Test
	void reportIsSharedWithAUser() throws Exception {
		Company company = TestWeb.newCompany("shr_share");
		// The reader logs in later with the password "Plain!Pass1", not the administrator's
		// "12345".
		ModuleAppWebTest.newUser(company, "reader");
		// made by the DAO, past the user pages: the organisation tree is read anew to hold the reader
		TestContext.bean(com.fenmetia.tm.server.ResourceIF.class).removeCachedObsTree(company.getCompanyKey(), 0);
		TestWeb admin = new TestWeb();
		admin.login(company, "admin", "12345");
		String d = "/shr_share/";
		SharedReportIF sharedReportIF = TestContext.bean(SharedReportIF.class);
		// The reader's user key is what the sharing calls below store and return, so the
		// assertions compare against it rather than the user ID.
		int readerKey = TestContext.bean(UserIF.class).getUserByUserID(company, "reader").getUserKey();
		// A custom issue report of the administrator, made by the report wizard (report type 1 of the shared reports, listed on mars_reports_main).
		admin.post(d + "mars_add_issue_type", "typeName", "Bug", "typeDetail", "detail", "issueTypeCodingNo", "", "processing_mode", "S",
				"action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "addStatusRowNum", "1,2", "stateSelector", "0,2",
				"status_selection1", "Open", "status_description1", "", "status_selection2", "Done", "status_description2", "",
				"priorityRowNum", "1", "priority_name_selection_1", "High", "priority_description_selection_1", "", "priority_archived_flag_selection_1", "N");
		com.fenmetia.tm.server.MarsIF marsIF = TestContext.bean(com.fenmetia.tm.server.MarsIF.class);
		// The three wizard posts run in this order in the same admin session. The query step picks
		// report type 5 and the Bug issue type by its key, the layout step picks the columns, and
		// mr_save names the report.
		admin.post(d + "mr_trans_to", "fromWhere", "nowInSetQuery", "report_type", "5", "issue_type", String.valueOf(marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), "Bug")),
				"issue_source_nonProj", "Y", "mr_set_layout", "OK");
		admin.post(d + "mr_trans_to", "fromWhere", "nowInSetLayout", "show_issue_attr", "6000", "mr_view", "OK");
		admin.post(d + "mr_save", "report_name", "Staff hours", "save", "Save");
		// The new report's key is found by its name among the administrator's reports; orElseThrow
		// fails the test here if the save made no report.
		int parent = marsIF.getMarsReportsByUser(company.getCompanyKey(), TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey())
				.stream().filter(r -> "Staff hours".equals(r.getReportName())).findFirst().orElseThrow().getReportKey();
		String p = String.valueOf(parent);

		// the report's row on the administrator's report page leads to its sharing, where the reader is ticked by name
		TestWeb.Page own = admin.get(d + "mars_reports_main");
		// The pattern needs this report's key together with report_type=1, so a Share link of
		// another report cannot match. Group 1 keeps the relative href, which is opened again at
		// the end of this step to see the saved tick.
		java.util.regex.Matcher share = java.util.regex.Pattern.compile("<a href=\"(edit_shared_report_setting\\?report_key=" + p + "&report_type=1)\">Share</a>").matcher(own.body);
		assertTrue(share.find(), own.body);
		TestWeb.Page form = admin.get(d + share.group(1));
		java.util.regex.Matcher readerBox = java.util.regex.Pattern.compile("name=\"groupUsers\" value=\"([^\"]+)\">reader</label>").matcher(form.body);
		// The form must post to do_edit_shared_report_setting, offer the reader as a labelled
		// checkbox, and have no input whose first attribute is name="groupUsers".
		assertTrue(form.body.contains("action=\"do_edit_shared_report_setting\"") && readerBox.find() && !form.body.contains("<input name=\"groupUsers\""), form.body);
		// List.of is immutable, so the scraped name/value pairs are copied into an ArrayList
		// before the reader's box is added as if ticked.
		List<String> fields = new java.util.ArrayList<>(List.of(TestWeb.formFields(form.body, "do_edit_shared_report_setting", "", "")));
		fields.addAll(List.of("groupUsers", readerBox.group(1)));
		TestWeb.Page saved = admin.post(d + "do_edit_shared_report_setting", fields.toArray(new String[0]));
		assertEquals("Y", new JSONObject(saved.body).getString("isOK"));
		// Exactly one user, the reader, now shares the report.
		assertEquals(List.of(readerKey), sharedReportIF.getSharedUserKeysByParentReportKey(company.getCompanyKey(), parent));
		assertTrue(admin.get(d + share.group(1)).body.contains("value=\"reader\" checked>reader</label>"));

		// the reader's report page lists the shared report with its forms: made a frequent report, then rejected
		TestWeb reader = new TestWeb();
		reader.login(company, "reader", "Plain!Pass1");
		TestWeb.Page reports = reader.get(d + "mars_reports_main");
		assertTrue(reports.body.contains("<tr><td>Staff hours</td>") && reports.body.contains("value=\"Add to frequent reports\""), reports.body);
		// The reader's page holds the shared report's forms; this posts the fields of its
		// shared_report_to_freq_report form as shown.
		TestWeb.Page freq = reader.post(d + "shared_report_to_freq_report", TestWeb.formFields(reports.body, "shared_report_to_freq_report", "", ""));
		assertEquals("Y", new JSONObject(freq.body).getString("isOK"));
		// One frequent shared report now belongs to the reader, and the page then offers to remove
		// it.
		assertEquals(1, sharedReportIF.findFreqSharedReportByUser(company.getCompanyKey(), readerKey).size());
		reports = reader.get(d + "mars_reports_main");
		assertTrue(reports.body.contains("value=\"Remove from frequent reports\""), reports.body);
		TestWeb.Page rejected = reader.post(d + "reject_shared_report", TestWeb.formFields(reports.body, "reject_shared_report", "", ""));
		assertEquals("Y", new JSONObject(rejected.body).getString("isOK"));
		// Rejecting drops the reader from the report's sharing, leaving no shared users.
		assertTrue(sharedReportIF.getSharedUserKeysByParentReportKey(company.getCompanyKey(), parent).isEmpty());
	}

	/** A home-page component as a company uploads it: config.xml and its entry page. */
	public static byte[] componentZip(String name) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The bytes are read only after try-with-resources has closed the stream, because closing
		// finishes the archive; reading earlier would give an incomplete zip.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("config.xml"));
			// EntryFile names index.html, which matches the second entry written below.
			out.write(("<Component><Name>" + name + "</Name><Frontend><RenderMode>iframe</RenderMode>"
					+ "<EntryFile>index.html</EntryFile></Frontend></Component>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<p>Harbour news</p>".getBytes(StandardCharsets.UTF_8));
		}
		return zip.toByteArray();
	}

	/** A component deployed, listed, renamed, shown to a user and removed; an upload without a file gets the code's message. */
	@Test
	void administratorDeploysAHomepageComponent() throws Exception {
		Company company = TestWeb.newCompany("chc");
		TestWeb admin = new TestWeb();
		admin.login(company, "admin", "12345");
		String d = "/chc/";

		TestWeb.Page form = admin.get(d + "deploy_customized_homepage_component");
		// the page posts its forms by script and lists the components by name, not as the raw JSON of the list
		assertTrue(form.body.contains("action=\"do_deploy_customized_homepage_component\" enctype=\"multipart/form-data\" onsubmit=\"fetch(this.action")
				&& form.body.contains("textContent = c.name") && !form.body.contains("href=\"get_deploy_customized_homepage_component_list\""), form.body);
		// A post without a file part is answered with "N".
		JSONObject noFile = new JSONObject(admin.post(d + "do_deploy_customized_homepage_component", "homepage_component_name", "News").body);
		assertEquals("N", noFile.getString("isOK"));

		// The upload sends an empty homepage_component_name, yet the list then reports "News", the
		// same as the Name in config.xml.
		JSONObject deployed = new JSONObject(admin.upload(d + "do_deploy_customized_homepage_component", "file", "news.zip",
				componentZip("News"), "homepage_component_name", "").body);
		assertEquals("Y", deployed.getString("isOK"), deployed.toString());
		JSONArray list = new JSONArray(admin.get(d + "get_deploy_customized_homepage_component_list").body);
		assertEquals("News", list.getJSONObject(0).getString("name"));
		// The component's id is kept as a string because every later form posts it as
		// componentKey.
		String key = String.valueOf(list.getJSONObject(0).getInt("id"));

		// the page's forms, posted by its script with the component picked by name: rename, new version, order, remove
		form = admin.get(d + "deploy_customized_homepage_component");
		assertTrue(form.body.contains("action=\"do_update_customized_homepage_component_name\"") && form.body.contains("<select name=\"componentKey\"></select>")
				&& form.body.contains("formaction=\"do_upload_customized_homepage_component_version\" value=\"Upload a new version\"")
				&& form.body.contains("formaction=\"do_remove_customized_homepage_component\"")
				&& form.body.contains("action=\"do_update_customized_homepage_component_order\"") && form.body.contains("s.name = \"componentKeys\""), form.body);
		admin.post(d + "do_update_customized_homepage_component_name", "componentKey", key, "componentName", "Harbour news");
		assertEquals("Harbour news", new JSONArray(admin.get(d + "get_deploy_customized_homepage_component_list").body).getJSONObject(0).getString("name"));
		// each listed component links to who sees it; that page picks people by name (the table of add_users_with_filter) and posts by script
		assertTrue(form.body.contains("a.href = \"edit_customized_homepage_component_auth?component_key=\" + c.id; a.textContent = \"Who sees it\""), form.body);
		TestWeb.Page auth = admin.get(d + "edit_customized_homepage_component_auth", "component_key", key);
		assertTrue(auth.body.contains("action=\"do_edit_customized_homepage_component_auth\" onsubmit=\"fetch(this.action")
				&& auth.body.contains("<select name=\"groupUsers\" multiple data-pick=\"add_users_with_filter\"></select>"), auth.body);
		// The pattern captures the first cell of the row in add_users_with_filter whose second
		// cell is the administrator's user name; that cell is posted as the picked user.
		java.util.regex.Matcher picked = java.util.regex.Pattern.compile("<td>([^<]*)</td><td>" + TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserName() + "</td>").matcher(admin.get(d + "add_users_with_filter").body);
		assertTrue(picked.find());
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(auth.body, "do_edit_customized_homepage_component_auth", "", "")));
		fields.addAll(List.of("groupUsers", picked.group(1)));
		JSONObject granted = new JSONObject(admin.post(d + "do_edit_customized_homepage_component_auth", fields.toArray(new String[0])).body);
		assertEquals("Y", granted.getString("isOK"));
		// After granting, the auth page carries the picked ids in a comma-framed string.
		assertTrue(admin.get(d + "edit_customized_homepage_component_auth", "component_key", key).body.contains("var ids = \",admin,\";"));

		// A new version goes to the same componentKey with an empty name, and the reply must be
		// "Y".
		JSONObject version = new JSONObject(admin.upload(d + "do_upload_customized_homepage_component_version", "file", "news.zip", componentZip("News"),
				"componentKey", key, "componentName", "").body);
		assertEquals("Y", version.getString("isOK"), version.toString());
		admin.upload(d + "do_deploy_customized_homepage_component", "file", "tides.zip", componentZip("Tides"), "homepage_component_name", "");
		// Index 1 is taken as Tides because, before reordering, the list shows the second deployed
		// component second.
		String tides = String.valueOf(new JSONArray(admin.get(d + "get_deploy_customized_homepage_component_list").body).getJSONObject(1).getInt("id"));
		// The componentKeys values, repeated in this order, put Tides first; the next line checks
		// that it now leads the list.
		JSONObject ordered = new JSONObject(admin.post(d + "do_update_customized_homepage_component_order", "componentKeys", tides, "componentKeys", key).body);
		assertEquals("Y", ordered.getString("isOK"), ordered.toString());
		assertEquals("Tides", new JSONArray(admin.get(d + "get_deploy_customized_homepage_component_list").body).getJSONObject(0).getString("name"));

		// Removing News leaves one component, Tides.
		JSONObject removed = new JSONObject(admin.post(d + "do_remove_customized_homepage_component", "componentKey", key, "componentName", "").body);
		assertEquals("Y", removed.getString("isOK"));
		assertEquals(1, new JSONArray(admin.get(d + "get_deploy_customized_homepage_component_list").body).length());
	}

	/** The disk usage job measures a project's folder; the administrator's usage page shows it. */
	@Test
	void diskUsageOfTheProjectsIsShown() throws Exception {
		Company company = TestWeb.newCompany("shr_usage");
		int projKey = TestWeb.newProject(company, "Lighthouse");
		File projDir = new File(TestContext.bean(CompanyIF.class).getProjectDir(company, projKey));
		// mkdirs makes the project folder if it is not there, so the file can be written.
		projDir.mkdirs();
		// new byte[2048] is 2048 zero bytes, so the measured size is known exactly.
		Files.write(new File(projDir, "plan.txt").toPath(), new byte[2048]);

		// The usage job must run after the file is written and before the page is read; the page
		// must then show the 2048 bytes next to the project name.
		TestContext.bean(UsageIF.class).calculateDiskUsage();
		TestWeb admin = new TestWeb();
		admin.login(company, "admin", "12345");
		TestWeb.Page page = admin.get("/shr_usage/pm_all_projects");
		assertTrue(page.body.contains("Lighthouse") && page.body.contains("2048"), page.body);
		// The first project found with an empty filter is the one made above.
		assertEquals(projKey, TestContext.bean(ProjectIF.class).findProjects(company.getCompanyKey(), "").get(0).getProjObjKey());
	}
}
