/*
 * Both tests set up a company, a project, a custom task field and an enabled notice rule on that
 * field. Each then takes a task snapshot, changes the field with plain SQL, and reads the task
 * again. It hands both snapshots to passTriggers and expects exactly one mail at the rule's extra
 * address. The old snapshot must be read before the SQL change, and the task and project caches
 * cleared before the new read; otherwise the two snapshots could show the same value. The second
 * test also deletes the task's topic row in a three-tier project and bounds the trigger pass with
 * a timeout.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import jakarta.mail.internet.MimeMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A project notice rule on a task's user field (TriggerIF.createAssignedTaskTrigger): when a task's field
 * changes, the task triggers (TriggerIF.passTriggers, as a task update runs them after commit) mail
 * the rule's receivers at once through TriggerIF.sendEmailNotification.
 */
class TriggerMailJobTest {

    @Test
    void changedTaskFieldMailsRuleAtOnce() throws Exception {
        // Mail capture starts before any rule exists, so messagesTo later finds the message the
        // trigger pass sends.
        TestMail.start();
        Company company = TestWeb.newCompany("trg_lock");
        int ck = company.getCompanyKey();
        int pkey = TestWeb.newProject(company, "Sluice");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        // The field form uses set 0 and level 0, as the other tests do for task fields; the type
        // string is passed as it stands.
        FormSetting<?> uda = new FormSetting<>();
        uda.put("uda_set", "0");
        uda.put("uda_level", "0");
        uda.put("uda_name", "Inspector");
        uda.put("uda_type", "4");
        // addUdaDef returns the field's number, which is used twice: as the rule's uda_field and
        // as the suffix of the task column, uda plus that number.
        int inspector = TestContext.bean(UdaIF.class).addUdaDef(company, admin, projectIF.getProject(company, pkey), uda);
        // The project's cached attributes are dropped so that the rule creation below sees the new
        // field.
        projectIF.removeCachedProjAttribute(pkey);

        FormSetting fs = new FormSetting<>();
        fs.put("uda_set_type", "0");
        fs.put("uda_field", String.valueOf(inspector));
        fs.put("notice_rule_name", "Inspector changed");
        fs.put("subject", "Inspector changed");
        // mail_to is empty and extra_email_list holds one address, so the single expected message
        // can only reach that address.
        fs.put("mail_to", "");
        fs.put("extra_email_list", "lock@trg-lock.example");
        fs.put("rule_enable", "Y");
        fs.put("send_as_outlook", "N");
        // A fresh ValidationException is passed in and never inspected; the later mail count is
        // what shows the rule was stored and enabled.
        TestContext.bean(TriggerIF.class).createAssignedTaskTrigger(fs, new ValidationException(), projectIF.getProject(company, pkey),
                company, admin, new HashMap<>(), "Inspector changed", "Y", "N", "N", "N", "N", "N", "", 0);

        FormSetting task = new FormSetting<>();
        task.put("append_task_desc", "Open the gate");
        task.put("sda9", "Open the gate");
        Project project = projectIF.getProject(company, pkey);
        // The project key is given as the task's parent here; the second test passes a topic key
        // with 2 instead of 1.
        int taskKey = TestContext.bean(TaskIF.class).createTask(admin, company, project, pkey, 1, 0, 0, task, false, null);
        // This is the pre-change snapshot, read before the column is touched, so passTriggers can
        // compare old and new values.
        TaskBase oldTask = TestContext.bean(TaskIF.class).getTaskBase(ck, taskKey);
        // The column name is built from the field number: if addUdaDef returned 5, this updates
        // uda5. The change goes through SQL, not a task update, so the trigger pass runs only
        // through the explicit call below.
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE task SET uda" + inspector + " = 'admin' WHERE task_obj_key = ?", taskKey);
        // Both cache removals come after the SQL change and before the second read, so getTaskBase
        // rebuilds the task from the updated row.
        TestContext.bean(ObjIF.class).removeCachedObject(ck, taskKey);
        projectIF.removeCachedProject(ck, pkey);
        TaskBase newTask = TestContext.bean(TaskIF.class).getTaskBase(ck, taskKey);

        // The new task comes first and the old one second; the company key and a freshly loaded
        // project are passed alongside.
        TestContext.bean(TriggerIF.class).passTriggers(newTask, oldTask, ck, projectIF.getProject(company, pkey), admin);
        List<MimeMessage> mails = TestMail.messagesTo("lock@trg-lock.example");
        assertEquals(1, mails.size());
        // The actual subject is the failure message, so a mismatch shows what was sent.
        assertTrue(mails.get(0).getSubject().contains("Inspector changed"), mails.get(0).getSubject());
    }

    /** In a three-tier project, a task whose topic row is gone (its parent key names no loadable object) still mails the rule at once. */
    @Test
    void taskWithoutLoadableTopicMailsRule() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("trg_gone");
        int ck = company.getCompanyKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        // This project is created directly, not through TestWeb.newProject, so that is_three_tier
        // can be set to Y.
        FormSetting<?> proj = new FormSetting<>();
        proj.put("proj_name", "Weir");
        proj.put("proj_owner_id", "admin");
        proj.put("is_three_tier", "Y");
        int pkey = projectIF.createProject(admin, company, proj);
        FormSetting<?> uda = new FormSetting<>();
        uda.put("uda_set", "0");
        uda.put("uda_level", "0");
        uda.put("uda_name", "Inspector");
        uda.put("uda_type", "4");
        int inspector = TestContext.bean(UdaIF.class).addUdaDef(company, admin, projectIF.getProject(company, pkey), uda);
        projectIF.removeCachedProjAttribute(pkey);

        FormSetting fs = new FormSetting<>();
        fs.put("uda_set_type", "0");
        fs.put("uda_field", String.valueOf(inspector));
        fs.put("notice_rule_name", "Inspector changed");
        fs.put("subject", "Inspector changed");
        fs.put("mail_to", "");
        fs.put("extra_email_list", "gone@trg-gone.example");
        fs.put("rule_enable", "Y");
        fs.put("send_as_outlook", "N");
        TestContext.bean(TriggerIF.class).createAssignedTaskTrigger(fs, new ValidationException(), projectIF.getProject(company, pkey),
                company, admin, new HashMap<>(), "Inspector changed", "Y", "N", "N", "N", "N", "N", "", 0);

        FormSetting topic = new FormSetting<>();
        topic.put("topic_summary", "Gates");
        int topicKey = TestContext.bean(TopicIF.class).createTopic(admin, company, projectIF.getProject(company, pkey), topic);
        FormSetting task = new FormSetting<>();
        task.put("append_task_desc", "Open the gate");
        task.put("sda9", "Open the gate");
        // The task's parent is the topic key with 2, where the first test used the project key
        // with 1.
        int taskKey = TestContext.bean(TaskIF.class).createTask(admin, company, projectIF.getProject(company, pkey), topicKey, 2, 0, 0, task, false, null);
        // The old snapshot is taken while the topic row still exists.
        TaskBase oldTask = TestContext.bean(TaskIF.class).getTaskBase(ck, taskKey);
        JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
        jdbc.update("UPDATE task SET uda" + inspector + " = 'admin' WHERE task_obj_key = ?", taskKey);
        // The topic row is deleted after the task exists, leaving the task's parent key pointing
        // at nothing.
        jdbc.update("DELETE FROM topic WHERE topic_obj_key = ?", topicKey);
        TestContext.bean(ObjIF.class).removeCachedObject(ck, taskKey);
        // The topic is also evicted from the cache, so it cannot be served from a copy made before
        // the delete.
        TestContext.bean(ObjIF.class).removeCachedObject(ck, topicKey);
        projectIF.removeCachedProject(ck, pkey);
        TaskBase newTask = TestContext.bean(TaskIF.class).getTaskBase(ck, taskKey);
        Project project = projectIF.getProject(company, pkey);
        // This confirms the reloaded project is three-tier, so the pass below runs on the path
        // that looks up topics.
        assertTrue(project.getProjBase().isThreeTier());

        // assertTimeoutPreemptively runs the lambda on another thread and fails after 60 seconds.
        // A pass that hangs on the missing topic therefore fails the test rather than blocking it;
        // the captured locals are effectively final.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> TestContext.bean(TriggerIF.class).passTriggers(newTask, oldTask, ck, project, admin));
        List<MimeMessage> mails = TestMail.messagesTo("gone@trg-gone.example");
        assertEquals(1, mails.size());
    }
}
