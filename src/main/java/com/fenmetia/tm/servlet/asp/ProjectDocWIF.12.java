/*
 * Handles project document requests: it replaces an existing document's file with a new upload,
 * prepares the page for editing a document's file, and turns document access lists into display
 * names or filtered IDs. doReloadFile resolves a ProjectPath, checks work access and stores the
 * upload under a newly generated object key before passing it to DocIF. On a validation error it
 * rebuilds the reload form; on success it can send an email and then shows the document.
 * updateFile loads the document, checks edit rights and caches the path in the shared
 * VirtualSession, then fills the WebContext with folder, version, security, task and process data
 * and picks a template. The two access-list parsers split comma-separated user and group IDs and
 * resolve them against the company's organization data and user groups.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fortuna.ical4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF {
	private static final Logger _cat =
		LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;

	/**
	 * Dispatcher for the "ASP" qualifier; it is used to forward a request to another command, such
	 * as "display" or the redirect menu tag.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private DocIF docIF;

	@Autowired
	private DocSecurityIF docSecurityIF;

	@Autowired
	private NotifierIF _notifierIF;

	@Autowired
	private DocVersionIF _docVersionIF;

	@Autowired
	private TaskFlowIF _taskFlowIF;

	@Autowired
	private UserIF userIF;

	@Autowired
	private MarsIF marsIF = null;

	@Autowired
	private GenKey genKey;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private UdaIF udaIF;
	
	@Autowired
	private ResourceIF resourceIF;
	
	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;
	

	/**
	 * After a successful reload, the resulting document is read back by newObjKey, the same key
	 * the upload was stored under, and that document is used for the email and the JSON response.
	 */
	private void doReloadFile(WebContext cont) throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		// Nothing in this method sets isRequired to true, so the zero-length check below applies
		// to every upload.
		boolean isRequired = false;

		ProjectPath pp = null;
		Doc oldDoc = null;
		// A two-tier request carries the document key in the form, so the path is built from that
		// document; other requests reuse the ProjectPath that updateFile cached in the session.
		boolean isTwoTier = fs.getBool("is_two_tier");
		if (isTwoTier) {
			oldDoc = computeDoc(company, fs, 2);
			pp = new ProjectPath(company, user, oldDoc);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		// Access is granted if the user can work on the project, or if the project is a document
		// holder and the company grants doc center access at the user's class level; otherwise the
		// request is refused before any upload is read.
		if (!pp.canWork()
		    && !(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
			throw new AccessViolationServerException("user " + user.getUserKey()
			    + " cannot work on project " + pp.getProjObjKey());


		// Cancel is handled before a key is generated or an upload is read, so there is nothing to
		// delete on this path.
		if (fs.getValue("cancel", "N").equals("Y")) { // Cancel clicked
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, oldDoc, true);
			rm.forwardRequest(cont, redirCmd);

			return;
		}

		UploadedFile uFile = null;
		cont.put("notShowKm", true);
		// The key is generated before the upload is read because its decimal string names the
		// stored file in the project's document directory; for example, key 1234 names the file
		// "1234".
		int newObjKey = genKey.genKey("obj_key");
		try {
			uFile =
			    fs.getUploadedFile(
			        companyIF.getProjectDocDir(company, project.getProjObjKey()),
			        "" + newObjKey);
			// The document is looked up again from dkey, which replaces any document found through
			// the two-tier lookup; dkey is -1 when the form does not carry it.
			int oldDocObjKey = fs.getInt("dkey", -1);
			oldDoc = docIF.getDoc(company, oldDocObjKey);
			// The dkey comes from the request, so a document that belongs to a project other than
			// the resolved project path, or whose file the user may not update, is refused instead
			// of being reloaded.
			if (oldDoc != null && (oldDoc.getProjObjKey() != pp.getProjObjKey()
			    || !oldDoc.canBeUpdatedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder()))) {
				throw new AccessViolationServerException("user " + user.getUserKey()
				    + " cannot reload doc " + oldDocObjKey + " in project " + pp.getProjObjKey());
			}

			if (uFile == null) {
				// 重新上传时必须提供新文件
				throw new ValidationException("doc_file_name",
				    "msg.validation.no_file_uploaded");
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				// A file that exists but holds zero bytes is reported as a failed upload, not as a
				// missing one.
				if (xmlFile != null && xmlFile.length() == 0 && !isRequired) {
					throw new ValidationException("doc_file_name",
					    "msg.xml_template_upload_failed");
				}
			}

			// An unfinished document tells the template to ask for the required file definition.
			if (oldDoc.isUnfinished()) {
				cont.put("defineRequiredFile", Boolean.TRUE);
			}

			docIF.reloadProjFile(pp, user, company, oldDoc, newObjKey, uFile,
			    fs, TMWMUtil.getEncoding(cont));
			
			// Drops the cached copy of the parent object so that later reads see the reloaded
			// document.
			objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getParentObjKey());
			
			cont.put("is_required", oldDoc.isRequired());
			cont.put("Doc", oldDoc);
			_cat.debug("reload ok so far");

		} catch (ValidationException ve) { // back to re-edit
			// The stored upload is deleted on every failure path, and the reload form is rebuilt
			// with the same context so the user can correct the input and resubmit. This path
			// renders pd_reload_file and returns, so no notification is sent.
			_cat.debug("reload failed: ", ve);
			FileUtil.deleteFile(uFile);
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			// The requested dkey is put back into the form even when the document did not load, so
			// a resubmit targets the same document.
			int oldDocObjKey = fs.getInt("dkey", -1);
			if (oldDoc != null)
				cont.put("Doc", oldDoc);
			fs.put("dkey", Integer.toString(oldDocObjKey));
			if (oldDoc != null) {
				fs.put("doc_summary_file", oldDoc.getDocSummary());
				cont.put("is_required", oldDoc.isRequired());
			}
			// When versioning is on, the form gets all version definitions, the project's version
			// mappings (or the default mapping) and a map from definition key to name.
			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				if (oldDoc != null)
					docIF.putDocVersionOptions(cont, project, oldDoc.getKnowledgeTypes(),
					    oldDoc.getCurrVersion(), oldDoc.getPrevVersion());
				List<DocVersionDef> allDocVersionDefs =
				    _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping =
				    _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,
				        pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap =
				    _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			cont.put("Doc", oldDoc);

			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);
			List docSecurityPolicyList = new ArrayList();
			boolean isShowDocSecurityPolicy = false;
			int oldDocSecurityPolicyKey = 0;
			oldDocSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
			docSecurityPolicyList =
			    docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			// The policy chooser appears only when the module is enabled and at least one policy
			// exists. In the document base it is shown to managers and doc_admin users, elsewhere
			// only to managers. It is also shown to the creator of a document that has no policy
			// yet (key 0).
			if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0 ) {
				if(isDocBase){
					if(pp.canManage() || user.hasRole("doc_admin")) {
						isShowDocSecurityPolicy = true;
					}
				} else {
					if(pp.canManage()) {
						isShowDocSecurityPolicy = true;
					}
				}
				if(oldDoc != null && oldDoc.getDocSecurityPolicyKey() == 0 && user.getUserKey() == oldDoc.getCreatedBy()) {
					isShowDocSecurityPolicy = true;
				}
			}
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			cont.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
			fs.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
			
			// Active document servers and the sysLockDKey value are carried back to the form
			// unchanged.
			List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
			cont.put("allDocServerList", allDocServerList);
			cont.put("sysLockDKey", fs.getValue("sysLockDKey"));

			fs.markLabel("doc_file_name");
			fs.put("is_required_flag", "N"); // if user has reloaded the file. It's not
			                                 // required any more
			TMWMUtil.setFormSetting(cont, fs);

			displayDoc(cont, "pd_reload_file");
			return;

		} catch (ServerException se) {
			// Server exceptions are rethrown as they are, and any other exception is wrapped in a
			// ServerException; both delete the upload first.
			_cat.debug("relaod failed: ", se);
			FileUtil.deleteFile(uFile);
			throw se;

		} catch (Exception e) {
			_cat.debug("relaod failed", e);
			FileUtil.deleteFile(uFile);
			throw new ServerException(e);
		}

		// Send notification
		String notify = fs.getValue("notification_flag", "N");
		Doc doc = docIF.getDoc(company, newObjKey);
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");
				_cat.info("ProjectDocWIF: 5471");
				_notifierIF.emailDocTwo(
				    company,
				    user,
				    pp,
				    doc,
				    emailTo,
				    emailSubject,
				    emailContents,
				    extraEmailTo,
				    3,
				    hiddenExtraEmailTo,
				    TMWMUtil.getLanguage(cont),
				    String.valueOf(0));
			} catch (Exception e) {
				_cat.warn("fail to send email notification for file reload");
			}
		}

		// return to display doc
		doReturnJsonResponseDataForDoReloadFile(cont, pp, fs, doc, uFile);

		TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
		displayDoc(cont, null);
		String menuTag = TMWMUtil.getMenuTag(cont);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
		    null, null);
	}

	/**
	 * Builds the form for editing a document's file; on cancel it forwards to "display" before
	 * anything is loaded.
	 */
	private void updateFile(WebContext cont) throws ServerException,
	    SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		// Get doc key
		Doc doc = computeDoc(company, fs, 2);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();

		// updating document file (only competent persons can do).
		if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
			String msg =
			    String.format("User %d cannot manage project %d", user.getUserKey(),
			        pp.getProjObjKey());
			throw new AccessViolationServerException(msg);
		}

		// The path is cached only after the edit check passes; doReloadFile reads this cached path
		// for requests that are not two-tier.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		List<Doc> folders =
		    docIF.getDocFoldersWithAuthentication(pp, company, user,
		        doc.getParentObjKey(), 0);

		cont.put("Folders", folders);
		multiUDAProcess(cont, doc);

		String processUrl = "pd_upd_file";
		dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);

		if (doc.isUnfinished()) {
			cont.put("defineRequiredFile", Boolean.TRUE);
		}
		// The latest executed process state for the file is shown with the form. A finished or
		// rejected flag is added only when the document has a state instance (non-zero key).
		TaskflowBase preVersionProcessState =
		    _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);
		if (doc.getStateInstanceKey() != 0) {
			StateInstance stateInstance =
			    _taskFlowIF.loadStateInstance(company.getCompanyKey(),
			        doc.getStateInstanceKey());
			cont.put("isFinishedOrRejectedState", Boolean.valueOf(stateInstance.isFinishedOrRejectedState()));
		}

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));
		cont.put("DocCategory",
		    session.getAttribute(
		        cont,
		        company.getDomainId(),
		        project.getProjObjKey()
		            + "doc_category"));
		docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(),
			    doc.getCurrVersion(), doc.getPrevVersion());
			List<DocVersionDef> allDocVersionDefs =
			    _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping =
			    _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,
			        pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap =
			    _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}

		boolean isShowDocSecurityPolicy = false;
		List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		// The policy chooser is shown when the module is enabled and at least one policy exists.
		// Its viewers are project managers, admins on a cross-project document holder, and the
		// creator while no policy is set (key 0 or less).
		if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0){
			boolean isCreator = doc.getCreatedBy() == user.getUserKey();
			boolean hasNotSet = doc.getDocSecurityPolicyKey() <= 0;
			if(pp.canManage() || (pp.isCrossProjDocHolder() && user.isAdmin()) || (isCreator && hasNotSet)){
				isShowDocSecurityPolicy = true;
			}
		}
		
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);

		if (!checkProcessAvailable(cont)) {
			return;
		}

		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);
		
		// A restrict-date value of "Y" becomes the string "checked" for the template; any other
		// value becomes an empty string.
		String checkedRestricDate = doc.getRestrictActualDate().equals("Y") ? "checked" :"";
		cont.put("checkedRestricDate", checkedRestricDate);
		
		// Scans every project task for the one whose key equals the document's parent key.
		// isFromTask becomes true when the document hangs under a task, and hasActualFinish
		// becomes true when that task has a non-zero actual finish.
		List<TaskBase> tasks = project.getTasks();
		int taskKey = doc.getParentObjKey();
		Boolean isFromTask = false, hasActualFinish = false;
		for(TaskBase tb : tasks) {
			if(tb.getTaskObjKey() == taskKey) {
				isFromTask =true;
				if(tb.getActualFinish() != 0) {
					hasActualFinish = true;
				}
			}
		}
		cont.put("isFromTask", isFromTask);
		cont.put("hasActualFinish", hasActualFinish);
		
		// The two-tier parameters are added whenever doc_is_update is present, whatever its value;
		// is_update carries its boolean value.
		if (fs.containsKey("doc_is_update")) {
			cont.put("pp", pp);
			cont.put("is_update", fs.getBool("doc_is_update"));
			cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
			putDIParameterForTwoTierDoc(cont, company, doc);
		}
		
		prepareAccessListContext(cont, doc);
		
		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));
		
		// 收集该文档所有版本的 key，用于查询流程问题记录
		List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(), doc.getProjObjKey());
		Set<Integer> docObjKeys = new HashSet<>();
		// The set keeps each version's key only once before the process records are looked up.
		docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
		cont.put("docProcessIssueList", marsIF.getProjDocProcessRecordList(company.getCompanyKey(),docObjKeys,doc.getProjObjKey()));
		
		TMWMUtil.setFormSetting(cont, fs);
		// The two-tier detail template is used for non-SP two-tier projects, popups and the
		// document base; every other request gets pd_upd_file.
		if (pp.getProject().getProjBase().isNonSPTwoTier()
		    || fs.getBool("is_popup") || isDocBase) {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {

			displayDoc(cont, "pd_upd_file");
		}
	}

	/**
	 * 从文档授权 accessList 得到员工名字、组名字和组织名字，以逗号分隔返回；
	 * accessList 为 "*" 时返回空字符串。
	 */
	private String parseDocCenterDocAccessListName(Company company,String accessList,String userGroupAccessList,String orgAccessList) throws ServerException {
		// The organization data is loaded before the "*" check, so a "*" list still costs this
		// lookup.
		CompanyOBS comOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
		if (accessList.equals("*")) {
        	//可以访问
    		return "";
        }
		StringBuilder names = new StringBuilder();
		List<String> userIds = CtuUtil.makeTokens(accessList, ",");
		
		// User IDs are trimmed before lookup, and unknown users are skipped without leaving a gap.
		// For example, "u1, u9" with u9 unknown yields only u1's display name.
		for (String userId : userIds) {
			UserBrief user = comOBS.getUserByUserID(userId.trim());
			if (user == null) {
				continue;
			}
			if (names.length() != 0) {
				names.append(",");
			}
			names.append(user.getDisplayName());
		}

		List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
		List<UserGroup> groups = userIF.getUserGroups(company);
		// For each group ID, only the first matching group that is not suspended adds its name;
		// suspended groups add nothing.
		for (String groupId : groupIds) {
			for (UserGroup userGroup:groups) {
				if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
					if (names.length() != 0) {
						names.append(",");
					}
					names.append(userGroup.getGroupName());
					break;
				}
			}
		}
		
		// A null or "*" organization list adds nothing. A token that is not a number is parsed as
		// -1 and looked up with that key, and a lookup that returns null is skipped.
		if(orgAccessList != null && !orgAccessList.equals("*")){
			List<String> orgKeys = CtuUtil.makeTokens(orgAccessList, ",");
			for (String orgKeyStr : orgKeys) {
				int orgKey = TMServerUtil.parseInt(orgKeyStr, -1);
				Organization org = comOBS.getOrganization(orgKey);		
				if (org == null) {
					continue;
				}
				if (names.length() != 0) {
					names.append(",");
				}
				names.append(org.getOrgBase().getName());
			}
		}
		
		return names.toString();
	}
	
	/**
	 * 从文件授权 accessList 中取出有效（未归档、未停用）的员工ID和未停用的组ID，
	 * 以逗号分隔返回。
	 */
	private String parseDocCenterDocAccessList(Company company,String accessList,String userGroupAccessList) throws ServerException {
		// Unlike the name builder, this method reads the OBS tree and has no "*" case, so a "*"
		// token is looked up as a user ID.
		OBSRoot obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0);
		StringBuilder ids = new StringBuilder();
		List<String> userIds = CtuUtil.makeTokens(accessList, ",");
		for (String userId : userIds) {
			UserBrief user = obsTree.getUserByUserID(userId.trim());
			// A user is kept only if found, not archived and not suspended, and the trimmed ID is
			// written. For example, "a, b" with b suspended plus an active group "g1" gives
			// "a,g1".
			if (user != null && !user.isArchived() && !user.isSuspended()) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(userId.trim());
			}
		}
		List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
		List<UserGroup> groups = userIF.getUserGroups(company);
		// Groups are filtered as in the name builder, but the group ID is written in place of the
		// group name.
		for (String groupId : groupIds) {
			for (UserGroup userGroup:groups) {
				if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
					if (ids.length() != 0) {
						ids.append(",");
					}
					ids.append(userGroup.getGroupID());
					break;
				}
			}
		}
		return ids.toString();
	}

}
