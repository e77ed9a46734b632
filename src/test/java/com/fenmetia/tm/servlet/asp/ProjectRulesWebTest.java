package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TriggerIF;

import org.junit.jupiter.api.Test;

/** Project rule jobs through TMServlet: X03 version rules, numbering schemes and event triggers. */
class ProjectRulesWebTest {

    /** p_event_trigger_add_due_date, p_do_event_trigger_add_due_date, p_event_trigger_config, disable and delete. */
    @Test
    void managerKeepsDueDateTrigger() throws Exception {
        Company company = TestWeb.newCompany("p15_trg");
        String pkey = String.valueOf(TestWeb.newProject(company, "Lock"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/p15_trg/p_event_trigger_add_due_date", "pkey", pkey).body
                .contains("name=\"notice_rule_name\""));
        TestWeb.Page page = browser.post("/p15_trg/p_do_event_trigger_add_due_date", "notice_rule_name", "Due soon",
                "subject", "Due", "mail_to", "O", "uda_set_type", "1", "uda_field_1", "1030", "beforeorafter", "before",
                "due_days", "3", "rule_enable", "Y", "send_as_outlook", "N");
        TestWeb.Page list = browser.get("/p15_trg/p_event_trigger_config");
        assertTrue(list.body.contains("Due soon"), page.body);
        String key = list.body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        browser.post("/p15_trg/p_event_trigger_disable", "notice_keys", key);
        assertTrue(browser.get("/p15_trg/p_event_trigger_detail", "rule_id", key).body.contains("Due soon"));
        browser.post("/p15_trg/p_event_trigger_delete", "notice_keys", key);
        assertFalse(browser.get("/p15_trg/p_event_trigger_config").body.contains("Due soon"));

        page = browser.post("/p15_trg/p_do_event_trigger_add_due_date", "notice_rule_name", "", "subject", "Due",
                "uda_set_type", "1", "uda_field_1", "1030", "due_days", "3");
        assertTrue(page.body.contains("A value is required."), page.body);
    }

    /** A task-assigned mail rule (p_do_event_trigger_add_task_assigned) is listed, switched off and deleted. */
    @Test
    void managerKeepsTaskAssignedTrigger() throws Exception {
        Company company = TestWeb.newCompany("p15_asg");
        String pkey = String.valueOf(TestWeb.newProject(company, "Gate"));
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        browser.get("/p15_asg/p_event_trigger_add_task_assigned", "pkey", pkey);
        browser.post("/p15_asg/p_do_event_trigger_add_task_assigned", "notice_rule_name", "Owner changed", "subject", "Yours",
                "mail_to", "", "uda_set_type", "0", "uda_field", "1007", "extra_email_list", "gate@p15.example",
                "rule_enable", "Y", "send_as_outlook", "N");
        TestWeb.Page list = browser.get("/p15_asg/p_event_trigger_config");
        assertTrue(list.body.contains("Owner changed"), list.body);
        String key = list.body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        browser.post("/p15_asg/p_event_trigger_disable", "notice_keys", key);
        browser.post("/p15_asg/p_event_trigger_delete", "notice_keys", key);
        assertFalse(browser.get("/p15_asg/p_event_trigger_config").body.contains("Owner changed"));
    }

    /** p_edit_numbering_schemes, p_do_numbering_schemes, p_enable_version_rules, p_view_version_rules. */
    @Test
    void managerSetsNumberingAndVersionRules() throws Exception {
        Company company = TestWeb.newCompany("p15_num");
        int key = TestWeb.newProject(company, "Weir");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/p15_num/p_edit_numbering_schemes", "pkey", String.valueOf(key)).body
                .contains("name=\"schemeKey1\""));
        browser.post("/p15_num/p_do_numbering_schemes", "schemeKey1", "-1", "seq1", "1", "knowledgeKeyAllDoc", "0",
                "selectedSchemeKeyAllDoc", "-1");
        assertFalse(TestContext.bean(SnGeneratorIF.class).getProjSchemesByProject(company.getCompanyKey(), key).isEmpty());

        browser.get("/p15_num/p_enable_version_rules");
        assertEquals(200, browser.get("/p15_num/p_view_version_rules").status);
        assertEquals(200, browser.get("/p15_num/p_edit_version_rules").status);
        assertEquals(200, browser.get("/p15_num/p_view_all_version_rules").status);
    }

    /** The company's web services for triggers: a WSDL is required, then save, list, disable, delete. */
    @Test
    void adminKeepsWebServiceTriggers() throws Exception {
        Company company = TestWeb.newCompany("p15_ws");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        TestWeb.Page page = browser.post("/p15_ws/p_event_trigger_system_set_Wsdl4Trigger", "service_name", "Erp");
        assertTrue(page.body.contains("Please choose a WSDL file."), page.body);
        browser.post("/p15_ws/p_event_trigger_system_set_WsTriggerMapping", "service_name", "Erp", "service_location",
                "http://erp.example.com/ws", "service_method", "notify", "service_method_namespace", "urn:erp");
        assertTrue(browser.get("/p15_ws/p_event_trigger_system_list_WsTriggers").body.contains("Erp"));
        ExternalService service = TestContext.bean(TriggerIF.class).loadExternalServices(company.getCompanyKey()).get(0);
        String key = String.valueOf(service.getServiceObjKey());
        assertTrue(browser.get("/p15_ws/p_event_trigger_system_view_WsTrigger", "service_obj_key", key).body
                .contains("urn:erp"));
        browser.get("/p15_ws/p_event_trigger_system_delete_WsTrigger", "service_obj_key", key);
        assertFalse(browser.get("/p15_ws/p_event_trigger_system_list_WsTriggers").body.contains("Erp"));
    }
}
