/*
 * Checks project membership, project access, project lists and calendar events against one company
 * that all tests share. Each test first calls site(). The first call builds the company
 * "calr_rest", its admin, the project "Bridge" and a one-time "Kick-off" event on 10 March 2030;
 * every call hands the company's licence terms again. Requests go either through the local
 * withUser/onDate helpers, which put query fields on a WebTarget before adding the Basic and login
 * headers, or through RestTestClient.basic(path, admin). clientReadsAndAddsEvents posts a second
 * event into the same shared company.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Projects and calendar events as the clients call them, with Basic authentication. */
class ProjectCalendarResourceJobTest {

	/**
	 * Set once by site() and shared by all tests; a null company means the data has not been built
	 * yet.
	 */
	private static Company company;
	/**
	 * The admin created with the company; basic(..) reads its keys for the login headers.
	 */
	private static User admin;
	/**
	 * The key of the "Bridge" project, as returned by TestWeb.newProject.
	 */
	private static int project;

	/** A company with a project and a one-time event of it on 10 March 2030. */
	private static synchronized void site() throws Exception {
		// The synchronized method plus this null check create the company and event only once,
		// even if tests run in parallel.
		if (company == null) {
			company = TestWeb.newCompany("calr_rest");
			admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
			project = TestWeb.newProject(company, "Bridge");
			FormSetting fs = new FormSetting();
			fs.put("event_summary", "Kick-off");
			// The date is written without zero padding; the REST queries below use the form
			// 20300310.
			fs.put("event_date", "2030-3-10");
			fs.put("start_time_hh", "9");
			fs.put("start_time_mm", "0");
			fs.put("duration_hh", "1");
			fs.put("duration_mm", "0");
			fs.put("repeat_type", "0");
			TestContext.bean(EventIF.class).createEvent(admin, company,
					TestContext.bean(ProjectIF.class).getProject(company, project), fs);
		}
		// Placed outside the creation branch, so every test hands the company's terms again before
		// its own requests.
		TestContext.handLicenceTerms(company);
	}

	/** A request of the admin with Basic authentication, as RestTestClient.basic sends it, and the query field user_key. */
	private static Invocation.Builder withUser(String path) {
		// The admin's key goes in the user_key query field; basic(..) adds the credentials and
		// login headers.
		return basic(RestTestClient.target(path).queryParam("user_key", admin.getUserKey()));
	}

	private static Invocation.Builder onDate(String path) {
		// The event's date as the int yyyyMMdd, 2030-03-10 becoming 20300310.
		return basic(RestTestClient.target(path).queryParam("date", 20300310));
	}

	/**
	 * Does the same as RestTestClient.basic(path, user), but on a WebTarget so query fields can be
	 * added first. It needs site() to have run, since it reads admin's keys.
	 */
	private static Invocation.Builder basic(WebTarget target) {
		Application app = TestContext.bean(Application.class);
		String userPass = app.getRESTUser() + ":" + app.getRESTPassword();
		return target.request().header(HttpHeaders.AUTHORIZATION, "Basic "
				+ Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)))
				.header("login-user", admin.getUserKey()).header("login-company", admin.getCompanyKey());
	}

	/** GET /ProjMembers/{company}/{project} and GET /{company}/{user}/project/access/{project}: the admin works in the project. */
	@Test
	void clientReadsProjectMembersAndAccess() throws Exception {
		site();
		// Data is a JSON string inside the answer, so it is searched with contains instead of
		// being parsed.
		JSONObject members = new JSONObject(withUser("/ProjMembers/" + company.getCompanyKey() + "/" + project).get(String.class));
		assertEquals("Y", members.getString("isOk"));
		assertTrue(members.getString("Data").contains("\"userID\":\"admin\""), members.toString());

		JSONObject access = new JSONObject(RestTestClient.basic("/" + company.getCompanyKey() + "/" + admin.getUserKey()
				+ "/project/access/" + project, admin).get(String.class));
		// This endpoint spells the flag isOK, while the members answer uses isOk.
		assertEquals("Y", access.getString("isOK"), access.toString());
		assertTrue(access.getBoolean("canManage") && access.getBoolean("canWork"), access.toString());
	}

	/** GET /projects/{company}?user_key and /project/{company}/{project}: a project with empty dates is sent. */
	@Test
	void clientReadsProjects() throws Exception {
		site();
		String projects = withUser("/projects/" + company.getCompanyKey()).get(String.class);
		// The key is unquoted in the JSON, e.g. project 42 gives "projObjKey":42.
		assertTrue(projects.contains("\"projObjKey\":" + project), projects);
		String one = withUser("/project/" + company.getCompanyKey() + "/" + project).get(String.class);
		assertTrue(one.contains("\"projObjKey\":" + project), one);
	}

	/** Projects without the user: the resource answers 404. */
	@Test
	void projectsWithoutUserAreNotFound() throws Exception {
		site();
		// The same path as in clientReadsProjects but with no user_key field; without it the
		// resource must answer 404.
		assertEquals(404, RestTestClient.basic("/projects/" + company.getCompanyKey(), admin).get().getStatus());
	}

	/** GET /calendar/event/{company}/{user}?date: the event of the year, and GET of the event its date with the weekday; POST adds one that is then listed. */
	@Test
	void clientReadsAndAddsEvents() throws Exception {
		site();
		String path = "/calendar/event/" + company.getCompanyKey() + "/" + admin.getUserKey();
		JSONObject year = new JSONObject(onDate(path).get(String.class));
		assertEquals("Y", year.getString("isOk"), year.toString());
		assertTrue(year.getJSONArray("dataArray").toString().contains("\"eventSummary\":\"Kick-off\""), year.toString());
		// Reads the key of element 0 of dataArray and fetches that single event under the same
		// path.
		String one = RestTestClient.basic(path + "/" + year.getJSONArray("dataArray").getJSONObject(0).getInt("eventObjKey"), admin)
				.get(String.class);
		// 10 March 2030 falls on a Sunday. The weekday must be printed, and no unresolved wm.label
		// key may be left in the text.
		assertTrue(one.contains("(Sunday)") && !one.contains("wm.label"), one);

		// The fields the new event does not use are still sent, each as an empty string, rather
		// than left out.
		JSONObject form = new JSONObject();
		for (String name : new String[] { "event_desc", "repeat_gap_days", "repeat_gap_weeks", "repeat_weekday",
				"repeat_gap_months", "repeat_month_type", "repeat_month_day", "repeat_month_week", "repeat_month_weekday",
				"repeat_until_date", "event_alarm_when", "event_alarm_to", "mail_form_name", "extra_email_list",
				"hidden_extra_email_list", "event_alarm_when_app", "event_alarm_to_app", "item_keys", "item_display" }) {
			form.put(name, "");
		}
		// A one-time, two-hour event on Tuesday 12 March 2030, linked to the project through
		// keyProjects, with both alarm flags off.
		form.put("event_summary", "Site visit").put("keyProjects", String.valueOf(project)).put("event_date", "2030-3-12")
				.put("start_time_hh", "10").put("start_time_mm", "0").put("duration_hh", "2").put("duration_mm", "0")
				.put("repeat_type", "0").put("repeat_until_flag", "0").put("event_alarm_flag", "N")
				.put("event_alarm_flag_app", "N");
		JSONObject added = new JSONObject(RestTestClient.basic(path, admin)
				.post(Entity.entity(form.toString(), MediaType.APPLICATION_JSON), String.class));
		assertEquals("Y", added.getString("isOK"), added.toString());
		// The listing uses the same query date 20300310, yet it must include the event of 12
		// March, so it covers more than that single day.
		JSONArray events = new JSONObject(onDate(path).get(String.class))
				.getJSONArray("dataArray");
		assertTrue(events.toString().contains("\"eventSummary\":\"Site visit\""), events.toString());
	}

	/** Events without the date: the resource says what it needs. */
	@Test
	void eventsWithoutDateAreRefused() throws Exception {
		site();
		// No date field is sent, and get(String.class) still succeeds, so the refusal arrives in
		// the body and not as an error status.
		JSONObject answer = new JSONObject(RestTestClient.basic("/calendar/event/" + company.getCompanyKey() + "/"
				+ admin.getUserKey(), admin).get(String.class));
		assertEquals("N", answer.getString("isOk"));
		assertEquals("need date param", answer.getString("msg"));
	}
}
