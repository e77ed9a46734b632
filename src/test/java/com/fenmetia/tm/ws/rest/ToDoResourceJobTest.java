package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.UserIF;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * GET /todos/list/{company_key}/{user_key}: the app's to-do list of a user. The workflow that
 * hands out to-dos needs a licensed project, so the pending project to-do is written with SQL.
 */
class ToDoResourceJobTest {

    @Test
    void userSeesPendingProjectToDo() throws Exception {
        // The domain id and the row keys 93001 to 93006 are fixed values; the second test uses
        // 931xx keys, so the two tests write different rows.
        String domainID = "th93000";
        TestContext.bean(DomainDaoIF.class).createDomain(domainID, domainID + " name", "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        domainIF.setupDomains();
        Domain domain = domainIF.getDomainByDomainID(domainID);
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", "ToDo Job Co 93000");
        fs.put("language", "us");
        fs.put("language_support", "1");
        fs.put("timezone_id", "Asia/Taipei");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        // createCompany's result is passed to findCompany to load the Company object.
        Company company = companyIF.findCompany(companyIF.createCompany(domain, fs));
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int ck = company.getCompanyKey();

        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        // State 93003 displays "Approve", which the entry must show as stateName.
        db.update("INSERT INTO state_instance (company_key, state_instance_key, display, is_multi_decision_flag)"
                + " VALUES (?, ?, ?, ?)", ck, 93003, "Approve", "N");
        // To-do 93001 points at state 93003 and object 93002, and its summary "Sign plan" is
        // asserted below.
        db.update("INSERT INTO to_do (to_do_key, to_do_type, obj_key, obj_type, proj_obj_key, state_instance_key,"
                + " summary, to_do_desc) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 93001, 7, 93002, 7, 93004, 93003, "Sign plan", "d");
        db.update("INSERT INTO todo_owner (company_key, obj_key, obj_type, todo_owner) VALUES (?, ?, ?, ?)",
                ck, 93002, 7, "admin");
        // Maps to-do 93001 to the admin's user key, which is what puts it in the admin's list.
        db.update("INSERT INTO todo_owner_mapping (company_key, todo_key, todo_owner_key, origin_todo_owner_key,"
                + " todo_owner_is_user_group_flag) VALUES (?, ?, ?, ?, ?)", ck, 93001, admin.getUserKey(), admin.getUserKey(), "N");
        // a to-do of someone else in the company stays out of the admin's list
        db.update("INSERT INTO to_do (to_do_key, to_do_type, obj_key, obj_type, proj_obj_key, state_instance_key, summary)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", 93005, 7, 93002, 7, 93004, 93003, "Not mine");
        // To-do 93005 shares object, type, project and state with 93001, so only this mapping to
        // owner key 93006 tells the two apart.
        db.update("INSERT INTO todo_owner_mapping (company_key, todo_key, todo_owner_key) VALUES (?, ?, ?)", ck, 93005, 93006);

        // The resource is created with new and called directly, so no filter or licence check
        // runs.
        JSONArray list = new JSONArray(new ToDoResource().getUserToDoList(ck, admin.getUserKey()));
        // Two to_do rows exist, but only the one mapped to the admin may come back.
        assertEquals(1, list.length());
        JSONObject todo = list.getJSONObject(0);
        assertEquals(93001, todo.getInt("toDoKey"));
        assertEquals("Sign plan", todo.getString("summary"));
        assertEquals("Approve", todo.getString("stateName"));
        // Compared with the admin's own resource bundle, so the check holds in whatever language
        // the company uses.
        assertEquals(admin.getResourceBundle().getString("wm.label.project"), todo.getString("typeName"));
    }

    /** A task to-do (type 1) is named with the task label of its project. */
    @Test
    void taskToDoShowsProjectTaskLabel() throws Exception {
        Company company = TestWeb.newCompany("r27_tasklabel");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int ck = company.getCompanyKey();
        // The project whose task label is set on the next line and whose key the to-do row
        // carries.
        int project = TestWeb.newProject(company, "Plant");
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        // Sets the custom task label straight in the project table.
        db.update("UPDATE project SET task_label = ? WHERE proj_obj_key = ?", "Work order", project);
        db.update("INSERT INTO state_instance (company_key, state_instance_key, display, is_multi_decision_flag)"
                + " VALUES (?, ?, ?, ?)", ck, 93103, "Open", "N");
        // Type 1 and the real project key, so the label above can be found through proj_obj_key.
        db.update("INSERT INTO to_do (to_do_key, to_do_type, obj_key, obj_type, proj_obj_key, state_instance_key, summary)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", 93101, 1, 93102, 1, project, 93103, "Fix pump");
        db.update("INSERT INTO todo_owner (company_key, obj_key, obj_type, todo_owner) VALUES (?, ?, ?, ?)", ck, 93102, 1, "admin");
        // Unlike the first test, only the owner key is written; the origin key and the group flag
        // are left out.
        db.update("INSERT INTO todo_owner_mapping (company_key, todo_key, todo_owner_key) VALUES (?, ?, ?)", ck, 93101, admin.getUserKey());

        JSONArray list = new JSONArray(new ToDoResource().getUserToDoList(ck, admin.getUserKey()));
        assertEquals(1, list.length(), list.toString());
        // Expects the project's own task label rather than a bundle label.
        assertEquals("Work order", list.getJSONObject(0).getString("typeName"));
    }
}
