package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;

import org.junit.jupiter.api.Test;

/** J01: log in and out through TMServlet as a browser does. */
class LoginWebTest {

    /** The login form, do_login to the home page with the user's name, logout back to the form. */
    @Test
    void userLogsInAndOut() throws Exception {
        Company company = TestWeb.newCompany("lwt_in");
        TestWeb browser = new TestWeb();

        TestWeb.Page form = browser.get("/lwt_in/login");
        assertEquals(200, form.status);
        assertTrue(form.body.contains("action=\"do_login\""), form.body);

        TestWeb.Page home = browser.login(company, "admin", "12345");
        assertTrue(home.body.contains("class=\"homepage\"") && home.body.contains("Administrator"), home.body);
        assertTrue(browser.get("/lwt_in/homepage").body.contains("Administrator"));

        TestWeb.Page out = browser.get("/lwt_in/logout");
        assertTrue(out.body.contains("action=\"do_login\""), out.body);
        TestWeb.Page after = browser.get("/lwt_in/homepage");
        assertTrue(after.body.contains("class=\"warning\"") && !after.body.contains("class=\"homepage\""), after.body);
    }

    /** A wrong password keeps the user on the form with the code's message. */
    @Test
    void wrongPasswordIsRefused() throws Exception {
        Company company = TestWeb.newCompany("lwt_bad");
        TestWeb.Page page = new TestWeb().login(company, "admin", "wrong");
        assertTrue(page.body.contains("Invalid user ID or password."), page.body);
        assertTrue(page.body.contains("action=\"do_login\""));
    }
}
