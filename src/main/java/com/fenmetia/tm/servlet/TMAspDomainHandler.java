/*
 * Handles each request in the ASP domain. It resolves a command name, looks up that command's menu
 * item and processor, checks the user's roles, and fills the web context from the virtual session
 * (company, user, roles, language, doc servers). It then runs the chosen processor and picks the
 * main template and response headers by content type. Exceptions thrown while processing go to
 * processException, which turns the known types into a warning page; any other type ends in a
 * HandlerException. The handler is also the fallback processor through toProcess. Spring must call
 * afterPropertiesSet before any request, because that is where the menu and the plugin bundle are
 * cached.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuPluginResourceBundle;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.BadRequestException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.LinkCommonServerSessionException;
import com.fenmetia.framework.servlet.NoCookieException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppMenu;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ExternalWorkflowIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.TaskAccessServerException;
import com.fenmetia.tm.server.TopicAccessServerException;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;
import com.fenmetia.tm.util.WebMacroHelper;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.Template;
import org.webmacro.servlet.HandlerException;
import org.webmacro.servlet.WebContext;

@Controller
public class TMAspDomainHandler implements DomainHandler, ProcessRequest, InitializingBean {

    private final static Logger _cat = LoggerFactory.getLogger(TMAspDomainHandler.class);
    // IoC injection
    @Autowired
    private Application _app;
    @Autowired
    private VirtualSession _virtualSession;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager _rm;
    /**
     * Copied from the application in afterPropertiesSet and null until then; every request's menu
     * lookup reads it.
     */
    private AppMenu _appMenu;
    private AppConstants _appConstants = AppConstants.getInstance();
    private AppUtil _appUtil = AppUtil.getInstance();
    // other remote interfaces
    @Autowired
    private LicenseIF _licenseIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private DomainIF domainIF = null;
    @Autowired
    private FileUtil fileUtil;
    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private ResourceReportIF resourceReportIF;
    @Autowired
    private SharedReportIF sharedReportIF;
    @Autowired
    private ExternalWorkflowIF externalWorkflowIF;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private DocIF docIF = null;
    /**
     * Computed once from the content root directory in afterPropertiesSet and handed to every
     * request's context by computeHttpLanguage.
     */
    private CtuPluginResourceBundle prb;
    /**
     * One helper instance shared by all requests; setupBasicEnv exposes it to templates as
     * WMHelper.
     */
    private WebMacroHelper wmHelper = new WebMacroHelper();

    public TMAspDomainHandler() {
    }

    @Override
    public String getName() {
        return "TMAspDomainHandler";
    }

    /**
     * Returns the template to render, or null when a processor throws SkipTemplateException.
     * Exceptions from processing are caught here: known types are turned into a warning page that
     * still renders, a BadRequestException is rethrown as is, and any other type is wrapped in a
     * HandlerException.
     */
    @Override
    public Template processDomainRequest(WebContext cont) throws SkipTemplateException,
            BadRequestException, HandlerException {
        String command;
        HttpServletResponse res = cont.getResponse();
        HttpServletRequest req = cont.getRequest();
        // ssoLogin - login from shared license ASP server
        boolean isSilentLogin = req.getParameter("ReadOnlySecurityToken") != null;
        boolean simpleCommand = false;
        try {
            command = TMWMUtil.getCommandName(cont);
            // checkHTMLRequest only rewrites the command name stored in the context. The local
            // command here changes only when a tag parameter is given.
            if (command.length() == 0) {
                // check if .html
                checkHTMLRequest(cont);
                // check tag
                String tag = req.getParameter("tag");
                if (tag != null) {
                    command = tag;
                }
            }
            // The first lookup ignores the company. If it finds nothing, setupProcessEnv resolves
            // the company so that a company-specific menu item and processor can be tried.
            MenuItem menuItem = _appMenu.getMenuItem(command);
            ProcessRequest processRequest = _rm.getProcessRequest(command);
            if (menuItem == null) {
                // one more try
                setupProcessEnv(cont);
                Company company = TMWMUtil.getCompany(cont);
                if (company != null) {
                    menuItem = _appMenu.getMenuItem(command, company.getCompanyId());
                    processRequest = _rm.getProcessRequest(command, company.getCompanyId());
                }
            }
            // Three paths follow. With no menu item, this handler's own toProcess is used. A
            // simple file command skips environment setup, the role check, user handling and the
            // license key. Any other command gets the full environment and a role check.
            if (menuItem == null) {
                if (command.length() > 0) {
                    // A dot after the first character marks a static file: "style.css" is logged
                    // only at debug level, while "report" logs a warning.
                    if (command.indexOf('.') > 0) { // static file, ok to have no menu item
                        _cat.debug("no menu item for command " + command);
                    } else {
                        _cat.warn("no menu item for command " + command);
                    }
                }
                if (processRequest != null) {
                    _cat.warn("empty menu item has non-empty process request " + command);
                }
                // setupProcessEnv may already have run in the company retry above; it runs again
                // here regardless.
                setupProcessEnv(cont);
                processRequest = this;
            } else if (menuItem.isSimpleFileCmd()) { // e.g. css, js, jsp
                simpleCommand = true;
                if (processRequest == null) {
                    _cat.warn("simple file cmd has empty process request " + command);
                    processRequest = this;
                }
            } else {
                setupProcessEnv(cont);
                // A failed check stores the AccessViolation flag and throws. processException then
                // shows msg.access_violation, or msg.general.invalid_session if no user is set.
                if ((!isSilentLogin) && (!menuItem.supportRoles(TMWMUtil.getRoles(cont)))) {
                    _cat.warn("user not authorized make the request " + command);
                    cont.put("AccessViolation", "1");
                    throw new AccessViolationServerException("failed menu role check");
                }
                if (processRequest == null) {
                    _cat.warn("cmd has empty process request " + command);
                    processRequest = this;
                }
                // The menu tag is only recorded on this branch, so commands without a menu item
                // and simple file commands leave it unset.
                TMWMUtil.setMenuTag(cont, command); // set menu tag only when command is valid
            }
            if (!simpleCommand) {
                User user = TMWMUtil.getUser(cont);
                if (user != null) {
                    _cat.info("req-IP: " + req.getRemoteAddr() + " command: " + command
                            + " by: " + user.getUserKey() + " from: " + user.getCompanyKey());
                    // Stores the caller's address on the user's token on every non-simple request.
                    user.getToken().setPreviousRequestRemoteHost(req.getRemoteAddr());
                } else {
                    // it could be guest mode, or exception case
                    _cat.info("req-IP: " + req.getRemoteAddr() + " command: " + command
                            + " by unknown");
                }
                TMWMUtil.setProcessCommand(cont, command);
                // without a user, anything but browsable commands goes to the login page
                if (user != null) {
                    TMWMUtil.setMainPage(cont, "main");
                } else {
                    // A guest reaches the command only when its menu item has role ID "browse".
                    // With no menu item or any other role, the login processor runs instead and
                    // the page becomes main-entry.
                    if ((menuItem == null)
                            || ((!menuItem.isSimpleFileCmd()) && (!menuItem.getRoleID().equals("browse")))) {
                        TMWMUtil.setMainPage(cont, "main-entry");
                        processRequest = _rm.getProcessRequest("login");
                    }
                }
                // A user flagged for a password reset is sent to my_passwd for every command
                // except include and logout, so the reset page itself can still load its parts and
                // the user can still leave.
                if (user != null && user.mustResetPasswd()) {
                    if ((!command.equals("include")) // exceptional
                            && (!command.equals("logout"))) {
                        processRequest = _rm.getProcessRequest("my_passwd");
                    }
                }
            }
            processRequest.toProcess(cont);
            // plugin: alias for sub-page path
            String subPage = TMWMUtil.getSubPage(cont);
            // Rewrites a plugin sub-page into a per-company folder. substring(8) drops the
            // separator plus "plugins" (8 characters when the separator is one character). With
            // company ID 42, "/plugins/report/view" becomes "/plugins/42/report/view".
            if (subPage != null && subPage.startsWith(File.separator + "plugins")) {
                Company company = TMWMUtil.getCompany(cont);
                if (company != null) {
                    // substring ${File.separator}plugins
                    subPage = File.separator + "plugins" + File.separator
                            + company.getCompanyId() + subPage.substring(8);
                    TMWMUtil.setSubPage(cont, subPage);
                }
            }
        } catch (SkipTemplateException ste) {
            // The finally block still runs before this return, so LicenseKey is set even when no
            // template is rendered.
            return null; // shortcut
        } catch (BadRequestException be) {
            throw be;
        } catch (Exception e1) {
            // When processException handles the type, it returns normally and the rendering code
            // below shows its warning page. When it rethrows, only the message survives in the
            // HandlerException.
            try {
                _cat.warn("process exception");
                processException(cont, e1);
            } catch (Exception e2) {
                _cat.warn("unexpected exception", e2);
                throw new HandlerException(e2.getMessage());
            }
        } finally {
            // Runs on success and on failure for non-simple commands. A license failure is only
            // logged, so the response still renders.
            if (!simpleCommand) {
                try {
                    cont.put("LicenseKey", _licenseIF.getLicenseKey(TMWMUtil.getCompany(cont)));
                } catch (InvalidLicenseServerException e) {
                    _cat.warn("InvalidLicenseServerException:" + e);
                }
            }
        }
        // start final rendering work
        if (TMWMUtil.getFormSetting(cont) == null) {
            TMWMUtil.setFormSetting(cont, new FormSetting());
        }
        String mainPage = TMWMUtil.getMainPage(cont);
        if (mainPage == null) {
            if (TMWMUtil.getUser(cont) == null) {
                mainPage = "main-entry";
            } else {
                mainPage = "main";
            }
            TMWMUtil.setMainPage(cont, mainPage);
        }
        String contentType = TMWMUtil.getContentType(cont);
        // For example, "text/html" becomes "text/html; charset=UTF-8". The checks below call
        // equals on this value, so the context must hold a content type.
        res.setContentType(contentType + "; charset=UTF-8");
        if (contentType.equals("text/html")) {
            String subPage = TMWMUtil.getSubPage(cont);
            // A processor that set no sub-page gets the missing_page sub-page with a fixed message
            // instead of a render failure.
            if (subPage == null) {
                cont.put("missing_page_msg", "Sorry, we are unable to execute your request.");
                subPage = "missing_page";
                TMWMUtil.setSubPage(cont, subPage);
            }
            if (_cat.isDebugEnabled()) {
                _cat.debug("MainPage is {}\nMenuTag is {}\nSubpage is {}", TMWMUtil.getMainPage(cont), TMWMUtil.getMenuTag(cont), TMWMUtil.getSubPage(cont));
            }
        } else if (contentType.equals("text/csv")) {
            if (_cat.isDebugEnabled()) {
                _cat.debug("MainPage is {}\nMenuTag is {}", TMWMUtil.getMainPage(cont), TMWMUtil.getMenuTag(cont));
            }
            // CSV_FILE_NAME is passed through CtuUtil.getEncodingFileName for the header, and
            // ".csv" is always appended.
            String csvFileName = CtuUtil.getEncodingFileName(cont, (String) cont.get("CSV_FILE_NAME"));
            res.setHeader("Content-Disposition", "filename=\"" + csvFileName + ".csv\"");
        } else if (contentType.equals("application/octet-stream")) {
            String saveFileName = (String) cont.get("SAVE_FILE_NAME");
            // The Extension value, if present, is appended as is, so it must include its own dot
            // if one is wanted.
            if (cont.get("Extension") != null) {
                saveFileName += cont.get("Extension").toString();
            }
            res.setHeader("Content-Disposition", "filename=\"" + saveFileName + "\"");
        }
        // load template from file system or cached database
        Template t = CtuWMUtil.checkTemplate(cont, mainPage);
        if (t == null) {
            throw new HandlerException("Page " + mainPage + " not found");
        }
        return t;
    }

    /**
     * Puts application-wide objects and base URLs into the context without any database query.
     * HTTP uses the domain's own name. HTTPS uses the common server name, switching to plain http
     * with the http port path when HTTPS is disabled, and appends "/" plus the domain ID; BasHTTPS
     * is the same base without the domain ID. For domain ID d1, HTTPS ends in "/d1".
     */
    private void setupBasicEnv(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        TMWMUtil.setMenu(cont, _app.getAppMenu());
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        TMWMUtil.setAppRoles(cont, _app.getAppRoles());
        cont.put("File", fileUtil);
        String http = "http://" + domain.getDomainName() + _app.getHttpPortPath();
        String basHttps;
        if (_app.isHTTPSEnabled()) {
            basHttps = "https://" + _app.getCommonServerName() + _app.getHttpsPortPath();
        } else {
            basHttps = "http://" + _app.getCommonServerName() + _app.getHttpPortPath();
        }
        String https = basHttps + "/" + domainID;
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("BasHTTPS", basHttps); // no appending of the domain id
        TMWMUtil.setCHTTP(cont, https);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
    }

    /**
     * Builds the per-request context in a fixed order. The basic environment comes first, then the
     * session, company, user and roles, then the language, which needs the company, and the doc
     * servers. Because the basic environment is set first, a warning page can still render when a
     * later step throws.
     */
    private void setupProcessEnv(WebContext cont) throws Exception {
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        String assignCompany = cont.getRequest().getParameter("company_id");
        // set up basic environment first (without querying DB) and propagate exception
        setupBasicEnv(cont);
        Company company = null;
        try {
            // If the session update fails, the single-company lookup still tries to give the error
            // page a company. Lookup errors are ignored, and the original exception is rethrown to
            // processException.
            _virtualSession.updateSession(cont, domainID);
        } catch (Exception e) {
            try {
                company = companyIF.getCompanyFromSingleCompanyDomain(domain, null);
            } catch (Exception e2) {
            }
            TMWMUtil.setCompany(cont, company);
            throw e; // propagate
        }
        // A company_id parameter overrides the company stored in the session, and
        // getCompanyFromSingleCompanyDomain resolves it.
        if (assignCompany == null) { // no assignment
            company = (Company) _virtualSession.getAttribute(cont, domainID, "Company");
        }
        if (company != null) {
            // The session copy is reloaded from the database on every request. If the company is
            // gone, the IllegalStateException has no message and is shown as an invalid session.
            company = companyIF.findCompany(domainID, company.getCompanyId());
            if (company == null) {
                throw new IllegalStateException(); // company disappear
            }
        } else {
            company = companyIF.getCompanyFromSingleCompanyDomain(domain, assignCompany);
            // On a domain with several companies, switching company explicitly drops the session
            // language so computeHttpLanguage picks one again for the new company.
            if (domain.getTestedToHaveMultipleCompanies()) {
                if (company != null && assignCompany != null) {
                    _virtualSession.removeAttribute(cont, domainID, "Language");
                }
            }
            // def company may be set
            if (company != null) {
                // Stored in the session so later requests without company_id reuse it.
                _virtualSession.setAttribute(cont, domainID, "Company", company);
            }
        }
        // company may be null at this point, typical signup
        TMWMUtil.setCompany(cont, company);
        // check user
        User user = (User) _virtualSession.getAttribute(cont, domainID, "User");
        // A logged-in session needs a company. Without one, the company_id parameter is reported
        // as invalid, which shows "null" when it was absent.
        if (user != null) {
            if (company == null) {
                throw new InvalidParameterServerException("invalid company id " + assignCompany);
            }
            // Reloads the user by key so role and password flags are current. A user that has
            // vanished gives an invalid session warning.
            user = userIF.getUserByUserKey(company, user.getUserKey());
            if (user == null) {
                throw new IllegalStateException(); // user disappear
            }
        }
        TMWMUtil.setUser(cont, user);
        if (user != null) {
            // These roles are what menuItem.supportRoles checks in processDomainRequest. Guests
            // get the application's default roles.
            TMWMUtil.setRoles(cont, user.getComputedRoles());
        } else {
            TMWMUtil.setRoles(cont, _app.getAppRoles().getDefaultRoles());
        }
        // set display preferences
        DisplayPreferences.getDisplayPreferences(cont, _virtualSession);
        // assigned or default http language
        computeHttpLanguage(cont, domain, company);
        // set up doc servers
        if (company != null) {
            // Only done when a company is known, since the doc servers are loaded per company.
            computeDocServers(cont, domain, company); // from DB
        }
        // other stuff
        cont.put("sessionMaxInactiveInterval", cont.getSession().getMaxInactiveInterval());
        cont.put("keepUserSessionAlive", _app.keepUserSessionAlive());
        cont.put("alarmUserSessionTimeout", _app.alarmUserSessionTimeout());
        // remote intf
        cont.put("ResourceReportIF", resourceReportIF);
        cont.put("SharedReportIF", sharedReportIF);
        cont.put("ExternalWorkflowIF", externalWorkflowIF);
        cont.put("UserIF", userIF);
        // goto support
        FormSetting goToFs = (FormSetting) _virtualSession.getAttribute(cont, domainID, "goto_fs");
        // A goto form setting stored in the session whose cmd is redirect_dashboard sets the
        // goToDashboard flag for templates.
        if (goToFs != null) {
            String cmd = goToFs.getValue("cmd");
            if (cmd.equals("redirect_dashboard")) {
                cont.put("goToDashboard", true);
            }
        }
    }

    /**
     * Tests exception types in order, and the first match wins. ServerException is tested near the
     * end, so it catches any of its subtypes that were not matched earlier. Each handled case sets
     * a message key and a warning display and returns normally. Any other exception is rethrown.
     */
    private void processException(WebContext cont, Exception e) throws Exception {
        if (e instanceof IllegalStateException) {
            _cat.info("process exception: IllegalStateException -- " + e.getMessage());
            // could be normal user session timeout
            if (e.getMessage() == null) {
                _cat.warn(" process exception: IllegalStateException", e);
            }
            TMWMUtil.setWarning(cont, "msg.general.invalid_session");
            TMWMUtil.setDisplay(cont, "main-entry", null, "warning");
            return;
        }
        if (e instanceof NoCookieException) {
            try {
                // Drops the server session, ignoring any failure doing so, before showing the
                // no-cookie warning.
                cont.getSession().invalidate();
            } catch (Exception e2) {
            }
            _cat.info("process exception: NoCookieException");
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            TMWMUtil.setWarning(cont, "msg.validation.no_cookie");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof LinkCommonServerSessionException) {
            _cat.info("process exception LinkCommonServerSessionException");
            TMWMUtil.setWarning(cont, "msg.validation.link_uid_expired");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof TopicAccessServerException) {
            _cat.info("process exception: TopicAccessServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            // Without a user the access failure is shown as an expired session rather than a topic
            // access violation; the task and access-violation cases below do the same.
            User user = TMWMUtil.getUser(cont);
            if (user == null) {
                TMWMUtil.setWarning(cont, "msg.general.invalid_session");
            } else {
                TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            }
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof TaskAccessServerException) {
            _cat.info("process exception: TaskAccessServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            User user = TMWMUtil.getUser(cont);
            if (user == null) {
                TMWMUtil.setWarning(cont, "msg.general.invalid_session");
            } else {
                TMWMUtil.setWarning(cont, "msg.task_access_violation");
            }
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof InvalidLicenseServerException) {
            _cat.info("process exception: InvalidLicenseServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            TMWMUtil.setWarning(cont, "msg.license_expired");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof ConcurrentUserLimitViolationServerException) {
            _cat.info("process exception: ConcurrentUserLimitViolationServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            TMWMUtil.setWarning(cont, "msg.concurrent_user_limit_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof AccessViolationServerException) {
            _cat.info("process exception: AccessViolationServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            User user = TMWMUtil.getUser(cont);
            if (user == null) {
                TMWMUtil.setWarning(cont, "msg.general.invalid_session");
            } else {
                TMWMUtil.setWarning(cont, "msg.access_violation");
            }
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof InvalidParameterServerException) {
            _cat.info("process exception: InvalidParameterServerException -- " + e.getMessage());
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            TMWMUtil.setWarning(cont, "msg.validation.invalid_parameter");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (e instanceof ServerException) {
            _cat.info("process exception: ServerException -- " + e.getMessage());
            Throwable c;

            // walk to the root cause
            for (c = e; c.getCause() != null; c = c.getCause()) {
            }

            _cat.error("ServerException's Cause is:", c);
            if (_cat.isDebugEnabled()) {
                _cat.debug("details: ", e);
            }
            TMWMUtil.setWarning(cont, "msg.server_exception");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (_cat.isDebugEnabled()) {
            _cat.debug("general exception: {}", e.getMessage());
        }
        throw e;
    }

    /**
     * Fallback processor, used when no other processor applies: guests get main-entry with
     * prelogin_home, and logged-in users get main with home.
     */
    @Override
    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        User user = TMWMUtil.getUser(cont);
        if (user == null) {
            TMWMUtil.setDisplay(cont, "main-entry", null, "prelogin_home");
        } else {
            TMWMUtil.setDisplay(cont, "main", "home", "home");
        }
    }

    /**
     * Paths ending in ".html" or ".htm" are routed to the command named html.
     */
    private static void checkHTMLRequest(WebContext cont) {
        String commandPath = TMWMUtil.getCommandPath(cont);
        if (commandPath.endsWith(".html") || commandPath.endsWith(".htm")) {
            TMWMUtil.setCommandName(cont, "html");
        }
    }

    /**
     * Returns null when the assignLangKey parameter is absent, which lets computeHttpLanguage fall
     * through to the session or browser language.
     */
    private HttpLanguage getHttpLanguageByAssignLangKey(WebContext cont) {
        String assignLangKey = cont.getRequest().getParameter("assignLangKey");
        if (assignLangKey == null) {
            return null;
        }
        return HttpLanguage.toHttpLanguage(assignLangKey);
    }

    /**
     * Chooses the language in this order: an explicit assignLangKey, resolved against the license
     * and then saved in the session; the session language; the browser language resolved with the
     * company license; the browser language resolved by the domain. The message bundle uses
     * company key 0 when there is no company. The return value is not used by setupProcessEnv.
     */
    private HttpLanguage computeHttpLanguage(WebContext cont, Domain domain, Company company)
            throws InvalidLicenseServerException {
        HttpLanguage lang;
        String domainID = domain.getDomainID();
        HttpLanguage ret = getHttpLanguageByAssignLangKey(cont);
        if (ret != null) {
            LicenseKey licenseKey = licenseIF.getLicenseKey(company);
            lang = companyIF.getDefaultLang(ret, licenseKey, domain, company, AppConstants.LANGUAGE_PRIORITY);
            _virtualSession.setAttribute(cont, domainID, "Language", lang);
        } else if (_virtualSession.getAttribute(cont, domainID, "Language") != null) {
            lang = (HttpLanguage) _virtualSession.getAttribute(cont, domainID, "Language");
        } else if (company != null) {
            HttpLanguage browseLanguage = HttpLanguage.getHttpLanguage(cont.getRequest(), null, true);
            LicenseKey licenseKey = licenseIF.getLicenseKey(company);
            lang = companyIF.getDefaultLang(browseLanguage, licenseKey, domain, company, AppConstants.LANGUAGE_PRIORITY);
        } else {
            HttpLanguage browseLanguage = HttpLanguage.getHttpLanguage(cont.getRequest(), null, true);
            lang = domainIF.getDefaultLang(browseLanguage, domain, AppConstants.LANGUAGE_PRIORITY);
        }
        TMWMUtil.setLanguage(cont, lang);
        CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", lang.getLocale(), company == null ? 0 : company.getCompanyKey());
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setPluginResourceBundle(cont, prb);
        return lang;
    }

    public RequestDispatchManager getRequestDispatchManager() {
        return _rm;
    }

    /**
     * Spring calls this after injection; it caches the application menu and builds the plugin
     * resource bundle once.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        _appMenu = _app.getAppMenu();
        prb = PluginUtil.computePluginResourceBundle(_app.getContentRootDir());
    }

    /**
     * A select_doc_server parameter replaces the doc server ID remembered in the session and is
     * saved for later requests. Templates receive the company's active doc servers and the ID in
     * use, which may be null.
     */
    private void computeDocServers(WebContext cont, Domain domain, Company company) throws ServerException {
        String domainID = domain.getDomainID();
        // first load previously selected doc server for the session
        String usedDocServerID = (String) _virtualSession.getAttribute(cont, domainID, "doc_server_id");
        // allow changing doc server id
        String selectDocServer = cont.getRequest().getParameter("select_doc_server");
        if (selectDocServer != null) {
            usedDocServerID = selectDocServer;
            _virtualSession.setAttribute(cont, domainID, "doc_server_id", usedDocServerID);
        }
        // set up doc servers
        List<DocServer> docServers = docIF.loadActiveDocServers(company);
        cont.put("docServers", docServers);
        cont.put("usedDocServerID", usedDocServerID);
    }
}
