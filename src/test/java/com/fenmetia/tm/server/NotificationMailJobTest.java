/*
 * Checks notification mail against TestMail, which collects outgoing messages. News posted through
 * the web with an extra address yields one mail carrying its summary and description. An alarm for
 * a one-time event that fires on a later day yields none.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;

import jakarta.mail.internet.MimeMessage;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A notification mail rendered from its mail body (mail/news.wm) arrives with the values it carries. */
class NotificationMailJobTest {

    @Test
    void newsNotificationArrives() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("nmj_news");
        TestWeb browser = new TestWeb();
        // Each TestWeb company is logged into as its admin before posting.
        browser.login(company, "admin", "12345");

        // The mail_to field is left empty, so the extra address is the only recipient the test
        // looks at.
        TestWeb.Page done = browser.post("/nmj_news/pn_do_add_news",
                "news_summary", "Site closed Friday", "news_desc", "Crane inspection", "notification_flag", "Y",
                "mail_to", "", "extra_email_list", "crew@nmj.example");
        // The done marker in the response page shows the post went through before any mail is
        // checked.
        assertTrue(done.body.contains("class=\"done\""), done.body);

        List<MimeMessage> mails = TestMail.messagesTo("crew@nmj.example");
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).getSubject().contains("Site closed Friday"), mails.get(0).getSubject());
        String body = String.valueOf(mails.get(0).getContent());
        assertTrue(body.contains("Site closed Friday") && body.contains("Crane inspection"), body);
    }

    /**
     * An event reminder that fires on a day after the event's last occurrence (here the day after a
     * one-time event) finds no occurrence to report: it sends no mail and ends normally.
     */
    @Test
    void eventReminderAfterTheLastOccurrenceSendsNothing() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("nmj_ev");
        int project = TestWeb.newProject(company, "Bridge");
        FormSetting fs = new FormSetting();
        // A one-time event (repeat_type 0) on 10 March 2030 from 23:30 for thirty minutes, with an
        // alarm and an extra address.
        String[] fields = { "event_summary", "Pour", "event_date", "2030-3-10", "start_time_hh", "23", "start_time_mm", "30",
                "duration_hh", "0", "duration_mm", "30", "repeat_type", "0", "event_alarm_flag", "Y", "event_alarm_when", "0",
                "extra_email_list", "crew@nmjev.example" };
        for (int i = 0; i < fields.length; i += 2) {
            fs.put(fields[i], fields[i + 1]);
        }
        int event = TestContext.bean(EventIF.class).createEvent(TestContext.bean(UserIF.class).getUserByUserID(company, "admin"),
                company, TestContext.bean(ProjectIF.class).getProject(company, project), fs);

        NotifierIFImpl notifier = (NotifierIFImpl) TestContext.bean(NotifierIF.class);
        // The alarm's date 20300311 is the day after the event, where no occurrence remains;
        // handleAlarm is expected to return normally.
        notifier.handleAlarm(new Alarm(company.getCompanyKey(), 0, event, 0, 0, company.getCompanyId(), company.getDomainId(),
                20300311, 520, 0), null);
        // No message to the extra address means the reminder found nothing to report.
        assertTrue(TestMail.messagesTo("crew@nmjev.example").isEmpty());
    }
}
