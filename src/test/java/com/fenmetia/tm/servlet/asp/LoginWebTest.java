/*
 * Tests the login side of the web application by sending requests through TestWeb the way a
 * browser would, and checking the pages, JSON and mails that come back. Every test creates its own
 * company with TestWeb.newCompany, so no test depends on data made by another. Several tests
 * change company or user settings with plain SQL and then evict the cached company or user, so
 * that the servlet reads the new settings. Mail is caught by TestMail, and REST calls share the
 * browser's login through RestTestClient.session. The session is always reset in a finally block.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.RSAServiceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.ws.rest.RestTestClient;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import javax.sql.DataSource;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Log in and out, forgotten password: through TMServlet as a browser does. */
class LoginWebTest {

    /** root before logging in leads to the login form; do_login to the home page with the user's name, logout back to the form. */
    @Test
    void userLogsInAndOut() throws Exception {
        // The first segment of each request path is the same string passed to newCompany, here
        // "lwt_in".
        Company company = TestWeb.newCompany("lwt_in");
        TestWeb browser = new TestWeb();

        // Before any login the root page must answer 200 and link to the login form. The body is
        // passed as the failure message, so a failed check prints the page.
        TestWeb.Page root = browser.get("/lwt_in/root");
        assertTrue(root.status == 200 && root.body.contains("href=\"login\""), root.body);
        TestWeb.Page form = browser.get("/lwt_in/login");
        assertEquals(200, form.status);
        assertTrue(form.body.contains("action=\"do_login\""), form.body);

        // login submits the company, user ID and password. "12345" is the password that the admin
        // of each new company uses throughout these tests.
        TestWeb.Page home = browser.login(company, "admin", "12345");
        assertTrue(home.body.contains("class=\"homepage\"") && home.body.contains("Administrator"), home.body);
        // The homepage opens without a second login because the same TestWeb object keeps the
        // session from the login above.
        assertTrue(browser.get("/lwt_in/homepage").body.contains("Administrator"));

        TestWeb.Page out = browser.get("/lwt_in/logout");
        assertTrue(out.body.contains("action=\"do_login\""), out.body);
        // After logout, the same session gets a warning page and no longer the homepage.
        TestWeb.Page after = browser.get("/lwt_in/homepage");
        assertTrue(after.body.contains("class=\"warning\"") && !after.body.contains("class=\"homepage\""), after.body);
    }

    /** The menu every page is handed: from the home page's menu to the project list and into a project, whose menu shows its commands. */
    @Test
    void menuLeadsFromHomeIntoProject() throws Exception {
        Company company = TestWeb.newCompany("lwt_menu");
        // The returned project key is the pkey that the project list's links must carry.
        int pkey = TestWeb.newProject(company, "Menu project");
        TestWeb browser = new TestWeb();
        TestWeb.Page home = browser.login(company, "admin", "12345");
        assertTrue(home.body.contains("<a href=\"proj\">Projects</a>") && home.body.contains("<a href=\"admin\">"), home.body);
        // a root item that stands for a group of others links to its first item, whose page shows the group's items under its label
        assertTrue(home.body.contains("<a href=\"rm_obs_show\">Organization</a>") && home.body.contains("<a href=\"rm_hrbs_show\">Resources</a>")
                && home.body.contains("<a href=\"rr_class_proj_schedule\">Reports</a>") && !home.body.contains("href=\"organization_management\""), home.body);
        TestWeb.Page org = browser.get("/lwt_menu/rm_obs_show");
        assertTrue(org.body.contains("<li>Organization") && org.body.contains("<a href=\"om_vendor_obs_show\">"), org.body);

        TestWeb.Page list = browser.get("/lwt_menu/proj");
        assertTrue(list.body.contains("href=\"p_set_proj?pkey=" + pkey + "\""), list.body);
        // Opening p_set_proj selects the project. The menu of the page that comes back then offers
        // that project's commands.
        TestWeb.Page proj = browser.get("/lwt_menu/p_set_proj", "pkey", "" + pkey);
        assertTrue(proj.body.contains("Menu project") && proj.body.contains("<a href=\"p_view_team\">")
                && proj.body.contains("<a href=\"p_view_task0\">") && proj.body.contains("<a href=\"p_view_config\">"), proj.body);
        // the project's sections are labels over their items; links whose handler reads the project's key carry it, tr2 its set
        assertTrue(proj.body.contains("<li>Project information") && !proj.body.contains("href=\"group_") && !proj.body.contains("href=\"tr2\""), proj.body);
        // Each link must be on the project page and must open with status 200. The page must have
        // no warning and must not be the home page (id="home"), so a handler that falls back to
        // home fails the check.
        for (String link : new String[] { "p_view_data_items_2?projObjKey=" + pkey, "p_view_issues?proj_obj_key=" + pkey, "tr?uda_set=2" }) {
            assertTrue(proj.body.contains("<a href=\"" + link + "\">"), proj.body);
            TestWeb.Page page = browser.get("/lwt_menu/" + link);
            assertTrue(page.status == 200 && !page.body.contains("class=\"warning\"") && !page.body.contains("id=\"home\""), link + "\n" + page.body);
        }
        TestWeb.Page admin = browser.get("/lwt_menu/admin");
        assertTrue(admin.body.contains("<a href=\"um_account_type_mgt\">Account types</a>") && !admin.body.contains("um_end")
                && !admin.body.contains(">my_view<"), admin.body);
        // None of the three pages may show a raw menu key ("menu." or "group_") as link text.
        for (TestWeb.Page page : new TestWeb.Page[] { home, proj, admin }) {
            assertTrue(!page.body.contains(">menu.") && !page.body.contains(">group_"), page.body);
        }
    }

    /**
     * With the company's captcha on, the login page shows the captcha image of /restservices/captcha and sends the
     * fields do_login reads (captcha, enc_captcha): a wrong answer is refused, the answer the image shows logs in.
     */
    @Test
    void captchaOnTheLoginPage() throws Exception {
        Company company = TestWeb.newCompany("lwt_cap");
        // Captcha is turned on in the database directly. The line below evicts the cached company,
        // or the servlet could keep serving the form without the captcha.
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE company SET captcha_enabled = 'Y' WHERE company_key = ?",
                company.getCompanyKey());
        TestContext.bean(CompanyIF.class).removeCachedCompany("lwt_cap", company.getCompanyId());
        TestWeb browser = new TestWeb();
        TestWeb.Page form = browser.get("/lwt_cap/login");
        assertTrue(form.body.contains("fetch(\"../restservices/captcha\")") && form.body.contains("id=\"captcha_image\"")
                && form.body.contains("name=\"captcha\""), form.body);
        TestContext.handLicenceTerms(company);
        // The captcha's content is encrypted. Decrypting it with RSAServiceIF gives the text that
        // the image shows, which is the answer.
        JSONObject captcha = new JSONObject(RestTestClient.request("/captcha").get(String.class));
        String answer = TestContext.bean(RSAServiceIF.class).decrypt(captcha.getString("content"));
        // Takes the do_login form's fields with enc_captcha set to that same encrypted content, so
        // do_login can check the typed answer against it.
        String[] fields = TestWeb.formFields(form.body, "do_login", "enc_captcha", captcha.getString("content"));
        // A wrong captcha answer is refused with the same message as a wrong password. The same
        // form fields are reused for both posts.
        TestWeb.Page wrong = browser.post("/lwt_cap/do_login", with(fields, "company_id", company.getCompanyId(), "user_id", "admin",
                "password", "12345", "captcha", answer + "x"));
        assertTrue(wrong.body.contains("Invalid user ID or password.") && !wrong.body.contains("class=\"homepage\""), wrong.body);
        TestWeb.Page home = browser.post("/lwt_cap/do_login", with(fields, "company_id", company.getCompanyId(), "user_id", "admin",
                "password", "12345", "captcha", answer));
        assertTrue(home.body.contains("class=\"homepage\""), home.body);
    }

    /**
     * Returns a new array holding fields followed by typed, for example {"a","1"} and {"b","2"}
     * give {"a","1","b","2"}. Neither input array is changed.
     */
    private static String[] with(String[] fields, String... typed) {
        // copyOf makes the longer array with the fields at the front and nulls at the end.
        // arraycopy then writes typed over those nulls.
        String[] all = java.util.Arrays.copyOf(fields, fields.length + typed.length);
        System.arraycopy(typed, 0, all, fields.length, typed.length);
        return all;
    }

    /** A wrong password keeps the user on the form with the code's message. */
    @Test
    void wrongPasswordIsRefused() throws Exception {
        Company company = TestWeb.newCompany("lwt_bad");
        TestWeb.Page page = new TestWeb().login(company, "admin", "wrong");
        assertTrue(page.body.contains("Invalid user ID or password."), page.body);
        assertTrue(page.body.contains("action=\"do_login\""));
    }

    /** forget_password, its confirmation and do_forget_password: the new password is mailed and logs in, to the change of password. */
    @Test
    void forgottenPasswordIsMailed() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("lwt_forget");
        UserIF userIF = TestContext.bean(UserIF.class);
        // The admin is given an e-mail address through updateMyAccount, so the password notice has
        // somewhere to go.
        FormSetting<?> my = new FormSetting<>();
        my.put("e-mail", "chief@lwt.example");
        userIF.updateMyAccount(company, userIF.getUserByUserID(company, "admin"), my);
        TestWeb browser = new TestWeb();
        String cmp = company.getCompanyId();

        // The first post has no confirmation flag and only asks for confirmation. The second, with
        // to_confirm_forget_password=Y, leads to the do_forget_password form.
        TestWeb.Page confirm = browser.post("/lwt_forget/forget_password", "company_id", cmp, "user_id", "admin");
        assertTrue(confirm.body.contains("name=\"to_confirm_forget_password\""), confirm.body);
        TestWeb.Page send = browser.post("/lwt_forget/forget_password", "company_id", cmp, "user_id", "admin",
                "to_confirm_forget_password", "Y");
        assertTrue(send.body.contains("action=\"do_forget_password\""), send.body);
        TestWeb.Page sent = browser.post("/lwt_forget/do_forget_password", "company_id", cmp, "user_id", "admin");
        assertTrue(sent.body.contains("has been sent"), sent.body);

        // Exactly one mail must reach the address. Its subject is built from the company's name,
        // "lwt_forget Co".
        List<MimeMessage> mails = TestMail.messagesTo("chief@lwt.example");
        assertEquals(1, mails.size());
        assertEquals("lwt_forget Co Password Change Notice", mails.get(0).getSubject());
        // The new password is the text of the first <b> element. The lazy match stops at the first
        // closing tag, and the content is read as a single String.
        Matcher password = Pattern.compile("<b>(.+?)</b>").matcher((String) mails.get(0).getContent());
        assertTrue(password.find());
        // The mailed password logs in, but the page that comes back points to changePassword and
        // not to the plain homepage.
        TestWeb.Page in = browser.login(company, "admin", password.group(1));
        assertTrue(in.body.contains("/changePassword"), in.body);
    }

    /** An unknown user gets the code's message on the login page. */
    @Test
    void forgottenPasswordOfUnknownUser() throws Exception {
        Company company = TestWeb.newCompany("lwt_nouser");
        // An unknown user ID on forget_password gets the not-found message, with no confirmation
        // step.
        TestWeb.Page page = new TestWeb().post("/lwt_nouser/forget_password", "company_id", company.getCompanyId(),
                "user_id", "nobody");
        assertTrue(page.body.contains("The user was not found."), page.body);
    }

    /** view with a ReadOnlySecurityToken (an API user's token) logs in by it, and the token's stored record is deleted. */
    @Test
    void readOnlySecurityTokenLogsIn() throws Exception {
        Company company = TestWeb.newCompany("lwt_token");
        UserIF userIF = TestContext.bean(UserIF.class);
        User admin = userIF.getUserByUserID(company, "admin");
        admin.setLanguage(company.getHttpLanguage());
        FormSetting<?> fs = new FormSetting<>();
        // The API user is created with the loopback address as its IP address.
        fs.put("ip_address", "127.0.0.1");
        userIF.createApiUser(admin, company, fs);
        // The company is new, so the token list's first entry is the one just created for the API
        // user.
        String token = userIF.getSecurityToken(company.getCompanyKey()).get(0).getToken();

        TestWeb.Page page = new TestWeb().get("/lwt_token/view", "cmd", "homepage", "ReadOnlySecurityToken", token);
        assertTrue(page.body.contains("class=\"homepage\""), page.body);
        // Logging in with the token deletes its stored record, so the list is empty afterwards.
        assertTrue(userIF.getSecurityToken(company.getCompanyKey()).isEmpty());
        // A fresh TestWeb, with no session, replays the same token and must not reach the
        // homepage, because the token is gone.
        TestWeb.Page again = new TestWeb().get("/lwt_token/view", "cmd", "homepage", "ReadOnlySecurityToken", token);
        assertTrue(!again.body.contains("class=\"homepage\""), again.body);
    }

    /**
     * A password older than the company's password age (45 days under 30) leads the user to my_passwd at login, whatever
     * the command; the page sends the change to UserResource's changePassword in the browser's session (my_do_passwd
     * would lead back to my_passwd), after which the home page shows.
     */
    @Test
    void expiredPasswordLeadsToPasswordChange() throws Exception {
        Company company = TestWeb.newCompany("lwt_age");
        // Sets the company's password age to 30 days.
        TestContext.bean(CompanyIF.class).updatePasswordAndTwoFactorSettings("lwt_age", company.getCompanyId(), 0, 30);
        // Dates the admin's last password change 45 days back, using PostgreSQL interval syntax,
        // so 45 is more than the 30-day limit.
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE tm_user SET password_last_changed = now() - interval '45 days'"
                + " WHERE company_key = ? AND user_id = 'admin'", company.getCompanyKey());
        // Both the company and the user are evicted from their caches, because both were changed
        // in the database.
        TestContext.bean(CompanyIF.class).removeCachedCompany("lwt_age", company.getCompanyId());
        TestContext.bean(UserIF.class).removeCachedUser(company.getCompanyKey(),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey());
        TestWeb browser = new TestWeb();
        TestWeb.Page page = browser.login(company, "admin", "12345");
        // This REST path, built from the company key and the admin's user key, is the one the form
        // must name.
        String path = "/companies/" + company.getCompanyKey() + "/user/"
                + TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey() + "/changePassword";
        assertTrue(page.body.contains("restservices" + path) && page.body.contains("name=\"oldPassword\"")
                && page.body.contains("name=\"newPassword\""), page.body);
        // Even a direct request for the homepage still shows the password change form.
        assertTrue(browser.get("/lwt_age/homepage").body.contains("restservices" + path));

        TestContext.handLicenceTerms(company);
        // The REST client joins the browser's session, so the PUT is made as the logged-in admin.
        // It is reset in finally so that later tests start without a session.
        RestTestClient.session(browser.session());
        try {
            Response changed = RestTestClient.request(path).put(Entity.json(
                    new JSONObject().put("oldPassword", "12345").put("newPassword", "Lwt-Age-2026").toString()));
            // The response body is the failure message, so a refused change shows why.
            assertEquals(200, changed.getStatus(), changed.readEntity(String.class));
        } finally {
            RestTestClient.session(null);
        }
        assertTrue(browser.get("/lwt_age/homepage").body.contains("class=\"homepage\""));
        // The stored password must equal CtuUtil.encryptName of the new one, so the change really
        // reached the user record.
        assertEquals(CtuUtil.encryptName("Lwt-Age-2026"),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getPassword());
    }

    /** With two-factor login on, the one-time password step offers to send the password again; a second mail arrives, and its password typed into the step's form logs in. */
    @Test
    void oneTimePasswordIsSentAgain() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("lwt_otp");
        JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
        // Sets the company's two_fa_expiration_time to 5 and gives the admin an address for the
        // one-time password mails.
        jdbc.update("UPDATE company SET two_fa_expiration_time = 5 WHERE company_key = ?", company.getCompanyKey());
        jdbc.update("UPDATE tm_user SET email = 'otp@lwt.example' WHERE company_key = ? AND user_id = 'admin'", company.getCompanyKey());
        TestContext.bean(CompanyIF.class).removeCachedCompany("lwt_otp", company.getCompanyId());
        TestContext.bean(UserIF.class).removeCachedUser(company.getCompanyKey(),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey());
        TestWeb browser = new TestWeb();
        TestWeb.Page page = browser.login(company, "admin", "12345");
        assertTrue(page.body.contains("action=\"verify_login_otp\"") && page.body.contains("action=\"resend_login_otp\"")
                && page.body.contains("value=\"Send the one-time password again\""), page.body);
        // The login step itself has already sent the first one-time password mail.
        assertEquals(1, TestMail.messagesTo("otp@lwt.example").size());
        // The resend form's own fields are posted, and the answer is JSON with isOK.
        TestWeb.Page resent = browser.post("/lwt_otp/resend_login_otp", TestWeb.formFields(page.body, "resend_login_otp", "", ""));
        assertEquals("Y", new JSONObject(resent.body).getString("isOK"), resent.body);
        List<MimeMessage> mails = TestMail.messagesTo("otp@lwt.example", 2);
        assertEquals(2, mails.size());
        // the page's form, which its script posts, sends the password of the last mail typed in; the answer leads to the home page
        assertTrue(page.body.contains("action=\"verify_login_otp\" onsubmit=\"var f = this; fetch(f.action") && page.body.contains("location.href = j.redirect"), page.body);
        // The one-time password is the word inside <h2> in the second mail, the one sent last.
        Matcher otp = Pattern.compile("<h2>(\\w+)</h2>").matcher(String.valueOf(mails.get(1).getContent()));
        assertTrue(otp.find());
        // Appends the typed otp field to the verify form's fields.
        TestWeb.Page verified = browser.post("/lwt_otp/verify_login_otp", ArrayUtils.addAll(TestWeb.formFields(page.body, "verify_login_otp", "", ""), "otp", otp.group(1)));
        JSONObject answer = new JSONObject(verified.body);
        assertEquals("Y", answer.getString("isOK"), verified.body);
        // The redirect in the JSON answer is relative, so it is joined to the company's path
        // prefix.
        assertTrue(browser.get("/lwt_otp/" + answer.getString("redirect")).body.contains("class=\"homepage\""));
    }

    /** Five mistyped one-time passwords, then the password sent again: the new password, typed in, logs in (it has its own five tries). */
    @Test
    void oneTimePasswordSentAgainAfterFiveMistakesLogsIn() throws Exception {
        TestMail.start();
        Company company = TestWeb.newCompany("lwt_otp5");
        JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
        // Uses the same settings and cache evictions as the test above, with its own company and
        // address.
        jdbc.update("UPDATE company SET two_fa_expiration_time = 5 WHERE company_key = ?", company.getCompanyKey());
        jdbc.update("UPDATE tm_user SET email = 'otp5@lwt.example' WHERE company_key = ? AND user_id = 'admin'", company.getCompanyKey());
        TestContext.bean(CompanyIF.class).removeCachedCompany("lwt_otp5", company.getCompanyId());
        TestContext.bean(UserIF.class).removeCachedUser(company.getCompanyKey(),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey());
        TestWeb browser = new TestWeb();
        TestWeb.Page page = browser.login(company, "admin", "12345");
        // The verify form's fields are taken once and reused for all six posts.
        String[] verify = TestWeb.formFields(page.body, "verify_login_otp", "", "");
        for (int i = 0; i < 5; i++) {
            // Each of the five wrong codes gets isOK "N".
            assertEquals("N", new JSONObject(browser.post("/lwt_otp5/verify_login_otp", ArrayUtils.addAll(verify, "otp", "000000")).body).getString("isOK"));
        }
        // The failed tries send no mail, so there is still only the login's mail.
        assertEquals(1, TestMail.messagesTo("otp5@lwt.example").size());
        browser.post("/lwt_otp5/resend_login_otp", TestWeb.formFields(page.body, "resend_login_otp", "", ""));
        // The second mail, sent by the resend, holds the new one-time password.
        Matcher otp = Pattern.compile("<h2>(\\w+)</h2>").matcher(String.valueOf(TestMail.messagesTo("otp5@lwt.example", 2).get(1).getContent()));
        assertTrue(otp.find());
        TestWeb.Page verified = browser.post("/lwt_otp5/verify_login_otp", ArrayUtils.addAll(verify, "otp", otp.group(1)));
        assertEquals("Y", new JSONObject(verified.body).getString("isOK"), verified.body);
    }
}
