package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Drawing lists, transmittals and document queries of a project, through TMServlet. The
 * user opens a document of the project first, which keeps the project as the current one.
 */
class DocReportWebTest {

	static TestWeb inProject(Company company, String domain) throws Exception {
		int folder = DocWebTest.projectFolder(company, "Bridge", "Drawings");
		TestWeb browser = DocWebTest.admin(company);
		browser.get("/" + domain + "/pd_view_doc", "dkey", String.valueOf(folder));
		return browser;
	}

	/** A saved drawing list shows its item on the drawing-list page; applied, it lists the project's link. */
	@Test
	void userSavesDrawingList() throws Exception {
		Company company = TestWeb.newCompany("dl");
		TestWeb browser = inProject(company, "dl");
		// the list's documents are picked by name: All documents stores the query that selects every document
		TestWeb.Page setupNew = browser.get("/dl/pd_drawingdoc_setup");
		java.util.regex.Matcher all = java.util.regex.Pattern.compile("<option value=\"(\\d+)\">All documents</option>").matcher(setupNew.body);
		assertTrue(setupNew.body.contains("action=\"pd_drawingdoc_save\"") && all.find(), setupNew.body);
		browser.post("/dl/pd_drawingdoc_save", java.util.stream.Stream.concat(
				java.util.stream.Stream.of(TestWeb.formFields(setupNew.body, "pd_drawingdoc_save", "", "")),
				java.util.stream.Stream.of("report_name", "Main list", "queryby", all.group(1))).toArray(String[]::new));
		assertEquals(List.of("Main list", "*"), new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT report_name, query FROM doc_report WHERE company_key = ?", (r, n) -> List.of(r.getString(1), r.getString(2)), company.getCompanyKey()));
		TestWeb.Page view = browser.get("/dl/pd_drawingdoc_view");
		assertTrue(view.body.contains("pd_drawingdoc_setup"), view.body);
		browser.post("/dl/pd_do_add_href", "name", "Plan A", "url", "https://example.org/a");
		// the list's item leads to its documents, headed by the item's name (not the list's key)
		java.util.regex.Matcher item = java.util.regex.Pattern.compile("href=\"(pd_drawingdoc_apply_saved\\?[^\"]*)\">All documents<").matcher(view.body);
		assertTrue(item.find(), view.body);
		TestWeb.Page applied = browser.get("/dl/" + item.group(1));
		assertTrue(applied.body.contains("<td>Plan A</td>") && applied.body.contains("<h3>All documents</h3>"), applied.body);
		// the page's print link: the list as a PDF from the shipped report template
		assertTrue(applied.body.contains("pd_report_print_drawinglist?file_type=6"), applied.body);
		TestWeb.Page pdf = browser.get("/dl/pd_report_print_drawinglist", "file_type", "6");
		assertTrue(pdf.body.startsWith("%PDF"), pdf.body);
		// the list's page shows archived documents when asked (doc_set_view brings the user back to it)
		TestWeb.Page archived = browser.post("/dl/doc_set_view", java.util.stream.Stream.concat(
				java.util.stream.Stream.of(TestWeb.formFields(view.body, "doc_set_view", "", "")), java.util.stream.Stream.of("proj_show_archived", "true"))
				.toArray(String[]::new));
		assertTrue(archived.body.contains("<option value=\"true\" selected>") && archived.body.contains("pd_drawingdoc_setup"), archived.body);
		// the saved list's setup updates it under its new name
		TestWeb.Page setup = browser.get("/dl/pd_drawingdoc_setup");
		assertTrue(setup.body.contains("action=\"pd_drawingdoc_update\""), setup.body);
		browser.post("/dl/pd_drawingdoc_update", java.util.stream.Stream.concat(
				java.util.stream.Stream.of(TestWeb.formFields(setup.body, "pd_drawingdoc_update", "", "")),
				java.util.stream.Stream.of("report_name", "Site list", "queryby", all.group(1))).toArray(String[]::new));
		assertEquals("Site list", new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT report_name FROM doc_report WHERE company_key = ?", String.class, company.getCompanyKey()));
	}

	/** The transmittal list and the form of a new transmittal. */
	@Test
	void userOpensTransmittals() throws Exception {
		Company company = TestWeb.newCompany("drep_tr");
		TestWeb browser = inProject(company, "drep_tr");
		TestWeb.Page list = browser.get("/drep_tr/pd_show_transmittal_list");
		assertTrue(list.body.contains("pd_create_transmittal_info"), list.body);
		TestWeb.Page form = browser.get("/drep_tr/pd_create_transmittal_info");
		assertTrue(form.body.contains("action=\"pd_create_transmittal_select\""), form.body);
	}

	/**
	 * A transmittal made through its pages (fields, a document with parts and sheets) is listed,
	 * shown, mailed to an extra address and printed as a PDF.
	 */
	@Test
	void userCreatesMailsAndPrintsTransmittal() throws Exception {
		TestMail.start();
		Company company = TestWeb.newCompany("trm");
		int folder = DocWebTest.projectFolder(company, "Bridge", "Drawings");
		TestWeb browser = DocWebTest.admin(company);
		browser.get("/trm/pd_view_doc", "dkey", String.valueOf(folder));
		browser.post("/trm/pd_do_add_href", "name", "Plan A", "url", "https://example.org/a");
		String doc = String.valueOf(DocWebTest.docKey(company, "Plan A"));
		browser.get("/trm/pd_create_transmittal_info");
		browser.post("/trm/pd_create_transmittal_select", "unit", "Site office", "person", "Lee", "issued_at", "");
		TestWeb.Page docs = browser.post("/trm/pd_create_transmittal_docs_info", "fromManageDoc", "1",
				"add_doc_keys", doc);
		assertTrue(docs.body.contains("action=\"pd_create_transmittal_content\"") && docs.body.contains("Plan A"), docs.body);
		browser.post("/trm/pd_create_transmittal_content", "0_doc_key", doc, "0_parts", "2",
				"0_sheets", "3", "0_currVersion", "", "0_serialNumber", "", "0_docSummary", "Plan A");

		assertTrue(browser.get("/trm/pd_show_transmittal_list").body.contains("Lee"));
		int key = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT report_key FROM doc_report_transmittal WHERE company_key = ?", Integer.class, company.getCompanyKey());
		TestWeb.Page view = browser.get("/trm/pd_view_transmittal", "transmittal_key", String.valueOf(key));
		assertTrue(view.body.contains("Site office") && view.body.contains("Plan A"), view.body);

		assertTrue(browser.get("/trm/pd_transmittal_send_mail", "transmittalKey", String.valueOf(key)).body
				.contains("action=\"pd_do_transmittal_send_mail\""));
		browser.post("/trm/pd_do_transmittal_send_mail", "transmittalKey", String.valueOf(key), "mail_to", "",
				"extra_email_list", "site@example.org", "subject", "Drawings for you", "email_contents", "See list");
		assertEquals("Drawings for you", TestMail.messagesTo("site@example.org").get(0).getSubject());

		TestWeb.Page pdf = browser.get("/trm/pd_report_print_transmittal", "transmittal_key", String.valueOf(key));
		assertTrue(pdf.body.startsWith("%PDF"), pdf.contentType);
	}

	/** A query of managed documents lists the project's documents; the report-document query lists its link. */
	@Test
	void userQueriesManagedDocuments() throws Exception {
		Company company = TestWeb.newCompany("mq");
		TestWeb browser = inProject(company, "mq");
		assertTrue(browser.get("/mq/pd_query_manage_doc").body.contains("action=\"pd_do_query_manage_doc\""));
		TestWeb.Page result = browser.post("/mq/pd_do_query_manage_doc");
		assertTrue(result.body.contains("id=\"pd_query_manage_doc\"") || result.body.contains("pd_do_query_manage_doc"), result.body);
		browser.post("/mq/pd_do_add_href", "name", "Plan A", "url", "https://example.org/a");
		TestWeb.Page report = browser.post("/mq/pd_do_query_report_doc", "condition", "");
		assertTrue(report.body.contains("<td>Plan A</td>"), report.body);
	}
}
