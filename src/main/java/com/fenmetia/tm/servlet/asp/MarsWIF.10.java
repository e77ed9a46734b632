/*
 * Spring controller that handles requests for issue-tracking settings and either answers with JSON
 * or fills a settings page. JSON handlers gather problems in a ValidationException, call the
 * MarsIF service only when none were added, and pass the messages plus any data to
 * TMWMUtil.setResponseDataToJSONType. Page handlers put lists and maps into the WebContext and
 * pick a view with TMWMUtil.setDisplay. The ProjectPath cached in the shared VirtualSession links
 * the project handlers: they read it, and after enabling a feature or choosing a project by key
 * they rebuild it and cache it again, so later requests see the new state.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * Session store that holds the cached ProjectPath read and replaced by the project handlers
	 * below.
	 */
	@Autowired
	private  VirtualSession session;


	/**
	 * Used only by projIssueTypeAdvSettings, to load a project when the request names one by key.
	 */
	@Autowired
	private  ProjectIF projectIF = null;
	/**
	 * Service behind every handler here; all reads and writes of issue settings go through it.
	 */
	@Autowired
	private  MarsIF _marsIF = null;
	
	/**
	 * Reads issue_type_key, a comma-separated udaRefNo list and a restore flag, applies either the
	 * default order or the requested order, then reloads the attributes and returns them in stored
	 * order under marsAttrDefList.
	 */
	private void reorderIssueUDA(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		int issueTypeKey = fs.getInt("issue_type_key",-1);
		// A negative key adds a failure message, so the later ve.hasMessage checks stop the update
		// and the attribute list from being built.
		if(issueTypeKey<0){
			_cat.warn("reorder mars issue uda failed! issue_type_key < 0 ");
			ve.addMessage("msg.mars.reorder_issue_uda_fail");
			TMWMUtil.setResponseDataToJSONType(cont, ve);
		}
		JSONObject responseData = new JSONObject();
		
		// Only "Y", in any letter case, restores the default order; a missing parameter counts as
		// "N".
		boolean isRestoreDefault = fs.getValue("restore", "N").equalsIgnoreCase("Y");
		try{
			// An empty or missing udaRefNo list skips both the check and the update, but the
			// current list is still returned below.
			List<String> udaRefNoList = CtuUtil.makeTokens(fs.getValue("udaRefNo"), ",");
			if(udaRefNoList!=null && udaRefNoList.size() > 0){
				// Any message this sequence check adds to ve blocks both the restore and the
				// reorder.
				_marsIF.checkIssueUdaSeqNo(fs, rb, ve, udaRefNoList);
				
				if(!ve.hasMessage()){
					if(isRestoreDefault){
						_marsIF.reStoreDefaultSortMartAttributes(company,issueTypeKey,1);
					}else{
						_marsIF.reorderMarsAttributes(company,fs, ve);	
					}
				}
				
			}
		}catch(Exception e){
			_cat.warn("reorder mars issue uda failed!", e);
			ve.addMessage("msg.mars.reorder_issue_uda_fail");
		}
		
		if (!ve.hasMessage()) {
			try {
				// The module is read again after the update, so the JSON shows the order as stored
				// rather than as sent.
				MarsAttribute marsAttribute = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey);
				List<CommonAttributeDef> marsUdaDefList = marsAttribute.getAllAttributeOrder();
				// attributes 6008, 6009 and 6014 are left out of the list
				marsUdaDefList = marsUdaDefList.stream().filter(x -> x.getRefNo() != 6008 && x.getRefNo() != 6009 && x.getRefNo() != 6014).collect(Collectors.toList());
				JSONArray issueBiaUdaData = new JSONArray();
				MarsAttributePermissionHelper marsAttributePermission = new MarsAttributePermissionHelper();
				// Category 1 entries take their values from the built-in definition and the
				// permission helper, and category 3 entries take them from the user-defined
				// definition; entries of any other category carry only type and category.
				for (CommonAttributeDef marsAttrDef : marsUdaDefList){
					JSONObject m = new JSONObject();
					m.put("type", rb.getString("mars.uda_type."+marsAttrDef.getType()));
					m.put("category", rb.getString("wm.label.proj_field_category."+marsAttrDef.getCategory()));
					// category 1: built-in attribute, category 3: user-defined attribute
					if(marsAttrDef.getCategory() == 1) {
						int biaRefNo = marsAttrDef.getRefNo();
						MarsBia marsBia = marsAttribute.getMarsBia();
						// The user's bundle is set on the MarsBia before getBiaName is called on
						// the next lines.
						marsBia.setResourceBundle(rb);
						MarsBiaDef marsBiaDef = marsBia.getMarsBiaDef(issueTypeKey, biaRefNo);

						m.put("name",marsBia.getBiaName(issueTypeKey, biaRefNo));
						m.put("isRequired",marsBiaDef.getBiaIsRequired());
						m.put("isFromBia","Y");
						m.put("detailViewFlag",marsBiaDef.getBiaIsInDetailView());
						// Keys, reference and sequence numbers are sent as strings through ""
						// concatenation, while the required and detail-view flags keep the types
						// their getters return.
						m.put("companyKey",""+company.getCompanyKey());
						m.put("issueTypeKey",""+issueTypeKey);
						m.put("udaRefNo",""+marsBiaDef.getBiaRefNo());
						m.put("seqNo",""+marsBiaDef.getBiaSeqNo());
						m.put("fieldCategory",""+marsBiaDef.getCategory());
						// Whether a built-in attribute's create, edit and view settings may be
						// changed is decided per reference number by the helper.
						m.put("isCanSettingCreate", marsAttributePermission.isCanSettingCreateOfBia(marsBiaDef.getBiaRefNo()));
						m.put("isCanSettingEdit", marsAttributePermission.isCanSettingEditOfBia(marsBiaDef.getBiaRefNo()));
						m.put("isCanSettingView", marsAttributePermission.isCanSettingViewOfBia(marsBiaDef.getBiaRefNo()));
					} else if (marsAttrDef.getCategory() == 3){
						int udaRefNo =  marsAttrDef.getRefNo();
						MarsUda marsUda = marsAttribute.getMarsUda();
						MarsUdaDef marsUdaDef = marsUda.getMarsUdaDef(issueTypeKey, udaRefNo);
						m.put("name",marsUdaDef.getName());
						m.put("isRequired",marsUdaDef.getUdaIsRequired());
						m.put("isFromBia","N");
						m.put("detailViewFlag",marsUdaDef.getUdaIsInDetailView());
						m.put("companyKey",""+company.getCompanyKey());
						m.put("issueTypeKey",""+issueTypeKey);
						m.put("udaRefNo",""+marsUdaDef.getUdaRefNo());
						m.put("seqNo",""+marsUdaDef.getUdaSeqNo());
						m.put("fieldCategory",""+marsUdaDef.getCategory());
						// User-defined attributes always report all three settings as changeable.
						m.put("isCanSettingCreate", true);
						m.put("isCanSettingEdit", true);
						m.put("isCanSettingView", true);
					}
					issueBiaUdaData.put(m);
				}
				responseData.put("marsAttrDefList", issueBiaUdaData);
			}catch(JSONException e){
				_cat.warn("Reorder Issue UDA failed!", e);
			}
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, responseData);
	}
	
	/**
	 * Updates the summary and description for a selected security level.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void updateSecurityLevel(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		// A missing key defaults to 0, and only positive keys lead to an update; any other value
		// adds the failure message.
		int classificationKey = fs.getInt("classificationKey", 0);

		if (classificationKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			// Checks the summary against a 255-character limit, labelled from the bundle; a
			// message added here stops the update.
			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				// Writes the summary and description to the classification with this key.
				_marsIF.updateMeetingClassification(classificationKey, summary, description);
			}

		} else {
			ve.addMessage("msg.validation.mars_update_security_level_failed");
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	
	/**
	 * Returns the priority's archived flag together with its current summary and description, for
	 * example to fill an edit form; a missing priorityKey defaults to 0 and is passed on without a
	 * check.
	 */
	private void getIssuePriorityArchivedFlag(WebContext cont) throws SkipTemplateException,ServerException{
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());

		int priorityKey = fs.getInt("priorityKey", 0);
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			// The response key is spelled "acrhivedFlag", and clients must read it with that exact
			// spelling.
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
			resultData.put("oldSummary", issuePriority.getSummary());
			resultData.put("oldDescription", issuePriority.getDescription());
		}catch(JSONException e){
			_cat.warn("Get Issue Priority Archived Flag failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	/**
	 * Updates the summary and description for a selected issue priority.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void updateIssuePriority(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		// Only a positive key is updated; 0, which a missing parameter also gives, adds the
		// default-priority failure message.
		int priorityKey = fs.getInt("priorityKey", 0);

		if (priorityKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			// Same 255-character summary check as for security levels; any message here skips the
			// update.
			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				_marsIF.updateIssuePriority(priorityKey, summary, description);
			}

		} else {
			ve
					.addMessage("msg.validation.mars_update_default_issue_priority_failed");
		}
		
		// The priority is loaded again after the update, even when validation failed, so the
		// archived flag is always in the response.
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
		}catch(JSONException e){
			_cat.warn("Update Issue Priority failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	/**
	 * Same steps as updateIssuePriority, calling the same service method, but a missing or
	 * non-positive key adds the issue-type failure message.
	 */
	private void updateIssuePriorityByIssueType(WebContext cont) throws SkipTemplateException,ServerException {
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();

		FormSetting fs = new FormSetting(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		int priorityKey = fs.getInt("priorityKey", 0);

		if (priorityKey > 0) {
			String summary = fs.getValue("summary");
			String description = fs.getValue("description");

			BasicValidation.validateStringLength(fs, "summary", rb
					.getString("wm.label.mars.selections"), false, 255, ve, rb);

			if (!ve.hasMessage()) {
				_marsIF.updateIssuePriority(priorityKey, summary, description);
			}

		} else {
			ve
					.addMessage("msg.validation.mars_update_issue_type_priority_failed");
		}
		
		JSONObject resultData = new JSONObject();
		IssuePriority issuePriority = _marsIF.getIssuePriority(priorityKey);
		try{
			resultData.put("acrhivedFlag", issuePriority.getIsArchivedFlag());
		}catch(JSONException e){
			_cat.warn("Update Issue Priority By Issue Type failed!", e);
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, ve,false, resultData);
	}
	
	/**
	 * Saves whether the issue owner gets a mail and a push notice when an
	 * issue of the given issue type is assigned.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void setAssignedOwnerSendMail(WebContext cont) throws SkipTemplateException,ServerException {
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		// A missing issueTypeKey becomes -1 and is passed to the service unchanged.
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		try {
			// Each flag is true only for an exact, case-sensitive "Y"; any other value saves
			// false.
			_marsIF.setAssignedOwnerSendMail(company,
					(fs.getValue("isSend").equals("Y")) ? true : false,
					(fs.getValue("shouldPush").equals("Y")) ? true : false,issueTypeKey);
		} catch (ServerException e) {
			// Only a ServerException turns into a user message; other exceptions leave the method.
			ve.addMessage("msg.validation.mars_set_assigned_notice_failed");
			_cat.error("Something's wrong in MarsWIF -> setAssignedOwnerSendMail", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}

	/**
	 * Saves whether the assigned manager gets a mail and a push notice for
	 * issues of the given issue type.
	 * 
	 * @param cont
	 *            webcontext
	 * @throws SkipTemplateException
	 *             necessary framework handler
	 */
	private void setAssignedManagerSendMail(WebContext cont) throws SkipTemplateException,ServerException {
		Company company = TMWMUtil.getCompany(cont);
		ValidationException ve = new ValidationException();

		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		// As with the owner setting, a missing issueTypeKey is passed on as -1.
		int issueTypeKey = fs.getInt("issueTypeKey", -1);

		try {
			// Same exact "Y" rule for both flags as in the owner setting.
			_marsIF.setAssignedManagerSendMail(company,
					(fs.getValue("isSend").equals("Y")) ? true : false,
					(fs.getValue("shouldPush").equals("Y")) ? true : false,issueTypeKey);
		} catch (ServerException e) {
			ve.addMessage("msg.validation.mars_set_assigned_notice_failed");
			_cat.error("Something's wrong in MarsWIF -> setAssignedManagerSendMail", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	@SuppressWarnings("deprecation")
	private void enableProjMars(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		
		// Takes the project from the path cached in the session; users who cannot manage it are
		// rejected before anything changes.
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext, session, true);
		if (!projectPath.canManage()) {
			throw new AccessViolationServerException(
					"Access deny, user "+user.getUserKey()+" can't enableProjMars");
		}
		
		_marsIF.enableProjMars(company.getCompanyKey(), projectPath.getProjObjKey());
		// Default issue processes are created only for projects with task flow enabled, as read
		// from the cached project.
		if(projectPath.getProject().getProjBase().isTaskFlowEnabled()){
			_marsIF.createDefaultProjIssueProcesses(company.getCompanyKey(), projectPath.getProjObjKey());
		}
		// The path is rebuilt from the project key and cached again, so later requests in this
		// session see issue tracking enabled.
		projectPath = new ProjectPath(company, user, projectPath.getProjObjKey());
		ProjectPath.cacheProjectPath(webContext, session, projectPath);
		
		TMWMUtil.setDoneMessage(webContext, "msg.done.proj_mars_enabled");
		// The done page offers one continue button that leads back to p_view_config.
		TMWMUtil.setDoneButton(webContext, 
				1,
				"button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", null);
	}
	
	/**
	 * Fills the issue-tracking settings page for the cached project: notification flags, issue
	 * types, priorities, notifications, type groups and menu groups.
	 */
	@SuppressWarnings(value = { "deprecation", "unchecked" })
	private void projectMarsEnabled(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		FormSetting formSetting = TMWMUtil.newFormSetting(webContext);
		
		int companyKey = company.getCompanyKey();
		int projObjKey;
		List<ProjIssueType> issueTypeList = null;
		List<IssuePriority> issuePriorityList = null;
		MarsModule marsModule = null;
		MarsSetting marsSetting = null;
		Map processesMap = new HashMap();
		Map statesMap = new HashMap();
		List<MarsNotification> marsNotificationList = null;
		int issueTypeListSize = 0;
		int issueTypeListEnabledSize = 0;
		List<IssueTypeGroup> issueTypeGroupList = null;
		Map<Integer, List<ProjIssueType>> issueTypeListByGroupKey = new HashMap<Integer, List<ProjIssueType>>();
		// Get cached project path
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext,session, true);
		Project project = projectPath.getProject();
		projObjKey = projectPath.getProjObjKey();
		boolean isTaskFlowEnabled = project.getProjBase().isTaskFlowEnabled();
		_cat.debug("ProjectPath { project : " + project + " , projObjKey : " + projObjKey + " , projFlow : "+project.getProjBase().isTaskFlowEnabled()+" }");
		
		try {
			
			marsModule = _marsIF.getMarsModule(company);
			marsSetting = marsModule.getMarsSetting();
			

			
			// The shown list follows the project's task-flow setting, while the total count below
			// always asks with true, and the enabled count leaves out archived types.
			issueTypeList = _marsIF.getProjIssueTypes(companyKey,projObjKey,isTaskFlowEnabled);
			//Issue Type List Size.
			issueTypeListSize = _marsIF.getProjIssueTypes(companyKey,projObjKey,true).size();
			//Issue Type List which do not Archived
			issueTypeListEnabledSize = _marsIF.getUnarchivedProjIssueTypes(companyKey,projObjKey,isTaskFlowEnabled).size();
			
			// The process and state maps are filled from the same issue type list that the page
			// shows.
			getProjTypeProcesses(issueTypeList,processesMap);
			getProjTypeStates(issueTypeList,statesMap);
			
			issuePriorityList = _marsIF.getIssuePriorities(companyKey); 
			marsNotificationList = _marsIF.getMarsNotificationByCompany(company);
			
			//get issue type group
			issueTypeGroupList = _marsIF.getIssueTypesGroup(companyKey);
			// One service call per group fills a map from group key to that group's project issue
			// types.
			for(IssueTypeGroup itg :issueTypeGroupList){
				int groupKey = itg.getIssueTypeGroupKey();
				List<ProjIssueType> groupProjIssueType = _marsIF.loadAllProjIssueTypesByGroupKey(companyKey,projObjKey,itg.getIssueTypeGroupKey(), true, "");
				issueTypeListByGroupKey.put(groupKey, groupProjIssueType);
			}

		} catch (ServerException e) {
			_cat.warn("failed to load issue type setting page. projObjKey={}",projObjKey, e);
			throw e;
		}
		_cat.debug("-----projectMarsEnabled-----");
		_cat.debug("marsModule:" + marsModule);
		_cat.debug("processesMap:" + processesMap);
		_cat.debug("statesMap:" + statesMap);
		_cat.debug("marsSetting:" + marsSetting);
		_cat.debug("issueTypeList:" + issueTypeList);
		_cat.debug("issuePriorityList:" + issuePriorityList);
		_cat.debug("marsNotificationList:" + marsNotificationList);
		// The two notification flags come from the company's settings, while the action-owner flag
		// is always shown as "N".
		formSetting.put("assignedOwnerSendMail", marsSetting.getNotifyIssueOwnerFlag());
		formSetting.put("assignedManagerSendMail", marsSetting.getNotifyIssueManagerFlag());
		formSetting.put("assignedActionOwnerSendMail", "N");
		
		
		webContext.put("marsIssueUda", marsModule.getMarsUda());
		webContext.put("issueTypeList", issueTypeList);
		webContext.put("issueTypeListSize", issueTypeListSize);
		webContext.put("issueTypeListEnabledSize", issueTypeListEnabledSize);
		
		webContext.put("issuePriorityList", issuePriorityList);
		webContext.put("processesMap", processesMap);
		webContext.put("statesMap", statesMap);
		webContext.put("marsNotificationList", marsNotificationList);
		webContext.put("issueTypeGroupList", issueTypeGroupList);
		webContext.put("issueTypeListByGroupKey", issueTypeListByGroupKey);
		//issue type menu group
		List<IssueTypeMenuGroup> issueTypeMenuGroupList = _marsIF.getIssueTypeMenuGroups(companyKey,projObjKey);
		
		// When the project has no menu groups, the page gets one in-memory default group (key 1,
		// sort order 1, default flag "Y"); this method does not save it.
		if (issueTypeMenuGroupList.isEmpty()) {
			IssueTypeMenuGroup defaultMenuGroup = new IssueTypeMenuGroup();
			defaultMenuGroup.setCompanyKey(companyKey);
			defaultMenuGroup.setProjObjKey(projObjKey);
			defaultMenuGroup.setMenuGroupKey(1);
			defaultMenuGroup.setSortOrder(1);
			defaultMenuGroup.setIsDefaultFlag("Y");
			issueTypeMenuGroupList = new ArrayList<IssueTypeMenuGroup>();
			issueTypeMenuGroupList.add(defaultMenuGroup);
		}
		
		Map<Integer, Integer> issueTypeMenuGroupKeyMap = new HashMap<Integer, Integer>();
		// Only issue types that are not archived get an entry mapping them to their menu group
		// key.
		if (issueTypeList != null) {
			for (ProjIssueType projIssueType : issueTypeList) {
				if (!projIssueType.isArchived()) {
					issueTypeMenuGroupKeyMap.put(projIssueType.getIssueTypeKey(),
							projIssueType.getMenuGroupKey());
				}
			}
		}
		
		Map<Integer, String> issueTypeMenuGroupNameMap = new HashMap<Integer, String>();
		// Maps each menu group key to its name; if two groups share a key, the later one in the
		// list wins.
		for (IssueTypeMenuGroup menuGroup : issueTypeMenuGroupList) {
			issueTypeMenuGroupNameMap.put(menuGroup.getMenuGroupKey(), menuGroup.getMenuGroupName());
		}
		
		webContext.put("issueTypeMenuGroupList", issueTypeMenuGroupList);
		webContext.put("issueTypeMenuGroupKeyMap", issueTypeMenuGroupKeyMap);
		webContext.put("issueTypeMenuGroupNameMap", issueTypeMenuGroupNameMap);
		_cat.debug("issueTypeList.size:"+issueTypeList.size());
		TMWMUtil.setFormSetting(webContext, formSetting);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", "p_mars_enabled");
	}
	
	
	/**
	 * Same steps as enableProjMars, including the manage check and the same denial text, but it
	 * enables quality issues and creates no default processes.
	 */
	private void enableQualityIssue(WebContext webContext)
			throws ServerException {
		Company company = TMWMUtil.getCompany(webContext);
		User user = TMWMUtil.getUser(webContext);
		
		ProjectPath projectPath = ProjectPath.getCachedProjectPath(webContext, session, true);
		if (!projectPath.canManage()) {
			throw new AccessViolationServerException(
					"Access deny, user "+user.getUserKey()+" can't enableProjMars");
		}
		
		
		_marsIF.enableProjQualityIssue(company.getCompanyKey(), projectPath.getProjObjKey());
		// Rebuilds and caches the path again so the change is visible for the rest of the session.
		projectPath = new ProjectPath(company, user, projectPath.getProjObjKey());
		ProjectPath.cacheProjectPath(webContext, session, projectPath);
		
		TMWMUtil.setDoneMessage(webContext, "msg.done.proj_mars_quality_issue_enabled");
		TMWMUtil.setDoneButton(webContext, 
				1,
				"button.continue", "p_view_config", null, null);
		TMWMUtil.setDisplay(webContext, null, "p_view_config", null);
	}
	
	/**
	 * Fills the advanced settings page for one issue type, using the project from the pKey
	 * parameter when one is given and otherwise the one cached in the session.
	 */
	private void projIssueTypeAdvSettings(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int companyKey = company.getCompanyKey();

		int projObjKey = fs.getInt("pKey",-1);
		Project project;
		// a project key in the request replaces the cached project path
		if(projObjKey!=-1){
			project = projectIF.getProject(company, projObjKey);
			ProjectPath pp = new ProjectPath(company ,TMWMUtil.getUser(cont), project);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}else{
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
			project = pp.getProject();
			projObjKey = pp.getProjObjKey();
		}
		
		// Offers only unarchived issue types, filtered by the project's task-flow setting.
		List<IssueType> issueTypes = _marsIF.getUnarchivedProjIssueTypes(companyKey,projObjKey,project.getProjBase().isTaskFlowEnabled());
		// A missing issueTypeKey is looked up as -1 within the chosen project.
		ProjIssueType currProjIssueType = _marsIF.getProjIssueType(projObjKey, fs.getInt("issueTypeKey",-1));

		cont.put("issueTypes",issueTypes);
		cont.put("currProjIssueType",currProjIssueType);
		// The request's form values go back to the page so it shows what was submitted.
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_config", "p_issue_type_adv_settings");
	}

	
}
