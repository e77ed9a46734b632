/*
 * Drives TMServlet through a TestWeb browser session, logged in as the administrator of a new
 * company, to exercise personal to-dos, the cross-project calendar, home widgets and pickers. Each
 * test creates its own company under its own domain ID, and that ID prefixes every URL the test
 * requests. Pages are judged by their HTTP status or by text in the body. Where a key is needed,
 * the test reads it back from a service bean through TestContext or pulls it out of the rendered
 * HTML.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** Cross-project jobs through TMServlet: calendar, home widgets, personal to-dos and pickers. */
class CrossProjectWebTest {

    /** add_personal_to_do, do_add_personal_to_do, view_personal_to_do, update_ and delete_personal_to_do. */
    @Test
    void userKeepsPersonalToDos() throws Exception {
        Company company = TestWeb.newCompany("xproj_todo");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // The add form must carry the to_do_summary field that the following post fills in.
        assertTrue(browser.get("/xproj_todo/add_personal_to_do").body.contains("name=\"to_do_summary\""));
        browser.post("/xproj_todo/do_add_personal_to_do", "to_do_summary", "Call supplier", "to_do_desc", "steel",
                "to_do_deadline", "2026/12/31");
        assertTrue(browser.get("/xproj_todo/view_personal_to_do").body.contains("Call supplier"));
        // The post's reply does not give the new key, so it is read from the admin's personal
        // to-do list; get(0) relies on this being the only personal to-do at that point.
        ToDo toDo = TestContext.bean(ProjectIF.class).getPersonalToDoList(
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company).get(0);
        String key = String.valueOf(toDo.getToDoKey());
        assertTrue(browser.get("/xproj_todo/edit_personal_to_do", "to_do_key", key).body.contains("Call supplier"));
        // Blank description and deadline are posted, and the next view must still show the new
        // summary.
        browser.post("/xproj_todo/update_personal_to_do", "to_do_key", key, "to_do_summary", "Call mill",
                "to_do_desc", "", "to_do_deadline", "");
        assertTrue(browser.get("/xproj_todo/view_personal_to_do").body.contains("Call mill"));
        assertTrue(browser.get("/xproj_todo/show_todo").status == 200);
        // Deletion is a plain GET carrying the key, and the view after it must no longer list the
        // renamed item.
        browser.get("/xproj_todo/delete_personal_to_do", "to_do_key", key);
        assertFalse(browser.get("/xproj_todo/view_personal_to_do").body.contains("Call mill"));

        // An empty summary must come back with the validation message instead of being stored.
        TestWeb.Page page = browser.post("/xproj_todo/do_add_personal_to_do", "to_do_summary", "");
        assertTrue(page.body.contains("A value is required."), page.body);
        // The async variant answers with JSON, so success shows as isOK set to Y rather than as a
        // page.
        page = browser.post("/xproj_todo/do_add_personal_to_do_async", "to_do_summary", "Async");
        assertTrue(page.body.contains("\"isOK\":\"Y\""), page.body);
    }

    /** cross_projs_cal_add_event, cross_projs_cal_do_add_event, cross_projs_cal, cross_projs_cal_upd_event and _do_upd_event (the event stays in its project). */
    @Test
    void userKeepsEventsAcrossProjects() throws Exception {
        Company company = TestWeb.newCompany("xproj_cal");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/xproj_cal/cross_projs_cal_add_event").body.contains("name=\"event_summary\""));
        // The project is created before the post, and its key is sent as keyProjects so the new
        // event belongs to it.
        int project = TestWeb.newProject(company, "Bridge");
        browser.post("/xproj_cal/cross_projs_cal_do_add_event", "event_summary", "Site visit", "event_date", "2026/05/04",
                "start_time_hh", "9", "start_time_mm", "0", "duration_hh", "1", "duration_mm", "0", "repeat_type", "0",
                "keyProjects", String.valueOf(project));
        TestWeb.Page cal = browser.get("/xproj_cal/cross_projs_cal");
        assertTrue(cal.body.contains("Site visit"), cal.body);
        // (?s) lets .* span line breaks, and the greedy leading .* keeps the last match; for
        // "event_key=17 … event_key=42" the result is "42".
        String key = cal.body.replaceAll("(?s).*event_key=(\\d+).*", "$1");
        TestWeb.Page form = browser.get("/xproj_cal/cross_projs_cal_upd_event", "event_key", key);
        assertTrue(form.body.contains("name=\"keyProjects\" value=\"" + project + "\""), form.body);
        // The project key is read back from the edit form and posted unchanged, so the later bean
        // check can require that getProjObjKey still equals the original project.
        String keyProjects = form.body.replaceAll("(?s).*name=\"keyProjects\" value=\"(\\d+)\".*", "$1");
        browser.post("/xproj_cal/cross_projs_cal_do_upd_event", "event_key", key, "event_summary", "Site audit",
                "event_date", "2026/05/05", "start_time_hh", "10", "start_time_mm", "0", "duration_hh", "1",
                "duration_mm", "0", "repeat_type", "0", "keyProjects", keyProjects);
        assertTrue(browser.get("/xproj_cal/cross_projs_cal").body.contains("Site audit"));
        assertEquals(project, TestContext.bean(EventIF.class).getEvent(company, Integer.parseInt(key)).getProjObjKey());
        assertEquals(200, browser.get("/xproj_cal/show_cross_cal").status);
    }

    /** Home widgets, the cross-project bulletin and the pickers answer with their lists. */
    @Test
    void userSeesWidgetsAndPickers() throws Exception {
        Company company = TestWeb.newCompany("xproj_home");
        // Pier is created so the project pickers below have a known name to list.
        TestWeb.newProject(company, "Pier");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // Each widget only has to answer 200; the widget name is passed as the assertion message
        // so a failure says which one.
        for (String widget : new String[] { "show_notice_board", "show_frequent_report", "show_recent_projs",
                "show_personal_task", "cross_projs_bulletin", "cross_projs_bulletin_all", "choice_worksheets",
                "choice_meetings" }) {
            assertEquals(200, browser.get("/xproj_home/" + widget).status, widget);
        }
        assertTrue(browser.get("/xproj_home/choice_projects").body.contains("Pier"));
        assertTrue(browser.get("/xproj_home/select_projects").body.contains("Pier"));
        // The filter "adm" must list admin in a table cell, while "nobody" must not.
        assertTrue(browser.get("/xproj_home/add_users_with_filter", "filter", "adm").body.contains("<td>admin</td>"));
        assertFalse(browser.get("/xproj_home/add_users_with_filter", "filter", "nobody").body.contains("<td>admin</td>"));
    }
}
