package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.cronjobs.cust.chunyuan.SinoTechSyncJob;
import com.fenmetia.tm.cronjobs.cust.lianji.LianjiSyncJob;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.statistics.SCurveProcess;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.jdbc.core.JdbcTemplate;

/** The work that Application's timers run: cache audits, customised i18n reload, the Quartz cron jobs. */
class TimerJobTest {

    /** The eleven audits run as the timer runs them; a cached company younger than its life time stays. */
    @Test
    void cacheAudits() throws Exception {
        MarsJobFixture f = new MarsJobFixture("jobaudit");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        Company cached = companyIF.findCompany(f.company.getCompanyKey());
        TestContext.bean(FileUtil.class).audit();
        companyIF.audit();
        TestContext.bean(UserIF.class).audit();
        TestContext.bean(ObjIF.class).audit();
        TestContext.bean(ProjectIF.class).audit();
        TestContext.bean(EventIF.class).audit();
        TestContext.bean(KnowledgeIF.class).audit();
        TestContext.bean(DocVersionIF.class).audit();
        TestContext.bean(ResourceIF.class).audit();
        TestContext.bean(MainpageIF.class).audit();
        TestContext.bean(MarsIF.class).audit();
        assertSame(cached, companyIF.findCompany(f.company.getDomainId(), f.company.getCompanyId()));
    }

    /** An entry older than its life time is retired by the audit; a younger one stays. */
    @Test
    void auditRetiresOldEntries() throws Exception {
        TimestampedObjectCacheManager<String, String> cache = new TimestampedObjectCacheManager<>(1, false);
        cache.put("old", "a");
        Thread.sleep(2100);
        cache.put("new", "b");
        cache.audit();
        assertFalse(cache.contains("old"));
        assertEquals("b", cache.get("new"));
    }

    /** A company's own labels written to customized_i18n are in its bundle after the nightly reload. */
    @Test
    void customisedLabelsAreReloaded() throws Exception {
        MarsJobFixture f = new MarsJobFixture("jobi18n");
        int key = f.company.getCompanyKey();
        CustomizedI18n labels = new CustomizedI18n();
        labels.setCompanyKey(key);
        labels.setZh_tw("wm.label.welcome=\u6b61\u8fce\u5149\u81e8");
        labels.setZh_cn("wm.label.welcome=\u6b22\u8fce\u5149\u4e34");
        labels.setEn_us("wm.label.welcome=Hello Timer");
        TestContext.bean(ProjectDaoIF.class).createProjectRoleName(labels);
        assertEquals("Welcome", CtuResourceBundle.getCtuResourceBundle("message", Locale.ENGLISH, key).getString("wm.label.welcome"));

        assertTrue(CtuResourceBundle.loadAllCustomizedI18n() >= 1);
        assertEquals("Hello Timer", CtuResourceBundle.getCtuResourceBundle("message", Locale.ENGLISH, key).getString("wm.label.welcome"));
        assertEquals("Welcome", CtuResourceBundle.getCtuResourceBundle("message", Locale.ENGLISH, 0).getString("wm.label.welcome"));
        // A zh_TW locale made from its parts finds the company's bundle; once its labels are deleted, the next reload gives the shipped label
        assertEquals("\u6b61\u8fce\u5149\u81e8", CtuResourceBundle.getCtuResourceBundle("message", new Locale("zh", "TW"), key).getString("wm.label.welcome"));
        TestContext.bean(ProjectDaoIF.class).deleteProjectRoleName(key);
        CtuResourceBundle.loadAllCustomizedI18n();
        assertEquals("Welcome", CtuResourceBundle.getCtuResourceBundle("message", Locale.ENGLISH, key).getString("wm.label.welcome"));
    }

    /**
     * The two customer cron jobs over an enabled rule of their service (TMSinoAPIService,
     * TMLianjiAPIService). SinoTechSyncJob asks its customer's status service (SinoTechServerName,
     * here a server the test runs) for each open issue with the rule's key, and moves the issue to
     * the state whose name the service answers. LianjiSyncJob finds no stop records related to the
     * case and leaves it without a log entry.
     */
    @Test
    void customerCronJobs() throws Exception {
        MarsJobFixture f = new MarsJobFixture("jobcron");
        // the customer's issue types that LianjiSyncJob reads by name: its cases and their stop/resume records
        f.addIssueType("\u505c\u5fa9\u5de5\u7d00\u9304");
        int caseType = f.addIssueType("\u4ea4\u8fa6\u6848\u4ef6");
        // every type before the first issue: an issue's notices read the company's issue module in the background
        int typeKey = f.addIssueType("case");
        int openKey = f.marsIF.getIssueStates(typeKey).get(0).getStateKey();
        int issueKey = f.addIssue("case 1", openKey);
        f.issueTypeKey = caseType;
        int caseKey = f.addIssue("lianji case", f.marsIF.getIssueStates(caseType).get(0).getStateKey());
        JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
        int ck = f.company.getCompanyKey();
        int base = 9_140_000 + ck * 10;
        for (String[] svc : new String[][] {{"1", "/api/TMSinoAPIService"}, {"2", "/api/TMLianjiAPIService"}}) {
            int n = Integer.parseInt(svc[0]);
            int service = base + n, rule = base + 2 + n;
            db.update("INSERT INTO external_service (company_key, service_obj_key, service_name, is_enabled_flag, is_archived_flag, remote_url_path) VALUES (?, ?, ?, 'Y', 'N', ?)",
                    ck, service, "service " + n, svc[1]);
            db.update("INSERT INTO trigger_rule (rule_obj_key, proj_obj_key, rule_name, apply_for_flag, service_obj_key, is_enabled_flag, is_archived_flag, to_do_remote_call_flag) VALUES (?, 0, ?, 'I', ?, 'Y', 'N', 'Y')",
                    rule, "rule " + n, service);
            db.update("INSERT INTO trigger_condition (cond_obj_key, rule_obj_key, threshold, operator, uda_ref_no, uda_set) VALUES (?, ?, ?, 0, 0, 0)",
                    rule, rule, typeKey + ",0");
            for (int seq = 1; seq <= 3; seq++) {
                db.update("INSERT INTO external_service_param (param_obj_key, service_obj_key, seq_no, name, data_type) VALUES (?, ?, ?, ?, 0)",
                        rule * 10 + seq, service, seq, "p" + seq);
                db.update("INSERT INTO trigger_param (company_key, param_obj_key, rule_obj_key, seq_no, value, value_col) VALUES (?, ?, ?, ?, ?, 0)",
                        ck, rule * 10 + seq, rule, seq, seq == 3 ? "sino-key" : "");
            }
        }
        StringBuilder asked = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AcmeAPI/Application/Northwind_RESTful/Get_Status_Data", exchange -> {
            asked.append(exchange.getRequestHeaders().getFirst("Sino-key")).append(' ')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"value\":{\"reaction\":\"Done\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MutablePropertySources settings = TestContext.context().getEnvironment().getPropertySources();
        try {
            settings.addFirst(new MapPropertySource("sinoTech",
                    Map.of("SinoTechServerName", "http://127.0.0.1:" + server.getAddress().getPort() + "/AcmeAPI")));
            new SinoTechSyncJob().execute(null);
        } finally {
            server.stop(0);
            settings.remove("sinoTech");
        }
        assertTrue(asked.toString().startsWith("sino-key ") && asked.toString().contains("\"Voluntary\":" + issueKey), asked.toString());
        int doneKey = f.marsIF.getIssueStates(typeKey).stream().filter(st -> st.getStateName().equals("Done")).findFirst().get().getStateKey();
        assertEquals(doneKey, (int) db.queryForObject("SELECT issue_state_key FROM issue WHERE issue_obj_key = ?", Integer.class, issueKey));
        String logs = "SELECT count(*) FROM mars_mod_log WHERE mars_obj_key = ?";
        int before = db.queryForObject(logs, Integer.class, caseKey);
        new LianjiSyncJob().execute(null);
        assertEquals(before, db.queryForObject(logs, Integer.class, caseKey));
    }

    /**
     * The daily statistics, their WBS share: SCurveProcess stores the nightly S-curve of a project whose baseline is
     * saved (Gantt and construction daily reports on, a company with time management and daily reports).
     */
    @Test
    void sCurveOfABaselinedProjectIsStored() throws Exception {
        Company company = TestWeb.newCompany("pb_scurve", "pm_feature_supports", "T,R");
        FormSetting<?> fs = new FormSetting<>();
        fs.put("proj_name", "Viaduct");
        fs.put("proj_owner_id", "admin");
        fs.put("proj_start_date", "2026/01/05");
        fs.put("proj_end_date", "2026/01/31");
        int projKey = TestContext.bean(ProjectIF.class).createProject(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"), company, fs);
        TestContext.bean(DailyReportIF.class).enableProjDailyReport(company.getCompanyKey(), projKey);
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        browser.get("/pb_scurve/p_view_task0", "pkey", String.valueOf(projKey));
        browser.post("/pb_scurve/p_do_add_task", "isProjParent", "Y", "append_task_desc", "Span 1", "sda9", "Span 1");
        // the task's schedule as the Gantt scheduling stores it: January 2026
        int taskKey = TestContext.bean(TaskIF.class).loadTasksByParent(projKey, 0).get(0).getTaskObjKey();
        TestContext.bean(TaskDaoIF.class).createTaskSchedule(company.getCompanyKey(), projKey, taskKey, 20260105, 20260130,
                20260105, 20260130, 0, 0, 20260105, 20260130, 20260130, 20, 20, 20, 0, 0, 0, 0);
        TestContext.bean(ProjectIF.class).removeCachedProject(company.getCompanyKey(), projKey);
        TestContext.bean(ObjIF.class).removeCachedObject(company.getCompanyKey(), taskKey);
        Project project = TestContext.bean(ProjectIF.class).getProject(company, projKey);
        TestContext.bean(GanttIF.class).saveToBaseLine(company, project, project.getTasks(), "Y", false);

        new SCurveProcess().doProcess();
        assertTrue(new JdbcTemplate(TestDatabase.dataSource()).queryForObject(
                "SELECT count(*) FROM nightly_proj_scurve_data WHERE company_key = ? AND proj_obj_key = ?", Integer.class,
                company.getCompanyKey(), projKey) > 0);
    }
}
