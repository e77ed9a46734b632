package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** Project jobs through TMServlet: X01 projects (list, create, open, update, team). */
class ProjectWebTest {

    private static int projectKey(Company company, String name) throws Exception {
        for (ProjectBase p : TestContext.bean(ProjectIF.class).getProjectsByUser(company.getCompanyKey(),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin"))) {
            if (name.equals(p.getProjName())) {
                return p.getProjObjKey();
            }
        }
        throw new AssertionError("no project " + name);
    }

    /** p_new_proj, p_do_new_proj, projects, p_set_proj, p_update_proj and p_do_update_proj. */
    @Test
    void userCreatesOpensAndUpdatesProject() throws Exception {
        Company company = TestWeb.newCompany("p15_prj");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/p15_prj/p_new_proj").body.contains("name=\"proj_name\""));
        browser.post("/p15_prj/p_do_new_proj", "proj_name", "Bridge", "proj_id", "BR-1", "proj_owner_id", "admin",
                "proj_start_date", "2026/01/05", "proj_end_date", "2026/06/30");
        assertTrue(browser.get("/p15_prj/projects").body.contains("Bridge"));
        String pkey = String.valueOf(projectKey(company, "Bridge"));

        TestWeb.Page view = browser.get("/p15_prj/p_set_proj", "pkey", pkey);
        assertTrue(view.body.contains("BR-1") && view.body.contains("Bridge"), view.body);
        assertTrue(browser.get("/p15_prj/p_update_proj", "pkey", pkey).body.contains("value=\"BR-1\""));
        browser.post("/p15_prj/p_do_update_proj", "pkey", pkey, "proj_name", "Bridge North", "proj_id", "BR-1",
                "proj_owner_id", "admin");
        assertEquals("Bridge North", TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey))
                .getProjBase().getProjName());
        assertTrue(browser.get("/p15_prj/p_view_proj", "pkey", pkey).body.contains("Bridge North"));
    }

    /** p_add_team, p_do_add_team, p_view_team and p_do_delete_team with a second user. */
    @Test
    void managerAddsAndRemovesMember() throws Exception {
        Company company = TestWeb.newCompany("p15_team");
        int userKey = TestContext.bean(GenKey.class).genKey("user_key");
        TestContext.bean(UserDaoIF.class).createUser(userKey, company.getCompanyKey(), 0, 0, 0, "emp15", "", "Emp Fifteen",
                0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
                "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        String pkey = String.valueOf(TestWeb.newProject(company, "Harbour"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/p15_team/p_add_team", "pkey", pkey).body.contains("name=\"auth\""));
        assertTrue(browser.post("/p15_team/p_add_team", "pkey", pkey, "auth", "2", "type", "2").body.contains("emp15"));
        browser.post("/p15_team/p_do_add_team", "pkey", pkey, "Persons", String.valueOf(userKey));
        assertTrue(browser.get("/p15_team/p_view_team", "pkey", pkey).body.contains("Emp Fifteen"));

        browser.post("/p15_team/p_do_delete_team", "pkey", pkey, "deleteTeam", "U" + userKey);
        assertFalse(browser.get("/p15_team/p_view_team", "pkey", pkey).body.contains("Emp Fifteen"));
    }

    /** An empty project name, and adding members with none checked, get the code's messages. */
    @Test
    void projectNeedsNameAndMembersNeedChoice() throws Exception {
        Company company = TestWeb.newCompany("p15_err");
        String pkey = String.valueOf(TestWeb.newProject(company, "Canal"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        TestWeb.Page page = browser.post("/p15_err/p_do_new_proj", "proj_name", "", "proj_owner_id", "admin");
        assertTrue(page.body.contains("Please fill in this field.") && page.body.contains("name=\"proj_name\""), page.body);
        browser.post("/p15_err/p_add_team", "pkey", pkey, "auth", "2", "type", "2");
        page = browser.post("/p15_err/p_do_add_team", "pkey", pkey);
        assertTrue(page.body.contains("Please check the members to add."), page.body);
    }
}
