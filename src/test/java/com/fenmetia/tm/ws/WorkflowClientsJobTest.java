package com.fenmetia.tm.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import jakarta.mail.internet.MimeMessage;

import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.axiom.om.OMElement;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Workflow jobs of the app and outside systems: R25 (REST states), R28 (REST mail) and S04 (SOAP process queries). */
class WorkflowClientsJobTest {

    /** A process with the states Drafting and Approved (finished), made as TaskFlowWIF makes it. */
    private static int newProcess(Company company) throws Exception {
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        int category = taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0).getCategoryKey();
        int processKey = taskFlowIF.createProcess(company, category, "Review Flow", "C", "O", "", "N");
        String[] names = {"Drafting", "Approved", null, null, null, null, null, null, null, null};
        String[] no = {"N", "N", "N", "N", "N", "N", "N", "N", "N", "N"};
        String[] finished = {"N", "Y", "N", "N", "N", "N", "N", "N", "N", "N"};
        taskFlowIF.createStateDefs(company.getCompanyKey(), processKey, 1, names, names, "N", finished, no, no, 0);
        return processKey;
    }

    /** GET /TaskFlow/AllStates/{company}/{process}: the process's states as the app lists them. */
    @Test
    void appReadsProcessStates() throws Exception {
        Company company = TestWeb.newCompany("wfc_rest");
        int processKey = newProcess(company);
        Response r = RestTestClient.basic("/TaskFlow/AllStates/" + company.getCompanyKey() + "/" + processKey).get();
        assertEquals(200, r.getStatus());
        JSONArray states = new JSONArray(r.readEntity(String.class));
        assertEquals(2, states.length());
        assertEquals("Drafting", states.getJSONObject(0).getString("stateName"));
    }

    /** getProcess and getStateDefs through Axis2; a token with a wrong password gets nothing. */
    @Test
    void outsideSystemQueriesProcess() throws Exception {
        Company company = TestWeb.newCompany("wfc_soap");
        int processKey = newProcess(company);
        String token = APISecurityToken.genSecurityToken(0, "wfc_soap", company.getCompanyId(), "admin", "12345", "127.0.0.1", null);
        OMElement process = TestAxis.call("TMProcessService", "getProcess", "securityToken", token,
                "companyKey", company.getCompanyKey(), "processKey", processKey);
        assertTrue(process.toString().contains("Review Flow"), process.toString());
        OMElement states = TestAxis.call("TMProcessService", "getStateDefs", "securityToken", token,
                "companyKey", company.getCompanyKey(), "processKey", processKey);
        assertTrue(states.toString().contains("Drafting") && states.toString().contains("Approved"), states.toString());

        String wrong = APISecurityToken.genSecurityToken(0, "wfc_soap", company.getCompanyId(), "admin", "bad", "127.0.0.1", null);
        OMElement refused = TestAxis.call("TMProcessService", "getProcess", "securityToken", wrong,
                "companyKey", company.getCompanyKey(), "processKey", processKey);
        assertTrue(!refused.toString().contains("Review Flow"), refused.toString());
    }

    /** POST /notifier/send-email: the mail that the app asks for arrives with its subject and body. */
    @Test
    void appSendsMail() throws Exception {
        TestMail.start();
        TestWeb.newCompany("wfc_mail");
        JSONObject mail = new JSONObject().put("emailFrom", "tm@localhost").put("emailFromUserName", "TM")
                .put("emailTo", "reviewer@wfc.example").put("subject", "Review due").put("mailBody", "<p>Please review</p>");
        Response r = RestTestClient.basic("/notifier/send-email").post(Entity.json(mail.toString()));
        assertEquals(200, r.getStatus());
        List<MimeMessage> arrived = TestMail.messagesTo("reviewer@wfc.example");
        assertEquals(1, arrived.size());
        assertEquals("Review due", arrived.get(0).getSubject());
        assertTrue(String.valueOf(arrived.get(0).getContent()).contains("Please review"));
    }
}
