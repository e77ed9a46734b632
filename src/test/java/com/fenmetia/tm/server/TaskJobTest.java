/*
 * Drives the task service with the calls the task web requests make. It creates a task under a
 * project, reads it back and archives it, reads a task of an SP project in its SP form, and runs
 * the CSV uniqueness check on an update row. The first test builds its domain, company and project
 * rows over JDBC. The other two use TestWeb's helpers. Every task here is made by createTask with
 * a form whose task_desc and sda9 hold the same text.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** TaskWIF p_do_add_task / p_set_task_archived → TaskIF: a project member adds a task and archives it. */
class TaskJobTest {

	@Test
	void userAddsATaskUnderTheProjectAndArchivesIt() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The domain row as the admin domain's adm_add_domain stores it; its creation is licence-bound.
		jdbc.update("INSERT INTO domain (domain_id, domain_name, domain_type, domain_status, language) VALUES ('tbtk', 'tbtk.example', 'TM_ASP', 'A', 'us')");
		// Runs after the domain insert and before getDomainByDomainID, so the lookup can see the
		// new "tbtk" row.
		TestContext.bean(DomainIF.class).setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Domain domain = TestContext.bean(DomainIF.class).getDomainByDomainID("tbtk");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "Task Job Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		// The test relies on each new company having a user with id "admin"; that user owns the
		// project rows below.
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// ProjectIF.createProject reads the licence; its rows (project, obj_ref, task number, usage) stand in its place.
		int projKey = 910001;
		// The fixed key 910001 is used as the project, the obj_ref object and the key in
		// proj_task_no and usage. All four rows must be present before getProject reads the
		// project.
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_name, proj_owner_key, project_management_type) VALUES (?, ?, 'Build', ?, 'traditional')",
				company.getCompanyKey(), projKey, admin.getUserKey());
		// The task number row starts at 0.
		jdbc.update("INSERT INTO proj_task_no (company_key, proj_obj_key, task_no) VALUES (?, ?, 0)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 1)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO usage (company_key, proj_obj_key) VALUES (?, ?)", company.getCompanyKey(), projKey);
		Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);

		TaskIF taskIF = TestContext.bean(TaskIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("task_desc", "Pour the foundation");
		fs.put("sda9", "Pour the foundation");
		// projKey is passed both inside the project and as the parent key. The assertions below
		// check that the task's parent object key is the project and that loadTasksByParent lists
		// it.
		int taskKey = taskIF.createTask(admin, company, project, projKey, 1, 0, 0, fs, false, null);

		TaskBase created = taskIF.getTaskBase(company.getCompanyKey(), taskKey);
		assertEquals(projKey, created.getParentObjKey());
		assertTrue(taskIF.loadTasksByParent(projKey, 0).stream().anyMatch(t -> t.getTaskObjKey() == taskKey));

		FormSetting afs = new FormSetting<>();
		// The archive request names its tasks through "taskmove", holding the task key as a
		// string. setTaskArchived then reads the flag back through getTaskBase.
		afs.put("taskmove", String.valueOf(taskKey));
		taskIF.setTaskArchived(company, admin, project, afs, 0);
		assertTrue(taskIF.getTaskBase(company.getCompanyKey(), taskKey).isArchived());
	}

	/** A task added to a research (SP) project is read back through getTaskBase in its SP form. */
	@Test
	void taskOfAnSPProjectIsReadInItsSPForm() throws Exception {
		Company company = TestWeb.newCompany("sptk");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		FormSetting<?> pfs = new FormSetting<>();
		pfs.put("proj_name", "Sensor research");
		pfs.put("proj_owner_id", "admin");
		// is_sp_proj_flag "Y" makes this an SP project. The dates and management type are the
		// other fields this createProject call is given.
		pfs.put("is_sp_proj_flag", "Y");
		pfs.put("proj_start_date", "2024-01-01");
		pfs.put("proj_end_date", "2024-12-31");
		pfs.put("new_project_management_type", "gantt_disabled");
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		int projKey = projectIF.createProject(admin, company, pfs);

		TaskIF taskIF = TestContext.bean(TaskIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("task_desc", "Calibrate the sensors");
		fs.put("sda9", "Calibrate the sensors");
		int taskKey = taskIF.createTask(admin, company, projectIF.getProject(company, projKey), projKey, 1, 0, 0, fs, false, null);

		TaskBase read = taskIF.getTaskBase(company.getCompanyKey(), taskKey);
		// The failure message is the class actually returned, so a plain TaskBase shows up in the
		// report.
		assertTrue(read instanceof SPTaskBase, read.getClass().getName());
		assertEquals(taskKey, read.getTaskObjKey());
	}

	/** An update row that repeats its own task's value of a unique field (SDA 9) does not clash with that task. */
	@Test
	void updateRowDoesNotClashWithItsOwnTask() throws Exception {
		Company company = TestWeb.newCompany("uniq");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Wharf");
		// Makes column code "10009" unique for uda set 0, the same code passed as the second
		// column below. The cached project is dropped next so that getProject reads the new
		// setting.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE project SET udaset0_unique_constraint = '10009' WHERE proj_obj_key = ?", projKey);
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		projectIF.removeCachedProject(company.getCompanyKey(), projKey);
		TaskIF taskIF = TestContext.bean(TaskIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("task_desc", "Moor");
		fs.put("sda9", "Moor");
		int taskKey = taskIF.createTask(admin, company, projectIF.getProject(company, projKey), projKey, 1, 0, 0, fs, false, null);
		// Dropped again after createTask so that the project read next knows the new task's WBS
		// code, which the row uses to point at that task.
		projectIF.removeCachedProject(company.getCompanyKey(), projKey);
		Project project = projectIF.getProject(company, projKey);
		// The row's first cell pairs the task's WBS code with "Moor", the value the task already
		// has. The second cell is "1".
		Vector<Object> row = new Vector<>(List.of(List.of(project.getWBSCodeByObjKey(taskKey), "Moor"), "1"));
		HashMap conflictDB = new HashMap();
		// The second column code matches the constraint set above. An empty conflictDB means the
		// row was not reported against its own task; its contents are printed if the check fails.
		taskIF.validateCsvTasksUnique(company.getCompanyKey(), 0, project, false, List.of(row), List.of("10101010", "10009"), new HashMap(), conflictDB);
		assertTrue(conflictDB.isEmpty(), conflictDB.toString());
	}
}
