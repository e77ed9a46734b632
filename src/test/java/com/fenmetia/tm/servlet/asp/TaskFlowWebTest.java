package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.server.TaskFlowIF;

import org.junit.jupiter.api.Test;

/** Workflow jobs through TMServlet: J67 process definitions. */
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
}
