package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/**
 * J70 web-service triggers at work: a project rule calling the company's service getOnlineNamedUsers
 * (TMMainService of WEB-INF/services.xml) when a task is updated, added and enabled through the web; the
 * task's log shows the call and its answer. Locally the service class is called in process; from
 * outside over SOAP at the services' HTTP address on this machine (TestAxis).
 */
class WebServiceTriggerWebTest {

    @Test
    void localServiceIsCalledOnTaskUpdate() throws Exception {
        updatedTaskCallsService("wst_local", "TMMainService", "", "Y");
    }

    @Test
    void outsideServiceIsCalledOnTaskUpdate() throws Exception {
        updatedTaskCallsService("wst_http", TestAxis.httpAddress() + "TMMainService",
                TestAxis.configuration().getService("TMMainService").getSchemaTargetNamespace(), "N");
    }

    private static void updatedTaskCallsService(String domain, String location, String namespace, String local) throws Exception {
        Company company = TestWeb.newCompany(domain);
        int ck = company.getCompanyKey();
        int pkey = TestWeb.newProject(company, "Dam");
        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        FormSetting<?> service = new FormSetting<>();
        service.put("service_name", "Online users");
        service.put("service_location", location);
        service.put("service_method", "getOnlineNamedUsers");
        triggerIF.createExternalService(company, service);
        int serviceKey = triggerIF.loadExternalServices(ck).get(0).getServiceObjKey();
        triggerIF.enableExternalService(ck, serviceKey);
        // the projects allowed and the operation's parameters, as the system's service settings would store them
        TriggerDaoIF dao = TestContext.bean(TriggerDaoIF.class);
        dao.updateExternalService(ck, serviceKey, "Online users", location, namespace, "getOnlineNamedUsers", "", "",
                "web service", "80", "", 0, String.valueOf(pkey), local, "N");
        dao.createExternalServiceParam(serviceKey * 10, serviceKey, 0, "domainID", 8, "");
        dao.createExternalServiceParam(serviceKey * 10 + 1, serviceKey, 1, "companyKey", 4, "");
        dao.createExternalServiceParam(serviceKey * 10 + 2, serviceKey, -1, "return", 4, "");

        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        String p = String.valueOf(pkey);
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

        CtuResourceBundle rb = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle();
        String log = browser.get("/" + domain + "/p_view_task_log", "taskObjKey", task).body;
        assertTrue(log.contains(rb.getString("wm.label.log.success")) && log.contains("getOnlineNamedUsers")
                && log.contains("companyKey = " + ck) && log.contains(rb.getString("wm.label.log.return") + ": 1"), log);
    }
}
