package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TriggerDaoIF;

import jakarta.mail.internet.MimeMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The timers' work of the workflow part, each run against what it acts on, its mail read at
 * TestMail: due-date alarms (issues and project rules), trigger mail repeaters.
 */
class WorkflowTimersJobTest {

    /**
     * NotifierIF.sendEmailMarsNotificationByDueDateWholeSys: an active rule on an issue type,
     * one day ahead of the plan finish (the fields MarsNotificationFormParser reads), and a project's
     * issue of that type due tomorrow: its mail arrives, once on a day.
     */
    @Test
    void issueDueTomorrowGetsRuleMail() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("wft_due");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        MarsIF marsIF = TestContext.bean(MarsIF.class);
        FormSetting<?> type = new FormSetting<>();
        type.put("typeName", "Defect");
        type.put("processing_mode", "S");
        type.put("action_processing_mode", "S");
        type.put("issueTypeRecordTimeSheetRadio", "N");
        marsIF.createCompleteIssueType(company, type, List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N")),
                List.of(Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N"),
                        Map.of("stateName", "Done", "description", "d", "isFinishStateFlag", "Y", "isTerminateStateFlag", "N")), List.of());
        int typeKey = marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), "Defect");

        FormSetting rule = new FormSetting<>();
        rule.put("name", "Due tomorrow");
        rule.put("condition0", "I," + typeKey);
        rule.put("threshold0", "-1");
        rule.put("threshold1", "1");
        rule.put("is_activated_flag", "Y");
        rule.put("send_as_outlook", "N");
        rule.put("subject", "Defect due tomorrow");
        rule.put("notification_flag", "Y");
        rule.put("extra_email_list", "qa@timers.example");
        marsIF.createMarsNotification(company, admin, rule);

        CtuDate tomorrow = new CtuDate();
        tomorrow.setToToday(company.getTimeZone());
        tomorrow.addDays(1);
        FormSetting issue = new FormSetting();
        issue.put("issueObjKey", "0");
        issue.put("summary_0", "Cracked weld");
        issue.put("description_0", "seam 4");
        issue.put("issue_type_key_0", String.valueOf(typeKey));
        issue.put("issue_state_key_0", String.valueOf(marsIF.getIssueStates(typeKey).get(0).getStateKey()));
        issue.put("mode_0", "1");
        issue.put("plan_finish0_0", tomorrow.toString());
        List<FormSetting> all = marsIF.separateBatchUpdateMarsIssueFormSetting(company, admin, issue, null, true, false, false);
        int pkey = TestWeb.newProject(company, "Quay");
        marsIF.batchCreateMarsIssue(company, admin, TestContext.bean(ProjectIF.class).getProject(company, pkey), all, pkey, 0);

        NotifierIF notifierIF = TestContext.bean(NotifierIF.class);
        notifierIF.sendEmailMarsNotificationByDueDateWholeSys();
        List<MimeMessage> mails = TestMail.messagesTo("qa@timers.example");
        assertEquals(1, mails.size());
        assertEquals("Defect due tomorrow", mails.get(0).getSubject());
        assertTrue(String.valueOf(mails.get(0).getContent()).contains("Cracked weld"));
        notifierIF.sendEmailMarsNotificationByDueDateWholeSys();
        assertEquals(1, TestMail.messagesTo("qa@timers.example").size());
    }

    /**
     * TriggerIF.sendEmailNotificationByDueDayWholeSys: a project notice rule (createDueDateTrigger,
     * with the fields the project's notice rule form sends) mailing on the day a task's
     * date field comes due; a task due today gets its mail, which names the rule's condition, the project and the task.
     */
    @Test
    void taskDueTodayGetsProjectRuleMail() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("wft_rule");
        int pkey = TestWeb.newProject(company, "Dock");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        int due = newDueDateRule(company, admin, projectIF.getProject(company, pkey), "N")[0];
        newTask(company, admin, pkey, "Grout the bollards", due, today(company).toYYYYMMDD());
        TestContext.bean(TriggerIF.class).sendEmailNotificationByDueDayWholeSys();
        List<MimeMessage> mails = TestMail.messagesTo(site(company));
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).getSubject().contains("Task due"), mails.get(0).getSubject());
        String body = String.valueOf(mails.get(0).getContent());
        assertTrue(body.contains("<td>Dock</td>") && body.contains("Grout the bollards") && body.contains("Due"), body);
        // the condition's words stand apart: level, "then", the field, the count and its unit
        assertTrue(body.contains("Level 1 then Due Overdue by 0 day(s)"), body);
    }

    /**
     * The same rule on a topic's date field (object set 1) and on a document's (set 5): each mail shows what
     * emailTopicTrigger and emailDocTrigger hand their template: the rule's condition, the project and the object.
     */
    @Test
    void topicAndDocumentDueTodayGetRuleMails() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("wft_obj");
        int ck = company.getCompanyKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        FormSetting quay = new FormSetting<>();
        quay.put("proj_name", "Quay");
        quay.put("is_three_tier", "Y"); // the due-date pass looks at the topics of three-tier projects
        int pkey = projectIF.createProject(admin, company, quay);
        int topicDue = newDueDateRule(company, admin, projectIF.getProject(company, pkey), "N", "1")[0];
        int docDue = newDueDateRule(company, admin, projectIF.getProject(company, pkey), "N", "5")[0];
        FormSetting topic = new FormSetting<>();
        topic.put("topic_summary", "North berth");
        int topicKey = TestContext.bean(TopicIF.class).createTopic(admin, company, projectIF.getProject(company, pkey), topic);
        FormSetting href = new FormSetting<>();
        href.put("name", "Tide tables");
        href.put("url", "https://example.org/tides");
        int docKey = TestContext.bean(DocIF.class).createProjHref(admin, company, pkey, pkey, href, null);
        JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
        String today = today(company).toYYYYMMDD();
        jdbc.update("UPDATE topic SET uda" + topicDue + " = ? WHERE topic_obj_key = ?", today, topicKey);
        jdbc.update("UPDATE tm_doc SET uda" + docDue + " = ? WHERE doc_obj_key = ?", today, docKey);
        projectIF.removeCachedProject(ck, pkey);
        TestContext.bean(ObjIF.class).removeCachedObject(ck, topicKey);
        TestContext.bean(ObjIF.class).removeCachedObject(ck, docKey);

        TestContext.bean(TriggerIF.class).sendEmailNotificationByDueDayWholeSys();
        List<MimeMessage> mails = TestMail.messagesTo(site(company), 2);
        String bodies = "";
        for (MimeMessage mail : mails) {
            bodies += mail.getContent();
        }
        assertEquals(2, mails.size(), bodies);
        assertTrue(bodies.contains("<td>Quay</td>") && bodies.contains("North berth") && bodies.contains("Tide tables")
                && bodies.contains("Topic then Due Overdue by 0 day(s)") && bodies.contains("Documents then Due Overdue by 0 day(s)"), bodies);
    }

    /**
     * TriggerIF.processTriggerMailRepeaters: a repeating rule of the project (every day) and
     * its repeater for a task due yesterday, begun and last applied yesterday as the trigger pass
     * stores it after the first mail: the rule's mail goes out again today, and only once today.
     */
    @Test
    void repeaterSendsRuleMailAgain() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("wft_rep");
        int ck = company.getCompanyKey();
        int pkey = TestWeb.newProject(company, "Slipway");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        int[] rule = newDueDateRule(company, admin, projectIF.getProject(company, pkey), "Y");
        int yesterday = today(company).addDays(-1).getYYYYMMDD();
        int taskKey = newTask(company, admin, pkey, "Paint the hull", rule[0], String.valueOf(yesterday));
        TriggerDaoIF triggerDao = TestContext.bean(TriggerDaoIF.class);
        int mainCond = TestContext.bean(TriggerIF.class).loadTaskNotification(ck, pkey, rule[1]).getMainCondKey();
        triggerDao.createTriggerMailRepeater(triggerDao.loadTriggerMail(ck, pkey, rule[1]).getMailObjKey(), rule[1], ck, pkey, taskKey,
                mainCond, "", yesterday, yesterday);

        TriggerIF triggerIF = TestContext.bean(TriggerIF.class);
        triggerIF.processTriggerMailRepeaters();
        List<MimeMessage> mails = TestMail.messagesTo(site(company));
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).getSubject().contains("Task due"), mails.get(0).getSubject());
        triggerIF.processTriggerMailRepeaters();
        assertEquals(1, TestMail.messagesTo(site(company)).size());
    }

    /** A task of the project with its Due value (yyyyMMdd, as the date field holds it); gives its key. */
    private static int newTask(Company company, User admin, int pkey, String desc, int due, String date) throws Exception {
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        projectIF.removeCachedProject(company.getCompanyKey(), pkey);
        FormSetting task = new FormSetting<>();
        task.put("append_task_desc", desc);
        task.put("sda9", desc);
        int taskKey = TestContext.bean(TaskIF.class).createTask(admin, company, projectIF.getProject(company, pkey), pkey, 1, 0, 0, task, false, null);
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE task SET uda" + due + " = ? WHERE task_obj_key = ?", date, taskKey);
        projectIF.removeCachedProject(company.getCompanyKey(), pkey);
        TestContext.bean(ObjIF.class).removeCachedObject(company.getCompanyKey(), taskKey);
        return taskKey;
    }

    /** The address the project rules of a company mail. */
    private static String site(Company company) {
        return "site@" + company.getDomainId().replace('_', '-') + ".example";
    }

    private static CtuDate today(Company company) {
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone());
        return today;
    }

    /**
     * A date field "Due" of the project's tasks (UdaIF.addUdaDef) and a rule mailing site(company)
     * on the day a task is due (repeat "Y": again every day after); gives the field's and the rule's numbers.
     */
    private static int[] newDueDateRule(Company company, User admin, Project project, String repeat) throws Exception {
        return newDueDateRule(company, admin, project, repeat, "0");
    }

    /** The same on the date field "Due" of an object set (0 tasks, 1 topics, 5 documents). */
    private static int[] newDueDateRule(Company company, User admin, Project project, String repeat, String udaSet) throws Exception {
        FormSetting<?> uda = new FormSetting<>();
        uda.put("uda_set", udaSet);
        uda.put("uda_level", "0");
        uda.put("uda_name", "Due");
        uda.put("uda_type", "3");
        int due = TestContext.bean(UdaIF.class).addUdaDef(company, admin, project, uda);
        TestContext.bean(ProjectIF.class).removeCachedProjAttribute(project.getProjObjKey());
        FormSetting fs = new FormSetting<>();
        fs.put("uda_set_type", udaSet);
        fs.put("uda_field_1", String.valueOf(due));
        fs.put("row_count", "0");
        String name = "0".equals(udaSet) ? "Due today" : "Due today " + udaSet;
        fs.put("notice_rule_name", name);
        fs.put("subject", "Task due");
        fs.put("beforeorafter", "before");
        fs.put("due_days", "0");
        fs.put("send_repeat", repeat);
        fs.put("repeat_each_days", "1");
        fs.put("rule_enable", "Y");
        fs.put("send_as_outlook", "N");
        HashMap<String, String> to = new HashMap<>(Map.of(site(company), site(company)));
        int rule = TestContext.bean(TriggerIF.class).createDueDateTrigger(fs, new ValidationException(),
                TestContext.bean(ProjectIF.class).getProject(company, project.getProjObjKey()), company, admin, to,
                name, "Y", "N", "N", "N", "N", "N", "", 0);
        return new int[] {due, rule};
    }
}
