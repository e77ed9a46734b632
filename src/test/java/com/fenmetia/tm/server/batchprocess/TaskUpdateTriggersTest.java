/*
 * Checks that a TaskUpdateEvent posted through ServerEvents runs the project's trigger rules. It
 * builds a company, a project and two tasks, switches triggers on and writes a rule and one
 * condition straight into the tables, with the second task as the rule's move-to target. It then
 * drops the cached project, posts an event for the first task and reads that task's parent key
 * back from the table.
 */
package com.fenmetia.tm.server.batchprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The TaskUpdateEvents that a batch task update posts after its commit reach the project's triggers. */
class TaskUpdateTriggersTest {

	/** A project rule "task updated: move it under the other task" moves the task of a posted event. */
	@Test
	void postedTaskUpdateRunsTheProjectsTriggers() throws Exception {
		Company company = TestWeb.newCompany("evt");
		int pkey = TestWeb.newProject(company, "Quay");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int task = newTask(company, admin, pkey, "Lay the kerb");
		int target = newTask(company, admin, pkey, "Paving");
		JdbcTemplate db = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The trigger switch is set on the project row by SQL, so the service layer's cached
		// project does not see it until the cache entry is dropped.
		db.update("UPDATE project SET trigger_enabled_flag = 'Y' WHERE proj_obj_key = ?", pkey);
		// The rule key is offset from the project key, so each project gets its own key; for
		// example, pkey 12 gives 9_280_012. The same number is reused as the condition key below.
		db.update("INSERT INTO trigger_rule (rule_obj_key, proj_obj_key, rule_name, apply_for_flag, is_enabled_flag, is_archived_flag,"
				+ " to_moveto_flag, moveto_obj_key) VALUES (?, ?, 'Move updated', 'K', 'Y', 'N', 'Y', ?)", 9_280_000 + pkey, pkey, target);
		db.update("INSERT INTO trigger_condition (cond_obj_key, rule_obj_key, case_on, operator, logical_operator, is_floating_condition_flag,"
				+ " threshold, uda_ref_no, uda_set) VALUES (?, ?, 101, 0, 'A', 'N', '', 0, 0)", 9_280_000 + pkey, 9_280_000 + pkey);
		// Both the flag and the rule were written around the services, so the cached project is
		// dropped so that the event handler reads them fresh.
		TestContext.bean(ProjectIF.class).removeCachedProject(company.getCompanyKey(), pkey);

		// The event carries the task's base record, loaded through TaskIF after both tasks exist.
		ServerEvents.postEvent(pkey, new TaskUpdateEvent(TestContext.bean(TaskIF.class).getTaskBase(company.getCompanyKey(), task)));

		// The rule moved the task when its parent key now equals the rule's moveto_obj_key, which
		// is the "Paving" task.
		assertEquals(target, db.queryForObject("SELECT parent_obj_key FROM task WHERE task_obj_key = ?", Integer.class, task));
	}

	/**
	 * Creates a task through TaskIF and returns the key that createTask gives back. The
	 * description goes into both append_task_desc and sda9.
	 */
	private static int newTask(Company company, User admin, int pkey, String desc) throws Exception {
		FormSetting task = new FormSetting<>();
		task.put("append_task_desc", desc);
		task.put("sda9", desc);
		return TestContext.bean(TaskIF.class).createTask(admin, company, TestContext.bean(ProjectIF.class).getProject(company, pkey), pkey, 1, 0, 0,
				task, false, null);
	}
}
