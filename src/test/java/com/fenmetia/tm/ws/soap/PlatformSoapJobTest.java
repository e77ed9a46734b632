/*
 * Exercises SOAP services of the platform and of several customers through TestAxis.call with the
 * admin's API token. Fixtures are issue types and issues made through MarsIF by the two helpers at
 * the end, projects and tasks from TestWeb and TaskIF, and attribute definitions and values
 * written straight into the database with JdbcTemplate. After such writes the matching MarsIF or
 * ProjectIF cache is dropped, so the services read the new rows. Results are checked in the answer
 * text and in the rows the services write: issue UDAs, error messages, change logs, meetings,
 * project SDAs and task weights.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.RSAServiceIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.sun.net.httpserver.HttpServer;

import org.apache.axiom.om.OMElement;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;

/** Online users and encryption, and the customer services (inspection system, construction cases, meetings, contract amounts, task weights), through Axis2 as TMAxisServlet deploys them. */
class PlatformSoapJobTest {

    /** The online named and floating users of a company (none are logged in to its domain here). */
    @Test
    void onlineUsers() throws Exception {
        Company company = TestWeb.newCompany("psoap_online");
        // getOnlineNamedUsers takes the domain ID and company key without a security token.
        OMElement named = TestAxis.call("TMMainService", "getOnlineNamedUsers", "domainID", "psoap_online", "companyKey",
                company.getCompanyKey());
        assertEquals("getOnlineNamedUsersResponse", named.getLocalName());
        // The count comes back as text; no user of this new company is logged in, so it is 0.
        assertEquals("0", named.getFirstElement().getText());
        OMElement floating = TestAxis.call("TMMainService", "getOnlineFloatingUsers", "domainID", "psoap_online",
                "companyKey", company.getCompanyKey());
        assertEquals("0", floating.getFirstElement().getText());
    }

    /** An issue's summary encrypted with the system's RSA key and kept in its UDA0; a wrong password gets nothing. */
    @Test
    void encryptsIssueSummary() throws Exception {
        Company company = TestWeb.newCompany("cypher");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        // newIssue gives each issue the summary inspection 1, the text the cipher must decrypt to.
        int issueKey = newIssue(company, admin, newIssueType(company, "inspection"));
        String token = APISecurityToken.genSecurityToken(0, "cypher", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        OMElement answer = TestAxis.call("TMCypherService", "encrypt", "securityToken", token, "companyKey",
                company.getCompanyKey(), "userKey", admin.getUserKey(), "objKey", issueKey, "objType", "issue");
        String cipher = answer.getFirstElement().getText();
        // Decrypting with RSAServiceIF recovers the summary, proving the cipher is of that text.
        assertEquals("inspection 1", TestContext.bean(RSAServiceIF.class).decrypt(cipher));
        // The same cipher text is saved in UDA 0 of the issue.
        assertEquals(cipher, TestContext.bean(MarsIF.class).getIssue(issueKey).getUdaValue(0));

        String wrong = APISecurityToken.genSecurityToken(0, "cypher", company.getCompanyId(), "admin", "wrong",
                "127.0.0.1", null);
        answer = TestAxis.call("TMCypherService", "encrypt", "securityToken", wrong, "companyKey",
                company.getCompanyKey(), "userKey", admin.getUserKey(), "objKey", issueKey, "objType", "issue");
        // A refused call may have no child element at all, so a missing one counts as empty text.
        assertEquals("", answer.getFirstElement() == null ? "" : answer.getFirstElement().getText());
    }

    /**
     * The service's init points it at SinoApiUrl (here a server the test runs); doSinoAPI asks it for
     * the status of an issue with the customer's key and writes the server's refusal onto the issue.
     */
    @Test
    void inspectionServiceAsksTheCustomerServer() throws Exception {
        Company company = TestWeb.newCompany("sino");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int issueKey = newIssue(company, admin, newIssueType(company, "inspection"));

        StringBuilder asked = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back when SinoApiUrl is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is mounted at the status-data path under /api, the base that is set as
        // SinoApiUrl below.
        server.createContext("/api/Application/Inspection_RESTful/Get_Status_Data", exchange -> {
            // Records the Sino-key header and the request body, separated by a space, for the
            // checks after the call.
            asked.append(exchange.getRequestHeaders().getFirst("Sino-key")).append(' ')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply is a refusal with status 900 and a reaction text; the checks below find
            // that text on the issue.
            byte[] body = "{\"value\":{\"status\":900,\"reaction\":\"key refused\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The property source goes first, so SinoApiUrl resolves to the local server.
            TestContext.context().getEnvironment().getPropertySources().addFirst(new MapPropertySource("sinoApi",
                    Map.of("SinoApiUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api")));
            // the service reads SinoApiUrl when it is made (init); a new instance re-reads it for all
            new SinoAPIWSIF().init();
            String token = APISecurityToken.genSecurityToken(0, "sino", company.getCompanyId(), "admin", "12345",
                    "127.0.0.1", null);
            OMElement answer = TestAxis.call("TMSinoAPIService", "doSinoAPI", "securityToken", token, "sinoKey", "sino-key",
                    "userKey", admin.getUserKey(), "issueObjKey", issueKey);
            // The SOAP answer reports status 200 even though the customer server answered 900; the
            // refusal is recorded on the issue instead.
            assertTrue(answer.getFirstElement().getText().contains("\"status\":200"), answer.toString());
        } finally {
            // The server is stopped, the property removed and init run again, so the service
            // returns to whatever SinoApiUrl resolves to without this source.
            server.stop(0);
            TestContext.context().getEnvironment().getPropertySources().remove("sinoApi");
            new SinoAPIWSIF().init();
        }
        // The request carried the sinoKey value in its header and the issue key as the Voluntary
        // field of its JSON body.
        assertTrue(asked.toString().startsWith("sino-key ") && asked.toString().contains("\"Voluntary\":" + issueKey), asked.toString());
        String error = new JdbcTemplate(TestDatabase.dataSource()).queryForObject(
                "SELECT error_message FROM issue WHERE issue_obj_key = ?", String.class, issueKey);
        // error_message starts with the server's reaction text.
        assertTrue(error.startsWith("key refused"), error);
    }

    /**
     * A case of the construction customer (issue type 交辦案件) with its assignment and
     * completion dates gets its day count (天數) and a log entry; a case without dates gets the
     * code's request to fill them in.
     */
    @Test
    void caseDaysAreCounted() throws Exception {
        Company company = TestWeb.newCompany("psoap_lianji");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int typeKey = newIssueType(company, "\u4ea4\u8fa6\u6848\u4ef6");
        // Two issues of this type: one is given both dates below, the other none.
        int caseKey = newIssue(company, admin, typeKey);
        int emptyKey = newIssue(company, admin, typeKey);
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        // Each row is a ref number, a UDA type and a name: two type-3 attributes for the dates at
        // ref 0 and 1, and a type-1 attribute for the day count at ref 2.
        String[][] udas = {{"0", "3", "\u4ea4\u8fa6\u65e5\u671f"}, {"1", "3", "\u6307\u5b9a\u5b8c\u5de5\u65e5"}, {"2", "1", "\u5929\u6578"}};
        for (String[] uda : udas) {
            // uda_seq_no reuses the ref number, so the attributes are ordered by ref.
            db.update("INSERT INTO mars_uda_def (company_key, parent_obj_key, uda_ref_no, uda_set, uda_type, uda_name, uda_seq_no, uda_is_in_detail_view, uda_is_in_summary_view) VALUES (?, ?, ?, 1, ?, ?, ?, 'Y', 'Y')",
                    company.getCompanyKey(), typeKey, Integer.parseInt(uda[0]), Integer.parseInt(uda[1]), uda[2], Integer.parseInt(uda[0]));
        }
        // The two yyyymmdd values are nine days apart; counting both ends, the service arrives at
        // 10.
        db.update("UPDATE issue SET uda0 = '20240101', uda1 = '20240110' WHERE issue_obj_key = ?", caseKey);
        // The company's cached issue module is dropped, so the service sees the definitions
        // inserted by SQL.
        TestContext.bean(MarsIF.class).removeCachedMarsModule(company.getCompanyKey());
        String token = APISecurityToken.genSecurityToken(0, "psoap_lianji", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);

        OMElement answer = TestAxis.call("TMLianjiAPIService", "onCreateOrUpdateCase", "securityToken", token, "userKey",
                admin.getUserKey(), "issueObjKey", caseKey);
        assertTrue(answer.getFirstElement().getText().contains("\"status\":200"), answer.toString());
        // uda2, the day-count attribute, now holds 10 as text.
        assertEquals("10", db.queryForObject("SELECT uda2 FROM issue WHERE issue_obj_key = ?", String.class, caseKey));
        // string_agg joins every log reason of the issue with '|', so a contains check finds an
        // entry among several.
        String logs = "SELECT string_agg(reason, '|') FROM mars_mod_log WHERE mars_obj_key = ?";
        // The log entry carries the count 10 inside the service's fixed wording.
        assertTrue(db.queryForObject(logs, String.class, caseKey).contains("\u8a08\u7b97\u5f8c\u5929\u6578\u70ba10\u5929"));

        // This call's answer is not checked; only the log entry it leaves on the dateless issue
        // is.
        TestAxis.call("TMLianjiAPIService", "onCreateOrUpdateCase", "securityToken", token, "userKey", admin.getUserKey(),
                "issueObjKey", emptyKey);
        assertTrue(db.queryForObject(logs, String.class, emptyKey).contains("\u8acb\u586b\u5beb\u4ea4\u8fa6\u65e5\u671f"));
    }

    /** The law firm's meeting service takes only issues of its meeting type; another issue gets no meeting. */
    @Test
    void meetingServiceRefusesOtherIssueTypes() throws Exception {
        Company company = TestWeb.newCompany("tanli");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        // An issue type named not a meeting stands for any type other than the meeting type.
        int issueKey = newIssue(company, admin, newIssueType(company, "not a meeting"));
        String token = APISecurityToken.genSecurityToken(0, "tanli", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        OMElement answer = TestAxis.call("TMTanliService", "meetingProcess", "securityToken", token, "userKey",
                admin.getUserKey(), "issueObjKey", issueKey);
        // The service still answers status 200 for an issue it does not handle.
        assertTrue(answer.getFirstElement().getText().contains("\"status\":200"), answer.toString());
        // No meeting row is written for the company.
        assertEquals(0, (int) new JdbcTemplate(TestDatabase.dataSource()).queryForObject(
                "SELECT count(*) FROM meeting_v2 WHERE company_key = ?", Integer.class, company.getCompanyKey()));
    }

    /**
     * The contractor's amount service sums task attributes it finds by name into the
     * project's attributes; a project without the attribute gets the code's log entry that it is
     * missing, and nothing else changes.
     */
    @Test
    void amountServiceNamesAMissingAttribute() throws Exception {
        Company company = TestWeb.newCompany("tlce");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        // Offsetting by the company key gives each company's inserted project its own key.
        int projKey = 9_170_000 + company.getCompanyKey();
        // The project is inserted by SQL without attribute definitions, so the price attribute the
        // service looks up by name is absent.
        db.update("INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name, proj_owner_key) VALUES (?, ?, 'FIT', 'fit-out', ?)",
                company.getCompanyKey(), projKey, admin.getUserKey());
        String token = APISecurityToken.genSecurityToken(0, "tlce", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        OMElement answer = TestAxis.call("TMTlceService", "calculateAmount", "securityToken", token, "userKey",
                admin.getUserKey(), "projObjKey", projKey);
        // The answer is status 200 even though the attribute is missing; the outcome is recorded
        // in mod_log.
        assertTrue(answer.getFirstElement().getText().contains("\"status\":200"), answer.toString());
        // queryForObject fails on more than one row, so the project has exactly one log reason,
        // and that reason names the missing attribute in the service's wording.
        assertEquals("* \u5916\u90e8\u670d\u52d9 \u5831\u50f9\u8907\u50f9 \u4e0d\u5b58\u5728", db.queryForObject(
                "SELECT reason FROM mod_log WHERE company_key = ? AND obj_key = ?", String.class, company.getCompanyKey(), projKey));
    }

    /** The builder's task-weight service answers the code's message for a task attribute that does not exist. */
    @Test
    void weightServiceRefusesAnUnknownAttribute() throws Exception {
        Company company = TestWeb.newCompany("fengshun");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int projKey = 9_180_000 + company.getCompanyKey();
        new JdbcTemplate(TestDatabase.dataSource()).update(
                "INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name, proj_owner_key) VALUES (?, ?, 'TOWER', 'tower', ?)",
                company.getCompanyKey(), projKey, admin.getUserKey());
        String token = APISecurityToken.genSecurityToken(0, "fengshun", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        // Ref number 999 names a task attribute with no getter; the message quotes the method name
        // getUda999() built from it.
        OMElement answer = TestAxis.call("TMFengshunService", "calculateTaskWeightAndABSWeightByEstimated",
                "udaRefNoForAmountEstimated", 999, "projObjKey", projKey, "userKey", admin.getUserKey(), "securityToken", token);
        assertEquals("\u7121\u6cd5\u89e3\u6790\u65b9\u6cd5 getUda999()\u3002", answer.getFirstElement().getText());
    }

    /**
     * The three services' work: a meeting issue (its place, date, times and attendee) becomes a
     * meeting whose link is written back to it; a project's amounts are the sums of its tasks'
     * prices; the task weights are the leaves' estimates and, on their parent, their total.
     */
    @Test
    void customerServicesDoTheirWork() throws Exception {
        Company company = TestWeb.newCompany("psoap_cust");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int ck = company.getCompanyKey();
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        String token = APISecurityToken.genSecurityToken(0, "psoap_cust", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);

        // The meeting issue type; its seven attribute definitions go in below at ref numbers 0 to
        // 6.
        int typeKey = newIssueType(company, "\u958b\u6703/\u6703\u8b70");
        int issueKey = newIssue(company, admin, typeKey);
        // Each row is a UDA type and a name; the row index serves as both the ref number and the
        // sequence number.
        String[][] udas = {{"6", "\u5730\u9ede"}, {"6", "\u958b\u5ead/\u6703\u8b70\u7d00\u8981"},
                {"3", "\u958b\u5ead/\u6703\u8b70\u65e5\u671f"}, {"12", "\u958b\u59cb\u6642\u9593"}, {"12", "\u7d50\u675f\u6642\u9593"},
                {"4", "\u9700\u767c\u4fe1\u5f8b\u5e2b/\u52a9\u7406"}, {"9", "\u6703\u8b70\u8cc7\u8a0a"}};
        for (int i = 0; i < udas.length; i++) {
            db.update("INSERT INTO mars_uda_def (company_key, parent_obj_key, uda_ref_no, uda_set, uda_type, uda_name, uda_seq_no, uda_is_in_detail_view, uda_is_in_summary_view) VALUES (?, ?, ?, 1, ?, ?, ?, 'Y', 'Y')",
                    ck, typeKey, i, Integer.parseInt(udas[i][0]), udas[i][1], i);
        }
        // uda0 holds the place and uda2 the yyyymmdd date. uda3 and uda4 hold the start and end as
        // minutes after midnight, uda5 the attendee's user ID, and uda6 is the empty field that
        // receives the meeting link.
        db.update("UPDATE issue SET uda0 = 'Room 1', uda1 = '', uda2 = '20260110', uda3 = '540', uda4 = '660', uda5 = 'admin', uda6 = '' WHERE issue_obj_key = ?", issueKey);
        TestContext.bean(MarsIF.class).removeCachedMarsModule(ck);
        TestAxis.call("TMTanliService", "meetingProcess", "securityToken", token, "userKey", admin.getUserKey(),
                "issueObjKey", issueKey);
        Map<String, Object> meeting = db.queryForMap("SELECT meeting_key, start_date, start_time, end_time, external_meeting_location FROM meeting_v2 WHERE company_key = ?", ck);
        // Minutes become hhmm: 540 is 9 hours, stored as 900, and 660 is 11 hours, stored as 1100.
        // The place goes to external_meeting_location.
        assertEquals(List.of(20260110, 900, 1100, "Room 1"), List.of(meeting.get("start_date"), meeting.get("start_time"),
                meeting.get("end_time"), meeting.get("external_meeting_location")));
        // The issue's uda6 now holds a meeting_management link carrying the new meeting's key.
        assertTrue(db.queryForObject("SELECT uda6 FROM issue WHERE issue_obj_key = ?", String.class, issueKey)
                .contains("/meeting_management?meetingKey=" + meeting.get("meeting_key")));

        // a fit-out task with its two parts; the task attributes 0 and 1 hold the prices, 0 the estimates
        int projKey = TestWeb.newProject(company, "fit-out");
        Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);
        TaskIF taskIF = TestContext.bean(TaskIF.class);
        int[] tasks = new int[3];
        for (int i = 0; i < 3; i++) {
            FormSetting fs = new FormSetting<>();
            fs.put("task_desc", "part " + i);
            fs.put("sda9", "part " + i);
            // With i 0 the fit-out task is made under the project (projKey, 1); with i 1 and 2 its
            // parts are made under tasks[0] (tasks[0], 3).
            tasks[i] = taskIF.createTask(admin, company, project, i == 0 ? projKey : tasks[0], i == 0 ? 1 : 3, 0, 0, fs, false, null);
        }
        // Two task attribute names holding prices and two project attribute names receiving
        // amounts, paired by index.
        String[] prices = {"\u5831\u50f9\u8907\u50f9", "\u6210\u4ea4\u8907\u50f9"}, amounts = {"\u5831\u50f9\u91d1\u984d(\u672a\u7a05)", "\u6210\u4ea4\u91d1\u984d"};
        for (int i = 0; i < 2; i++) {
            // The uda_def rows in set 0 define task attributes 0 and 1 for the project; the
            // sda_def rows with uda_set -1 define project attributes 0 and 1.
            db.update("INSERT INTO uda_def (company_key, parent_obj_key, uda_set, uda_ref_no, uda_type, uda_name, uda_seq_no, uda_is_in_summary_view) VALUES (?, ?, 0, ?, 1, ?, ?, 'Y')",
                    ck, projKey, i, prices[i], i);
            db.update("INSERT INTO sda_def (company_key, parent_obj_key, uda_set, sda_set, sda_ref_no, sda_type, sda_name, sda_seq_no, enabled_flag, sda_is_in_summary_view) VALUES (?, ?, -1, 0, ?, 1, ?, ?, 'Y', 'Y')",
                    ck, projKey, i, amounts[i], i);
        }
        // The project's amounts start as empty and 7, so the call has to overwrite both.
        db.update("UPDATE project SET sda0 = '', sda1 = '7' WHERE proj_obj_key = ?", projKey);
        // The parent task holds 1200 and 1000; the parts hold 300 and 200 in attribute 0, with
        // attribute 1 empty.
        String[][] values = {{"1200", "1000"}, {"300", ""}, {"200", ""}};
        for (int i = 0; i < 3; i++) {
            db.update("UPDATE task SET uda0 = ?, uda1 = ? WHERE task_obj_key = ?", values[i][0], values[i][1], tasks[i]);
        }
        // Both project caches are dropped, so the service reads the definitions and values written
        // by SQL.
        TestContext.bean(ProjectIF.class).removeCachedProjAttribute(projKey);
        TestContext.bean(ProjectIF.class).removeCachedObjectsOfProject(company, projKey);
        TestAxis.call("TMTlceService", "calculateAmount", "securityToken", token, "userKey", admin.getUserKey(),
                "projObjKey", projKey);
        // sda0 becomes 1200 and sda1 becomes 1000, the parent task's values. The parts' 300 and
        // 200 are not added, and the earlier 7 is replaced.
        assertEquals(Map.of("sda0", "1200", "sda1", "1000"), db.queryForMap("SELECT sda0, sda1 FROM project WHERE proj_obj_key = ?", projKey));

        // The project's cached objects are dropped again before the weight service reads the
        // tasks.
        TestContext.bean(ProjectIF.class).removeCachedObjectsOfProject(company, projKey);
        OMElement answer = TestAxis.call("TMFengshunService", "calculateTaskWeightAndABSWeightByEstimated",
                "udaRefNoForAmountEstimated", 0, "projObjKey", projKey, "userKey", admin.getUserKey(), "securityToken", token);
        // The answer reports three records updated, one per task.
        assertEquals("\u8cc7\u6599\u5df2\u66f4\u65b0\uff0c\u5171 3 \u7b46", answer.getFirstElement().getText());
        // Each row is a task key, its weight and its abs_weight. The parts take their estimates
        // 300 and 200 as weight. The parent's weight is their total of 500, not its own 1200, and
        // it alone gets abs_weight 500, while the parts get -999.
        for (int[] weights : new int[][] {{tasks[0], 500, 500}, {tasks[1], 300, -999}, {tasks[2], 200, -999}}) {
            assertEquals(Map.of("weight", weights[1], "abs_weight", weights[2]),
                    db.queryForMap("SELECT weight, abs_weight FROM task WHERE task_obj_key = ?", weights[0]));
        }
    }

    /** A task estimate with a fractional part, as the amount service reads amounts, still gives the task its weight. */
    @Test
    void weightServiceTakesAFractionalEstimate() throws Exception {
        Company company = TestWeb.newCompany("psoap_weight");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int projKey = TestWeb.newProject(company, "bridge");
        FormSetting fs = new FormSetting<>();
        fs.put("task_desc", "deck");
        fs.put("sda9", "deck");
        int task = TestContext.bean(TaskIF.class).createTask(admin, company,
                TestContext.bean(ProjectIF.class).getProject(company, projKey), projKey, 1, 0, 0, fs, false, null);
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        // The estimate 300.25 is stored as text in task attribute 0.
        db.update("UPDATE task SET uda0 = '300.25' WHERE task_obj_key = ?", task);
        TestContext.bean(ProjectIF.class).removeCachedObjectsOfProject(company, projKey);
        String token = APISecurityToken.genSecurityToken(0, "psoap_weight", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        OMElement answer = TestAxis.call("TMFengshunService", "calculateTaskWeightAndABSWeightByEstimated",
                "udaRefNoForAmountEstimated", 0, "projObjKey", projKey, "userKey", admin.getUserKey(), "securityToken", token);
        assertEquals("\u8cc7\u6599\u5df2\u66f4\u65b0\uff0c\u5171 1 \u7b46", answer.getFirstElement().getText(), answer.toString());
        // The fraction does not reach the integer weight: 300.25 gives 300.
        assertEquals(300, (int) db.queryForObject("SELECT weight FROM task WHERE task_obj_key = ?", Integer.class, task));
    }

    /** A task that the completion service refuses (its progress is not by ratio) makes the batch of it answer failure with the task's message. */
    @Test
    void batchCompletionReportsARefusedTask() throws Exception {
        Company company = TestWeb.newCompany("psoap_batch");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int projKey = TestWeb.newProject(company, "quay");
        FormSetting fs = new FormSetting<>();
        fs.put("task_desc", "pier");
        fs.put("sda9", "pier");
        int task = TestContext.bean(TaskIF.class).createTask(admin, company,
                TestContext.bean(ProjectIF.class).getProject(company, projKey), projKey, 1, 0, 0, fs, false, null);
        String token = APISecurityToken.genSecurityToken(0, "psoap_batch", company.getCompanyId(), "admin", "12345",
                "127.0.0.1", null);
        // The single-task call runs first to capture its refusal text, which the batch answer has
        // to repeat.
        String refused = TestAxis.call("TMFengshunService", "adjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAs",
                "udaRefNoForAmountEstimated", 0, "udaRefNoForAmountCompleted", 1, "projObjKey", projKey, "taskObjKey", task,
                "userKey", admin.getUserKey(), "securityToken", token).getFirstElement().getText();
        // The refusal text starts with the service's fixed error word.
        assertTrue(refused.startsWith("\u932f\u8aa4"), refused);
        // taskObjKeyArray gets one task key. The batch answer is a fixed failure header, a
        // newline, then the task key followed by the single-call message.
        OMElement answer = TestAxis.call("TMFengshunService", "batchAdjustUDAAndTaskBIAPercentCompletionInPeriodByTwoUDAs",
                "udaRefNoForAmountEstimated", 0, "udaRefNoForAmountCompleted", 1, "projObjKey", projKey, "taskObjKeyArray", task,
                "userKey", admin.getUserKey(), "securityToken", token);
        assertEquals("\u6279\u6b21\u57f7\u884c\u5931\u6557\uff0c\u932f\u8aa4\u539f\u56e0\uff1a\n" + task + "\uff1a" + refused,
                answer.getFirstElement().getText(), answer.toString());
    }

    /** A state-mode issue type with one open state, as IssueTypeWIF makes it. */
    private static int newIssueType(Company company, String name) throws Exception {
        MarsIF marsIF = TestContext.bean(MarsIF.class);
        FormSetting<?> fs = new FormSetting<>();
        fs.put("typeName", name);
        fs.put("typeDetail", "detail");
        fs.put("processing_mode", "S");
        fs.put("action_processing_mode", "S");
        fs.put("issueTypeRecordTimeSheetRadio", "N");
        fs.put("issueTypeCodingNo", "");
        // The type is created with one priority High, one state Open that is neither a finish nor
        // a terminate state, and an empty fourth list.
        marsIF.createCompleteIssueType(company, fs,
                List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N")),
                List.of(Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N")),
                List.of());
        // The new type's key is looked up by the type's name.
        return marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), name);
    }

    /** An issue outside projects, made through the batch path of the issue screens. */
    private static int newIssue(Company company, User admin, int typeKey) throws Exception {
        MarsIF marsIF = TestContext.bean(MarsIF.class);
        FormSetting issue = new FormSetting();
        // Every field ends in _0 for the first row of the batch form.
        issue.put("issueObjKey", "0");
        issue.put("summary_0", "inspection 1");
        issue.put("description_0", "desc");
        issue.put("issue_type_key_0", String.valueOf(typeKey));
        // The issue starts in the first state of its type, the single Open state that newIssueType
        // makes.
        issue.put("issue_state_key_0", String.valueOf(marsIF.getIssueStates(typeKey).get(0).getStateKey()));
        issue.put("mode_0", "1");
        // The flat form is split into one FormSetting per issue before the batch create.
        List<FormSetting> all = marsIF.separateBatchUpdateMarsIssueFormSetting(company, admin, issue, null, true, false, false);
        // batchCreateMarsIssue returns the new keys; the first is the one issue made here.
        return marsIF.batchCreateMarsIssue(company, admin, null, all, 0, 0).iterator().next();
    }
}
