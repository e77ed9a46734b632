/*
 * These tests drive the workflow pages end to end. Each test makes its own company, whose name is
 * the URL prefix, logs in as administrator, and sometimes sets up a process, its states or an
 * external service directly through TaskFlowIF or TriggerIF. It then walks the pages in order,
 * posting fields scraped with TestWeb.formFields plus typed values, and checks the result through
 * service reads. The external-process tests take the new process key from the response page with a
 * regular expression. The typed helper joins the category form's scraped fields with the values a
 * user would type.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

/** Workflow jobs through TMServlet: process definitions and their edits, web-service event triggers. */
class TaskFlowWebTest {

    /** process_add_process, process_do_add_process, its states, then the process in the list and its view. */
    @Test
    void adminDefinesProcess() throws Exception {
        Company company = TestWeb.newCompany("tfw_def");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // The company's first process category supplies the key that the add forms post as
        // process_category.
        ProcessCategory category = TestContext.bean(TaskFlowIF.class).loadCompanyProcessCategories(company, false, false).get(0);

        assertTrue(browser.get("/tfw_def/process_add_process").body.contains("name=\"process_name\""));
        // This post is answered with the states step, whose state_name_0 field is checked next;
        // the process and its states are then posted together, with processKey 0, to
        // process_do_add_user_defined_process.
        TestWeb.Page states = browser.post("/tfw_def/process_do_add_process", "cancel", "N", "create_method", "C",
                "process_category", String.valueOf(category.getCategoryKey()), "process_name", "Review Flow",
                "apply_on_doc", "O", "apply_signature", "N");
        assertTrue(states.body.contains("name=\"state_name_0\""), states.body);
        // from 0 and to 9 span the state_name_ fields, of which only the first two are filled;
        // Approved also carries state_attribute_1 of 1.
        TestWeb.Page view = browser.post("/tfw_def/process_do_add_user_defined_process", "cancel", "N", "processKey", "0",
                "processName", "Review Flow", "createMethod", "C", "applyOnDoc", "O", "applySignature", "N",
                "process_category", String.valueOf(category.getCategoryKey()), "from", "0", "to", "9",
                "state_name_0", "Drafting", "state_name_1", "Approved", "state_attribute_1", "1");
        assertTrue(view.body.contains("Review Flow") && view.body.contains("Drafting") && view.body.contains("Approved"), view.body);

        TestWeb.Page list = browser.get("/tfw_def/process_management");
        assertTrue(list.body.contains("Review Flow"));
        // The list's state filter offers what its handler reads (Y active, N not active); each process
        // is activated and suspended from its row
        assertTrue(list.body.contains("<option value=\"Y\"") && list.body.contains("<option value=\"N\""), list.body);
        // A new process is not active, so the Y filter leaves it out.
        assertFalse(browser.post("/tfw_def/process_management", "query_processstate", "Y").body.contains("Review Flow"));
        int processKey = TestContext.bean(TaskFlowIF.class).loadCompanyProcesses(company, 0, "Review Flow", "A", true).get(0).getProcessKey();
        // Cutting the body at the process's name makes formFields pick the process_enable_process
        // form of this row, not one that appears earlier on the page.
        browser.post("/tfw_def/process_enable_process", TestWeb.formFields(list.body.substring(list.body.indexOf("Review Flow")), "process_enable_process", "", ""));
        assertTrue(TestContext.bean(TaskFlowIF.class).loadProcess(company.getCompanyKey(), processKey).isActivated());
        list = browser.post("/tfw_def/process_management", "query_processstate", "Y");
        assertTrue(list.body.contains("Review Flow"), list.body);
        // The same command posted again, from the list filtered to active processes, suspends the
        // process it had just activated.
        browser.post("/tfw_def/process_enable_process", TestWeb.formFields(list.body.substring(list.body.indexOf("Review Flow")), "process_enable_process", "", ""));
        assertTrue(TestContext.bean(TaskFlowIF.class).loadProcess(company.getCompanyKey(), processKey).isSuspended());
        assertFalse(browser.post("/tfw_def/process_management", "query_processstate", "Y").body.contains("Review Flow"));
    }

    /**
     * process_category with its add, rename and delete links (process_edit_category, process_delete_category),
     * process_copy_process, process_update_process, process_rename_state and their do-commands: a category added,
     * one renamed and deleted, the process copied, renamed, its state renamed;
     * the outside engine's process query answers.
     */
    @Test
    void adminEditsProcess() throws Exception {
        Company company = TestWeb.newCompany("tfw_edit");
        int ck = company.getCompanyKey();
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        // The process is made directly through the service, so the test starts from the edit
        // pages.
        int processKey = taskFlowIF.createProcess(company, taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
                .getCategoryKey(), "Review Flow", "C", "O", "", "N");
        String[] names = {"Drafting", null, null, null, null, null, null, null, null, null};
        String[] no = {"N", "N", "N", "N", "N", "N", "N", "N", "N", "N"};
        // One state, Drafting, is made out of ten slots; the same names array is given for both
        // name arguments and every flag is N.
        taskFlowIF.createStateDefs(ck, processKey, 1, names, names, "N", no, no, no, 0);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/tfw_edit/process_management").body.contains("href=\"process_category\""));
        TestWeb.Page categories = browser.get("/tfw_edit/process_category");
        assertTrue(categories.body.contains("href=\"process_edit_category?isAdd=true\"")
                && categories.body.contains("href=\"process_edit_category?isRename=true\""), categories.body);
        TestWeb.Page add = browser.get("/tfw_edit/process_edit_category?isAdd=true");
        // typed adds the new category's name to the scraped fields of the add form.
        browser.post("/tfw_edit/process_do_edit_category", typed(add, "add_category_name0", "Purchasing"));
        assertTrue(taskFlowIF.loadCompanyProcessCategories(company, false, true).stream()
                .anyMatch(c -> c.getCategoryName().equals("Purchasing")));
        TestWeb.Page rename = browser.get("/tfw_edit/process_edit_category?isRename=true");
        // This fills the rename field of category 8; the next check finds that row named Outside
        // Flows, with 0 in the next cell and the link that deletes it.
        browser.post("/tfw_edit/process_do_edit_category", typed(rename, "update_category_name8", "Outside Flows"));
        categories = browser.get("/tfw_edit/process_category");
        assertTrue(categories.body.contains("<td>Outside Flows</td><td>0</td><td><a href=\"process_delete_category?categoryKey=8\">"), categories.body);
        browser.get("/tfw_edit/process_delete_category?categoryKey=8");
        assertFalse(browser.get("/tfw_edit/process_category").body.contains("Outside Flows"));
        String pk = String.valueOf(processKey);
        // The process's current category is posted with the copy and the update, so neither moves
        // the process.
        String category = String.valueOf(taskFlowIF.loadProcess(ck, processKey).getCategoryKey());
        // The list leads to a process's copy and edit, its states page to the rename of the states picked
        TestWeb.Page list = browser.get("/tfw_edit/process_management");
        assertTrue(list.body.contains("href=\"process_copy_process?processKey=" + pk + "\""), list.body);
        TestWeb.Page copy = browser.get("/tfw_edit/process_copy_process?processKey=" + pk);
        // ArrayUtils.addAll appends the typed name and category after the fields scraped from the
        // copy form.
        browser.post("/tfw_edit/process_do_copy_process", ArrayUtils.addAll(TestWeb.formFields(copy.body, "process_do_copy_process", "", ""),
                "process_name", "Order Flow", "process_category", category));
        assertTrue(browser.get("/tfw_edit/process_management").body.contains("Order Flow"));

        assertTrue(list.body.contains("href=\"process_update_process?processKey=" + pk + "\""), list.body);
        TestWeb.Page update = browser.get("/tfw_edit/process_update_process?processKey=" + pk);
        assertTrue(update.body.contains("value=\"Review Flow\""));
        browser.post("/tfw_edit/process_do_update_process", ArrayUtils.addAll(TestWeb.formFields(update.body, "process_do_update_process", "", ""),
                "process_name", "Check Flow", "process_category", category));
        assertEquals("Check Flow", taskFlowIF.loadProcess(ck, processKey).getProcessName());
        // The key of the process's one state, Drafting, builds the actions link and is picked for
        // renaming.
        String state = String.valueOf(taskFlowIF.loadStateDefs(ck, processKey).get(0).getStateKey());
        TestWeb.Page view = browser.get("/tfw_edit/process_view_states_and_transitions?processKey=" + pk);
        String actions = "p_define_actions?process_key=" + pk + "&Step1Key=" + state;
        assertTrue(view.body.contains("href=\"" + actions + "\""), view.body);
        assertTrue(browser.get("/tfw_edit/" + actions).body.contains("action=\"p_do_define_actions\""));
        // selectState picks the state, and the answer is the rename form with a new_state_name_0
        // field.
        TestWeb.Page renameStates = browser.post("/tfw_edit/process_rename_state", ArrayUtils.addAll(TestWeb.formFields(view.body, "process_rename_state", "", ""),
                "selectState", state));
        assertTrue(renameStates.body.contains("name=\"new_state_name_0\""), renameStates.body);
        browser.post("/tfw_edit/process_do_rename_state", ArrayUtils.addAll(TestWeb.formFields(renameStates.body, "process_do_rename_state", "", ""),
                "new_state_name_0", "Writing", "state_attribute_0", "0"));
        assertEquals("Writing", taskFlowIF.loadStateDefs(ck, processKey).get(0).getStateName());
        // The outside engine's process query answers with status 200.
        assertEquals(200, browser.get("/tfw_edit/process_query_external_process", "q_process_category", "all_category").status);
    }

    /** An external process's page links the choice of its states to rename; the state picked takes the new name. */
    @Test
    void adminRenamesStateOfExternalProcess() throws Exception {
        Company company = TestWeb.newCompany("tfw_ext");
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // the add form offers the external process (X) by its name there, as process_do_add_process reads it; Continue leads to its states
        TestWeb.Page add = browser.get("/tfw_ext/process_add_process");
        // The add form offers the external process as choice X, with the
        // external_process_id_shadow field that holds its id.
        assertTrue(add.body.contains("value=\"X\" >External process</label>") && add.body.contains("name=\"external_process_id_shadow\""), add.body);
        // beside it, the lookup of the outside engine's processes by category (here the engine's only bean lists none)
        assertTrue(add.body.contains("<a href=\"process_query_external_process\" target=\"_blank\">Query</a>"), add.body);
        TestWeb.Page lookup = browser.get("/tfw_ext/process_query_external_process", "q_process_category", "all_category");
        assertTrue(lookup.body.contains("<option value=\"all_category\">All</option>") && lookup.body.contains("<th>External process name</th>"), lookup.body);
        // The form's fields are scraped with create_method set to X, then the category, name and
        // external id are appended.
        TestWeb.Page done = browser.post("/tfw_ext/process_do_add_process", ArrayUtils.addAll(TestWeb.formFields(add.body, "process_do_add_process",
                "create_method", "X"), "process_category", String.valueOf(taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
                .getCategoryKey()), "process_name", "Outside Review", "external_process_id_shadow", "EXT-1"));
        // With (?s) and .* on both sides, replaceAll reduces the whole body to the captured
        // digits. If the pattern does not match, the body comes back unchanged and
        // Integer.parseInt throws, failing the test.
        String pk = done.body.replaceAll("(?s).*action=\"process_external_transition\">\\s*<input type=\"hidden\" name=\"processKey\" value=\"(\\d+)\".*", "$1");
        int processKey = Integer.parseInt(pk);

        assertTrue(browser.get("/tfw_ext/process_management").body.contains("href=\"process_view_states_and_transitions?processKey=" + pk + "\""));
        TestWeb.Page view = browser.get("/tfw_ext/process_view_states_and_transitions?processKey=" + pk);
        assertTrue(view.body.contains("<a href=\"process_external_transition?processKey=" + pk + "\">Rename</a>"), view.body);
        TestWeb.Page states = browser.get("/tfw_ext/process_external_transition?processKey=" + pk);
        assertTrue(states.body.contains("<th>Rename</th>"), states.body);
        // The test expects the new external process to have a state named New; get() throws if
        // there is none.
        String state = String.valueOf(taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey).stream()
                .filter(s -> s.getStateName().equals("New")).findFirst().get().getStateKey());
        List<String> picked = new ArrayList<>(List.of(TestWeb.formFields(states.body, "process_external_transition", "", "")));
        // DEL with the state's key picks that state for renaming.
        picked.addAll(List.of("DEL", state));
        TestWeb.Page form = browser.post("/tfw_ext/process_external_transition", picked.toArray(new String[0]));
        List<String> renamed = new ArrayList<>(List.of(TestWeb.formFields(form.body, "process_rename_external_transition", "", "")));
        // The new name is posted under NEW followed by the same key, which ties it to the state
        // picked.
        renamed.addAll(List.of("NEW" + state, "Opened"));
        browser.post("/tfw_ext/process_rename_external_transition", renamed.toArray(new String[0]));
        // The renamed state keeps its key and takes the name Opened.
        assertTrue(taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey).stream()
                .anyMatch(s -> s.getStateName().equals("Opened") && String.valueOf(s.getStateKey()).equals(state)));
    }

    /** The rename of an external process's states ends on the done page, whose Continue leads back to the process. */
    @Test
    void renameOfExternalProcessStatesEndsOnDonePage() throws Exception {
        Company company = TestWeb.newCompany("tfw_extd");
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        TestWeb.Page add = browser.get("/tfw_extd/process_add_process");
        TestWeb.Page added = browser.post("/tfw_extd/process_do_add_process", ArrayUtils.addAll(TestWeb.formFields(add.body, "process_do_add_process",
                "create_method", "X"), "process_category", String.valueOf(taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
                .getCategoryKey()), "process_name", "Outside Review", "external_process_id_shadow", "EXT-1"));
        String pk = added.body.replaceAll("(?s).*action=\"process_external_transition\">\\s*<input type=\"hidden\" name=\"processKey\" value=\"(\\d+)\".*", "$1");
        // The first state of the new process is the one picked for renaming.
        String state = String.valueOf(taskFlowIF.loadStateDefs(company.getCompanyKey(), Integer.parseInt(pk)).get(0).getStateKey());
        TestWeb.Page states = browser.get("/tfw_extd/process_external_transition?processKey=" + pk);
        TestWeb.Page form = browser.post("/tfw_extd/process_external_transition", ArrayUtils.addAll(TestWeb.formFields(states.body,
                "process_external_transition", "", ""), "DEL", state));
        TestWeb.Page done = browser.post("/tfw_extd/process_rename_external_transition", ArrayUtils.addAll(TestWeb.formFields(form.body,
                "process_rename_external_transition", "", ""), "NEW" + state, "Opened"));
        // The done page is marked class="done" and holds a form that posts back to
        // process_external_transition, the Continue to the process.
        assertTrue(done.body.contains("class=\"done\"") && done.body.contains("action=\"process_external_transition\">"), done.body);
    }

    /**
     * process_notification_choose_add, process_create_state_notification and its do-command (managers told on
     * entering Drafting, by mail), process_state_instance_notification_setting and its save (a mail rule a
     * day after entering it).
     */
    @Test
    void adminSetsStateNotifications() throws Exception {
        Company company = TestWeb.newCompany("tfw_note");
        int ck = company.getCompanyKey();
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        int processKey = taskFlowIF.createProcess(company, taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
                .getCategoryKey(), "Review Flow", "C", "O", "", "N");
        String[] names = {"Drafting", null, null, null, null, null, null, null, null, null};
        String[] no = {"N", "N", "N", "N", "N", "N", "N", "N", "N", "N"};
        taskFlowIF.createStateDefs(ck, processKey, 1, names, names, "N", no, no, no, 0);
        // The state's key is posted to the notification forms and reads back their settings.
        int state = taskFlowIF.loadStateDefs(ck, processKey).get(0).getStateKey();
        String pk = String.valueOf(processKey);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/tfw_note/process_management").body.contains("href=\"process_notification_choose_add?processKey=" + pk + "\""));
        assertTrue(browser.get("/tfw_note/process_notification_choose_add?processKey=" + pk).body
                .contains("process_create_state_notification?processKey=" + pk));
        assertTrue(browser.get("/tfw_note/process_create_state_notification", "processKey", pk).body.contains("Drafting"));
        // the supervisors of the first organisation offered, the company's own (key 0), are told too
        browser.post("/tfw_note/process_do_create_state_notification", "processKey", pk, "stateKey", String.valueOf(state),
                "notifyee", "m", "notifyee", "o", "org_key_of_boss", "0", "notification_flag", "Y");
        assertEquals("m,o", taskFlowIF.loadStateDef(ck, processKey, state).getEmailTo());

        assertTrue(browser.get("/tfw_note/process_state_instance_notification_setting", "processKey", pk).body
                .contains("name=\"emailDayDiff\""));
        // ruleObjKey 0 asks for a new rule: one day and zero hours after the state is entered,
        // mailed to the process executor.
        browser.post("/tfw_note/process_create_or_update_state_instance_notification", "processKey", pk, "ruleObjKey", "0",
                "ruleName", "Late", "stateKey", String.valueOf(state), "beforeOrAfter", "1", "emailDayDiff", "1",
                "emailHourDiff", "0", "subject", "Still in Drafting", "mailToProcessExecutor", "Y", "notification_flag", "Y");
        assertEquals("Still in Drafting", taskFlowIF.getStateEmailRuleSettingByStateKey(state).get(0).getSubject());

        // the states page leads to a state's notification, its delete, and to each mail rule's edit and delete
        TestWeb.Page view = browser.get("/tfw_note/process_view_states_and_transitions?processKey=" + pk);
        String edit = "process_edit_state_notification?processKey=" + pk + "&stateKey=" + state;
        assertTrue(view.body.contains("href=\"" + edit + "\"") && view.body.contains("process_state_instance_notification_setting?processKey="
                + pk + "&ruleObjKey="), view.body);
        assertTrue(browser.get("/tfw_note/" + edit).body.contains("Drafting"));
        // the mail rule opened for edit shows its stored recipients: saved as shown, it keeps them
        Matcher rule = Pattern.compile("href=\"(process_state_instance_notification_setting\\?processKey=" + pk + "&ruleObjKey=\\d+)\">Late<").matcher(view.body);
        assertTrue(rule.find(), view.body);
        TestWeb.Page ruleForm = browser.get("/tfw_note/" + rule.group(1));
        // TestWeb.asShown posts the rule form with the values it shows, so a save without changes
        // must keep what is stored.
        TestWeb.Page saved = browser.post("/tfw_note/process_create_or_update_state_instance_notification",
                TestWeb.asShown(ruleForm.body, "process_create_or_update_state_instance_notification"));
        assertTrue(saved.body.contains("class=\"done\""), saved.body);
        assertEquals(2, taskFlowIF.getStateEmailRuleSettingByStateKey(state).get(0).getEmailTo());
        // The stored time difference counts hours: 1 day times 24 plus 0 hours gives 24.
        assertEquals(24, taskFlowIF.getStateEmailRuleSettingByStateKey(state).get(0).getEmailTimeDiff());
        // Deleting the state notification leaves its recipients empty.
        browser.get("/tfw_note/process_delete_state_notification?processKey=" + pk + "&stateKey=" + state);
        assertEquals("", taskFlowIF.loadStateDef(ck, processKey, state).getEmailTo());
        // The delete form comes from the states page loaded before the rule was saved again;
        // afterwards the state has no mail rules.
        browser.post("/tfw_note/process_delete_state_instance_notification",
                TestWeb.formFields(view.body, "process_delete_state_instance_notification", "", ""));
        assertTrue(taskFlowIF.getStateEmailRuleSettingByStateKey(state).isEmpty());
    }

    /** The fields of the page's process_do_edit_category form with what the user typed. */
    private static String[] typed(TestWeb.Page page, String... typed) {
        // The scraped fields come first and the typed pairs follow them in the posted array.
        return java.util.stream.Stream.concat(java.util.Arrays.stream(TestWeb.formFields(page.body, "process_do_edit_category", "", "")),
                java.util.Arrays.stream(typed)).toArray(String[]::new);
    }

    /** An empty process name, a web-service process with neither field, and a process without states get the code's messages, each after its field. */
    @Test
    void processNeedsNameAndStates() throws Exception {
        Company company = TestWeb.newCompany("tfw_empty");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        // The name is empty, so the page lists the required-field message after the Process name
        // field.
        TestWeb.Page page = browser.post("/tfw_empty/process_do_add_process", "cancel", "N", "create_method", "C",
                "process_category", "1", "process_name", "");
        assertTrue(page.body.contains("<li>Process name : A value is required.</li>"), page.body);
        // create_method E sends a web-service process with neither field filled, and both required
        // messages appear in this order.
        page = browser.post("/tfw_empty/process_do_add_process", ArrayUtils.addAll(TestWeb.formFields(page.body, "process_do_add_process",
                "create_method", "E"), "process_category", "1", "process_name", "Hook"));
        assertTrue(page.body.contains("<li>Web service : A value is required.</li><li>Security token : A value is required.</li>"), page.body);
        // A process posted without any state name is refused with its own message.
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
        // FormSetting carries the service's fields by name, as the service settings form would
        // post them.
        FormSetting<?> service = new FormSetting<>();
        service.put("service_name", "Hash it");
        service.put("service_location", "TMHashService");
        service.put("service_method", "hash");
        service.put("is_local", "Y");
        triggerIF.createExternalService(company, service);
        // The first service of this new company is the one just made; it is enabled before the
        // trigger pages can offer it.
        int serviceKey = triggerIF.loadExternalServices(company.getCompanyKey()).get(0).getServiceObjKey();
        triggerIF.enableExternalService(company.getCompanyKey(), serviceKey);
        // the projects that may use the service, as the system's service settings store them
        TestContext.bean(TriggerDaoIF.class).updateExternalService(company.getCompanyKey(), serviceKey, "Hash it",
                "TMHashService", "", "hash", "", "", "web service", "80", "", 0, String.valueOf(pkey), "Y", "Y");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        String p = String.valueOf(pkey);

        assertTrue(browser.get("/tfw_ws/p_event_trigger_add_WsTrigger", "pkey", p).body.contains("Hash it"));
        // isNew Y starts a new rule for the picked service, and the answer is the form with
        // rule_name.
        TestWeb.Page content = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerContent", "pkey", p,
                "selectedServiceKey", String.valueOf(serviceKey), "isNew", "Y");
        assertTrue(content.body.contains("name=\"rule_name\""), content.body);
        // The same pairs are posted to the condition step and to the mapping step.
        String[] rule = {"pkey", p, "selectedServiceKey", String.valueOf(serviceKey), "uda_set", "0", "case_on", "0",
                "rule_name", "On change", "rule_location", "TMHashService", "rule_method", "hash", "is_local", "Y",
                "is_async", "Y", "udaLength", "0"};
        TestWeb.Page mapping = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerCondition", rule);
        assertTrue(mapping.body.contains("p_event_trigger_set_WsTriggerMapping"), mapping.body);
        TestWeb.Page done = browser.post("/tfw_ws/p_event_trigger_set_WsTriggerMapping", rule);
        assertTrue(done.body.contains("class=\"done\""), done.body);

        // The project's trigger list shows the saved rule by its name.
        assertTrue(browser.get("/tfw_ws/p_event_trigger_list_WsTriggers", "pkey", p).body.contains("On change"));
    }
}
