/*
 * Tests issue-related REST jobs against a freshly built company. Every test first calls setUp with
 * its own domain ID. setUp creates the company and its admin, defines the Bug issue type with one
 * priority and two states through MarsIF, and creates one issue outside any project. It stores the
 * company, admin and type key in fields that get and post then read. get sends Basic credentials
 * with login headers and query pairs, while post goes through RestTestClient.basic; both fail the
 * test on any status but 200 and return the body.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Issue REST jobs through RestApplication with Basic authentication on behalf of the company's admin. */
class IssueRestJobTest {

	/**
	 * JUnit creates a new instance for each test method by default, so this bean and the fields
	 * below start fresh each time and are filled by setUp.
	 */
	private final MarsIF marsIF = TestContext.bean(MarsIF.class);
	private Company company;
	private User admin;
	private int typeKey;

	/** A company (licence terms handed) with the issue type Bug (states Open, Done) and one issue outside projects. */
	private int setUp(String domainID) throws Exception {
		company = TestWeb.newCompany(domainID);
		admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		FormSetting<?> fs = new FormSetting<>();
		fs.put("typeName", "Bug");
		fs.put("typeDetail", "detail");
		fs.put("processing_mode", "S");
		fs.put("action_processing_mode", "S");
		fs.put("issueTypeRecordTimeSheetRadio", "Y");
		fs.put("issueTypeCodingNo", "");
		// Only Done is flagged as a finish state, neither state is terminating, and the last list
		// argument is empty.
		marsIF.createCompleteIssueType(company, fs,
				List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N")),
				List.of(Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N"),
						Map.of("stateName", "Done", "description", "d", "isFinishStateFlag", "Y", "isTerminateStateFlag", "N")),
				List.of());
		// The type key is looked up by name afterwards, because the value returned by
		// createCompleteIssueType is not used.
		typeKey = marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), "Bug");
		FormSetting issue = new FormSetting();
		issue.put("issueObjKey", "0");
		issue.put("summary_0", "Gate jams");
		issue.put("description_0", "desc");
		issue.put("issue_type_key_0", String.valueOf(typeKey));
		// The issue starts in the first of the type's states as getIssueStates orders them.
		issue.put("issue_state_key_0", String.valueOf(marsIF.getIssueStates(typeKey).get(0).getStateKey()));
		issue.put("mode_0", "1");
		// The fields suffixed _0 describe the single issue;
		// separateBatchUpdateMarsIssueFormSetting turns this flat form into the list that
		// batchCreateMarsIssue takes.
		List<FormSetting> all = marsIF.separateBatchUpdateMarsIssueFormSetting(company, admin, issue, null, true, false, false);
		TestContext.handLicenceTerms(company);
		// Only one issue was in the form, so the first element of the returned keys is its key.
		return marsIF.batchCreateMarsIssue(company, admin, null, all, 0, 0).iterator().next();
	}

	/** GET of path with query fields name, value, ... as basic(path, admin) sends it. */
	private String get(String path, Object... query) {
		javax.ws.rs.client.WebTarget t = RestTestClient.target(path);
		// query holds name/value pairs, so the loop steps by two; an odd count makes query[i + 1]
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < query.length; i += 2) {
			// JAX-RS queryParam returns a new WebTarget, so t must be reassigned for the pairs to
			// add up.
			t = t.queryParam(query[i].toString(), query[i + 1]);
		}
		com.fenmetia.tm.app.Application app = TestContext.bean(com.fenmetia.tm.app.Application.class);
		String userPass = app.getRESTUser() + ":" + app.getRESTPassword();
		Response r = t.request().header(javax.ws.rs.core.HttpHeaders.AUTHORIZATION, "Basic "
				+ java.util.Base64.getEncoder().encodeToString(userPass.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
				.header("login-user", admin.getUserKey()).header("login-company", admin.getCompanyKey()).get();
		String body = r.readEntity(String.class);
		// The body is passed as the assertion message, so a failing status shows what the server
		// answered.
		assertEquals(200, r.getStatus(), body);
		return body;
	}

	private String post(String path, JSONObject json) {
		// RestTestClient.basic supplies the request on behalf of admin; the JSON goes as a string
		// with application/json.
		Response r = RestTestClient.basic(path, admin).post(Entity.entity(json.toString(), MediaType.APPLICATION_JSON));
		String body = r.readEntity(String.class);
		assertEquals(200, r.getStatus(), body);
		return body;
	}

	/** GET /IssueTypes/{company_key}/0: the company's issue types for the app. */
	@Test
	void issueTypesAreListed() throws Exception {
		setUp("ir_type");
		String body = get("/IssueTypes/" + company.getCompanyKey() + "/0");
		assertTrue(body.contains("Bug"), body);
	}

	/** POST /companies/{company_key}/issue/add: an issue reported in a project from the app. */
	@Test
	void issueIsAddedInProject() throws Exception {
		setUp("ir_add");
		int project = TestWeb.newProject(company, "Dam");
		JSONObject form = new JSONObject().put("issue_type_key", typeKey).put("summary", "Seepage").put("description", "toe")
				.put("mode", 1).put("issue_state_key", marsIF.getIssueStates(typeKey).get(0).getStateKey());
		// parentObjKey and projObjKey both carry the new project's key. The check then reads the
		// project's issues back through MarsIF, so the issue must actually be stored, not merely
		// echoed.
		String body = post("/companies/" + company.getCompanyKey() + "/issue/add", new JSONObject().put("parentObjKey", project)
				.put("projObjKey", project).put("userKey", admin.getUserKey()).put("formData", form));
		assertTrue(body.contains("Seepage"), body);
		assertTrue(marsIF.getAllIssuesInProject(company.getCompanyKey(), project).stream().anyMatch(i -> "Seepage".equals(i.getSummary())));
	}

	/** POST /issueGroup/addNewGroup: a new issue-type group is stored. */
	@Test
	void issueTypeGroupIsAdded() throws Exception {
		setUp("ir_grp");
		JSONObject r = new JSONObject(post("/issueGroup/addNewGroup",
				new JSONObject().put("companyKey", company.getCompanyKey()).put("newGroupName", "Site")));
		// isOK Y is the success flag in the answer; the group's presence is then confirmed through
		// MarsIF.
		assertEquals("Y", r.getString("isOK"));
		assertTrue(marsIF.getIssueTypesGroup(company.getCompanyKey()).stream()
				.anyMatch(g -> "Site".equals(g.getIssueTypeGroupName())));
	}

	/** GET /IssueType/uda/{company_key}/{issue_type_key}: a type without user attributes gives an empty list. */
	@Test
	void issueTypeUdasAreListed() throws Exception {
		setUp("ir_uda");
		// The type from setUp was created without user attributes, so the array must be empty.
		assertEquals(0, new JSONArray(get("/IssueType/uda/" + company.getCompanyKey() + "/" + typeKey)).length());
	}

	/** GET /companies/{company_key}/issues/{issue_obj_key}/related-issues: none yet. */
	@Test
	void relatedIssuesAreListed() throws Exception {
		int issue = setUp("ir_rel");
		// The issue from setUp has no relations, so the list has zero entries.
		assertEquals(0, new JSONArray(get("/companies/" + company.getCompanyKey() + "/issues/" + issue + "/related-issues")).length());
	}

	/** GET /v1/issues/merged-pdf/{company_key}/attachment-status: the status of an issue's attachment. */
	@Test
	void mergedPdfAttachmentStatus() throws Exception {
		int issue = setUp("ir_pdf");
		// attachment_obj_key is sent as 0; only the shape of the answer, a JSON object, is
		// checked.
		String body = get("/v1/issues/merged-pdf/" + company.getCompanyKey() + "/attachment-status", "issue_obj_key", issue,
				"attachment_obj_key", 0);
		assertTrue(body.startsWith("{"), body);
	}

	/** POST /generate-pdf/{company_key}/{user_key}: the preview PDF is printed from the print layout that the client sends. */
	@Test
	void printLayoutIsPreviewedAsPdf() throws Exception {
		setUp("ir_prn");
		// The issue type key is appended as a raw query string because basic takes a whole path.
		// The body's printSettingContent is an array of parts, each with HTML content.
		Response r = RestTestClient.basic("/generate-pdf/" + company.getCompanyKey() + "/" + admin.getUserKey() + "?issue_type_key=" + typeKey, admin)
				.post(Entity.entity(new JSONObject().put("printSettingContent", new JSONArray().put(new JSONObject()
						.put("content", "<p>Layout under review</p>"))).toString(), MediaType.APPLICATION_JSON));
		// Reading bytes before checking the status lets a failure show the error text through new
		// String(pdf).
		byte[] pdf = r.readEntity(byte[].class);
		assertEquals(200, r.getStatus(), new String(pdf));
		// PDFBox loads the bytes and extracts the text, so finding the phrase proves the HTML was
		// rendered into the PDF; try-with-resources closes the document.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.Loader.loadPDF(pdf)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
			assertTrue(text.contains("Layout under review"), text);
		}
	}

	/** GET /issue-substitution/v1/process-substitution-object/{company_key}/{user_key}: the issue has no substituted object. */
	@Test
	void processSubstitutionObject() throws Exception {
		int issue = setUp("ir_subs");
		// Only the shape of the answer, a JSON object, is checked.
		String body = get("/issue-substitution/v1/process-substitution-object/" + company.getCompanyKey() + "/"
				+ admin.getUserKey(), "issue_obj_key", issue);
		assertTrue(body.startsWith("{"), body);
	}

	/** POST /v1/issue_time_sheet/save then GET /v1/issue_time_sheet/current: the hours come back; a day reported twice is refused. */
	@Test
	void issueTimeSheetIsSavedAndRead() throws Exception {
		int issue = setUp("ir_ts");
		// rt and ot are sent as strings. The read-back compares rt as a double within 0.001, so 3
		// and 3.0 both pass.
		JSONObject saved = new JSONObject(post("/v1/issue_time_sheet/save", new JSONObject().put("companyKey", company.getCompanyKey())
				.put("userKey", admin.getUserKey()).put("issueObjKey", issue).put("reportDate", "2027-01-05").put("rt", "3").put("ot", "1")));
		assertEquals("Y", saved.getString("isOK"), saved.toString());
		JSONArray current = new JSONArray(get("/v1/issue_time_sheet/current", "company_key", company.getCompanyKey(), "user_key",
				admin.getUserKey(), "issue_obj_key", issue));
		assertEquals(1, current.length(), current.toString());
		assertEquals(3, current.getJSONObject(0).getDouble("rt"), 0.001);
		// a second report of the same day is refused with the code's message
		JSONObject again = new JSONObject(post("/v1/issue_time_sheet/save", new JSONObject().put("companyKey", company.getCompanyKey())
				.put("userKey", admin.getUserKey()).put("issueObjKey", issue).put("reportDate", "2027-01-05").put("rt", "2").put("ot", "0")));
		// The refusal comes as isOK N with a msg field inside a 200 response, since post asserts
		// 200.
		assertEquals("N", again.getString("isOK"));
		assertTrue(again.has("msg"), again.toString());
	}
}
