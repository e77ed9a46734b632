/*
 * Logs in as a project's manager and flips its settings through the configuration pages, then
 * reads the stored project back through ProjectIF to confirm each switch took effect. Opening a
 * page with pkey makes that project the session's current one, and the later requests without pkey
 * act on it.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.server.ProjectIF;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Project settings as its manager sets them: the Gantt chart, document security and delivery on and off, the critical-path rule with the Gantt settings. */
class ProjectSwitchesWebTest {

    /**
     * Fetches the project base again from ProjectIF on each call, so every assertion reads the
     * state after the latest request.
     */
    private static ProjectBase project(Company company, int key) throws Exception {
        return TestContext.bean(ProjectIF.class).getProject(company, key).getProjBase();
    }

    /** The Gantt chart switched on the configuration page, p_doc_secure_parameters_set and p_doc_delivery_configure store their flags on the project. */
    @Test
    void managerSwitchesDocumentSecurityAndDelivery() throws Exception {
        Company company = TestWeb.newCompany("sw");
        int key = TestWeb.newProject(company, "Weir");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // Passing pkey makes Weir the session's project for the Gantt, security, delivery and
        // hybrid requests that follow.
        TestWeb.Page config = browser.get("/sw/p_view_config", "pkey", String.valueOf(key));

        // the Gantt chart is switched from the configuration page, which then offers the opposite switch
        boolean gantt = project(company, key).isGanttEnabled();
        String turn = gantt ? "p_gantt_disable" : "p_gantt_enable";
        assertTrue(config.body.contains("<a href=\"" + turn + "\">Gantt chart " + (gantt ? "-" : "+") + "</a>"), config.body);
        config = browser.get("/sw/" + turn);
        assertEquals(!gantt, project(company, key).isGanttEnabled());
        assertTrue(config.body.contains("<a href=\"" + (gantt ? "p_gantt_enable" : "p_gantt_disable") + "\">"), config.body);

        // Each flag is set to Y and later to N, so both directions are checked.
        browser.post("/sw/p_doc_secure_parameters_set", "doc_security", "Y");
        browser.post("/sw/p_doc_delivery_configure", "isEnable", "Y");
        assertTrue(project(company, key).isDocSecurityEnabled());
        assertTrue(project(company, key).isDocDeliveryEnabled());

        browser.post("/sw/p_doc_secure_parameters_set", "doc_security", "N");
        browser.post("/sw/p_doc_delivery_configure", "isEnable", "N");
        assertFalse(project(company, key).isDocSecurityEnabled());
        assertFalse(project(company, key).isDocDeliveryEnabled());

        // the traditional project is turned into a hybrid one from the configuration page, after its question
        config = browser.get("/sw/p_view_config");
        assertTrue(config.body.contains("<li><a href=\"confirm_translate\">Turn into a hybrid project</a></li>"), config.body);
        TestWeb.Page confirm = browser.get("/sw/confirm_translate");
        assertTrue(confirm.body.contains("<td>Project management type</td><td>Traditional</td>"), confirm.body);
        // Posts the confirm page's own form fields to traditional_hybrid.
        browser.post("/sw/traditional_hybrid", TestWeb.formFields(confirm.body, "traditional_hybrid", "", ""));
        assertEquals("hybrid", TestContext.bean(ProjectIF.class).getProjectManagementType(project(company, key)));
        // Once the project is hybrid, the configuration page no longer offers the switch.
        assertFalse(browser.get("/sw/p_view_config").body.contains("href=\"confirm_translate\""));
    }

    /** The Gantt settings of a manager carry the project's critical-path rule (ProjectIF.updateProjCpSetting). */
    @Test
    void ganttSettingsStoreCriticalPathRule() throws Exception {
        Company company = TestWeb.newCompany("sw_cp");
        int key = TestWeb.newProject(company, "Lock");
        // Gives the project a schedule_draft row before the Gantt settings are posted, using the
        // project key plus 500000 as its draft key: project key 7 gives 500007.
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO schedule_draft (company_key, proj_obj_key, draft_key, version, "
                + "version_type, is_archived_flag, being_verified_flag, process_instance_key, state_instance_key) VALUES (?, ?, ?, 1, 'C', 'N', 'N', 0, 0)",
                company.getCompanyKey(), key, key + 500000);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // Opens the task view with pkey so that the settings post applies to Lock.
        browser.get("/sw_cp/p_view_task0", "pkey", String.valueOf(key));
        TestWeb.Page saved = browser.post("/sw_cp/p_gantt_do_edit_setting", "from_date", "2026/01/05", "to_date", "2026/03/31",
                "interval", "2", "wbs_depth", "0", "cp_marked_by_flag", "F", "cp_float_criteria", "3");
        assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
        assertEquals("F", project(company, key).getCpMarkedByFlag());
        // The stored rule is the posted F flag with float criteria 3.
        assertEquals(3, project(company, key).getCpFloatCriteria());
    }
}
