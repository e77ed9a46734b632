/*
 * Handles administrator sign-in, sign-out and password change by registering five commands on the
 * ADMIN request dispatcher after injection. The login page stores the incoming form setting in the
 * virtual session as goto_fs under the domain ID, and the login submit puts it back into the
 * context so both pages can reach it. A successful login stores Company and User in the session
 * under the domain ID and copies them, with roles, language and resource bundle, into the
 * WebContext. Logout removes those two session entries and falls back to the application's default
 * roles. The password change acts on the user and company already in the context.
 */
package com.fenmetia.tm.servlet.admin;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.UserIFImpl;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class AdminLogin
{
    private Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application _app;
    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ADMIN")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF = null;

    /**
     * Runs once after injection, so rm must already be set; each anonymous ProcessRequest only
     * forwards the WebContext to the matching private method.
     */
    @PostConstruct
    private void registerRequests()
    {
        rm.registerProcessRequest("adm_login", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                adminLogin(cont);
            }
        });

        rm.registerProcessRequest("do_admlogin", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                adminDoLogin(cont);
            }
        });

        rm.registerProcessRequest("adm_logout", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                adminLogout(cont);
            }
        });

        rm.registerProcessRequest("adm_password", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                adminPassword(cont);
            }
        });

        rm.registerProcessRequest("adm_do_password", new ProcessRequest()
        {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                adminDoPassword(cont);
            }
        });
    }

    private void adminLogin(WebContext cont) throws ServerException
    {

        // A non-null user means this session is already signed in.
        User user = TMWMUtil.getUser(cont);

        if (user != null)
        {
            //when user fills the login page, and if they HIT the back button on the web browser
            //come back to TM instead of seeing the login page
            TMWMUtil.setDisplay(cont, "admin/main", "adm_home", "adm_home");
            return;
        } // already-logged-in check


        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();

        // Built from the raw request parameters so that the incoming values, such as goto, can be
        // kept for after login.
        FormSetting fs = new FormSetting(cont.getRequest());

        // this helps to produce a little bit more informative failing message when cookie not on.
        if (!(fs.containsKey("goto")) && TMWMUtil.noCookieBreak(cont))
        {
            _cat.debug("login sees no cookies");
            return;
        }

        // The identity field starts empty each time the form is shown.
        String uid = "";
        FormSetting loginFS = new FormSetting();
        loginFS.put("ctu_identity", uid);

        TMWMUtil.setFormSetting(cont, loginFS);
        // Stored per domain so the following do_admlogin request can put the same form setting
        // back into its context.
        session.setAttribute(cont, domainID, "goto_fs", fs);
        cont.put("goto_fs", fs);

        TMWMUtil.setDisplay(cont, "admin/main", "adm_login", "adm_login");


    }

    private void adminDoLogin(WebContext cont) throws ServerException
    {
        HttpServletRequest req = cont.getRequest();

        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();

        // Setting the submitted values as the context form lets a failed login show the form again
        // with what was typed.
        FormSetting fs = new FormSetting(req);
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("goto_fs", session.getAttribute(cont, domainID, "goto_fs"));

        fs.getValue("user_id");
        fs.getValue("password");

        // additional check, must be running on first session
        if (TMWMUtil.getUser(cont) != null)
        {
            // A second login on a session that already has a user fails instead of replacing that
            // user.
            throw new AccessViolationServerException("login already");
        }

        // do login
        try
        {
            // The company name is fixed to ADMIN before the form reaches loginUser, whatever the
            // request carried.
            fs.put("company_name", "ADMIN");
            UserIFImpl.LoginResult result = userIF.loginUser(domainID, fs);
            User user = result.user;

            Company company = result.company;

            // These two session keys are the ones adminLogout removes.
            session.setAttribute(cont, domainID, "Company", company);
            session.setAttribute(cont, domainID, "User", user);

            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setUser(cont, user);
            TMWMUtil.setRoles(cont, user.getComputedRoles());

            TMWMUtil.setLanguage(cont, company.getHttpLanguage());

            // The bundle is keyed by the context locale and the company key, and it is loaded
            // after the company's HTTP language has been set.
            CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", TMWMUtil.getLocale(cont), company.getCompanyKey());
            TMWMUtil.setResourceBundle(cont, rb);

            TMWMUtil.setDisplay(cont, "admin/main", "adm_home", "adm_home");


        }
        catch (ValidationException e)
        {
            // The identity value is dropped so the login form shows again without it, alongside
            // the validation messages.
            fs.remove("ctu_identity");
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setDisplay(cont, "admin/main", "adm_login", "adm_login");
        }


    }

    private void adminLogout(WebContext cont) throws ServerException
    {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        // Logout with no signed-in user fails instead of quietly showing the logout page.
        if (user == null)
        {
            _cat.warn("Logout requested but no user defined???");
            throw new AccessViolationServerException("non-login user requests logout");
        }

        // The guard skips building the message string when info logging is off.
        if (_cat.isInfoEnabled())
        {
            _cat.info("Logout by " + company.getCompanyId() + " " + user.getUserID() + " (" + user.getUserName() + ")");
        }

        session.removeAttribute(cont, domain.getDomainID(), "User");
        session.removeAttribute(cont, domain.getDomainID(), "Company");

        TMWMUtil.setUser(cont, null);
        TMWMUtil.setCompany(cont, null);
        // The context keeps default roles, not none, so the pages after logout can still check
        // roles.
        TMWMUtil.setRoles(cont, _app.getAppRoles().getDefaultRoles());

        TMWMUtil.setDisplay(cont, "admin/main", "adm_logout", "adm_logout");

    }

    private void adminPassword(WebContext cont) throws ServerException
    {

        // Only shows the password form; the submit is handled by adminDoPassword.
        TMWMUtil.setDisplay(cont, null, "adm_password", "adm_password");

    }

    private void adminDoPassword(WebContext cont) throws ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);

        try
        {
            // The signed-in user's own key is passed as the target, so this changes that user's
            // own password.
            userIF.changePassword(adminUser, company, adminUser.getUserKey(), fs);
            // On success only a done message is set; no template is chosen here.
            TMWMUtil.setDoneMessage(cont, "msg.done.change_password");
        }
        catch (ValidationException ve)
        {
            // On failure the form shows again with the messages and with the values that were
            // entered.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "adm_password", "adm_password");
        }
    }


}
