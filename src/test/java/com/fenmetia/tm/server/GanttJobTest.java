/*
 * Builds a company and a project by hand, adds one task through TaskIF, and then reads the
 * project's two-tier Gantt tree through GanttIF to find that task. The domain and project rows are
 * written with plain SQL and then loaded through the services, so those rows must hold what the
 * services read. After the task is added, the project is dropped from the cache and loaded again,
 * so the tree is built from the project as it stands after the insert.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** GanttWIF p_gantt_chart_view → GanttIF: the Gantt tree of a two-tier project lists a task added to it. */
class GanttJobTest {

	@Test
	void ganttTreeOfTheProjectShowsItsNewTask() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The domain row as the admin domain's adm_add_domain stores it; its creation is licence-bound.
		jdbc.update("INSERT INTO domain (domain_id, domain_name, domain_type, domain_status, language) VALUES ('tbgt', 'tbgt.example', 'TM_ASP', 'A', 'us')");
		// Loads the domain rows so that the lookup below finds the one just inserted.
		TestContext.bean(DomainIF.class).setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Domain domain = TestContext.bean(DomainIF.class).getDomainByDomainID("tbgt");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "Gantt Job Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// ProjectIF.createProject reads the licence; its rows (project, obj_ref, task number, usage) stand in its place.
		int projKey = 910201;
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_name, proj_owner_key, project_management_type, gantt_enabled_flag) VALUES (?, ?, 'Build', ?, 'traditional', 'Y')",
				company.getCompanyKey(), projKey, admin.getUserKey());
		// The task number counter starts at 0, next to the object reference of type 1 and a usage
		// row for the project.
		jdbc.update("INSERT INTO proj_task_no (company_key, proj_obj_key, task_no) VALUES (?, ?, 0)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 1)", company.getCompanyKey(), projKey);
		jdbc.update("INSERT INTO usage (company_key, proj_obj_key) VALUES (?, ?)", company.getCompanyKey(), projKey);
		Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);

		TaskIF taskIF = TestContext.bean(TaskIF.class);
		FormSetting fs = new FormSetting<>();
		fs.put("task_desc", "Pour the foundation");
		fs.put("sda9", "Pour the foundation");
		int taskKey = taskIF.createTask(admin, company, project, projKey, 1, 0, 0, fs, false, null);

		// As p_do_add_task does, drop the cached project; the Gantt screen loads it afresh.
		ProjectIF projectIF = TestContext.bean(ProjectIF.class);
		projectIF.removeCachedProject(company.getCompanyKey(), projKey);
		project = projectIF.getProject(company, projKey);
		GanttIF ganttIF = TestContext.bean(GanttIF.class);
		Map<String, String> numberToTaskKey = new HashMap<>();
		Map<String, TaskBase> taskBases = new HashMap<>();
		// The call fills the maps passed in; numberToTaskKey maps each task number to its task key
		// as text, which the second check reads.
		List<TMNodeInfoGantt> rows = ganttIF.show2TiersCompleteTreeList(company, project, admin, numberToTaskKey,
				new HashMap<>(), taskBases, new HashMap<>(), ganttIF.computeCurrentScheduleDraft(company, project.getProjBase()), new ArrayList<>());

		assertTrue(rows.stream().anyMatch(r -> r.getNodeObjKey() == taskKey));
		assertTrue(numberToTaskKey.containsValue(String.valueOf(taskKey)));
	}
}
