package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for doc quick edit, single-file upload and the company's document security
 * (watermark and confidentiality) settings.
 */
@Controller
public class ProjectDocWIF {
	private static final Logger _cat = LoggerFactory
			.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private CompanyIF companyIF = null;

	@Autowired
	private DocIF docIF = null;

	@Autowired
	private DocSecurityIF docSecurityIF = null;

	@Autowired
	private DocVersionIF _docVersionIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private FileUtil fileUtil;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private UdaIF udaIF = null;

	private void doQuickEditDocs(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		// Cancel is handled before the access check and the session lookup, so cancelling needs no
		// rights.
		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		HashMap docVersionmap = new HashMap();
		HashMap validationMap = new HashMap();
		HashMap validationTitleMap = new HashMap();

		if (isDocBase) {
			fs.put("docBase", "Y");
		}

		// Editing is allowed to managers, workers, or users of a doc-holder project whose class
		// level passes the company's doc center check. A request with updateContent "process" (a
		// state change) passes whatever the user's role.
		if (!pp.canManage() && !pp.canWork() &&
				!(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) &&
				!"process".equals(fs.getValue("updateContent"))) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot Lock File " + pp.getProjObjKey());
		}

		// The doc list is kept in the session per user ID by the screen that opened the quick
		// edit. Without it there is nothing to edit, and this is reported as an access violation.
		List docList = (List) session
				.getAttribute(cont, company.getDomainId(), "pd_quick_edit_docs_"
						+ user.getUserID());
		if (docList == null) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot Lock File " + pp.getProjObjKey());
		}
		List validateDocsList=new LinkedList();
		try {
			// batchUpdateDoc fills validateDocsList and both validation maps; these feed the
			// redisplayed form when it throws ValidationException.
			docIF.batchUpdateDoc(pp, company, user, fs, docList,
					validateDocsList, validationMap, validationTitleMap);
		}
		catch (ValidationException ve) {

			boolean docVersionEnabled = pp.getProject().getProjBase().isDocVersionEnabled();

			for (Iterator docIt = docList.iterator(); docIt.hasNext();) {
				Doc doc = (Doc) docIt.next();
				String summary = doc.getDocSummary();
				String docKey = "" + doc.getDocObjKey();

				// The version map is rebuilt from the values the user submitted, falling back to
				// the stored version, so the redisplayed form keeps the entered versions.
				if (docVersionEnabled) {
					String knowledgesType = fs.getValue("knowledges" + docKey, "");
					// A null stored version is treated as empty; otherwise it is trimmed.
					String oldVersion = (doc.getCurrVersion() == null) ? "" : doc.getCurrVersion().trim();
					String currVersion = fs.getValue("curr_version_" + doc.getDocObjKey(), oldVersion);

					DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, knowledgesType);

					Doc virtualDoc = docIF.createSimpleDoc(doc.getDocObjKey(), "", "", "", "", "", knowledgesType, versionDef.getDocVersionDefKey(), currVersion, doc.getPrevVersion());
					docIF.genDocVersionHashMapForBathEditView(pp, null, company, virtualDoc, docVersionmap);
				}

				fs.put("summary_" + docKey, summary);
			}
			dealWithProcessStateFlowOfMultiDoc(cont, fs.getValue(
					"process_url"), docList);

			// A request without updateContent counts as a basic update, matching updatesBasic
			// below.
			if (fs.containsKey("updateContent")) {
				if (fs.getValue("updateContent").equals("basic")) {
					cont.put("updateBasic", true);
				} else if (fs.getValue("updateContent").equals("process")) {
					cont.put("updateProcess", true);
				}
			} else {
				cont.put("updateBasic", true);
			}

			List<DocConfidentiality> docConfidentialityList = new ArrayList<DocConfidentiality>();
			List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();

			boolean updatesBasic = (!fs.containsKey("updateContent") || fs
					.getValue("updateContent").equals("basic"));
			if (updatesBasic) {
				docConfidentialityList = docSecurityIF
						.loadDocConfidentialities(null, company);

				// control if can load document security policies
				boolean hasDocSecurity = company.hasDocSecurityModule();
				if (hasDocSecurity) {
					docSecurityPolicyList = docSecurityIF
							.loadDocSecurityPolicies(null, company.getCompanyKey());
				}
			}

			cont.put("DocConfidentialityList", docConfidentialityList);
			cont.put("DocSecurityPolicyList", docSecurityPolicyList);

			cont.put("DocVersionmap", docVersionmap);
			cont.put("Docs", validateDocsList);

			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);

			cont.put("knowledgeRoot", knowledgeRoot);
			cont.put("treeRoot", knowledgeRoot);

			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
						.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF
						.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			List<SdaDef> sdaDefs=udaIF.getSdaDefsBySdaSet(company, 0, 3);
			cont.put("sda_order", sdaDefs);

			cont.put("quickEditDocValidationMap", validationMap);
			cont.put("quickEditDocValidationmapTitle", validationTitleMap);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);

            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);

			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_quick_edit_docs");
			return;

		}
		catch (Exception e) {
			_cat.error("failed: ", e);
		}

		int objKey = 0;
		int uda_set = 0;

		// The first doc's parent decides the return page. Object type 3 is handled as a Task, and
		// a task with a non-zero UDA set returns to the task view.
		if (docList.size() > 0) {
			objKey = ((Doc) docList.get(0)).getParentObjKey();
			Object parent = objIF.getObject(company, objKey);
			int parentType = ObjIFImpl.getObjType(parent);

			if (parentType == 3) {
				Task task = (Task) parent;
				uda_set = task.getTaskBase().getUdaSet();
				if (uda_set != 0) {
					redirCmd = "p_view_task";
					pp.setUDA234Task(cont, session, uda_set, task, true);
				}
			}
		}
		cont.put("objKey", objKey);
		cont.put("udaSet", uda_set);

		TMWMUtil.setFormSetting(cont, fs);

        doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);

		boolean isUpdateBasic = false;
		boolean isUpdateProcess = false;
		// Only "process" gets the state change message; "basic", a missing value and any other
		// value get the general update message.
		if (fs.getValue("updateContent", "").equals("basic")) {
			isUpdateBasic = true;
		}
		if (fs.getValue("updateContent", "").equals("process")) {
			isUpdateProcess = true;
		}

		if (isUpdateBasic) {
			TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		} else if (isUpdateProcess) {
			TMWMUtil.setDoneMessage(cont,
					"msg.done.execute_change_doc_state");
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		}

		TMWMUtil.setDoneButton(cont, 1, "button.continue", redirCmd, null,
				null);
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	}

	private void uploadSingleFile(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		CtuResourceBundle rb = user.getResourceBundle();

		List docs = docIF.getShowDocs(cont, session);

		// With no docs to show, the upload form is skipped and the add-doc page opens in
		// single-upload mode.
		if (docs.size() <= 0) {
			cont.put("doUploadSingleFile", "Y");
			rm.forwardRequest(cont, "pd_add_doc");
			return;
		}

		cont.put("Docs", docs);

		boolean showAllDoc = isShowAllDoc(cont, company, fs);

		// Doc locations are built only when all docs are listed and the request came from the
		// document management or doc base entry.
		boolean isFromDocEntry = (redirCmd.equals("pd_management")
				|| redirCmd.equals("doc_base"));
		if (showAllDoc && isFromDocEntry) {
			Map<Integer, String> docLocation = docIF.getDocLocationMap(
					pp.getProject(), rb, docs, pp.isProjDocHolder());
			cont.put("docLocation", docLocation);
		}

		// The upload form always starts as a new-doc upload (type 0).
		fs.put("uploadType", "0");
		TMWMUtil.setFormSetting(cont, fs);

		displayDoc(cont, "pd_upd_single_file");

	}

	private void doUploadSingleFile(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainID = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		ValidationException ve = new ValidationException();

		CtuResourceBundle rb = user.getResourceBundle();

		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		int uda_set = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", -1);

		List<SdaDef> sdaDefs=udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);

		// Type 0 adds a new doc. Type 1 reloads the file of the existing doc given by dkey. Any
		// other value is rejected.
		int uploadType = fs.getInt("uploadType", 0);
		if (uploadType == 0) {
			cont.put("doUploadSingleFile", "Y");
			rm.forwardRequest(cont, "pd_add_doc");
		} else if (uploadType == 1) {
			int dkey = fs.getInt("dkey", -1);
			if (dkey == -1) {
				throw new ServerException("Need a doc_obj_key!!");
			}
			Doc doc = docIF.getDoc(company, dkey);
			cont.put("doc", doc);
			// Locked doc keys are cleared from the session before the reload page opens.
			session.setAttribute(cont, domainID, "lockedDocKeys", null);
			rm.forwardRequest(cont, "pd_reload_file");
		} else {
			throw new ServerException("No upload type!!");
		}

	}

	private void updateDocSecuritySet(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);

		// control if can load document security policies
		if (!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		FormSetting fs = null;
		DocSecurityRule dsr = null;
		// ValidationMessages present means this is a redisplay after a failed save. The submitted
		// form is reused so the user's input is kept instead of reloading the stored rule.
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		if (hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);

			int confObjID = fs.getInt("confObjID", -1);
			dsr = docSecurityIF.getDocSecurityRule(null,
					company.getCompanyKey(), confObjID);
		} else {
			fs = new FormSetting(cont.getRequest());
			int confObjID = fs.getInt("confObjID", -1);
			dsr = docSecurityIF.getDocSecurityRule(null,
					company.getCompanyKey(), confObjID);
			dsr.toFormSetting(fs);

			// A null or blank image name counts as having no watermark image.
			boolean hasWatermarkImg = (dsr.getWatermarkImg() != null && dsr
					.getWatermarkImg().trim().length() > 0);
			fs.put("hasWatermarkImg", (hasWatermarkImg) ? "Y" : "N");
		}

		cont.put("docSecurityRule", dsr);

		// get all confidentialities
		List<DocConfidentiality> confidentialities = docSecurityIF
				.loadDocConfidentialities(null, company);
		cont.put("confidentialityList", confidentialities);

		// get all policies
		List<DocSecurityPolicy> policyList = docSecurityIF
				.loadDocSecurityPolicies(null, company.getCompanyKey());
		cont.put("policyList", policyList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting",
				"doc_secure_parameters_set");

	}

	private void doUpdateDocSecuritySet(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// control if can load document security policies
		if (!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "doc_secure_parameters_set");
			return;
		}

		boolean setPreviewSecuritySet = false;

		FormSetting fs = new FormSetting(cont.getRequest());
		DocSecurityRule companyDsr = null;

		if (fs.containsKey("for_preview")) {
			setPreviewSecuritySet = true;
		}

		boolean deleteImg = false;
		if (fs.containsKey("for_delete")) {
			deleteImg = true;
		}
		int confObjID = fs.getInt("obj_id", -1);
		if (deleteImg || setPreviewSecuritySet) {
			// get the current setting
			companyDsr = docSecurityIF.getDocSecurityRule(null, company
					.getCompanyKey(), confObjID);
		}

		if (deleteImg) {
			// Builds the image dir, the separator and the stored name into one path, e.g.
			// "/img/c1" and "watermark5.png" give "/img/c1/watermark5.png".
			String companyWatermarkImagePath = String.format("%s%s%s",
					companyIF.getCompanyImgDir(company), File.separator,
					companyDsr.getWatermarkImg());

			fileUtil.deleteFile(companyWatermarkImagePath);

			// The rule is read again and written back with every field unchanged except the image
			// name, which becomes empty.
			DocSecurityRule Ldsr = docSecurityIF.getDocSecurityRule(
					null, company.getCompanyKey(), confObjID);
			// update the company setting
			docSecurityIF.updateDocSecurityRule(null, company
					.getCompanyKey(), Ldsr.getAddWatermarkFlag()
					.equalsIgnoreCase("Y"), Ldsr.getCanPrintFlag()
					.equalsIgnoreCase("Y"), Ldsr.getShowWatermarkImgFlag()
					.equalsIgnoreCase("Y"), Ldsr
					.getShowWatermarkLabelFlag().equalsIgnoreCase(
							"Y"), "", Ldsr.getWatermarkImgPos(), Ldsr
					.getWatermarkLabel(), Ldsr.getWatermarkLabelPos(), confObjID);

			// The same cleared image name is also written to the -888 rule, so a later preview
			// does not show the deleted image.
			docSecurityIF.updateDocSecurityRule(null, -888, Ldsr
					.getAddWatermarkFlag().equalsIgnoreCase("Y"),
					Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"), Ldsr
							.getShowWatermarkImgFlag().equalsIgnoreCase(
									"Y"), Ldsr.getShowWatermarkLabelFlag()
							.equalsIgnoreCase("Y"), "", Ldsr
							.getWatermarkImgPos(), Ldsr.getWatermarkLabel(),
					Ldsr.getWatermarkLabelPos(), confObjID);

			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"doc_secure_parameters_set", null, null);
			// set done message
			TMWMUtil.setDoneMessage(cont, "wm.msg.done.delete_img");
			return;
		}

		// update current doc confidentiality rule
		String targetDir = companyIF.getCompanyImgDir(company);
		// The upload is stored as "<previewmark|watermark><confObjID>.temp", e.g.
		// "watermark5.temp", so preview and saved images for one confidentiality never share a
		// file.
		String fileName = setPreviewSecuritySet ? "previewmark"
				+ confObjID : "watermark" + confObjID;
		UploadedFile uFile = null;
		// A missing or failed upload leaves uFile null and the save goes ahead without a new
		// image.
		try {
			uFile = fs.getUploadedFile(targetDir, fileName
					+ ".temp");
		}
		catch (Exception e) {
			// continue without an uploaded file
		}
		// A preview reads and writes the rule stored under key -888, not the company's own rule,
		// so previewing never changes the saved company setting.
		DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(null,
				setPreviewSecuritySet ? -888 : company.getCompanyKey(),
				confObjID);
		try {

			String extName = doUpdateDocSecuritySet_getExtNameFromUploadedFile(uFile, fs, rb);

			boolean hasError = false;
			if (!setPreviewSecuritySet) {
				ValidationException ve = new ValidationException();
				// Every label is checked before any confidentiality is updated, so an over-long
				// label stops the whole batch instead of leaving earlier rows saved.
				for (String name : (Set<String>) fs.keySet()) {
					if (!name.matches("^policyObjKey_\\d+$"))
						continue;
					// The pattern ensures only digits follow the prefix, e.g. "policyObjKey_12"
					// gives confidentiality key 12.
					int confObjKey = Integer.parseInt(name.replaceAll(
							"policyObjKey_", ""));
					String LabelKey = "confObjLabel_" + confObjKey;
					if (!BasicValidation.validateStringLength(fs, LabelKey,
							rb
									.getString("wm.label.doc_confidentiality.name"),
							false,
							50, ve, rb)) {
					}
				}

				for (String name : (Set<String>) fs.keySet()) {
					if (!name.matches("^policyObjKey_\\d+$"))
						continue;
					int confObjKey = Integer.parseInt(name.replaceAll(
							"policyObjKey_", ""));
					int policyObjKey = fs.getInt(name, -1);
					String LabelKey = "confObjLabel_" + confObjKey;
					String confObjLabel = fs.getValue(LabelKey, "");
					String useDefaultWatermarkLayoutFlagKey = "useDefaultWatermarkLayoutFlag_"
							+ confObjKey;

					int ret = 0;
					// Once a validation message exists, no further updates are sent; ret stays 0
					// and the collected messages are thrown after the loop.
					if (!ve.hasMessage()) {
						ret = docSecurityIF.updateDocConfidentiality(
								null,
								company.getCompanyKey(),
								confObjKey,
								policyObjKey,
								confObjLabel,
								fs.getValue(useDefaultWatermarkLayoutFlagKey,
										"Y").equalsIgnoreCase("Y"));
					}
					// -1 means the confidentiality no longer exists. The loop stops at once and
					// hasError is handed on, so the remaining rows are left untouched.
					if (ret == -1) {
						TMWMUtil.setWarning(cont,
								"msg.doc_secure.confidentiality_not_found");
						TMWMUtil.setDisplay(cont, null, null, "warning");
						hasError = true;
						break;
					}
				}
				if (ve.hasMessage()) {
					throw ve;
				}
			}

			docSecurityIF.updateDocSecuritySetForUploadedFileExtName(
					company, setPreviewSecuritySet, fs, confObjID, uFile, dsr,
					extName, hasError);

		}
		catch (ValidationException ve) {
			_cat.info("doUpdateDocSecuritySet failed", ve);
			// The temp upload is removed on validation failure so a rejected image is not left in
			// the company image dir.
			FileUtil.deleteFile(uFile);

			if (setPreviewSecuritySet) {
				// A preview failure shows only the first validation message as a plain warning. A
				// normal save returns to the settings form with all messages.
				Object[] msgObjArray = ve.getMessages();
				cont.put("Printable", true);
				TMWMUtil.setWarning(cont,
						((ValidationMessage) msgObjArray[0]).getMessage());
				TMWMUtil.setDisplay(cont, null, null, "warning");
			} else {
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "doc_secure_parameters_set");
			}
			return;
		}

		if (setPreviewSecuritySet) {

			previewWaterMark(cont);
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		// set done message
		TMWMUtil
				.setDoneMessage(
						cont,
						"wm.msg.document_security_parameters_configuration_is_completed");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"doc_base_setting", null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);

	}
}
