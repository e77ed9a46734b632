package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Calendars, events and news of a project through TMServlet as a logged-in administrator runs them. */
public class ProjectCalendarWebTest {

	/** The fields of a one-time project event on 10 March 2030, 9:00 for an hour. */
	static String[] eventFields(String summary) {
		return new String[] { "event_summary", summary, "event_date", "2030-3-10", "start_time_hh", "9", "start_time_mm",
				"0", "duration_hh", "1", "duration_mm", "0", "repeat_type", "0" };
	}

	/** The admin's browser with the project of a new event selected (pe_view_event caches the event's project). */
	public static TestWeb inProject(Company company, String projectName) throws Exception {
		int project = TestWeb.newProject(company, projectName);
		FormSetting fs = new FormSetting();
		String[] fields = eventFields("Kick-off");
		for (int i = 0; i < fields.length; i += 2) {
			fs.put(fields[i], fields[i + 1]);
		}
		EventIF eventIF = TestContext.bean(EventIF.class);
		int event = eventIF.createEvent(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company,
				TestContext.bean(ProjectIF.class).getProject(company, project), fs);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/" + company.getDomainId() + "/pe_view_event", "event_key", String.valueOf(event));
		return browser;
	}

	/** An event added on the page is listed, shown, changed (staying in its project) and deleted. */
	@Test
	void userAddsChangesAndDeletesEvent() throws Exception {
		Company company = TestWeb.newCompany("cal_ev");
		TestWeb browser = inProject(company, "Bridge");
		assertTrue(browser.get("/cal_ev/pe_add_event").body.contains("action=\"pe_do_add_event\""));
		TestWeb.Page done = browser.post("/cal_ev/pe_do_add_event", eventFields("Site visit"));
		assertTrue(done.body.contains("class=\"done\""), done.body);
		assertTrue(browser.get("/cal_ev/pe_view_events").body.contains(">Site visit</a>"));

		EventIF eventIF = TestContext.bean(EventIF.class);
		int key = eventKey(company, "Site visit");
		TestWeb.Page form = browser.get("/cal_ev/pe_upd_event", "event_key", String.valueOf(key));
		int project = eventIF.getEvent(company, key).getProjObjKey();
		assertTrue(form.body.contains("value=\"Site visit\"") && form.body.contains("name=\"keyProjects\" value=\"" + project + "\""),
				form.body);
		String[] fields = eventFields("Site visit with the client");
		String[] withKey = new String[fields.length + 4];
		System.arraycopy(fields, 0, withKey, 0, fields.length);
		withKey[fields.length] = "event_key";
		withKey[fields.length + 1] = String.valueOf(key);
		withKey[fields.length + 2] = "keyProjects";
		withKey[fields.length + 3] = String.valueOf(project);
		browser.post("/cal_ev/pe_do_upd_event", withKey);
		assertEquals("Site visit with the client", eventIF.getEvent(company, key).getEventSummary());
		assertEquals(project, eventIF.getEvent(company, key).getProjObjKey());

		browser.get("/cal_ev/pe_del_event", "event_key", String.valueOf(key));
		assertEquals(0, count("SELECT count(*) FROM event WHERE event_obj_key = ?", key));

		// A monthly event on the second Tuesday, from the add form's own fields and what a user types and picks.
		String[] own = TestWeb.formFields(browser.get("/cal_ev/pe_add_event").body, "pe_do_add_event", "repeat_month_type", "2");
		String[] picked = { "event_summary", "Board meeting", "event_date", "2030-3-12", "start_time_hh", "9", "start_time_mm", "0",
				"duration_hh", "1", "duration_mm", "0", "repeat_type", "3", "repeat_gap_months", "1", "repeat_month_week", "2",
				"repeat_month_weekday", "3", "repeat_until_flag", "0" };
		String[] monthly = java.util.Arrays.copyOf(own, own.length + picked.length);
		System.arraycopy(picked, 0, monthly, own.length, picked.length);
		assertTrue(browser.post("/cal_ev/pe_do_add_event", monthly).body.contains("class=\"done\""));
		assertEquals(1, count("SELECT count(*) FROM event WHERE event_obj_key = ? AND repeat_type = 3 AND repeat_modifier = '203'",
				eventKey(company, "Board meeting")));
	}

	static int eventKey(Company company, String summary) {
		return count("SELECT event_obj_key FROM event WHERE company_key = ? AND event_summary = ?", company.getCompanyKey(),
				summary);
	}

	/** The number that the query gives. */
	static int count(String sql, Object... args) {
		return new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(sql, Integer.class, args);
	}

	/** An event without its summary is sent back to its form with the code's message. */
	@Test
	void eventWithoutSummaryIsRefused() throws Exception {
		Company company = TestWeb.newCompany("ev_empty");
		TestWeb browser = inProject(company, "Bridge");
		TestWeb.Page page = browser.post("/ev_empty/pe_do_add_event", eventFields(""));
		assertTrue(page.body.contains("action=\"pe_do_add_event\"") && page.body.contains("class=\"validation\""), page.body);
	}

	/** The project calendar shows the event of its month; a project holiday is added, shown on the calendar with its view and delete links, viewed, listed among the events as a holiday and deleted; events are searched. */
	@Test
	void userKeepsProjectCalendar() throws Exception {
		Company company = TestWeb.newCompany("cal_main");
		TestWeb browser = inProject(company, "Bridge");
		// the project's own page leads to its calendar, whose form picks the range and date
		TestWeb.Page project = browser.get("/cal_main/p_view_proj");
		assertTrue(project.body.contains("<a href=\"p_calendar\">Project calendar</a>"), project.body);
		assertTrue(browser.get("/cal_main/p_calendar").body.contains("action=\"p_calendar\""));
		TestWeb.Page month = browser.get("/cal_main/p_calendar", "range", "2", "date", "20300310");
		assertTrue(month.body.contains(">Kick-off</a>") && month.body.contains("<option value=\"2\" selected>month</option>"), month.body);

		assertTrue(browser.get("/cal_main/p_add_holiday").body.contains("action=\"p_do_add_holiday\""));
		TestWeb.Page done = browser.post("/cal_main/p_do_add_holiday", "event_desc", "Founders day", "event_date", "2030-5-1",
				"repeat_type", "0", "duration_days", "1");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		int calKey = count("SELECT cal_obj_key FROM tm_calendar WHERE company_key = ? AND cal_desc = ?",
				company.getCompanyKey(), "Founders day");
		String key = String.valueOf(calKey);
		TestWeb.Page may = browser.get("/cal_main/p_calendar", "range", "2", "date", "20300501");
		assertTrue(may.body.contains("<a href=\"view_holiday?cal_obj_key=" + key + "\">Founders day</a>")
				&& may.body.contains("delete_holiday?cal_obj_key=" + key), may.body);
		assertTrue(browser.get("/cal_main/view_holiday", "cal_obj_key", key).body.contains("Founders day"));
		TestWeb.Page events = browser.get("/cal_main/pe_view_events");
		assertTrue(events.body.contains("<a href=\"view_holiday?cal_obj_key=" + key + "\">Founders day</a>")
				&& !events.body.contains("pe_view_event?event_key=" + key + "\""), events.body);

		// the calendar across projects searches the user's events by summary
		TestWeb.Page cal = browser.get("/cal_main/cross_projs_cal");
		assertTrue(cal.body.contains("action=\"view_search_cal\"") && cal.body.contains("<option value=\"1\">Summary</option>"), cal.body);
		TestWeb.Page found = browser.get("/cal_main/view_search_cal", "search_method", "1", "search_cond", "kick");
		assertTrue(found.body.contains(">Kick-off</a>"), found.body);

		browser.get("/cal_main/delete_holiday", "cal_obj_key", key);
		assertEquals(0, count("SELECT count(*) FROM tm_calendar WHERE cal_obj_key = ?", calKey));
	}

	/** The administrator adds a holiday of the whole company. */
	@Test
	void adminAddsCompanyHoliday() throws Exception {
		Company company = TestWeb.newCompany("hol");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		assertTrue(browser.get("/hol/add_global_holiday").body.contains("action=\"do_add_global_holiday\""));
		browser.post("/hol/do_add_global_holiday", "event_desc", "New year", "event_date", "2031-1-1", "repeat_type", "0",
				"duration_days", "1");
		assertEquals(1, count("SELECT count(*) FROM tm_calendar WHERE company_key = ? AND cal_desc = ? AND proj_obj_key = 0",
				company.getCompanyKey(), "New year"));
	}

	/** News added on the page is listed and shown, then changed; the mail form and the list of changes open. */
	@Test
	void userAddsAndChangesNews() throws Exception {
		Company company = TestWeb.newCompany("cal_news");
		TestWeb browser = inProject(company, "Bridge");
		assertTrue(browser.get("/cal_news/pn_add_news").body.contains("action=\"pn_do_add_news\""));
		browser.post("/cal_news/pn_do_add_news", "news_summary", "Crane arrives", "news_desc", "Monday morning");
		TestWeb.Page list = browser.get("/cal_news/pn_view_news_list");
		assertTrue(list.body.contains(">Crane arrives</a>"), list.body);

		NewsIF newsIF = TestContext.bean(NewsIF.class);
		News news = newsIF.getAllNewsListByProjKey(company, newsProject(company)).get(0);
		String key = String.valueOf(news.getNewsObjKey());
		assertTrue(browser.get("/cal_news/pn_view_news", "news_key", key).body.contains("Monday morning"));
		assertTrue(browser.get("/cal_news/pn_upd_news", "news_key", key).body.contains("value=\"Crane arrives\""));
		browser.post("/cal_news/pn_do_upd_task", "news_key", key, "news_summary", "Crane arrives Tuesday", "news_desc", "");
		assertEquals("Crane arrives Tuesday", newsIF.getNews(company, news.getNewsObjKey()).getNewsSummary());
		// the full-text search finds the changed news by a word of its new summary
		TestWeb.Page found = browser.post("/cal_news/km_search_show", "query", "Tuesday", "query_item", "*");
		assertTrue(found.body.contains("Crane arrives Tuesday"), found.body);

		assertTrue(browser.get("/cal_news/pn_send_mail", "news_key", key).body.contains("action=\"pn_do_send_mail\""));
		TestWeb.Page mods = browser.get("/cal_news/show_mod_list");
		assertTrue(mods.body.contains("action=\"show_mod_list\""), mods.body);
	}

	static int newsProject(Company company) {
		return count("SELECT proj_obj_key FROM news WHERE company_key = ? LIMIT 1", company.getCompanyKey());
	}

	/** News without its summary is sent back to its form with the code's message. */
	@Test
	void newsWithoutSummaryIsRefused() throws Exception {
		Company company = TestWeb.newCompany("news_empty");
		TestWeb browser = inProject(company, "Bridge");
		TestWeb.Page page = browser.post("/news_empty/pn_do_add_news", "news_summary", "", "news_desc", "x");
		assertTrue(page.body.contains("action=\"pn_do_add_news\"") && page.body.contains("Summary : A value is required."), page.body);
	}
}
