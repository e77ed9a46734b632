package com.fenmetia.tm.servlet;

import com.fenmetia.framework.common.CtuPluginResourceBundle;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Menu;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppRoles;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;

import java.io.BufferedWriter;
import java.util.Locale;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.UriBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

/**
 * Utility class for WebMacro
 */
public class TMWMUtil extends CtuWMUtil {

	private static final Logger LOG = LoggerFactory.getLogger(TMWMUtil.class);

	public static final String URL_DOMAIN = "Domain";

	public static Application getApplication(Context cont) {
		return (Application)cont.get("Application");
	}

	public static void setCHTTP(Context cont, String chttp) {
		cont.put("CHTTP", chttp);
	}
	
	public static String getCHTTP(Context cont) {
		return (String)cont.get("CHTTP");
	}

	public static void setDomain(Context cont, Domain domain) {
		cont.put(URL_DOMAIN, domain);
	}

	public static Domain getDomain(Context cont) {
		return (Domain)cont.get(URL_DOMAIN);
	}

	public static void setUser(Context cont, User user) {
		cont.put("User", user);
	}
	
	public static User getUser(Context cont) {
		return (User)cont.get("User");
	}

	public static void setRoles(Context cont, Roles roles) {
		cont.put("Roles", roles);
	}

	public static Roles getRoles(Context cont) {
		return (Roles)cont.get("Roles");
	}

	/**
	 * Key is the simple class name, "AppRoles". setMenu and setCompany likewise use "Menu" and
	 * "Company".
	 */
	public static void setAppRoles(Context cont, AppRoles appRoles) {
		cont.put(AppRoles.class.getSimpleName(), appRoles);
	}

	public static void setMenu(Context cont, Menu menu) {
		cont.put(Menu.class.getSimpleName(), menu);
	}

	public static Menu getMenu(Context cont) {
		return (Menu)cont.get(Menu.class.getSimpleName());
	}

	public static void setCompany(Context cont, Company company) {
		cont.put(Company.class.getSimpleName(), company);
	}

	public static Company getCompany(Context cont) {
		return (Company)cont.get(Company.class.getSimpleName());
	}

	/**
	 * The user's language is updated only if a user is already in the context, so call setUser
	 * first.
	 */
	public static void setLanguage(Context cont, HttpLanguage language) {
		cont.put("Language", language);

        User user = TMWMUtil.getUser(cont);
        if(user!=null) {
        	user.setLanguage(language);
        }
	}

	public static HttpLanguage getLanguage(Context cont) {
		return (HttpLanguage)cont.get("Language");
	}

	/**
	 * Requires setLanguage to have run. A missing language fails on the null.
	 */
	public static Locale getLocale(Context cont) {
		HttpLanguage lang = TMWMUtil.getLanguage(cont);
		return lang.getLocale();
	}

	public static String getEncoding(Context cont) {
		HttpLanguage lang = TMWMUtil.getLanguage(cont);
		return lang.getEncoding();
	}

	public static void setResourceBundle(Context cont, CtuResourceBundle rb) {
		cont.put("RB", rb);
	}

	public static CtuResourceBundle getResourceBundle(Context cont) {
		return (CtuResourceBundle)cont.get("RB");
	}

	public static void setPluginResourceBundle(Context cont, CtuPluginResourceBundle prb) {
		cont.put("PRB", prb);
	}

	/**
	 * Stored under both "FS" and the class simple name "FormSetting". getFormSetting reads only
	 * "FS".
	 */
	public static void setFormSetting(Context cont, FormSetting fs) {
		cont.put("FS", fs);

		//It doesn't make sense to overwrite by using setFormSetting, but used only by legacy code.
		cont.put(FormSetting.class.getSimpleName(), fs);
	}

	public static FormSetting getFormSetting(Context cont) {
		return (FormSetting)cont.get("FS");
	}

	/**
	 * String.valueOf(null) gives "null", so a missing attribute counts as false. Only "Y" or "y"
	 * count as true.
	 */
	public static boolean isLdap(Context cont) {
		return "Y".equalsIgnoreCase(String.valueOf((Object)cont.get("isLdap")));
	}

	/**
	 * get the FormSetting. If the FormSetting has not been initialized,
	 * create a new one.
	 *
	 * @param cont WebContext
	 * @param <T> the generic FormBean type
	 * @return a FormSetting
	 */
	@SuppressWarnings({"RedundantCast", "unchecked"})
	public static <T extends FormBean> FormSetting<T> tryGetFormSetting(WebContext cont) {
		// A FormSetting created here is not put into the context, so every call without one builds
		// a new one.
		FormSetting<T> fs = (FormSetting<T>) getFormSetting(cont);
		if (fs == null) {
			fs = new FormSetting<>(cont.getRequest());
		}
		return fs;
	}

	/**
	 * create a new FormSetting
	 *
	 * @param cont WebContext
	 * @param <T> the FormBean type
	 * @return a new FormSetting
	 */
	public static <T extends FormBean> FormSetting<T> newFormSetting(WebContext cont) {
		return new FormSetting<T>(cont.getRequest());
	}

	/**
	 * create a new FormSetting. The resulting FormSetting will trimmed or not depends on 'trim' flag.
	 *
	 * @param cont WebContext
	 * @param trim if trim the request strings or not
	 * @param <T> generic type FormBean
	 * @return a new FormSetting
	 */
	public static <T extends FormBean> FormSetting<T> newFormSetting(WebContext cont, boolean trim) {
		return new FormSetting<T>(cont.getRequest(), trim);
	}

	public static <T extends FormBean> FormSetting<T> newFormSetting(WebContext cont, String... paramNamesToRetrieve) {
		return new FormSetting<T>(cont.getRequest(), paramNamesToRetrieve);
	}

	public static void setProject(Context cont, Project project) {
		cont.put("Project", project);
	}

	public static Project getProject(Context cont) {
		return (Project)cont.get("Project");
	}

	public static MemberProjRole getUserProjRole(Context cont) {
		return ((MemberProjRole)cont.get("UserProjRole"));
	}

	public static void setProcessCommand(Context cont, String cmd) {
		cont.put("ProcessCommand", cmd);
	}

	public static String getProcessCommand(Context cont) {
		return (String)cont.get("ProcessCommand");
	}

	public static DisplayPreferences getDisplayPreferences(Context cont) {
		return (DisplayPreferences)cont.get(DisplayPreferences.class.getSimpleName());
	}

	/**
	 *
	 * @param cont          WebContext
	 * @param buttonindex	button index in template
	 * @param name			button name in HTML
	 * @param cmd			the process command of the button
	 * @param attrName		name of any extra attribute that needs inside the button
	 * @param attrValue		value of any extra attribute that needs inside the button
	 * @param onSubmit 		the 'onSubmit' value of the button.
	 *                      If onSubmit is null, this button will have no 'onSubmit' attribute.
	 */
	public static void setDoneButton(Context cont, int buttonindex, String name, String cmd,
			String attrName, String attrValue, String onSubmit) {
		// A null command only logs a warning, and no button is placed in the context.
		if(cmd==null) {
			LOG.warn("setDoneButton: cmd cannot be null");
			return;
		}

		// Key is "Button" plus the index, e.g. index 2 gives "Button2". Reusing an index replaces
		// the earlier button.
		cont.put("Button" + buttonindex, new HtmlButton(name, cmd, attrName, attrValue, onSubmit));
	}

	public static void setDoneButton(Context cont, int buttonindex,
	                                 String name, String cmd, String attrname, String attrValue) {
		setDoneButton(cont, buttonindex, name, cmd, attrname, attrValue, null);
	}

	/**
	 * @param cont    WebContext
	 * @param buttonindex  button index in template
	 * @param name 	  button name in HTML
	 * @param cmd    the process command of the button
	 * @see com.fenmetia.tm.servlet.TMWMUtil#setDoneButton(org.webmacro.Context, int, String, String, String, String)
	 */
	public static void setDoneButton(Context cont, int buttonindex, String name, String cmd) {
		setDoneButton(cont, buttonindex, name, cmd, null, null, null);
	}

	/**
     * @param cont	  WebContext
     * @param messages the validation messages
	 */
	public static void setValidationMessages(Context cont, Object[] messages) {
		cont.put("ValidationMessages", messages);
	}

	public static void setValidationMessage(Context cont, String msg) {
		Object[] messages = new ValidationMessage[]{new ValidationMessage(msg)};
		TMWMUtil.setValidationMessages(cont, messages);
	}

	public static void setValidationMessageWithArgs(Context cont, String msg, String... args) {
		Object[] messages = new ValidationMessage[]{new ValidationMessage(msg, args)};
		TMWMUtil.setValidationMessages(cont, messages);
	}

	public static void setDoneMessage(Context cont, String msg) {
		cont.put("DoneMsg", msg);
		CtuWMUtil.setDisplay(cont, null, null, "done");
	}

	public static void setDoneMessage(Context cont, String msg, String subpage) {
		cont.put("DoneMsg", msg);
		// A null subpage falls back to the "done" page. Otherwise the given subpage is shown with
		// the same message.
		if(subpage==null) {
			setDoneMessage(cont, msg);
		} else {
			CtuWMUtil.setDisplay(cont, null, null, subpage);
		}
	}

	/**
	 * Add the notification message as a query parameter to the URL.
	 *
	 * @param url   the URL without or with any query parameters
	 * @param msg   the notification message
	 * @return	the URL with a new query parameter
	 */
	public static String buildNotificationUrl(String url, String msg) {
		// Existing query parameters are kept, and the message is encoded, e.g. "/a?x=1" with "ok"
		// gives "/a?x=1&notifyMsg=ok". Non-ASCII characters come out percent-escaped.
		return  UriBuilder.fromUri(url).queryParam("notifyMsg", msg).build().toASCIIString();
	}

	public static CtuResourceBundle getBundle(Context cont){
		Company company = TMWMUtil.getCompany(cont);
		// Requires a Company in the context. The bundle is chosen by the company key together with
		// the locale.
		int companyKey = company.getCompanyKey();
		return CtuResourceBundle.getCtuResourceBundle("message", CtuWMUtil.getLocale(cont), companyKey);
	}

	public static boolean noCookieBreak(WebContext cont) {
		// A true result means the session was dropped and the warning page is set up, so the
		// caller should stop normal processing.
		if(!CtuWMUtil.seeCookies(cont)) {
			try {LOG.debug("noCookieBreak(): req has no cookies");
				cont.getSession().invalidate();
			} catch(Exception e) {}	//avoid session being invalidated TWICE

			CtuWMUtil.setWarning(cont, "msg.validation.no_cookie");
			CtuWMUtil.setDisplay(cont, null, null, "warning");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param webContext		webContext
	 * @param ve				ValidationException
	 * @param isAjaxFileUpload javascript & dialog ajax submit file upload
	 * @param responseData		extra response data, may be null
	 * @throws com.fenmetia.framework.common.ServerException ServerException
	 */
	public static void setResponseDataToJSONType(WebContext webContext, ValidationException ve, boolean isAjaxFileUpload, JSONObject responseData) throws ServerException, SkipTemplateException {

		CtuResourceBundle rb = TMWMUtil.getResourceBundle(webContext);
		HttpServletResponse response = webContext.getResponse();
		String contentType = "application/json; charset=UTF-8";
		// Ajax file uploads get the same JSON body, but labelled text/html.
		if (isAjaxFileUpload) {
			contentType = "text/html; charset=UTF-8";
		}

		response.setContentType(contentType);
		// Keeps the JSON result from being served from a cache.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(response.getWriter());

			// A passed-in object is modified in place. Its "isOK" and "msg" keys are overwritten.
			if (responseData == null) {
				responseData = new JSONObject();
			}

			// "N" only when there is an exception that holds messages. A null exception or an
			// empty one both give "Y".
			responseData.put("isOK", ve != null && ve.hasMessage() ? "N" : "Y");
			responseData.put("msg", produceValidationExceptionMessages(rb, ve));

			bufferedWriter.write(responseData.toString());
			bufferedWriter.flush();
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception ex) {
			try {
				// sendError can fail once the response is committed. That failure is ignored so
				// the original cause is what gets rethrown.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception _e) {}

			throw new ServerException("Set Response Data To JSON Type failed!", ex);
		} finally {
			TMServerUtil.closeQuietly(bufferedWriter);
		}

		// Even after a successful write this always throws, so callers never return normally. The
		// exception tells the caller to skip template rendering because the body is already
		// written.
		throw new SkipTemplateException();
	}


	/**
	 * Returns an empty array when there is no error or no bundle. Messages with arguments get no
	 * label. Other messages are prefixed with a non-blank trimmed label, e.g. label "Email" and
	 * text "is required" give "Email : is required".
	 */
	public static JSONArray produceValidationExceptionMessages(CtuResourceBundle rb, ValidationException ve) {

		boolean hasError = ve != null && ve.hasMessage();
		JSONArray msgList = new JSONArray();
		if (hasError && rb != null) {
			StringBuilder resultMsg = null;
			for (ValidationMessage msg : ve.getMessages()) {
				resultMsg = new StringBuilder();
				if (msg.hasArguments()) {
					msgList.put(rb.getStringWithArgs(msg.getMessage(), msg.getArguments()));
				} else {
					String warningInputLabel = msg.computeDisplayName(rb);
					if(warningInputLabel!=null && (warningInputLabel=warningInputLabel.trim()).length() > 0) {
						resultMsg.append(warningInputLabel).append(" : ");
					}

					resultMsg.append(rb.getString(msg.getMessage()));
					msgList.put(resultMsg.toString());
				}

			}

		}

		return msgList;
	}

	/**
	 * @param webContext		webContext
	 * @param ve				ValidationException
	 * @throws com.fenmetia.framework.common.ServerException ServerException
	 */
	public static void setResponseDataToJSONType(WebContext webContext, ValidationException ve) throws ServerException, SkipTemplateException {
		setResponseDataToJSONType(webContext, ve, false, null);
	}


	/**
	 * 取得存檔後 代表檔案的一個Object
	 *
	 * @param fs             FormSetting<?>
	 * @param saveInFolder   儲存到哪
	 * @return 檔案
	 * @throws ValidationException 檔案限制錯誤
	 * @throws ServerException ServerException
	 */
	public static UploadedFile getUploadedFile(FormSetting<?> fs, String saveInFolder) throws ValidationException, ServerException {
		try {
			// Each call hands a fresh random UUID to getUploadedFile. A size-limit failure becomes
			// a ValidationException so it is reported like any other form error.
			String uuid = UUID.randomUUID().toString();
			return fs.getUploadedFile(saveInFolder, uuid);
		} catch (FileSizeLimitException fsl) {
			throw fsl.toValidationException();
		}
	}

	/**
	 * @param user                  User object
	 * @param validationException   ValidationException
	 * @return the JSON string, with isOK N - Not OK
	 *         Y - OK
	 * @throws com.fenmetia.framework.common.ServerException ServerException
	 * @throws com.fenmetia.framework.servlet.SkipTemplateException SkipTemplateException
	 */
	public static String setResponseDataToJSONType(User user, ValidationException validationException) throws ServerException, SkipTemplateException {

		// Requires a non-null user. Unlike the WebContext overloads, this returns the JSON text
		// instead of writing it.
		CtuResourceBundle rb = user.getResourceBundle();
		BufferedWriter bufferedWriter = null;
		try {

			JSONObject responseData = new JSONObject();
			boolean hasError = validationException != null && validationException.hasMessage();
			responseData.put("isOK", hasError ? "N" : "Y");
			JSONArray msgList = produceValidationExceptionMessages(rb, validationException);
			responseData.put("msg", msgList);

			return responseData.toString();
		} catch (Exception ex) {
			throw new ServerException("Set Response Data To JSON Type failed!", ex);
		} finally {
			TMServerUtil.closeQuietly(bufferedWriter);
		}
	}

	public static void responseForbiddenWithMsg(WebContext cont, String error) throws SkipTemplateException {
		setWarning(cont, error);
		// The status is 403, yet the warning page is still rendered as the response body.
		cont.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
		setDisplay(cont, null, null, "warning");
	}

}//EO TMWMUtil
