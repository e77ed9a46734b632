package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sql.DataSource;
import javax.ws.rs.client.Entity;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Document jobs through TMServlet as a logged-in administrator runs them. */
class DocWebTest {

	/** A company site with its administrator logged in. */
	static TestWeb admin(Company company) throws Exception {
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/** A project made by ProjectIF, with a folder of documents in it; returns the folder's key. */
	static int projectFolder(Company company, String projectName, String folderName) throws Exception {
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		FormSetting fs = new FormSetting();
		fs.put("proj_name", projectName);
		int project = TestContext.bean(ProjectIF.class).createProject(admin, company, fs);
		FormSetting folder = new FormSetting();
		folder.put("name", folderName);
		return TestContext.bean(DocIF.class).createProjFolder(admin, company, project, project, folder, null);
	}

	/** The key of the company's document with this name. */
	static int docKey(Company company, String name) {
		return new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT doc_obj_key FROM tm_doc WHERE company_key = ? AND doc_summary = ?", Integer.class,
				company.getCompanyKey(), name);
	}

	/** A folder and a link added in the document centre are listed; the link is changed and read back. */
	@Test
	void userAddsFolderAndLinkInDocumentCentre() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("doc_main");
		TestWeb browser = admin(company);
		browser.get("/doc_main/doc_base");
		assertTrue(browser.get("/doc_main/pd_add_doc", "doc_type", "3").body.contains("action=\"pd_do_add_folder\""));
		browser.post("/doc_main/pd_do_add_folder", "name", "Specs", "description", "All specs");
		browser.post("/doc_main/pd_do_add_href", "name", "Code", "url", "https://example.org/c");

		TestWeb.Page list = browser.get("/doc_main/doc_base");
		assertTrue(list.body.contains(">Specs</a>") && list.body.contains("name=\"docs_check_all_folder_doc\""), list.body);
		// its Folder settings show the settings of a new folder of the document centre
		java.util.regex.Matcher folderData = java.util.regex.Pattern.compile("href=\"(doc_base_folder_data\\?[^\"]*)\">Folder settings<").matcher(list.body);
		assertTrue(folderData.find(), list.body);
		// its access in words: a new folder is open to all
		String data = browser.get("/doc_main/" + folderData.group(1)).body;
		assertTrue(data.contains("<td>Name</td>") && data.contains("<td>Permission</td><td>All</td>"), data);
		// the list's form shows all documents, the link and its type among them
		list = browser.post("/doc_main/doc_base", "docs_check_all_folder_doc", "on");
		assertTrue(list.body.contains(">Specs</a>") && list.body.contains(">Code</a></td><td>Link</td>"), list.body);
		DocIF docIF = TestContext.bean(DocIF.class);
		Doc link = docIF.getDoc(company, docKey(company, "Code"));
		assertEquals("https://example.org/c", link.getAppShortData());
		// The list's Edit of the ticked link opens the edit form, whose script shows the document centre's list again once saved
		List<String> ticked = new ArrayList<>(List.of(TestWeb.formFields(list.body, "pd_batch_lock_file", "", "")));
		ticked.addAll(List.of("docList", String.valueOf(link.getDocObjKey())));
		TestWeb.Page quick = browser.post("/doc_main/pd_quick_update_process", ticked.toArray(new String[0]));
		assertTrue(quick.body.contains("location.replace(\"doc_base\")"), quick.body);
		TestWeb.Page view = browser.get("/doc_main/pd_view_doc", "dkey", String.valueOf(link.getDocObjKey()));
		assertTrue(view.body.contains("https://example.org/c"), view.body);
		// the document's page leads to a substitution process for it, whose form takes the document's name as the issue's summary
		java.util.regex.Matcher substitution = java.util.regex.Pattern.compile("<a href=\"(start_issue_substitution_process\\?originatorKey="
				+ link.getDocObjKey() + "&originatorType=6&projObjKey=\\d+)\">Process substitution</a>").matcher(view.body);
		assertTrue(substitution.find(), view.body);
		TestWeb.Page start = browser.get("/doc_main/" + substitution.group(1));
		assertTrue(start.body.contains("name=\"summary\" value=\"Code\"") && start.body.contains("name=\"originatorType\" value=\"6\""), start.body);
		// the document centre's page mails the link through the document centre's mail form, a notice by default; the mail arrives
		String mailLink = "pd_send_mail_for_document_center?dkey=" + link.getDocObjKey();
		TestWeb.Page mail = browser.get("/doc_main/" + mailLink);
		assertTrue(view.body.contains("href=\"" + mailLink + "\"") && mail.body.contains("name=\"send_file_type\" value=\"0\" checked> Notice only</label>"), view.body + mail.body);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(mail.body, "pd_do_send_mail", "", "")));
		fields.addAll(List.of("extra_email_list", "code@example.org", "subject", "Code for you", "email_contents", ""));
		browser.post("/doc_main/pd_do_send_mail", fields.toArray(new String[0]));
		jakarta.mail.internet.MimeMessage sent = TestMail.messagesTo("code@example.org").get(0);
		// the body names the document centre by its label, as the subject's code does, not by its holder project's name
		String body = String.valueOf(sent.getContent());
		assertTrue("Code for you".equals(sent.getSubject()) && body.contains("Document base") && !body.contains("cross_proj_doc_holder"), body);

		browser.post("/doc_main/pd_do_upd_href", "dkey", String.valueOf(link.getDocObjKey()), "updateContent", "basic",
				"name", "Code", "url", "https://example.org/c2");
		assertEquals("https://example.org/c2", docIF.getDoc(company, link.getDocObjKey()).getAppShortData());
		// The change is in the document's log, as DocResource answers it
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		String logs = "/v9/doc/logs/" + company.getCompanyKey() + "/" + admin.getUserKey() + "?docObjKey=";
		assertTrue(RestTestClient.basic(logs + link.getDocObjKey(), admin).get(String.class).contains("\"reason\":\"log.changed\""));

		// a file is stored with the title of its form and, outside any folder, downloads; without a title the add answers the
		// required-title check's message and stores nothing
		TestWeb.Page add = browser.get("/doc_main/pd_add_file");
		assertTrue(add.body.contains("name=\"doc_summary_file\""));
		fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_do_add_file", "", "")));
		fields.addAll(List.of("doc_summary_file", ""));
		TestWeb.Page refused = browser.upload("/doc_main/pd_do_add_file", "upfile", "plan.txt", "site plan".getBytes(java.nio.charset.StandardCharsets.UTF_8),
				fields.toArray(new String[0]));
		assertTrue(refused.body.contains("Required."), refused.body);
		assertEquals(0, new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT count(*) FROM tm_doc WHERE company_key = ? AND doc_type = 2", Integer.class, company.getCompanyKey()));
		browser.upload("/doc_main/pd_do_add_file", "upfile", "plan.txt", "site plan".getBytes(java.nio.charset.StandardCharsets.UTF_8),
				"doc_type", "2", "doc_summary_file", "Site plan");
		assertEquals("site plan", browser.get("/doc_main/pd_download_file/" + docKey(company, "Site plan") + "/plan.txt").body);
		// the upload is in the file's log: DocResource's and the log page's
		assertTrue(RestTestClient.basic(logs + docKey(company, "Site plan"), admin).get(String.class).contains("\"reason\":\"log.upload\""));
		TestWeb.Page log = browser.get("/doc_main/pd_management_k_log", "dkey", String.valueOf(docKey(company, "Site plan")));
		assertTrue(log.body.contains("<td>Uploaded </td>"), log.body);
	}

	/**
	 * Under the project's document process (Review Flow: Submit to Drafting, handled by the project managers, then
	 * Approve), the add form offers the process and its start action by name; the file saved so is in Drafting and on its
	 * approver's to-do list, whose row opens its to-do form; the action Approve taken there moves it on and off the list.
	 */
	@Test
	void fileSavedUnderProcessIsAnsweredFromToDoList() throws Exception {
		Company company = TestWeb.newCompany("doc_lock");
		int pkey = ProjectWorkflowWebTest.newWorkflowProject(company, "Canal");
		int processKey = ProjectWorkflowWebTest.configureWorkflow(company, pkey, 5);
		List<com.fenmetia.tm.data.StateDef> states = TestContext.bean(com.fenmetia.tm.server.TaskFlowIF.class).loadStateDefs(company.getCompanyKey(), processKey);
		TestWeb browser = admin(company);
		browser.get("/doc_lock/p_set_proj", "pkey", String.valueOf(pkey));
		String addLink = "pd_add_doc?doc_type=2&objKey=" + pkey + "&doc_is_new=Y";
		assertTrue(browser.get("/doc_lock/pd_management").body.contains("href=\"" + addLink + "\""));
		TestWeb.Page add = browser.get("/doc_lock/" + addLink);
		java.util.regex.Matcher process = java.util.regex.Pattern.compile("<select name=\"process_key\"><option value=\"(\\d+)\" selected>Review Flow</option>").matcher(add.body);
		java.util.regex.Matcher submit = java.util.regex.Pattern.compile("<select name=\"state_key\"><option value=\"(\\d+)\">Submit</option>").matcher(add.body);
		assertTrue(process.find() && submit.find(), add.body);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_do_add_file", "", "")));
		fields.addAll(List.of("doc_summary_file", "Lock plan", "version", "1", "process_key", process.group(1), "state_key", submit.group(1)));
		browser.upload("/doc_lock/pd_do_add_file", "upfile", "lock.txt", "lock".getBytes(java.nio.charset.StandardCharsets.UTF_8),
				fields.toArray(new String[0]));
		int file = docKey(company, "Lock plan");
		DocIF docIF = TestContext.bean(DocIF.class);
		assertEquals(states.get(0).getStateKey(), docIF.getDoc(company, file).getStateKey());

		String row = "<a href=\"pd_direct_expand_doc?dkey=" + file + "&proj_obj_key=-1\">Lock plan</a>";
		TestWeb.Page list = browser.get("/doc_lock/to_do", "tab", "my_process_to_do");
		assertTrue(list.body.contains(row), list.body);
		TestWeb.Page todo = browser.get("/doc_lock/pd_direct_expand_doc", "dkey", String.valueOf(file), "proj_obj_key", "-1");
		java.util.regex.Matcher approve = java.util.regex.Pattern.compile("<option value=\"([\\d,]+)\">Approve</option>").matcher(todo.body);
		// the file stored with version 1 opens without a version message, its version in the labelled box
		assertTrue(approve.find() && !todo.body.contains("The version is required.") && todo.body.contains("<label>Version <input name=\"curr_version\" value=\"1\">"), todo.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(todo.body, "pd_direct_do_upd_file", "", "")));
		fields.addAll(List.of("state_instance_key", approve.group(1), "process_reply", "Fine"));
		TestWeb.Page done = browser.post("/doc_lock/pd_direct_do_upd_file", fields.toArray(new String[0]));
		assertTrue(done.body.contains("class=\"done\""), done.body);
		Doc approved = docIF.getDoc(company, file);
		assertTrue(states.get(1).getStateKey() == approved.getStateKey() && "Lock plan".equals(approved.getDocSummary()), approved.getDocSummary());
		assertTrue(!browser.get("/doc_lock/to_do", "tab", "my_process_to_do").body.contains(row));
	}

	/** A link without its address is refused with the code's message and nothing is stored. */
	@Test
	void linkWithoutAddressIsRefused() throws Exception {
		Company company = TestWeb.newCompany("doc_nourl");
		TestWeb browser = admin(company);
		browser.get("/doc_nourl/doc_base");
		TestWeb.Page page = browser.post("/doc_nourl/pd_do_add_href", "name", "Code", "url", "");
		assertTrue(page.body.contains("A value is required."), page.body);
		assertEquals(0, new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT count(*) FROM tm_doc WHERE company_key = ?", Integer.class, company.getCompanyKey()));
	}

	/** A batch of files without a summary is sent back to the upload page with its name and the code's message. */
	@Test
	void batchUploadWithoutSummaryIsSentBack() throws Exception {
		Company company = TestWeb.newCompany("doc_batch");
		TestWeb browser = admin(company);
		browser.get("/doc_batch/doc_base");
		TestWeb.Page page = browser.post("/doc_batch/pd_preview_batch_upload", "file0", "/upload/a.pdf", "fileName0", "a.pdf",
				"doc_summary_file0", "");
		assertTrue(page.body.contains("action=\"pd_do_add_file\"") && page.body.contains("<td>a.pdf<input type=\"hidden\" name=\"file0\""), page.body);
		assertTrue(page.body.contains("A value is required."), page.body);
	}

	/** The document centre's external-user access is stored in the company. */
	@Test
	void adminLetsExternalUsersIntoDocumentCentre() throws Exception {
		Company company = TestWeb.newCompany("ext");
		TestWeb browser = admin(company);
		assertTrue(browser.get("/ext/doc_base_setting").body.contains("external_users_access_doc_center_setting\">External users' access to the document centre</a>"));
		browser.post("/ext/do_external_users_access_doc_center_setting", "allow_access", "Y", "external_users", "1,4");
		assertEquals(5, TestContext.bean(CompanyIF.class).findCompany(company.getCompanyKey()).getDocCenterAccessControl());
		// classes 4 and 1 are user class levels 1000 and 3000 (Company.checkDocCenterAccessByUserClassLevel), shown by their labels
		String page = browser.get("/ext/external_users_access_doc_center_setting").body;
		assertTrue(page.contains("value=\"4\" checked> Level 1</label>") && page.contains("value=\"2\"> Level 2</label>")
				&& page.contains("value=\"1\" checked> Level 3</label>"), page);
		// the settings' process form: an active process for documents, picked by name, becomes the document centre's default
		com.fenmetia.tm.server.TaskFlowIF taskFlowIF = TestContext.bean(com.fenmetia.tm.server.TaskFlowIF.class);
		int processKey = taskFlowIF.createProcess(company, 6, "Review Flow", "C", "O", "", "N");
		new JdbcTemplate(TestContext.bean(DataSource.class)).update(
				"UPDATE process SET is_applied_for_flag = 'D', is_activated_flag = 'Y', is_suspended_flag = 'N' WHERE process_key = ?", processKey);
		String settings = browser.get("/ext/doc_base_setting").body;
		assertTrue(settings.contains("<option value=\"" + processKey + "\"") && settings.contains(">Review Flow</option>"), settings);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(settings, "doc_base_do_process_involving", "", "")));
		fields.addAll(List.of("default_process_key", String.valueOf(processKey), "send_email_notify_flag", "N"));
		browser.post("/ext/doc_base_do_process_involving", fields.toArray(new String[0]));
		int docBase = TestContext.bean(DocIF.class).getDocBase(company).getProjObjKey();
		assertTrue(taskFlowIF.loadProjProcesses(company.getCompanyKey(), docBase, 5).stream()
				.anyMatch(p -> p.getProcessKey() == processKey && "Y".equals(p.getIsDefaultProcessFlag()) && "N".equals(p.getSendEmailNotifyFlag())));
		// the security links show only to a company with the document security module
		assertTrue(settings.contains("href=\"doc_secure_view_policies\""), settings);
		Company plain = TestContext.bean(CompanyIF.class).findCompany(company.getCompanyKey());
		plain.setOptions(plain.getOptions().replace("1004", ""));
		settings = browser.get("/ext/doc_base_setting").body;
		assertTrue(settings.contains("external_users_access_doc_center_setting") && !settings.contains("doc_secure_view_policies"), settings);
	}

	/** A security policy is added and listed; a rule of it is added and listed. */
	@Test
	void adminAddsSecurityPolicyAndRule() throws Exception {
		Company company = TestWeb.newCompany("sec");
		TestWeb browser = admin(company);
		browser.get("/sec/doc_base");
		TestWeb.Page rules = browser.post("/sec/doc_secure_do_add_policy", "name", "Secret");
		assertTrue(rules.body.contains("<h3>Secret</h3>"), rules.body);
		TestWeb.Page list = browser.get("/sec/doc_secure_view_policies");
		assertTrue(list.body.contains(">Secret</a>"), list.body);
		assertTrue(rules.body.contains("<th>Rule name</th><th>Project role</th>"), rules.body);
		// a rule chosen on its form by the role's and the group's names is listed by those names
		java.util.regex.Matcher policy = java.util.regex.Pattern.compile("doc_secure_add_rule\\?policyObjKey=(\\d+)").matcher(rules.body);
		assertTrue(policy.find(), rules.body);
		TestWeb.Page form = browser.get("/sec/doc_secure_add_rule", "policyObjKey", policy.group(1));
		assertTrue(form.body.contains(">Project manager</option>") && form.body.contains("<option value=\"-99999\">All internal users</option>"), form.body);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(form.body, "doc_secure_do_add_rule", "name", "")));
		fields.addAll(List.of("name", "Readers", "authToProjRole", "m", "authToOrgRole", "", "authToOrgKey", "-1", "authToGroupKey", "-99999",
				"allowsPrintingFlag", "Y"));
		browser.post("/sec/doc_secure_do_add_rule", fields.toArray(new String[0]));
		rules = browser.get("/sec/doc_secure_view_policy_rules", "policyObjKey", policy.group(1));
		assertTrue(rules.body.contains(">Readers</a></td><td>Project manager</td><td></td><td>All internal users</td><td>Yes</td><td>No</td>"), rules.body);
	}

	/** A document server saved by the administrator is listed; the create form, also when sent back, stays a create form without status. */
	@Test
	void adminAddsDocumentServer() throws Exception {
		Company company = TestWeb.newCompany("doc_srv");
		TestWeb browser = admin(company);
		String create = browser.get("/doc_srv/doc_server_create").body;
		assertTrue(create.contains("action=\"doc_server_save\"") && !create.contains("server_status"), create);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(create, "doc_server_save", "", "")));
		fields.addAll(List.of("server_id", "ds1", "domain_name", "ds1.example.org", "app_name", "dss", "control_port", "9090",
				"ftp_user_id", "ftp", "ftp_password", "secret", "ftp_path", "/docs", "description", ""));
		String refused = browser.post("/doc_srv/doc_server_save", fields.toArray(new String[0])).body;
		assertTrue(refused.contains("name=\"Type\" value=\"create\"") && !refused.contains("server_status"), refused);
		fields = new ArrayList<>(List.of(TestWeb.formFields(refused, "doc_server_save", "", "")));
		fields.addAll(List.of("server_id", "ds1", "server_name", "Site office", "domain_name", "ds1.example.org", "app_name", "dss",
				"control_port", "9090", "ftp_user_id", "ftp", "ftp_password", "secret", "ftp_path", "/docs", "description", ""));
		browser.post("/doc_srv/doc_server_save", fields.toArray(new String[0]));
		String setup = browser.get("/doc_srv/doc_server_setup").body;
		// its form generates the servers' key pair, which its Export then sends
		assertTrue(setup.contains("href=\"doc_server_security?type=export\""), setup);
		assertTrue(browser.post("/doc_srv/doc_server_security", TestWeb.formFields(setup, "doc_server_security", "", "")).body
				.contains("The security key has been generated."));
		java.io.File publicKey = new java.io.File(TestContext.bean(CompanyIF.class).getCompanyDssDir(company), "mypubkey.key");
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(publicKey.toPath()),
				browser.get("/doc_srv/doc_server_security?type=export").bytes));
		assertTrue(setup.contains("Site office") && setup.contains("<th>Server ID</th>") && setup.contains("<td>Active</td>")
				&& setup.contains(">Make default</a>"), setup);
		DocIF docIF = TestContext.bean(DocIF.class);
		com.fenmetia.tm.data.DocServer server = docIF.loadDocServerByServerId(company, "ds1");
		assertEquals("Site office ds1.example.org /docs 9090", server.getServerName() + " " + server.getDomainName() + " "
				+ server.getFtpPath() + " " + server.getControlPort());
		String edit = browser.get("/doc_srv/doc_server_edit", "server_id", "ds1").body;
		assertTrue(edit.contains("name=\"Type\" value=\"edit\"") && edit.contains("<td>Server name</td>") && !edit.contains("<td>server_name</td>")
				&& edit.contains("name=\"server_status\""), edit);
		fields = new ArrayList<>(List.of(TestWeb.formFields(edit, "doc_server_save", "", "")));
		fields.addAll(List.of("server_id", "ds1", "server_name", "Main office", "domain_name", "ds1.example.org", "app_name", "dss",
				"control_port", "9090", "ftp_user_id", "ftp", "ftp_path", "/docs", "description", "", "server_status", "A"));
		browser.post("/doc_srv/doc_server_save", fields.toArray(new String[0]));
		assertEquals("Main office", docIF.loadDocServerByServerId(company, "ds1").getServerName());
	}

	/** The photo album page of a project opens. */
	@Test
	void userOpensProjectPhotos() throws Exception {
		Company company = TestWeb.newCompany("doc_photo");
		TestWeb browser = DocReportWebTest.inProject(company, "doc_photo");
		TestWeb.Page page = browser.get("/doc_photo/p_view_photo");
		assertTrue(page.body.contains("id=\"p_view_photo\""), page.body);
		// photo categories imported from Excel (the sheet's rows from the first row the user gives, counted from 1) are albums that the photo page lists
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
			String[] rows = {"Category", "Gates", "Piers"};
			for (int i = 0; i < rows.length; i++) {
				sheet.createRow(i).createCell(0).setCellValue(rows[i]);
			}
			book.write(xlsx);
		}
		TestWeb.Page form = browser.get("/doc_photo/p_upload_photo_category");
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(form.body, "p_import_photo_category_from_xls", "", "")));
		fields.addAll(List.of("startNumber", "2"));
		browser.upload("/doc_photo/p_import_photo_category_from_xls", "upfile", "categories.xlsx", xlsx.toByteArray(), fields.toArray(new String[0]));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int project = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = ?", Integer.class, company.getCompanyKey(), "Bridge");
		String albums = RestTestClient.basic("/v9/folder/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project + "?parentObjKey="
				+ project + "&folderType=Photo", admin).get(String.class);
		assertTrue(albums.contains("\"folderName\":\"Gates\"") && albums.contains("\"folderName\":\"Piers\"") && !albums.contains("Category"), albums);
	}

	/** A folder of the project made through FolderIF (which logs its creation); returns its key. */
	static int folder(Company company, int project, String type, String name) throws Exception {
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Folder folder = new Folder();
		folder.setCompanyKey(company.getCompanyKey());
		folder.setCreatedBy(admin.getUserKey());
		folder.setProjObjKey(project);
		folder.setParentObjKey(project);
		folder.setFolderType(type);
		folder.setFolderName(name);
		folder.setAccessList("*");
		return TestContext.bean(FolderIF.class).createFolder(company.getCompanyKey(), admin.getUserKey(), folder).getFolderObjKey();
	}

	/** A photo dropped into the project is renamed, previewed and downloaded from the album page, moved into a photo folder, downloaded
	 * with others, and deleted there, through the album page's links and forms; a photo added through the folder's upload form lands in it. */
	@Test
	void userUpdatesPreviewsMovesAndDeletesPhoto() throws Exception {
		Company company = TestWeb.newCompany("photo_upd");
		TestWeb browser = DocReportWebTest.inProject(company, "photo_upd");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		int project = jdbc.queryForObject("SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = 'Bridge'", Integer.class,
				company.getCompanyKey());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		browser.upload("/photo_upd/pd_drag_and_drop_to_create_photo", "file", "gate.png", png.toByteArray(), "is_two_tier", "Y",
				"objKey", String.valueOf(project));
		String photo = String.valueOf(jdbc.queryForObject("SELECT photo_obj_key FROM tm_photo WHERE company_key = ?", Integer.class,
				company.getCompanyKey()));
		// the photo page opens the root's photos, which its page asks the photo search for; it names no document folder
		TestWeb.Page photos = browser.get("/photo_upd/p_view_photo");
		assertTrue(!photos.body.contains("folderObjKey=" + docKey(company, "Drawings")) && photos.body.contains("href=\"p_view_photo_folder\"")
				&& !photos.body.contains("com.fenmetia.tm.data.Doc@"), photos.body);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		String search = "companies/" + company.getCompanyKey() + "/photos/search?current_user_key=" + admin.getUserKey() + "&parent_obj_key=" + project;
		TestWeb.Page root = browser.get("/photo_upd/p_view_photo_folder");
		assertTrue(root.body.contains(search) && !root.body.contains("com.fenmetia.tm.data.Doc@"), root.body);
		assertTrue(RestTestClient.basic("/" + search, admin).get(String.class).contains("\"photoObjKey\":" + photo));
		// each photo's row links its preview, download, update page and log; the ticked photos are downloaded, moved or deleted
		for (String offer : new String[] {"\"pd_preview_photo?photoObjKey=\"", "\"pd_download_photo?photoObjKey=\"", "\"pd_upd_photo?dkey=\"",
				"formaction=\"pd_move_photo_to_folder\"", "formaction=\"pd_do_delete_photo\"", "name = \"docList\""}) {
			assertTrue(root.body.contains(offer), offer + root.body);
		}
		List<String> ticked = new ArrayList<>(List.of(TestWeb.formFields(root.body, "pd_do_batch_download_photo", "", "")));
		ticked.addAll(List.of("docList", photo));

		String detail = browser.get("/photo_upd/pd_upd_photo?dkey=" + photo + "&is_popup=Y").body;
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(detail, "pd_do_upd_photo", "", "")));
		fields.addAll(List.of("name", "North gate"));
		browser.post("/photo_upd/pd_do_upd_photo", fields.toArray(new String[0]));
		assertEquals("North gate", jdbc.queryForObject("SELECT photo_name FROM tm_photo WHERE photo_obj_key = ?", String.class, Integer.valueOf(photo)));
		TestWeb.Page preview = browser.get("/photo_upd/pd_preview_photo?photoObjKey=" + photo);
		assertTrue(preview.contentType.toLowerCase().startsWith("image/png"), preview.contentType);
		assertEquals(png.size(), browser.get("/photo_upd/pd_download_photo?photoObjKey=" + photo).bytes.length);

		int album = folder(company, project, "Photo", "Gates");
		String move = browser.post("/photo_upd/pd_move_photo_to_folder", ticked.toArray(new String[0])).body;
		fields = new ArrayList<>(List.of(TestWeb.formFields(move, "pd_do_move_photo_to_folder", "", "")));
		fields.addAll(List.of("folder_obj_key", String.valueOf(album)));
		browser.post("/photo_upd/pd_do_move_photo_to_folder", fields.toArray(new String[0]));
		assertEquals(album, jdbc.queryForObject("SELECT parent_obj_key FROM tm_photo WHERE photo_obj_key = ?", Integer.class, Integer.valueOf(photo)));
		// The photo pages and the photo folder page ask the folder service for the root's photo folders, the album among them,
		// and the album's page asks the photo search for the moved photo
		String albums = "v9/folder/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project + "?parentObjKey=" + project + "&folderType=Photo";
		for (String page : new String[] {"p_view_photo", "p_view_photo_folder", "p_folder_photo"}) {
			TestWeb.Page shown = browser.get("/photo_upd/" + page);
			assertTrue(shown.body.contains(albums) && shown.body.contains("p_view_photo_folder?folderObjKey="), shown.body);
		}
		assertTrue(RestTestClient.basic("/" + albums, admin).get(String.class).contains("\"folderName\":\"Gates\""));
		TestWeb.Page gates = browser.get("/photo_upd/p_view_photo_folder", "folderObjKey", String.valueOf(album));
		String inAlbum = "companies/" + company.getCompanyKey() + "/photos/search?current_user_key=" + admin.getUserKey() + "&parent_obj_key=" + album;
		assertTrue(gates.body.contains(inAlbum), gates.body);
		assertTrue(RestTestClient.basic("/" + inAlbum, admin).get(String.class).contains("\"photoObjKey\":" + photo));
		// the album's upload form adds a photo to the album
		String upload = gates.body.replaceAll("(?s).*action=\"\\.\\./restservices(/v9/photo/upload/[0-9/]+)\".*", "$1");
		assertEquals("/v9/photo/upload/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project + "/" + album, upload);
		FormDataMultiPart form = new FormDataMultiPart();
		form.bodyPart(new StreamDataBodyPart("file", new java.io.ByteArrayInputStream(png.toByteArray()), "pier.png"));
		RestTestClient.session(browser.session());
		try {
			RestTestClient.request(upload).post(Entity.entity(form, form.getMediaType()), String.class);
		} finally {
			RestTestClient.session(null);
		}
		assertEquals(2, jdbc.queryForObject("SELECT count(*) FROM tm_photo WHERE parent_obj_key = ?", Integer.class, album));
		byte[] zip = browser.post("/photo_upd/pd_do_batch_download_photo", ticked.toArray(new String[0])).bytes;
		assertTrue(zip[0] == 'P' && zip[1] == 'K');
		// the photo's log has a row for the upload, the update and the move
		TestWeb.Page log = browser.get("/photo_upd/p_view_photo_log", "photoObjKey", photo);
		assertTrue(log.body.contains("<td>Uploaded </td>") && log.body.contains("<td>Changed</td>") && log.body.contains("<td>Moved</td>"), log.body);
		TestWeb.Page deleted = browser.post("/photo_upd/pd_do_delete_photo", ticked.toArray(new String[0]));
		assertTrue(deleted.body.contains("\"isOK\":\"Y\""), deleted.body);
		assertEquals("Y", jdbc.queryForObject("SELECT is_photo_deleted FROM tm_photo WHERE photo_obj_key = ?", String.class, Integer.valueOf(photo)));
	}

	/** A photo dropped into a project is stored with its thumbnail, 200 pixels wide, which the album page makes again once lost; the album page leads to the import of photo categories. */
	@Test
	void photoDroppedIntoProjectGetsThumbnail() throws Exception {
		Company company = TestWeb.newCompany("thumb");
		int project = TestWeb.newProject(company, "Site");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		TestWeb browser = admin(company);
		TestWeb.Page answer = browser.upload("/thumb/pd_drag_and_drop_to_create_photo", "file", "site.png",
				png.toByteArray(), "is_two_tier", "Y", "objKey", String.valueOf(project));
		assertTrue(answer.body.contains("\"isOK\":\"Y\""), answer.body);
		File[] thumbnails = new File(TestContext.bean(CompanyIF.class).getProjectPhotoThumbnailDir(company, project)).listFiles();
		assertEquals(200, ImageIO.read(thumbnails[0]).getWidth());
		// a lost thumbnail is made again from the photo album page (a JSON call); the page links the import of photo categories
		assertTrue(thumbnails[0].delete());
		browser.get("/thumb/p_view_task0", "pkey", String.valueOf(project));
		TestWeb.Page album = browser.get("/thumb/p_view_photo_folder");
		TestWeb.Page rebuilt = browser.post("/thumb/pd_create_thumbnail_photo", TestWeb.formFields(album.body, "pd_create_thumbnail_photo", "", ""));
		assertTrue(rebuilt.body.contains("\"isOK\":\"Y\"") && thumbnails[0].isFile(), rebuilt.body);
		TestWeb.Page categories = browser.get("/thumb/" + album.body.replaceAll("(?s).*<a href=\"(p_upload_photo_category)\">.*", "$1"));
		assertTrue(categories.body.contains("action=\"p_import_photo_category_from_xls\""), categories.body);
	}

	/** The thumbnails made again are those of the user's own company: another company's key makes none of its photos. */
	@Test
	void thumbnailsAreMadeAgainForOwnCompanyOnly() throws Exception {
		Company other = TestWeb.newCompany("thumb_b");
		int mine = TestWeb.newProject(other, "Mine");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		admin(other).upload("/thumb_b/pd_drag_and_drop_to_create_photo", "file", "pit.png", png.toByteArray(), "is_two_tier", "Y",
				"objKey", String.valueOf(mine));
		File[] thumbnails = new File(TestContext.bean(CompanyIF.class).getProjectPhotoThumbnailDir(other, mine)).listFiles();
		assertTrue(thumbnails[0].delete());
		TestWeb browser = DocReportWebTest.inProject(TestWeb.newCompany("thumb_a"), "thumb_a");
		TestWeb.Page album = browser.get("/thumb_a/p_view_photo_folder");
		TestWeb.Page answer = browser.post("/thumb_a/pd_create_thumbnail_photo",
				TestWeb.formFields(album.body, "pd_create_thumbnail_photo", "company_key", String.valueOf(other.getCompanyKey())));
		assertTrue(!answer.body.contains("thumbnailList") && !thumbnails[0].exists(), answer.body);
	}

	/** A text file of the project made by DocIF.createProjFile and stored where an upload keeps it; returns its key. */
	static int textFile(Company company, int project, String name, String text) throws Exception {
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		File file = Files.createTempFile("doc", ".txt").toFile();
		Files.writeString(file.toPath(), text);
		DocIF docIF = TestContext.bean(DocIF.class);
		int key = docIF.genDocObjKey();
		docIF.createProjFile(admin, company, project, project, key, new UploadedFile(file, "text/plain", "file", name), new FormSetting(), null,
				"UTF-8", false, true);
		Path stored = Path.of(TestContext.bean(CompanyIF.class).makeDocFilePath(company, project, key));
		Files.createDirectories(stored.getParent());
		Files.copy(file.toPath(), stored, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return key;
	}

	/** A document that is no photo has no thumbnail: its thumbnail link sends its file as its preview does, to whom the preview lets have it. */
	@Test
	void fileThumbnailGoesOnlyToWhoMayPreviewTheFile() throws Exception {
		Company company = TestWeb.newCompany("thumb_doc");
		int key = textFile(company, TestWeb.newProject(company, "Quarry"), "plan.txt", "blast plan");
		assertEquals("blast plan", admin(company).get("/thumb_doc/pd_preview_thumbnail/" + key + "/plan.txt").body);
		ModuleAppWebTest.newUser(company, "outsider");
		TestWeb outsider = new TestWeb();
		outsider.login(company, "outsider", "Plain!Pass1");
		TestWeb.Page refused = outsider.get("/thumb_doc/pd_preview_thumbnail/" + key + "/plan.txt");
		assertTrue(!refused.body.contains("blast plan"), refused.body);
	}

	/** A file dropped onto a document of the open project replaces it; dropped onto one of another project, it replaces nothing. */
	@Test
	void fileDroppedOntoDocumentOfOpenProjectOnlyReplacesIt() throws Exception {
		Company company = TestWeb.newCompany("drop_upd");
		int dam = textFile(company, TestWeb.newProject(company, "Dam"), "level.txt", "water level");
		int weir = TestWeb.newProject(company, "Weir");
		int gauge = textFile(company, weir, "gauge.txt", "gauge");
		TestWeb browser = admin(company);
		browser.get("/drop_upd/p_set_proj", "pkey", String.valueOf(weir));
		browser.get("/drop_upd/pd_management");
		TestWeb.Page replaced = browser.upload("/drop_upd/pd_drag_and_drop_to_update_file", "file", "gauge.txt", "new gauge".getBytes(), "dkey",
				String.valueOf(gauge));
		assertTrue(replaced.body.contains("\"isOK\":\"Y\"") && TestContext.bean(DocIF.class).getDoc(company, gauge).isSubdoc(), replaced.body);
		TestWeb.Page refused = browser.upload("/drop_upd/pd_drag_and_drop_to_update_file", "file", "level.txt", "new level".getBytes(), "dkey",
				String.valueOf(dam));
		assertTrue(refused.body.contains("\"isOK\":\"N\"") && !TestContext.bean(DocIF.class).getDoc(company, dam).isSubdoc(), refused.body);
	}

	/** A worker of the project neither moves nor deletes its photos: the move form is a manager's, and so is the delete. */
	@Test
	void workerNeitherMovesNorDeletesPhotos() throws Exception {
		Company company = TestWeb.newCompany("photo_wrk");
		TestWeb browser = DocReportWebTest.inProject(company, "photo_wrk");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		int project = jdbc.queryForObject("SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = 'Bridge'", Integer.class,
				company.getCompanyKey());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		browser.upload("/photo_wrk/pd_drag_and_drop_to_create_photo", "file", "gate.png", png.toByteArray(), "is_two_tier", "Y",
				"objKey", String.valueOf(project));
		String photo = String.valueOf(jdbc.queryForObject("SELECT photo_obj_key FROM tm_photo WHERE company_key = ?", Integer.class,
				company.getCompanyKey()));
		List<String> ticked = new ArrayList<>(List.of(TestWeb.formFields(browser.get("/photo_wrk/p_view_photo_folder").body,
				"pd_do_batch_download_photo", "", "")));
		ticked.addAll(List.of("docList", photo));
		String move = browser.post("/photo_wrk/pd_move_photo_to_folder", ticked.toArray(new String[0])).body;
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(move, "pd_do_move_photo_to_folder", "", "")));
		fields.addAll(List.of("folder_obj_key", String.valueOf(folder(company, project, "Photo", "Gates"))));
		ModuleAppWebTest.newUser(company, "worker");
		TestContext.bean(com.fenmetia.tm.data.dao.ProjMemberDaoIF.class).addProjMember(company.getCompanyKey(), project,
				TestContext.bean(UserIF.class).getUserByUserID(company, "worker").getUserKey(), "w", "U", "");
		TestWeb worker = new TestWeb();
		worker.login(company, "worker", "Plain!Pass1");
		worker.get("/photo_wrk/p_set_proj", "pkey", String.valueOf(project));
		worker.post("/photo_wrk/pd_do_move_photo_to_folder", fields.toArray(new String[0]));
		ticked = new ArrayList<>(List.of(TestWeb.formFields(worker.get("/photo_wrk/p_view_photo_folder").body, "pd_do_batch_download_photo", "", "")));
		ticked.addAll(List.of("docList", photo));
		worker.post("/photo_wrk/pd_do_delete_photo", ticked.toArray(new String[0]));
		assertEquals(List.of(project, "N"), jdbc.queryForObject("SELECT parent_obj_key, is_photo_deleted FROM tm_photo WHERE photo_obj_key = ?",
				(r, n) -> List.of(r.getInt(1), r.getString(2)), Integer.valueOf(photo)));
	}

	/** A PDF in a project folder that lets no PDF be downloaded opens on the confidential preview, which asks the watermark service for its pages. */
	@Test
	void pdfInFolderWithoutDownloadOpensConfidentialPreview() throws Exception {
		Company company = TestWeb.newCompany("conf");
		int project = TestWeb.newProject(company, "Vault");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int folderKey = folder(company, project, "Doc", "Contracts");
		File pdf = Files.createTempFile("deal", ".pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument one = new org.apache.pdfbox.pdmodel.PDDocument()) {
			one.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			one.save(pdf);
		}
		DocIF docIF = TestContext.bean(DocIF.class);
		int key = docIF.genDocObjKey();
		docIF.createProjFile(admin, company, project, folderKey, key, new UploadedFile(pdf, "application/pdf", "file", "deal.pdf"),
				new FormSetting(), null, "UTF-8", false, true);
		// where the upload keeps the file of a new document
		Path stored = Path.of(TestContext.bean(CompanyIF.class).makeDocFilePath(company, project, key));
		Files.createDirectories(stored.getParent());
		Files.copy(pdf.toPath(), stored, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TestWeb browser = admin(company);
		TestWeb.Page view = browser.get("/conf/pd_view_doc", "dkey", String.valueOf(key));
		assertTrue(view.body.contains("href=\"pd_preview_confidential_pdf/" + key + "\">Preview</a>"), view.body);
		TestWeb.Page page = browser.get("/conf/pd_preview_confidential_pdf/" + key);
		assertTrue(page.body.contains("userKey=" + admin.getUserKey() + "&docObjKey=" + key), page.body);
		// the page's script: the page count, then the watermarked page as ImageMagick drew it
		String ask = "userKey=" + admin.getUserKey() + "&docObjKey=" + key;
		String info = RestTestClient.basic("/watermark/v1/info?companyKey=" + company.getCompanyKey() + "&" + ask, admin).get(String.class);
		assertEquals(1, new org.json.JSONObject(info).getInt("images"), info);
		javax.ws.rs.core.Response image = RestTestClient.basic("/watermark/v1/page?page=0&" + ask, admin).get();
		assertEquals("image/png", image.getHeaderString("Content-Type"));
		assertTrue(ImageIO.read(image.readEntity(java.io.InputStream.class)).getWidth() > 0);
	}

	/** The document folders of a project list the folder the test made; a folder's log shows its creation. */
	@Test
	void userViewsProjectFolders() throws Exception {
		Company company = TestWeb.newCompany("fold");
		TestWeb browser = DocReportWebTest.inProject(company, "fold");
		TestWeb.Page page = browser.get("/fold/p_folder_document");
		assertTrue(page.body.contains("id=\"p_folder_document\""), page.body);
		int project = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = 'Bridge'", Integer.class, company.getCompanyKey());
		int folder = folder(company, project, "Doc", "Permits");
		// the folder's page links its log, details, settings and tasks
		TestWeb.Page open = browser.get("/fold/p_folder_document", "folderObjKey", String.valueOf(folder));
		for (String sub : new String[] {"folder_log", "folder_detail", "folder_data", "set_folder_task"}) {
			assertTrue(open.body.contains("href=\"pd_folder_management_" + sub + "?folderObjKey=" + folder + "\""), open.body);
		}
		TestWeb.Page log = browser.get("/fold/pd_folder_management_folder_log", "folderObjKey", String.valueOf(folder));
		assertTrue(log.body.contains("<th>Description</th>") && log.body.contains("<td>Created folder</td>"), log.body);
		// the details name the folder and its access in words: open to all
		String detail = browser.get("/fold/pd_folder_management_folder_detail", "folderObjKey", String.valueOf(folder)).body;
		assertTrue(detail.contains("<td>Permits</td>") && detail.contains("<td>Permission</td><td>All</td>"), detail);
		// open to a chosen user, the details and the settings name the user
		Folder permits = TestContext.bean(FolderIF.class).getFolder(company.getCompanyKey(), 0, folder);
		permits.setAccessList(String.valueOf(UserWebTest.newPersonnel(company, "Olga Out")));
		TestContext.bean(FolderIF.class).updateFolder(company.getCompanyKey(), permits.getCreatedBy(), permits);
		for (String sub : new String[] {"folder_detail", "folder_data"}) {
			String names = browser.get("/fold/pd_folder_management_" + sub, "folderObjKey", String.valueOf(folder)).body;
			assertTrue(names.contains("<td>Permission</td><td>Olga Out"), names);
		}
		// the root's page asks the folder and document services for what the root holds: the folder Permits and the document folder Drawings
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		String user = company.getCompanyKey() + "/" + admin.getUserKey();
		page = browser.get("/fold/p_folder_document");
		String folders = "v9/folder/" + user + "/" + project + "?parentObjKey=" + project + "&folderType=Doc";
		String docs = "companies/" + company.getCompanyKey() + "/docs/search?current_user_key=" + admin.getUserKey() + "&root_obj_key=" + project
				+ "&parent_obj_key=" + project;
		assertTrue(page.body.contains(folders) && page.body.contains(docs), page.body);
		assertTrue(RestTestClient.basic("/" + folders, admin).get(String.class).contains("\"folderName\":\"Permits\""));
		assertTrue(RestTestClient.basic("/" + docs, admin).get(String.class).contains("\"docSummary\":\"Drawings\""));
		// a folder's page names its chain and asks for what the folder holds
		page = browser.get("/fold/p_folder_document", "folderObjKey", String.valueOf(folder));
		assertTrue(page.body.contains(">Permits</a>") && page.body.contains("?parentObjKey=" + folder + "&folderType=Doc"), page.body);
		// the folder's tasks page names the project's tasks
		browser.get("/fold/p_view_task0", "pkey", String.valueOf(project));
		browser.post("/fold/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Dredge", "sda9", "Dredge");
		page = browser.get("/fold/p_folder_document", "folderObjKey", String.valueOf(folder));
		TestWeb.Page tasks = browser.get("/fold/pd_folder_management_set_folder_task", "folderObjKey", String.valueOf(folder));
		assertTrue(page.body.contains("href=\"pd_folder_management_set_folder_task?folderObjKey=" + folder + "\"")
				&& tasks.body.contains("<tr><td>Dredge</td></tr>"), tasks.body);
	}

	/** A video attached with compress=Y is encoded again by FFmpeg (H.264 in MP4) and its attachment says so. */
	@Test
	void videoAttachmentIsCompressedByFfmpeg() throws Exception {
		Company company = TestWeb.newCompany("doc_video");
		Path clip = Files.createTempFile("clip", ".avi");
		new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=5", "-c:v", "mpeg4",
				clip.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		admin(company).upload("/doc_video/attachment_create_attachment", "file", "clip.avi", Files.readAllBytes(clip),
				"projObjKey", "0", "parentObjKey", "86301", "parentType", "12", "compress", "Y");
		AttachmentIF attachmentIF = TestContext.bean(AttachmentIF.class);
		int key = attachmentIF.getAttachments(86301, 12).get(0).getAttachmentObjKey();
		for (int i = 0; i < 200 && !"MP4".equals(attachmentIF.getAttachment(key).getFileType()); i++) {
			Thread.sleep(100);
		}
		assertEquals("video/mp4", attachmentIF.getAttachment(key).getMimeType());
	}

	/** A file attached through the attachment upload is listed by attachment_view_attachments, shown alone by attachment_view_attachment, then deleted. */
	@Test
	void userAttachesFileListsAndDeletesIt() throws Exception {
		Company company = TestWeb.newCompany("doc_att");
		TestWeb browser = admin(company);
		TestWeb.Page made = browser.upload("/doc_att/attachment_create_attachment", "file", "notes.txt",
				"site notes".getBytes(java.nio.charset.StandardCharsets.UTF_8), "projObjKey", "0", "parentObjKey", "86201",
				"parentType", "12");
		assertTrue(made.body.contains("\"isOK\":\"Y\"") || made.body.contains("notes.txt"), made.body);
		TestWeb.Page list = browser.get("/doc_att/attachment_view_attachments", "parentObjKey", "86201", "parentType", "12");
		assertTrue(list.body.contains("notes.txt"), list.body);
		int key = TestContext.bean(com.fenmetia.tm.server.AttachmentIF.class).getAttachments(86201, 12).get(0).getAttachmentObjKey();
		TestWeb.Page one = browser.get("/doc_att/attachment_view_attachment", "attachmentObjKey", String.valueOf(key));
		assertTrue(one.body.contains("\"fileName\":\"notes.txt\""), one.body);
		TestWeb.Page download = browser.get("/doc_att/attachment_download_attachment/" + key + "/notes.txt");
		assertEquals("site notes", download.body);
		browser.post("/doc_att/attachment_delete_attachment", "attachmentObjKey", String.valueOf(key), "parentType", "12");
		assertEquals(0, TestContext.bean(com.fenmetia.tm.server.AttachmentIF.class).getAttachments(86201, 12).size());
		one = browser.get("/doc_att/attachment_view_attachment", "attachmentObjKey", String.valueOf(key));
		assertTrue(one.body.contains("The server could not complete the request."), one.body);
	}

	/** attachment_view_attachment shows no attachment of another company. */
	@Test
	void attachmentOfAnotherCompanyIsNotShown() throws Exception {
		admin(TestWeb.newCompany("att_own")).upload("/att_own/attachment_create_attachment", "file", "plan.txt",
				"plan".getBytes(java.nio.charset.StandardCharsets.UTF_8), "projObjKey", "0", "parentObjKey", "86202", "parentType", "12");
		int key = TestContext.bean(AttachmentIF.class).getAttachments(86202, 12).get(0).getAttachmentObjKey();
		TestWeb.Page other = admin(TestWeb.newCompany("att_other")).get("/att_other/attachment_view_attachment", "attachmentObjKey", String.valueOf(key));
		assertTrue(!other.body.contains("plan.txt"), other.body);
	}

	/** Menu commands of the document pages: each reaches the handler of its view (move, quick update, other forms). */
	@Test
	void menuCommandsReachTheirViews() throws Exception {
		Company company = TestWeb.newCompany("doc_menu");
		int folder = projectFolder(company, "Bridge", "Drawings");
		TestWeb browser = admin(company);
		browser.get("/doc_menu/pd_view_doc", "dkey", String.valueOf(folder));
		browser.post("/doc_menu/pd_do_add_href", "name", "Plan A", "url", "https://example.org/a");
		String doc = String.valueOf(docKey(company, "Plan A"));
		int project = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = ?", Integer.class, company.getCompanyKey(), "Bridge");

		TestWeb.Page move = browser.post("/doc_menu/pd_move_to_folder", "objKey", String.valueOf(project), "docList", doc);
		assertTrue(move.body.contains("name=\"docList\" value=\"" + doc + "\""), move.body);
		// the page lists the project's folders from the folder tree service and posts the chosen one to the document move
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int folderKey = folder(company, project, "Doc", "Sheets");
		String tree = "v9/folderTree/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project + "?folderType=Doc";
		assertTrue(move.body.contains("action=\"pd_do_batch_move\"") && move.body.contains(tree), move.body);
		assertTrue(RestTestClient.basic("/" + tree, admin).get(String.class).contains("\"folderObjKey\":" + folderKey));
		browser.post("/doc_menu/pd_do_batch_move", "objKey", String.valueOf(project), "target_type", "4", "folder_obj_key",
				String.valueOf(folderKey), "docList", doc);
		assertEquals(folderKey, TestContext.bean(DocIF.class).getDoc(company, Integer.parseInt(doc)).getFolderObjKey());
		TestWeb.Page quick = browser.post("/doc_menu/pd_quick_update_process", "docList", doc);
		assertTrue(quick.body.contains("Plan A"), quick.body);
		TestWeb.Page other = browser.get("/doc_menu/pd_drawingdoc_other_list_view", "SelectedViewIndex", "12");
		assertTrue(other.body.contains("pd_drawingdoc_setup"), other.body);
	}

	/** The document list of a new project opens, made through ProjectIF or through p_do_new_proj. */
	@Test
	void documentListOfNewProjectOpens() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("doc_list");
		TestWeb browser = admin(company);
		browser.post("/doc_list/p_do_new_proj", "proj_name", "Weir", "proj_owner_id", "admin");
		int weir = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT proj_obj_key FROM project WHERE company_key = ? AND proj_name = ?", Integer.class, company.getCompanyKey(), "Weir");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		for (int project : new int[] {TestWeb.newProject(company, "Dam"), weir}) {
			browser.get("/doc_list/p_set_proj", "pkey", String.valueOf(project));
			TestWeb.Page page = browser.get("/doc_list/pd_management");
			assertTrue(page.body.contains("<table class=\"docs\""), page.body);
			// its add links carry the project's key and open the add forms; a file added by its form shows with its type's word and
			// its name, and its links download it and open its log
			assertTrue(page.body.contains("href=\"pd_add_doc?doc_type=3&objKey=" + project + "&doc_is_new=Y\""), page.body);
			TestWeb.Page add = browser.get("/doc_list/pd_add_doc", "doc_type", "3", "objKey", String.valueOf(project));
			assertTrue(add.body.contains("action=\"pd_do_add_folder\""), add.body);
			add = browser.get("/doc_list/pd_add_doc", "doc_type", "2", "objKey", String.valueOf(project));
			assertTrue(add.body.contains("action=\"pd_do_add_file\""), add.body);
			List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_do_add_file", "doc_summary_file", "")));
			fields.addAll(List.of("doc_summary_file", "Level " + project));
			browser.upload("/doc_list/pd_do_add_file", "upfile", "level.txt", "water level".getBytes(java.nio.charset.StandardCharsets.UTF_8),
					fields.toArray(new String[0]));
			int file = docKey(company, "Level " + project);
			TestWeb.Page view = browser.get("/doc_list/pd_view_doc", "dkey", String.valueOf(file));
			assertTrue(view.body.contains("<td>File</td><td>level.txt</td>") && !view.body.contains("text/plain")
					&& view.body.contains("href=\"pd_management_k_log?dkey=" + file + "\""), view.body);
			// its links are apart, not run together ("DownloadUpdate")
			assertTrue(view.body.contains("href=\"pd_download_file/" + file + "/level.txt\"") && !view.body.contains("</a><a"), view.body);
			assertEquals("water level", browser.get("/doc_list/pd_download_file/" + file + "/level.txt").body);
			// a new project is two-tier: its page lists the project's documents as the document search gives them
			browser.post("/doc_list/pd_do_add_href", "name", "Gauge " + project, "url", "https://example.org/g");
			String search = "companies/" + company.getCompanyKey() + "/docs/search?current_user_key=" + admin.getUserKey() + "&root_obj_key=" + project;
			assertTrue(page.body.contains(search), page.body);
			assertTrue(RestTestClient.basic("/" + search, admin).get(String.class).contains("\"docSummary\":\"Gauge " + project + "\""));
		}
		documentCommandsFromPages(browser, company, weir);
	}

	/** The commands of a document page, the list's batch commands, the message form and the batch upload, through their pages. */
	private static void documentCommandsFromPages(TestWeb browser, Company company, int project) throws Exception {
		DocIF docIF = TestContext.bean(DocIF.class);
		String file = String.valueOf(docKey(company, "Level " + project));
		String gauge = String.valueOf(docKey(company, "Gauge " + project));
		// the message add link opens its form; a folder is added through its own
		TestWeb.Page list = browser.get("/doc_list/pd_management");
		assertTrue(list.body.contains("href=\"pd_add_doc?doc_type=4&objKey=" + project + "&doc_is_new=Y\""), list.body);
		TestWeb.Page add = browser.get("/doc_list/pd_add_doc?doc_type=4&objKey=" + project + "&doc_is_new=Y");
		assertTrue(add.body.contains("action=\"pd_do_add_msg\""), add.body);
		add = browser.get("/doc_list/pd_add_doc?doc_type=3&objKey=" + project + "&doc_is_new=Y");
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_do_add_folder", "name", "")));
		fields.addAll(List.of("name", "Reports", "description", ""));
		browser.post("/doc_list/pd_do_add_folder", fields.toArray(new String[0]));
		int folder = docKey(company, "Reports");

		// the list's form freezes the ticked file
		fields = new ArrayList<>(List.of(TestWeb.formFields(list.body, "pd_batch_lock_file", "", "")));
		fields.addAll(List.of("docList", file));
		// its Edit opens the batch edit of the ticked file
		assertTrue(list.body.contains("formaction=\"pd_quick_update_process\" value=\"Edit\""), list.body);
		TestWeb.Page quick = browser.post("/doc_list/pd_quick_update_process", fields.toArray(new String[0]));
		// its rows are the edit form of pd_do_quick_edit_docs: the file's name and version, a new version stored
		assertTrue(quick.body.contains("name=\"doc_summary_" + file + "\" value=\"Level " + project + "\""), quick.body);
		// the form is posted by its script (the handler answers JSON here), which shows the list again once saved; an empty name is
		// refused with the required-field message and nothing is stored
		assertTrue(quick.body.contains("location.replace(\"pd_management\")"), quick.body);
		List<String> edit = new ArrayList<>(List.of(TestWeb.formFields(quick.body, "pd_do_quick_edit_docs", "", "")));
		edit.addAll(List.of("doc_summary_" + file, "", "curr_version_" + file, "B"));
		TestWeb.Page refused = browser.post("/doc_list/pd_do_quick_edit_docs", edit.toArray(new String[0]));
		assertTrue(refused.body.contains("\"isOK\":\"N\"") && refused.body.contains("Name : Required."), refused.body);
		assertEquals("Level " + project, docIF.getDoc(company, Integer.parseInt(file)).getDocSummary());
		edit = new ArrayList<>(List.of(TestWeb.formFields(quick.body, "pd_do_quick_edit_docs", "", "")));
		edit.addAll(List.of("doc_summary_" + file, "Level " + project, "curr_version_" + file, "B"));
		assertTrue(browser.post("/doc_list/pd_do_quick_edit_docs", edit.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		assertEquals("B", docIF.getDoc(company, Integer.parseInt(file)).getCurrVersion());
		// a secured download of the file is the file as a PDF
		TestWeb.Page secured = browser.get("/doc_list/pd_download_file/" + file + "/level.txt", "isDocSecurity", "Y");
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(secured.bytes)) {
			assertTrue(new org.apache.pdfbox.text.PDFTextStripper().getText(pdf).contains("water level"));
		}
		assertTrue(list.body.contains("formaction=\"pd_batch_freeze\" value=\"Freeze\""), list.body);
		browser.post("/doc_list/pd_batch_freeze", fields.toArray(new String[0]));
		assertTrue(docIF.getDoc(company, Integer.parseInt(file)).isFrozen());
		// the file's page: unfreeze, lock, unlock through its forms
		TestWeb.Page view = browser.get("/doc_list/pd_view_doc", "dkey", file);
		// the frozen file's page offers no Update, which the update would refuse
		assertTrue(view.body.contains("value=\"Unfreeze\"") && !view.body.contains(">Update</a>"), view.body);
		for (String command : new String[] {"pd_batch_unfreeze", "pd_batch_lock_file"}) {
			browser.post("/doc_list/" + command, TestWeb.formFields(view.body, command, "", ""));
		}
		assertTrue(!docIF.getDoc(company, Integer.parseInt(file)).isFrozen() && docIF.getDoc(company, Integer.parseInt(file)).isLocked());
		browser.post("/doc_list/pd_batch_unlock_file", TestWeb.formFields(view.body, "pd_batch_unlock_file", "", ""));
		assertTrue(!docIF.getDoc(company, Integer.parseInt(file)).isLocked());
		// move: the form offers the project's own document folder, as the document search gives it
		String move = "pd_move_to_folder?objKey=" + project + "&docList=" + file;
		assertTrue(view.body.contains("href=\"" + move + "\""), view.body);
		TestWeb.Page moveForm = browser.get("/doc_list/" + move);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		String search = "companies/" + company.getCompanyKey() + "/docs/search?current_user_key=" + admin.getUserKey() + "&root_obj_key=" + project;
		assertTrue(moveForm.body.contains(search) && RestTestClient.basic("/" + search, admin).get(String.class)
				.contains("\"docObjKey\":" + folder + ","), moveForm.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(moveForm.body, "pd_do_batch_move", "", "")));
		fields.addAll(List.of("folder_obj_key", String.valueOf(folder)));
		browser.post("/doc_list/pd_do_batch_move", fields.toArray(new String[0]));
		assertEquals(folder, docIF.getDoc(company, Integer.parseInt(file)).getFolderObjKey());
		// the folder's page asks for what it holds and links the adds into it
		TestWeb.Page folderPage = browser.get("/doc_list/pd_view_doc", "dkey", String.valueOf(folder));
		assertTrue(folderPage.body.contains(search) && folderPage.body.contains("pd_add_doc?doc_type=0&objKey=" + project + "&folder_obj_key=" + folder),
				folderPage.body);
		// the file's Update form changes the title in the box that shows it, and the description
		view = browser.get("/doc_list/pd_view_doc", "dkey", file);
		TestWeb.Page upd = browser.get("/doc_list/pd_upd_file?dkey=" + file + "&doc_is_update=Y");
		java.util.regex.Matcher title = java.util.regex.Pattern.compile("<input name=\"(\\w+)\" value=\"Level " + project + "\">").matcher(upd.body);
		assertTrue(view.body.contains("href=\"pd_upd_file?dkey=" + file + "&doc_is_update=Y\"") && title.find(), upd.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(upd.body, "pd_do_upd_file", "", "")));
		fields.addAll(List.of(title.group(1), "Level plan", "description", "Water levels"));
		browser.post("/doc_list/pd_do_upd_file", fields.toArray(new String[0]));
		Doc updated = docIF.getDoc(company, Integer.parseInt(file));
		assertEquals("Level plan Water levels", updated.getDocSummary() + " " + updated.getAppLongData());
		// delete through the file's page; the page then offers no download, lock or delete
		browser.post("/doc_list/pd_delete_file", TestWeb.formFields(view.body, "pd_delete_file", "", ""));
		assertTrue(!new File(TestContext.bean(CompanyIF.class).getProjectDocDir(company, project), file).exists());
		view = browser.get("/doc_list/pd_view_doc", "dkey", file);
		assertTrue(view.body.contains("Level plan") && !view.body.contains("pd_download_file") && !view.body.contains("action=\"pd_batch_lock_file\"")
				&& !view.body.contains("action=\"pd_delete_file\""), view.body);
		// a co-document added through the folder's add link, and one made its sub co-document not yet linked back (the co-document's
		// app short data lists it, its own is empty): the co-document's update links it; each one's page links its Update form, which
		// stores the new title and description
		String addCodoc = "pd_add_doc?doc_type=5&objKey=" + project + "&folder_obj_key=" + folder + "&doc_is_new=Y";
		add = browser.get("/doc_list/" + addCodoc);
		for (String name : new String[] {"Minutes", "Part"}) {
			fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_do_add_codoc", "", "")));
			fields.addAll(List.of("name", name, "description", ""));
			browser.post("/doc_list/pd_do_add_codoc", fields.toArray(new String[0]));
		}
		int codoc = docKey(company, "Minutes");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		jdbc.update("UPDATE tm_doc SET doc_type = 6, app_short_data = '' WHERE doc_obj_key = ?", docKey(company, "Part"));
		jdbc.update("UPDATE tm_doc SET app_short_data = ? WHERE doc_obj_key = ?", String.valueOf(docKey(company, "Part")), codoc);
		for (int key : new int[] {codoc, docKey(company, "Part")}) {
			view = browser.get("/doc_list/pd_view_doc", "dkey", String.valueOf(key));
			String updLink = "pd_upd_codoc?dkey=" + key + "&doc_is_update=Y";
			upd = browser.get("/doc_list/" + updLink);
			title = java.util.regex.Pattern.compile("<input name=\"(\\w+)\" value=\"" + docIF.getDoc(company, key).getDocSummary() + "\">").matcher(upd.body);
			assertTrue(folderPage.body.contains(addCodoc) && view.body.contains("href=\"" + updLink + "\"") && title.find(), view.body + upd.body);
			fields = new ArrayList<>(List.of(TestWeb.formFields(upd.body, "pd_do_upd_codoc", "", "")));
			fields.addAll(List.of(title.group(1), "Minutes " + key, "description", "Agreed"));
			browser.post("/doc_list/pd_do_upd_codoc", fields.toArray(new String[0]));
			updated = docIF.getDoc(company, key);
			assertEquals("Minutes " + key + " Agreed", updated.getDocSummary() + " " + updated.getAppLongData());
		}

		// update a link through its page's link and the update form; its mail link opens the mail form of the link
		view = browser.get("/doc_list/pd_view_doc", "dkey", gauge);
		assertTrue(view.body.contains("href=\"pd_upd_href?dkey=" + gauge + "&doc_is_update=Y\"") && view.body.contains("href=\"pd_send_mail?dkey=" + gauge + "\""), view.body);
		TestWeb.Page mail = browser.get("/doc_list/pd_send_mail?dkey=" + gauge);
		assertTrue(mail.body.contains("<input type=\"hidden\" name=\"dkey\" value=\"" + gauge + "\">") && mail.body.contains("> Myself</label>"), mail.body);
		// the mail form sends the link as its first way, a notice, and the mail arrives
		assertTrue(mail.body.contains("name=\"send_file_type\" value=\"0\" checked> Notice only</label>"), mail.body);
		// other users' addresses, the team left out, are picked from the table that the form's script brings in
		assertTrue(mail.body.contains("<div data-pick=\"add_others_email_with_filter_without_team_member\"></div>"), mail.body);
		int outsider = UserWebTest.newPersonnel(company, "Olga Out");
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE tm_user SET email = 'olga@example.org', user_status = 'A' WHERE user_key = ?", outsider);
		TestContext.bean(UserIF.class).removeCachedUser(company.getCompanyKey(), outsider);
		TestWeb.Page picker = browser.get("/doc_list/add_others_email_with_filter_without_team_member");
		assertTrue(picker.body.contains("value=\"olga@example.org\"></td><td>" + outsider + "</td><td>Olga Out</td>"), picker.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(mail.body, "pd_do_send_mail", "", "")));
		fields.addAll(List.of("extra_email_list", "gauge@example.org,olga@example.org", "subject", "Gauge for you", "email_contents", ""));
		browser.post("/doc_list/pd_do_send_mail", fields.toArray(new String[0]));
		assertEquals("Gauge for you", TestMail.messagesTo("gauge@example.org").get(0).getSubject());
		assertEquals("Gauge for you", TestMail.messagesTo("olga@example.org").get(0).getSubject());
		upd = browser.get("/doc_list/pd_upd_href?dkey=" + gauge + "&doc_is_update=Y");
		fields = new ArrayList<>(List.of(TestWeb.formFields(upd.body, "pd_do_upd_href", "", "")));
		fields.addAll(List.of("name", "Gauge", "url", "https://example.org/g2", "description", ""));
		browser.post("/doc_list/pd_do_upd_href", fields.toArray(new String[0]));
		assertEquals("https://example.org/g2", docIF.getDoc(company, Integer.parseInt(gauge)).getAppShortData());

		// Several files are chosen on the add page, one is taken out, the other previewed with its title
		add = browser.get("/doc_list/pd_add_doc?doc_type=2&objKey=" + project + "&doc_is_new=Y");
		assertTrue(add.body.contains("href=\"pd_add_doc?doc_type=99&objKey="), add.body);
		add = browser.get("/doc_list/pd_add_doc?doc_type=99&objKey=" + project);
		fields = new ArrayList<>(List.of(TestWeb.formFields(add.body, "pd_add_file", "", "")));
		fields.addAll(List.of("upfile0", "a.txt", "upfile1", "b.txt", "upfile2", "", "upfile3", "", "upfile4", ""));
		TestWeb.Page rows = browser.post("/doc_list/pd_add_file", fields.toArray(new String[0]));
		fields = new ArrayList<>(List.of(TestWeb.formFields(rows.body, "pd_preview_batch_upload", "", "")));
		fields.addAll(List.of("delete_row_i", "1", "doc_summary_file0", "", "version0", "", "doc_summary_file1", "", "version1", ""));
		rows = browser.post("/doc_list/pd_delete_upload_files", fields.toArray(new String[0]));
		assertTrue(rows.body.contains("<td>a.txt<input") && !rows.body.contains("<td>b.txt<input") && rows.body.contains("value=\"Preview\""), rows.body);
		fields = new ArrayList<>(List.of(TestWeb.formFields(rows.body, "pd_preview_batch_upload", "", "")));
		fields.addAll(List.of("doc_summary_file0", "Survey A", "version0", ""));
		rows = browser.post("/doc_list/pd_preview_batch_upload", fields.toArray(new String[0]));
		assertTrue(rows.body.contains("name=\"doc_summary_file0\" value=\"Survey A\"") && !rows.body.contains("A value is required."), rows.body);
	}

	/** Security parameters: the confidentiality levels are listed; a level's new label is saved and shown; its watermark page opens. */
	@Test
	void adminSetsSecurityParametersAndWatermark() throws Exception {
		Company company = TestWeb.newCompany("secpar");
		TestWeb browser = admin(company);
		browser.get("/secpar/doc_base");
		TestWeb.Page page = browser.get("/secpar/doc_secure_parameters_set", "confObjID", "1");
		java.util.regex.Matcher level = java.util.regex.Pattern.compile("name=\"confObjLabel_(\\d+)\"").matcher(page.body);
		assertTrue(level.find() && page.body.contains("name=\"addWatermarkFlag\""), page.body);
		assertTrue(!page.body.contains("doc_confidentiality_default_label") && page.body.contains("value=\"Top secret\""), page.body);
		assertTrue(page.body.contains("<th>Confidentiality level</th>") && page.body.contains(">Yes</option>") && !page.body.contains(">Y</option>"), page.body);
		String key = level.group(1);
		String[] parameters = {"obj_id", "1", "confObjLabel_" + key, "Top secret",
				"policyObjKey_" + key, "0", "useDefaultWatermarkLayoutFlag_" + key, "Y", "addWatermarkFlag", "Y", "canPrintFlag", "N",
				"showWatermarkImgFlag", "N", "showWatermarkLabelFlag", "Y", "watermarkLabel", "SECRET", "watermarkLabelPos", "1",
				"watermarkImgPos", "1"};
		browser.post("/secpar/update_doc_secure_parameters_set", parameters);
		page = browser.get("/secpar/doc_secure_parameters_set", "confObjID", "1");
		assertTrue(page.body.contains("value=\"Top secret\"") && page.body.contains("value=\"SECRET\""), page.body);
		assertTrue(page.body.contains("href=\"doc_secure_preview_watermark?obj_id=1\""), page.body);
		// the level's Preview shows its saved watermark
		assertTrue(pdfText(browser.get("/secpar/doc_secure_preview_watermark?obj_id=1")).contains("SECRET"));
		java.util.regex.Matcher set = java.util.regex.Pattern.compile("href=\"(doc_secure_watermark_set\\?setWatermark=1)\"").matcher(page.body);
		assertTrue(set.find(), page.body);
		TestWeb.Page watermark = browser.get("/secpar/" + set.group(1));
		assertTrue(watermark.body.contains("action=\"update_doc_security_watermark_set\""), watermark.body);
		// a PNG image is refused with the kinds that the upload takes
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		TestWeb.Page refused = browser.upload("/secpar/update_doc_security_watermark_set", "watermarkImg", "mark.png", png.toByteArray(),
				TestWeb.formFields(watermark.body, "update_doc_security_watermark_set", "", ""));
		assertTrue(refused.body.contains("The image must be a GIF, BMP or JPG file."), refused.body);
		// the form's Preview shows the shipped sample as a PDF with the level's watermark label
		assertTrue(page.body.contains("name=\"for_preview\""), page.body);
		TestWeb.Page preview = browser.post("/secpar/update_doc_secure_parameters_set",
				java.util.stream.Stream.concat(java.util.Arrays.stream(parameters), java.util.stream.Stream.of("for_preview", "Preview")).toArray(String[]::new));
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(preview.bytes)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Watermark preview") && text.contains("SECRET"), text);
		}
		// the first level, Confidential (key 0), shows its watermark label in the preview as well
		page = browser.get("/secpar/doc_secure_parameters_set", "confObjID", "0");
		String[] first = TestWeb.asShown(page.body, "update_doc_secure_parameters_set");
		java.util.Map<String, String> typed = java.util.Map.of("addWatermarkFlag", "Y", "showWatermarkLabelFlag", "Y", "watermarkLabel", "CONFIDENTIAL");
		for (int i = 0; i < first.length; i += 2) {
			first[i + 1] = typed.getOrDefault(first[i], first[i + 1]);
		}
		preview = browser.post("/secpar/update_doc_secure_parameters_set",
				java.util.stream.Stream.concat(java.util.Arrays.stream(first), java.util.stream.Stream.of("for_preview", "Preview")).toArray(String[]::new));
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(preview.bytes)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(pdf);
			assertTrue(text.contains("CONFIDENTIAL"), text);
		}
		// the first level's own Preview shows its saved watermark, not the label previewed on the form
		assertTrue(page.body.contains("href=\"doc_secure_preview_watermark?obj_id=0\""), page.body);
		assertTrue(!pdfText(browser.get("/secpar/doc_secure_preview_watermark?obj_id=0")).contains("CONFIDENTIAL"));
	}

	/** The text of a PDF that a page sent. */
	static String pdfText(TestWeb.Page page) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(page.bytes)) {
			return new org.apache.pdfbox.text.PDFTextStripper().getText(pdf);
		}
	}
}
