package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fortuna.ical4j.util.Strings;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {

	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private Application app;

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
	private NotifierIF _notifierIF = null;

	@Autowired
	private DocVersionIF _docVersionIF = null;

	@Autowired
	private TaskFlowIF _taskFlowIF = null;

	@Autowired
	private MarsIF marsIF = null;

	@Autowired
	private GenKey genKey;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private UdaIF udaIF = null;

	// ---------- DSS Files Management ----------
	private void reloadDssDoc(WebContext cont) throws ServerException, SkipTemplateException {
		final Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase(cont));
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int oldDocKey = fs.getInt("dkey", -1);

		JSONObject json = new JSONObject();
		Doc doc = null;
		try {
			if (oldDocKey > 0) {
				Doc oldDoc = docIF.getDoc(company, oldDocKey);
				doc = docIF.getDoc(company, oldDoc.getParentObjKey());

				if (doc == null || oldDoc.getDocObjKey() >= oldDoc.getParentObjKey()) {
					TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("update dss file failed."), false,
							json);
					return;
				}
			} else {
				// quotes in the request values are doubled so they stay inside the SQL literals
				StringBuilder extraWhere = new StringBuilder();
				extraWhere.append(" AND d.doc_server_id = '"
						+ String.valueOf(fs.getValue("select_doc_server_id")).replace("'", "''") + "'");
				extraWhere.append(" AND d.parent_obj_key = " + fs.getInt("objKey", -1));
				extraWhere.append(" AND d.app_long_data = '"
						+ String.valueOf(fs.getValue("doc_summary_file")).replace("'", "''") + "'");
				extraWhere.append(" AND d.created_by = " + user.getUserKey());
				List<Doc> docs = docIF.findDocs(company.getCompanyKey(), pp.getProjObjKey(), extraWhere.toString());
				if (docs.isEmpty()) {
					TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("create dss file failed."), false,
							json);
					return;
				} else {
					doc = docs.get(0);
				}
			}

			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(),
					Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
		} catch (Exception e) {
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("upload dss file failed."), false, json);
			return;
		}

		// rearrange list
		ListSortInfo docListSortInfo = (ListSortInfo) session.getAttribute(cont, domain.getDomainID(),
				"DocListSortInfo");
		List<Doc> docs = docListSortInfo.getSortedList();
		for (Doc d : docs) {
			if (d.getDocObjKey() == oldDocKey) {
				docs.remove(d);
				break;
			}
		}
		docs.add(0, doc);
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}

	private JSONObject docParseToJson(Doc doc, String docLocation) throws ServerException {
		JSONObject json = new JSONObject();
		try {
			json.put("parentObjKey", doc.getParentObjKey());
			json.put("docKey", doc.getDocObjKey());
			json.put("docSummary", doc.getDocSummary());
			json.put("serialNumber", doc.getSerialNumber());
			json.put("originalFileName", doc.getOriginalFileName());
			json.put("docSize", FileUtil.bytesToDisplaySize(Integer.valueOf(doc.getSize())));
			json.put("docType", doc.getDocType());
			json.put("lastModifiedAt", CtuUtil.formatDate(doc.getLastModifiedAt()));
			json.put("docLocation", docLocation);
		} catch (JSONException e) {
			throw new ServerException("Fail to make Json", e);
		}
		return json;
	}

	private FormSetting<?> setDefaultFormSettingForCreated(ProjectPath pp, FormSetting<?> fs, UploadedFile uFile,
			String encoding) {
		fs.put("org_access_list", "");
		fs.put("access_list", "");
		fs.put("confidentiality_key", "0");
		fs.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		fs.put("file_encode", encoding);
		fs.put("doc_serial_number", "");
		fs.put("access_list_all", "Y");
		fs.put("knowledges", "");
		fs.put("doc_summary_file", uFile.getOriginalFileName());
		int udaSet = fs.getInt("uda_set", pp.getCurrentUdaSet());
		int objKey = pp.getObjKey();
		if (udaSet != 0) {
			objKey = fs.getInt("objKey", objKey);
		}
		fs.put("objKey", String.valueOf(objKey));
		return fs;
	}

	private FormSetting<?> setDefaultFormSettingForUpdated(FormSetting<?> fs, UploadedFile uFile, String encoding,
			boolean isReload, Doc oldDoc) {
		fs.put("confidentiality_key", String.valueOf(oldDoc.getConfidentialityKey()));
		fs.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		fs.put("file_encode", encoding);
		fs.put("is_reload", String.valueOf(isReload));
		if (isReload) {
			fs.put("sysLockDKey", String.valueOf(oldDoc.getDocObjKey()));
		}
		fs.put("doc_summary_file", oldDoc.getDocSummary());
		return fs;
	}

	private void doAddFile(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		if (fs.containsKey("uploadMultiFile")) {
			if (fs.containsKey("validationNg")) {
				showValdationPage(cont);
			} else {
				directShowFinishPage(cont);
			}
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		boolean isTwoTier = fs.getBool("is_two_tier");

		ProjectPath pp;
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		Object docCategoryObj = session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey() + "doc_category");
		cont.put("DocCategory", docCategoryObj);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if (!pp.canWork()) {
			if (!pp.getProject().getProjBase().isDocHolder()
					|| !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}

		UploadedFile uFile = null;
		boolean isRequired = fs.getValue("is_required_flag", "N").equals("Y");
		int newObjKey = genKey.genKey("obj_key");
		try {
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}
			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0L && !isRequired) {
					fs.markLabel("doc_file_name");
					throw new ValidationException("doc_file_name", "msg.xml_template_upload_failed");
				}
			}
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			docIF.createProjFile(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp,
					TMWMUtil.getEncoding(cont), false, false);
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			// handle json response for two tier
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			processMultiUDAParameters(cont, pp, company, fs);

			TMWMUtil.setFormSetting(cont, fs);
			List folders = getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			String processUrl = fs.getValue("process_url");
			dealWithProcessStateFlowOfOneDoc(cont, processUrl, null);
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);

			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
						.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(),
								allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF
						.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			int doc_type = fs.getInt("doc_type", 2);
			if (doc_type == 7) {
				cont.put("defineRequiredFile", true);
			}

			// For doc security policy
			boolean isShowDocSecurityPolicy = false;
			List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null,
					company.getCompanyKey());
			if (company.hasDocSecurityModule() && (docSecurityPolicyList != null && docSecurityPolicyList.size() > 0)) {
				isShowDocSecurityPolicy = true;
			}
			List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
			cont.put("sda_order", sdaDefs);
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			
			List<DocConfidentiality> docConfidentialityList = this.docSecurityIF.loadDocConfidentialities(null, company);
			cont.put("docConfidentialityList", docConfidentialityList);

			List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
			cont.put("allDocServerList", allDocServerList);

			TMWMUtil.setFormSetting(cont, fs);
			displayDoc(cont, "pd_add_file");
			return;
		} catch (ServerException se) {
			FileUtil.deleteFile(uFile);
			throw se;
		} catch (Exception e) {
			FileUtil.deleteFile(uFile);
			throw new ServerException(e);
		}
		String notify = fs.getValue("notification_flag", "N");
		Doc doc = docIF.getDoc(company, newObjKey);
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");

				_cat.info("ProjectDocWIF: 5111");
				_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo,
						3,
						hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
			} catch (Exception e) {
				_cat.warn("fail to send email notification for new file");
			}
		}
		cont.put("done_msg", "msg.done.add_doc_file");
		FormSetting newFS = new FormSetting();
		int doc_type = fs.getInt("doc_type", 2);
		newFS.put("doc_type", Integer.toString(doc_type));
		newFS.put("is_required_flag", "N");
		TMWMUtil.setFormSetting(cont, newFS);
		String menuTag = getDocManagementMenu(cont);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(2));
		if (isRequired) {
			TMWMUtil.setDoneMessage(cont, "msg.done.add_required_doc_file");
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_file");
		}

		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, doc, true);
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	}

	private void reloadFile(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);

		Doc doc = null;
		String value = "";
		if (cont.containsKey("dkey")) {
			value = (String) cont.get("dkey");
			fs.put("dkey", value);
		}
		doc = computeDoc(company, fs, 2);

		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		if (!pp.canWork()) {
			if (!pp.getProject().getProjBase().isDocHolder()
					|| !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot reload file for project " + pp.getProjObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		fs.put("dkey", Integer.toString(doc.getDocObjKey()));
		fs.put("doc_summary_file", doc.getDocSummary());
		cont.put("is_required", doc.isRequired());

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		cont.put("notShowKm", true);

		// for showing the document version rules
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			// set the doc version option rule using doc version option array for EL
			docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(),
					doc.getPrevVersion());

			List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
					.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap = _docVersionIF
					.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}

		cont.put("Doc", doc);
		doc.toFormSetting(fs);
		String processUrl = "pd_reload_file";
		dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc.isRequired() && doc.isUnfinished() ? doc : null);

		// For doc security policy
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		int oldDocSecurityPolicyKey = 0;
		oldDocSecurityPolicyKey = doc.getDocSecurityPolicyKey();
		docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		if (company.hasDocSecurityModule() && (docSecurityPolicyList != null && docSecurityPolicyList.size() > 0)) {
			if (isDocBase) {
				if (pp.canManage() || user.hasRole("doc_admin")) {
					isShowDocSecurityPolicy = true;
				}
			} else {
				if (pp.canManage()) {
					isShowDocSecurityPolicy = true;
				}
			}
			if (doc.getDocSecurityPolicyKey() == 0 // user have no change on policy
					&& user.getUserKey() == doc.getCreatedBy()) { // user is the doc owner
				isShowDocSecurityPolicy = true;
			}
		}
		List<DocConfidentiality> docConfidentialityList = this.docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);

		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		cont.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
		fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
		List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
		cont.put("allDocServerList", allDocServerList);
		fs.put("is_required_flag", "N");

		if (fs.containsKey("doc_is_reload")) {
			cont.put("pp", pp);
			cont.put("is_reload", fs.getBool("doc_is_reload"));
			cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		}
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);

		// history issue
		List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(),
				doc.getProjObjKey());
		Set<Integer> docObjKeys = new HashSet<>();
		docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
		cont.put("docProcessIssueList",
				this.marsIF.getProjDocProcessRecordList(company.getCompanyKey(), docObjKeys, doc.getProjObjKey()));

		TMWMUtil.setFormSetting(cont, fs);
		if (!pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup")) {
			displayDoc(cont, "pd_reload_file");
		} else {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		}
	}
}
