/*
 * Drives the project setup pages over HTTP with TestWeb sessions and checks both the returned HTML
 * and what was stored, read through service beans or SQL. Each test makes its own company, and
 * that company's name is the first path segment of every URL it requests. The admin helper gives a
 * logged-in session. The form helper copies a page form's own fields and then adds the typed
 * values, so hidden wizard or record state goes along with each post. savedTemplate creates a
 * template from the session's current project and waits until its XML is written; the export,
 * import and clone tests all start from it.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/** The project wizard, project templates and numbering schemes through TMServlet. */
class ProjectSetupWebTest {

	/**
	 * Returns a new TestWeb object logged in as the company's admin user with password 12345;
	 * every test that calls this gets its own object.
	 */
	static TestWeb admin(Company company) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/** The wizard's menu item opens its first step; a blank project named on the basic step is made on finish. */
	@Test
	void userCreatesProjectWithWizard() throws Exception {
		Company company = TestWeb.newCompany("wiz");
		TestWeb browser = admin(company);
		TestWeb.Page first = browser.get("/wiz/wizard_p_page");
		// The first step must offer project type 3, the type the file-upload test sends, although
		// this test goes on with type 0.
		assertTrue(first.body.contains("name=\"new_project_type\" value=\"3\""), first.body);
		TestWeb.Page purpose = browser.post("/wiz/wizard_p_purpose", "new_project_type", "0");
		assertTrue(purpose.body.contains("name=\"new_project_management_type\""), purpose.body);
		// the purpose step leads to the resource management step, whose Next goes on to the basic step with the picked type
		assertTrue(purpose.body.contains("formaction=\"wizard_p_resource_management\""), purpose.body);
		// The posted fields are those of the purpose page's form that posts to wizard_p_basic,
		// plus the picked management type. They are sent to the resource management step, which is
		// what that page's Next button targets.
		TestWeb.Page resources = browser.post("/wiz/wizard_p_resource_management",
				form(purpose, "wizard_p_basic", "new_project_management_type", "agile"));
		assertTrue(resources.body.contains("formaction=\"wizard_p_purpose\""), resources.body);
		// The resource page's fields, which carry the type and purpose picked so far, go on to the
		// basic step.
		TestWeb.Page basic = browser.post("/wiz/wizard_p_basic", form(resources, "wizard_p_basic"));
		assertTrue(basic.body.contains("name=\"proj_name\""), basic.body);
		// the owner is a choice by name of the company's people (the table of add_users_with_filter), sending the user ID
		assertTrue(basic.body.contains("<select name=\"proj_owner_id\" data-pick=\"add_users_with_filter\"></select>"), basic.body);
		// Makes a person with user ID empsetup and display name Emp Setup straight through the
		// DAO, with a key from GenKey's user_key sequence, so the owner list has a known row. The
		// remaining arguments are passed as they stand.
		com.fenmetia.tm.data.dao.UserDaoIF users = TestContext.bean(com.fenmetia.tm.data.dao.UserDaoIF.class);
		users.createUser(TestContext.bean(com.fenmetia.tm.db.GenKey.class).genKey("user_key"), company.getCompanyKey(), 0, 0, 0, "empsetup",
				"", "Emp Setup", 0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
				"", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
		// Captures the cell just before the Emp Setup name cell in the pick table. The final count
		// only finds the project if the posted owner is empsetup, so this capture must be the user
		// ID.
		java.util.regex.Matcher owner = java.util.regex.Pattern.compile("<td>([^<]*)</td><td>Emp Setup</td>")
				.matcher(browser.get("/wiz/add_users_with_filter").body);
		assertTrue(owner.find());
		// The (?s) flag lets . cross line breaks, and the leading greedy .* makes the last post
		// form in the page supply the action. If no form matches, the whole body is returned
		// unchanged.
		String action = basic.body.replaceAll("(?s).*<form method=\"post\" action=\"(\\w+)\".*", "$1");
		browser.post("/wiz/wizard_p_finish", form(basic, action, "proj_name", "Harbour", "proj_owner_id", owner.group(1)));
		// Exactly one project row must have the typed name together with the owner ID that came
		// from the pick table.
		assertEquals(1, ProjectCalendarWebTest.count("SELECT count(*) FROM project WHERE company_key = ? AND proj_name = ? AND proj_owner_id = ?",
				company.getCompanyKey(), "Harbour", "empsetup"));
	}

	/** The finish step without a project name goes back to the basic step with the code's message. */
	@Test
	void wizardWithoutProjectNameIsSentBack() throws Exception {
		Company company = TestWeb.newCompany("wiz_empty");
		TestWeb browser = admin(company);
		browser.get("/wiz_empty/wizard_p_page");
		// Jumps straight to the finish step after only the first page, with the type and
		// management type filled in and a blank proj_name.
		TestWeb.Page page = browser.post("/wiz_empty/wizard_p_finish", "new_project_type", "0",
				"new_project_management_type", "traditional", "proj_name", "");
		// Refusal shows up as the basic step's proj_name field again, next to an element of class
		// validation.
		assertTrue(page.body.contains("name=\"proj_name\"") && page.body.contains("class=\"validation\""), page.body);
	}

	/** A file that is no Microsoft Project file sends the wizard back to its file step with the code's message. */
	@Test
	void wizardRefusesFileThatIsNoProjectFile() throws Exception {
		Company company = TestWeb.newCompany("wiz_mpp");
		TestWeb browser = admin(company);
		// The file step's form must be multipart, because the next request is a file upload.
		assertTrue(browser.get("/wiz_mpp/wizard_p_select_mpp").body.contains("enctype=\"multipart/form-data\""));
		// Plain text bytes are sent under an .mpp file name, with project type 3, which is the
		// type offered on the wizard's first step.
		TestWeb.Page page = browser.upload("/wiz_mpp/wizard_p_basic_for_mpp", "mpp_file", "plan.mpp",
				"no project".getBytes(java.nio.charset.StandardCharsets.UTF_8), "new_project_type", "3");
		// Being sent back means the page shows the mpp_file upload field again, together with a
		// validation message.
		assertTrue(page.body.contains("name=\"mpp_file\"") && page.body.contains("class=\"validation\""), page.body);
	}

	/** The welcome page leads to the wizard. */
	@Test
	void userOpensWelcomePage() throws Exception {
		Company company = TestWeb.newCompany("setup_welcome");
		TestWeb.Page page = admin(company).get("/setup_welcome/welcome");
		assertTrue(page.body.contains("href=\"wizard_p_create_function\""), page.body);
	}

	/** The fields of the page's form that posts to action, then what the user types or picks. */
	static String[] form(TestWeb.Page page, String action, String... typed) {
		return java.util.stream.Stream.concat(java.util.Arrays.stream(TestWeb.formFields(page.body, action, "", "")),
				java.util.Arrays.stream(typed)).toArray(String[]::new);
	}

	/** A project saved as a template is listed, shown and renamed; its type is shown in words and chosen by them. */
	@Test
	void managerSavesProjectAsTemplate() throws Exception {
		Company company = TestWeb.newCompany("tmpl");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		assertTrue(browser.get("/tmpl/p_view_projtemplate").body.contains("action=\"p_create_projtemplate\""));
		// all_topics=Y saves the session's current project, Bridge, as a template. A page carrying
		// class done marks success.
		TestWeb.Page saved = browser.post("/tmpl/p_create_projtemplate", "all_topics", "Y");
		assertTrue(saved.body.contains("class=\"done\""), saved.body);

		// Exactly one template exists afterwards; its key is then used in every link and request
		// below.
		List<ProjTemplate> templates = TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company);
		assertEquals(1, templates.size());
		String key = String.valueOf(templates.get(0).getTemplateKey());
		assertTrue(browser.get("/tmpl/cross_projtemplates_view").body.contains("p_projtemplate_data?projTemplateObjKey=" + key));
		TestWeb.Page data = browser.get("/tmpl/p_projtemplate_data", "projTemplateObjKey", key);
		// The data page shows the project name and gives the project type in words, Normal, rather
		// than as its stored code.
		assertTrue(data.body.contains("Bridge") && data.body.contains("<td>Project type</td><td>Normal</td>"), data.body);
		TestWeb.Page edit = browser.get("/tmpl/p_admin_updateProjTemplate", "projTemplateObjKey", key);
		// The edit form offers proj_type as a select whose P option reads Public, so the test can
		// post the code P.
		assertTrue(edit.body.contains("action=\"p_admin_do_update\"") && edit.body.contains("<select name=\"proj_type\">")
				&& edit.body.contains("<option value=\"P\">Public</option>"), edit.body);
		// The edit form's own fields, including the template key, are posted together with the new
		// name, description and type.
		browser.post("/tmpl/p_admin_do_update", form(edit, "p_admin_do_update", "update_proj_template_name", "Bridge works",
				"TmplDescUpdate", "Steel bridges", "proj_type", "P"));
		// Reloading shows that the page's word Public was stored as the code P.
		ProjTemplate renamed = TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company).get(0);
		assertEquals("Bridge works", renamed.getTmplName());
		assertEquals("P", renamed.getProjType());
	}

	/** Saves the project Bridge as a template and waits for the background thread that writes its project.xml. */
	static ProjTemplate savedTemplate(Company company, TestWeb browser) throws Exception {
		browser.post("/" + company.getDomainId() + "/p_create_projtemplate", "all_topics", "Y");
		ProjTemplateIF templates = TestContext.bean(ProjTemplateIF.class);
		// Polls up to 100 times, 100 ms apart, so it waits about 10 seconds at most and stops as
		// soon as the first template reports isXMLCreated. A timeout is not raised here; it only
		// surfaces in the caller's later assertions.
		for (int i = 0; i < 100 && !templates.loadProjTemplates(company).get(0).isXMLCreated(); i++) {
			Thread.sleep(100);
		}
		// Reloads after the loop, so the returned template carries the XML-created state that was
		// last stored.
		return templates.loadProjTemplates(company).get(0);
	}

	/** Export: the admin downloads the template as a zip that holds project.xml with the template's name. */
	@Test
	void adminExportsTemplate() throws Exception {
		Company company = TestWeb.newCompany("setup_export");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		ProjTemplate template = savedTemplate(company, browser);
		TestWeb.Page zip = browser.get("/setup_export/p_export_template", "projTemplateObjKey",
				String.valueOf(template.getTemplateKey()));
		// startsWith allows a parameter after the media type, such as a charset.
		assertTrue(zip.contentType.startsWith("application/zip"), zip.contentType);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes));
		// project.xml must be the first entry in the zip.
		assertEquals("project.xml", in.getNextEntry().getName());
		// readAllBytes reads only the current entry, project.xml, until its end.
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<name>" + template.getTmplName() + "</name>"));
	}

	/** Import: the exported zip uploaded under a new name becomes a second template. */
	@Test
	void adminImportsExportedTemplate() throws Exception {
		Company company = TestWeb.newCompany("setup_import");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		ProjTemplate template = savedTemplate(company, browser);
		// The exported bytes are uploaded again unchanged as the import file.
		byte[] zip = browser.get("/setup_import/p_export_template", "projTemplateObjKey",
				String.valueOf(template.getTemplateKey())).bytes;
		TestWeb.Page done = browser.upload("/setup_import/p_import_projtemplate", "projtemplate_path", "project.zip", zip,
				"TmplNameCreate", "Bridge copy");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		List<ProjTemplate> templates = TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company);
		// Matches by name because the import adds a second template beside the original; the
		// list's text is shown if the check fails.
		assertTrue(templates.stream().anyMatch(t -> t.getTmplName().equals("Bridge copy")), templates.toString());
	}

	/** An import without a template name, or of a file that is no template zip, gets the code's message and adds nothing. */
	@Test
	void importWithoutNameOrOfOtherFileIsRefused() throws Exception {
		Company company = TestWeb.newCompany("import_bad");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		ProjTemplate template = savedTemplate(company, browser);
		byte[] zip = browser.get("/import_bad/p_export_template", "projTemplateObjKey",
				String.valueOf(template.getTemplateKey())).bytes;
		TestWeb.Page noName = browser.upload("/import_bad/p_import_projtemplate", "projtemplate_path", "project.zip", zip,
				"TmplNameCreate", "");
		assertTrue(noName.body.contains("class=\"validation\""), noName.body);
		// A text file that is not a zip is sent with a valid name, so only the file itself can
		// cause the refusal.
		TestWeb.Page noZip = browser.upload("/import_bad/p_import_projtemplate", "projtemplate_path", "notes.txt",
				"no template".getBytes("UTF-8"), "TmplNameCreate", "Notes");
		assertTrue(noZip.body.contains("class=\"validation\""), noZip.body);
		// Only the template saved at the start remains, so neither refused import added anything.
		assertEquals(1, TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company).size());
	}

	/** New project: a project is made from the saved template, without its data and, as the form offers, with its task. */
	@Test
	void managerMakesProjectFromTemplate() throws Exception {
		Company company = TestWeb.newCompany("from_tmpl");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		// The query selects proj_obj_key, so the helper's int result here is Bridge's key rather
		// than a row count.
		int bridge = ProjectCalendarWebTest.count("SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = ?",
				company.getCompanyKey(), "Bridge");
		FormSetting task = new FormSetting<>();
		task.put("append_task_desc", "Lay the deck");
		task.put("sda9", "Lay the deck");
		// Adds a task directly under the project Bridge. Its sda9 value, Lay the deck, is what the
		// last query looks for in the cloned project.
		TestContext.bean(TaskIF.class).createTask(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company,
				TestContext.bean(ProjectIF.class).getProject(company, bridge), bridge, 1, 0, 0, task, false, null);
		// The template is saved after the task exists, so the task is part of the template.
		ProjTemplate template = savedTemplate(company, browser);
		// include_datas=N makes the project from the template without its data; only the new
		// project row is counted.
		TestWeb.Page done = browser.post("/from_tmpl/p_edit_projtemplate", "clone_proj_template",
				String.valueOf(template.getTemplateKey()), "proj_name", "Second bridge", "include_datas", "N");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		assertEquals(1, ProjectCalendarWebTest.count("SELECT count(*) FROM project WHERE company_key = ? AND proj_name = ?",
				company.getCompanyKey(), "Second bridge"));

		// A blank name sends the user back to the same form, which still offers the include_datas
		// choice.
		TestWeb.Page unnamed = browser.post("/from_tmpl/p_edit_projtemplate", "clone_proj_template",
				String.valueOf(template.getTemplateKey()), "proj_name", "");
		assertTrue(unnamed.body.contains("action=\"p_edit_projtemplate\"") && unnamed.body.contains("name=\"include_datas\""), unnamed.body);
		TestWeb.Page start = browser.get("/from_tmpl/p_new_proj0");
		// The new-project start page offers include_datas with the value Y.
		assertTrue(start.body.contains("name=\"include_datas\" value=\"Y\""), start.body);
		done = browser.post("/from_tmpl/p_edit_projtemplate", "clone_proj_template",
				String.valueOf(template.getTemplateKey()), "proj_name", "Third bridge", "include_datas", "Y");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		// With include_datas=Y, the third project holds exactly one task with sda9 Lay the deck.
		assertEquals(1, ProjectCalendarWebTest.count("SELECT count(*) FROM task t, project p WHERE t.proj_obj_key = p.proj_obj_key"
				+ " AND p.company_key = ? AND p.proj_name = ? AND t.sda9 = ?", company.getCompanyKey(), "Third bridge", "Lay the deck"));
	}

	/** A template task whose choice was taken off its attribute's list after it was picked sends the new project back, and no part of it is made. */
	@Test
	void projectFromTemplateRefusedByItsTaskIsNotMade() throws Exception {
		Company company = TestWeb.newCompany("tmpl_sel");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		int bridge = ProjectCalendarWebTest.count("SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = ?",
				company.getCompanyKey(), "Bridge");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		ProjectIF projects = TestContext.bean(ProjectIF.class);
		FormSetting uda = new FormSetting<>();
		uda.put("uda_set", "0");
		uda.put("uda_name", "Paint");
		uda.put("uda_type", "5");
		uda.put("uda_selections", "Red,Green");
		UdaIF udas = TestContext.bean(UdaIF.class);
		// Adds a list attribute named Paint to Bridge with the choices Red and Green; the returned
		// key is used to name the task field.
		int paint = udas.addUdaDef(company, admin, projects.getProject(company, bridge), uda);
		projects.removeCachedProjAttribute(bridge);
		FormSetting task = new FormSetting<>();
		task.put("append_task_desc", "Paint the rails");
		task.put("sda9", "Paint the rails");
		// The task's field name is built from the attribute key: key 12 gives uda12, which is set
		// to Red.
		task.put("uda" + paint, "Red");
		TestContext.bean(TaskIF.class).createTask(admin, company, projects.getProject(company, bridge), bridge, 1, 0, 0, task, false, null);
		// The same FormSetting is reused with the choices Green and Blue, so Red is removed while
		// the task still holds it.
		uda.put("uda_selections", "Green,Blue");
		udas.updateUdaDef(company, admin, projects.getProject(company, bridge), udas.getUdaDef(bridge, 0, paint), uda);
		// The template is saved only after the change, so it carries a task whose value is no
		// longer one of the choices.
		ProjTemplate template = savedTemplate(company, browser);
		TestWeb.Page page = browser.post("/tmpl_sel/p_edit_projtemplate", "clone_proj_template",
				String.valueOf(template.getTemplateKey()), "proj_name", "Second bridge", "include_datas", "Y");
		assertTrue(page.body.contains("action=\"p_edit_projtemplate\"") && page.body.contains("class=\"validation\""), page.body);
		// No project named Second bridge exists, so the refusal left no partly made project
		// behind.
		assertEquals(0, ProjectCalendarWebTest.count("SELECT count(*) FROM project WHERE company_key = ? AND proj_name = ?",
				company.getCompanyKey(), "Second bridge"));
	}

	/** A three-tier project: a project made from its template with include_datas gets its topic and the topic's task. */
	@Test
	void templateOfThreeTierProjectCarriesTopicAndTask() throws Exception {
		Company company = TestWeb.newCompany("tmpl3");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int canal = WbsWebTest.newThreeTierProject(company, "Canal");
		FormSetting topic = new FormSetting<>();
		topic.put("topic_summary", "Locks");
		// The topic belongs to the three-tier project Canal, and its returned key is the parent of
		// the task created next.
		int locks = TestContext.bean(TopicIF.class).createTopic(admin, company, TestContext.bean(ProjectIF.class).getProject(company, canal), topic);
		FormSetting task = new FormSetting<>();
		task.put("append_task_desc", "Hang the gates");
		task.put("sda9", "Gates");
		// The task's parent is the topic key locks rather than the project key, which places the
		// task under that topic.
		TestContext.bean(TaskIF.class).createTask(admin, company, TestContext.bean(ProjectIF.class).getProject(company, canal), locks, 1, 0, 0,
				task, false, null);
		TestWeb browser = admin(company);
		// Makes Canal the session's current project, because savedTemplate posts without a project
		// key and saves whichever project is current.
		browser.get("/tmpl3/p_set_proj", "pkey", String.valueOf(canal));
		ProjTemplate template = savedTemplate(company, browser);
		TestWeb.Page done = browser.post("/tmpl3/p_edit_projtemplate", "clone_proj_template",
				String.valueOf(template.getTemplateKey()), "proj_name", "Second canal", "include_datas", "Y");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		// Joins each task to its parent topic and then to the new project, so the count is 1 only
		// if both the topic and its task were copied.
		assertEquals(1, ProjectCalendarWebTest.count("SELECT count(*) FROM task t, topic o, project p WHERE t.parent_obj_key = o.topic_obj_key"
				+ " AND o.proj_obj_key = p.proj_obj_key AND p.company_key = ? AND p.proj_name = ? AND o.topic_summary = ? AND t.sda9 = ?",
				company.getCompanyKey(), "Second canal", "Locks", "Gates"));
	}

	/** A template renamed to nothing keeps its name and gets the code's message. */
	@Test
	void templateWithoutNameIsRefused() throws Exception {
		Company company = TestWeb.newCompany("tmpl_empty");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		browser.post("/tmpl_empty/p_create_projtemplate", "all_topics", "Y");
		// Reads the template right after saving it, without waiting for its XML; only the name is
		// checked.
		ProjTemplate template = TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company).get(0);
		// Posts only the template key and an empty name instead of the whole edit form.
		TestWeb.Page page = browser.post("/tmpl_empty/p_admin_do_update", "templateObjKey",
				String.valueOf(template.getTemplateKey()), "update_proj_template_name", "");
		assertTrue(page.body.contains("action=\"p_admin_do_update\"") && page.body.contains("Template name : A value is required."), page.body);
		// The stored name still equals the name it had before the refused rename.
		assertEquals(template.getTmplName(), TestContext.bean(ProjTemplateIF.class).loadProjTemplates(company).get(0).getTmplName());
	}

	/** The administrator adds a numbering scheme, its parts picked by name, sees it listed and renames it. */
	@Test
	void adminAddsNumberingScheme() throws Exception {
		Company company = TestWeb.newCompany("setup_sn");
		TestWeb browser = admin(company);
		TestWeb.Page add = browser.get("/setup_sn/sngen_add_sngen");
		// The add page lists the scheme's parts in an ordered_fields select whose serial option
		// reads Serial number.
		assertTrue(add.body.contains("action=\"sngen_do_add_sngen\"") && add.body.contains("<select name=\"ordered_fields\">")
				&& add.body.contains("<option value=\"serial\">Serial number</option>"), add.body);
		// ordered_fields is sent three times, so the parts are the string0 text, then the serial,
		// then an empty slot. string0 holds DW-, and the serial runs from 1 to 999 with 3 digits.
		TestWeb.Page done = browser.post("/setup_sn/sngen_do_add_sngen", form(add, "sngen_do_add_sngen", "scheme_name", "Drawings",
				"sn_min", "1", "sn_max", "999", "ordered_fields", "string0", "ordered_fields", "serial", "ordered_fields", "",
				"string0", "DW-", "sn_digits", "3"));
		assertTrue(done.body.contains("class=\"done\""), done.body);
		// The setup list shows the new scheme as a link labelled Drawings.
		assertTrue(browser.get("/setup_sn/sngen_sys_setup").body.contains(">Drawings</a>"));

		NumberingScheme scheme = TestContext.bean(SnGeneratorIF.class).getNumberingSchemes(company.getCompanyKey()).get(0);
		String key = String.valueOf(scheme.getSchemeKey());
		TestWeb.Page edit = browser.get("/setup_sn/sngen_edit_sngen", "scheme_key", key);
		// The edit page shows the stored name and text, names the serial part in words, and
		// preselects serial in its select; it shows no project_code cell.
		assertTrue(edit.body.contains("value=\"Drawings\"") && edit.body.contains("value=\"DW-\"")
				&& edit.body.contains("<td>Serial number</td>") && !edit.body.contains("<td>project_code</td>")
				&& edit.body.contains("<option value=\"serial\" selected>Serial number</option>"), edit.body);
		// Renames the scheme and sends the same parts again.
		browser.post("/setup_sn/sngen_do_edit_sngen", form(edit, "sngen_do_edit_sngen", "scheme_name", "Drawing numbers",
				"sn_min", "1", "sn_max", "999", "ordered_fields", "string0", "ordered_fields", "serial", "ordered_fields", "",
				"string0", "DW-", "sn_digits", "3"));
		assertEquals("Drawing numbers", TestContext.bean(SnGeneratorIF.class).getNumberingScheme(company, scheme.getSchemeKey())
				.getSchemeName());
		// the edit page's form (posted by its script) resets the serial counter and deletes the scheme
		SnGeneratorIF sn = TestContext.bean(SnGeneratorIF.class);
		// Takes two serials; first is the value a reset should return to.
		long first = sn.getAndIncreaseLastSn(company.getCompanyKey(), scheme.getSchemeKey());
		sn.getAndIncreaseLastSn(company.getCompanyKey(), scheme.getSchemeKey());
		edit = browser.get("/setup_sn/sngen_edit_sngen", "scheme_key", key);
		assertTrue(edit.body.contains("action=\"sngen_ajax_reset_sn\"") && edit.body.contains("value=\"Reset the serial number\"")
				&& edit.body.contains("formaction=\"sngen_ajax_delete_sngen\""), edit.body);
		// The reset form's fields, which include the scheme key, are posted to the reset action.
		TestWeb.Page reset = browser.post("/setup_sn/sngen_ajax_reset_sn", TestWeb.formFields(edit.body, "sngen_ajax_reset_sn", "", ""));
		assertTrue(reset.body.contains("\"isOK\":\"Y\""), reset.body);
		// After the reset, the next serial equals first again, not the value that follows the two
		// serials already taken.
		assertEquals(first, sn.getAndIncreaseLastSn(company.getCompanyKey(), scheme.getSchemeKey()));
		// The delete button lives in the reset form through its formaction, so the same fields are
		// posted to the delete URL.
		TestWeb.Page deleted = browser.post("/setup_sn/sngen_ajax_delete_sngen", TestWeb.formFields(edit.body, "sngen_ajax_reset_sn", "", ""));
		assertTrue(deleted.body.contains("\"isOK\":\"Y\""), deleted.body);
		assertEquals(0, sn.getNumberingSchemes(company.getCompanyKey()).size());
	}

	/** A scheme whose smallest number is above its largest is sent back with the code's message. */
	@Test
	void schemeWithMinAboveMaxIsRefused() throws Exception {
		Company company = TestWeb.newCompany("sn_bad");
		TestWeb page = admin(company);
		// Posts only the required fields, with sn_min 50 above sn_max 9 and serial as the only
		// part.
		TestWeb.Page sent = page.post("/sn_bad/sngen_do_add_sngen", "scheme_name", "Drawings", "sn_min", "50", "sn_max", "9",
				"ordered_fields", "serial");
		assertTrue(sent.body.contains("The maximum number must not be less than the minimum number.")
				&& sent.body.contains("action=\"sngen_do_add_sngen\""), sent.body);
		// The refused scheme was not stored.
		assertEquals(0, TestContext.bean(SnGeneratorIF.class).getNumberingSchemes(company.getCompanyKey()).size());
	}
}
