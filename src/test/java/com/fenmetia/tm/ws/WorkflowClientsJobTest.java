/*
 * Drives a workflow process and its tasks through the interfaces that outside systems use. These
 * are a REST read of the state list, Axis2 SOAP queries authenticated by a generated security
 * token, a REST mail request checked against a test mail sink, and a multipart REST call that
 * moves a task into a finished state. newProcess creates a two-state process in the company's
 * first process category for the REST and SOAP tests. The state-update test builds its workflow
 * project with ProjectWorkflowWebTest's helpers, then reads the result back through TaskFlowIF and
 * a direct count on mod_log.
 */
package com.fenmetia.tm.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.asp.ProjectWorkflowWebTest;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import jakarta.mail.internet.MimeMessage;

import java.util.List;

import javax.sql.DataSource;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.axiom.om.OMElement;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Workflow jobs of the app and outside systems: REST states, REST state update from outside, REST mail and SOAP process queries. */
class WorkflowClientsJobTest {

    /** A process with the states Drafting and Approved (finished), made as TaskFlowWIF makes it. */
    private static int newProcess(Company company) throws Exception {
        TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
        // The first category returned for the company is used, so the company needs at least one;
        // get(0) throws on an empty list.
        int category = taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0).getCategoryKey();
        int processKey = taskFlowIF.createProcess(company, category, "Review Flow", "C", "O", "", "N");
        // Each array has ten slots and only the first two are named; finished marks index 1,
        // Approved, as the end state, and names is passed for two arguments of createStateDefs.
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
        // The path carries the company key and then the process key; basic sends the REST API's
        // Basic credentials.
        Response r = RestTestClient.basic("/TaskFlow/AllStates/" + company.getCompanyKey() + "/" + processKey).get();
        assertEquals(200, r.getStatus());
        JSONArray states = new JSONArray(r.readEntity(String.class));
        // Two states come back, one for each non-null name, and Drafting, index 0 in the arrays,
        // is listed first.
        assertEquals(2, states.length());
        assertEquals("Drafting", states.getJSONObject(0).getString("stateName"));
    }

    /** getProcess and getStateDefs through Axis2; a token with a wrong password gets nothing. */
    @Test
    void outsideSystemQueriesProcess() throws Exception {
        Company company = TestWeb.newCompany("wfc_soap");
        int processKey = newProcess(company);
        // The token is built from domain id, company id, user id, password and address; the later
        // token differs only in its password.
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
        // A refused call still returns an element, so the check is that the process name is
        // absent, not that the call threw.
        assertTrue(!refused.toString().contains("Review Flow"), refused.toString());
    }

    /** POST /notifier/send-email: the mail that the app asks for arrives with its subject and body. */
    @Test
    void appSendsMail() throws Exception {
        // start runs before the request so the sink is listening when the mail goes out;
        // messagesTo then reads what reached that address.
        TestMail.start();
        TestWeb.newCompany("wfc_mail");
        JSONObject mail = new JSONObject().put("emailFrom", "tm@localhost").put("emailFromUserName", "TM")
                .put("emailTo", "reviewer@wfc.example").put("subject", "Review due").put("mailBody", "<p>Please review</p>");
        Response r = RestTestClient.basic("/notifier/send-email").post(Entity.json(mail.toString()));
        assertEquals(200, r.getStatus());
        List<MimeMessage> arrived = TestMail.messagesTo("reviewer@wfc.example");
        assertEquals(1, arrived.size());
        assertEquals("Review due", arrived.get(0).getSubject());
        // getContent returns the body as an object; String.valueOf turns it into text so the HTML
        // can be searched.
        assertTrue(String.valueOf(arrived.get(0).getContent()).contains("Please review"));
    }

    /**
     * POST /v9/updateObjectState: an outside system marks a task in Drafting finished; the task
     * takes the process's finished state under the given name, with the message in its log; an
     * object under no process gets "fail".
     */
    @Test
    void outsideSystemFinishesTaskState() throws Exception {
        Company company = TestWeb.newCompany("wfc_ext");
        int ck = company.getCompanyKey();
        int pkey = ProjectWorkflowWebTest.newWorkflowProject(company, "Pier");
        int processKey = ProjectWorkflowWebTest.configureTaskWorkflow(company, pkey);
        // Index 0 of the loaded state definitions is taken as Drafting, the state the task starts
        // in.
        int drafting = TestContext.bean(TaskFlowIF.class).loadStateDefs(ck, processKey).get(0).getStateKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        FormSetting fs = new FormSetting<>();
        fs.put("task_desc", "Pile test");
        fs.put("sda9", "Pile test");
        fs.put("process_key", String.valueOf(processKey));
        fs.put("state_key", String.valueOf(drafting));
        TaskIF taskIF = TestContext.bean(TaskIF.class);
        // createTask returns the new task key, which is sent below as objKey.
        int task = taskIF.createTask(admin, company, TestContext.bean(ProjectIF.class).getProject(company, pkey), pkey, 1, 0, 0, fs, false, null);

        FormDataMultiPart form = new FormDataMultiPart().field("companyKey", String.valueOf(ck))
                .field("userKey", String.valueOf(admin.getUserKey())).field("objKey", String.valueOf(task))
                .field("objType", "task").field("stateName", "Signed in ERP").field("isFinished", "y")
                .field("isRejected", "n").field("message", "ERP order 77");
        // The fields go as multipart form data, and the endpoint answers with the plain word ok or
        // fail.
        Response r = RestTestClient.basic("/v9/updateObjectState").post(Entity.entity(form, form.getMediaType()));
        assertEquals("ok", r.readEntity(String.class));

        // The task's current state instance is found through its base record; its display holds
        // the stateName sent, not the name in the state definition.
        StateInstance state = TestContext.bean(TaskFlowIF.class).loadStateInstance(ck, taskIF.getTaskBase(ck, task).getStateInstanceKey());
        assertEquals("Signed in ERP", state.getDisplay());
        assertTrue(state.isFinishedState());
        // A raw JDBC count on mod_log confirms a single log row for the task whose reason contains
        // the sent message.
        assertEquals(1, new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
                "SELECT COUNT(*) FROM mod_log WHERE obj_key = ? AND reason LIKE '%ERP order 77%'", Integer.class, task));

        // an object under no process is refused
        form = new FormDataMultiPart().field("companyKey", String.valueOf(ck)).field("userKey", String.valueOf(admin.getUserKey()))
                .field("objKey", String.valueOf(pkey)).field("objType", "task").field("stateName", "X")
                .field("isFinished", "y").field("isRejected", "n");
        // The project key is sent as objKey of type task; that object is under no process, so the
        // answer is fail.
        assertEquals("fail", RestTestClient.basic("/v9/updateObjectState").post(Entity.entity(form, form.getMediaType())).readEntity(String.class));
    }
}
