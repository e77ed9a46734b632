/*
 * Drives the topic service the way the topic web requests do. It covers creating a topic under a
 * project, archiving it, updating it with forms that leave fields out, copying it, and the summary
 * unique-constraint lookup. The first test builds its domain, company and project from raw rows.
 * The rest use TestWeb's company and project helpers, and one posts a custom field definition
 * through a logged-in browser. Whenever a test changes project rows by SQL, it drops the cached
 * object before the next getProject so the change is read.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** TopicWIF p_do_add_topic / topic archive → TopicIF: a project manager adds a topic under the project and archives it. */
class TopicJobTest {

	@Test
	void managerAddsATopicUnderTheProjectAndArchivesIt() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The domain row as the admin domain's adm_add_domain stores it; its creation is licence-bound.
		jdbc.update("INSERT INTO domain (domain_id, domain_name, domain_type, domain_status, language) VALUES ('tbtp', 'tbtp.example', 'TM_ASP', 'A', 'us')");
		// Runs between the domain insert and getDomainByDomainID, so the lookup can see the new
		// "tbtp" row.
		TestContext.bean(DomainIF.class).setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Domain domain = TestContext.bean(DomainIF.class).getDomainByDomainID("tbtp");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "Topic Job Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// ProjectIF.createProject reads the licence; its rows (project, obj_ref, task number, usage) stand in its place.
		int projKey = 910101;
		// Unlike the task test's project row, this one sets is_three_tier to "Y". Its key is
		// 910101, apart from that test's 910001.
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_name, proj_owner_key, project_management_type, is_three_tier) VALUES (?, ?, 'Build', ?, 'traditional', 'Y')",
				company.getCompanyKey(), projKey, admin.getUserKey());
		jdbc.update("INSERT INTO proj_task_no (company_key, proj_obj_key, task_no) VALUES (?, ?, 0)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 1)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO usage (company_key, proj_obj_key) VALUES (?, ?)", company.getCompanyKey(), projKey);
		Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);

		TopicIF topicIF = TestContext.bean(TopicIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("topic_summary", "Foundations");
		// Only topic_summary is in the form. The summary read back and the project's topic list
		// together show the topic was stored under this project.
		int topicKey = topicIF.createTopic(admin, company, project, fs);
		assertEquals("Foundations", topicIF.getTopic(company, topicKey).getTopicBase().getTopicSummary());
		assertTrue(topicIF.getTopics(projKey).stream().anyMatch(t -> t.getTopicObjKey() == topicKey));

		FormSetting afs = new FormSetting<>();
		// The archive request names its topics through "topicmove", holding the topic key as a
		// string.
		afs.put("topicmove", String.valueOf(topicKey));
		// As p_do_add_topic does, drop the cached project; the archive request loads it afresh.
		TestContext.bean(ObjIF.class).removeCachedObject(company.getCompanyKey(), projKey);
		// The project passed here is read after the cache drop, not the one loaded before the
		// topic existed.
		topicIF.setTopicsArchived(admin, company, TestContext.bean(ProjectIF.class).getProject(company, projKey), afs);
		assertTrue(topicIF.getTopicBase(company.getCompanyKey(), topicKey).isArchived());
	}

	/** A topic update whose form leaves out is_milestone_flag keeps the topic a milestone. */
	@Test
	void updateWithoutTheMilestoneFieldKeepsTheFlag() throws Exception {
		Company company = TestWeb.newCompany("mls");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Quay");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		TopicIF topicIF = TestContext.bean(TopicIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("topic_summary", "Handover");
		fs.put("is_milestone_flag", "Y");
		int topicKey = topicIF.createTopic(admin, company, projectIF.getProject(company, projKey), fs);
		FormSetting ufs = new FormSetting<>();
		ufs.put("topic_summary", "Handover review");
		// The current topic base is read fresh and passed in. The update form holds only the new
		// summary, and the topic must still be a milestone afterwards.
		topicIF.updateTopic(admin, company, projectIF.getProject(company, projKey), topicIF.getTopicBase(company.getCompanyKey(), topicKey), false, ufs);
		assertTrue(topicIF.getTopicBase(company.getCompanyKey(), topicKey).isMilestone());
	}

	/** A topic update whose form posts no access lists keeps the topic's organisation list. */
	@Test
	void updateWithoutAccessListsKeepsTheOrganisationList() throws Exception {
		Company company = TestWeb.newCompany("tacc");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Harbour");
		// Topic access checking is switched on for the project by SQL. The cached object is
		// dropped so that the project read next carries the flag.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE project SET check_topic_access = 'Y' WHERE proj_obj_key = ?", projKey);
		TestContext.bean(ObjIF.class).removeCachedObject(company.getCompanyKey(), projKey);
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		TopicIF topicIF = TestContext.bean(TopicIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("topic_summary", "Berths");
		// access_list_all "N" with a user list and an organisation list "7". The assertion after
		// creation shows "7" was stored.
		fs.put("access_list_all", "N");
		fs.put("access_list", "admin");
		fs.put("org_access_list", "7");
		int topicKey = topicIF.createTopic(admin, company, projectIF.getProject(company, projKey), fs);
		assertEquals("7", topicIF.getTopicBase(company.getCompanyKey(), topicKey).getOrgAccessList());
		FormSetting ufs = new FormSetting<>();
		ufs.put("topic_summary", "Berths east");
		// The update form posts no access fields; the organisation list must still read "7"
		// afterwards.
		topicIF.updateTopic(admin, company, projectIF.getProject(company, projKey), topicIF.getTopicBase(company.getCompanyKey(), topicKey), false, ufs);
		assertEquals("7", topicIF.getTopicBase(company.getCompanyKey(), topicKey).getOrgAccessList());
	}

	/** A topic made as a copy of another takes its custom field values, so the unique constraint on that field refuses it. */
	@Test
	void copiedTopicIsCheckedForUniqueness() throws Exception {
		Company company = TestWeb.newCompany("tclone");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Dock");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/tclone/p_set_proj", "pkey", String.valueOf(projKey));
		// Defines a custom field named Berth at uda level 1, set 1, type 2, through the project
		// admin request, so it exists before any topic is made.
		browser.post("/tclone/pu_do_add_uda", "uda_level", "1", "uda_set", "1", "uda_type", "2", "uda_name", "Berth");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		// The new field's reference number is read from the project's topic field order. It
		// becomes both the unique-constraint value for set 1 and the "uda" form key.
		int refNo = projectIF.getProject(company, projKey).getProjUda().getTopicUdaOrder().get(0).getUdaRefNo();
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE project SET udaset1_unique_constraint = ? WHERE proj_obj_key = ?",
				String.valueOf(refNo), projKey);
		TestContext.bean(ObjIF.class).removeCachedObject(company.getCompanyKey(), projKey);
		TopicIF topicIF = TestContext.bean(TopicIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("topic_summary", "Berth 1");
		fs.put("uda" + refNo, "B1");
		// The source topic stores "B1" in the constrained field.
		int source = topicIF.createTopicIsConvection(admin, company, projectIF.getProject(company, projKey), fs, false);
		FormSetting copy = new FormSetting<>();
		copy.put("topic_summary", "Berth 2");
		// The copy form gives no custom field value, only cloneTopicKey. The refusal therefore
		// comes from the value taken over from the source topic.
		copy.put("cloneTopicKey", String.valueOf(source));
		assertThrows(ValidationException.class,
				() -> topicIF.createTopicIsConvection(admin, company, projectIF.getProject(company, projKey), copy, false));
		// The service writes "showIgnoreUniqueBt" into the copy's form before throwing, so the
		// caller's form carries that flag after the refusal.
		assertEquals("Y", copy.getValue("showIgnoreUniqueBt"));
	}

	/** The topic unique-constraint check on the summary finds a topic whose summary holds a quote. */
	@Test
	void uniqueChecksFindASummaryWithAQuote() throws Exception {
		Company company = TestWeb.newCompany("tuniq");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Pier");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		FormSetting fs = new FormSetting<>();
		// The stored summary holds an apostrophe. The same string, quote included, is later passed
		// to the unique-constraint check.
		fs.put("topic_summary", "O'Neil wharf");
		TestContext.bean(TopicIF.class).createTopic(admin, company, projectIF.getProject(company, projKey), fs);
		Project project = projectIF.getProject(company, projKey);
		// The summary "O'Neil wharf" goes in with the column code "2000". A false result is what
		// this test takes as the check having found the stored topic.
		assertFalse(projectIF.validateUniqueConstraint(company.getCompanyKey(), project, admin.getResourceBundle(), java.util.List.of(0),
				new String[40], null, "2000", 1, "O'Neil wharf", new java.util.ArrayList(), new java.util.ArrayList()));
	}
}
