package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.fortuna.ical4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Servlet to handle project document and folder management
 */
@Controller
public class ProjectDocWIF {

	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private DocIF docIF = null;
	
	@Autowired
	private DocSecurityIF docSecurityIF = null;
	
	@Autowired
	private NotifierIF _notifierIF = null;
	
	@Autowired
	private KnowledgeIF knowledgeIF;
	
	@Autowired
	private UdaIF udaIF = null;
	
	@Autowired
	private FolderIF folderIF;

	/**
	 * add new doc folder
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addFolder(WebContext cont, FormSetting fs, ProjectPath pp)
			throws ServerException {

		Company company = TMWMUtil.getCompany(cont);

		List folders = this.getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,
				0, 3);
		cont.put("sda_order", sdaDefs);
		
		TMWMUtil.setFormSetting(cont, fs);

		// Two-tier projects and popups render the shared detail template. Other callers get the
		// second-tier menu with the add-folder page.
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			// get menu for 2nd tier
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_folder");
		}
	}

	/**
	 * handle 'Add Folder' page submission
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doAddFolder(WebContext cont)
			throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		// In two-tier mode the project comes from the posted objKey, which must be present and
		// non-negative. Otherwise it is the path cached in the session.
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
		}

		Project project = pp.getProject();

		cont.put("DocCategory", this.session.getAttribute(cont, company
				.getDomainId(), (pp.getProjObjKey() + "doc_category")));

		// Cancel is honoured before the work-permission check, so cancelling never fails on
		// access.
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot work on project "
					+ pp.getProjObjKey());
		}
		
		// Element 1 of the multi-UDA result is passed to createProjFolder as the folder's key
		// argument.
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nObjKey = aryMultiUDAParameters[1];

		try {
			int docObjKey = docIF.createProjFolder(user, company, pp
					.getProjObjKey(), nObjKey, fs, pp);
			
			String notify = fs.getValue("notification_flag", "N");
			
			// Mail failures are only logged. The folder is already created and the request still
			// reports success.
			if (notify.equals("Y")) {
				try{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list" , "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list" , "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc doc = this.docIF.getDoc(company, docObjKey);
	                _cat.info("ProjectDocWIF: 3555");
					_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents,
							extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),
					        String.valueOf(0));
				} 
				catch (Exception e) {
					_cat.warn("fail to send email notification for new folder");
				}
			}
			
			cont.put("done_msg", "msg.done.add_doc_folder");
			
			// 3 is the doc type these folder handlers use throughout, matching computeDoc and
			// emailDocTwo.
			fs.put("doc_type", Integer.toString(3));
			TMWMUtil.setFormSetting(cont, fs);
			
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				cont.put("isNew", "Y");
				TMWMUtil.setResponseDataToJSONType(cont, null);
			}else {
				// get menu for 2nd tier
				final String menuTag = getDocManagementMenu(cont);
				TMWMUtil.setDoneButton(cont, 1,
						"button.continue", menuTag, "doc_type", Integer
								.toString(3));
				
				TMWMUtil.setDoneMessage(cont, "msg.done.add_folder");
				TMWMUtil.setDisplay(cont, null, redirCmd, null);
			}
		} catch (ValidationException e) {
			// Two-tier and popup callers get validation errors as JSON. Others get the add-folder
			// form rebuilt with the same lists it needs on first display.
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")){
				TMWMUtil.setResponseDataToJSONType(cont, e);
			}else{
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			List folders = this.getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			
			this.docIF.putDocAuthenticationParameters(project, cont, fs, null, this.isDocBase(cont));
			// put KR parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
	        cont.put("treeRoot", kr);
	        
			List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			
			//File security module related start
			List docSecurityPolicyList = new ArrayList();
			boolean isShowDocSecurityPolicy = false;
			
			int oldDocSecurityPolicyKey=0;
			// Taken from the submitted form, defaulting to 0, so the redisplayed form keeps the
			// user's choice.
			oldDocSecurityPolicyKey=fs.getInt("docSecurityPolicyKey",0);
			
			docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
				isShowDocSecurityPolicy=true;
			}
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			
			fs.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
			//File security module related end
			
			TMWMUtil.setFormSetting(cont, fs);
			
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_folder");
			}
		}

	}

	/**
	 * update doc folder
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void updateFolder(WebContext cont) throws ServerException,
			SkipTemplateException {
		boolean isDocBase = this.isDocBase(cont);

		// Cancel here forwards to "display", while the submit handlers forward to the redirect
		// menu tag.
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());

		Doc doc = this.computeDoc(company, fs, 3);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		// Users without manage rights may still edit a folder they created. The match is by user
		// name against the creator name.
		if (!pp.canManage()) {
			// as long as the user has work authority, he/she can update the
			// folder if he/she created it
			if (!user.getUserName().equals(doc.getCreatedByName())) {
				throw new AccessViolationServerException("user "
						+ user.getUserKey() + " cannot manage project "
						+ pp.getProjObjKey());
			}
		}
		// The path is cached only after the access check passes.
		ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

		List folders = this.docIF.getDocFoldersWithAuthentication(pp, company,
				user, doc.getParentObjKey(), 0);
		cont.put("Folders", folders);
		
		multiUDAProcess(cont, doc);

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		this.docIF.putDocAuthenticationParameters(project, cont, fs, doc, this
				.isDocBase(cont));
		// put KR parameters
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
        cont.put("treeRoot", kr);
        List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		
		//File security module related start
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		
		int oldDocSecurityPolicyKey=0;
		oldDocSecurityPolicyKey=doc.getDocSecurityPolicyKey();
		
		
		docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		// The policy selector needs the module enabled and at least one policy. It is shown to
		// managers, and to the creator only while the folder has no policy yet (key 0). The
		// creator test here compares user keys, unlike the name test above.
		if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
			if (pp.canManage())
				isShowDocSecurityPolicy=true;
			if((doc.getDocSecurityPolicyKey()==0) && (user.getUserKey()==doc.getCreatedBy())){
				isShowDocSecurityPolicy=true;
			}
		}
		
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		cont.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
		fs.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
		//File security module related end
		
		if(!this.checkProcessAvailable(cont)){
			return;
		}
		
		if(fs.containsKey("doc_is_update")){
			cont.put("pp", pp);
			cont.put("is_update", fs.getBool("doc_is_update"));
			cont.put("doc_type", Strings
					.valueOf( Integer.valueOf(3) ));
		}		
		TMWMUtil.setFormSetting(cont, fs);
		// Full page for ordinary projects outside popups, otherwise the two-tier detail template.
		if(!pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup")) {
			this.displayDoc(cont, "pd_upd_folder");
		} else {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		}
	}

	/**
	 * handle 'Update Folder' page submission
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doUpdateFolder(WebContext cont)
			throws ServerException, SkipTemplateException {

		boolean isDocBase = this.isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		Doc doc = this.computeDoc(company, fs, 3);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if (!pp.canManage()) {
			// as long as the user has work authority, he/she can update the
			// folder if he/she created it
			if (!user.getUserName().equals(doc.getCreatedByName())) {
				throw new AccessViolationServerException("user "
						+ user.getUserKey() + " cannot manage project "
						+ pp.getProjObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

		try {
			this.docIF.updateProjFolder(pp, user, company, doc, fs);
			
			String notify = fs.getValue("notification_flag", "N");
			// Reloaded after the update so the notification and the JSON reply reflect the stored
			// folder, not the pre-update copy.
			Doc newDoc = this.docIF.getDoc(company, doc.getDocObjKey());
			if (notify.equals("Y")) {
				try{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list" , "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list" , "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
	                _cat.info("ProjectDocWIF: 3770");
					_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents,
							extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),
					        String.valueOf(0));
				} 
				catch (Exception e) {
					_cat.warn("fail to send email notification for folder update");
				}
			}
			/**
			 * Multi-UDA handling
			 */
			// distinguish which UDA move to which one.
			String forwardPage = this.makeForwardPageForMultiUDA(cont, pp, doc);
			// A blank multi-UDA target falls back to the normal redirect.
			if (forwardPage.trim().length() == 0) {
				forwardPage = redirCmd;
			}
			if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
				cont.put("isUpdate", "Y");
			// Called on success for every caller, and the HTML done page is still set up
			// afterwards.
			this.doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_folder");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", forwardPage, null, null);
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			
		} catch (ValidationException ve) {
				// Validation errors are reported both as JSON data and as page messages. The form
				// is rebuilt with a null doc for the authentication parameters.
				this.doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				
				List folders = docIF.getDocFoldersWithAuthentication(pp, company,
						user, doc.getParentObjKey(), 0);
				cont.put("Folders", folders);
				
				this.docIF.putDocAuthenticationParameters(project, cont, fs, null, this
						.isDocBase(cont));
				cont.put("Doc", doc);
				// put KR parameters
				KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
		        cont.put("treeRoot", kr);
				List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
				cont.put("knowledgeKeyList", knowledgeKeyList);
				
				//File security module related start
				List docSecurityPolicyList = new ArrayList();
				boolean isShowDocSecurityPolicy = false;
				
				int oldDocSecurityPolicyKey=0;
				// The policy key is the submitted value, not the stored doc's, so the user's
				// selection survives the redisplay.
				oldDocSecurityPolicyKey=fs.getInt("docSecurityPolicyKey",0);
				docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
				if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
					if (pp.canManage())
						isShowDocSecurityPolicy=true;
					if((doc.getDocSecurityPolicyKey()==0) && (user.getUserKey()==doc.getCreatedBy())){
						isShowDocSecurityPolicy=true;
					}
				}
				cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
				cont.put("docSecurityPolicyList", docSecurityPolicyList);
				cont.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
				fs.put("oldDocSecurityPolicyKey",""+oldDocSecurityPolicyKey);
				//File security module related end
				
				TMWMUtil.setFormSetting(cont, fs);	

				TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_folder");
		}
	}

	/**
	 * show doc folder
	 * 
	 * @param cont
	 * @param doc
	 * @param isTwoTier
	 * @throws ServerException
	 */
	private void viewFolder(WebContext cont, Doc doc, boolean isTwoTier)
			throws ServerException {
		cont.put("Doc", doc);
		
		// show label only when security module is enabled
		Company company= TMWMUtil.getCompany(cont);
		boolean isShowDocSecurityPolicy = false;
		// The label is tied only to the module being enabled, without loading the policy list.
		if(company.hasDocSecurityModule()) {
			isShowDocSecurityPolicy = true;
		}
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		
		if (isTwoTier) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			this.displayDoc(cont, "pd_view_doc");
		}
	}
	
	/**
	 * add new doc
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addFile(WebContext cont) throws ServerException {

		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = this.isDocBase(cont);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session,
				true, isDocBase);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot work on project "
					+ pp.getProjObjKey());
		}
		
		this.addFile(cont, fs, pp);

	}
	
	private void addFile(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// Multi-upload form. File paths come either from one ";"-joined "pathsString" or from
		// numbered "upfileN" fields. Only non-empty paths are kept, and the name is whatever
		// follows the last backslash. For example, "C:\docs\a.txt" gives "a.txt", and a path with
		// no backslash is kept whole because lastIndexOf returns -1.
		if(fs.containsKey("expandMultiUploadFileTable")){
			List formUploadPathList = new LinkedList();
			List formUploadNameList = new LinkedList();
			String tmpPath;
			String filename;
			int i=0, fileI=0, formFilesNumber, actualInputFileNumber=0;

			if(fs.getValue("pathsString").length() > 0){
				List pathList= CtuUtil.makeTokens(fs.getValue("pathsString"), ";");
				Iterator it = pathList.iterator();
				while(it.hasNext()){
					tmpPath = (String)it.next();
					formUploadPathList.add(tmpPath);
					filename = tmpPath.substring(tmpPath.lastIndexOf("\\")+1);
					formUploadNameList.add(filename);
					actualInputFileNumber++;				
				}
			}else{
				// Throws NumberFormatException when "sumOfFiles" is missing or not numeric.
				formFilesNumber = Integer.parseInt(fs.getValue("sumOfFiles"));
				// i walks field indices and may skip gaps, while fileI counts only fields that
				// exist. For example, sumOfFiles=2 with fields upfile0 and upfile3 scans i=0..3
				// and stops once both are seen. Empty fields still count toward fileI but add no
				// file.
				while(fileI<formFilesNumber){
					if(fs.containsKey("upfile"+i)){
						tmpPath = fs.getValue("upfile"+i);
						if(tmpPath.length()>0){
							formUploadPathList.add(tmpPath);
							filename = tmpPath.substring(tmpPath.lastIndexOf("\\")+1);
							formUploadNameList.add(filename);
							actualInputFileNumber++;
						}
						fileI++;
					}
					i++;				
				}
			}

			cont.put("formUploadPathList", formUploadPathList);
			cont.put("formUploadNameList", formUploadNameList);
			cont.put("formFilesNumber", Integer.valueOf(actualInputFileNumber));
			
			// Copies the shared knowledge selection to per-file keys
			// "knowledges0".."knowledgesN-1", one per kept path.
			for(int h=0; h<formUploadPathList.size(); h++){
				fs.putString("knowledges"+h, fs.getValue("knowledges"));
				fs.putString("knowledges_show"+h, fs.getValue("knowledges_show"));
			}
		}
		
		// Defaults to 2 and is written back so the template always sees an explicit doc_type.
		// Values 99 and 7 only switch template flags here.
		int doc_type=fs.getInt("doc_type", 2);
		fs.put("doc_type", "" + doc_type);
		if (doc_type==99){
			cont.put("selectUploadMultiFiles", true);
		}
        if (doc_type==7){
        	cont.put("defineRequiredFile", true);
        }
		
    	List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
        cont.put("allDocServerList", allDocServerList);
		
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,
				0, 3);
		cont.put("sda_order", sdaDefs);
		
		List folders = getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		
		TMWMUtil.setFormSetting(cont, fs);
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			// get menu for 2nd tier
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
		}
	}

	/**
	 * Flattens the project's "Doc" folder tree into work packages, visiting level by level (roots
	 * first, then their children, and so on), so a parent is always listed before its children.
	 * Each folder is wrapped with type 4, sequence 0 and a parent that is never reported archived.
	 * Any failure is logged and the packages gathered so far are returned, so callers get a
	 * possibly partial list, never null.
	 */
	private List<WorkPackage> getFolderWorkPackageList(Company company, User user, int projObjKey) {
		List<WorkPackage> packages = new ArrayList<>();
		try {
			List<Folder> tree = folderIF.buildFolderTree(company.getCompanyKey(), user.getUserKey(), projObjKey, "Doc", 0);
			LinkedList<Folder> q = new LinkedList<>();
			for (Folder f : tree) {
				q.add(f);
			}
			// breadth-first walk over the folder tree
			while (!q.isEmpty()) {
				// The level size is taken before polling so that children queued in this pass are
				// handled in the next level, not mixed into the current one.
				int size = q.size();
				while (size > 0) {
					final Folder folder = q.pollFirst();
					packages.add(new WorkPackage() {

						@Override
						public int getWorkPackageType() {
							return 4;
						}

						@Override
						public int getWorkPackageKey() {
							return folder.getFolderObjKey();
						}

						@Override
						public int getWorkPackageParentKey() {
							return folder.getParentObjKey();
						}

						@Override
						public String getWorkPackageName() {
							return folder.getFolderName();
						}

						@Override
						public int getSeqNo() {
							return 0;
						}

						@Override
						public boolean isArchived() {
							return folder.isArchived();
						}

						@Override
						public boolean isParentArchived() {
							return false;
						}

						@Override
						public int getTreeParentObjKey() {
							return folder.getParentObjKey();
						}

						@Override
						public int getKey() {
							return folder.getFolderObjKey();
						}

						@Override
						public String getName() {
							return folder.getFolderName();
						}

						@Override
						public int getObjType() {
							return 4;
						}

					});
					// Children go to the back of the queue. That keeps the walk breadth-first and
					// adds each child once per listing under its parent.
					for (Folder c : folder.getItems()) {
						q.add(c);
					}
					--size;
				}
			}
		} catch (Exception e) {
			_cat.error("Fail to get folder tree: ", e);
		}
		return packages;
	}

}
