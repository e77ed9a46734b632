package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** J34: the kanban board and the new-work-item form of an agile project, through TMServlet. */
class WorkItemWebTest {

	@Test
	void kanbanAndNewWorkItemFormOfAnAgileProject() throws Exception {
		Company company = TestWeb.newCompany("p19_agile");
		FormSetting fs = new FormSetting<>();
		fs.put("proj_name", "Sprinter");
		fs.put("new_project_management_type", "agile");
		int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");

		TestWeb.Page board = browser.get("/p19_agile/p_kanban", "pkey", String.valueOf(projKey));
		assertTrue(board.body.contains("class=\"kanban\"") && board.body.contains("Sprinter")
				&& board.body.contains("data-project=\"" + projKey + "\""), board.body);
		TestWeb.Page form = browser.get("/p19_agile/proj_add_new_work_item", "parentObjKey", String.valueOf(projKey));
		assertTrue(form.body.contains("name=\"summary\"") && form.body.contains("restservices/v9/iteration/workitem/" + company.getCompanyKey()), form.body);
	}
}
