/*
 * Exercises the company-wide pages of TMServlet for a logged-in admin: the user's own account and
 * password, home, settings, to-dos, the main page and its widget blocks. It also covers files
 * served from the content folder, company branding uploads, licence pages, the module check and
 * display preferences kept in the session. Each test creates a company whose domain prefixes every
 * path, and most tests get their browser from loggedIn. Results are checked through the rendered
 * HTML, and where stored state matters, through the UserIF and CompanyIF beans read back after the
 * posts.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** A company's own account, home, main page, files, branding, licence, module and display jobs through TMServlet. */
class PlatformWebTest {

    /**
     * Returns a browser already logged in as the company's admin with the default password, so its
     * session cookie goes with every later request.
     */
    private static TestWeb loggedIn(Company company) throws Exception {
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        return browser;
    }

    /** The user views and updates the own account and changes the own password. */
    @Test
    void userUpdatesOwnAccountAndPassword() throws Exception {
        Company company = TestWeb.newCompany("acct");
        TestWeb browser = loggedIn(company);
        assertTrue(browser.get("/acct/my_view").body.contains("href=\"my_update\""));
        TestWeb.Page form = browser.get("/acct/my_update");
        assertTrue(form.body.contains("name=\"user_name\" value=\"Administrator\"") && form.body.contains("<td>Work phone extension</td>"), form.body);
        browser.post("/acct/my_do_update", "user_name", "Acct Boss", "e-mail", "boss@acct.example", "title", "Chief");
        UserIF userIF = TestContext.bean(UserIF.class);
        // The e-mail is read back from the stored user, not only from the page, to prove the
        // update was saved.
        assertEquals("boss@acct.example", userIF.getUserByUserID(company, "admin").getEmail());
        TestWeb.Page view = browser.get("/acct/my_view");
        assertTrue(view.body.contains("<td>Name</td><td>Acct Boss</td>") && view.body.contains(">Change password</a>"), view.body);

        assertTrue(browser.get("/acct/my_passwd").body.contains("action=\"my_do_passwd\""));
        browser.post("/acct/my_do_passwd", "password", "Acct-pass1", "password1", "Acct-pass1");
        // The stored password equals CtuUtil.encryptName of the new one, so this assertion needs
        // the same encoding the code stores.
        assertEquals(CtuUtil.encryptName("Acct-pass1"), userIF.getUserByUserID(company, "admin").getPassword());
    }

    /** Two different new passwords are refused with the code's message and the old one stays. */
    @Test
    void differingPasswordsAreRefused() throws Exception {
        Company company = TestWeb.newCompany("plat_pw");
        // The two password fields differ, so the form must come back with a validation block.
        TestWeb.Page page = loggedIn(company).post("/plat_pw/my_do_passwd", "password", "Acct-pass1", "password1", "other");
        assertTrue(page.body.contains("class=\"validation\"") && page.body.contains("action=\"my_do_passwd\""), page.body);
        // The stored value is still the encoding of the login password 12345, so the refused
        // change wrote nothing.
        assertEquals(CtuUtil.encryptName("12345"),
                TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getPassword());
    }

    /** Home, the settings menu and the to-do page with its tabs and heading, the statistics of the user's to-dos (an overdue one) and its list. */
    @Test
    void homeSettingsAndToDo() throws Exception {
        Company company = TestWeb.newCompany("plat_home");
        TestWeb browser = loggedIn(company);
        assertTrue(browser.get("/plat_home/home").body.contains("class=\"home\""));
        TestWeb.Page settings = browser.get("/plat_home/admin");
        assertTrue(settings.body.contains("href=\"cm_header\"") && settings.body.contains("<a href=\"clear_cache\">Clear the cache</a>"), settings.body);
        assertTrue(browser.get("/plat_home/clear_cache").body.contains("The cache has been cleared."));
        // a user with no to-do yet reaches the personal to-dos and their Add from the to-do page
        TestWeb.Page first = browser.get("/plat_home/to_do");
        assertTrue(first.body.contains("<a href=\"view_personal_to_do\">Personal to-do</a>") && first.body.contains("<a href=\"add_personal_to_do\">Add</a>"), first.body);
        assertTrue(browser.get("/plat_home/add_personal_to_do").body.contains("<form method=\"post\" action=\"do_add_personal_to_do\">"));
        // The deadline of 2020/01/31 is in the past, so this to-do is counted as overdue below.
        TestWeb.Page added = browser.post("/plat_home/do_add_personal_to_do", "to_do_summary", "Renew permit", "to_do_deadline", "2020/01/31");
        assertTrue(added.body.contains("The to-do has been added.") && !added.body.contains("Created"), added.body);
        TestWeb.Page todo = browser.get("/plat_home/to_do");
        assertTrue(todo.body.contains("tab=my_task_statistics") && todo.body.contains("class=\"to_do\""), todo.body);
        // The My to-do list count links to status=1 and reads 1, the single overdue to-do. Raw ids
        // such as my_task_statistics must not appear as text, and no project column is shown.
        assertTrue(todo.body.contains("<th>Overdue tasks</th>") && todo.body.contains("<td>My to-do list</td><td><a href=\"to_do?show_to_do=true&status=1\">1</a>")
                && !todo.body.contains(">my_task_statistics<") && !todo.body.contains("<th>project</th>"), todo.body);
        TestWeb.Page overdue = browser.get("/plat_home/to_do", "show_to_do", "true", "status", "1");
        // the personal to-do's row leads to the personal to-do page
        java.util.regex.Matcher personal = java.util.regex.Pattern.compile("<tr><td></td><td><a href=\"(view_personal_to_do\\?to_do_key=\\d+)\">Renew permit</a></td>").matcher(overdue.body);
        assertTrue(personal.find() && overdue.body.contains("<th>Deadline</th>") && overdue.body.contains("<td>2020-01-31</td>"), overdue.body);
        // the page shows the to-do that the row names, with its edit link, and not the user's other to-dos
        browser.post("/plat_home/do_add_personal_to_do", "to_do_summary", "File taxes", "to_do_deadline", "2099/01/31");
        TestWeb.Page own = browser.get("/plat_home/" + personal.group(1));
        // Splitting the link on ? leaves to_do_key=N, and the edit link must carry that same
        // query.
        assertTrue(own.body.contains("Renew permit") && own.body.contains("edit_personal_to_do?" + personal.group(1).split("\\?")[1])
                && !own.body.contains("File taxes"), own.body);
    }

    /** The home page after login links the main page; its widget blocks, and its settings saved and read back. */
    @Test
    void mainPageAndItsSettings() throws Exception {
        Company company = TestWeb.newCompany("plat_main");
        TestWeb browser = new TestWeb();
        TestWeb.Page home = browser.login(company, "admin", "12345");
        assertTrue(home.body.contains("<a href=\"mainpage\">Main page</a>"), home.body);
        TestWeb.Page main = browser.get("/plat_main/mainpage");
        // No link text may start with a raw mainpage_ block name, so each block link must have a
        // readable label.
        assertTrue(main.body.contains("<a href=\"mainpage_my_work\">My work</a>") && !main.body.contains(">mainpage_"), main.body);
        for (String block : new String[] {"mainpage_my_work", "mainpage_notice_board", "mainpage_today_events_list",
                "mainpage_recent_access_proj_list", "mainpage_frequent_report", "mainpage_projs_progress_list",
                "mainpage_projs_milestone_list", "mainpage_projs_desc_list", "mainpage_calendar", "mainpage_forum_info",
                "mainpage_forum_info_detail"}) {
            TestWeb.Page page = browser.get("/plat_main/" + block);
            // Each block must answer 200 without a warning block, and the block name heads the
            // failure message.
            assertTrue(page.status == 200 && !page.body.contains("class=\"warning\""), block + "\n" + page.body);
        }
        assertTrue(browser.get("/plat_main/mainpage_projs_progress_list").body.contains("<th>Start date</th>"));
        assertTrue(browser.get("/plat_main/mainpage_forum_info").body.contains("<a href=\"mainpage_forum_info_detail\">Forum details</a>"));
        TestWeb.Page calendar = browser.get("/plat_main/mainpage_calendar");
        // The calendar must render its table, and no object's default toString text
        // (CalendarInfo@) may leak into the page.
        assertTrue(calendar.body.contains("<th>Date</th>") && !calendar.body.contains("CalendarInfo@"), calendar.body);
        browser.post("/plat_main/mainpage_do_setup", "milestones_bar_chart_scale", "9", "forum_info_how_long_before_today", "5");
        TestWeb.Page setup = browser.get("/plat_main/mainpage_setup");
        // The scale of 9 posted above must come back as the value of the setup form's input.
        assertTrue(setup.body.contains("<td>Milestones chart: scale</td><td><input name=\"milestones_bar_chart_scale\" value=\"9\""), setup.body);
    }

    /** The content folder's files as images, include and help serve them; a path out of the folder gets nothing. */
    @Test
    void staticFilesFromTheContentFolder() throws Exception {
        Company company = TestWeb.newCompany("plat_files");
        // The expected bytes are read from the source tree, so each served file is compared byte
        // for byte with the file on disk.
        byte[] png = Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/content/common/images/ganttchart_error.png"));
        TestWeb browser = new TestWeb();
        // the menu of every page links the help
        assertTrue(browser.login(company, "admin", "12345").body.contains("<a href=\"help/index.html\">Help</a>"));
        TestWeb.Page image = browser.get("/plat_files/images/ganttchart_error.png");
        assertEquals("image/png", image.contentType);
        assertArrayEquals(png, image.bytes);
        // The same image is also served under the include prefix.
        assertArrayEquals(png, browser.get("/plat_files/include/images/ganttchart_error.png").bytes);
        assertTrue(new String(browser.get("/plat_files/help/index.html").bytes).contains("<html"));
        // A path that climbs out of include with ../ must be answered with an empty body.
        assertEquals(0, browser.get("/plat_files/include/../../web.xml").bytes.length);
        assertEquals(company.getDomainId(), "plat_files");
    }

    /** Header text, bottom claim, logos, custom menu and login cover of the company, set through their forms, read back and shown on the main and login pages. */
    @Test
    void companyBranding() throws Exception {
        Company company = TestWeb.newCompany("brand");
        TestWeb browser = loggedIn(company);
        assertTrue(browser.get("/brand/cm_header").body.contains("action=\"cm_do_header\""));
        TestWeb.Page done = browser.post("/brand/cm_do_header", "company_header", "Brand Header");
        assertTrue(done.body.contains("The header has been updated."), done.body);
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        // The header is read back through CompanyIF by domain and company id, proving it was
        // stored.
        assertEquals("Brand Header", companyIF.findCompany("brand", company.getCompanyId()).getCompanyHeader());

        assertTrue(browser.get("/brand/cm_bottom_claim").body.contains("name=\"company_bottom_claim\""));
        browser.post("/brand/cm_do_bottom_claim", "company_bottom_claim", "P");
        assertEquals("P", companyIF.findCompany("brand", company.getCompanyId()).getBottomClaim());
        TestWeb.Page refused = browser.post("/brand/cm_do_bottom_claim", "company_bottom_claim", "PQ");
        // A two-character claim is refused while the one-character P was accepted, so the stored
        // value stays P; the refused page is the failure message.
        assertEquals("P", companyIF.findCompany("brand", company.getCompanyId()).getBottomClaim(), refused.body);

        byte[] png = Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/content/common/images/ganttchart_error.png"));
        TestWeb.Page logo = browser.get("/brand/cm_logo");
        assertTrue(logo.body.contains("action=\"cm_do_logo\"") && logo.body.contains(">Remove logo</a>"), logo.body);
        browser.upload("/brand/cm_do_logo", "logo", "logo.png", png);
        // The uploaded logo must be served back unchanged from the logo URL.
        assertArrayEquals(png, browser.get("/brand/logo").bytes);
        TestWeb.Page menu = browser.get("/brand/set_custom_menu");
        assertTrue(menu.body.contains("name=\"icon_form_id\" value=\"3\"") && menu.body.contains("<td>Link</td>")
                && menu.body.contains("<option value=\"icon_same_window\">Same window</option>") && menu.body.contains("<option value=\"icon_on\">Shown</option>"), menu.body);
        browser.upload("/brand/do_upload_custom_menu_picture", "icon_picture", "icon.png", png, "icon_form_id", "1",
                "icon_name", "Mail", "icon_url", "/mail", "icon_url_open", "icon_same_window", "icon_status", "icon_on");
        // Icon form 1 holds the uploaded picture, and the image URL returns it by that form id.
        assertArrayEquals(png, browser.get("/brand/get_custom_icon_image", "icon_form_id", "1").bytes);
        assertTrue(browser.get("/brand/cm_top_menu_logo").body.contains("action=\"cm_do_top_menu_logo\""));
        browser.upload("/brand/cm_do_top_menu_logo", "topMenuLogo", "top.png", png);
        assertTrue(browser.get("/brand/cm_upload_login_cover_pic").body.contains("action=\"cm_do_upload_login_cover_pic\""));
        browser.upload("/brand/cm_do_upload_login_cover_pic", "coverPic", "cover.png", png);
        // the main page shows the header, both logos and the custom entry that is on; the login page the cover
        TestWeb.Page home = browser.get("/brand/homepage");
        // The home page must show the header, both logo images and the custom Mail entry, whose
        // status was set to icon_on, linking to its URL with its icon.
        assertTrue(home.body.contains("Brand Header") && home.body.contains("<img src=\"logo\"") && home.body.contains("<img src=\"top_menu_logo\"")
                && home.body.contains("<a href=\"/mail\"><img src=\"get_custom_icon_image?icon_form_id=1\" alt=\"\">Mail</a>"), home.body);
        assertArrayEquals(png, browser.get("/brand/top_menu_logo").bytes);
        // A fresh browser without a session fetches the login page and its cover, so both are
        // served before login.
        TestWeb.Page login = new TestWeb().get("/brand/login");
        assertTrue(login.body.contains("<img src=\"login_cover_pic\""), login.body);
        assertArrayEquals(png, new TestWeb().get("/brand/login_cover_pic").bytes);
    }

    /** The licence information shows the company's terms; the invalid-licence page shows the code's message. */
    @Test
    void licenceInformation() throws Exception {
        Company company = TestWeb.newCompany("p14_lic");
        TestWeb browser = loggedIn(company);
        TestWeb.Page info = browser.get("/p14_lic/license_information_view");
        // The Domain row must equal the domain the company was created with.
        assertTrue(info.body.contains("<td>Total named users</td><td>100</td>") && info.body.contains("<td>Domain</td><td>p14_lic</td>"), info.body);
        assertTrue(browser.get("/p14_lic/invalid_license").body.contains("The licence of this system is missing or not valid."));
    }

    /** A module the company has is let in; an unknown module gets 403 and the code's message. */
    @Test
    void moduleCheck() throws Exception {
        Company company = TestWeb.newCompany("mod");
        TestWeb browser = loggedIn(company);
        // A known module answers 200, while an unknown name below gets 403 with a warning block.
        assertEquals(200, browser.get("/mod/check_module", "module", "eWorksheet").status);
        TestWeb.Page refused = browser.get("/mod/check_module", "module", "nothing");
        assertEquals(403, refused.status);
        assertTrue(refused.body.contains("class=\"warning\""), refused.body);
    }

    /** A list's display preference is kept in the session for the domain. */
    @Test
    void displayPreferenceIsKept() throws Exception {
        Company company = TestWeb.newCompany("disp");
        TestWeb browser = loggedIn(company);
        browser.get("/disp/forum_set_view", "show_archived", "Y");
        // The preferences sit in a per-domain map stored under the domain name as session
        // attribute, with DisplayPreferences as the key inside it.
        DisplayPreferences dp = (DisplayPreferences) ((Map<?, ?>) browser.session().getAttribute("disp"))
                .get("DisplayPreferences");
        assertTrue(dp.getForumShowArchived());
        browser.get("/disp/forum_set_view", "show_archived", "N");
        // dp is the object fetched before this request, so this check passes only if the handler
        // changes that same object in place rather than storing a new one.
        assertTrue(!dp.getForumShowArchived());
    }
}
