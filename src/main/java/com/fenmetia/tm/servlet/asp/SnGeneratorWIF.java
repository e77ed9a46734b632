/*
 * Serves the administration pages and AJAX calls for a company's numbering schemes: list, add
 * form, create, view, edit form, update, delete and serial reset. Each handler reads a
 * FormSetting, either the one forwarded in the context or a fresh one built from request
 * parameters, and most handlers demand an admin user. Form fields and the stored scheme pattern
 * are converted both ways through NumberingSchemeHelper. Every write to SnGeneratorIF is wrapped
 * in a closure, with a JoinPoint built from the static parts below, and run via TransRetryAspect.
 * A ValidationException either forwards back to the form with messages or is returned as JSON for
 * AJAX calls.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.numbering.NumberingGenerator;
import com.fenmetia.tm.data.numbering.NumberingSchemeHelper;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SnGeneratorWIF {
    
	private Logger _cat = LoggerFactory.getLogger(this.getClass());
	/**
	 * Page section that the admin handlers pass to setDisplay; the view handler passes null
	 * instead.
	 */
	private static final String SYS_ADMIN_PAGE = "admin";
	/**
	 * Default for a missing scheme_key in ajaxResetSn. The other handlers use the same -1 as a
	 * literal and pass it on to the service as is.
	 */
	public static final int INVALID_NUM = -1;
	
	@Autowired
	private VirtualSession session;
	
	/**
	 * Dispatcher under the ASP qualifier. Handlers are registered with it at startup, and
	 * validation failures are forwarded through it.
	 */
	@Autowired
	@Qualifier("ASP")	
	private RequestDispatchManager rm;

	/**
	 * Service behind every scheme read and write; writes go through it only inside the closures.
	 */
	@Autowired
	private SnGeneratorIF _snGeneratorIF = null;

	/**
	 * Used only to find the company's document center project when labelling project names.
	 */
	@Autowired
	private ProjectIF projectIF;
	
	// join points of the SnGeneratorIF calls that run through TransRetryAspect
	private static JoinPoint.StaticPart resetSnCall;
	private static JoinPoint.StaticPart createSchemeCall;
	private static JoinPoint.StaticPart updateSchemeCall;
	private static JoinPoint.StaticPart deleteSchemeCall;
	
	static {
		// Built once per class load. Each static part records an SnGeneratorIF method signature,
		// which Factory.makeJP later combines with this, the service target and the call's
		// arguments.
		Factory factory = new Factory("SnGeneratorWIF.java", SnGeneratorWIF.class);
		resetSnCall = factory.makeSJP("method-call",
				factory.makeMethodSig("401", "restNumberingSchemeSn", "com.fenmetia.tm.server.SnGeneratorIF",
				"com.fenmetia.tm.data.Company:int", "arg0:arg1", "", "int"), 113);
		createSchemeCall = factory.makeSJP("method-call",
				factory.makeMethodSig("401", "createNumberingScheme", "com.fenmetia.tm.server.SnGeneratorIF",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.NumberingScheme", "arg0:arg1",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"com.fenmetia.tm.data.NumberingScheme"), 159);
		updateSchemeCall = factory.makeSJP("method-call",
				factory.makeMethodSig("401", "updateNumberingScheme", "com.fenmetia.tm.server.SnGeneratorIF",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.NumberingScheme", "arg0:arg1", "", "int"), 207);
		deleteSchemeCall = factory.makeSJP("method-call",
				factory.makeMethodSig("401", "deleteNumberingScheme", "com.fenmetia.tm.server.SnGeneratorIF",
				"com.fenmetia.tm.data.Company:int", "arg0:arg1", "", "int"), 256);
	}
	
	/**
	 * Runs after injection, so rm is already set. The keys registered here are also the forward
	 * targets after validation failures and the done button's target.
	 */
	@PostConstruct
   	private void registerRequests() {
		
		rm.registerProcessRequest("sngen_sys_setup", new ProcessRequest() {
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					listNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_add_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws ServerException {
					addNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_do_add_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_view_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws ServerException {
					viewNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_edit_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws ServerException {
					updateNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_do_edit_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_ajax_delete_sngen", new ProcessRequest() {
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					ajaxDeleteNumberingScheme(cont);
				}
			});
		
		rm.registerProcessRequest("sngen_ajax_reset_sn", new ProcessRequest() {
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					ajaxResetSn(cont);
				}
			});
		
	}
	
	/**
	 * 連號流水號歸零
	 * @param cont
	 * @throws SkipTemplateException
	 * @throws ServerException
	 */
	private void ajaxResetSn(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = getFormSetting(cont);
		// A missing scheme_key yields INVALID_NUM, which is passed to the service as is.
		int schemeKey = fs.getInt("scheme_key", INVALID_NUM);
		
		// Checked before the reset, so a non-admin gets AccessViolationServerException and nothing
		// is written.
		isAdminOrThrow(TMWMUtil.getUser(cont));
		
		// The join point and the closure state carry the same target and arguments. The state
		// order must match what RestNumberingSchemeSnClosure.run casts.
		JoinPoint point = Factory.makeJP(resetSnCall, this, _snGeneratorIF, company, Conversions.intObject(schemeKey));
		proceedWithRetry(new RestNumberingSchemeSnClosure(
				new Object[] { this, _snGeneratorIF, company, Conversions.intObject(schemeKey), point }));
		
		// The count returned by the reset is discarded; a null payload reports success.
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	private void listNumberingScheme(WebContext cont) throws SkipTemplateException, ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = getFormSetting(cont);
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = user.getResourceBundle();
		
		isAdminOrThrow(user);
		
		// Builds one bean per scheme. Each bean build queries the used project schemes again, so
		// the cost grows with the number of schemes.
		List<NumberingScheme> schemes = _snGeneratorIF.getNumberingSchemes(companyKey);
		List<NumberingSchemeBean> schemeBeans = new ArrayList<>();
		for (NumberingScheme scheme : schemes) {
			schemeBeans.add(getNumberingSchemeBean(companyKey, scheme, rb));
		}
		cont.put("scheme_list", schemeBeans);
		
		// The form setting is put back into the context along with the list.
		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDisplay(cont, null, SYS_ADMIN_PAGE, "sngen_sys_setup");
	}
	
	private void addNumberingScheme(WebContext cont) throws ServerException {
		
		FormSetting fs = getFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		
		isAdminOrThrow(user);
		
		// Create and edit share the sngen_edit_sngen template; isNew marks create mode.
		fs.put("isNew", "true");
		fs.put("date_format", "yyyyMMdd"); // 日期格式預設值 : yyyyMMdd
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, SYS_ADMIN_PAGE, "sngen_edit_sngen");
	}
	
	private void doAddNumberingScheme(WebContext cont) throws SkipTemplateException, ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = getFormSetting(cont);
		
		ValidationException ve;
		
		isAdminOrThrow(user);		
		
		NumberingScheme scheme;
		try {
			// Validates the form and copies it into a new scheme. Any ValidationException skips
			// the create call.
			scheme = formSettingToScheme(new NumberingScheme(), fs, user.getResourceBundle());
			JoinPoint point = Factory.makeJP(createSchemeCall, this, _snGeneratorIF, company, scheme);
			// The body and proceedWithRetry both rethrow checked exceptions from
			// createNumberingScheme unchanged, so a ValidationException raised by the service also
			// lands in the catch below.
			proceedWithRetry(new CreateNumberingSchemeClosure(
					new Object[] { this, _snGeneratorIF, company, scheme, point }));
		
		} catch (ValidationException e) {
			ve = e;
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// Returns to the add form with the messages and the rejected input, instead of showing
			// the done page.
			rm.forwardRequest(cont, "sngen_add_sngen");
			return;
		}
		
		// Only reached after a successful create.
		TMWMUtil.setDoneMessage(cont, "msg.done.sngen.add_sngen");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "sngen_sys_setup", "", "");
		TMWMUtil.setDisplay(cont, null, SYS_ADMIN_PAGE, null);
		
	}
	
	private void updateNumberingScheme(WebContext cont) throws ServerException {
		FormSetting fs = getFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		NumberingScheme scheme;
		
		isAdminOrThrow(user);
		
		int schemeKey = fs.getInt("scheme_key", -1);
		// The stored scheme is loaded on every request, because the scheme and its bean below
		// always come from storage.
		scheme = _snGeneratorIF.getNumberingScheme(company, schemeKey);
		
		// 判斷是否已經是 forward 回來的 request
		// 若否，則表示是由瀏覽器網址列來的 request，需要 fetch FormSetting
		boolean isFirstLoading = !forwardsFs(cont);
		// After a failed update, the forwarded form keeps the user's rejected input instead of
		// being overwritten from storage.
		if (isFirstLoading) {
			schemeToFormSetting(scheme, fs);
		}
		
		cont.put("scheme", scheme);
		cont.put("schemeBean", getNumberingSchemeBean(company.getCompanyKey(), scheme, rb));
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, SYS_ADMIN_PAGE, "sngen_edit_sngen");
	}
	
	private void doUpdateNumberingScheme(WebContext cont) throws SkipTemplateException, ServerException {
		
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = getFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);

		isAdminOrThrow(user);
		
		try {
			int schemeKey = fs.getInt("scheme_key", -1);
			// The stored scheme is loaded and then overwritten field by field, so its key and any
			// field the form does not set are kept.
			NumberingScheme scheme = _snGeneratorIF.getNumberingScheme(company, schemeKey);
			// The return value is ignored because the scheme is changed in place.
			formSettingToScheme(scheme, fs, user.getResourceBundle());
			JoinPoint point = Factory.makeJP(updateSchemeCall, this, _snGeneratorIF, company, scheme);
			// The int that the update returns is discarded.
			proceedWithRetry(new UpdateNumberingSchemeClosure(
					new Object[] { this, _snGeneratorIF, company, scheme, point }));
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// Returns to the edit form with the messages and the user's input.
			rm.forwardRequest(cont, "sngen_edit_sngen");
			return;
		}

		TMWMUtil.setDoneMessage(cont, "msg.done.sngen.update_sngen");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "sngen_sys_setup", "", "");
		TMWMUtil.setDisplay(cont, null, SYS_ADMIN_PAGE, null);
	}
	
	private void viewNumberingScheme(WebContext cont) throws ServerException {
		FormSetting fs = getFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		NumberingScheme scheme;
		
		int schemeKey = fs.getInt("scheme_key", -1);
		scheme = _snGeneratorIF.getNumberingScheme(company, schemeKey);
		
		// 判斷是否已經是 forward 回來的 request
		// 若否，則表示是由瀏覽器網址列來的 request，需要 fetch FormSetting
		boolean isFirstLoading = !forwardsFs(cont);
		if (isFirstLoading) {
			schemeToFormSetting(scheme, fs);
		}
		
		cont.put("scheme", scheme);
		cont.put("schemeBean", getNumberingSchemeBean(company.getCompanyKey(), scheme, rb));
		// Uses the same template as the edit handler, but sets Printable and passes no admin page
		// section.
		cont.put("Printable", true);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, null, "sngen_edit_sngen");
	}
	
	private void ajaxDeleteNumberingScheme(WebContext cont) throws SkipTemplateException, ServerException {
		
		FormSetting fs = getFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		int schemeKey = fs.getInt("scheme_key", -1);
    	
		isAdminOrThrow(user);
		
		// Stays null on success, so the JSON response then carries no errors.
		ValidationException ve = null;
		try {
			
			// 檢查是否有字軌使用此編碼流水號設定，有則不可刪除
			if (_snGeneratorIF.isNumberingSchemesUsed(company.getCompanyKey(), schemeKey)) {
				// 編碼流水號註冊記錄中已有使用編碼設定，無法刪除，
				ve = new ValidationException();
				ve.addMessage("msg.validation.sngen.cannot_delete_because_sngenreg_not_empty");
				
				// Thrown into this method's own catch, which turns it into the JSON response; the
				// delete is skipped.
				throw ve;
			}
			
			JoinPoint point = Factory.makeJP(deleteSchemeCall, this, _snGeneratorIF, company, Conversions.intObject(schemeKey));
			proceedWithRetry(new DeleteNumberingSchemeClosure(
					new Object[] { this, _snGeneratorIF, company, Conversions.intObject(schemeKey), point }));
		} catch (ValidationException e) {
			// Also catches a ValidationException that the service raises through proceedWithRetry.
			ve = e;
			
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}

	//////////////////
	// Helper Methods
	
	private NumberingSchemeBean getNumberingSchemeBean(int companyKey, NumberingScheme scheme, CtuResourceBundle rb) {

		StringBuilder bdr = new StringBuilder();
		NumberingSchemeBean numSchemeBean = new NumberingSchemeBean(scheme);
		
		// An snLast of -1 means no number has been generated yet and shows as empty. Otherwise a
		// sample number is generated, with the {P} placeholder replaced by the localized project
		// label in braces.
		numSchemeBean.setLastNumbering(scheme.getSnLast() == -1 ? "" : new NumberingGenerator(scheme).generate()
				.replace("{P}", "{" + rb.getString("wm.label.doc_numbering_scheme_fields_proj_id") + "}"));
		
		// Collects, comma-separated, the names of projects whose project scheme points at this
		// scheme. The company document center shows as the doc_base label.
		for (ProjDocNumberingScheme pScheme : _snGeneratorIF.getUsedProjSchemes(companyKey)) {
			if (pScheme.getNumberingSchemeKey() == scheme.getSchemeKey()) {
				
				// getCompanyDocCenter is called once for each matching entry.
				bdr.append((pScheme.getProjObjKey() == projectIF.getCompanyDocCenter(companyKey).getProjObjKey()) ? rb.getString("wm.label.doc_base") : pScheme.getProjName()).append(", ");
				
			}
		}
		// Drops the trailing separator: for example, "A, B, " becomes "A, B". With no match the
		// string stays empty.
		if (bdr.length() > 0) {
			bdr.setLength(bdr.length() - 2);
		}
		
		numSchemeBean.setProjNames(bdr.toString());
		
		return numSchemeBean;
	}

	/**
	 * Handlers call this before any service call. It throws instead of returning false.
	 */
	private void isAdminOrThrow(User user) throws AccessViolationServerException {

		if (!user.isAdmin()) {
			throw new AccessViolationServerException("User(id=" + user.getUserID() + ") is not admin or doc_admin!");
		}
	}
	
	/**
	 * Fills ns from the form and returns it, or throws a ValidationException that carries the
	 * messages. The pattern is rebuilt from ordered_fields each time.
	 */
	private NumberingScheme formSettingToScheme(NumberingScheme ns, FormSetting fs, CtuResourceBundle rb) throws ValidationException {
		
		ValidationException ve = new ValidationException();
		if (!validateNumberingScheme(ve, fs, rb)) {
			if (ve.hasMessage()) {
				throw ve; 
			}else {
				return null;
			}

		} 
		// FormSetting to NumberingScheme;
		if (!fs.containsKey("ordered_fields")) {
			ve.addMessage("wm.label.sngen.order", "msg.validation.value_required");
			throw ve;
		}
		
		ns.setSchemeName(fs.getValue("scheme_name"));
		// Missing numbers default to -1.
		ns.setSnMin(fs.getLong("sn_min", -1));
		ns.setSnMax(fs.getLong("sn_max", -1));
		// An sn_last absent from the form becomes -1, which getNumberingSchemeBean shows as no
		// number generated yet.
		ns.setSnLast(fs.getLong("sn_last", -1));
		
		NumberingSchemeHelper.PatternBuilder bdr = new NumberingSchemeHelper.PatternBuilder();
		// The serial width defaults to 2 digits when sn_digits is missing.
		long snDigits = fs.getLong("sn_digits", 2);
		int totalStrLen = 0;//if total length of str fields is more than 100, validate fail 
		// Field names come in display order. Names not matched below add nothing to the pattern.
		List<String> orderedFields = fs.getStrings("ordered_fields");
		// field types: 0 string, 1 serial, 2 and 4 date, 3 project code
		for (String field : orderedFields) {
			if (field.equals("serial")) {
				bdr.add(1, String.valueOf(snDigits));
			} else if (field.equals("date")) {
				// The formats yyy, yyyMM and yyyMMdd are stored as type 4 and all others as type
				// 2, so yyyyMMdd becomes type 2. Both types read back as date.
				if(fs.getValue("date_format").equals("yyy") || fs.getValue("date_format").equals("yyyMM") || fs.getValue("date_format").equals("yyyMMdd")) {
					bdr.add(4, fs.getValue("date_format"));
				}else {
					bdr.add(2, fs.getValue("date_format"));
				}
			} else if (field.equals("project_code")) {
				bdr.add(3, fs.getValue("project_code"));
			} else if(field.startsWith("string")) {
				String s=fs.getValue(field);
				bdr.add(0, s);
				totalStrLen+=s.length();
			}
		}

		// The limit applies to the summed literal length. For example, two literals of 60 and 50
		// characters give 110 and are rejected.
		if(totalStrLen>100) {
			ve.addMessage("wm.label.sngen.pattern", "msg.validation.sngen.max_total_str_len_exceeded");
			throw ve;
		}
		// The pattern is set last, only after the length check passes.
		ns.setSchemePattern(bdr.build());
		return ns;
		
	}
	
	/**
	 * Writes a stored scheme into the form keys that formSettingToScheme reads.
	 */
	private void schemeToFormSetting(NumberingScheme scheme, FormSetting fs) {
		
		fs.put("scheme_name", scheme.getSchemeName());
		fs.put("sn_min", String.valueOf(scheme.getSnMin()));
		fs.put("sn_max", String.valueOf(scheme.getSnMax()));
		
		List<NumberingSchemeHelper.NumberingField> fields = NumberingSchemeHelper.parse(scheme.getSchemePattern());
		List<String> fieldStrings = new ArrayList<>(fields.size());
		int stringCount=0;
		for (NumberingSchemeHelper.NumberingField field : fields) {
			switch (field.getType()) {
			case 0:
				// Literals are renumbered from 0 in pattern order, matching the string names that
				// formSettingToScheme reads.
				fieldStrings.add("string"+stringCount);
				fs.put("string"+stringCount, field.getValue());
				stringCount++;
				break;
			case 1:
				fieldStrings.add("serial");
				fs.put("sn_digits", field.getValue());
				break;
			case 2:
				fieldStrings.add("date");
				fs.put("date_format", field.getValue());
				break;
			case 3:
				fieldStrings.add("project_code");
				break;
			case 4:
				// Types 2 and 4 both map back to date, so on the next save the format string alone
				// chooses the type again.
				fieldStrings.add("date");
				fs.put("date_format", field.getValue());
				break;			
			}
		}
		// Records how many string fields were produced.
		fs.put("string_fields_count", String.valueOf(stringCount));
		// The order is stored twice: joined with commas, for example "string0,serial,date", and as
		// an array under fields.
		fs.put("ordered_fields", String.join(",", fieldStrings));
		fs.put("fields", fieldStrings.toArray(new String[fieldStrings.size()]));
		
	}
	
	/**
	 * Adds messages to ve for each failed check and returns whether all checks passed.
	 */
	public boolean validateNumberingScheme(ValidationException ve, FormSetting fs, CtuResourceBundle rb) {
		
		// 不檢查字軌名稱是否重複
		boolean isValid = BasicValidation.validateStringLength(fs, "scheme_name", rb.getString("wm.label.sngen.sngen_name"), false, 255, ve, rb);

		// &= does not short-circuit, so every check runs and its messages are collected even after
		// an earlier failure.
		isValid &= BasicValidation.validatePositiveLong(fs, "sn_min", rb.getString("wm.label.sngen.min_num"), false, false, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive_or_zero", "msg.validation.value_must_be_positive_or_zero");
		isValid &= BasicValidation.validatePositiveLong(fs, "sn_max", rb.getString("wm.label.sngen.max_num"), false, false, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive_or_zero", "msg.validation.value_must_be_positive_or_zero");
		long minNum = fs.getLong("sn_min", -1);
		long maxNum = fs.getLong("sn_max", -1);

		// The range is compared only when both numbers passed their checks. For example, min 10
		// with max 5 fails, while equal values pass.
		if (isValid && minNum > maxNum) {
			ve.addMessage("msg.validation.sngen.max_num_must_not_be_less_than_min_num");
			// Marks both labels on the form.
			fs.markLabel("min_num");
			fs.markLabel("max_num");
			isValid = false;
		}

		return isValid;
		
	}
	
	/**
	 * An FS entry in the context means the request was forwarded together with its form setting.
	 */
	private boolean forwardsFs(WebContext cont) {
		return cont.containsKey("FS");
	}
	
	private FormSetting getFormSetting(WebContext cont) {
		// Reuses the forwarded form setting, or else builds one from the request parameters.
		return forwardsFs(cont) ? TMWMUtil.getFormSetting(cont) : new FormSetting<String>(cont.getRequest());
	}
	
	/**
	 * Static bodies called by the closures' run methods; the wif and point parameters are not
	 * used.
	 */
	static int restNumberingSchemeSnBody(SnGeneratorWIF wif, SnGeneratorIF sgif, Company company, int schemeKey,
			JoinPoint point) {
		return sgif.restNumberingSchemeSn(company, schemeKey);
	}
	
	static NumberingScheme createNumberingSchemeBody(SnGeneratorWIF wif, SnGeneratorIF sgif, Company company,
			NumberingScheme scheme, JoinPoint point) {
		// createNumberingScheme declares checked exceptions that run cannot declare, so
		// sneakyThrow rethrows them unchanged.
		try {
			return sgif.createNumberingScheme(company, scheme);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	static int updateNumberingSchemeBody(SnGeneratorWIF wif, SnGeneratorIF sgif, Company company,
			NumberingScheme scheme, JoinPoint point) {
		return sgif.updateNumberingScheme(company, scheme);
	}
	
	static int deleteNumberingSchemeBody(SnGeneratorWIF wif, SnGeneratorIF sgif, Company company, int schemeKey,
			JoinPoint point) {
		return sgif.deleteNumberingScheme(company, schemeKey);
	}
	
	// runs the closure through TransRetryAspect; exceptions from the call pass through unchanged
	private static Object proceedWithRetry(AroundClosure closure) {
		try {
			return TransRetryAspect.aspectOf().annoteAboveMethod(closure.linkClosureAndJoinPoint(4112));
		} catch (Throwable t) {
			// Rethrown unchanged, so the callers' ValidationException catches still apply.
			throw sneakyThrow(t);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
