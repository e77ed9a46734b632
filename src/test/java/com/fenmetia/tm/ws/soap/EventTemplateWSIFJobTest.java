/*
 * Reads events and rebuilds project templates through the TMEventService and
 * TMProjectTemplateService SOAP operations. Fixtures come from server beans or the web screens.
 * Each operation is then called once with the admin's token and once with a token made from a
 * wrong password. The token helper takes the domain from the company, so it follows whichever
 * domain TestWeb.newCompany assigned.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import org.apache.axiom.om.OMElement;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Events read and project templates re-created over SOAP (TMEventService, TMProjectTemplateService). */
class EventTemplateWSIFJobTest {

	/**
	 * Builds the admin's API token for the company's own domain and ID; only the password varies
	 * between calls.
	 */
	private static String token(Company company, String password) throws Exception {
		return APISecurityToken.genSecurityToken(0, company.getDomainId(), company.getCompanyId(), "admin", password,
				"127.0.0.1", null);
	}

	/** getEvents gives the project event of the range; a wrong password gets the security message. */
	@Test
	void clientReadsEvents() throws Exception {
		Company company = TestWeb.newCompany("soap_ev");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int project = TestWeb.newProject(company, "Bridge");
		// The event form is filled as the event screen would post it: a date, a start time in
		// hours and minutes, a one-hour duration and repeat type 0.
		FormSetting fs = new FormSetting();
		fs.put("event_summary", "Kick-off");
		fs.put("event_date", "2030-3-10");
		fs.put("start_time_hh", "9");
		fs.put("start_time_mm", "0");
		fs.put("duration_hh", "1");
		fs.put("duration_mm", "0");
		fs.put("repeat_type", "0");
		TestContext.bean(EventIF.class).createEvent(admin, company,
				TestContext.bean(ProjectIF.class).getProject(company, project), fs);

		// startDate and endDate are yyyymmdd integers spanning the event's month, so the one event
		// falls inside the range.
		OMElement answer = TestAxis.call("TMEventService", "getEvents", "securityToken", token(company, "12345"),
				"companyKey", company.getCompanyKey(), "userKey", admin.getUserKey(), "startDate", 20300301, "endDate", 20300331);
		JSONObject events = new JSONObject(answer.getFirstElement().getText());
		// status 0 marks success in the JSON answer; the whole JSON is the failure message.
		assertEquals(0, events.getInt("status"), events.toString());
		assertEquals("Kick-off", events.getJSONArray("data").getJSONObject(0).getString("eventSummary"));

		answer = TestAxis.call("TMEventService", "getEvents", "securityToken", token(company, "wrong"), "companyKey",
				company.getCompanyKey(), "userKey", admin.getUserKey(), "startDate", 20300301, "endDate", 20300331);
		// The refusal still comes back as JSON, with the reason in msg.
		assertEquals("security check failed", new JSONObject(answer.getFirstElement().getText()).getString("msg"));
	}

	/** recreateNewProjectTemplatesForCompany re-creates the company's template from its project; a wrong password is refused. */
	@Test
	void clientRecreatesProjectTemplates() throws Exception {
		Company company = TestWeb.newCompany("soap_tmpl");
		// ProjectCalendarWebTest.inProject makes a project named Bridge and returns a logged-in
		// browser for the company.
		TestWeb browser = com.fenmetia.tm.servlet.asp.ProjectCalendarWebTest.inProject(company, "Bridge");
		// Posting all_topics Y to the template screen makes a template from the project before the
		// SOAP call re-creates templates.
		browser.post("/soap_tmpl/p_create_projtemplate", "all_topics", "Y");
		ProjTemplateIF projTemplateIF = TestContext.bean(ProjTemplateIF.class);

		OMElement answer = TestAxis.call("TMProjectTemplateService", "recreateNewProjectTemplatesForCompany", "securityToken",
				token(company, "12345"), "companyKey", company.getCompanyKey());
		assertEquals("success", answer.getFirstElement().getText());
		// The first template after re-creation carries the project's name.
		assertEquals("Bridge", projTemplateIF.loadProjTemplates(company).get(0).getTmplName());

		answer = TestAxis.call("TMProjectTemplateService", "recreateNewProjectTemplatesForCompany", "securityToken",
				token(company, "wrong"), "companyKey", company.getCompanyKey());
		// Unlike getEvents, this service refuses with plain text rather than JSON.
		assertEquals("invalid security token", answer.getFirstElement().getText());
	}
}
