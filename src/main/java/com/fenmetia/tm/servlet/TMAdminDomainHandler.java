/*
 * Handles each admin-domain web request: it resolves the command to a menu item and a registered
 * process request, prepares the session environment, and runs the processing step. It then maps
 * failures to warning displays and picks the WebMacro template to render. processDomainRequest
 * drives the flow, setupProcessEnv loads company, user, roles and language from the virtual
 * session into the context, and processException turns known exception types into warnings. The
 * handler is also its own fallback ProcessRequest, showing the pre-login or home page.
 * afterPropertiesSet must fill _appMenu before any request is served.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.ServerException;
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
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.UserIF;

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
public class TMAdminDomainHandler implements DomainHandler, ProcessRequest,
        InitializingBean {
	
	private static final Logger _cat = LoggerFactory
			.getLogger(TMAdminDomainHandler.class);

	@Autowired
	private Application _app = null;
	/**
	 * Filled from _app in afterPropertiesSet; until then it is null and processDomainRequest would
	 * fail on the menu lookup.
	 */
	private AppMenu _appMenu = null;

	private AppConstants _appConstants = AppConstants.getInstance();
	private AppUtil _appUtil = AppUtil.getInstance();

	@Autowired
	private VirtualSession _virtualSession = null;

	/**
	 * Maps command names to the ProcessRequest registered for them, or yields null when none is
	 * registered.
	 */
	@Autowired
    @Qualifier("ADMIN")
	private RequestDispatchManager _rm = null;
	
	@Autowired
	private CompanyIF companyIF = null;

	@Autowired
	private FileUtil fileUtil;
	
	@Autowired
	private LicenseIF licenseIF;
	
	@Autowired
	private UserIF userIF = null;
	
	@Override
	public String getName() {
		return "TMAdminDomainHandler";
	}

	/**
	 * Returns the main-page template, or null when processing throws SkipTemplateException; the
	 * sub page and main page may have been set during processing and are defaulted here when
	 * absent.
	 */
	@Override
	public Template processDomainRequest(WebContext cont)
			throws SkipTemplateException, BadRequestException, HandlerException {
		HttpServletResponse res = cont.getResponse();
		HttpServletRequest req = cont.getRequest();
		Domain domain = TMWMUtil.getDomain(cont);

		try {
			String command = TMWMUtil.getCommandName(cont);
			
			MenuItem menuItem = _appMenu.getMenuItem(command);
			ProcessRequest processRequest = _rm.getProcessRequest(command);

			// Without a menu item the environment is still set up, but this handler processes the
			// request even if a process request is registered for the command.
			if (menuItem == null) { // either no such command or simple command
				_cat.debug("command " + command + " has empty menu item ");
				setupProcessEnv(cont);
				processRequest = this;
			}

			else if (menuItem.isSimpleFileCmd()) {
				// Simple file commands skip setupProcessEnv and the role check, so no session
				// user, company or roles are loaded for them.
				if (processRequest == null) {
					_cat.warn("simple file cmd has empty process request "
							+ command);
					processRequest = this;
				}
			} else {
				// Must run before the role check, because the roles it reads are the ones
				// setupProcessEnv stores in the context.
				setupProcessEnv(cont); // setup session env for non simple
										// commands

				// check role
				if (!menuItem.supportRoles(TMWMUtil.getRoles(cont))) {
					_cat.warn("user not authorized make the request " + command);
					throw new AccessViolationServerException(
							"failed menu role check");
				}
				if (processRequest == null) {
					_cat.warn("cmd has empty process request " + command);
					processRequest = this;
				}

				TMWMUtil.setMenuTag(cont, command);
			}

			// enter the process request pipeline
			_cat.info("req-IP: " + req.getRemoteAddr() +" command: " + command);
			// The license key is looked up for whatever company is in the context, which
			// setupProcessEnv sets from the session.
			TMWMUtil.setProcessCommand(cont, command);
			cont.put("LicenseKey", licenseIF.getLicenseKey(TMWMUtil.getCompany(cont)));
			processRequest.toProcess(cont);
		}  catch (ServerException se) {
			// A ServerException caught here never reaches processException; only an invalid
			// license changes the display, and rendering continues below.
			if (se instanceof InvalidLicenseServerException) {
				TMWMUtil.setDisplay(cont, null, null, "invalid_license");
			}
        } catch (SkipTemplateException ste) {
			return null;
		} catch (BadRequestException be) {
			throw be;
		} catch (Exception e1) {
			// Other exceptions go to processException; if it rethrows an unrecognised type, only
			// its message survives in the HandlerException.
			try {
				_cat.warn("process exception");
				processException(cont, e1);
			} catch (Exception e2) {
				_cat.warn("unexpected exception", e2);
                throw new HandlerException(e2.getMessage());
			}
		}
		// The language can still be unset when setupProcessEnv did not run or failed early;
		// computing it also stores the resource bundle in the context.
		HttpLanguage lang = TMWMUtil.getLanguage(cont);
		if (lang == null) {
			lang = computeHttpLanguage(cont, domain);
		}

		// Guarantees templates always find a form setting, empty if processing set none.
		if (TMWMUtil.getFormSetting(cont) == null) {
			TMWMUtil.setFormSetting(cont, new FormSetting<>());
		}

		String mainPage = TMWMUtil.getMainPage(cont);
		if (mainPage == null) {
			mainPage = "admin/main";
			TMWMUtil.setMainPage(cont, mainPage);			
		}
		// presentation process
		String encoding = "UTF-8";
		res.setContentType("text/html; charset=" + encoding);

		// check content page for sub page
		String subPage = TMWMUtil.getSubPage(cont);
		// Example: sub page "user_list" is first tried as "admin/user_list" and stored that way if
		// the template exists; otherwise "user_list" is kept if it exists, else "missing_page"
		// with a message. A null sub page goes straight to "missing_page".
		String adminSubpage = subPage == null ? null : ("admin/" + subPage);
		if (adminSubpage == null) {

			cont.put("missing_page_msg",
					"Sorry, we are unable to execute your request.");
			subPage = "missing_page";
			TMWMUtil.setSubPage(cont, subPage);
		} else if (CtuWMUtil.checkTemplate(cont, adminSubpage) == null) {
			if (CtuWMUtil.checkTemplate(cont, subPage) == null) {
				cont.put("missing_page_msg",
						"Sorry, we are unable to execute your request.");
				subPage = "missing_page";
				TMWMUtil.setSubPage(cont, subPage);
			}
		} else {
			TMWMUtil.setSubPage(cont, adminSubpage);
		}
		if (_cat.isDebugEnabled()) {
			_cat.debug("MainPage is {}\nMenuTag is {}\nSubpage is {}", TMWMUtil
					.getMainPage(cont), TMWMUtil.getMenuTag(cont), TMWMUtil
					.getSubPage(cont));
		}
		// The main page is re-read from the context because processing may have changed it; if no
		// template exists the error names mainPage.
		Template t = CtuWMUtil.checkTemplate(cont, TMWMUtil.getMainPage(cont));

		if (t != null) {
			return t;
		}

		throw new HandlerException("Page " + mainPage + " not found");
	}

	private void setupBasicEnv(WebContext cont) {

		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();

		TMWMUtil.setMenu(cont, _app.getAppMenu());
	
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		
		TMWMUtil.setAppRoles(cont, _app.getAppRoles());
		cont.put("File", fileUtil);
		
		// build the HTTP and HTTPs path
		String http = "http://" + domain.getDomainName() + _app.getHttpPortPath();
		String basHttps;
		// With HTTPS off, the secure-side links still point to the common server but over plain
		// http and the http port path.
		if (_app.isHTTPSEnabled()) {
			basHttps = "https://" + _app.getCommonServerName() + _app.getHttpsPortPath();
		}
		else {
			basHttps = "http://" + _app.getCommonServerName() + _app.getHttpPortPath();
		}
	
		String https = basHttps + "/" + domainID;
	
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("BasHTTPS", basHttps);
		TMWMUtil.setCHTTP(cont, https);

	}

	/**
	 * Loads session state into the context in a fixed order: basic env, session refresh, company,
	 * user (looked up with that company), roles, language. A session entry whose record no longer
	 * exists raises IllegalStateException, which processException answers by clearing the user
	 * env.
	 */
	@SuppressWarnings("unused")
	private void setupProcessEnv(WebContext cont) throws BadRequestException,
			Exception {
		HttpServletRequest req = cont.getRequest();
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();

		setupBasicEnv(cont);

		// setup virtual session env
		_virtualSession.updateSession(cont, domainID);
		Company company = (Company) _virtualSession.getAttribute(cont,
				domainID, "Company");
		if (company != null) {
			// Re-reads the company so the context holds the stored record rather than the session
			// copy.
			company = companyIF.findCompany(domainID, company.getCompanyId());
			if (company == null) {
				throw new IllegalStateException();
			}
		}
		TMWMUtil.setCompany(cont, company);
		User user = (User) _virtualSession.getAttribute(cont, domainID, "User");
		if (user != null) {
			user = userIF.getUserByUserKey(company, user.getUserKey());
			if (user == null) {
				throw new IllegalStateException();
			}
		}
		TMWMUtil.setUser(cont, user);


		// Without a logged-in user, the application's default roles apply.
		if (user != null) {
			TMWMUtil.setRoles(cont, user.getComputedRoles());
		} else {
			TMWMUtil.setRoles(cont, _app.getAppRoles().getDefaultRoles());
		}

		computeHttpLanguage(cont, domain);
	}

	/**
	 * Clears the context first so it is reset even if the session calls fail; those failures are
	 * ignored.
	 */
	private void cleanUserEnv(WebContext cont, String domainID) {
		TMWMUtil.setUser(cont, null);
		TMWMUtil.setCompany(cont, null);
		TMWMUtil.setRoles(cont, _app.getAppRoles().getDefaultRoles());

		try {
			_virtualSession.removeAttribute(cont, domainID, "User");
			_virtualSession.removeAttribute(cont, domainID, "Company");

			// try to logout
			_virtualSession.logoutSession(cont, domainID);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Sets a warning and display for known types and returns; anything else is rethrown. The
	 * specific types are tested before the general ServerException branch, so they keep their own
	 * messages.
	 */
	private void processException(WebContext cont, Exception e)
			throws Exception {

		Domain domain = TMWMUtil.getDomain(cont);

		if (e instanceof IllegalStateException) {
			_cat.info("process exception: IllegalStateException -- "
					+ e.getMessage());
			// An exception without a message also gets its stack trace logged.
			if (e.getMessage() == null) {
				_cat.warn(" process exception: IllegalStateException", e);
			}
			cleanUserEnv(cont, domain.getDomainID());
			TMWMUtil.setWarning(cont, "msg.general.invalid_session");
			TMWMUtil.setDisplay(cont, "admin/main", null, "warning");
			return;
		}

		if (e instanceof NoCookieException) {
			try {
				// Invalidation errors are ignored, so the warning is still shown.
				cont.getSession().invalidate();
			} catch (Exception e01) {
			}

			_cat.info("process exception: NoCookieException");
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

		if (e instanceof AccessViolationServerException) {
			_cat.info("process exception: AccessViolationServerException -- "
					+ e.getMessage());
			// With no user in the context, a role failure is reported as an invalid session rather
			// than an access violation.
			User user = TMWMUtil.getUser(cont);
			if (user == null) {
				TMWMUtil.setWarning(cont, "msg.general.invalid_session");
			} else {
				TMWMUtil.setWarning(cont, "msg.access_violation");
			}
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		if (e instanceof ServerException) {
			_cat.info("process exception: ServerException -- " + e.getMessage());
			Throwable c = e;
			// Walks to the innermost cause; e.g. a ServerException wrapping a SQLException
			// wrapping an IOException logs the IOException.
			for (; c.getCause() != null;) {
				c = c.getCause();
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
			_cat.debug("details: ", e);
		}
		// Unrecognised exceptions go back to processDomainRequest, which wraps them in a
		// HandlerException.
		throw e;
	}

	/**
	 * Fallback processing: a user in the context sees the admin home page, otherwise the pre-login
	 * page.
	 */
	@Override
	public void toProcess(WebContext cont) throws SkipTemplateException,			
			ServerException {

		User user = TMWMUtil.getUser(cont);
		if (user == null) {
			TMWMUtil.setDisplay(cont, "admin/main", null, "adm_prelogin");
		}
		else {
			TMWMUtil.setDisplay(cont, "admin/main", "adm_home", "adm_home");
		}
		return;
	}

	/**
	 * Starts from the session language, or US when absent or unreadable, lets the request override
	 * it, and falls back to US if that yields null. The result and its "message" resource bundle
	 * are put in the context.
	 */
	private HttpLanguage computeHttpLanguage(WebContext cont, Domain domain) {
		String domainID = domain.getDomainID();

		HttpLanguage oldLang = null;
		try {
			oldLang = (HttpLanguage) _virtualSession.getAttribute(cont,
					domainID, "Language");
		} catch (Exception e) {
			;
		}
		if (oldLang == null) {
			oldLang = HttpLanguage.getUS();
		}

		HttpLanguage lang = HttpLanguage.getHttpLanguage(cont.getRequest(),
				oldLang);

		if (lang == null) { // something wrong in language setting
			lang = HttpLanguage.getUS();
		}

		try {
			// Compared by reference, so the session is written only when a different language
			// object was chosen.
			if (lang != oldLang) { // updated; need to save it to session
				_virtualSession.setAttribute(cont, domainID, "Language", lang);
			}
		} catch (Exception e) {
			;
		}
		TMWMUtil.setLanguage(cont, lang);

		CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle(
				"message", lang.getLocale(), 0);
		TMWMUtil.setResourceBundle(cont, rb);

		return lang;
	}

	/**
	 * Runs once after injection so _app is available when the menu is cached.
	 */
	public void afterPropertiesSet() throws Exception {
		_appMenu = _app.getAppMenu();
	}
	
}
