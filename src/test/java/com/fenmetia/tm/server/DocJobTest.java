/*
 * Runs project documents end to end through the container's DocIF bean, against a company created
 * fresh in each test through CompanyIF. Each test builds its own company and writes the project
 * row straight into the table. It then drives links, folders, security policies, the document
 * flow, the holding-documents flag or the doc server's signed upload. Results are checked through
 * the service or through plain SQL. The company and admin helpers come first in each test, since
 * the document calls take the company and the acting user.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Project documents through the calls ProjectDocWIF makes. ProjectIF.createProject reads the
 * licence, so the project row is written directly.
 */
class DocJobTest {
	private final JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
	private final DocIF docIF = TestContext.bean(DocIF.class);

	/**
	 * The Domain object carries only its ID and is not stored; createCompany returns a key, which
	 * findCompany turns back into the full company.
	 */
	private Company company(String name) throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_" + name);
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", name);
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		return companyIF.findCompany(companyIF.createCompany(domain, cfs));
	}

	private User admin(Company company) {
		// Loads the admin user that company creation made, then fills in its computed roles and
		// the company's language before any service call uses it.
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		return admin;
	}

	private int project(Company company, int project) {
		// Returns the key it was given, so a single call can both insert the project and name it.
		jdbc.update("INSERT INTO project (company_key, proj_obj_key) VALUES (?, ?)", company.getCompanyKey(), project);
		return project;
	}

	/**
	 * pd_do_add_folder, pd_do_add_href into it, then pd_do_upd_href: the link sits in the folder's
	 * listing under its name and keeps the changed address.
	 */
	@Test
	void userAddsLinkInFolderAndChangesIt() throws Exception {
		Company company = company("docjob");
		User admin = admin(company);
		int project = project(company, 87001);
		FormSetting folderFs = new FormSetting();
		folderFs.put("name", "References");
		int folder = docIF.createProjFolder(admin, company, project, project, folderFs, null);
		FormSetting hrefFs = new FormSetting();
		hrefFs.put("name", "Code of practice");
		hrefFs.put("url", "https://example.org/cop");

		// The link goes into the folder rather than the project root, so the listing below is read
		// by the folder key.
		int href = docIF.createProjHref(admin, company, project, folder, hrefFs, null);
		FormSetting updFs = new FormSetting();
		updFs.put("name", "Code of practice");
		updFs.put("url", "https://example.org/cop-2");
		// The update is given the freshly loaded doc; the name stays the same and only the address
		// changes.
		docIF.updateProjHref(null, admin, company, docIF.getDoc(company, href), updFs);

		List<Doc> listed = docIF.getDocsByParentKey(company, folder);
		assertEquals(List.of(href), listed.stream().map(Doc::getDocObjKey).toList());
		Doc link = docIF.getDoc(company, href);
		assertEquals(AppConstants.DOC_TYPE_HREF, link.getDocType());
		assertEquals("Code of practice", link.getDocSummary());
		// The address is kept in the app short data field, and the name is kept as the summary.
		assertEquals("https://example.org/cop-2", link.getAppShortData());
		assertEquals(folder, link.getParentObjKey());
		// findDocs takes its extra condition as SQL text that starts with AND, built here from the
		// folder key.
		assertEquals(List.of(href), docIF.findDocs(company.getCompanyKey(), project, " AND d.parent_obj_key = " + folder).stream()
				.map(Doc::getDocObjKey).toList());
	}

	/** The view and download of a document under the security module read the policy the document carries. */
	@Test
	void documentCarriesItsSecurityPolicy() throws Exception {
		Company company = company("docjob_policy");
		int project = project(company, 87002);
		FormSetting folderFs = new FormSetting();
		folderFs.put("name", "Secret");
		int folder = docIF.createProjFolder(admin(company), company, project, project, folderFs, null);
		int policy = TestContext.bean(DocSecurityIF.class).createDocSecurityPolicy(null, company.getCompanyKey(), "No download");
		// The policy key is set on the doc row with plain SQL, and the read below must pick it up
		// from there.
		jdbc.update("UPDATE tm_doc SET policy_obj_key = ? WHERE doc_obj_key = ?", policy, folder);

		assertEquals("No download", docIF.getRecentPolicyByDoc(company, null, docIF.getDoc(company, folder)).getName());
	}

	/** enable_doc_flow: the project's process of the document set becomes its doc flow and the set's flow is switched on. */
	@Test
	void docFlowComesFromTheProjectsDocumentProcess() throws Exception {
		Company company = company("docjob_flow");
		int project = project(company, 87003);
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		taskFlowIF.createProcessCategory(company, "Documents");
		ProcessCategory category = taskFlowIF.loadCompanyProcessCategories(company, false, true).stream()
				.filter(c -> "Documents".equals(c.getCategoryName())).findFirst().orElseThrow();
		int processKey = taskFlowIF.createProcess(company, category.getCategoryKey(), "Review", "1", "N", "", "N");
		// The flag arrays run parallel to the two state names, one entry for each state.
		taskFlowIF.createStateDefs(company.getCompanyKey(), processKey, 1, new String[] { "Draft", "Issued" },
				new String[] { "Draft", "Issued" }, "N", new String[] { "N", "Y" }, new String[] { "N", "N" }, new String[] { "N", "N" }, 0);
		// Makes the process the project's default for set 5, which is the set the checks below
		// expect to be switched on.
		jdbc.update("INSERT INTO proj_process (company_key, proj_obj_key, uda_set, process_key, is_default_process_flag) VALUES (?, ?, 5, ?, 'Y')",
				company.getCompanyKey(), project, processKey);

		docIF.enableDocFlow(admin(company), company.getCompanyKey(), project);
		// The column holds a comma list, and the pattern accepts 5 only as a whole entry: "5",
		// "3,5" and "5,7" match, but "15" and "51" do not.
		assertTrue(jdbc.queryForObject("SELECT taskflow_enabled_udasets FROM project WHERE proj_obj_key = ?", String.class, project).matches("(.*,)?5(,.*)?"));
		// Only states that carry a definition are compared, in flow order: Draft, then Issued.
		assertEquals(List.of("Draft", "Issued"), docIF.getProjDocFlow(company.getCompanyKey(), project).getStates().stream()
				.filter(s -> s.getStateDef() != null).map(s -> s.getStateDef().getStateName()).toList());
	}

	/** A project template with documents marks the project, a topic or a task as holding documents (1, 2, 3). */
	@Test
	void projectIsMarkedAsHoldingDocuments() throws Exception {
		Company company = company("docjob_hasdoc");
		int project = project(company, 87004);
		// Passing the project type sets the flag on the project row, which the query then reads as
		// Y.
		docIF.updateHasDocFlag(company.getCompanyKey(), project, AppConstants.OBJ_TYPE_PROJECT, true);
		assertEquals("Y", jdbc.queryForObject("SELECT has_doc FROM project WHERE proj_obj_key = ?", String.class, project));
	}

	/** A link added under a task marks the task as holding documents; moved to the project, it marks the project and clears the task. */
	@Test
	void taskWithADocumentIsMarked() throws Exception {
		Company company = company("docjob_taskdoc");
		int project = project(company, 87006);
		int task = 87007;
		// The obj_ref rows register the project as type 1 and the task as type 3, matching the
		// codes in the previous test's comment; the task starts with has_doc set to N.
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 1), (?, ?, 3)", company.getCompanyKey(), project,
				company.getCompanyKey(), task);
		jdbc.update("INSERT INTO task (company_key, proj_obj_key, task_obj_key, has_doc) VALUES (?, ?, ?, 'N')", company.getCompanyKey(), project, task);
		FormSetting hrefFs = new FormSetting();
		hrefFs.put("name", "Method statement");
		hrefFs.put("url", "https://example.org/ms");
		// The link is created with the task as its parent, and this turns the task's flag to Y.
		int href = docIF.createProjHref(admin(company), company, project, task, hrefFs, null);
		assertEquals("Y", jdbc.queryForObject("SELECT has_doc FROM task WHERE task_obj_key = ?", String.class, task));

		FormSetting moveFs = new FormSetting();
		// The move target is the project key, given as text in the form.
		moveFs.put("target_key", String.valueOf(project));
		docIF.moveDoc(admin(company), company, null, docIF.getDoc(company, href), moveFs, null);
		// After the move the old parent's flag is cleared and the new parent's flag is set, so
		// both are checked.
		assertEquals("N", jdbc.queryForObject("SELECT has_doc FROM task WHERE task_obj_key = ?", String.class, task));
		assertEquals("Y", jdbc.queryForObject("SELECT has_doc FROM project WHERE proj_obj_key = ?", String.class, project));
	}

	/** doc_server_setup "produce", then an upload to the doc server: its info goes out signed with the company's key. */
	@Test
	void docServerUploadIsSignedWithTheCompanysKey() throws Exception {
		Company company = company("docjob_dss");
		File dir = new File(TestContext.bean(CompanyIF.class).getCompanyDssDir(company));
		try {
			// Writes the key pair files into the company's doc server folder; the public key file
			// is read back below to check the signature.
			assertTrue(docIF.produceKeyPair(company));
			// The data comes back URL-encoded in the first slot and its Base64 signature in the
			// second; both are decoded before the check.
			String[] signed = docIF.encodeDssDocUploadQueryParam(company, admin(company), null, 87005, 87005, 0);
			Signature signature = Signature.getInstance("DSA");
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "mypubkey.key")))) {
				signature.initVerify((PublicKey) in.readObject());
			}
			// Verifies the DSA signature over the decoded data bytes using the stored public key.
			signature.update(URLDecoder.decode(signed[0], StandardCharsets.UTF_8).getBytes());
			assertTrue(signature.verify(Base64.getDecoder().decode(URLDecoder.decode(signed[1], StandardCharsets.UTF_8))));
		} finally {
			new File(dir, "mypubkey.key").delete();
			new File(dir, "myprikey.key").delete();
		}
	}
}
