package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs that send mail, read at the tests' mail server (TestMail). */
class MailJobTest {

    private final UserIF userIF = TestContext.bean(UserIF.class);

    /** do_forget_password (J02): the password is reset and the new one is mailed to the user, who logs in with it. */
    @Test
    void forgottenPasswordIsMailed() throws Exception {
        TestMail.start();
        TestContext.bean(DomainDaoIF.class).createDomain("mjt_forget", "mjt_forget", "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        domainIF.setupDomains();
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", "Mail Co");
        fs.put("language_support", "1");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID("mjt_forget"), fs));
        User admin = userIF.getUserByUserID(company, "admin");
        FormSetting<?> my = new FormSetting<>();
        my.put("user_name", "Chief");
        my.put("e-mail", "chief@mjt.example");
        userIF.updateMyAccount(company, admin, my);

        userIF.troubleShooting4ForgettingPassword(company, userIF.getUserByUserID(company, "admin"), false);

        List<MimeMessage> mails = TestMail.messagesTo("chief@mjt.example");
        assertEquals(1, mails.size());
        assertEquals("Mail Co Password Change Notice", mails.get(0).getSubject());
        String body = (String) mails.get(0).getContent();
        assertTrue(body.contains("/mjt_forget/login"), body);
        Matcher password = Pattern.compile("<b>(.+?)</b>").matcher(body);
        assertTrue(password.find(), body);
        FormSetting<?> login = new FormSetting<>();
        login.put("company_id", company.getCompanyId());
        login.put("user_id", "admin");
        login.put("password", password.group(1));
        assertEquals(admin.getUserKey(), userIF.loginUser("mjt_forget", login).user.getUserKey());
    }
}
