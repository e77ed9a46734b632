package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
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
        browser.login(company, "admin", "12345");

        TestWeb.Page done = browser.post("/nmj_news/pn_do_add_news",
                "news_summary", "Site closed Friday", "news_desc", "Crane inspection", "notification_flag", "Y",
                "mail_to", "", "extra_email_list", "crew@nmj.example");
        assertTrue(done.body.contains("class=\"done\""), done.body);

        List<MimeMessage> mails = TestMail.messagesTo("crew@nmj.example");
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).getSubject().contains("Site closed Friday"), mails.get(0).getSubject());
        String body = String.valueOf(mails.get(0).getContent());
        assertTrue(body.contains("Site closed Friday") && body.contains("Crane inspection"), body);
    }
}
