package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * J70 web-service triggers at work: the company's service getOnlineNamedUsers (TMMainService of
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
    }

    /** The admin adds the service from its WSDL 2.0 (as Axis2 gives it); the operation's parameters are kept. */
    @Test
    void outsideServiceIsCalledOnTaskUpdate() throws Exception {
        Company company = TestWeb.newCompany("wst_http");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        ByteArrayOutputStream wsdl = new ByteArrayOutputStream();
        TestAxis.configuration().getService("TMMainService").printWSDL2(wsdl);
        String location = TestAxis.httpAddress() + "TMMainService";
        browser.upload("/wst_http/p_event_trigger_system_set_Wsdl4Trigger", "wsdl_file", "main.wsdl", wsdl.toByteArray(),
                "service_name", "Online users", "service_location", location);
        TestWeb.Page content = browser.post("/wst_http/p_event_trigger_system_set_WsTriggerContent", "service_name",
                "Online users", "service_location", location, "service_method", "getOnlineNamedUsers",
                "service_method_namespace", TestAxis.configuration().getService("TMMainService").getSchemaTargetNamespace());
        assertTrue(content.body.contains("domainID") && content.body.contains("companyKey"), content.body);
        List<String> form = new ArrayList<>();
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(content.body);
        while (hidden.find()) {
            form.add(hidden.group(1));
            form.add(hidden.group(2));
        }
        browser.post("/wst_http/p_event_trigger_system_set_WsTriggerMapping", form.toArray(new String[0]));
        updatedTaskCallsService(company, browser, "N");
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
        // the projects allowed, in process or not, called at once: nothing on the screens sets these
        TestContext.bean(TriggerDaoIF.class).updateExternalService(ck, serviceKey, service.getServiceName(),
                service.getRemoteUrlPath(), service.getOpNamespaceUri(), service.getOpName(), "", "", "web service", "80", "", 0,
                String.valueOf(pkey), local, "N");

        String p = String.valueOf(pkey);
        if (local.equals("N")) { // the rule page's test: the service's WSDL still has the operation and its parameters
            assertTrue(browser.get("/" + domain + "/p_event_trigger_test_WsTrigger", "pkey", p, "triggerKey",
                    String.valueOf(serviceKey)).body.contains(rbOf(company).getString("wm.msg.test_trigger_success")));
        }
        browser.post("/" + domain + "/p_event_trigger_set_WsTriggerMapping", "pkey", p, "selectedServiceKey",
                String.valueOf(serviceKey), "uda_set", "0", "case_on", "101", "rule_name", "On update", "udaLength", "0",
                "paramLength", "3", "param_seq_no_0", "0", "param_default_value_0", domain, "param_seq_no_1", "1",
                "param_default_value_1", String.valueOf(ck), "param_seq_no_2", "-1");
        String rule = String.valueOf(triggerIF.loadWsTriggerList(ck, pkey).get(0).getRule().getRuleObjKey());
        browser.get("/" + domain + "/p_event_trigger_enable_WsTrigger", "pkey", p, "triggerKey", rule);

        browser.get("/" + domain + "/p_view_task0", "pkey", p);
        browser.post("/" + domain + "/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Spillway");
        String task = String.valueOf(TestContext.bean(TaskIF.class).loadTasksByParent(pkey, 0).get(0).getTaskObjKey());
        browser.post("/" + domain + "/p_do_update_task", "objKey", task, "uda_set", "0", "task_desc", "Spillway gate");

        CtuResourceBundle rb = rbOf(company);
        String log = browser.get("/" + domain + "/p_view_task_log", "taskObjKey", task).body;
        assertTrue(log.contains(rb.getString("wm.label.log.success")) && log.contains("getOnlineNamedUsers")
                && log.contains("companyKey = " + ck) && log.contains(rb.getString("wm.label.log.return") + ": 1"), log);

        browser.get("/" + domain + "/p_event_trigger_disable_WsTrigger", "pkey", p, "triggerKey", rule);
        browser.post("/" + domain + "/p_do_update_task", "objKey", task, "uda_set", "0", "task_desc", "Spillway gate 2");
        assertEquals(1, triggerIF.loadTriggerLogs(Integer.parseInt(task)).size());
    }

    private static CtuResourceBundle rbOf(Company company) throws Exception {
        return TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle();
    }
}
