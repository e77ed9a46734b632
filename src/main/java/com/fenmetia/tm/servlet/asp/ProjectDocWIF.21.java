package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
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
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AuthorizationUtil;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ProjectDocWIF  {
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
	
	@Autowired
	private VirtualSession session;
	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private DocIF docIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private FolderIF folderIF;
	
	private void batchMoveDocToFolder(WebContext cont) throws ServerException, SkipTemplateException
	{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);		
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		FormSetting<ProjectDocWIF> fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Project is not exist.");
		
		fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		ValidationException ve = new ValidationException();
		try
		{
			if (!fs.containsKey("docList"))
			{
				cont.put("isDocManagementException", true);
				ve.addMessage("msg.validation.atLeast_select_one_doc");
				throw ve;
			}
		}
		catch (ValidationException veX)
		{
			TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
			return;
		}
		List docObjKey = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List dirList = docIF.filterDocDirKeys(docObjKey, false);
		filterFolderKeys(company, docObjKey);
		boolean containDir = dirList.size() > 0;

		List<Doc> docList = new LinkedList<Doc>();
		
		boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKey);
		docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(),
				company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 0);

		if (ve.hasMessage())
		{
			List<String> canEditDocs = new ArrayList<String>();
			JSONObject extraResponseData = new JSONObject();
			try {
				for (Doc doc : docList) {
					canEditDocs.add(doc.getDocObjKey() + "");
				}
				extraResponseData.put("canEditDocs", canEditDocs);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return;
		}
		
		if(!pp.canManage() && isUserHasNoRight)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());			
		}
			
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("ProjectPath", pp);
		
		cont.put("folderType", "Doc");
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "pd_move_to_folder");
	}	
	
	private void batchMove(WebContext cont) throws ServerException, SkipTemplateException
	{
		Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);

		boolean isDocBase = isDocBase(cont);		
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		FormSetting<ProjectDocWIF> fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Project does not exist.");
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		ValidationException ve = new ValidationException();
		try
		{
			if (!fs.containsKey("docList"))
			{
				cont.put("isDocManagementException", true);
				ve.addMessage("msg.validation.atLeast_select_one_doc");
				throw ve;
			}
		}
		catch (ValidationException veX)
		{
			TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
			return;
		}
		List docObjKey = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List dirList = docIF.filterDocDirKeys(docObjKey, false);
		boolean containDir = dirList.size() > 0;

		List<Doc> docList = new LinkedList<Doc>();
		
		boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKey);
		docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(),
				company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 0);

		if (ve.hasMessage())
		{
			List<String> canEditDocs = new ArrayList<String>();
			JSONObject extraResponseData = new JSONObject();
			try {
				for (Doc doc : docList) {
					canEditDocs.add(doc.getDocObjKey() + "");
				}
				extraResponseData.put("canEditDocs", canEditDocs);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return;
		}
		
		if(!pp.canManage() && isUserHasNoRight)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());			
		}
		
		if(docList.size() > 0)
		{
			cont.put("moreDoc", docList.size() > 1);
			cont.put("Doc", docList.get(0));
		}
		List showTreeList = docIF.showMoveDocTreeList(pp, user);
		String avoidSelfTopic = docIF.getMoveTopic(dirList);
		List showDirTreeList = docIF.showMoveDocDirTreeList(pp, user, avoidSelfTopic, isDocBase);
		cont.put("allTopics", showTreeList);
		cont.put("allDirTopics", showDirTreeList);
		cont.put("containDir", containDir);
		
		List folders = new LinkedList();
		if (nUdaSet == 0)	//只有在一般文件管理時才有資料夾
			folders = docIF.getDocFoldersWithAuthentication(pp, company, user, nObjKey, 0);
		cont.put("Folders", folders);
		boolean moveDocsContainsFolder = false;
		for(Doc fDoc : docList)
		{
			if(fDoc.getDocType()==3)
			{
				moveDocsContainsFolder = true;
				break;
			}
		}
		cont.put("moveDocsContainsFolder", moveDocsContainsFolder);
		
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("ProjectPath", pp);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "pd_move_dir_k");
	}	

	private void moveFolders(final Company company, final User user, final List<String> folderList, final int parentObjKey) throws ValidationException
	{
		for (String folderObjKey : folderList)
		{
			try
			{
				int key = Integer.parseInt(folderObjKey);
				Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), key);
				folder.setParentObjKey(parentObjKey);
				folderIF.updateFolder(company.getCompanyKey(), user.getUserKey(), folder);
			} catch (Exception e)
			{
				ValidationException ve = new ValidationException();
				ve.addMessage("Fail to move folder"); 
				throw ve;
			}
		}
	}
	
	

	private void doBatchMove(WebContext cont) throws ServerException, SkipTemplateException
	{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		boolean isDocBase = isDocBase(cont);

		ValidationException ve = new ValidationException();
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Invalid target node key.");
		
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		List<String> docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List<String> dirList = docIF.filterDocDirKeys(docObjKeys, false);
		List<String> folderList = filterFolderKeys(company, docObjKeys);
		
		List<Doc> docs = new LinkedList<Doc>();
		boolean canUserAccess = computeDocList(company, fs, user, docs, docObjKeys);
		if(!pp.canManage() && canUserAccess)
		{
			String msg = String.format("user %d cannot batch move doc %d", user.getUserKey(), pp.getProjObjKey());
			throw new AccessViolationServerException(msg);
		}
		int topic_key = fs.getInt("topic_key", 0);
		if(topic_key > 0)
		{
			if(topic_key == pp.getProjObjKey())
				fs.put("target_type", String.valueOf(1));
			else
				fs.put("target_type", String.valueOf(2));
		}
		
		int target_type = fs.getInt("target_type", 0);
		_cat.info("target_type: " + target_type);
		switch (target_type)
		{
		case 0:
			if (topic_key == 0)
			{
				ve.addMessage("msg.validation.atLeast_select");
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			break;
		case 2:
			if (objIF.getObjType(company.getCompanyKey(), topic_key) == 2)
			{
				int newParentObjKey = fs.getInt("topic_key", -1);
				Topic topic = topicIF.getTopic(company, newParentObjKey);
				if (topic != null && topic.getTopicBase().isDocHolder())
				{
					fs.put("TargetIsDocHolder", "Y");
				}
			}
			break;
		case 4:
			int folder_obj_key = fs.getInt("folder_obj_key", 0);
			String please_select = rb.getString("msg.warning.please_select");
			String folder = rb.getString("wm.label.doc_folder_title");
			pp.getDocHoldingTopic();			
			try
			{
				moveFolders(company, user, folderList, folder_obj_key);
			} catch (ValidationException e)
			{
				TMWMUtil.setResponseDataToJSONType(cont, e);
			}
			if (folder_obj_key == 0)
			{
				ve.addMessage(please_select + folder);
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
		}

		try
		{
			docIF.batchMoveDoc(user, company, pp, fs, docs, dirList);
		} catch (ValidationException vex)
		{
			TMWMUtil.setResponseDataToJSONType(cont, vex);
			return;
		}
		
		pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());

		displayDoc(cont, null);
		
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		String menuTag = TMWMUtil.getMenuTag(cont);
		String forwardPage = menuTag;
		if (nUdaSet != 0)
			forwardPage = String.format("%s?uda_set=%d&objKey=%d", "p_view_task", nUdaSet, nObjKey);
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	
	
	private boolean checkDocLockPermission(WebContext cont, List<Doc> docs, ProjectPath pp, User user, boolean locking, boolean isDocBase) throws ServerException, SkipTemplateException
	{
		ValidationException ve = new ValidationException();
		boolean canManageProject = pp.canManage();
		List<String> canEditDocs = new ArrayList<String>();
		final Project proj = pp.getProject();
		CtuResourceBundle rb = user.getResourceBundle();
		String menuTag = getRedirectMenuTag(cont);

		for (Doc doc : docs)
		{
			
			if ((locking && !AuthorizationUtil.canLock(doc, user, proj.getProjTeam()))
					|| (!locking && !AuthorizationUtil.canUnlock(doc, user, proj.getProjTeam()))
					|| !AuthorizationUtil.canLockDoc(doc, user, canManageProject))
			{
				String message = locking 	? rb.getString("msg.validation.cannot_lock_doc") 
											: rb.getString("msg.validation.cannot_unlock_doc");
				ve.addMessage(message + doc.getDocSummary());
			} else
			{
				canEditDocs.add(String.valueOf(doc.getDocObjKey()));
			}
		}
		if (ve.hasMessage())
		{
			if (!pp.getProject().getProjBase().isTwoTier() && !isDocBase)
			{
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			} else
			{
				JSONObject extraResponseData = new JSONObject();
				try
				{
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e)
				{
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			}
			return false;
		}

		return true;
	}
	
	private void batchLockFile(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String menuTag = getRedirectMenuTag(cont);	
		boolean isDocBase = isDocBase(cont);
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		if (isTwoTier){
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0)
				throw new InvalidParameterServerException("miss objKey.");
			pp = new ProjectPath(company, user, projObjKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		List<String> docObjKeys = fs.getStrings("docList");
		ValidationException ve = new ValidationException();
		try
		{
			if (docObjKeys.isEmpty())
			{
				ve.addMessage("msg.validation.atLeast_select_one_lock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		}
		catch (ValidationException veX){
			cont.put("directExpand", true);
			if (isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return; 
		}
		
		List<Doc> docList = new LinkedList<Doc>();		
		computeDocList(company,fs,user,docList,docObjKeys);
		if(!pp.canManage() && (pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()))
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set doc locked! projKey=" + pp.getProjObjKey());
		}
		
		if (ve.hasMessage()) {
			if (pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
				List<String> canEditDocs = new ArrayList<String>();
				JSONObject extraResponseData = new JSONObject();
				try {
					for (Doc doc : docList) {
						canEditDocs.add(doc.getDocObjKey() + "");
					}
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}

				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		
		if (!checkDocLockPermission(cont, docList, pp, user, true, isDocBase))
		{
			return;
		}
		
		docIF.batchLockDoc(company, pp.getProject(), user, docList);	
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
		TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	
	
	private void batchUnlockFile(WebContext cont) throws ServerException, SkipTemplateException{
	
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String menuTag = getRedirectMenuTag(cont);			
		boolean isDocBase = isDocBase(cont);
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		if (isTwoTier){
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0)
				throw new InvalidParameterServerException("miss objKey.");
			pp = new ProjectPath(company, user, projObjKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		List<String> docObjKeys = fs.getStrings("docList");
		ValidationException ve = new ValidationException();
		try
		{
			if (docObjKeys.isEmpty())
			{
				ve.addMessage("msg.validation.atLeast_select_one_unlock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		}
		catch (ValidationException veX){
			cont.put("directExpand", true);
			if (isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return; 
		}
		
		List<Doc> docList = new LinkedList<Doc>();		
		computeDocList(company,fs,user,docList,docObjKeys);
		if(!pp.canManage() && (pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()))
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set doc unlocked! projKey=" + pp.getProjObjKey());
		}

		if (ve.hasMessage()) {
			if (pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
				List<String> canEditDocs = new ArrayList<String>();
				JSONObject extraResponseData = new JSONObject();
				try {
					for (Doc doc : docList) {
						canEditDocs.add(doc.getDocObjKey() + "");
					}
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}

				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		
		if (!checkDocLockPermission(cont, docList, pp, user, false, isDocBase))
		{
			return;
		}
		
		docIF.batchUnlockDoc(company, pp.getProject(), user, docList);	
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
		TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}	

	private void archiveFolders(final Company company, final User user, final List<String> folderList) throws ServerException
	{
		try
		{
			for (String key : folderList)
			{
				int folderObjKey = Integer.parseInt(key);
				Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
				folder.setArchived(true);
				folderIF.updateFolder(company.getCompanyKey(), user.getUserKey(), folder);
			}
		}catch (Exception e)
		{
			throw new ServerException(e);
		}
	}

	
}
