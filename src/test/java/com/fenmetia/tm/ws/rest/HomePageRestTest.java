/*
 * Exercises the home-page REST endpoints end to end. Each test builds a fresh company through
 * TestWeb and drives the web pages where the REST side needs existing data. It then calls the
 * endpoints with RestTestClient and checks status codes and JSON bodies. Most requests carry Basic
 * credentials from the Application bean plus login-user and login-company headers naming the
 * acting user. The component test instead switches to the browser's session through
 * RestTestClient.session, which noSession resets after each test.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UserIF;

import com.fenmetia.tm.app.Application;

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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Home-page data and customised home-page components through RestApplication, as the home page asks for them. */
class HomePageRestTest {

	/**
	 * Builds the HTTP Basic Authorization value: the Application bean's REST user and password,
	 * joined by a colon, UTF-8 encoded and Base64'd. It is rebuilt on every call, so each request
	 * uses the bean's current credentials.
	 */
	private static String basicCredentials() {
		Application app = TestContext.bean(Application.class);
		return "Basic " + Base64.getEncoder().encodeToString((app.getRESTUser() + ":" + app.getRESTPassword()).getBytes(StandardCharsets.UTF_8));
	}

	/** A Basic request on behalf of the user with the query fields companyKey and userKey, as the home page sends them. */
	private static Invocation.Builder withQuery(String path, Company company, User user) {
		// The query fields and the login headers both carry keys, but login-company takes the
		// user's own company key while companyKey takes the company passed in; the two only agree
		// when the user belongs to that company.
		return RestTestClient.target(path).queryParam("companyKey", company.getCompanyKey()).queryParam("userKey", user.getUserKey())
				.request().header(HttpHeaders.AUTHORIZATION, basicCredentials())
				.header("login-user", user.getUserKey()).header("login-company", user.getCompanyKey());
	}

	@AfterEach
	void noSession() {
		// Passing null drops any browser session a test handed to RestTestClient, so the next
		// test's requests do not go out with a login left over from this one.
		RestTestClient.session(null);
	}

	/** The frequent reports of a user (a saved task report marked frequent on the web) and the home page's field settings, posted and read back. */
	@Test
	void homePageListsTheFrequentReports() throws Exception {
		Company company = TestWeb.newCompany("hrest_home");
		int projKey = TestWeb.newProject(company, "Marina");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String d = "/hrest_home/";
		// The task view of the project is opened before the report posts, which carry no project
		// key of their own; the saved report is later looked up by projKey.
		browser.get(d + "p_view_task0", "pkey", String.valueOf(projKey));
		browser.post(d + "tr_apply_form", "uda_set", "0", "show_task_filter", "-1,P,L,D,C,F", "is_archived_flag", "N");
		browser.post(d + "tr_set_layout", "uda_set", "0", "format", "L", "show_task_desc", "Y", "show_task_filter", "-1,P,L,D,C,F");
		browser.post(d + "tr_save", "report_name", "Marina works");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// get(0) relies on the report saved just above being the only one for this admin and
		// project, which a fresh company gives.
		int reportKey = TestContext.bean(com.fenmetia.tm.server.TaskReportIF.class)
				.getTaskReportsByUser(company.getCompanyKey(), admin.getUserKey(), projKey, 0).get(0).getReportKey();
		// This web call flags the report as frequent, which is what makes /homepage/frequentreport
		// list it below.
		browser.get(d + "p_project_customer_report_to_freq", "report_key", String.valueOf(reportKey), "isFreqReport", "N");

		Response freq = withQuery("/homepage/frequentreport", company, admin).get();
		assertEquals(200, freq.getStatus());
		JSONArray reports = new JSONArray(freq.readEntity(String.class));
		// Only the first entry is checked for src TASK, while the report name is searched for in
		// the text of the whole array.
		assertEquals("TASK", reports.getJSONObject(0).getString("src"));
		assertTrue(reports.toString().contains("Marina works"), reports.toString());

		// the home page reads its settings before it posts a new layout
		assertEquals("", new JSONObject(withQuery("/homepage/fieldsetting", company, admin).get(String.class)).getString("layout"));
		String layout = "{\"cards\":[\"mywork\",\"calendar\"]}";
		// The POST names the company and user in the path instead of query fields, so it is built
		// here rather than through withQuery; its answer echoes the stored layout.
		Response posted = RestTestClient.target("/homepage/fieldsetting/" + company.getCompanyKey() + "/" + admin.getUserKey()).request()
				.header(HttpHeaders.AUTHORIZATION, basicCredentials()).header("login-user", admin.getUserKey())
				.header("login-company", admin.getCompanyKey()).post(Entity.json(layout));
		assertEquals(layout, new JSONObject(posted.readEntity(String.class)).getString("layout"));
		// Reading back through the GET shows the layout was stored, with fieldSetting returned
		// alongside it.
		JSONObject setting = new JSONObject(withQuery("/homepage/fieldsetting", company, admin).get(String.class));
		assertEquals(layout, setting.getString("layout"));
		assertTrue(setting.has("fieldSetting"), setting.toString());
	}

	/** A deployed component is available to the logged-in administrator and renders its entry page; without a login it is refused. */
	@Test
	void deployedComponentIsAvailableAndRendered() throws Exception {
		Company company = TestWeb.newCompany("comp");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The archive comes from SharedReportWebTest.componentZip with the title Tide table, and
		// homepage_component_name is sent empty.
		browser.upload("/comp/do_deploy_customized_homepage_component", "file", "news.zip",
				com.fenmetia.tm.servlet.asp.SharedReportWebTest.componentZip("Tide table"), "homepage_component_name", "");
		// The deploy list that the browser sees gives the new component's id from its first entry;
		// the render path below uses that id.
		int key = new JSONArray(browser.get("/comp/get_deploy_customized_homepage_component_list").body).getJSONObject(0).getInt("id");

		WebTarget list = RestTestClient.target("/homepage/customized-components/available").queryParam("companyKey", company.getCompanyKey());
		// Basic credentials alone, with no login headers and no session, are answered with 403.
		assertEquals(403, list.request().header(HttpHeaders.AUTHORIZATION, basicCredentials()).get().getStatus());
		// From here on, requests go out on the browser's logged-in session rather than Basic;
		// noSession clears it afterwards.
		RestTestClient.session(browser.session());
		Response available = list.request().get();
		String body = available.readEntity(String.class);
		assertEquals(200, available.getStatus(), body);
		assertTrue(body.contains("Tide table"), body);
		// The render endpoint returns the component's entry page as text, compared whole with the
		// markup the archive holds.
		String page = RestTestClient.request("/homepage/customized-components/" + company.getCompanyKey() + "/" + key + "/render").get(String.class);
		assertEquals("<p>Harbour news</p>", page);
	}

	/** The home page's delivery overviews name each state in words, with its count. */
	@Test
	void deliveryOverviewsNameTheirStates() throws Exception {
		Company company = TestWeb.newCompany("dlv");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		String receipts = withQuery("/homepage/DeliveryReceptOverviewAPI", company, admin).get(String.class);
		// State keys 3 and 16 are read from the JSON by name; each check also fails if any
		// untranslated wm.label. key appears anywhere in the body.
		assertTrue(new JSONObject(receipts).getJSONObject("3").getString("display").equals("Received") && !receipts.contains("wm.label."), receipts);
		String dispatches = withQuery("/homepage/DeliveryDispatchOverviewAPI", company, admin).get(String.class);
		assertTrue(new JSONObject(dispatches).getJSONObject("16").getString("display").equals("Withdrawn") && !dispatches.contains("wm.label."), dispatches);
	}
}
