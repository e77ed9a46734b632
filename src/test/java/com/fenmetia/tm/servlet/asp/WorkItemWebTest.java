/*
 * Tests of the work-item pages of TMServlet, each driving a browser logged in as admin on a
 * company made only for that test. The first makes an agile project through ProjectIF and checks
 * its kanban board and new-work-item form. The second adds a task through the servlet and a work
 * item under it through IterationIF. It then reads the item's detail, edit and attachment pages
 * with one shared field list, and archives the item by a POST whose JSON answer and stored flag
 * are both checked.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** The kanban board and the new-work-item form of an agile project, through TMServlet. */
class WorkItemWebTest {

	@Test
	void kanbanAndNewWorkItemFormOfAnAgileProject() throws Exception {
		Company company = TestWeb.newCompany("wi_agile");
		// Project settings in the shape of a posted form; the agile management type is what gives
		// the project the kanban board requested below.
		FormSetting fs = new FormSetting<>();
		fs.put("proj_name", "Sprinter");
		fs.put("new_project_management_type", "agile");
		// createProject returns the new project's key, which every later request passes as pkey or
		// parentObjKey.
		int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
		TestWeb browser = new TestWeb();
		// Every page below is requested in the session this login opens.
		browser.login(company, "admin", "12345");

		// The body is the assertion message, so a failed check prints the whole page.
		TestWeb.Page board = browser.get("/wi_agile/p_kanban", "pkey", String.valueOf(projKey));
		assertTrue(board.body.contains("class=\"kanban\"") && board.body.contains("Sprinter")
				&& board.body.contains("data-project=\"" + projKey + "\""), board.body);
		TestWeb.Page form = browser.get("/wi_agile/proj_add_new_work_item", "parentObjKey", String.valueOf(projKey));
		// The form's script calls a REST path ending in the company key.
		assertTrue(form.body.contains("name=\"summary\"") && form.body.contains("restservices/v9/iteration/workitem/" + company.getCompanyKey()), form.body);
	}

	/** A task's work item shown, its edit form, its attachment pages, then archived through p_set_work_item_archived. */
	@Test
	void workItemOfATaskIsShownEditedAndArchived() throws Exception {
		Company company = TestWeb.newCompany("wi");
		int projKey = TestWeb.newProject(company, "Harbour");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// p_do_add_task is posted without a project key, yet the task is found under projKey on
		// the next line once this task view of the project has been opened.
		browser.get("/wi/p_view_task0", "pkey", String.valueOf(projKey));
		browser.post("/wi/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Dredge", "sda9", "Dredge");
		// The project's only task is the one just added; its key is kept as text because it goes
		// into form fields.
		String task = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey());
		IterationIF iterationIF = TestContext.bean(IterationIF.class);
		WorkItem item = new WorkItem();
		item.setCompanyKey(company.getCompanyKey());
		item.setProjObjKey(projKey);
		item.setParentObjKey(Integer.parseInt(task));
		item.setSummary("Hire the barge");
		item.setOwnerObjKey(admin.getUserKey());
		// The item is made directly through the service, and the key it returns is what the pages
		// are asked for.
		String key = String.valueOf(iterationIF.createWorkItem(company.getCompanyKey(), admin.getUserKey(), 25, item).getWorkItemObjKey());

		// Alternating name/value pairs, sent unchanged to all four pages below.
		String[] fields = {"parentObjKey", task, "taskObjKey", task, "workItemObjKey", key};
		TestWeb.Page detail = browser.get("/wi/proj_view_work_item_detail", fields);
		assertTrue(detail.body.contains("Hire the barge") && detail.body.contains("Dredge") && detail.body.contains("proj_edit_old_work_item?"), detail.body);
		TestWeb.Page edit = browser.get("/wi/proj_edit_old_work_item", fields);
		assertTrue(edit.body.contains("name=\"workItemObjKey\" value=\"" + key + "\"") && edit.body.contains("value=\"Hire the barge\""), edit.body);
		TestWeb.Page files = browser.get("/wi/proj_view_work_item_attachments", fields);
		// The upload path is built from the company, user, project and work-item keys, in that
		// order.
		assertTrue(files.body.contains("attachment/upload/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + projKey + "/" + key), files.body);
		TestWeb.Page link = browser.get("/wi/proj_view_work_item_attachments_ref", fields);
		assertTrue(link.body.contains("attachment/url/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + projKey + "/" + key), link.body);

		// taskmove carries the work item's key, and the answer is JSON with an isOK flag.
		TestWeb.Page archived = browser.post("/wi/p_set_work_item_archived", "taskmove", key);
		assertTrue(archived.body.contains("\"isOK\":\"Y\""), archived.body);
		// The archived flag is read back from storage, not from the page.
		assertTrue(iterationIF.getSingleWorkItemByWorkItemObjKey(company.getCompanyKey(), admin.getUserKey(), projKey, 0, Integer.parseInt(key)).isArchived());
		// No item named: the code's message, nothing changed.
		TestWeb.Page none = browser.post("/wi/p_set_work_item_unarchived", "taskmove", "");
		assertTrue(none.body.contains("command error"), none.body);
	}
}
