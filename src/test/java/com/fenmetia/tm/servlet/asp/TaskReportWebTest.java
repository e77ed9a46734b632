package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldator.jdring.AlarmEntry;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.NotifierIFImpl;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.webmacro.servlet.WebContext;

import tw.com.mt.tm.api.service.DepartmentApiService;

/** Task reports and customised (plugin) reports through TMServlet, as a project's manager and the administrator run them. */
class TaskReportWebTest {

	/** A company, a project with one task, and its manager's browser on the project's WBS (the cached project). */
	static TestWeb projectWithTask(Company company, String projName, String taskDesc) throws Exception {
		int projKey = TestWeb.newProject(company, projName);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/" + company.getDomainId() + "/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/" + company.getDomainId() + "/p_do_add_task", "isProjParent", "Y", "append_task_desc", taskDesc, "sda9", taskDesc);
		return browser;
	}

	private static int userKey(Company company) throws Exception {
		return TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey();
	}

	/** A new query, its layout, the report on screen (its chosen columns under their labels) and downloaded, saved under a name, listed and applied again. */
	@Test
	void managerSavesATaskReport() throws Exception {
		Company company = TestWeb.newCompany("trep_tr");
		TestWeb browser = projectWithTask(company, "Harbour", "Dredge the basin");
		String d = "/trep_tr/";
		int projKey = TestContext.bean(com.fenmetia.tm.server.ProjectIF.class).findProjects(company.getCompanyKey(), "").get(0).getProjObjKey();

		// The project menu's Task report opens the reports of set 0
		assertTrue(browser.get(d + "p_view_task0").body.contains("<a href=\"tr?uda_set=0\">Task report</a>"));
		TestWeb.Page list = browser.get(d + "tr?uda_set=0");
		assertTrue(list.body.contains("tr_new?uda_set=0"), list.body);
		// The page links the project's task progress, all states and each by name
		String progress = "tr_display_task_progress_report?pkey=" + projKey + "&state=";
		assertTrue(list.body.contains(progress + "5\">All</a>") && list.body.contains(progress + "3\">Start overdue</a>"), list.body);
		assertTrue(browser.get(d + progress + "5").body.contains("<h3>Harbour</h3>"));
		TestWeb.Page criteria = browser.get(d + "tr_new", "uda_set", "0");
		assertTrue(criteria.body.contains("action=\"tr_apply_form\"") && criteria.body.contains("-1,P,L,D,C,F"), criteria.body);
		// the task has no statistics yet (-1): the saved report keeps every state of its filter, not the first alone
		TestWeb.Page layout = browser.post(d + "tr_apply_form", "uda_set", "0", "show_task_filter", "P,L,D,C,F,-1",
				"is_archived_flag", "N", "menu_tag", "tr_new");
		assertTrue(layout.body.contains("action=\"tr_set_layout\"") && layout.body.contains("value=\"P,L,D,C,F,-1\""), layout.body);
		TestWeb.Page report = browser.post(d + "tr_set_layout", "uda_set", "0", "format", "L", "show_task_desc", "Y",
				"show_task_filter", "P,L,D,C,F,-1");
		// The chosen column under its label, a table a task in format L.
		assertTrue(report.body.contains("<tr><th>Description</th><td>Dredge the basin</td></tr>") && report.body.contains("action=\"tr_save\""), report.body);
		// The download (tr_save_csv) holds the rows the page showed, not its header alone.
		TestWeb.Page csv = browser.get(d + "tr_save_csv");
		try (ExcelExtractor text = new ExcelExtractor(new HSSFWorkbook(new ByteArrayInputStream(csv.bytes)))) {
			assertTrue(text.getText().contains("Dredge the basin"), text.getText());
		}

		// No name: the code's message, nothing saved.
		TestWeb.Page unnamed = browser.post(d + "tr_save", "report_name", " ");
		assertTrue(unnamed.body.contains("class=\"validation\"") && unnamed.body.contains("action=\"tr_save\""), unnamed.body);
		TaskReportIF taskReportIF = TestContext.bean(TaskReportIF.class);
		assertTrue(taskReportIF.getTaskReportsByUser(company.getCompanyKey(), userKey(company), projKey, 0).isEmpty());

		TestWeb.Page saved = browser.post(d + "tr_save", "report_name", "Basin works");
		assertTrue(saved.body.contains("class=\"done\""), saved.body);
		List<TaskReportBrief> reports = taskReportIF.getTaskReportsByUser(company.getCompanyKey(), userKey(company), projKey, 0);
		assertEquals("Basin works", reports.get(0).getReportName());
		String key = String.valueOf(reports.get(0).getReportKey());

		assertTrue(browser.get(d + "tr", "uda_set", "0").body.contains("tr_apply_saved?report_key=" + key));
		TestWeb.Page applied = browser.get(d + "tr_apply_saved", "report_key", key);
		assertTrue(applied.body.contains("<h3>Basin works</h3>") && applied.body.contains("<tr><th>Description</th><td>Dredge the basin</td></tr>"), applied.body);
		// made a frequent report on the list, the home page's frequent reports name it and open it through show_freq_report
		browser.get(d + find("href=\"(p_project_customer_report_to_freq\\?report_key=" + key + "[^\"]*)\"", browser.get(d + "tr", "uda_set", "0").body));
		String open = "show_freq_report?report_key=" + key + "&proj_key=" + projKey + "&is_cr=false";
		TestWeb.Page frequent = browser.get(d + "mainpage_frequent_report");
		assertTrue(frequent.body.contains("<a href=\"" + open + "\">Basin works</a></td><td>Harbour</td>"), frequent.body);
		TestWeb.Page opened = browser.get(d + open);
		assertTrue(opened.body.contains("<tr><th>Description</th><td>Dredge the basin</td></tr>"), opened.body);
	}

	private static String find(String regex, String body) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(body);
		assertTrue(m.find(), body);
		return m.group(1);
	}

	/** A saved report mailed daily (trae_new, trae_do_new); without a recipient the code's message. */
	@Test
	void savedReportIsMailedDaily() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("trep_trae");
		TestWeb browser = projectWithTask(company, "Canal", "Line the canal");
		String d = "/trep_trae/";
		browser.post(d + "tr_apply_form", "uda_set", "0", "show_task_filter", "-1,P,L,D,C,F", "is_archived_flag", "N");
		browser.post(d + "tr_set_layout", "uda_set", "0", "format", "L", "show_task_desc", "Y", "show_owner", "Y", "show_task_filter", "-1,P,L,D,C,F");
		browser.post(d + "tr_save", "report_name", "Canal works");
		int projKey = TestContext.bean(com.fenmetia.tm.server.ProjectIF.class).findProjects(company.getCompanyKey(), "").get(0).getProjObjKey();
		TaskReportIF taskReportIF = TestContext.bean(TaskReportIF.class);
		String key = String.valueOf(taskReportIF.getTaskReportsByUser(company.getCompanyKey(), userKey(company), projKey, 0).get(0).getReportKey());

		TestWeb.Page form = browser.get(d + "trae_new", "report_key", key);
		assertTrue(form.body.contains("action=\"trae_do_new\"") && form.body.contains("Canal works"), form.body);
		// The recipients are boxes named, Myself ticked at first; the time boxes under their label
		assertTrue(form.body.contains("name=\"email_to\" value=\"4\" checked>Myself</label>") && form.body.contains("value=\"1\">Work team</label>")
				&& form.body.contains("<label>Time <input name=\"email_time_hh\""), form.body);
		String[] shown = TestWeb.formFields(form.body, "trae_do_new", "", "");
		TestWeb.Page noOne = browser.post(d + "trae_do_new", ArrayUtils.addAll(shown, "repeat_type", "1", "email_time_hh", "8", "email_time_mm", "0"));
		assertTrue(noOne.body.contains("class=\"validation\"") && noOne.body.contains("action=\"trae_do_new\""), noOne.body);

		TestWeb.Page done = browser.post(d + "trae_do_new", ArrayUtils.addAll(shown, "repeat_type", "1", "email_time_hh", "8",
				"email_time_mm", "30", "email_to", "4", "extra_email_list", "crew@trae.example"));
		assertTrue(done.body.contains("class=\"done\""), done.body);
		assertEquals(1, taskReportIF.getTaskReportsByUser(company.getCompanyKey(), userKey(company), projKey, 0).get(0).getRepeatType());
		// Its time come (the alarm's listener run), the mail shows the layout's columns under their labels and the task's values (the task has no owner), not its ID
		java.lang.reflect.Method cached = NotifierIFImpl.class.getDeclaredMethod("getCachedAlarmEntry", String.class);
		cached.setAccessible(true);
		AlarmEntry alarm = (AlarmEntry) cached.invoke(TestContext.bean(NotifierIF.class), Alarm.makeAlarmID(1, Integer.parseInt(key), 0));
		TestContext.bean(NotifierIF.class).removeAlarm(1, Integer.parseInt(key), 0);
		alarm.listener.handleAlarm(alarm);
		String mail = String.valueOf(TestMail.messagesTo("crew@trae.example").get(0).getContent());
		assertTrue(mail.contains("<tr><th>Description</th><td>Line the canal</td></tr>") && mail.contains("<tr><th>Owner</th>")
				&& !mail.contains("00001"), mail);
		// the report list leads to the mail schedule of a report that has one (trae_view), which leads on to its change
		TestWeb.Page list = browser.get(d + "tr", "uda_set", "0");
		TestWeb.Page schedule = browser.get(d + find("<a href=\"(trae_view\\?report_key=" + key + ")\">Mail schedule</a>", list.body));
		// its links carry the page's own address (report_key), as a browser's click sends it: the change form shows the daily mailing
		assertTrue(schedule.body.contains("<a href=\"trae_upd\" onclick=\"this.search=location.search\">"), schedule.body);
		assertTrue(browser.get(d + "trae_upd", "report_key", key).body.contains("<option value=\"1\" selected>"));
		// Changed to weekly on Monday, the form reopened (trae_upd) ticks Monday alone.
		browser.post(d + "trae_do_upd", ArrayUtils.addAll(TestWeb.formFields(browser.get(d + "trae_upd", "report_key", key).body, "trae_do_upd", "", ""),
				"repeat_type", "2", "repeat_weekday", "2", "email_time_hh", "8", "email_time_mm", "30", "email_to", "4"));
		TestWeb.Page weekly = browser.get(d + "trae_upd", "report_key", key);
		assertTrue(weekly.body.contains("value=\"2\" checked>Mon") && !weekly.body.contains("value=\"1\" checked>Sun"), weekly.body);
	}

	/** The plugin a company uploads: one folder with config.xml, a jar whose class fills the plugin's page, and that page. */
	static byte[] pluginZip(String folder, String cmd) throws Exception {
		Path src = Files.createTempDirectory("rptplugin");
		Path java = src.resolve("p26/ReportPlugin.java");
		Files.createDirectories(java.getParent());
		Files.writeString(java, "package p26;\n"
				+ "public class ReportPlugin {\n"
				+ "  public void view(org.webmacro.servlet.WebContext cont) {\n"
				+ "    cont.put(\"SubPage\", \"/plugins/p26_report\");\n"
				+ "    cont.put(\"PluginText\", \"Report of the plugin\");\n"
				+ "  }\n"
				+ "}\n");
		String classes = new File(WebContext.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", src.toString(), java.toString()));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar)) {
			out.putNextEntry(new ZipEntry("p26/ReportPlugin.class"));
			out.write(Files.readAllBytes(src.resolve("p26/ReportPlugin.class")));
		}
		String config = "<Plugin><MenuCmd>" + cmd + "</MenuCmd><ParentMenu>tr</ParentMenu><MenuRoleID>usr</MenuRoleID>"
				+ "<JarFile>report.jar</JarFile><MainClass>p26.ReportPlugin</MainClass>"
				+ "<Request method=\"view\">" + cmd + "</Request><Message key=\"p26.title\">Plugin report</Message></Plugin>";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(folder + "/"));
			out.putNextEntry(new ZipEntry(folder + "/config.xml"));
			out.write(config.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(folder + "/report.jar"));
			out.write(jar.toByteArray());
			out.putNextEntry(new ZipEntry(folder + "/p26_report.wm"));
			out.write("<p class=\"plugin\">$PluginText</p>\n".getBytes(StandardCharsets.UTF_8));
		}
		return zip.toByteArray();
	}

	/** The administrator deploys a cross-project plugin report, a user opens it, the administrator removes it. */
	@Test
	void administratorDeploysAndRemovesAPluginReport() throws Exception {
		Company company = TestWeb.newCompany("trep_plugin");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String d = "/trep_plugin/";
		// A command of its own each run: the plugins left in the content folder by an earlier run are registered at the start.
		String plain = "trep_view" + System.currentTimeMillis() % 1000000;
		String cmd = company.getCompanyId() + "_" + plain;
		byte[] zip = pluginZip("p26rpt", plain);
		File domainDir = new File(Application.getInstance().getContentRootDir() + "/trep_plugin/" + company.getCompanyId() + "/plugins");
		org.apache.commons.io.FileUtils.deleteDirectory(domainDir);
		File templates = new File("src/main/webapp/WEB-INF/templates/plugins/" + company.getCompanyId());
		try {
			TestWeb.Page form = browser.get(d + "deploy_customer_report");
			assertTrue(form.body.contains("action=\"do_deploy_customer_report\""), form.body);
			// No name: the code's message, nothing deployed.
			TestWeb.Page unnamed = browser.upload(d + "do_deploy_customer_report", "file", "p26rpt.zip", zip,
					"report_name", "", "cmd_view_rpt", cmd, "is_cross_proj_rpt", "Y");
			assertTrue(unnamed.body.contains("class=\"validation\""), unnamed.body);

			TestWeb.Page deployed = browser.upload(d + "do_deploy_customer_report", "file", "p26rpt.zip", zip,
					"report_name", "Cross report", "cmd_view_rpt", cmd, "is_cross_proj_rpt", "Y", "to_be_public_rpt", "Y");
			assertTrue(deployed.body.contains("class=\"done\""), deployed.body);
			TestWeb.Page list = browser.get(d + "p_across_project_customer_report_man");
			assertTrue(list.body.contains("Cross report") && list.body.contains(cmd + "?report_key="), list.body);
			// they lead to the statistics of the forum's boards outside projects, one row a board
			browser.post(d + "f_do_create_bulletin_board", "cancel", "N", "title", "Harbour board", "bulletin_owner", String.valueOf(userKey(company)),
					"bulletin_owner_show", "Administrator", "bulletin_member", "", "knowledges", "", "security_level", "N");
			TestWeb.Page stats = browser.get(d + find("<a href=\"(p_view_bulletin_statistics_report)\">Forum board statistics</a>", list.body));
			assertTrue(stats.body.contains("<th>Posts</th>") && stats.body.contains("<tr><td>Harbour board</td>"), stats.body);
			TestWeb.Page page = browser.get(d + cmd);
			assertTrue(page.body.contains("<p class=\"plugin\">Report of the plugin</p>"), page.body);

			CustomizedReport report = TestContext.bean(TaskReportIF.class)
					.loadCrossProjCustomizedReports(company.getCompanyKey(), userKey(company)).get(0);
			String key = String.valueOf(report.getReportKey());
			TestWeb.Page auth = browser.get(d + "p_across_project_customer_report_update_auth", "report_key", key);
			assertTrue(auth.body.contains("action=\"p_across_project_customer_report_do_update_auth\""), auth.body);
			TestWeb.Page freq = browser.get(d + "p_across_project_customer_report_to_freq", "report_key", key, "isFreqReport", "N");
			assertTrue(freq.body.contains("class=\"done\""), freq.body);
			// the frequent reports (home block and home widget) name it and open it through its view command
			String open = cmd + "?report_key=" + key;
			assertTrue(browser.get(d + "mainpage_frequent_report").body.contains("<a href=\"" + open + "\">Cross report</a>"));
			TestWeb.Page widget = browser.get(d + "show_frequent_report");
			assertTrue(widget.body.contains("<a href=\"" + open + "\">Cross report</a>"), widget.body);

			TestWeb.Page removed = browser.get(d + "do_remove_customized_report", "report_key", key);
			assertTrue(removed.body.contains("class=\"done\""), removed.body);
			assertFalse(browser.get(d + "p_across_project_customer_report_man").body.contains("Cross report"));
			assertFalse(new File(Application.getInstance().getContentRootDir() + "/trep_plugin/" + company.getCompanyId() + "/plugins/" + key).exists());
		} finally {
			org.apache.commons.io.FileUtils.deleteDirectory(templates);
		}
	}

	/** The project's manager turns the company's customised reports on and off for the project (p_customized_report_enable, _disable). */
	@Test
	void managerEnablesCustomizedReports() throws Exception {
		Company company = TestWeb.newCompany("crpt");
		int projKey = TestWeb.newProject(company, "Jetty");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/crpt/p_view_task0", "pkey", String.valueOf(projKey));
		com.fenmetia.tm.server.ProjectIF projectIF = TestContext.bean(com.fenmetia.tm.server.ProjectIF.class);

		// the switch is a link of the project's customised reports, listed on its task reports page (menu tr?uda_set=0)
		TestWeb.Page reports = browser.get("/crpt/tr", "uda_set", "0");
		assertTrue(reports.body.contains("<a href=\"p_customized_report_enable\">Load the company's customised reports</a>"), reports.body);
		browser.get("/crpt/p_customized_report_enable");
		assertTrue(projectIF.getProjectBase(company.getCompanyKey(), projKey).needsToLoadCustomizedRpt());
		reports = browser.get("/crpt/tr", "uda_set", "0");
		assertTrue(reports.body.contains("<a href=\"p_customized_report_disable\">Stop loading the customised reports</a>"), reports.body);
		browser.get("/crpt/p_customized_report_disable");
		assertFalse(projectIF.getProjectBase(company.getCompanyKey(), projKey).needsToLoadCustomizedRpt());
	}

	/** Two companies' plugin reports load their organisation trees at once: each reads its own company's organisations and levels. */
	@Test
	void pluginReportsReadTheirOwnCompanysOrganizationTree() throws Exception {
		Company first = TestWeb.newCompany("trep_orgs1");
		Company second = TestWeb.newCompany("trep_orgs2");
		Department wharf = new Department();
		wharf.setId("WHARF");
		wharf.setName("Wharf office");
		TestContext.bean(OrganizationIF.class).createDepartment(wharf, first.getCompanyKey(), 0);
		TestContext.bean(ResourceIF.class).removeCachedObsTree(first.getCompanyKey(), 0);
		DepartmentApiService departments = TestContext.bean(DepartmentApiService.class);
		departments.orgTreeSet(first.getCompanyKey());
		Thread other = new Thread(() -> departments.orgTreeSet(second.getCompanyKey()));
		other.start();
		other.join();
		List<Integer> expected = new ArrayList<>();
		for (Object org : TestContext.bean(ResourceIF.class).getOBSTree(first.getCompanyKey(), 0, false).getAllOrganizations()) {
			expected.add(((Organization) org).getOrgObjKey());
		}
		List<Integer> read = new ArrayList<>();
		for (Object org : departments.getInterAllOrgs()) {
			read.add(((Organization) org).getOrgObjKey());
		}
		assertEquals(2, expected.size());
		assertEquals(expected, read);
		assertEquals(new HashSet<>(expected), departments.getInterLayersMap().keySet());
	}
}
