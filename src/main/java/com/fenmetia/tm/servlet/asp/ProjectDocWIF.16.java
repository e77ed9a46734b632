/*
 * Serves the project document pages. It shows a file document together with its subdocuments,
 * adds, edits and shows message documents, and moves a document to another place. Each handler
 * reads the request through a FormSetting and resolves a ProjectPath from one of three sources:
 * the session cache, a task, or the document itself. It checks the user's right on that path,
 * calls the document services, and fills the WebContext for the template picked through TMWMUtil
 * or the display helpers. Cancel requests are forwarded through the ASP RequestDispatchManager.
 * When validation fails, the messages and the submitted form go back onto the same form page.
 */
package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityPolicyRule;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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

	/**
	 * Holds the per-domain session attributes, such as the "<projObjKey>doc_category" value read
	 * in doAddMsg, and is passed to ProjectPath when it reads or writes the cached path.
	 */
	@Autowired private VirtualSession session;

	/**
	 * Used here only to forward cancelled requests, either to the redirect menu tag or to
	 * "display".
	 */
	@Autowired 
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired private DocIF docIF = null;

	@Autowired private DocSecurityIF docSecurityIF = null;

	@Autowired private NotifierIF _notifierIF = null;

	@Autowired private TaskIF taskIF = null;

	@Autowired private DocVersionIF _docVersionIF = null;

	@Autowired private TaskFlowIF _taskFlowIF = null;

	@Autowired private UserIF userIF = null;

	@Autowired private KnowledgeIF knowledgeIF;

	/**
	 * Used only in viewFile, to put the pdfConfidential flag for the document.
	 */
	@Autowired private PdfWaterMarkIF pdfWaterMarkIF;
	/**
	 * Loads the document's children sorted newest first and keeps only those flagged as subdocs.
	 * It merges their modification logs into the parent document, prepares flow parameters for the
	 * parent and its subdocs, works out the source-download permission, and renders either the
	 * two-tier detail page or the normal view page.
	 */
	private void viewFile(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		List subdocsTemp = docIF.getDocsByParentKey(company, doc.getDocObjKey());
		viewFile_sortDocList(subdocsTemp);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = new ProjectPath(company, user, doc);
		List subdocs = new LinkedList();
		// merged mod log of the parent doc and its subdocs
		List allModLog = new LinkedList();

		Iterator itDoc = subdocsTemp.iterator();
		while(itDoc.hasNext()) {
			Doc docTemp = (Doc)itDoc.next();
			if (docTemp.isSubdoc()) {
				subdocs.add(docTemp);
				List subdocsModLog = docTemp.getModLog();
				if (subdocsModLog != null) {
					// Subdoc log entries are appended in the sorted order, so the log of a newer
					// subdoc comes before the log of an older one.
					allModLog.addAll(subdocsModLog);
				}
			}
		}
		// the parent doc's mod log goes before the subdocs' entries
		List parentdocModLog = doc.getModLog();
		if(parentdocModLog!=null) allModLog.addAll(0, parentdocModLog);
		// Replaces the log on the passed Doc itself, so anything that reads doc.getModLog()
		// afterwards, including the template through "Doc", sees the merged list. For example,
		// parent [p1,p2] and subdoc logs [s1] give [p1,p2,s1].
		doc.setModLog(allModLog);

		// The parent is always first, followed by the subdocs in newest-first order;
		// genDocFlowParam receives them in that order.
		List docList  = new LinkedList();
		docList.add(doc);
		docList.addAll(subdocs);

		docIF.genDocFlowParam(cont, company, pp, user, docList);
		boolean showsDocSecurity = company.hasDocSecurityModule();
		cont.put("isShowDocSecurityPolicy", showsDocSecurity);
		// Download stays false when the security module is off or the document has no recent
		// policy, and that holds even for the document's creator.
		boolean allowsDownloadingSrcFile = false;
		if (showsDocSecurity) {
			DocSecurityPolicy policy = docIF.getRecentPolicyByDoc(company, pp.getProject(), doc);
			if (policy != null) {
				// With a policy in place, the creator is allowed at once. Anyone else needs a rule
				// that both permits source download and authorizes this user, and the first such
				// rule ends the loop.
				allowsDownloadingSrcFile = doc.getCreatedBy() == user.getUserKey();
				if (!allowsDownloadingSrcFile) {
					List<UserGroup> ref_userGroups = userIF.getUserGroupsByUserKey(company.getCompanyKey(), user.getUserKey()); // load earlier to avoid loading from db repeatedly
					List<DocSecurityPolicyRule> rules = docSecurityIF.loadDocSecurityPolicyRules(null, company.getCompanyKey(), policy.getPolicyObjKey());
					for (DocSecurityPolicyRule rule : rules) {
						if (rule.allowsDownloadingSrcFile() && docSecurityIF.beAuthorizedByDocSecurityPolicyRule(rule, company, user, pp, ref_userGroups)) {
							allowsDownloadingSrcFile = true;
							break;
						}
					}
				}
			}
		}
		
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);
		cont.put("AllowsDownloadingSrcFile", allowsDownloadingSrcFile);
		DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null, company.getCompanyKey(), doc.getConfidentialityKey());
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
		cont.put("SubdocList", subdocs);
		cont.put("Doc", doc);
		cont.put("DocConf", docConf);		
		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));
		// Only the two-tier branch adds the DI parameters, before it shows the k_detail template.
		if (isTwoTier) {
			putDIParameterForTwoTierDoc(cont, company, doc);
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			displayDoc(cont, "pd_view_doc");
		}
	}

	/**
	 * Sorts the list in place by createdAt, newest first. It copies to an array, sorts, then
	 * clears and refills the same list, so the caller's list must be modifiable. Arrays.sort on
	 * objects is stable, so documents with equal createdAt keep their earlier relative order.
	 */
	private void viewFile_sortDocList(List<Doc> docList) {
		Doc[] docAry = docList.toArray(new Doc[docList.size()]);
		
		class ViewFileComparator implements Comparator<Doc> {

			@Override
			public int compare(Doc o1, Doc o2) {
				return (o2.getCreatedAt()).compareTo(o1.getCreatedAt());
			}
		}

		Arrays.sort(docAry, new ViewFileComparator());
		docList.clear();
		docList.addAll(Arrays.asList(docAry));
	}

	/**
	 * Resolves the cached project path and requires the work right before it shows the add-message
	 * form.
	 */
	private void addMsg(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		if (!pp.canWork())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
		addMsg(cont, fs, pp);
	}

	private void addMsg(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
		List folders = getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		// Non-SP two-tier projects and popup requests get the k_detail template and return early.
		// The menu tag and form setting are set only for the full add-message page.
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			displayTwoTierDoc(cont, "pd_management_k_detail");

			return;
		}
		String menuTag = getDocManagementMenu(cont);		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_msg");
	}

	/**
	 * Creates a message document from the posted form, optionally emails a notification about it,
	 * and shows the done page. On a ValidationException it shows the add form again.
	 */
	private void doAddMsg(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		ProjectPath pp = null;
		// When a task key is posted, the path is built from that task instead of from the session
		// cache. A missing value falls back to -1, and a negative key stops the request with a
		// ServerException.
		if(fs.containsKey("task_obj_key")) {
			int taskObjKey = fs.getInt("task_obj_key", -1);
			if(taskObjKey <0){
				throw new ServerException("find task error!");

			}
			Task task = taskIF.getTask(company, taskObjKey);
			pp = new ProjectPath(company, user, task);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		int tempid = pp.getProjObjKey();
		// The category is put before the cancel check, so the page forwarded to on cancel also has
		// it.
		cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), tempid + "doc_category"));
		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}
		// The work-right check comes after the cancel branch, so a cancel is forwarded without it.
		if (!pp.canWork())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		// Only the second element of the multi-UDA result is used; it is passed to createProjMsg
		// as the object key.
		int nObjKey = aryMultiUDAParameters[1];

		try {
			int docObjKey = docIF.createProjMsg(user, company,
					pp.getProjObjKey(), nObjKey, fs, pp);

			String notify = fs.getValue("notification_flag", "N");
			// Only the exact value "Y" sends mail. Any exception while loading the new document or
			// sending is logged and swallowed, so the created message stays and the done page is
			// still shown.
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc doc = docIF.getDoc(company, docObjKey);
					_cat.info("ProjectDocWIF: 7175");
					_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject,
							emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

				} catch (Exception e) {
					_cat.warn("fail to send email notification for new msg");
				}
			}
	
			cont.put("done_msg", "msg.done.add_doc_msg");
			// invoke doc mgmt page to wait for user's next action
			fs.put("doc_type",Integer.toString(4));
			TMWMUtil.setFormSetting(cont,fs);

			// Two-tier and popup requests are marked as an ajax page with isOK "Y" and the
			// task-general subpage. They then go on to set the same done message and button as the
			// full page.
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				new JSONObject();
				cont.put("isOK", "Y");
				TMWMUtil.markAsAjaxPage(cont);
				TMWMUtil.setSubPage(cont, "p_view_task_general");
			}

			String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(4));
			TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_msg");
			TMWMUtil.setDisplay(cont, null, menuTag, null);

		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List folders = getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

			// No document exists yet, so the authentication parameters are built with a null doc.
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			//knowledge tree parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_msg");
		}
	}

	/**
	 * Shows the edit form for an existing message document. Cancel is checked before anything is
	 * loaded and forwards to "display", not to the redirect menu tag.
	 */
	private void updateMsg(WebContext cont) throws ServerException, SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// The document is resolved from the form with 4, the same type value doAddMsg writes as
		// doc_type.
		Doc doc = computeDoc(company, fs, 4);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if(!pp.canManage())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		// The path is cached only after the manage check passes, so later requests in this session
		// use the document's own project path.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
		cont.put("Folders", folders);
		multiUDAProcess(cont, doc);
		dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

        // Version options and the version mappings are loaded only for projects with document
        // versioning turned on.
        if (pp.getProject().getProjBase().isDocVersionEnabled()) {
               docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
               List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
               List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
               Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
               cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
               cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
               cont.put("defaultVersionDefs", allDocVersionDefs);
        }
        
        // Copies the document's fields into the form setting. The uda_set and objKey values read
        // next are therefore taken after this call has filled fs.
        doc.toFormSetting(fs);
		cont.put("Doc", doc);

		//uda
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		//put authentication parameters
		docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

		//knowledge tree parameters
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);

		// If no process is available, the method returns without setting the form setting or the
		// display page.
		if (!checkProcessAvailable(cont)) {
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_msg");
	}

	/**
	 * Applies the edited fields to a message document, optionally emails a notification about the
	 * update, and shows the done page. On a ValidationException it shows the edit form again.
	 */
	private void doUpdateMsg(WebContext cont) throws ServerException, SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Doc doc = computeDoc(company, fs, 4);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if(!pp.canManage())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		try {
			docIF.updateProjMsg(pp, user, company, doc, fs);
			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					// The document is loaded again after the update, so the notification describes
					// the saved state and not the pre-update object.
					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());				
					_cat.info("ProjectDocWIF: 7351");
					_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject,
							emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

				} catch (Exception e) {
					_cat.warn("fail to send email notification for msg update");
				}
			}

			String menuTag = getDocManagementMenu(cont);
			String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
			// An empty or whitespace-only multi-UDA page falls back to the document management
			// menu as the target of the done button.
			if (forwardPage.trim().length() == 0) {
				forwardPage = menuTag;
			}
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_msg");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDisplay(cont, null, redirCmd, null);

		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
			cont.put("Folders", folders);

			//put authentication parameters
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			cont.put("Doc", doc);

			//knowledge tree parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_msg");
		}
	}

	/**
	 * Unlike viewFile, a message view loads no subdocs, logs or security settings; it only puts
	 * the document and picks the template.
	 */
	private void viewMsg(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
		cont.put("Doc", doc);
		if (isTwoTier) {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			displayDoc(cont, "pd_view_doc");
		}
	}

	/**
	 * Shows the move form. Subdocs can never be moved. Project managers and the document's creator
	 * may move it. The form lists the folders below the document's parent and the topic tree
	 * offered by showMoveDocTreeList.
	 */
	private void move(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		Doc doc = computeDoc(company, fs);
		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot move subdoc "+doc.getDocObjKey());
		ProjectPath pp = new ProjectPath(company, user, doc);
		if(!pp.canManage() && user.getUserKey() != doc.getCreatedBy())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot move doc "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0); 
		cont.put("Folders", folders);
		cont.put("Doc", doc);
		List showTreeList = docIF.showMoveDocTreeList(pp, user);
		cont.put("allTopics", showTreeList);
		displayDoc(cont, "pd_move");
	}

	/**
	 * Moves a document to the target chosen on the form. doMove also calls move() to show the form
	 * again, both for an incomplete folder choice and after a ValidationException.
	 */
	private void doMove(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		Doc doc = computeDoc(company, fs);
		ProjectPath pp = new ProjectPath(company, user, doc);
		
		CtuResourceBundle rb = user.getResourceBundle();
		String please_select = rb.getString("msg.warning.please_select");
		int topic_key = fs.getInt("topic_key", 0);
		// A non-zero topic_key overrides any posted target_type. For example, with project key 12,
		// topic_key 12 gives "1", topic_key 30 gives "2", and topic_key 0 keeps the posted value.
		if (topic_key != 0) {
			if (topic_key == pp.getProjObjKey()) {
				fs.put("target_type", "1");
			} else {
				fs.put("target_type", "2");
			}
		}
		int target_type = fs.getInt("target_type", 0);
		int folder_obj_key = fs.getInt("folder_obj_key", 0);
		String folder = rb.getString("wm.label.doc_folder_title");
		// Target type 4 with no folder selected shows a "please select" warning and the form
		// again. The wording depends on where the document sits now: the project root, its holding
		// topic, or otherwise a task.
		if (target_type==4 && folder_obj_key==0) {
			if (doc.getParentObjKey() == pp.getProjObjKey()){
				TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getProjName()+folder);
			} else {
				Topic pathTopic = pp.getDocHoldingTopic();
				if(doc.getParentObjKey() == pathTopic.getTopicObjKey()) {
					TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getTopicLabel()+pathTopic.getTopicBase().getTopicSummary()+folder);
				} else {
					TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getTaskLabel()+folder);
				}
			}
			TMWMUtil.setFormSetting(cont, fs);
			// This branch runs before the subdoc and permission checks below, but move() makes the
			// same two checks before it shows the form.
			move(cont);
			return;
		}

		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot move subdoc "+doc.getDocObjKey());
		if(!pp.canManage() && user.getUserKey() != doc.getCreatedBy())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot move doc "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		try {
			docIF.moveDoc(user, company, pp.getProject(), doc, fs, pp);
			// displayDoc is called with a null template, and the done message and button are then
			// set on top of it, with the continue button going to the current menu tag.
			displayDoc(cont, null);
			TMWMUtil.setDoneMessage(cont, "msg.done.move_doc");
			String menuTag = TMWMUtil.getMenuTag(cont);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			move(cont);
		}
	}

}
