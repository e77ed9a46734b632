/*
 * Runs the sign-in flow for the ASP request dispatcher. It shows the login page, checks form
 * logins (with an optional captcha and an emailed one-time password step), signs users in from an
 * RSA-encrypted SSO query string, handles forgotten passwords and logout, and serves "view" deep
 * links that need a login first. Each handler is registered under a command name at startup and
 * reads request data through FormSetting, writing its results to the WebContext and to
 * VirtualSession attributes keyed by domain ID. A "goto_fs" virtual-session attribute carries a
 * deep-link request from view, through the login page, to doLogin, which replays it with
 * processGoto. Between doLogin and the OTP handlers, the pending user and company keys are kept in
 * the HTTP session.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Encryption;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.RSAServiceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.UserIFImpl;
import com.fenmetia.tm.server.security.TwoFactorManager;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.base.Splitter;

import jakarta.mail.MessagingException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller. Per-request data lives in the WebContext, HttpSession and VirtualSession, not
 * in fields. The one non-injected field, tokenExpiredSecond, is set once at startup.
 */
@Controller
public class Login {
    private static final Logger _cat = LoggerFactory.getLogger(Login.class);

    @Autowired
    private Environment env;
    @Autowired
    private Application app;
    @Autowired
    private VirtualSession virtualSession;
    /**
     * The "ASP" dispatcher resolves the command names registered below. view and processGoto also
     * use it to look up handlers and to redirect or forward to the main page.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private DocIF docIF;
    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private UserIF userIF;
    /**
     * Decrypts both the SSO query string in doLoginWithToken and the encrypted captcha answer in
     * doLogin.
     */
    @Autowired
    private RSAServiceIF rsaServiceIFImpl;
    @Autowired
    private DigitalRecordIF digitalRecordIF;

    /**
     * Maximum age, in whole seconds, that an SSO token's createTimestamp may have before
     * doLoginWithToken rejects it.
     */
    private int tokenExpiredSecond;

    /**
     * Runs once after injection. It binds each command name to its handler so the dispatcher can
     * route requests here, then reads the SSO token lifetime.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("login", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                login(cont, null);
            }
        });
        rm.registerProcessRequest("do_login", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doLogin(cont);
            }
        });
        rm.registerProcessRequest("logout", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doLogout(cont);
            }
        });
        rm.registerProcessRequest("forget_password", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                forgetPassword(cont);
            }
        });
        rm.registerProcessRequest("do_forget_password", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doForgetPassword(cont);
            }
        });
        rm.registerProcessRequest("view", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                view(cont);
            }
        });
        rm.registerProcessRequest("do_login_with_token", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws ServerException, SkipTemplateException {
                doLoginWithToken(webContext);
            }
        });
        // The two OTP commands answer with a JSON body instead of a template, so the page can call
        // them from its OTP dialog.
        rm.registerProcessRequest("verify_login_otp", cont -> verifyLoginOtp(cont));
        rm.registerProcessRequest("resend_login_otp", cont -> resendLoginOtp(cont));


        // Integer.parseInt(null) throws NumberFormatException. A missing token_expired_second
        // property therefore lands in the catch as well and gets the 3-second default.
        try {
            tokenExpiredSecond = Integer.parseInt(env.getProperty("token_expired_second"), 10);
        } catch (Exception e) {
            tokenExpiredSecond = 3;
        }
    }

    /**
     * Sends a client redirect to the "homepage" command. An IOException from sendRedirect is
     * printed and not rethrown, so callers return normally either way.
     */
    private void forwardMainPage(WebContext cont, FormSetting<FormBean> fs, User user) throws Exception {
        HttpServletResponse httpServletResponse = cont.getResponse();

        try {
            httpServletResponse.sendRedirect("homepage");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SSO entry point. The whole query string is one RSA-encrypted payload rather than key=value
     * pairs, and it decrypts to JSON with isok, guid, ssoUrl, ssoCommand and createTimestamp.
     * Every rejection sets the login page as the display and returns. On success, the user whose
     * ID equals guid is signed in and sent to ssoUrl, or to the homepage when ssoCommand is empty.
     */
    protected void doLoginWithToken(WebContext webContext) throws ServerException, SkipTemplateException {
        _cat.info("doLoginWithToken start process");

        FormSetting<FormBean> goto_fs = new FormSetting<FormBean>(webContext.getRequest());
        HttpServletRequest httpServletRequest = webContext.getRequest();
        HttpServletResponse httpServletResponse = webContext.getResponse();
        User user = null;
        Domain domain = TMWMUtil.getDomain(webContext);
        Company company = TMWMUtil.getCompany(webContext);
        ProjectPath projectPath = null;
        String domainID = domain.getDomainID();

        String queryString = httpServletRequest.getQueryString();

        //Without query string or non-parameter will guide user back to login page
        if (queryString == null || queryString.trim().length() == 0) {
            TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
            return;
        }

        // When the RSA service is unavailable, none of the SSO logic runs and control drops to the
        // login page at the end of the method.
        if (rsaServiceIFImpl.isAvailable()) {
            //Decode query string
            _cat.info("queryString = [" + queryString + "]");

            String jsonDataStr = "";
            // A payload that cannot be decrypted is swapped for an isok=false JSON object, so the
            // check below sends the user to the login page instead of throwing.
            try {
                jsonDataStr = rsaServiceIFImpl.decrypt(queryString);
            } catch (Throwable t) {
                jsonDataStr = "{\"isok\":\"false\"}";
                t.printStackTrace();
            }

            JSONObject jsonObject = new JSONObject(jsonDataStr);
            //If isok = false, Guide user back to login page
            String isok = jsonObject.getString("isok");
            if ("false".equalsIgnoreCase(isok)) {
                _cat.info("isok is [false]. Guide user back to the login page");
                TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
                return;
            }

            // guid, ssoUrl, ssoCommand and createTimestamp must all be present as strings.
            // org.json's getString throws JSONException for a missing key, and nothing in this
            // method catches it.
            String guid = jsonObject.getString("guid");

            String ssoUrl = jsonObject.getString("ssoUrl");
            String ssoCommand = jsonObject.getString("ssoCommand");
            String createTimestampStr = jsonObject.getString("createTimestamp");

            _cat.info("[CEC SSO] createTimestamp = [" + createTimestampStr + "]");
            //if createTimestamp is null or empty, guide user back to login page
            createTimestampStr = (createTimestampStr == null) ? "" : createTimestampStr;
            if (createTimestampStr.trim().length() == 0) {
                _cat.info("erro createTimestamp does not exist");
                TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
                return;
            }
            //Check token use time is reasonable
            long sessionTimeStamp = Long.valueOf(createTimestampStr);
            int timeDiff = (int)((System.currentTimeMillis() - sessionTimeStamp) / 1000.0);
            if (timeDiff > tokenExpiredSecond) {
                _cat.info("token expired");
                _cat.info("timeDiff = [{}]", timeDiff);
                TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
                return;
            }
            _cat.info("ssoCommand = [" + ssoCommand + "]");
            //check whether the SSO user is already logged in
            user = TMWMUtil.getUser(webContext);
            if (user != null && user.getUserID().equals(guid)) {
                try {
                    // logic if not sso command, will navigation to default page.
                    if (ssoCommand.isEmpty()) {
                        forwardMainPage(webContext, goto_fs, user);
                        return;
                    }
                    // ssoUrl arrives with its first parameter joined by "&" instead of "?". For
                    // example, "view&cmd=x&pkey=5" becomes "view?cmd=x&pkey=5" and is forwarded on
                    // the server side within this request.
                    _cat.info("SSO new url = " + ssoUrl.replaceFirst("&", "?"));
                    httpServletRequest.getRequestDispatcher(ssoUrl.replaceFirst("&", "?"))
                            .forward(httpServletRequest, httpServletResponse);
                    return;
                } catch (Exception e) {
                    _cat.info("SSO Something wrong while forwarding request.");
                }
            } else if (user != null && !user.getUserID().equals(guid)) {
                _cat.info("[SSO Logout by {} {} ({})", company.getCompanyId(), user.getUserID(), user.getUserName());

                // save the current project state first, then do logout process
                projectPath = ProjectPath.getCachedProjectPath(webContext, virtualSession, false);
                if (projectPath != null) {
                    userIF.saveBeforeLogout(user, company, projectPath.getProject());
                }

                virtualSession.removeAttribute(webContext, domain.getDomainID(), "User");
                virtualSession.removeAttribute(webContext, domain.getDomainID(), "Company");
                virtualSession.logoutSession(webContext, domain.getDomainID(), user);
            }

            // guid is looked up as a user ID in the company resolved from the request context. An
            // unknown or suspended user gets the illegal-parameter message and the login page.
            user = userIF.getUserByUserID(company, guid);
            if (user == null || user.isSuspended()) {
                TMWMUtil.setValidationMessage(webContext, "wm.msg.sso.parameter.illegal");
                _cat.info("[CEC_SSO] User " + guid + " from ERP don't exist on EPM!");
                TMWMUtil.setFormSetting(webContext, goto_fs);
                TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
                return;
            }
            LicenseKey _lKey;

            _lKey = licenseIF.getLicenseKey(company);
            // Builds the signed-in session the same way doLogin does after a password login, but
            // with no captcha, OTP or password-expiry step.
            LoginUtil.prepareUserSession(webContext, virtualSession, domainID, company, user, _lKey);
            if (_cat.isInfoEnabled()) {
                _cat.info("Login by " + company.getCompanyId() + " " + user.getUserID() + " (" + user.getUserName() + ")");
            }

            // Stores the user's default download doc server in the virtual session, or an empty
            // string when there is none.
            DocServer docServer = userIF.getDownloadDefaultDocServer(company, user, webContext, virtualSession);
            String docServerID = (docServer != null) ? docServer.getServerId() : "";
            virtualSession.setAttribute(webContext, domainID, "doc_server_id", docServerID);

            // Same target choice as for an already-signed-in user: forward to ssoUrl when
            // ssoCommand is set, otherwise redirect to the homepage. A failure here is logged and
            // the response is left as it is.
            try {
                if (!ssoCommand.isEmpty()) {
                    _cat.info("CEC_SSO new url = " + ssoUrl.replaceFirst("&", "?"));
                    httpServletRequest.getRequestDispatcher(ssoUrl.replaceFirst("&", "?")).forward(httpServletRequest, httpServletResponse);
                    return;
                } else {
                    forwardMainPage(webContext, goto_fs, user);
                    return;
                }
            } catch (Exception e) {
                _cat.info("[CEC_SSO] Something wrong when forwarding request by ERP user. ");
                return;
            }
        }
        // Reached only when the RSA service is unavailable, because every path inside that block
        // returns.
        TMWMUtil.setDisplay(webContext, "main-entry", "login", "login");
    }

    /**
     * Renders the login page, or the home display when a user is already signed in. Other handlers
     * call it to show the form again after a failure, passing their FormSetting so entered values
     * return to the page, and then add their validation messages. It also puts any pending goto_fs
     * deep link into the context.
     */
    private void login(WebContext cont, FormSetting fs) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        if (user != null) {
            TMWMUtil.setDisplay(cont, "main", "home", "home");
            return;
        }

        TMWMUtil.getDomain(cont);
        Company company = TMWMUtil.getCompany(cont);
        // fs is null when called as the plain "login" command or after logout. In that case a
        // fresh FormSetting is built from the current request.
        if (fs == null) {
            fs = new FormSetting<>(cont.getRequest());
        }
        FormSetting gotoFS = getGotoFSFromSession(cont);
        cont.put("goto_fs", gotoFS);
        // The company can be null here, and the active doc server list and its size are published
        // only when a company was resolved.
        if (company != null) {
            List<DocServer> activeDocServer = docIF.loadActiveDocServers(company);
            cont.put("active_doc_server_list", activeDocServer);
            cont.put("active_doc_server_list_size", activeDocServer.size());
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, "main-entry", "login", "login");
    }

    /**
     * Handles a login form post. The order is: captcha, already-signed-in check, cookie check,
     * credential check, optional OTP step, session setup, password-expiry flag, doc server choice,
     * then the destination. The destination is a pending deep link, the dashboard, a local
     * lastUrlBeforeLogin, or the main page.
     */
    private void doLogin(WebContext cont) throws ServerException, SkipTemplateException {
        HttpServletRequest req = cont.getRequest();
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        FormSetting<?> fs = new FormSetting(req);
        String ipAddress = req.getRemoteAddr();
        Company companyDefault = TMWMUtil.getCompany(cont);
        String captchaEnabled = companyDefault.getCaptchaEnabled();
        if (captchaEnabled.equals("Y")) {
            String captchaResponse = fs.getValue("captcha");
            String encCaptchaContent = fs.getValue("enc_captcha");
            // enc_captcha carries the RSA-encrypted expected answer along with the form. It is
            // decrypted and compared, ignoring case, with what the user typed. A missing
            // enc_captcha or any decryption error counts as a mismatch, and the user sees the
            // general invalid-login message.
            boolean isCaptchaOK = false;
            try {
                isCaptchaOK = encCaptchaContent != null;
                isCaptchaOK = isCaptchaOK ? rsaServiceIFImpl.decrypt(encCaptchaContent).equalsIgnoreCase(captchaResponse) : isCaptchaOK;
            } catch (Exception e) {
            }
            if (!isCaptchaOK) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.invalid_login_info");
                // ctu_identity is removed from the form setting before it is handed back to the
                // login page, here and in each later redisplay.
                fs.remove("ctu_identity");
                login(cont, fs);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        String docServerID = fs.getValue("doc_server");
        String goTo = fs.getValue("go_to");
        boolean remembersDefaultLoginGoto = fs.getValue("remembers_default_goto").equalsIgnoreCase("Y");
        fs.put("ip_address", ipAddress);
        FormSetting gotoFS = getGotoFSFromSession(cont);

        // Checked only after the captcha. A second login from a session that already has a user is
        // refused with an exception instead of a page.
        if (TMWMUtil.getUser(cont) != null) {
            throw new AccessViolationServerException("login already");
        }

        // When the form reports that the browser has cookies enabled but the server sees none, the
        // session is invalidated and a warning page is shown instead of logging in.
        if ("cookieEnabled".equals(fs.get("cookieEnabled"))) {
            if (!CtuWMUtil.seeCookies(cont)) {
                cont.getSession().invalidate();
                CtuWMUtil.setWarning(cont, "msg.validation.no_cookie");
                CtuWMUtil.setDisplay(cont, null, null, "warning");
                return;
            }
        }

        UserIFImpl.LoginResult result;
        // loginUser checks the submitted credentials for this domain and returns the user and
        // company. A ValidationException shows the form again with its messages.
        try {
            result = userIF.loginUser(domainID, fs);
        } catch (ValidationException e) {
            fs.remove("ctu_identity");
            login(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            return;
        }

        User user = result.user;
        user.setLanguage(TMWMUtil.getLanguage(cont));
        Company company = result.company;

        // 2FA
        Integer expireMin = company.getTwoFaExpirationTime();
        String otpDesc = MessageFormat.format(
                TMWMUtil.getResourceBundle(cont).getString("label.otp.desc"),
                expireMin
        );
        cont.put("otpDesc", otpDesc);

        if (expireMin != null && expireMin > 0) {
            // The OTP step needs an email address. A user without one is sent back to the form
            // with the email-not-set message and is not signed in.
            if (user.getEmail() == null || user.getEmail().isBlank()) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.user_email_not_set");

                fs.remove("ctu_identity");
                login(cont, fs);

                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }

            // start 2FA
            HttpSession session = req.getSession();
            session.setAttribute("2fa_user", user.getUserKey());
            session.setAttribute("2fa_company", company.getCompanyKey());

            TwoFactorManager manager = new TwoFactorManager();
            manager.startOtp(req, user, expireMin);

            // showOtpDialog=Y makes the redisplayed login page open the OTP prompt. The user is
            // still not signed in when this method returns.
            cont.put("showOtpDialog", "Y");

            fs.remove("ctu_identity");
            login(cont, fs);

            return;
        }

        // If the concurrent-user limit is hit, user activity is reloaded, idle times are
        // recomputed, and session setup is tried exactly once more. A second
        // ConcurrentUserLimitViolationServerException goes to the caller.
        LicenseKey _lKey = licenseIF.getLicenseKey(company);
        try {
            LoginUtil.prepareUserSession(cont, virtualSession, domainID, company, user, _lKey);
        } catch (ConcurrentUserLimitViolationServerException e) {
            //取得最新資料
            HashMap<String, UserBrief> userIDM2UserBrief = userIF.getUserIDM2UserBriefByCompanyKey(company.getCompanyKey());

            //計算IDLE
            userIF.computeIdleTime(userIDM2UserBrief, company, virtualSession);

            //再次嘗試
            LoginUtil.prepareUserSession(cont, virtualSession, domainID, company, user, _lKey);
        }

        // Compares whole days since the last password change with the company limit, and keeps
        // resetPasswd in step both in storage and on the in-memory user. With a limit of 90: a
        // change 100 days ago gives 100 ≥ 90, so a "Y" is switched to "N". A change 30 days ago
        // switches an "N" to "Y". A limit of 0 or a null change date skips this.
        int expireDays = company.getPasswordExpirationTime();
        if (expireDays > 0) {
            Date lastChange = user.getPasswordLastChanged();
            if (lastChange != null) {
                long diffMillis = System.currentTimeMillis() - lastChange.getTime();
                long diffDays = diffMillis / (1000 * 60 * 60 * 24);
                if (diffDays >= expireDays) {
                    if ("Y".equals(user.getResetPasswd())) {
                        userIF.setResetPasswd(company, user, "N");
                        user.setResetPasswd("N");
                    }
                } else {
                    if ("N".equals(user.getResetPasswd())) {
                        userIF.setResetPasswd(company, user, "Y");
                        user.setResetPasswd("Y");
                    }
                }
            }
        }
        if (_cat.isInfoEnabled()) {
            _cat.info("Login by " + company.getCompanyId() + " " + user.getUserID() + " (" + user.getUserName() + ")");
        }
        // resolve the user's default download doc server
        if (docServerID.equalsIgnoreCase("doc_server_selection_default")) {
            DocServer docServer = userIF.getDownloadDefaultDocServer(company, user, cont, virtualSession);
            docServerID = (docServer != null) ? docServer.getServerId() : "";
        }
        virtualSession.setAttribute(cont, company.getDomainId(), "doc_server_id", docServerID);
        // The final destination is worked out from the user, the submitted go_to value and whether
        // that choice should be remembered.
        String actualGoto = userIF.determineLoginGoto(user, goTo, remembersDefaultLoginGoto);
        // A deep link saved by view is pending. The destination is added to it as goTo, and it is
        // replayed instead of the dashboard or main page.
        if (gotoFS != null) {
            _cat.debug("doLogin to process goto ");
            gotoFS.put("goTo", actualGoto);
            // 判斷支援EMAIL連結
            String cmd = "cmd", objKey = "objKey", pKey = "pkey", wsaKey = "wsaKey";
            // Marks the request as an email issue link. That requires: cmd is one of the three
            // issue-detail commands; objKey is a positive integer; pkey or wsaKey is a positive
            // integer; and the map has exactly four keys, counting the goTo just added. So
            // {cmd=ws_view_issue_detail, objKey=12, wsaKey=3, goTo} qualifies, while the same map
            // with both pkey and wsaKey has five keys and does not.
            boolean isCmdValid = gotoFS.containsKey(cmd)
                    && (gotoFS.getValue(cmd).equals("mars_checkout_issue_detail")
                    || gotoFS.getValue(cmd).equals("ws_view_issue_detail")
                    || gotoFS.getValue(cmd).equals("p_view_mars_issue"));
            boolean isObjKeyValid = gotoFS.containsKey(objKey) && gotoFS.getInt(objKey, 0) > 0;
            boolean isPKeyValid = gotoFS.containsKey(pKey) && gotoFS.getInt(pKey, 0) > 0;
            boolean isWsaKeyValid = gotoFS.containsKey(wsaKey) && gotoFS.getInt(wsaKey, 0) > 0;
            boolean configAccessEmailLinkWithoutLogin = false;

            if (isCmdValid && isObjKeyValid
                    && (isPKeyValid || isWsaKeyValid)
                    && gotoFS.keySet().size() == 4) {
                configAccessEmailLinkWithoutLogin = true;
            }
            if (configAccessEmailLinkWithoutLogin) {
                gotoFS.put("accessEmailLinkWithoutLogin", "Y");
            }
            // The saved deep link is cleared before it is replayed, so a later login in the same
            // session does not replay it again.
            clearGotoFSToSession(cont);
            processGoto(cont, gotoFS);
            return;
        } else if (actualGoto.equals("redirect_dashboard") && userIF.canUseDashboard(company, user)) {
            redirectToDashboard(cont, user);
            return;
        }

        // lastUrlBeforeLogin is followed only if isLocalUrl accepts it. Any exception in this
        // block, including Splitter's IllegalArgumentException for a query part without "=" or
        // with a repeated key, skips the redirect and falls through to the main page.
        try {
            String lastUrlBeforeLogin = fs.getValue("lastUrlBeforeLogin");
            if (StringUtils.isNotBlank(lastUrlBeforeLogin) && isLocalUrl(req, lastUrlBeforeLogin)) {
                // Takes the text after the first "?" and pre-caches the project named by
                // proj_obj_key or, failing that, pkey. For "/tm/view?cmd=x&pkey=42", project 42 is
                // cached for this user before the redirect. A non-numeric key is ignored.
                String[] tmp = lastUrlBeforeLogin.split("\\?");
                if (tmp.length > 1) {
                    String query = tmp[1];
                    Map<String, String> queryParams = Splitter.on('&').trimResults().withKeyValueSeparator('=').split(query);
                    String pkeyAsStr = queryParams.get("proj_obj_key");
                    if (pkeyAsStr == null) {
                        pkeyAsStr = queryParams.get("pkey");
                    }
                    if (StringUtils.isNotBlank(pkeyAsStr)) {
                        try {
                            int pkey = Integer.parseInt(pkeyAsStr);
                            ProjectPath pp = new ProjectPath(company, user, pkey);
                            ProjectPath.cacheProjectPath(cont, virtualSession, pp);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }

                cont.getResponse().sendRedirect(lastUrlBeforeLogin);
                return;
            }
        } catch (Exception e) {

        }
        // Default destination: the configured main page command. The form setting and main page
        // are still set in the context afterwards.
        rm.redirectRequest(cont, getMainPageCommand(user));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setMainPage(cont, "main");
    }

    private static boolean isLocalUrl(HttpServletRequest req, String url) {
        String target = url.trim();
        if (target.startsWith("//")) {
            return false;
        }
        try {
            URI uri = new URI(target);
            if (uri.isOpaque()) {
                return false;
            }
            String scheme = uri.getScheme();
            if (scheme == null && uri.getRawAuthority() == null) {
                return true;
            }
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(req.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Uses the application's configured default page, or "homepage" when that is blank.
     */
    private String getMainPageCommand(User user) {
        if (StringUtil.isBlank(app.getDefaultPage())) {
            return "homepage";
        }
        return app.getDefaultPage();
    }

    /**
     * Two-step forgotten-password lookup from the login page. The first post, without
     * to_confirm_forget_password=Y, shows the login page again with ConfirmsForgetPassword=Y and
     * the resolved IDs, so the user can confirm. The confirming post shows the forget_password
     * page with CanSendMail or CannotSendMail. Each validation failure returns to the login page
     * with its message and any pending goto_fs.
     */
    private void forgetPassword(WebContext cont) throws ServerException {
        if (TMWMUtil.getUser(cont) != null) {
            throw new AccessViolationServerException("login already");
        }
        HttpServletRequest req = cont.getRequest();
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();

        FormSetting<?> fs = new FormSetting(req);
        TMWMUtil.setFormSetting(cont, fs);
        FormSetting gotoFS = getGotoFSFromSession(cont);

        try {
            Company company = null;
            // company_id takes priority over company_name. A request with neither, or one that
            // matches no company, gets the company-not-assigned message on the company_name label.
            if (fs.containsKey("company_id")) {
                String companyID = fs.getValue("company_id");
                company = companyIF.findCompany(domainID, companyID);
                if (company == null) {
                    // throw invalid company
                    fs.markLabel("company_name");
                    throw new ValidationException("company_name", "msg.validation.login_forget_password.company_not_assigned");
                }
            } else {
                if (!fs.containsKey("company_name")) {
                    // throw invalid company
                    fs.markLabel("company_name");
                    throw new ValidationException("company_name", "msg.validation.login_forget_password.company_not_assigned");
                }
                String companyName = fs.getValue("company_name");
                company = companyIF.findCompanyByName(domainID, companyName);
                if (company == null) {
                    // throw invalid company
                    fs.markLabel("company_name");
                    throw new ValidationException("company_name", "msg.validation.login_forget_password.company_not_assigned");
                }
            }

            if (!company.isActive()) {
                //throw invalid company
                fs.markLabel("company_id");
                throw new ValidationException("company_id", "msg.validation.company_not_active");
            }

            String userID = fs.getValue("user_id");
            User user = userIF.getUserByUserID(company, userID);
            // Unknown and unprivileged users get the same not-found message, followed by separate
            // checks for inactive users and for LDAP accounts when LDAP support is on.
            if (user == null || user.isUnprivileged()) {
                fs.markLabel("user_id");
                throw new ValidationException("user_id", "msg.validation.login_forget_password.user_not_found");
            }
            if (!user.isActive()) {
                //throw invalid user
                fs.markLabel("user_id");
                throw new ValidationException("user_id", "msg.validation.user_not_active");
            }
            if (app.isLdapSupport() && user.isFromLdap()) {
                throw new ValidationException("msg.warning.login_forget_password.cannot_change_via_ldap");
            }

            boolean confirmsForgetPassword = fs.containsKey("to_confirm_forget_password") && fs.getValue("to_confirm_forget_password").equals("Y");
            if (confirmsForgetPassword) {
                // An email counts as usable when "@" appears after at least one character. "a@x"
                // passes, while "@x" and "ax" do not. doForgetPassword applies the same test.
                cont.put("Step", (user.getEmail() != null && user.getEmail().indexOf("@") > 0) ? "CanSendMail" : "CannotSendMail");
                cont.put("CompanyID", company.getCompanyId());
                cont.put("UserID", user.getUserID());
                cont.put("UserName", user.getUserName());
                cont.put("isExternal", user.isExternal());
                cont.put("AssignLangKey", fs.getValue("assignLangKey", ""));
                TMWMUtil.setDisplay(cont, "main-simple", null, "forget_password");
            } else {
                cont.put("ConfirmsForgetPassword", "Y");
                cont.put("CompanyID", company.getCompanyId());
                cont.put("UserID", user.getUserID());
                TMWMUtil.setDisplay(cont, "main-entry", "login", "login");
            }
            return;
        } catch (ValidationException e) {
            fs.remove("ctu_identity");
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            cont.put("goto_fs", gotoFS);
            TMWMUtil.setDisplay(cont, "main-entry", "login", "login");
            return;
        }
    }

    /**
     * Sends the forgotten-password mail for a confirmed company and user. It checks both again
     * because this request carries only their IDs, and every outcome is shown on the
     * forget_password page. The mail uses the UI-chosen assignLangKey language when given, and
     * otherwise the domain's language.
     */
    private void doForgetPassword(WebContext cont) throws ServerException {
        if (TMWMUtil.getUser(cont) != null) {
            throw new AccessViolationServerException("login already");
        }
        HttpServletRequest req = cont.getRequest();
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        HttpLanguage lang = domain.getHttpLanguage();

        FormSetting<?> fs = new FormSetting(req);
        String assignLangKey = fs.getValue("assignLangKey", "");
        cont.put("AssignLangKey", assignLangKey);
        if (!assignLangKey.equals("")) { //UI 有指定語系，以 UI 指定語系優先
            lang = HttpLanguage.toHttpLanguage(assignLangKey);
        }

        String companyID = fs.getValue("company_id");
        String userID = fs.getValue("user_id");

        try {
            Company company = companyIF.findCompany(domainID, companyID);
            if (company == null) {
                // throw invalid company
                fs.markLabel("company_name");
                throw new ValidationException("company_name", "msg.validation.login_forget_password.company_not_assigned");
            }
            User user = userIF.getUserByUserID(company, userID);
            if (user == null || user.isUnprivileged()) {
                fs.markLabel("user_id");
                throw new ValidationException("user_id", "msg.validation.login_forget_password.user_not_found");
            }
            if (!user.isActive()) {
                //throw invalid user
                fs.markLabel("user_id");
                throw new ValidationException("user_id", "msg.validation.user_not_active");
            }
            if (app.isLdapSupport() && user.isFromLdap()) {
                throw new ValidationException("msg.warning.login_forget_password.cannot_change_via_ldap");
            }

            // Without a usable email no mail is attempted, and the explanation text is shown as a
            // validation message.
            boolean canSendMail = (user.getEmail() != null && (user.getEmail().indexOf("@") > 0));
            if (!canSendMail) {
                throw new ValidationException("wm.label.login_forget_password.why_we_cannot_help_you");
            }

            user.setLanguage(lang);
            // Passes whether the current request arrived over a secure channel, along with the
            // user, whose language was set just above.
            userIF.troubleShooting4ForgettingPassword(company, user, cont.getRequest().isSecure());

            //show thank you
            cont.put("Step", "HasSentMail");
            TMWMUtil.setDisplay(cont, "main-simple", null, "forget_password");
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setDisplay(cont, "main-simple", null, "forget_password");
            return;
        } catch (Throwable e) {
            // Walks the cause chain starting with the thrown object itself. A MessagingException
            // at any depth is reported as SentMailFailed, and any other failure gets the generic
            // unknown-failure message.
            Throwable e1 = e;
            do {
                if (e1 instanceof MessagingException) {
                    cont.put("Step", "SentMailFailed");
                    TMWMUtil.setDisplay(cont, "main-simple", null, "forget_password");
                    return;
                }
            } while ((e1 = e1.getCause()) != null);

            TMWMUtil.setValidationMessages(cont, new ValidationException("msg.warning.login_forget_password.unknown_failure").getMessages());
            TMWMUtil.setDisplay(cont, "main-simple", null, "forget_password");
        }

    }

    /**
     * Replays a deep link saved by view, after login. A goTo of "redirect_dashboard" goes to the
     * dashboard when allowed and to the main page otherwise, and a cmd of "redirect_dashboard"
     * goes to the main page. Any other cmd must be a menu item allowed for the current roles. A
     * request URL is then rebuilt from every saved entry and forwarded on the server side.
     */
    private void processGoto(WebContext cont, FormSetting fs) throws ServerException, SkipTemplateException {
        String command = (String) fs.getValue("cmd");
        String goTo = (String) fs.getValue("goTo");
        // goTo is always present here because doLogin puts it into the form setting before calling
        // this method.
        goTo = goTo.trim();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (goTo.equals("redirect_dashboard")) {
            if (userIF.canUseDashboard(company, user)) {
                redirectToDashboard(cont, user);
            } else {
                rm.forwardRequest(cont, getMainPageCommand(user));
            }
            return;
        } else if (command.equals("redirect_dashboard")) {
            rm.forwardRequest(cont, getMainPageCommand(user));
            return;
        }

        MenuItem menuItem = app.getAppMenu().getMenuItem(command);
        if (menuItem == null) {
            throw new InvalidParameterServerException("invalid view command " + command);
        }
        if (!menuItem.supportRoles(TMWMUtil.getRoles(cont))) {
            _cat.warn("user not authorized make the request " + command);
            throw new AccessViolationServerException("failed menu role check");
        }

        // Builds "cmd?key=value&..." from every entry, including cmd and goTo, with values
        // appended without URL encoding. The order follows HashMap iteration: {cmd=a, objKey=12}
        // can become "a?objKey=12&cmd=a". A failed forward is only logged.
        HashMap<String, Object> _map = fs.getMap();
        Iterator<String> _ite = _map.keySet().iterator();
        StringBuilder _url = new StringBuilder();
        _url.append(command);
        _url.append("?");

        while (_ite.hasNext()) {
            String _key = _ite.next();
            String _val = (String) _map.get(_key);
            _url.append(_key);
            _url.append("=");
            _url.append(_val);
            if (_ite.hasNext()) {
                _url.append("&");
            }
        }
        if (_cat.isDebugEnabled()) {
            _cat.debug("new url = " + _url);
        }

        HttpServletRequest req = cont.getRequest();
        HttpServletResponse res = cont.getResponse();

        try {
            req.getRequestDispatcher(_url.toString()).forward(req, res);
        } catch (Exception x) {
            _cat.warn("forward to goto page failed: " + _url, x);
        }
    }

    /**
     * Sends the browser to the external dashboard with a signed auto-login request. The parameters
     * are userKey, the current epoch milliseconds as time, and domainID. Non-legacy dashboards
     * also get srcUri, a URL-encoded link back to this app for the user's company. The parameter
     * string is passed to Encryption.encodeDSA with the key file under contentRoot/common. Its
     * first element is sent as info and its second as signed.
     */
    private void redirectToDashboard(WebContext cont, User user) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        // For non-legacy dashboards, the user's dashboard admin rights are synchronized before the
        // redirect.
        if (!app.isDashboardLegacyVer()) {
            userIF.syncDashboardAdminAuth(company, user);
        }
        Domain domain = TMWMUtil.getDomain(cont);
        StringBuilder url = new StringBuilder(app.isDashboardEnableHTTPS() ? "https://" : "http://")
                .append(app.getDashboardCommonServerName())
                .append(app.isDashboardEnableHTTPS() ? app.getDashboardHttpsPortPath() : app.getDashboardHttpPortPath()).append("/");

        StringBuilder autoLoginDashboardParameters = new StringBuilder("userKey=").append(user.getUserKey())
                .append("&time=").append(System.currentTimeMillis())
                .append("&domainID=").append(domain.getDomainID());
        if (!app.isDashboardLegacyVer()) {
            StringBuilder srcUri = new StringBuilder(TMWMUtil.getCHTTP(cont)).append("/?company_id=").append(company.getCompanyId());
            try {
                autoLoginDashboardParameters.append("&srcUri=").append(URLEncoder.encode(srcUri.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ServerException(String.format("url-encode srcUri(=%s) failed in redirectToDashboard()!", srcUri), e);
            }
        }

        StringBuilder privateKeyFilePath = new StringBuilder(app.getContentRootDir()).append(File.separator).append("common").append(File.separator).append("tmprikey.key");
        String[] encodeDSAData = Encryption.encodeDSA(autoLoginDashboardParameters.toString(), privateKeyFilePath.toString());
        StringBuilder dashboardURL = new StringBuilder();
        dashboardURL.append(url)
                .append(app.isDashboardLegacyVer() ? "?" : "signup?")
                .append("info=").append(StringUtil.encodeUrl(encodeDSAData[0]))
                .append("&signed=").append(StringUtil.encodeUrl(encodeDSAData[1]));
        try {
            cont.getResponse().sendRedirect(dashboardURL.toString());
        } catch (IOException e) {
            _cat.warn("redirect to dashboard failed!", e);
        }
    }

    /**
     * Needs a signed-in user and throws otherwise. A failure while saving the current project is
     * only logged, so logout still completes.
     */
    private void doLogout(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        if (user != null) {
            if (_cat.isInfoEnabled()) {
                _cat.info("Logout by " + company.getCompanyId() + " " + user.getUserID() + " (" + user.getUserName() + ")");
            }

            try {
                ProjectPath pp = ProjectPath.getCachedProjectPath(cont, virtualSession, false);
                if (pp != null) {
                    userIF.saveBeforeLogout(user, company, pp.getProject());
                }
            } catch (Exception e) {
                _cat.warn("failed to save logoutProjObjKey for user " + user.getUserKey());
            }

            virtualSession.removeAttribute(cont, domain.getDomainID(), "User");
            virtualSession.removeAttribute(cont, domain.getDomainID(), "Company");
            virtualSession.logoutSession(cont, domain.getDomainID(), user);
            // The context user is cleared before login() runs. Otherwise login() would see a user
            // and render the home page instead of the login form.
            TMWMUtil.setUser(cont, null);
            TMWMUtil.setRoles(cont, app.getAppRoles().getDefaultRoles());
            login(cont, null);
        } else {
            _cat.warn("Logout requested but no user defined???");
            throw new AccessViolationServerException("non-login user requests logout");
        }
    }

    /**
     * Entry point for direct links carrying a cmd parameter. A signed-in user has cmd checked
     * against the menu and roles and then runs that command's handler directly. A visitor who is
     * not signed in has the whole request saved as goto_fs and gets the login page, to be replayed
     * by doLogin after login. With no user and no cmd nothing is rendered here.
     */
    private void view(WebContext cont) throws ServerException, SkipTemplateException {
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        String command = (String) fs.getValue("cmd");
        virtualSession.setAttribute(cont, domain.getDomainID(), "ViewDirectExpand", true);

        APIUserInfo userInfo = null;
        // check apiToken to log in tm app.
        String token = fs.getValue("ReadOnlySecurityToken");
        // An optional ReadOnlySecurityToken maps to stored API credentials, which are used to log
        // in and to put the company, user and roles into both the virtual session and the context.
        // Unlike doLogin, this path does not call LoginUtil.prepareUserSession. Any failure is
        // logged and the request continues as not signed in.
        if (token != null) {
            _cat.debug("use read only security token to log in TM APP");
            try {
                //get apiUserInfo by token
                userInfo = userIF.getAPIUserInfo(token);
                //check token is expired or not
                if (userInfo == null || userInfo.isExpired()) {
                    throw new ServerException("security token is invalid or expired!");
                }
                //replace company id and user id, password to log in
                fs.put("company_id", userInfo.getCompanyID());
                fs.put("user_id", userInfo.getUserID());
                fs.put("password", userInfo.getPassword());

                UserIFImpl.LoginResult result = userIF.loginUser(userInfo.getDomainID(), fs);
                user = result.user;
                user.setLanguage(TMWMUtil.getLanguage(cont));

                Company resultCompany = result.company;
                virtualSession.setAttribute(cont, userInfo.getDomainID(), "Company", resultCompany);
                virtualSession.setAttribute(cont, userInfo.getDomainID(), "User", user);
                TMWMUtil.setCompany(cont, resultCompany);
                TMWMUtil.setUser(cont, user);
                TMWMUtil.setRoles(cont, user.getComputedRoles());
            } catch (Exception e) {
                _cat.warn("get user info from read only security token failed! " + e);
            }
        }
        Company company = TMWMUtil.getCompany(cont);
        if (user != null) {
            TMWMUtil.setMainPage(cont, "main");
            // The dashboard command is handled before the menu check, in the same way as in
            // processGoto.
            if ("redirect_dashboard".equals(command)) {
                if (userIF.canUseDashboard(company, user)) {
                    redirectToDashboard(cont, user);
                } else {
                    rm.forwardRequest(cont, getMainPageCommand(user));
                }
                return;
            }
            MenuItem menuItem = app.getAppMenu().getMenuItem(command);
            ProcessRequest processRequest = rm.getProcessRequest(command);
            if (menuItem == null) {
                throw new InvalidParameterServerException("invalid view command " + command);
            }
            if (!menuItem.supportRoles(TMWMUtil.getRoles(cont))) {
                _cat.warn("user not authorized make the request " + command);
                throw new AccessViolationServerException("failed menu role check");
            }

            processRequest.toProcess(cont);
        } else if (command != null) {
            _cat.debug("view command needs to handle login first");
            TMWMUtil.setMainPage(cont, "main-entry");
            // The saved form setting holds every request parameter, such as cmd, objKey and pkey.
            // doLogin checks it for the email-link pattern and processGoto rebuilds the URL from
            // it.
            saveGotoFSToSession(cont, fs);
            ProcessRequest processRequest = rm.getProcessRequest("login");
            processRequest.toProcess(cont);
        }
    }

    private void saveGotoFSToSession(WebContext cont, FormSetting fs) {
        Domain domain = TMWMUtil.getDomain(cont);
        virtualSession.setAttribute(cont, domain.getDomainID(), "goto_fs", fs);
    }

    /**
     * Clearing stores null under the same domain-scoped key instead of removing the attribute.
     */
    private void clearGotoFSToSession(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        virtualSession.setAttribute(cont, domain.getDomainID(), "goto_fs", null);
    }

    /**
     * Returns the pending deep link for the current domain, or null when there is none.
     */
    private FormSetting getGotoFSFromSession(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        return (FormSetting) virtualSession.getAttribute(cont, domain.getDomainID(), "goto_fs");
    }

    /**
     * Checks the submitted one-time password and, on success, finishes the login that doLogin put
     * on hold. The result is written as JSON: {"isOK":"Y","redirect":"homepage"}, or isOK "N" with
     * a message. Every path that does not end in ServerException ends by throwing
     * SkipTemplateException, so no template is rendered after the JSON.
     */
    private void verifyLoginOtp(WebContext cont) throws ServerException, SkipTemplateException {
        HttpServletRequest req = cont.getRequest();
        HttpSession session = req.getSession();
        FormSetting<?> fs = new FormSetting(req);

        String otp = fs.getValue("otp");

        TwoFactorManager manager = new TwoFactorManager();
        boolean ok = manager.verifyOtp(req, otp);
        Company company = TMWMUtil.getCompany(cont);
        CtuResourceBundle rb = company.getResourceBundle();
        JSONObject result = new JSONObject();

        if (ok) {
            try {
                Integer userKey = (Integer) session.getAttribute("2fa_user");
                Integer companyKey = (Integer) session.getAttribute("2fa_company");
                // When the pending keys are gone, a "Session expired" body is written at once. The
                // first catch below rethrows the SkipTemplateException unchanged, so it is not
                // wrapped as a ServerException.
                if (userKey == null || companyKey == null) {
                    result.put("isOK", "N");
                    result.put("msg", "Session expired");

                    cont.getResponse().setContentType("application/json");
                    cont.getResponse().getWriter().write(result.toString());
                    throw new SkipTemplateException();
                }

                company = companyIF.findCompany(companyKey.intValue());
                User user = userIF.getUserByUserKey(company, userKey);

                Domain domain = TMWMUtil.getDomain(cont);
                String domainID = domain.getDomainID();
                LicenseKey licenseKey = licenseIF.getLicenseKey(company);

                // The session ID is changed before the signed-in session is built. changeSessionId
                // keeps existing attributes, which is why the two pending keys are still present
                // and are removed only after setup.
                req.changeSessionId();
                session = req.getSession();

                LoginUtil.prepareUserSession(cont, virtualSession, domainID, company, user, licenseKey);
                session.removeAttribute("2fa_user");
                session.removeAttribute("2fa_company");

                result.put("isOK", "Y");
                result.put("redirect", "homepage");
            } catch (SkipTemplateException e) {
                throw e;
            } catch (Exception e) {
                throw new ServerException(e);
            }
        } else {
            // A wrong or expired code leaves the pending keys in place, so the user can try again
            // or ask for a new code.
            result.put("isOK", "N");
            result.put("msg", rb.getString("msg.otp.invalid"));
        }

        cont.getResponse().setContentType("application/json;charset=UTF-8");
        try {
            cont.getResponse().getWriter().write(result.toString());
        } catch (IOException e) {
            throw new ServerException(e);
        }
        throw new SkipTemplateException();
    }

    /**
     * Restarts the OTP for the pending login using the company's current lifetime and answers
     * {"isOK":"Y"}. With no pending keys it returns without writing a JSON body.
     */
    private void resendLoginOtp(WebContext cont) throws ServerException, SkipTemplateException {
        HttpServletRequest req = cont.getRequest();
        HttpSession session = req.getSession();

        Integer userKey = (Integer) session.getAttribute("2fa_user");
        Integer companyKey = (Integer) session.getAttribute("2fa_company");
        if (userKey == null || companyKey == null) {
            return;
        }

        Company company = companyIF.findCompany(companyKey.intValue());
        User user = userIF.getUserByUserKey(company, userKey);

        TwoFactorManager manager = new TwoFactorManager();
        manager.startOtp(req, user, company.getTwoFaExpirationTime());

        JSONObject result = new JSONObject();
        result.put("isOK", "Y");

        cont.getResponse().setContentType("application/json");
        try {
            cont.getResponse().getWriter().write(result.toString());
        } catch (IOException e) {
            throw new ServerException(e);
        }
        throw new SkipTemplateException();
    }
}
