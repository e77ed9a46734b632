package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;

import org.junit.jupiter.api.Test;

/** Workflow jobs through TMServlet: J67 process definitions, J70 web-service event triggers. */
class TaskFlowWebTest {

    /** process_add_process, process_do_add_process, its states, then the process in the list and its view. */
    @Test
    void adminDefinesProcess() throws Exception {
        Company company = TestWeb.newCompany("tfw_def");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        ProcessCategory category = TestContext.bean(TaskFlowIF.class).loadCompanyProcessCategories(company, false, false).get(0);

        assertTrue(browser.get("/tfw_def/process_add_process").body.contains("name=\"process_name\""));
        TestWeb.Page states = browser.post("/tfw_def/process_do_add_process", "cancel", "N", "create_method", "C",
                "process_category", String.valueOf(category.getCategoryKey()), "process_name", "Review Flow",
                "apply_on_doc", "O", "apply_signature", "N");
        assertTrue(states.body.contains("name=\"state_name_0\""), states.body);
        TestWeb.Page view = browser.post("/tfw_def/process_do_add_user_defined_process", "cancel", "N", "processKey", "0",
                "processName", "Review Flow", "createMethod", "C", "applyOnDoc", "O", "applySignature", "N",
                "process_category", String.valueOf(category.getCategoryKey()), "from", "0", "to", "9",
                "state_name_0", "Drafting", "state_name_1", "Approved", "state_attribute_1", "1");
        assertTrue(view.body.contains("Review Flow") && view.body.contains("Drafting") && view.body.contains("Approved"), view.body);

        assertTrue(browser.get("/tfw_def/process_management").body.contains("Review Flow"));
    }

    /** An empty process name and a process without states get the code's messages. */
    @Test
    void processNeedsNameAndStates() throws Exception {
        Company company = TestWeb.newCompany("tfw_empty");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        TestWeb.Page page = browser.post("/tfw_empty/process_do_add_process", "cancel", "N", "create_method", "C",
                "process_category", "1", "process_name", "");
        assertTrue(page.body.contains("A value is required."), page.body);
        page = browser.post("/tfw_empty/process_do_add_user_defined_process", "cancel", "N", "processKey", "0",
                "processName", "X", "createMethod", "C", "from", "0", "to", "9");
        assertTrue(page.body.contains("Please give at least one state."), page.body);
    }

    /** p_event_trigger_add_WsTrigger through its steps: service, rule name and condition, mapping; the list shows the rule. */
    @Test
    void projectGetsWebServiceTrigger() throws Exception {
        Company company = TestWeb.newCompany("tfw_ws");
        int pkey = TestWeb.newProject(company, "Dam");
        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        FormSetting<?> service = new FormSetting<>();
        service.put("service_name", "Hash it");
        service.put("service_location", "TMHashService");
        service.put("service_method", "hash");
        service.put("is_local", "Y");
        triggerIF.createExternalService(company, service);
        int serviceKey = triggerIF.loadExternalServices(company.getCompanyKey()).get(0).getServiceObjKey();
        triggerIF.enableExternalService(company.getCompanyKey(), serviceKey);
        // the projects that may use the service, as the system's service settings store them
        TestContext.bean(TriggerDaoIF.class).updateExternalService(company.getCompanyKey(), serviceKey, "Hash it",
                "TMHashService", "", "hash", "", "", "web service", "80", "", 0, String.valueOf(pkey), "Y", "Y");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        String p = String.valueOf(pkey);

        assertTrue(browser.get("/tfw_ws/p_event_trigger_add_WsTrigger", "pkey", p).body.contains("Hash it"));
        TestWeb.Page content = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerContent", "pkey", p,
                "selectedServiceKey", String.valueOf(serviceKey), "isNew", "Y");
        assertTrue(content.body.contains("name=\"rule_name\""), content.body);
        String[] rule = {"pkey", p, "selectedServiceKey", String.valueOf(serviceKey), "uda_set", "0", "case_on", "0",
                "rule_name", "On change", "rule_location", "TMHashService", "rule_method", "hash", "is_local", "Y",
                "is_async", "Y", "udaLength", "0"};
        TestWeb.Page mapping = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerCondition", rule);
        assertTrue(mapping.body.contains("p_event_trigger_set_WsTriggerMapping"), mapping.body);
        TestWeb.Page done = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerMapping", rule);
        assertTrue(done.body.contains("class=\"done\""), done.body);

        assertTrue(browser.get("/tfw_ws/p_event_trigger_list_WsTriggers", "pkey", p).body.contains("On change"));
    }
}
