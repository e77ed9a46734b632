/*
 * Checks the Axis2 deployment against the service list in WEB-INF/services.xml, and checks the
 * TMHashService hash against a SHA-256 computed in the test. The first test parses services.xml
 * itself and compares names, classes and operations with TestAxis.configuration(). The second
 * builds a domain, a company and a project by hand, so the hashed fields are known exactly. It
 * then checks both the SOAP answer and the value the service writes back into the project row.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.UserIF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** SOAP through Axis2 as TMAxisServlet deploys it: the services of WEB-INF/services.xml, and TMHashService's hash. */
class HashWSIFJobTest {

	/** Axis2 deploys the 19 services that WEB-INF/services.xml names, each on its service class. */
	@Test
	void servicesOfServicesXmlAreDeployed() throws Exception {
		// The path is relative, so the file is found only when the test runs from the project
		// root.
		NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/services.xml")).getElementsByTagName("service");
		Map<String, String> named = new HashMap<>();
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			// The text of each service's first parameter element is taken as its class name.
			named.put(service.getAttribute("name"), service.getElementsByTagName("parameter").item(0).getTextContent());
		}
		// The count pins the file at 19 services, so adding or removing one means changing this
		// number.
		assertEquals(19, named.size());
		AxisConfiguration axis = TestAxis.configuration();
		// Equal key sets mean Axis deployed exactly the services the file names, no more and no
		// fewer.
		assertEquals(named.keySet(), axis.getServices().keySet());
		for (Map.Entry<String, String> e : named.entrySet()) {
			AxisService service = axis.getService(e.getKey());
			// Each deployed service must use the class the file names and expose at least one
			// operation.
			assertEquals(e.getValue(), service.getParameterValue("ServiceClass"));
			assertTrue(service.getOperations().hasNext(), e.getKey());
		}
		// The hash operation must also be reachable by its SOAP action urn:hash.
		assertNotNull(axis.getService("TMHashService").getOperationByAction("urn:hash"));
	}

	/** Hash of a project over SOAP with the API security token of a user; a wrong password gets no hash. */
	@Test
	void hashesProjectOverSoap() throws Exception {
		// The domain row is created through the DAO, and setupDomains runs before the domain is
		// looked up by its ID.
		TestContext.bean(DomainDaoIF.class).createDomain("soap_hash", "soap_hash", "TM_ASP", "us", "1", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", "Soap Co");
		fs.put("language_support", "1");
		fs.put("named_user_limit", "10");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		// createCompany returns a key, which findCompany turns into the Company object.
		Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID("soap_hash"), fs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The project is inserted by SQL with name Build and ID P1, so the hash input is known
		// exactly. The same key 940801 is used by the SOAP calls and the query below.
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name, proj_owner_key) VALUES (?, ?, 'P1', 'Build', ?)",
				company.getCompanyKey(), 940801, admin.getUserKey());

		String token = APISecurityToken.genSecurityToken(0, "soap_hash", company.getCompanyId(), "admin", "12345", "127.0.0.1", null);
		OMElement answer = TestAxis.call("TMHashService", "hash", "securityToken", token, "companyKey", company.getCompanyKey(),
				"userKey", admin.getUserKey(), "objKey", 940801, "objType", "project");

		// The expected hash is the lowercase hex SHA-256 of the project name followed by its ID:
		// Build and P1 give BuildP1.
		String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("BuildP1".getBytes(StandardCharsets.UTF_8)));
		assertEquals("hashResponse", answer.getLocalName());
		assertEquals(sha256, answer.getFirstElement().getText());
		// The service also stores the hash in the project's uda40 column.
		assertEquals(sha256, jdbc.queryForObject("SELECT uda40 FROM project WHERE company_key = ? AND proj_obj_key = 940801",
				String.class, company.getCompanyKey()));

		String wrong = APISecurityToken.genSecurityToken(0, "soap_hash", company.getCompanyId(), "admin", "wrong", "127.0.0.1", null);
		answer = TestAxis.call("TMHashService", "hash", "securityToken", wrong, "companyKey", company.getCompanyKey(),
				"userKey", admin.getUserKey(), "objKey", 940801, "objType", "project");
		// A refused token gets an answer element with empty text rather than an error message.
		assertEquals("", answer.getFirstElement().getText());
	}
}
