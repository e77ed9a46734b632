/*
 * Handles a domain request by running a command and rendering the invalid-license page. An empty
 * command defaults to invalid_license, and the ADMIN dispatch manager maps the command to a
 * ProcessRequest. setupProcessEnv first fills the WebContext with application objects and URLs,
 * then the session's company and user, the roles, display preferences, language and resource
 * bundle. Next the command's process request runs, the response content type and charset are set,
 * and the template named by the context's main page is returned. Any exception along the way is
 * logged and the method returns null.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.BadRequestException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.HttpLanguage;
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
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.Template;
import org.webmacro.servlet.HandlerException;
import org.webmacro.servlet.WebContext;

@Controller
public class InvalidLicenseDomainHandler implements DomainHandler, ProcessRequest {
	private static Logger _cat = LoggerFactory.getLogger(InvalidLicenseDomainHandler.class);
	@Autowired
	private Application _app = null;
	private AppMenu _appMenu = null;
	@Autowired
	private DomainIF _domainIF = null;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private FileUtil _fileUtil = null;
	private AppConstants _appConstants = AppConstants.getInstance();
	private AppUtil _appUtil = AppUtil.getInstance();
	/**
	 * Stores attributes for each domain; this handler reads and writes the Company, User and
	 * Language attributes.
	 */
	@Autowired
	private VirtualSession _virtualSession = null;
	/**
	 * Maps a command name to its ProcessRequest.
	 */
	@Autowired
	@Qualifier("ADMIN")
	private RequestDispatchManager _rm = null;
	@Autowired
	private FileUtil fileUtil;
	@Autowired
	private UserIF userIF = null;

	public InvalidLicenseDomainHandler() {
	}

	public String getName() { return "InvalidLicenseDomainHandler";}

	public Template processDomainRequest(WebContext cont)
		throws SkipTemplateException, BadRequestException, HandlerException {
		HttpServletResponse res = cont.getResponse();
		HttpServletRequest req = cont.getRequest();
		Domain domain = TMWMUtil.getDomain(cont);
		try {
			String commandPath = TMWMUtil.getCommandName(cont);
			// With no command, a bare domain request still reaches the invalid-license page.
			if (commandPath.length() == 0) commandPath = "invalid_license";
			MenuItem menuItem = _appMenu.getMenuItem(commandPath);
			ProcessRequest processRequest = _rm.getProcessRequest(commandPath);
			// A missing menu item only produces warnings, and processing goes on to the process
			// request.
			if (menuItem == null) {
				if (commandPath.length() > 0)
					_cat.warn("no menu item for command " + commandPath);
				if (processRequest != null)
					_cat.warn("empty menu item has non-empty process request " + commandPath);
			} 
			// Setup comes before toProcess, so the company, user, roles and language are already
			// in the context when the process request runs.
			setupProcessEnv(cont);
			TMWMUtil.setMenuTag(cont, commandPath);
			// This is only the default, because the template is chosen from whatever main page the
			// context holds after toProcess.
			TMWMUtil.setMainPage(cont, "invalid_license");
			TMWMUtil.setProcessCommand(cont, commandPath);
			processRequest.toProcess(cont);
			HttpLanguage lang = TMWMUtil.getLanguage(cont);
			// The language is normally set by setupProcessEnv; if it is absent, it is worked out
			// again without a company.
			if (lang == null) lang = computeHttpLangauge(cont, domain, (Company) null);
			String encoding  = lang.getEncoding();
			String compatibleEncoding = lang.getEncoding();
			String twBig5 =  "BIG5";
			// For main-entry when the domain sets no language, UTF-8 replaces the language's own
			// encoding in the charset.
			if (TMWMUtil.getMainPage(cont).equals("main-entry") && domain.getHttpLanguage() == null) {
				encoding = "UTF-8";
			}
			String contentType = TMWMUtil.getContentType(cont);
			res.setContentType(contentType + "; charset=" + encoding);
			String mainPage = TMWMUtil.getMainPage(cont);
			Template t = CtuWMUtil.checkTemplate(cont, mainPage);
			if (t == null) throw new HandlerException("Page " + mainPage + " not found");
			return t;
		} catch (Exception e) {
			try {
				_cat.warn("process exception");
				return null;
			} catch (Exception e2) {
				_cat.warn("unexpected exception", e2);
				throw new HandlerException(e2.getMessage());
			}
		}
	}

	public void toProcess(WebContext cont)
		throws SkipTemplateException, ServerException {
		// When this handler serves as the process request itself, it selects the invalid_license
		// display with home for both remaining arguments.
		TMWMUtil.setDisplay(cont, "invalid_license", "home", "home");
	}

	private void setupProcessEnv(WebContext cont) throws BadRequestException, Exception {
		HttpServletRequest req = cont.getRequest();
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		setupBasicEnv(cont);
		Company company = null;
		// If the session update fails, the domain's single company is still looked up as far as
		// possible and put in the context, and then the original exception is rethrown.
		try {
			_virtualSession.updateSession(cont, domainID);
		} catch (Exception e) {
			try {
				company = companyIF.getCompanyFromSingleCompanyDomain(domain, null);
			} catch (Exception e2) {
			}
			TMWMUtil.setCompany(cont, company);
			throw e;
		}
		// A company cached in the session is reloaded by its ID within this domain; if it no
		// longer exists, IllegalStateException ends the request.
		company = (Company) _virtualSession.getAttribute(cont, domainID, "Company");
		if (company != null) {
			company = companyIF.findCompany(domainID, company.getCompanyId());
			if(company == null ){
				throw new IllegalStateException();
			}
		} else {
			// When the session holds no company, the domain's single company, if there is one, is
			// looked up and cached in the session.
			company = companyIF.getCompanyFromSingleCompanyDomain(domain, null);
			if (company != null) {
				_virtualSession.setAttribute(cont, domainID, "Company", company);
			}
		}
		TMWMUtil.setCompany(cont, company);
		// A session user is likewise reloaded by user key under the resolved company, and a user
		// that has disappeared raises IllegalStateException.
		User user = (User) _virtualSession.getAttribute(cont, domainID, "User");
		if(user != null){
			user = userIF.getUserByUserKey(company, user.getUserKey());
			if(user == null ){
				throw new IllegalStateException();
			}
		}
 		TMWMUtil.setUser(cont, user);
		// Without a user, the application's default roles apply.
		if(user != null)
			TMWMUtil.setRoles(cont, user.getComputedRoles());
		else {
			TMWMUtil.setRoles(cont, _app.getAppRoles().getDefaultRoles());
		}
		DisplayPreferences.getDisplayPreferences(cont, _virtualSession);
		computeHttpLangauge(cont, domain, company);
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
		// HTTP is built on this domain's own name, while the HTTPS base uses the common server
		// name and switches to plain http when HTTPS is disabled.
		String http = "http://" + domain.getDomainName() + _app.getHttpPortPath();
		String basHttps;
		if (_app.isHTTPSEnabled()) {
			basHttps =  "https://" + _app.getCommonServerName() + _app.getHttpsPortPath();
		} else {
			basHttps = "http://" + _app.getCommonServerName() + _app.getHttpPortPath();
		}
		// HTTPS adds the domain ID to the common-server base; BasHTTPS keeps the base on its own.
		String https = basHttps + "/" + domainID;
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("BasHTTPS", basHttps);
		TMWMUtil.setCHTTP(cont, https);
	}

	/**
	 * Order of precedence: the company's language, then the domain's language, then one chosen
	 * from the request using the session's Language attribute as the preference.
	 */
	private HttpLanguage computeHttpLangauge(WebContext cont, Domain domain, Company company){
		String domainID = domain.getDomainID();
		HttpLanguage lang = null;
		HttpLanguage oldLang = domain.getHttpLanguage();
		if (company != null) {
			lang = company.getHttpLanguage();
		} else if (oldLang != null) {
			lang = oldLang;
		} else {
			// US stays as the preference only if reading the session attribute throws.
			oldLang = HttpLanguage.getUS();
			try {
				oldLang = (HttpLanguage) _virtualSession.getAttribute(cont, domainID, "Language");
			} catch (Exception e) {
			}
			lang = HttpLanguage.getHttpLanguage(cont.getRequest(), oldLang);
			if (lang == null) lang = HttpLanguage.getUS();
			try {
				// This compares references, so the session is written only when a different
				// language object was chosen; write failures are ignored.
				if (lang != oldLang)
					_virtualSession.setAttribute(cont, domainID, "Language", lang);
			} catch (Exception e) {
			}
		}
		TMWMUtil.setLanguage(cont, lang);
		int companyKey = company.getCompanyKey();
		// The message bundle is loaded for the chosen locale and this company's key.
		CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", lang.getLocale(), companyKey);
		TMWMUtil.setResourceBundle(cont, rb);
		return lang;
	}

	/**
	 * Turns a command path ending in .html or .htm into the command name html.
	 */
	private static void checkHTMLRequest(final WebContext cont) {
		String commandPath = TMWMUtil.getCommandPath(cont);
		if (commandPath.endsWith(".html") || commandPath.endsWith(".htm"))
			TMWMUtil.setCommandName(cont, "html");
	}

}
