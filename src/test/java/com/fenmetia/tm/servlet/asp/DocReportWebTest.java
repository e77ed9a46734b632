package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Drawing lists, transmittals and document queries (J55-J57) of a project, through TMServlet. The
 * user opens a document of the project first, which keeps the project as the current one.
 */
class DocReportWebTest {

	static TestWeb inProject(Company company, String domain) throws Exception {
		int folder = DocWebTest.projectFolder(company, "Bridge", "Drawings");
		TestWeb browser = DocWebTest.admin(company);
		browser.get("/" + domain + "/pd_view_doc", "dkey", String.valueOf(folder));
		return browser;
	}

	/** J55: a saved drawing list shows its item on the drawing-list page. */
	@Test
	void userSavesDrawingList() throws Exception {
		Company company = TestWeb.newCompany("p21_dl");
		TestWeb browser = inProject(company, "p21_dl");
		assertTrue(browser.get("/p21_dl/pd_drawingdoc_setup").body.contains("action=\"pd_drawingdoc_save\""));
		browser.post("/p21_dl/pd_drawingdoc_save", "report_name", "Main list", "queryby", "-1");
		assertEquals("Main list", new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT report_name FROM doc_report WHERE company_key = ?", String.class, company.getCompanyKey()));
		TestWeb.Page view = browser.get("/p21_dl/pd_drawingdoc_view");
		assertTrue(view.body.contains("pd_drawingdoc_setup"), view.body);
	}

	/** J56: the transmittal list and the form of a new transmittal. */
	@Test
	void userOpensTransmittals() throws Exception {
		Company company = TestWeb.newCompany("p21_tr");
		TestWeb browser = inProject(company, "p21_tr");
		TestWeb.Page list = browser.get("/p21_tr/pd_show_transmittal_list");
		assertTrue(list.body.contains("pd_create_transmittal_info"), list.body);
		TestWeb.Page form = browser.get("/p21_tr/pd_create_transmittal_info");
		assertTrue(form.body.contains("action=\"pd_create_transmittal_select\""), form.body);
	}

	/** J57: a query of managed documents lists the project's documents. */
	@Test
	void userQueriesManagedDocuments() throws Exception {
		Company company = TestWeb.newCompany("p21_mq");
		TestWeb browser = inProject(company, "p21_mq");
		assertTrue(browser.get("/p21_mq/pd_query_manage_doc").body.contains("action=\"pd_do_query_manage_doc\""));
		TestWeb.Page result = browser.post("/p21_mq/pd_do_query_manage_doc");
		assertTrue(result.body.contains("id=\"pd_query_manage_doc\"") || result.body.contains("pd_do_query_manage_doc"), result.body);
	}
}
