/*
 * Calls the task and iteration REST resources as an app would, signed in as the new company's
 * admin. Fixtures are made through the server beans TaskIF and ProjectIF so the REST reads have
 * something to return. The keys those beans give back are then compared with the keys in the JSON
 * answers.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The task and iteration resources through RestApplication as the apps call them: tasks of a project, iterations of an agile project. */
class WbsRestTest {

	/** A project's tasks listed by /alltasks, one of them read by /companies/{c}/tasks/{t}. */
	@Test
	void appReadsTheTasksOfAProject() throws Exception {
		Company company = TestWeb.newCompany("rtask");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Viaduct");
		FormSetting fs = new FormSetting<>();
		// Both append_task_desc and sda9 carry the description; the read-back below expects it as
		// taskDesc.
		fs.put("append_task_desc", "Set the piers");
		fs.put("sda9", "Set the piers");
		// projKey is passed as the parent together with 1, the pairing these tests use for a task
		// directly under its project.
		int taskKey = TestContext.bean(TaskIF.class).createTask(admin, company, TestContext.bean(ProjectIF.class).getProject(company, projKey),
				projKey, 1, 0, 0, fs, false, null);

		// /alltasks takes company, user and project keys in the path; with one task created, it
		// answers exactly one entry.
		Response all = RestTestClient.basic("/alltasks/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + projKey, admin).get();
		assertEquals(200, all.getStatus());
		JSONArray tasks = new JSONArray(all.readEntity(String.class));
		assertEquals(1, tasks.length());
		assertEquals(taskKey, tasks.getJSONObject(0).getInt("taskObjKey"));

		Response one = RestTestClient.basic("/companies/" + company.getCompanyKey() + "/tasks/" + taskKey, admin).get();
		JSONObject task = new JSONObject(one.readEntity(String.class));
		assertEquals(projKey, task.getInt("projObjKey"));
		assertEquals("Set the piers", task.getString("taskDesc"));

		// The same path without credentials, sent through RestTestClient.request, is refused with
		// 401.
		assertEquals(401, RestTestClient.request("/companies/" + company.getCompanyKey() + "/tasks/" + taskKey).get().getStatus());
	}

	/** An iteration posted for an agile project and listed by it. */
	@Test
	void appPlansAnIterationOfAnAgileProject() throws Exception {
		Company company = TestWeb.newCompany("riter");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		FormSetting fs = new FormSetting<>();
		fs.put("proj_name", "Sprinter");
		// The project is made agile through new_project_management_type, the kind of project the
		// iteration resource is exercised with here.
		fs.put("new_project_management_type", "agile");
		int projKey = TestContext.bean(ProjectIF.class).createProject(admin, company, fs);
		String base = "/v9/iteration/" + company.getCompanyKey() + "/" + admin.getUserKey();

		JSONObject iteration = new JSONObject().put("companyKey", company.getCompanyKey()).put("projObjKey", projKey)
				.put("iterationName", "Sprint 1").put("createdBy", admin.getUserKey());
		// The iteration resource takes a JSON array, so the one iteration is wrapped in a
		// one-element array. The answer is an array whose first entry carries the new
		// iterationObjKey.
		Response posted = RestTestClient.basic(base, admin).post(Entity.entity(new JSONArray().put(iteration).toString(), MediaType.APPLICATION_JSON));
		assertEquals(200, posted.getStatus());
		int key = new JSONArray(posted.readEntity(String.class)).getJSONObject(0).getInt("iterationObjKey");
		assertTrue(key > 0);

		// Appending the project key to the same base lists that project's iterations.
		JSONArray listed = new JSONArray(RestTestClient.basic(base + "/" + projKey, admin).get().readEntity(String.class));
		assertEquals(1, listed.length());
		assertEquals("Sprint 1", listed.getJSONObject(0).getString("iterationName"));
	}
}
