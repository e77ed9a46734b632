/*
 * End-to-end tests that drive project pages through a logged-in TestWeb browser and check both the
 * returned HTML and the state read back through service beans from TestContext. Each test makes
 * its own company, whose name is also the first segment of every URL the test requests, and logs
 * in as admin. Forms are posted either as literal name/value pairs or as the fields a page's form
 * already holds (TestWeb.formFields or asShown), with the user's typed values appended. Service
 * calls set up the data a page needs and verify what a post stored, so each check covers both the
 * rendered page and the stored record.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

import org.junit.jupiter.api.Test;

/** Project jobs through TMServlet: projects (list, create, open, update, team; configuration, reports). */
class ProjectWebTest {

    /**
     * Finds a project's key by exact name among the projects ProjectIF lists for the company's
     * admin user. If two projects share a name, the first one listed wins. When none matches it
     * throws AssertionError, so the calling test fails at once instead of going on with a made-up
     * key.
     */
    private static int projectKey(Company company, String name) throws Exception {
        for (ProjectBase p : TestContext.bean(ProjectIF.class).getProjectsByUser(company.getCompanyKey(),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin"))) {
            if (name.equals(p.getProjName())) {
                return p.getProjObjKey();
            }
        }
        throw new AssertionError("no project " + name);
    }

    /** p_new_proj, p_do_new_proj, projects, p_set_proj, p_update_proj and p_do_update_proj (with a custom field of the project). */
    @Test
    void userCreatesOpensAndUpdatesProject() throws Exception {
        // The company name "prj" is also the path prefix of every request below, so a URL for
        // another company would miss this one's data.
        Company company = TestWeb.newCompany("prj");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/prj/p_new_proj").body.contains("name=\"proj_name\""));
        // Dates go in as 2026/01/05; the reporting page later renders the same start date as
        // 2026-01-05.
        browser.post("/prj/p_do_new_proj", "proj_name", "Bridge", "proj_id", "BR-1", "proj_owner_id", "admin",
                "proj_start_date", "2026/01/05", "proj_end_date", "2026/06/30");
        assertTrue(browser.get("/prj/projects").body.contains("Bridge"));
        // The project's key is found by name through the service, because the test reads no key
        // from the create post's page.
        String pkey = String.valueOf(projectKey(company, "Bridge"));

        // Opening the project with pkey makes it the session's current project. The basic-info,
        // reporting, search and MPP pages are later requested without pkey and rely on it.
        TestWeb.Page view = browser.get("/prj/p_set_proj", "pkey", pkey);
        assertTrue(view.body.contains("BR-1") && view.body.contains("Bridge"), view.body);
        // a custom field of the project is asked on its update form and shown on its page
        browser.post("/prj/pu_do_add_uda", "uda_level", "2", "uda_set", "-1", "uda_type", "2", "uda_name", "Client");
        // The field's input name is "uda" plus the reference number of the first entry in the
        // project's custom-field order. Only one field was added, so index 0 is the Client field.
        String client = "uda" + TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey)).getProjUda()
                .getProjectUdaOrder().get(0).getUdaRefNo();
        TestWeb.Page update = browser.get("/prj/p_update_proj", "pkey", pkey);
        // The update form must be prefilled with the stored ID and carry a Client row whose input
        // uses the name computed above.
        assertTrue(update.body.contains("value=\"BR-1\"") && update.body.contains("<td>Client</td><td><input name=\"" + client + "\""), update.body);
        // Passing empty strings as the extra name and value collects the form's fields as the page
        // holds them, without changing any of them.
        String[] fields = TestWeb.formFields(update.body, "p_do_update_proj", "", "");
        String[] typed = {"proj_name", "Bridge North", "proj_id", "BR-1", "proj_owner_id", "admin", client, "Port Authority"};
        // Stream.concat keeps the order: the form's own pairs first, then the typed pairs, all
        // flattened into one name/value array.
        browser.post("/prj/p_do_update_proj", java.util.stream.Stream.concat(List.of(fields).stream(), List.of(typed).stream()).toArray(String[]::new));
        // The name is read back through ProjectIF, so the check covers the stored project and not
        // only the rendered page.
        assertEquals("Bridge North", TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey))
                .getProjBase().getProjName());
        view = browser.get("/prj/p_view_proj", "pkey", pkey);
        assertTrue(view.body.contains("Bridge North") && view.body.contains("<td>Owner</td></tr>")
                && view.body.contains("<td>Client</td><td>Port Authority</td>"), view.body);
        // its basic information and reporting pages name each field and show the project's value
        TestWeb.Page basic = browser.get("/prj/p_view_proj_basic_info");
        // The ">null<" check catches any unset field printed as the literal text null in a table
        // cell.
        assertTrue(view.body.contains("href=\"p_view_proj_basic_info\"") && basic.body.contains("<td>Project name</td><td>Bridge North</td>")
                && basic.body.contains("<td>Project ID</td><td>BR-1</td>") && basic.body.contains("<td>Client</td><td>Port Authority</td>")
                && basic.body.contains("<td>Project structure type</td><td>Project</td>") && !basic.body.contains(">null<"), basic.body);
        TestWeb.Page reporting = browser.get("/prj/p_view_proj_reporting");
        // This is the worked date: posted as 2026/01/05, shown on the reporting page as
        // 2026-01-05.
        assertTrue(view.body.contains("href=\"p_view_proj_reporting\"") && reporting.body.contains("<td>Start date</td><td>2026-01-05</td>"), reporting.body);
        // the project's page leads to its full-text search and its MS Project exchange; the list adds it to the quick access
        assertTrue(view.body.contains("href=\"p_text_search\"") && view.body.contains("href=\"p_mpp_exchange\""), view.body);
        assertTrue(browser.get("/prj/p_text_search").body.contains("action=\"p_search_show\""));
        assertTrue(browser.get("/prj/p_mpp_exchange").body.contains("name=\"mpp_file\""));
        // For a key of 12, for example, the link is p_set_quick_access?pkey=12&action=add; the
        // projects list must contain it exactly as an href.
        String add = "p_set_quick_access?pkey=" + pkey + "&action=add";
        assertTrue(browser.get("/prj/projects").body.contains("href=\"" + add + "\""));
        // Following the link with a plain GET is what adds the project to the user's quick access.
        browser.get("/prj/" + add);
        User admin = TestContext.bean(com.fenmetia.tm.server.UserIF.class).getUserByUserID(company, "admin");
        // A new company has no quick-access entries, so one add gives exactly one.
        assertEquals(1, TestContext.bean(ProjectIF.class).getQuickAccessProjectsByUserKey(company.getCompanyKey(), admin).size());
    }

    /** p_do_update_proj keeps the project's customer, which its form does not ask. */
    @Test
    void updateKeepsTheCustomer() throws Exception {
        Company company = TestWeb.newCompany("prjcust");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        com.fenmetia.framework.servlet.FormSetting<?> fs = new com.fenmetia.framework.servlet.FormSetting<>();
        fs.put("proj_name", "Wharf");
        fs.put("proj_owner_id", "admin");
        // The customer key is set only here, through ProjectIF, because the update form does not
        // ask for it.
        fs.put("customer", "4711");
        int pkey = projectIF.createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        TestWeb.Page update = browser.get("/prjcust/p_update_proj", "pkey", String.valueOf(pkey));
        // The form's own fields plus a new name are posted; if the update dropped fields the form
        // lacks, the customer check below would fail.
        browser.post("/prjcust/p_do_update_proj", ArrayUtils.addAll(TestWeb.formFields(update.body, "p_do_update_proj", "", ""),
                "proj_name", "Wharf East", "proj_owner_id", "admin"));
        ProjectBase project = projectIF.getProject(company, pkey).getProjBase();
        assertEquals("Wharf East", project.getProjName());
        // 4711 must survive the web update unchanged.
        assertEquals(4711, project.getCustomerKey());
    }

    /**
     * p_add_team, p_do_add_team, p_view_team and p_do_delete_team with a second user; the owner is not offered for removal.
     * The team page's Add asks the role, the kind and a worker's rights each time: the worker may schedule, and a
     * manager is added after him. The worker's row on p_update_team offers his rights, checked as stored, and changes them.
     */
    @Test
    void managerAddsAndRemovesMember() throws Exception {
        Company company = TestWeb.newCompany("prj_team");
        // A fresh key comes from the user_key generator so that the second user can be created
        // directly through the DAO.
        int userKey = TestContext.bean(GenKey.class).genKey("user_key");
        // The positional arguments go straight to the DAO; the test later relies only on the login
        // ID empteam, the name Emp Team and the key.
        TestContext.bean(UserDaoIF.class).createUser(userKey, company.getCompanyKey(), 0, 0, 0, "empteam", "", "Emp Team",
                0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
                "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        String pkey = String.valueOf(TestWeb.newProject(company, "Harbour"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/prj_team/p_view_team", "pkey", pkey).body.contains("<a href=\"p_add_team_menu\">"));
        TestWeb.Page menu = browser.get("/prj_team/p_add_team_menu");
        assertTrue(menu.body.contains("name=\"auth\"") && menu.body.contains("<input type=\"checkbox\" name=\"function\" value=\"S\">Worker may schedule<"), menu.body);
        // The role values here are worked out from the later checks: auth 2 gives a worker
        // (canWorkOnly), 1 a manager, and 3 browse-only. The S box grants scheduling. The response
        // must list empteam as a candidate.
        assertTrue(browser.post("/prj_team/p_add_team", "auth", "2", "type", "2", "function", "S").body.contains("empteam"));
        // Persons carries the key of the user checked for adding; the role and rights chosen in
        // the previous post apply to him.
        browser.post("/prj_team/p_do_add_team", "Persons", String.valueOf(userKey));
        assertTrue(browser.get("/prj_team/p_view_team", "pkey", pkey).body.contains("Emp Team"));
        ProjMember worker = TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey)).getProjTeam()
                .getProjMembers().stream().filter(m -> m.getMemberKey() == userKey).findFirst().get();
        // The permission string is the failure message, so a wrong role shows what was actually
        // stored.
        assertTrue(worker.getMemberProjRole().canWorkOnly() && worker.getMemberProjRole().canSchedule(), worker.getPermission());
        int managerKey = TestContext.bean(GenKey.class).genKey("user_key");
        TestContext.bean(UserDaoIF.class).createUser(managerKey, company.getCompanyKey(), 0, 0, 0, "mgrteam", "", "Mgr Team",
                0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
                "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        assertTrue(browser.get("/prj_team/p_add_team_menu").body.contains("name=\"auth\""));
        // auth 1 without any function box adds the next user as a manager, as the canManageOnly
        // check confirms.
        browser.post("/prj_team/p_add_team", "auth", "1", "type", "2");
        browser.post("/prj_team/p_do_add_team", "Persons", String.valueOf(managerKey));
        assertTrue(TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey)).getProjTeam().getProjMembers().stream()
                .filter(m -> m.getMemberKey() == managerKey).findFirst().get().getMemberProjRole().canManageOnly());

        TestWeb.Page form = browser.get("/prj_team/p_update_team", "pkey", pkey);
        // The worker's row shows his role radio (name "U" plus his key, value 2) checked, his
        // stored S right checked, and an unchecked M option.
        assertTrue(form.body.contains("name=\"U" + userKey + "\" value=\"2\" checked") && form.body.contains("<input type=\"checkbox\" name=\"function_U"
                + userKey + "\" value=\"S\" checked>Worker may schedule<") && form.body.contains("value=\"M\">Worker may import MPP files<"), form.body);
        // the worker's rights changed on his row: schedule unticked, import MPP ticked
        browser.post("/prj_team/p_do_update_team", ArrayUtils.addAll(TestWeb.formFields(form.body, "p_do_update_team", "", ""), "function_U" + userKey, "M"));
        var rights = TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey)).getProjTeam().getProjMembers()
                .stream().filter(m -> m.getMemberKey() == userKey).findFirst().get().getMemberProjRole();
        // After the post his stored rights are worker with MPP import and without scheduling,
        // matching the one function value M sent for his row.
        assertTrue(rights.canWorkOnly() && rights.canImportMPP() && !rights.canSchedule());
        form = browser.get("/prj_team/p_update_team", "pkey", pkey);
        // The owner's row would be identified by "U" plus the admin's user key.
        String owner = "value=\"U" + TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey() + "\"";
        // Only the text from the delete form's action onward is searched, so the owner appearing
        // elsewhere on the page does not count. If the delete form were absent, indexOf would give
        // -1 and substring would throw, failing the test.
        assertFalse(form.body.substring(form.body.indexOf("action=\"p_do_delete_team\"")).contains(owner), form.body);
        // The extra name and value set the worker's role field U<key> to 3, which the next checks
        // show stored as browse-only.
        TestWeb.Page done = browser.post("/prj_team/p_do_update_team", TestWeb.formFields(form.body, "p_do_update_team", "U" + userKey, "3"));
        // The "done" class marks the success page that the handler returns.
        assertTrue(done.body.contains("class=\"done\""), done.body);
        ProjMember member = TestContext.bean(ProjectIF.class).getProject(company, Integer.parseInt(pkey)).getProjTeam()
                .getProjMembers().stream().filter(m -> m.getMemberKey() == userKey).findFirst().get();
        assertTrue(member.getMemberProjRole().canBrowseOnly(), member.getMemberProjRoleTags());
        // The guest label comes from the admin's resource bundle, so the expected text follows the
        // user's language.
        String guest = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle()
                .getString("wm.label.proj_guest_team");
        TestWeb.Page team = browser.get("/prj_team/p_view_team", "pkey", pkey);
        // The team page must print the guest label for the role and never the raw code U in a
        // cell.
        assertTrue(team.body.contains("<td>" + guest + "</td>") && !team.body.contains("<td>U</td>"), team.body);

        // deleteTeam names the member by "U" plus his key, the same form the update page uses.
        browser.post("/prj_team/p_do_delete_team", "deleteTeam", "U" + userKey);
        assertFalse(browser.get("/prj_team/p_view_team", "pkey", pkey).body.contains("Emp Team"));
    }

    /** An empty project name, and adding members with none checked, get the code's messages. */
    @Test
    void projectNeedsNameAndMembersNeedChoice() throws Exception {
        Company company = TestWeb.newCompany("err");
        String pkey = String.valueOf(TestWeb.newProject(company, "Canal"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // An empty proj_name re-renders the new-project form with the required-value message, not
        // a created project.
        TestWeb.Page page = browser.post("/err/p_do_new_proj", "proj_name", "", "proj_owner_id", "admin");
        assertTrue(page.body.contains("A value is required.") && page.body.contains("name=\"proj_name\""), page.body);
        // This prepares the add step with a role; the following p_do_add_team then posts no
        // Persons at all.
        browser.post("/err/p_add_team", "pkey", pkey, "auth", "2", "type", "2");
        page = browser.post("/err/p_do_add_team", "pkey", pkey);
        assertTrue(page.body.contains("Please check the members to add."), page.body);
    }

    /** p_do_update_config, p_photo_enable, SPI/CPI parameters, external links, role names, MS Project exchange. */
    @Test
    void managerConfiguresProject() throws Exception {
        Company company = TestWeb.newCompany("cfg");
        int key = TestWeb.newProject(company, "Tunnel");
        String pkey = String.valueOf(key);
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // Opening the configuration with pkey sets the session's project; the update, photo, SPI
        // and link pages below are requested without it.
        TestWeb.Page viewConfig = browser.get("/cfg/p_view_config", "pkey", pkey);
        assertTrue(viewConfig.body.contains("Tunnel") && viewConfig.body.contains("<td>Task flow</td><td>No</td>")
                && viewConfig.body.contains("<td>Project photos</td><td>No</td>"), viewConfig.body);
        TestWeb.Page config = browser.get("/cfg/p_update_config");
        assertTrue(config.body.contains("name=\"topic_label\"") && config.body.contains("<td>Check topic access</td>"), config.body);
        // Both labels are posted, but only topic_label is read back.
        browser.post("/cfg/p_do_update_config", "topic_label", "Phase", "task_label", "Step");
        // A plain GET on p_photo_enable is enough to set the project's photo flag to Y.
        browser.get("/cfg/p_photo_enable");
        // method_type 1 is shown as "By finish date" on the reread form. 0.5 is exactly
        // representable as a float, so the equality check against 0.5f is exact.
        browser.post("/cfg/p_do_update_proj_parameter_of_spi", "method_type", "1", "warning_value", "0.5",
                "remind_value", "0.7");
        assertEquals("Phase", projectIF.getProject(company, key).getProjBase().getTopicLabel());
        assertEquals("Y", projectIF.getProject(company, key).getProjBase().getProjPhotoEnabledFlag());
        assertEquals(0.5f, projectIF.getProject(company, key).getProjBase().getSpiWarningFactor());
        TestWeb.Page spi = browser.get("/cfg/p_update_proj_parameter_of_spi");
        assertTrue(spi.body.contains("value=\"0.5\"") && spi.body.contains("<option value=\"1\" selected>By finish date</option>"), spi.body);

        // The CPI factors are stored on the company, not the project, so they are read back
        // through CompanyIF.findCompany.
        browser.post("/cfg/do_update_global_parameter_of_cpi", "warning_value", "0.4", "remind_value", "0.9");
        assertEquals(0.4f, TestContext.bean(CompanyIF.class).findCompany("cfg", company.getCompanyId())
                .getCpiWarningFactor());

        browser.post("/cfg/p_do_add_external_links", "link_name", "Site", "link_url", "http://example.com/site");
        assertTrue(browser.get("/cfg/p_view_external_links").body.contains("http://example.com/site"));
        // An external link with an empty URL is refused with the required-value message.
        TestWeb.Page page = browser.post("/cfg/p_do_add_external_links", "link_name", "Empty", "link_url", "");
        assertTrue(page.body.contains("A value is required."), page.body);

        // Role names are posted per locale as key=value text; the two other locales are sent
        // empty.
        browser.post("/cfg/do_edit_proj_role_name", "en_us", "wm.label.proj_manager=Lead", "zh_tw", "", "zh_cn", "");
        TestWeb.Page roles = browser.get("/cfg/edit_proj_role_name");
        assertTrue(roles.body.contains("wm.label.proj_manager=Lead") && roles.body.contains("<td>English</td>"), roles.body);

        assertTrue(browser.get("/cfg/p_mpp_exchange").body.contains("name=\"mpp_file\""));
        // A newly created project has no MPP import lock, reported in the JSON as "locked":"N".
        assertTrue(browser.get("/cfg/p_do_check_mpp_lock").body.contains("\"locked\":\"N\""));
        // An import post that carries only a name, and no file part, gets the choose-a-file
        // message.
        page = browser.post("/cfg/p_do_import_mpp", "proj_name", "From file");
        assertTrue(page.body.contains("Please choose an MS Project file."), page.body);

        // The MSPDI export answers with an XML content type and a body that includes the project's
        // name.
        TestWeb.Page export = browser.get("/cfg/p_do_export_mspdi", "pkey", pkey);
        assertTrue(export.contentType.startsWith("application/xml"));
        assertTrue(export.body.contains("Tunnel"), export.body);
    }

    /** Task and schedule statistics and the cumulative cash flow report of chosen projects. */
    @Test
    void userReadsProjectReports() throws Exception {
        Company company = TestWeb.newCompany("rpt");
        String pkey = String.valueOf(TestWeb.newProject(company, "Dam"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // the settings of both statistics are linked from the main page's project progress, that of the receivables from the finance page
        TestWeb.Page progress = browser.get("/rpt/mainpage_projs_progress_list");
        assertTrue(progress.body.contains("<a href=\"proj_tasks_statistics_report_setting\">Project task statistics</a>")
                && progress.body.contains("<a href=\"proj_schedule_statistics_report_setting\">Project schedule statistics</a>"), progress.body);
        String schedule = browser.get("/rpt/proj_schedule_statistics_report_setting").body;
        // Each project is offered as a checkbox whose value is the project's key, followed by a
        // cell with its name.
        assertTrue(schedule.contains("action=\"show_proj_schedule_statistics_report\"") && schedule.contains("value=\"" + pkey + "\"></td><td>Dam</td>"), schedule);
        assertTrue(browser.get("/rpt/finance_management_main").body.contains("<a href=\"proj_monthly_ar_ap_report_setting\">Monthly receivable and payable report</a>"));
        String arAp = browser.get("/rpt/proj_monthly_ar_ap_report_setting").body;
        assertTrue(arAp.contains("action=\"show_proj_monthly_ar_ap_report\"") && arAp.contains("value=\"" + pkey + "\"></td><td>Dam</td>"), arAp);
        String setting = browser.get("/rpt/proj_tasks_statistics_report_setting").body;
        // The late-start item is checked by default on the task statistics settings.
        assertTrue(setting.contains("Dam") && setting.contains("value=\"late\" checked>Late start</label>"), setting);
        // Only the HTTP status is checked here, so this covers that the report renders without a
        // server error.
        assertEquals(200, browser.post("/rpt/show_proj_tasks_statistics_report", "query_scope", pkey,
                "display_item", "ordinary").status);
        assertEquals(200, browser.post("/rpt/show_proj_schedule_statistics_report", "query_scope", pkey).status);
        assertEquals(200, browser.get("/rpt/view_proj_tasks_statistics_report", "pkey", pkey).status);
        // the cumulative cash flow report's conditions, beside those of the receivables on the finance page
        String cashFlow = browser.get("/rpt/finance_management_main").body;
        assertTrue(cashFlow.contains("<a href=\"proj_cumulative_cash_flow_report_setting\">Cumulative cash flow report</a>"), cashFlow);
        cashFlow = browser.get("/rpt/proj_cumulative_cash_flow_report_setting").body;
        assertTrue(cashFlow.contains("action=\"show_proj_cumulative_cash_flow_report\"") && cashFlow.contains("value=\"" + pkey + "\"></td><td>Dam</td>"), cashFlow);
        // The months are asked under their labels, the layout as labelled boxes; the report shows a row a type with its values under the months
        assertTrue(cashFlow.contains("<label>Start date <input name=\"created_at_0\"") && cashFlow.contains("value=\"c\" checked>Cumulative</label>"), cashFlow);
        // asShown gives the form's name/value pairs as displayed. They are copied into an
        // ArrayList because the list that List.of returns cannot be modified.
        List<String> asked = new java.util.ArrayList<>(List.of(TestWeb.asShown(cashFlow, "show_proj_cumulative_cash_flow_report")));
        // In the flat pair list a value sits right after its name, so indexOf(name) + 1 is the
        // slot to overwrite.
        asked.set(asked.indexOf("created_at_0") + 1, "2026-01-01");
        asked.set(asked.indexOf("created_at_1") + 1, "2026-03-31");
        // The chosen project is appended as one more projects pair.
        asked.addAll(List.of("projects", pkey));
        TestWeb.Page report = browser.post("/rpt/show_proj_cumulative_cash_flow_report", asked.toArray(new String[0]));
        // The cash-in row of Dam shows a planned cumulative value of 0 in the first month cell,
        // and the page offers the CSV save.
        assertTrue(report.body.contains("<td>Dam</td><td>Cash in</td><td>Planned cumulative</td><td>0</td>") && report.body.contains("fr_cumulative_cost_flow_save_csv"), report.body);
        assertTrue(browser.get("/rpt/fr_cumulative_cost_flow_save_csv").contentType.startsWith("text/csv"));
        // Opening the detail with state 1 must not render an error block.
        assertFalse(browser.get("/rpt/show_proj_tasks_statistics_report_detail", "state", "1").body.contains("class=\"error\""));
        // Empty start and end dates re-render the settings form with the required-value message.
        report = browser.post("/rpt/show_proj_monthly_ar_ap_report", "projects", pkey, "created_at_0", "", "created_at_1", "", "layout", "cs");
        assertTrue(report.body.contains("A value is required.") && report.body.contains("name=\"created_at_0\""),
                report.body);
    }

    /** p_edit_baseline_history lists the baselines and the reason saved; p_do_edit_baseline_history archives the checked one, which the baselines to compare with then leave out. */
    @Test
    void managerArchivesABaseline() throws Exception {
        Company company = TestWeb.newCompany("prj_base");
        int projKey = TestWeb.newProject(company, "Quay");
        String pkey = String.valueOf(projKey);
        Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        GanttIF ganttIF = TestContext.bean(GanttIF.class);
        TaskIF taskIF = TestContext.bean(TaskIF.class);
        // The first baseline's key is kept so it can be found on the history page and archived
        // later.
        int first = ganttIF.saveToBaseLine(company, project, project.getTasks(), "Y", false);
        // This records the reason Tender in the baseline schedule log, between the two saved
        // baselines.
        taskIF.createBaselineScLog(company.getCompanyKey(), projKey, 0, admin.getUserKey(), "Tender", admin.getResourceBundle(), "B");
        ganttIF.saveToBaseLine(company, project, project.getTasks(), "Y", false);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        TestWeb.Page history = browser.get("/prj_base/p_edit_baseline_history", "pkey", pkey);
        // The first baseline appears as a draft_key checkbox together with its reason. Its
        // archived flag is rendered as No, never as the raw N.
        assertTrue(history.body.contains("name=\"draft_key\" value=\"" + first + "\"") && history.body.contains("Tender")
                && history.body.contains("<td>No</td>") && !history.body.contains("<td>N</td>"), history.body);
        // Posting the checked draft_key archives that baseline.
        browser.post("/prj_base/p_do_edit_baseline_history", "pkey", pkey, "draft_key", String.valueOf(first));
        // Without the flag, only baselines that are not archived are loaded: one is left, and it
        // is version 2.
        List<ScheduleDraft> left = taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(), projKey);
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getVersion());
        history = browser.get("/prj_base/p_edit_baseline_history", "pkey", pkey);
        assertFalse(history.body.contains("value=\"" + first + "\""), history.body);
        // With true the archived baseline is included again, giving both baselines.
        assertEquals(2, taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(), projKey, true).size());
    }

    /** confirm_translate shows the project; traditional_hybrid turns it hybrid, its states on the company's hybrid iteration; a second post is refused. */
    @Test
    void managerTurnsTraditionalProjectHybrid() throws Exception {
        Company company = TestWeb.newCompany("hyb");
        int key = TestWeb.newProject(company, "Levee");
        String pkey = String.valueOf(key);
        int ck = company.getCompanyKey();
        int uk = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey();
        IterationIF iterationIF = TestContext.bean(IterationIF.class);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // The confirmation page names the project, shows its type as Traditional and posts to
        // traditional_hybrid.
        TestWeb.Page confirm = browser.get("/hyb/confirm_translate", "pkey", pkey);
        assertTrue(confirm.body.contains("Levee") && confirm.body.contains("<td>Project management type</td><td>Traditional</td>")
                && confirm.body.contains("action=\"traditional_hybrid\""), confirm.body);
        TestWeb.Page done = browser.post("/hyb/traditional_hybrid", "pkey", pkey);
        assertTrue(done.body.contains("The project has been turned into a hybrid project."), done.body);
        // The stored management type becomes the string hybrid.
        assertEquals("hybrid", TestContext.bean(ProjectIF.class).getProject(company, key).getProjBase().getManagementType());
        // The project's first hybrid iteration is taken; its state list must hold 3 states.
        int iteration = iterationIF.getHybridIteration(ck, uk, key).get(0).getIterationObjKey();
        assertEquals(3, iterationIF.getIteration(ck, uk, key, iteration).get().getStatus().size());

        // Posting the conversion again on a project that is already hybrid is refused with the
        // traditional-only message.
        TestWeb.Page again = browser.post("/hyb/traditional_hybrid", "pkey", pkey);
        assertTrue(again.body.contains("Only a traditional project can be turned into a hybrid project."), again.body);
    }
}
