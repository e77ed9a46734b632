/*
 * Exercises the attachment and folder SOAP services through TestAxis.call, which sends named
 * parameters to a deployed Axis2 service and returns the response element. Every call carries an
 * API security token built by APISecurityToken.genSecurityToken from the domain, company and admin
 * credentials. The services answer in the first child's text, sometimes as a plain message and
 * sometimes as JSON with a data array. The first test adds a link and then a file attachment to
 * one project and reads them back in creation order. The second shows each service's refusal text
 * for a bad password.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.CompanyIF;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.axiom.om.OMElement;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Attachments and document folders over SOAP (TMDiAttachmentService, TMAttachmentService, TMFolderService). */
class DocWSIFJobTest {

	/**
	 * createAttachment stores a link on a project; getAttachments lists it. A file sent as the WSDL's base64Binary
	 * content is stored as a file attachment and read back by getAttachmentContentBase64.
	 */
	@Test
	void attachmentIsCreatedListedAndReadOverSoap() throws Exception {
		Company company = TestWeb.newCompany("dws_soap");
		int project = TestWeb.newProject(company, "Bridge");
		// The token binds the domain, the company ID, user admin, the admin's starting password
		// and a loopback address; a wrong field makes the later calls fail the security check.
		String token = APISecurityToken.genSecurityToken(0, "dws_soap", company.getCompanyId(), "admin", "12345", "127.0.0.1", null);

		// attachmentType 1 with a contentUrl and size 0 makes a link attachment; userID is left
		// empty.
		OMElement made = TestAxis.call("TMDiAttachmentService", "createAttachment", "securityToken", token, "userID", "",
				"parentObjKey", project, "parentType", 1, "fileName", "plan", "attachmentName", "Plan", "fileType", "",
				"mimeType", "text/html", "attachmentSize", 0, "contentUrl", "https://example.org/plan", "attachmentType", 1);
		assertEquals("Create Attachment Success!", made.getFirstElement().getText(), made.toString());

		OMElement listed = TestAxis.call("TMAttachmentService", "getAttachments", "securityToken", token,
				"parentObjKey", project, "parentType", 1);
		// getAttachments answers JSON text whose data array holds one object per attachment of the
		// parent.
		JSONArray data = new JSONObject(listed.getFirstElement().getText()).getJSONArray("data");
		assertEquals(1, data.length(), listed.toString());
		assertEquals("https://example.org/plan", data.getJSONObject(0).getString("contentUrl"));
		// Asking for the base64 content of the link attachment gets a message instead of data,
		// since it is not a file attachment.
		assertEquals("not a file type attachment", TestAxis.call("TMAttachmentService", "getAttachmentContentBase64",
				"securityToken", token, "attachmentObjKey", data.getJSONObject(0).getInt("attachmentObjKey")).getFirstElement().getText());

		// The WSDL is fetched over plain HTTP from the Axis address to prove that the dh part is
		// declared as base64Binary, the form the file content is sent in below.
		String wsdl = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestAxis.httpAddress() + "TMDiAttachmentService?wsdl"))
				.build(), BodyHandlers.ofString()).body();
		assertTrue(wsdl.contains("name=\"dh\" nillable=\"true\" type=\"xs:base64Binary\""), wsdl);
		byte[] file = "plan".getBytes(StandardCharsets.UTF_8);
		// attachmentType 2 with a base64 dh makes a file attachment. attachmentName is empty, and
		// the check below finds fileName used as the name.
		made = TestAxis.call("TMDiAttachmentService", "createAttachment", "securityToken", token, "userID", "",
				"parentObjKey", project, "parentType", 1, "fileName", "plan.txt", "attachmentName", "", "fileType", "text/plain",
				"mimeType", "", "attachmentSize", file.length, "contentUrl", "", "attachmentType", 2, "dh", Base64.getEncoder().encodeToString(file));
		assertEquals("Create Attachment Success!", made.getFirstElement().getText(), made.toString());
		// Index 1 picks the second attachment of the project, the file, because the link was
		// created first.
		JSONObject stored = new JSONObject(TestAxis.call("TMAttachmentService", "getAttachments", "securityToken", token,
				"parentObjKey", project, "parentType", 1).getFirstElement().getText()).getJSONArray("data").getJSONObject(1);
		assertEquals("plan.txt", stored.getString("attachmentName"), stored.toString());
		// The stored file sits in the company's attachment directory, named by the attachment key,
		// and holds the raw bytes rather than base64.
		Path path = Paths.get(TestContext.bean(CompanyIF.class).getCompanyAttachmentDir(company), String.valueOf(stored.getInt("attachmentObjKey")));
		assertEquals("plan", Files.readString(path));
		OMElement read = TestAxis.call("TMAttachmentService", "getAttachmentContentBase64", "securityToken", token, "attachmentObjKey", stored.getInt("attachmentObjKey"));
		// Reading it back over SOAP gives the same base64 text that was sent.
		assertEquals(Base64.getEncoder().encodeToString(file), read.getFirstElement().getText());

		OMElement folders = TestAxis.call("TMFolderService", "createFoldersForDocsAndPhotoForProject", "securityToken", token,
				"companyKey", company.getCompanyKey(), "projObjKey", project);
		assertEquals("success", folders.getFirstElement().getText(), folders.toString());
	}

	/** A wrong password is refused by each service with its own answer. */
	@Test
	void wrongPasswordIsRefused() throws Exception {
		Company company = TestWeb.newCompany("soap_bad");
		// Same token fields as a valid token except the password.
		String wrong = APISecurityToken.genSecurityToken(0, "soap_bad", company.getCompanyId(), "admin", "wrong", "127.0.0.1", null);
		// Each service words its refusal differently, so each is checked against its own text. For
		// getAttachments the phrase only has to appear inside a longer answer.
		assertEquals("security token invalid", TestAxis.call("TMAttachmentService", "getAttachmentContentBase64",
				"securityToken", wrong, "attachmentObjKey", 1).getFirstElement().getText());
		assertTrue(TestAxis.call("TMAttachmentService", "getAttachments", "securityToken", wrong, "parentObjKey", 1, "parentType", 1)
				.getFirstElement().getText().contains("security check failed"));
		assertEquals("invalid security token", TestAxis.call("TMFolderService", "createFoldersForDocsAndPhoto",
				"securityToken", wrong).getFirstElement().getText());
	}
}
