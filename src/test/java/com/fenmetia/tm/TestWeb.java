package com.fenmetia.tm;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockPart;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.InvalidLicenseDomainHandler;
import com.fenmetia.tm.servlet.SimpleDomainHandler;
import com.fenmetia.tm.servlet.TMAdminDomainHandler;
import com.fenmetia.tm.servlet.TMAspDomainHandler;
import com.fenmetia.tm.servlet.TMServlet;

/**
 * The web side of the program as it stands once Application.start() has passed the licence checks
 * (TestContext): the servlet context holds what WebApplication puts there, the domain handlers are
 * registered and TMServlet is initialised. An instance is a browser: it keeps its session between requests, which
 * it sends to TMServlet as the container does (host CommonServerName, path /domainID/command/arg).
 */
public final class TestWeb {
	/** Every optional module of a company (the options codes that CompanyIFImpl writes). */
	public static final String ALL_MODULES = "1000,1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012,"
			+ "1015,1016,1017,1018,1019,1020,1021,1022,1023";
	private static MockServletContext servletContext;
	private static TMServlet servlet;

	private MockHttpSession session;

	/** The page that came back (after redirects within the site): status, content type, body, and where a redirect out of the site points. */
	public static final class Page {
		public final int status;
		public final String contentType;
		public final String body;
		public final String redirect;
		public final byte[] bytes;

		Page(MockHttpServletResponse r) throws Exception {
			status = r.getStatus();
			contentType = r.getContentType();
			bytes = r.getContentAsByteArray();
			body = new String(bytes, StandardCharsets.UTF_8);
			redirect = r.getRedirectedUrl();
		}

		@Override
		public String toString() {
			return status + " " + contentType + "\n" + body;
		}
	}

	/** Stands the program where it is after a start that passed the checks; once per JVM. */
	public static synchronized void start() throws Exception {
		if (servlet != null) {
			return;
		}
		ApplicationContext ctx = TestContext.context();
		DomainIF domainIF = ctx.getBean(DomainIF.class);

		Application app = ctx.getBean(Application.class);
		servletContext = new MockServletContext();
		servletContext.setAttribute("Application", app);
		servletContext.setAttribute("CommonServerName", app.getCommonServerName());
		servletContext.setAttribute("ShowWebMacroError", app.showWebMacroError() ? "true" : "false");
		servletContext.setAttribute("VirtualSession", ctx.getBean(VirtualSession.class));
		HashMap<String, DomainHandler> handlers = new HashMap<>();
		handlers.put("INVALID_LICENSE", ctx.getBean(InvalidLicenseDomainHandler.class));
		handlers.put("WEB", ctx.getBean(SimpleDomainHandler.class));
		handlers.put("TM_ASP", ctx.getBean(TMAspDomainHandler.class));
		handlers.put("TM_ADMIN", ctx.getBean(TMAdminDomainHandler.class));
		domainIF.setDomainHandlers(handlers);

		TMServlet s = new TMServlet();
		s.init(new MockServletConfig(servletContext, "tm"));
		servlet = s;
	}

	/**
	 * A company site: a TM_ASP domain and a company in it with every module on (its administrator
	 * is admin / 12345; fields name, value, ... add to or replace the company form's), and the licence
	 * terms for it as LicenseIFImpl hands them per company.
	 */
	public static Company newCompany(String domainID, String... fields) throws Exception {
		start();
		TestContext.bean(DomainDaoIF.class).createDomain(domainID, domainID, "TM_ASP", "us", "7", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", domainID + " Co");
		fs.put("language_support", "7");
		fs.put("named_user_limit", "100");
		fs.put("floating_user_limit", "100");
		fs.put("options", ALL_MODULES);
		for (int i = 0; i < fields.length; i += 2) {
			fs.put(fields[i], fields[i + 1]);
		}
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID(domainID), fs));
		TestContext.handLicenceTerms(company);
		return company;
	}

	/**
	 * A project of the company made by ProjectIF.createProject as the admin (its owner); a web
	 * request selects it with the field pkey.
	 */
	public static int newProject(Company company, String name) throws Exception {
		UserIF userIF = TestContext.bean(UserIF.class);
		FormSetting<?> fs = new FormSetting<>();
		fs.put("proj_name", name);
		fs.put("proj_owner_id", "admin");
		return TestContext.bean(ProjectIF.class).createProject(userIF.getUserByUserID(company, "admin"), company, fs);
	}

	/** GET /domainID/command[/arg] with query fields name, value, ... */
	public Page get(String path, String... fields) throws Exception {
		return send(request("GET", path, fields));
	}

	/** POST of a form to /domainID/command[/arg] with fields name, value, ... */
	public Page post(String path, String... fields) throws Exception {
		return send(request("POST", path, fields));
	}

	/** POST of a multipart form with one uploaded file in the field fileField. */
	public Page upload(String path, String fileField, String fileName, byte[] content, String... fields)
			throws Exception {
		MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest(servletContext);
		prepare(req, path, fields);
		req.setContentType("multipart/form-data; boundary=tm");
		for (int i = 0; i < fields.length; i += 2) {
			req.addPart(new MockPart(fields[i], fields[i + 1].getBytes(StandardCharsets.UTF_8)));
		}
		MockPart file = new MockPart(fileField, fileName, content);
		// A browser sends each file part with the content type it knows for the file's name.
		String type = java.net.URLConnection.guessContentTypeFromName(fileName);
		file.getHeaders().setContentType(org.springframework.http.MediaType.parseMediaType(type == null ? "application/octet-stream" : type));
		req.addPart(file);
		return send(req);
	}

	/**
	 * The fields a browser sends with the form of the page that posts to action: its hidden inputs and its checked
	 * radio buttons, name, value, ..., with the field name set to value.
	 */
	public static String[] formFields(String body, String action, String name, String value) {
		String form = body.substring(body.indexOf("action=\"" + action + "\""));
		java.util.regex.Matcher field = java.util.regex.Pattern.compile("<input type=\"(hidden|radio)\" name=\"(\\w+)\" value=\"([^\"]*)\"( checked)?>")
				.matcher(form.substring(0, form.indexOf("</form>")));
		java.util.List<String> fields = new java.util.ArrayList<>();
		while (field.find()) {
			if (field.group(1).equals("hidden") || field.group(4) != null) {
				fields.add(field.group(2));
				fields.add(field.group(2).equals(name) ? value : field.group(3));
			}
		}
		return fields.toArray(new String[0]);
	}

	/** What a browser sends of the form that posts to action when nothing is changed: its fields, checked boxes and chosen options. */
	public static String[] asShown(String body, String action) {
		java.util.List<String> fields = new java.util.ArrayList<>();
		for (org.jsoup.Connection.KeyVal field : ((org.jsoup.nodes.FormElement) org.jsoup.Jsoup.parse(body).selectFirst("form[action=" + action + "]")).formData()) {
			fields.add(field.key());
			fields.add(field.value());
		}
		return fields.toArray(new String[0]);
	}

	/** login then do_login with company, user and password; the session keeps the user. */
	public Page login(Company company, String userID, String password) throws Exception {
		get("/" + company.getDomainId() + "/login");
		return post("/" + company.getDomainId() + "/do_login", "company_id", company.getCompanyId(), "user_id",
				userID, "password", password, "doc_server", "doc_server_selection_default");
	}

	public MockHttpSession session() {
		return session;
	}

	private MockHttpServletRequest request(String method, String path, String... fields) {
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, method, path);
		prepare(req, path, fields);
		if ("POST".equals(method)) {
			req.setContentType("application/x-www-form-urlencoded");
		}
		return req;
	}

	private void prepare(MockHttpServletRequest req, String path, String... fields) {
		// A query string written into the path is sent as the browser sends it: its fields are request parameters.
		int q = path.indexOf('?');
		if (q >= 0) {
			req.setQueryString(path.substring(q + 1));
			for (String pair : path.substring(q + 1).split("&")) {
				if (!pair.isEmpty()) {
					int e = pair.indexOf('=');
					req.addParameter(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), StandardCharsets.UTF_8),
							e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
				}
			}
			path = path.substring(0, q);
		}
		req.setRequestURI(path);
		req.setServletPath(path);
		req.setServerName(servletContext.getAttribute("CommonServerName").toString());
		req.setServerPort(8080);
		req.setRemoteAddr("127.0.0.1");
		req.setCharacterEncoding("UTF-8");
		req.addHeader("Accept-Language", "en-US");
		req.addHeader("User-Agent", "Mozilla/5.0 (TestWeb)");
		for (int i = 0; i < fields.length; i += 2) {
			req.addParameter(fields[i], fields[i + 1]);
		}
		// A browser's first request comes without a session: the container makes one, new to the servlet. Later
		// requests send back the session cookie it was given, and the container hands them that session.
		if (session != null) {
			req.setCookies(new javax.servlet.http.Cookie("JSESSIONID", session.getId()));
			req.setSession(session);
		}
	}

	private Page send(HttpServletRequest req) throws Exception {
		start();
		TestContext.handLicenceTerms(null);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		resp.setCharacterEncoding("UTF-8");
		servlet.service(req, resp);
		// the session the request ended with (none once it was invalidated)
		session = (MockHttpSession) req.getSession(false);
		String target = resp.getRedirectedUrl();
		if (target != null && (target.startsWith("/") || target.startsWith("http://" + req.getServerName()))) {
			// The browser follows a redirect within the site with a GET, its query string included.
			java.net.URI uri = java.net.URI.create(target);
			return get(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		}
		return new Page(resp);
	}
}
