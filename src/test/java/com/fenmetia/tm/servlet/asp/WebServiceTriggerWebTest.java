package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Web-service triggers at work: the company's service getOnlineNamedUsers (TMMainService of
 * WEB-INF/services.xml) called by a project rule, added and enabled through the web, when a task is
 * updated; the task's log shows the call and its answer. Locally the service class is called in process;
 * from outside over SOAP at the services' HTTP address on this machine (TestAxis). Disabled, the rule
 * calls nothing.
 */
class WebServiceTriggerWebTest {

    @Test
    void localServiceIsCalledOnTaskUpdate() throws Exception {
        Company company = TestWeb.newCompany("wst_local");
        FormSetting<?> service = new FormSetting<>();
        service.put("service_name", "Online users");
        service.put("service_location", "TMMainService");
        service.put("service_method", "getOnlineNamedUsers");
        service.put("paramLength", "3");
        String[][] params = {{"0", "domainID", "8"}, {"1", "companyKey", "4"}, {"-1", "return", "4"}};
        for (int i = 0; i < 3; i++) {
            service.put("param_seq_no_" + i, params[i][0]);
            service.put("param_name_" + i, params[i][1]);
            service.put("param_data_type_" + i, params[i][2]);
        }
        TestContext.bean(TriggerIF.class).createExternalService(company, service);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        updatedTaskCallsService(company, browser, "Y");

        // the worksheet's triggers (ws_event_trigger_*), from its list page, once the service lists the worksheet too
        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        int ck = company.getCompanyKey();
        int ws = TestContext.bean(WorkSheetIF.class).createWorkSheet(ck, TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey(),
                "{\"worksheetName\":\"Leave\",\"worksheetDesc\":\"Leave requests\"}");
        ExternalService es = triggerIF.loadExternalServices(ck).get(0);
        String key = String.valueOf(es.getServiceObjKey());
        service.put("service_obj_key", key);
        service.put("is_local", "Y");
        service.put("is_async", "N");
        service.put("proj_access_list", es.getProjAccessList() + "," + ws);
        triggerIF.updateExternalService(company, service);
        String d = "/wst_local";
        // an issue type of the worksheet, with the states Open and Done
        browser.post(d + "/mars_add_issue_type", XmlExportWebTest.typeFields("Leave form", "0"));
        int type = TestContext.bean(MarsIF.class).getIssueTypeKeyByIssueName(ck, "Leave form");
        int open = TestContext.bean(MarsIF.class).getIssueStates(type).get(0).getStateKey();
        String list = browser.get(d + "/ws_event_trigger_list_WsTriggers", "wsaKey", String.valueOf(ws)).body;
        assertTrue(list.contains("href=\"ws_event_trigger_add_WsTrigger\""), list);
        String add = browser.get(d + "/ws_event_trigger_add_WsTrigger").body;
        List<String> pick = fields(add, "ws_event_trigger_set_WsTriggerContent");
        pick.addAll(List.of("selectedServiceKey", key));
        String content = browser.post(d + "/ws_event_trigger_set_WsTriggerContent", pick.toArray(new String[0])).body;
        String back = browser.post(d + "/ws_event_trigger_set_WsTriggerContent_back", TestWeb.formFields(content, "ws_event_trigger_set_WsTriggerContent_back", "", "")).body;
        assertTrue(back.contains("value=\"" + key + "\" checked"), back);
        // the worksheet's issue events are offered by name: the first, an issue created, is kept
        assertTrue(content.contains("<option value=\"122\" >" + rbOf(company).getString("wm.label.trigger.case_on_122") + "</option>"), content);
        // the condition row offers the worksheet's issue types and their states by name: Leave form, Open picked
        assertTrue(content.contains("<option value=\"" + type + "\" >Leave form</option>")
                && content.contains("<option value=\"" + open + "\" >Leave form: Open</option>"), content);
        List<String> condition = typed(content, "ws_event_trigger_set_WsTriggerCondition", "Leave filed");
        choose(condition, "threshold_0", String.valueOf(type));
        choose(condition, "subThreshold_0", String.valueOf(open));
        String mapping = browser.post(d + "/ws_event_trigger_set_WsTriggerCondition", condition.toArray(new String[0])).body;
        // a parameter's field is picked by name: the second takes the issue's key
        assertTrue(mapping.contains("<select name=\"param_setup_value_1\"><option value=\"6029\" >" + rbOf(company).getString("wm.label.mars.bia_6029") + "</option>"), mapping);
        // the first parameter takes a typed value: its radio picked, its value typed
        assertTrue(mapping.contains("<input type=\"radio\" name=\"param_value_radio_0\" value=\"N\""), mapping);
        List<String> map = typed(mapping, "ws_event_trigger_set_WsTriggerMapping", "Leave filed");
        choose(map, "param_value_radio_0", "N");
        choose(map, "param_default_value_0", "wst_typed");
        browser.post(d + "/ws_event_trigger_set_WsTriggerMapping", map.toArray(new String[0]));
        assertEquals(1, triggerIF.loadWsTriggerList(ck, ws).size());
        String rule = String.valueOf(triggerIF.loadWsTriggerList(ck, ws).get(0).getRule().getRuleObjKey());
        RuleParameter typedParam = triggerIF.getTrigger(ck, Integer.parseInt(rule)).getParams().get(0);
        assertEquals(-1, typedParam.getValueColumn());
        assertEquals("wst_typed", typedParam.getValue());
        assertEquals(6029, triggerIF.getTrigger(ck, Integer.parseInt(rule)).getParams().get(1).getValueColumn());
        assertEquals(122, triggerIF.getTrigger(ck, Integer.parseInt(rule)).getCondition().get(0).getCaseOn());
        list = browser.get(d + "/ws_event_trigger_list_WsTriggers").body;
        assertTrue(list.contains("href=\"ws_event_trigger_enable_WsTrigger?triggerKey=" + rule + "\""), list);
        browser.get(d + "/ws_event_trigger_enable_WsTrigger", "triggerKey", rule);
        assertTrue(triggerIF.getTrigger(ck, Integer.parseInt(rule)).getRule().isEnabled());
        // an issue of that type filed in that state from the worksheet app calls the service: its log shows the call
        // (the worksheet that the pages above cached with triggers off is dropped, as when its cache lifetime has passed)
        TestContext.bean(WorkSheetIF.class).removeCachedWorkSheet(ck, ws);
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        JSONObject data = new JSONObject().put("issueTypeKey", type).put("summary", "Friday off").put("issueStateKey", open)
                .put("ownerKey", admin.getUserKey()).put("managerKey", admin.getUserKey());
        String filed = RestTestClient.basic("/worksheetapp/" + ck + "/" + admin.getUserKey() + "/" + ws + "/issue/add", admin)
                .post(Entity.entity(new JSONArray().put(data).toString(), MediaType.APPLICATION_JSON)).readEntity(String.class);
        int issue = new JSONObject(filed).getJSONArray("data").getJSONObject(0).getInt("issueObjKey");
        for (int i = 0; i < 50 && triggerIF.loadTriggerLogs(issue).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, triggerIF.loadTriggerLogs(issue).size(), filed);
        list = browser.get(d + "/ws_event_trigger_list_WsTriggers").body;
        assertTrue(list.contains("href=\"ws_event_trigger_disable_WsTrigger?triggerKey=" + rule + "\""), list);
        browser.get(d + "/ws_event_trigger_disable_WsTrigger", "triggerKey", rule);
        assertTrue(!triggerIF.getTrigger(ck, Integer.parseInt(rule)).getRule().isEnabled());
        // viewed, a condition row added (edit), saved under a new name (do_Edit); the page offers the service's test
        String view = browser.get(d + "/ws_event_trigger_view_WsTrigger", "triggerKey", rule).body;
        assertTrue(view.contains("formaction=\"ws_event_trigger_edit_WsTrigger\"") && view.contains("action=\"ws_event_trigger_test_WsTrigger\""), view);
        assertTrue(view.contains("name=\"param_value_radio_0\" value=\"N\" checked>"), view);
        List<String> more = typed(view, "ws_event_trigger_do_Edit_WsTrigger", "Leave filed");
        more.addAll(List.of("add_row", "Y"));
        String edit = browser.post(d + "/ws_event_trigger_edit_WsTrigger", more.toArray(new String[0])).body;
        assertEquals(view.split("name=\"cb_").length + 1, edit.split("name=\"cb_").length, edit);
        browser.post(d + "/ws_event_trigger_do_Edit_WsTrigger", typed(edit, "ws_event_trigger_do_Edit_WsTrigger", "Leave approved").toArray(new String[0]));
        assertEquals("Leave approved", triggerIF.getTrigger(ck, Integer.parseInt(rule)).getRule().getRuleName());
        // saved again with its condition row left blank, the rule is refused with the page's message and stays as it was
        List<String> blank = typed(edit, "ws_event_trigger_do_Edit_WsTrigger", "Leave blank");
        choose(blank, "cb_0", "Y");
        choose(blank, "threshold_0", "");
        choose(blank, "subThreshold_0", "");
        String refused = browser.post(d + "/ws_event_trigger_do_Edit_WsTrigger", blank.toArray(new String[0])).body;
        assertTrue(refused.contains(rbOf(company).getString("wm.warning.not_enough_condition")), refused);
        assertEquals("Leave approved", triggerIF.getTrigger(ck, Integer.parseInt(rule)).getRule().getRuleName());
        assertEquals(type + "," + open, triggerIF.getTrigger(ck, Integer.parseInt(rule)).getCondition().get(0).getThreshold());
        list = browser.get(d + "/ws_event_trigger_list_WsTriggers").body;
        assertTrue(list.contains("href=\"ws_event_trigger_delete_WsTrigger?triggerKey=" + rule + "\""), list);
        browser.get(d + "/ws_event_trigger_delete_WsTrigger", "triggerKey", rule);
        assertTrue(triggerIF.loadWsTriggerList(ck, ws).isEmpty());
    }

    /** The hidden fields of the form with that action, the values that its text inputs and selects show and its ticked boxes, the rule's name typed. */
    private static List<String> typed(String body, String action, String ruleName) {
        List<String> form = fields(body, action);
        String part = body.substring(body.indexOf("action=\"" + action + "\""));
        Matcher text = Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(part.substring(0, part.indexOf("</form>")));
        while (text.find()) {
            form.add(text.group(1));
            form.add(text.group(1).equals("rule_name") ? ruleName : text.group(2));
        }
        Matcher box = Pattern.compile("<input type=\"checkbox\" name=\"(\\w+)\" value=\"([^\"]*)\" checked>").matcher(part.substring(0, part.indexOf("</form>")));
        while (box.find()) { // the boxes ticked as shown
            form.add(box.group(1));
            form.add(box.group(2));
        }
        Matcher select = Pattern.compile("<select name=\"(\\w+)\">(.*?)</select>").matcher(part.substring(0, part.indexOf("</form>")));
        while (select.find()) { // the option selected, else the first
            Matcher option = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(select.group(2));
            form.add(select.group(1));
            form.add(option.find() ? option.group(1) : select.group(2).replaceFirst("(?s)^<option value=\"([^\"]*)\".*", "$1"));
        }
        return form;
    }

    /** What a user types into a field or picks on a radio of the form: its value replaced, or added if none was picked. */
    private static void choose(List<String> form, String name, String value) {
        int i = form.indexOf(name);
        if (i < 0) {
            form.addAll(List.of(name, value));
        } else {
            form.set(i + 1, value);
        }
    }

    private static List<String> fields(String body, String action) {
        return new ArrayList<>(List.of(TestWeb.formFields(body, action, "", "")));
    }

    /** The admin adds the service from its WSDL 2.0 (as Axis2 gives it); the operation's parameters are kept. */
    @Test
    void outsideServiceIsCalledOnTaskUpdate() throws Exception {
        Company company = TestWeb.newCompany("wst_http");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        TestWeb.Page content = addServiceFromWsdl(browser, company, "Online users", "TMMainService", "getOnlineNamedUsers");
        assertTrue(content.body.contains("domainID") && content.body.contains("companyKey"), content.body);
        updatedTaskCallsService(company, browser, "N");
    }

    /**
     * The company's service tested from its page against the WSDL 2.0 at its location (an operation the
     * service doesn't offer fails); its edit page sets whether triggers call it in process or in the background.
     */
    @Test
    void systemServiceIsTestedAndEdited() throws Exception {
        Company company = TestWeb.newCompany("wst_sys");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        addServiceFromWsdl(browser, company, "Online users", "TMMainService", "getOnlineNamedUsers");
        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        ExternalService service = triggerIF.loadExternalServices(company.getCompanyKey()).get(0);
        String key = String.valueOf(service.getServiceObjKey());
        CtuResourceBundle rb = rbOf(company);
        assertTrue(browser.post("/wst_sys/p_event_trigger_system_test_WsTrigger", TestWeb.formFields(browser.get("/wst_sys/p_event_trigger_system_view_WsTrigger",
                "service_obj_key", key).body, "p_event_trigger_system_test_WsTrigger", "", "")).body
                .contains(rb.getString("wm.msg.test_trigger_success")));

        List<String> form = typed(browser.get("/wst_sys/p_event_trigger_system_edit_WsTrigger", "service_obj_key", key).body,
                "p_event_trigger_system_do_Edit_WsTrigger", "");
        choose(form, "service_method", "getOfflineUsers");
        choose(form, "is_local", "Y");
        choose(form, "is_async", "N");
        browser.post("/wst_sys/p_event_trigger_system_do_Edit_WsTrigger", form.toArray(new String[0]));
        String edit = browser.get("/wst_sys/p_event_trigger_system_edit_WsTrigger", "service_obj_key", key).body;
        assertTrue(edit.matches("(?s).*name=\"is_local\">[^/]*/option><option value=\"Y\" selected>.*"
                + "name=\"is_async\"><option value=\"N\" selected>.*"), edit);
        service = triggerIF.getExternalService(company.getCompanyKey(), service.getServiceObjKey());
        assertEquals("YN", service.getIsLocal() + service.getIsAsync());
        assertTrue(browser.post("/wst_sys/p_event_trigger_system_test_WsTrigger", TestWeb.formFields(browser.get("/wst_sys/p_event_trigger_system_view_WsTrigger",
                "service_obj_key", key).body, "p_event_trigger_system_test_WsTrigger", "", "")).body
                .contains(rb.getString("wm.msg.test_trigger_failed")));
    }

    /**
     * External process run: a process bound to the outside system's service (TMHashService's hash,
     * taking the token, company, user, object and type, as process_query_webservices finds it) is sent a
     * task that enters it; its log shows the answer.
     */
    @Test
    void externalProcessCallsOutsideService() throws Exception {
        Company company = TestWeb.newCompany("wst_proc");
        int ck = company.getCompanyKey();
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        addServiceFromWsdl(browser, company, "ERP", "TMHashService", "hash");
        String service = String.valueOf(TestContext.bean(TriggerIF.class).loadExternalServices(ck).get(0).getServiceObjKey());
        browser.get("/wst_proc/p_event_trigger_system_enable_WsTrigger", "service_obj_key", service);
        assertTrue(browser.get("/wst_proc/process_query_webservices").body.contains("<td>" + service + "</td><td>ERP</td>"));
        String token = APISecurityToken.genSecurityToken(0, "wst_proc", company.getCompanyId(), "admin", "12345", "127.0.0.1", null);
        browser.post("/wst_proc/process_do_add_process", "cancel", "N", "create_method", "E", "process_name", "ERP sign",
                "external_service_obj_key", service, "security_token", token);

        int pkey = ProjectWorkflowWebTest.newWorkflowProject(company, "Pier");
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        int processKey = TestContext.bean(TaskFlowExternalIF.class).getExternalProcesses(ck).keySet().iterator().next();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        int sent = taskFlowIF.loadStateDefs(ck, processKey).get(0).getStateKey();
        FormSetting<?> auth = new FormSetting<>(); // "sent" handled by the project managers, as p_define_steps sets it
        auth.put("select_executor", "P");
        auth.put("define_steps_authers", "m");
        taskFlowIF.updateStateDefAndAuthToCondition(ck, processKey, sent, auth, 0, 0, false);
        taskFlowIF.createProjProcess(company, admin, projectIF.getProject(company, pkey), 0, "N", processKey, List.of(processKey));
        taskFlowIF.enableUdaTaskFlow(ck, projectIF.getProject(company, pkey).getProjBase(), 0, true);
        projectIF.removeCachedProject(ck, pkey);
        FormSetting fs = new FormSetting<>();
        fs.put("task_desc", "Pile test");
        fs.put("sda9", "Pile test");
        fs.put("process_key", String.valueOf(processKey));
        fs.put("state_key", String.valueOf(sent));
        int task = TestContext.bean(TaskIF.class).createTask(admin, company, projectIF.getProject(company, pkey), pkey, 1, 0, 0, fs, false, null);

        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        for (int i = 0; i < 100 && triggerIF.loadTriggerLogs(task).isEmpty(); i++) {
            Thread.sleep(100);
        }
        String log = browser.get("/wst_proc/p_view_task_log", "taskObjKey", String.valueOf(task)).body;
        assertTrue(log.contains(rbOf(company).getString("wm.label.log.success")) && log.contains("objKey: " + task)
                && log.matches("(?s).*" + rbOf(company).getString("wm.label.log.return") + ": [0-9a-f]{64}.*"), log);
    }

    /** The company's service added from its WSDL 2.0 (as Axis2 gives it) at its HTTP address; gives the parameters' page. */
    private static TestWeb.Page addServiceFromWsdl(TestWeb browser, Company company, String name, String service, String op)
            throws Exception {
        String d = "/" + company.getDomainId();
        ByteArrayOutputStream wsdl = new ByteArrayOutputStream();
        TestAxis.configuration().getService(service).printWSDL2(wsdl);
        String location = TestAxis.httpAddress() + service;
        browser.upload(d + "/p_event_trigger_system_set_Wsdl4Trigger", "wsdl_file", "main.wsdl", wsdl.toByteArray(),
                "service_name", name, "service_location", location);
        TestWeb.Page content = browser.post(d + "/p_event_trigger_system_set_WsTriggerContent", "service_name", name,
                "service_location", location, "service_method", op,
                "service_method_namespace", TestAxis.configuration().getService(service).getSchemaTargetNamespace());
        browser.post(d + "/p_event_trigger_system_set_WsTriggerMapping", typed(content.body, "p_event_trigger_system_set_WsTriggerMapping", "").toArray(new String[0]));
        return content;
    }

    private static void updatedTaskCallsService(Company company, TestWeb browser, String local) throws Exception {
        String domain = company.getDomainId();
        int ck = company.getCompanyKey();
        int pkey = TestWeb.newProject(company, "Dam");
        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        ExternalService service = triggerIF.loadExternalServices(ck).get(0);
        int serviceKey = service.getServiceObjKey();
        assertEquals(3, triggerIF.loadExternalServiceParams(ck, serviceKey).size());
        triggerIF.enableExternalService(ck, serviceKey);
        // in process or not, called at once (its edit page); the project chosen on the service's project picker
        String d = "/" + domain;
        String key = String.valueOf(serviceKey);
        String p = String.valueOf(pkey);
        List<String> form = typed(browser.get(d + "/p_event_trigger_system_edit_WsTrigger", "service_obj_key", key).body,
                "p_event_trigger_system_do_Edit_WsTrigger", "");
        choose(form, "is_local", local);
        choose(form, "is_async", "N");
        browser.post(d + "/p_event_trigger_system_do_Edit_WsTrigger", form.toArray(new String[0]));
        assertTrue(browser.get(d + "/p_event_trigger_system_view_WsTrigger", "service_obj_key", key).body
                .contains("p_event_trigger_select_allowed_projects?service_obj_key=" + key));
        List<String> picker = typed(browser.get(d + "/p_event_trigger_select_allowed_projects", "service_obj_key", key).body,
                "p_event_trigger_system_do_Edit_WsTrigger", "");
        picker.add("projects");
        picker.add(p);
        browser.post(d + "/p_event_trigger_system_do_Edit_WsTrigger", picker.toArray(new String[0]));
        // the rule added from the project's add page, step by step through the forms that each page holds; it calls when a task is updated
        String add = browser.get(d + "/p_event_trigger_add_WsTrigger", "pkey", p).body;
        assertTrue(add.contains("name=\"selectedServiceKey\" value=\"" + key + "\""), add);
        List<String> pick = fields(add, "p_event_trigger_set_WsTriggerContent");
        pick.addAll(List.of("selectedServiceKey", key));
        String content = browser.post(d + "/p_event_trigger_set_WsTriggerContent", pick.toArray(new String[0])).body;
        assertTrue(content.contains("<select name=\"case_on\">") && content.contains("<input type=\"checkbox\" name=\"cb_0\" value=\"Y\" checked>"), content);
        List<String> condition = typed(content, "p_event_trigger_set_WsTriggerCondition", "On update");
        choose(condition, "case_on", "101"); // when a task is updated
        condition.subList(condition.indexOf("cb_0"), condition.indexOf("cb_0") + 2).clear(); // its condition row unticked: every update calls
        String mapping = browser.post(d + "/p_event_trigger_set_WsTriggerCondition", condition.toArray(new String[0])).body;
        // the parameters domainID and companyKey take typed values: the domain and the company's key
        List<String> map = typed(mapping, "p_event_trigger_set_WsTriggerMapping", "On update");
        String[][] values = {{"domainID", domain}, {"companyKey", String.valueOf(ck)}};
        for (String[] v : values) {
            String i = map.get(map.indexOf(v[0]) - 1).replace("param_name_", "");
            choose(map, "param_value_radio_" + i, "N");
            choose(map, "param_default_value_" + i, v[1]);
        }
        browser.post(d + "/p_event_trigger_set_WsTriggerMapping", map.toArray(new String[0]));
        String rule = String.valueOf(triggerIF.loadWsTriggerList(ck, pkey).get(0).getRule().getRuleObjKey());
        browser.get("/" + domain + "/p_event_trigger_enable_WsTrigger", "pkey", p, "triggerKey", rule);
        String view = browser.get("/" + domain + "/p_event_trigger_view_WsTrigger", "pkey", p, "triggerKey", rule).body;
        if (local.equals("N")) { // the rule page's test: the service's WSDL still has the operation and its parameters
            assertTrue(browser.post("/" + domain + "/p_event_trigger_test_WsTrigger", TestWeb.formFields(view, "p_event_trigger_test_WsTrigger", "", "")).body
                    .contains(rbOf(company).getString("wm.msg.test_trigger_success")));
        }

        browser.get("/" + domain + "/p_view_task0", "pkey", p);
        browser.post("/" + domain + "/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Spillway", "sda9", "Spillway");
        String task = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(pkey, 0).get(0).getTaskObjKey());
        browser.post("/" + domain + "/p_do_update_task", "objKey", task, "uda_set", "0", "task_desc", "Spillway gate", "sda9", "Spillway");

        CtuResourceBundle rb = rbOf(company);
        String log = browser.get("/" + domain + "/p_view_task_log", "taskObjKey", task).body;
        String admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserName();
        assertTrue(log.contains("<td>" + admin + "</td><td>" + rb.getString("wm.label.log.success")) && log.contains("getOnlineNamedUsers")
                && log.contains("companyKey = " + ck) && log.contains(rb.getString("wm.label.log.return") + ": 1"), log);

        browser.get("/" + domain + "/p_event_trigger_disable_WsTrigger", "pkey", p, "triggerKey", rule);
        browser.post("/" + domain + "/p_do_update_task", "objKey", task, "uda_set", "0", "task_desc", "Spillway gate 2", "sda9", "Spillway");
        assertEquals(1, triggerIF.loadTriggerLogs(Integer.parseInt(task)).size());
        // the rule page saves the rule under a new name (p_event_trigger_do_Edit_WsTrigger)
        browser.post("/" + domain + "/p_event_trigger_do_Edit_WsTrigger", typed(view, "p_event_trigger_do_Edit_WsTrigger", "On any update").toArray(new String[0]));
        assertEquals("On any update", triggerIF.getTrigger(ck, Integer.parseInt(rule)).getRule().getRuleName());
        // another project's delete leaves the rule of this one
        String weir = String.valueOf(TestWeb.newProject(company, "Weir"));
        browser.get("/" + domain + "/p_event_trigger_delete_WsTrigger", "pkey", weir, "triggerKey", rule);
        assertEquals(1, triggerIF.loadWsTriggerList(ck, pkey).size());
    }

    private static CtuResourceBundle rbOf(Company company) throws Exception {
        return TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle();
    }
}
