/*
 * Checks the task DAO against the test database. Project, user and object-reference rows are
 * written directly with JDBC. A task is then created through the DAO bean and loaded back by task
 * and company key. Its description is changed, saved and read back again.
 */
package com.fenmetia.tm.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.TaskBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class TaskDaoTest {

	/**
	 * Company, project and user use one key value, and the task key is different. This gives the
	 * two obj_ref rows below, typed 2 and 3, different obj_key values.
	 */
	private static final int COMPANY = 86001;
	private static final int PROJECT = 86001;
	private static final int USER = 86001;
	private static final int TASK = 86002;

	@Test
	void createdTaskLoadsBackAndSavedChangeIsReadBack() {
		JdbcTemplate jdbc = new JdbcTemplate(TestDatabase.dataSource());
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name) VALUES (?, ?, 'P86001', 'Project')",
				COMPANY, PROJECT);
		jdbc.update("INSERT INTO tm_user (user_key, company_key, user_id, user_name, org_obj_key, org_type)"
				+ " VALUES (?, ?, 'u86001', 'User', 0, 0)", USER, COMPANY);
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 2)", COMPANY, PROJECT);
		jdbc.update("INSERT INTO obj_ref (company_key, obj_key, obj_type) VALUES (?, ?, 3)", COMPANY, TASK);
		TaskDaoIF dao = TestContext.bean(TaskDaoIF.class);
		// A String variable holding null keeps the sixty null arguments below short and typed as
		// String.
		String n = null;
		// as TaskIFImpl.createTask does for a new task directly under its project
		dao.createTask(TASK, COMPANY, PROJECT, PROJECT, 1, 0, 0, USER, USER, "T000001", "First task",
				"", "", "", "", 0, 0, 0, 1, -999,
				n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n,
				n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n,
				n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n,
				"", "N", TASK + 10000, "", "");

		TaskBase task = dao.loadTask(TASK, COMPANY);
		assertEquals(TASK, task.getTaskObjKey());
		assertEquals("T000001", task.getTaskId());
		assertEquals("First task", task.getTaskDesc());
		// Parent and project both come back as PROJECT because createTask was given PROJECT twice,
		// for a task directly under its project.
		assertEquals(PROJECT, task.getParentObjKey());
		assertEquals(PROJECT, task.getProjObjKey());

		// Only the description changes, so the reload shows that saveTask writes back a field of a
		// loaded TaskBase.
		task.setTaskDesc("Renamed task");
		dao.saveTask(task);
		assertEquals("Renamed task", dao.loadTask(TASK, COMPANY).getTaskDesc());
	}
}
