package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.MarsIF;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The XML exports of xml/*.wm through the jobs that render them (the template export's project.xml is in ProjectSetupWebTest). */
class XmlExportWebTest {

	/** The issue-type designer's fields for a state-mode type with states Open and Done and one priority High. */
	static String[] typeFields(String name, String newObjKey) {
		return new String[] { "typeName", name, "typeDetail", "pipes", "issueTypeCodingNo", "", "processing_mode", "S",
				"action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "addStatusRowNum", "1,2", "stateSelector",
				"0,2", "status_selection1", "Open", "status_description1", "", "status_selection2", "Done", "status_description2",
				"", "priorityRowNum", "1", "priority_name_selection_1", "High", "priority_description_selection_1", "",
				"priority_archived_flag_selection_1", "N", "newObjKey", newObjKey };
	}

	/** The issue type export (mars_issue_type_export_template) sends the type as XML with its states and priority. */
	@Test
	void adminExportsIssueType() throws Exception {
		Company c = TestWeb.newCompany("itx");
		TestWeb browser = new TestWeb();
		browser.login(c, "admin", "12345");
		browser.post("/itx/mars_add_issue_type", typeFields("Leak & drip", "0"));
		int key = TestContext.bean(MarsIF.class).getIssueTypeKeyByIssueName(c.getCompanyKey(), "Leak & drip");
		TestWeb.Page xml = browser.get("/itx/mars_issue_type_export_template", "issueTypeKey", String.valueOf(key));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.bytes));
		assertTrue(doc.getElementsByTagName("issue_type_name").item(0).getTextContent().equals("Leak & drip"), xml.body);
		assertTrue(doc.getElementsByTagName("state_def").getLength() >= 2
				&& doc.getElementsByTagName("summary").item(0).getTextContent().equals("High"), xml.body);
	}

	/** The exported XML read back: the import step keeps the parsed file under a new key, the save makes a new type from it. */
	@Test
	void adminImportsExportedIssueType() throws Exception {
		Company c = TestWeb.newCompany("iti");
		TestWeb browser = new TestWeb();
		browser.login(c, "admin", "12345");
		browser.post("/iti/mars_add_issue_type", typeFields("Leak", "0"));
		MarsIF marsIF = TestContext.bean(MarsIF.class);
		byte[] xml = browser.get("/iti/mars_issue_type_export_template", "issueTypeKey",
				String.valueOf(marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Leak"))).bytes;
		TestWeb.Page preview = browser.upload("/iti/mars_setting_issue_add_type", "import_file", "Leak.xml", xml, "isImport", "Y");
		Matcher key = Pattern.compile("name=\"newObjKey\" value=\"(\\d+)\"").matcher(preview.body);
		assertTrue(key.find(), preview.body);
		browser.post("/iti/mars_add_issue_type_from_xml", typeFields("Leak copy", key.group(1)));
		assertTrue(marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), "Leak copy") > 0);
	}
}
