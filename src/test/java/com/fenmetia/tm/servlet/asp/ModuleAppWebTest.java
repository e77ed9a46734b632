/*
 * Drives the attendance, finance and meeting module pages through a TestWeb browser logged into a
 * fresh company, and checks each page by a marker class in its HTML. Each test creates its own
 * company, and its domain name is also the first path segment of every URL it requests, so tests
 * share no users or data. Refusals are checked by the marker being absent from the body, not by a
 * status code. newUser supplies the plain, non-admin account those checks log in as.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.UserIF;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Attendance, finance, meeting: the module pages through TMServlet, and who may open them. */
class ModuleAppWebTest {

	/** attendance_management opens the attendance application for the administrator. */
	@Test
	void attendancePageOpens() throws Exception {
		Company company = TestWeb.newCompany("mod_att");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		TestWeb.Page page = browser.get("/mod_att/attendance_management_main");
		assertEquals(200, page.status);
		// The company key attribute ties the rendered page to this test's company rather than to
		// any attendance page; passing the body as the failure message shows the HTML when the
		// check fails.
		assertTrue(page.body.contains("class=\"attendance_management\"") && page.body.contains("data-company-key=\""
				+ company.getCompanyKey() + "\""), page.body);
	}

	/** The finance main page and a report page; a user without the finance role is refused. */
	@Test
	void financePagesOpenForAdministratorOnly() throws Exception {
		Company company = TestWeb.newCompany("fin");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		TestWeb.Page main = browser.get("/fin/finance_management");
		// No link text may begin with a raw finance_management_report_ page name, so each report
		// link must carry a readable label like Income difference.
		assertTrue(main.body.contains("class=\"finance_management\"") && main.body.contains(">Income difference</a>")
				&& !main.body.contains(">finance_management_report_"), main.body);
		TestWeb.Page report = browser.get("/fin/finance_management_report_income_difference");
		assertTrue(report.body.contains("data-report=\"finance_management_report_income_difference\""), report.body);

		newUser(company, "clerk");
		TestWeb clerk = new TestWeb();
		clerk.login(company, "clerk", "Plain!Pass1");
		TestWeb.Page refused = clerk.get("/fin/finance_management");
		// The clerk holds only the usr role given by newUser, so the URL the admin opened must
		// come back without the finance page marker.
		assertTrue(!refused.body.contains("class=\"finance_management\""), refused.body);
	}

	/** meeting_management for the administrator; the settings page refuses a plain user. */
	@Test
	void meetingPagesOpen() throws Exception {
		Company company = TestWeb.newCompany("mod_meet");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		TestWeb.Page page = browser.get("/mod_meet/meeting_management_todo");
		assertTrue(page.body.contains("class=\"meeting_management\""), page.body);
		assertTrue(browser.get("/mod_meet/meeting_management_setting").body.contains("class=\"meeting_management\""));

		newUser(company, "member");
		TestWeb member = new TestWeb();
		member.login(company, "member", "Plain!Pass1");
		TestWeb.Page refused = member.get("/mod_meet/meeting_management_setting");
		assertTrue(!refused.body.contains("class=\"meeting_management\""), refused.body);
	}

	/** A user of the company with the usr role (password Plain!Pass1), opened as the user screens open one. */
	static void newUser(Company company, String userID) throws Exception {
		UserIF userIF = TestContext.bean(UserIF.class);
		// The generated key names the user row in the DAO insert and is the suffix of every form
		// field below, so both steps address the same user.
		int key = TestContext.bean(GenKey.class).genKey("user_key");
		TestContext.bean(UserDaoIF.class).createUser(key, company.getCompanyKey(), 0, 0, 0, userID, "", userID,
				0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
				"", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
		FormSetting<?> fs = new FormSetting<>();
		fs.put("user_id_" + key, userID);
		fs.put("password_" + key, "Plain!Pass1");
		fs.put("user_roles_" + key, "usr");
		// The company's admin is the acting user, and the user brief passed in is read for the key
		// inserted just above, so the DAO call has to come first.
		userIF.createUser(userIF.getUserByUserID(company, "admin"), company, 2, fs,
				List.of(userIF.getUserBrief(company.getCompanyKey(), key)));
	}
}
