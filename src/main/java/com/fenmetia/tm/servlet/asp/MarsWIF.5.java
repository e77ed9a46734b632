/*
 * Builds the data for issue pages and picks how each page is shown: checking out an issue's
 * detail, viewing it read-only, editing the issue settings, and adding a meeting. Each handler
 * reads request parameters through a FormSetting and takes the company and user from the
 * WebContext. It loads records through the injected service interfaces and puts the results into
 * the WebContext under the names the templates read. It then either names a display with
 * TMWMUtil.setDisplay, forwards through the dispatch manager, or throws an access or parameter
 * exception. Both issue handlers resolve the issue from objKey and look up its project only for
 * project issues. They build a MarsIssueAuthorizer from the OBS tree and up to 10 to-do owners
 * before anything is shown. The injected beans are the only fields, so all per-request data
 * travels through the WebContext argument.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

	/**
	 * Written to only by marsIssueSetting, which logs a failed load here before deciding whether
	 * to rethrow.
	 */
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	/**
	 * Holds the cached ProjectPath that checkOutMarsIssueDetail reads first and stores again at
	 * the end.
	 */
	@Autowired
	private VirtualSession session;

	/**
	 * The dispatcher qualified "ASP"; checkOutMarsIssueDetail uses it to forward to
	 * "mars_issue_action" instead of rendering the overview.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private ProjectIF projectIF=null;
	
	@Autowired
	private MarsIF _marsIF = null;
	
	@Autowired
	private KnowledgeIF knowledgeIF=null;
	
	@Autowired
	private ResourceIF resourceIF=null;
	
	@Autowired
	private TaskFlowIF taskFlowIF=null;
	
	@Autowired
	private CompanyIF companyIF;
	
	/**
	 * Loads the issue, project role, project path, workflow state and category-3 UDA values into
	 * the context, then routes to one of three outcomes: forward to the action page, show the
	 * overview, or throw an access violation.
	 */
	private void checkOutMarsIssueDetail(WebContext cont) throws ServerException, SkipTemplateException
	{
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// String.valueOf turns a missing attribute into "null", so only an explicit "Y" in any
		// case selects the LDAP tree.
		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		// A missing objKey becomes -1 and is passed to getIssue unchanged; only a null result is
		// rejected below.
		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);	
		
		// Put before the null check, so the context already holds a null "issue" when the
		// exception below is thrown.
		cont.put("issue", issue);

		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		
		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);
		
		Project project = null;
		
		// Non-project issues keep project null, and that null is what steers the routing at the
		// end toward the action-or-overview branches.
		if (issue.isProjIssue()) {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}
		
		if(project!=null)
		{
			ProjTeam projTeam = project.getProjTeam();
			UserProjRole userRole = projTeam.getUserProjRole(user.getUserKey());
			cont.put("UserProjRole", userRole);
		}
		ProjectPath projectPath=null;
		// Any failure reading the cached path is swallowed so the method can fall back to building
		// a new path.
		try
		{
			projectPath=ProjectPath.getCachedProjectPath(cont, session, false);
		}
		catch(Exception e){}
		
		// A new path is built only when nothing was cached and the issue belongs to a project;
		// otherwise null is put and cached.
		if(projectPath==null && project!=null)
		{
			boolean isPopupEdit = fs.getBool("isPopupEdit");
			projectPath=new ProjectPath(company, user, project, isPopupEdit);
		}
		// Stored under both spellings so templates using either key find the same object.
		cont.put("projectPath", projectPath);
		cont.put("ProjectPath", projectPath);
		ProjectPath.cacheProjectPath(cont, session, projectPath);		

		// At most 10 to-do owners are requested; the authorizer below decides view rights from
		// them together with the OBS tree and project.
		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
		
		// Only a positive workflow key loads the state instance; zero or negative leaves
		// stateInstance and processExecuting unset.
		if (issue.getWorkflowStateInstanceKey() > 0) {
			StateInstance stateInstance = taskFlowIF
					.loadStateInstance(company.getCompanyKey(), issue.getWorkflowStateInstanceKey());
			cont.put("stateInstance", stateInstance);
			cont.put("processExecuting", Boolean.valueOf(true));
		}
		boolean isPopupEdit = fs.getBool("isPopupEdit");
		// Only true is stored, so templates see the key absent rather than false for a normal
		// edit.
		if(isPopupEdit)
			cont.put("isPopupEdit", true);
		Action action=null;
		
		// Without an actionObjKey parameter the action stays null, no action authorizer is made,
		// and the first route below cannot be taken.
		if(fs.containsKey("actionObjKey"))
		{
			action=issue.getAction(fs.getInt("actionObjKey", -1));
		}	
		MarsActionAuthorizer actionAuthorizer=null;
		if(action!=null)
		{
			actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);
		}
		
		IssueType issueType = _marsIF.getIssueType(issue.getIssueTypeKey());
		cont.put("IssueType", issueType);
		cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
		// 取得 UDA
		Map<Integer, String> udaMapByRefNo = new HashMap<>();
	
		MarsModule marsModule = _marsIF.getMarsModule(company);
		// Keeps only category 3 definitions with a non-negative refNo, mapping null values to ""
		// so templates need no null checks. Example: (category 3, ref 2, null), (category 1, ref
		// 5), (category 3, ref -1) gives {2: ""}.
		List<CommonAttributeDef> udaDefList = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
		for (CommonAttributeDef udaDef : udaDefList) {
			if (udaDef.getCategory() != 3) {
				continue;
			}
			int refNo = udaDef.getRefNo();
			if (refNo < 0) {
				continue;
			}
			String value = issue.getUdaValue(refNo);
			udaMapByRefNo.put(refNo, (value == null) ? "" : value);
		}
		cont.put("udaMapByRefNo", udaMapByRefNo);
		
		// Routing example: no project, an action given and viewable, forwards to the action page
		// even if the issue itself is not viewable; no project and no viewable action but a
		// viewable issue shows the overview; a viewable project issue goes to the project branch;
		// anything else is denied.
		if(project==null &&action!=null && actionAuthorizer!=null &&actionAuthorizer.canView())
		{
			rm.forwardRequest(cont, "mars_issue_action");
		}
		else if(project==null && issueAuthorizer.canView())
		{
			
			String accessEmailLinkWithoutLogin = "accessEmailLinkWithoutLogin";//是否登入後從E-mail連結進入
			// The redirect is built only when the flag is non-blank and both keys are positive,
			// e.g. pkey=3, objKey=42 gives the getCHTTP prefix followed by
			// "/mars_checkout_issue_detail?pkey=3&objKey=42"; otherwise no redirectUrl is put.
			if (fs.containsKey(accessEmailLinkWithoutLogin) && !fs.getValue(accessEmailLinkWithoutLogin, "").isBlank()) {
				
				int pkey = fs.getInt("pkey", 0);
				int objKey = fs.getInt("objKey", 0);
				
				if (pkey > 0 && objKey > 0) {
					cont.put("redirectUrl",
							TMWMUtil.getCHTTP(cont) + "/mars_checkout_issue_detail" + String.format("?pkey=%s&objKey=%s", pkey, objKey));
				}
				
			}

			TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "worksheet_application");		
		}
		else if(project!=null && issueAuthorizer.canView())
		{
			// Tab 2 sends a project issue to the action page; a missing selectedTab reads as -1
			// and falls to the overview.
			if (fs.getInt("selectedTab", -1) == 2) {
				rm.forwardRequest(cont, "mars_issue_action");
			}
			else
			{
				
				String accessEmailLinkWithoutLogin = "accessEmailLinkWithoutLogin";//是否登入後從E-mail連結進入
				if (fs.containsKey(accessEmailLinkWithoutLogin) && !fs.getValue(accessEmailLinkWithoutLogin, "").isBlank()) {
					
					int pkey = fs.getInt("pkey", 0);
					int objKey = fs.getInt("objKey", 0);
					
					if (pkey > 0 && objKey > 0) {
						cont.put("redirectUrl",
								TMWMUtil.getCHTTP(cont) + "/mars_checkout_issue_detail" + String.format("?pkey=%s&objKey=%s", pkey, objKey));
					}
					
				}
				
				
				TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "worksheet_application");
			}
		}
		else
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
	}
	
	/**
	 * Checks view permission before loading any related meetings, work items or mod-logs, so a
	 * denied user triggers none of those loads.
	 */
	private void viewMarsIssueDetail(WebContext cont) throws ServerException
	{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		// The constant comes first, so a null attribute, printed as "null", simply fails the
		// comparison.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null) {
			throw new InvalidParameterServerException("invalid issueObjKey key! " + issueObjKey);
		}
		
		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont,issueObjKey); 
		
		Project project = null;
		
		if (issue.isProjIssue()) {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}
		
		List<UserBrief> issueToDoOwners=taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project,issueToDoOwners,_marsIF, companyIF);
		if (!issueAuthorizer.canView()) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
		}
		
		// get related meeting discussion of this issue
		List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
		Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);
		
		// get related work items of this issue
		MultiValueTreeMap relatedWorkItemMap = _marsIF.makeGroupRelatedWorkItemList(_marsIF.getRelatedWorkItems(issue.getIssueObjKey()));
		_marsIF.getRelatedWorkItemSummaryMap(company, relatedWorkItemMap);
		
		Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);
		
		// The control buttons flag is always set true on this page, whoever the viewer is.
		cont.put("isShowControlButton", Boolean.TRUE);
		cont.put("ViewProject", project);
		cont.put("issue", issue);
		MarsModule marsModule = _marsIF.getMarsModule(company);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
		cont.put("marsAttributeDetailOrder",marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		// get mod-log of this issue
		cont.put("issueModLogList", _marsIF.getMarsModLogs(issue.getIssueObjKey()));
		cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
		cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
		cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
		// Only an action of this issue gets its action mod-log.
		int actionObjKey=fs.getInt("actionObjKey", -1);
		// The default -1 skips the lookup, and a key that does not resolve to an action of this
		// issue is never queried.
		if(actionObjKey>=0 && issue.getAction(actionObjKey) != null)
			cont.put("actionModLogList", _marsIF.getMarsModLogs(actionObjKey));	
		
		// One authorizer per child action keyed by its object key, so the template can check
		// rights row by row; a repeated key would keep the last authorizer.
		Map<Integer, MarsActionAuthorizer> actionAuthorizerMap=new HashMap<Integer, MarsActionAuthorizer>();
		for(Action childAction: issue.getActions()) {
			MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
			actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
		}
		cont.put("actionAuthorizerMap", actionAuthorizerMap);
		// True whenever the prt parameter is present, whatever its value.
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("MarsAttributePermissionHelper", new MarsAttributePermissionHelper());
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_view_issue_detail");
	}
	
	/**
	 * Any one of the mars_admin role, admin status or the super_user role grants access; the check
	 * runs before anything is loaded.
	 */
	private void marsIssueSetting(WebContext webContext) throws ServerException {
		User user = TMWMUtil.getUser(webContext);
		if (!user.hasRole("mars_admin") && !user.isAdmin() && !user.hasRole("super_user")) {
			throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't edit issue setting");
		} 
		
		Company company = TMWMUtil.getCompany(webContext);
		FormSetting formSetting = TMWMUtil.newFormSetting(webContext);
		int companyKey = company.getCompanyKey();
		List<IssueType> issueTypeList = null;
		List<IssuePriority> issuePriorityList = null;
		MarsModule marsModule = null;
		MarsSetting marsSetting = null;
		Map processesMap = new HashMap();
		Map statesMap = new HashMap();
		List<MarsNotification> marsNotificationList = null;
		List<IssueTypeGroup> issueTypeGroupList = null;
		Map<Integer, String[]> groupRelateIssueTypeNameList = new HashMap<Integer, String[]>();
		// Filled as a flat list: each group entry with path [group] is followed by one entry per
		// type name with path [group, name]. Example: group A with types x and y gives A [A], x
		// [A, x], y [A, y].
		JSONArray issueTypeNameJson = new JSONArray();
		// A ServerException in this block is only logged, unless the mars module or setting was
		// not loaded, in which case it is rethrown. Values loaded before the failure are
		// kept, and the ones not yet loaded stay at their initial values.
		try {
			
			marsModule = _marsIF.getMarsModule(company);
			marsSetting = marsModule.getMarsSetting();
			issueTypeList = _marsIF.getIssueTypesContainArchived(companyKey);
			//取得所有type的process和state
			getTypeProcesses(issueTypeList, processesMap);
			getTypeStates(issueTypeList, statesMap);
			issuePriorityList = _marsIF.getIssuePriorities(companyKey);
			// Active priorities end up in reversed order at the top, and archived ones keep their
			// order below. Example: P1 active, P2 archived, P3 active becomes P3, P1, P2.
			List<IssuePriority> activeDefaultPriorities = new ArrayList<IssuePriority>();
			List<IssuePriority> archivedDefaultPriorities = new ArrayList<IssuePriority>();
			// 將啟用項目移到上方顯示，停用移到下方
			for (IssuePriority priority : issuePriorityList) {
				if (priority.isArchived()) {
					// 停用 issue priority
					archivedDefaultPriorities.add(priority);
				} else {
					// 啟用 issue priority
					activeDefaultPriorities.add(priority);
				}
			}
			Collections.reverse(activeDefaultPriorities);
			issuePriorityList = new ArrayList();
			issuePriorityList.addAll(activeDefaultPriorities);
			issuePriorityList.addAll(archivedDefaultPriorities);

			marsNotificationList = _marsIF.getMarsNotificationByCompany(company);
			
			// issueTypeGroup setting
			issueTypeGroupList = _marsIF.getIssueTypesGroup(companyKey);
			
			groupRelateIssueTypeNameList = _marsIF.getIssueTypesGroupContainIssueTypeNameMap(companyKey);

			
			// Group order follows the list returned by getIssueTypesGroup; each group's names come
			// from the map keyed by group key.
			for(IssueTypeGroup issueTypeGroup : issueTypeGroupList){
				JSONObject obj = new JSONObject();
				obj.put("companyKey", issueTypeGroup.getCompanyKey());
				obj.put("issueTypeGroupKey", issueTypeGroup.getIssueTypeGroupKey());
				obj.put("issueTypeGroupName", issueTypeGroup.getIssueTypeGroupName());
				obj.put("isEnable", issueTypeGroup.getIsEnable());
				obj.put("name", issueTypeGroup.getIssueTypeGroupName());
				obj.put("groupSortOrder", issueTypeGroup.getGroupSortOrder());
				JSONArray path = new JSONArray();
				path.put(issueTypeGroup.getIssueTypeGroupName());
				obj.put("path", path);
				issueTypeNameJson.put(obj);
				
				String[] nameList = groupRelateIssueTypeNameList.get(issueTypeGroup.getIssueTypeGroupKey());
				JSONArray children = new JSONArray();
				for(String name : nameList){
					JSONObject nameObj = new JSONObject();
					nameObj.put("name", name);
					JSONArray pathArray = new JSONArray();
					pathArray.put(issueTypeGroup.getIssueTypeGroupName());
					pathArray.put(name);
					nameObj.put("path", pathArray);
					children.put(nameObj);
					issueTypeNameJson.put(nameObj);
				}

			}
		} catch (ServerException e) {
			// Logged at warn level together with the exception text.
			_cat.warn(" issue type setting page error! " + e);
			if (marsModule == null || marsSetting == null)
				throw e;
		}
		
		// 表單組態
		formSetting.put("assignedOwnerSendMail", marsSetting.getNotifyIssueOwnerFlag());
		// Copies the stored notification flags so the form opens with current values, while action
		// owner mail always starts at "N".
		formSetting.put("assignedManagerSendMail", marsSetting.getNotifyIssueManagerFlag());
		formSetting.put("pushNotifyOwner", marsSetting.getPushIssueOwnerFlag());
		formSetting.put("pushNotifyManager", marsSetting.getPushIssueManagerFlag());
		formSetting.put("assignedActionOwnerSendMail", "N");
		webContext.put("marsIssueUda", marsModule.getMarsUda());
		webContext.put("issueTypeList", issueTypeList);
		webContext.put("issuePriorityList", issuePriorityList);
		webContext.put("processesMap", processesMap);
		webContext.put("statesMap", statesMap);
		webContext.put("marsNotificationList", marsNotificationList);
		// for issue type group ordering
		webContext.put("issueTypeGroupList", issueTypeGroupList);
		webContext.put("issueTypeNameJson", issueTypeNameJson);
		webContext.put("relateIssueTypeNameList", groupRelateIssueTypeNameList);
		// The menu is set up before the form setting and display are registered.
		setupMarsIssueMenu(webContext);
		TMWMUtil.setFormSetting(webContext, formSetting);
		TMWMUtil.setDisplay(webContext, null, "mars_issue_setting", "mars_issue_setting");
	}
	
	/**
	 * One entry per issue type key, whose value is the list from getIssueStates; a key repeated in
	 * the list overwrites the earlier entry.
	 */
	private void getTypeStates(List<IssueType> issueTypeList, Map statesMap) throws ServerException {
		for(IssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueStates(issueTypeKey);
			statesMap.put(issueTypeKey, ls);
		}
	}
	
	// For Project Issue Type
	private void getProjTypeStates(List<ProjIssueType> issueTypeList, Map statesMap) throws ServerException {
		// Same mapping as getTypeStates, taken over project issue types.
		for(ProjIssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueStates(issueTypeKey);
			statesMap.put(issueTypeKey, ls);
		}
	}
		
	/**
	 * Maps each issue type key to the list from getIssueProcesses, always called with a first
	 * argument of 0.
	 */
	private void getTypeProcesses(List<IssueType> issueTypeList, Map processesMap) throws ServerException {
		for(IssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueProcesses(0, issueTypeKey);
			processesMap.put(issueTypeKey, ls);
		}
	}
	
	// For Project Issue Type
	private void getProjTypeProcesses(List<ProjIssueType> issueTypeList, Map processesMap) throws ServerException {
		// Same mapping as getTypeProcesses, taken over project issue types with the same fixed
		// first argument 0.
		for(ProjIssueType type : issueTypeList){
			int issueTypeKey = type.getIssueTypeKey();
			List ls = _marsIF.getIssueProcesses(0, issueTypeKey);
			processesMap.put(issueTypeKey, ls);
		}
	}
	
	/**
	 * Uses the existing form setting, and sets the meeting or instance path before the form values
	 * are defaulted.
	 */
	private void addMeeting(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		getMarsMeetingOrInstancePath(cont);
		//當從新增議程new進入時，"from_cmd"參數是空的，所以要放一些值給他
		if("".equals(fs.getValue("from_cmd"))) {
			// These defaults are written into the form setting that is stored again at the end, so
			// the page sees them as request values.
			fs.put("from_cmd", "mars_search_meeting");
			fs.put("menu_tag", "mars_add_meeting");
		}
		
		cont.put("meetingClassificationList", _marsIF.getMeetingClassifications(company.getCompanyKey()));
		cont.put("meetingRoomList", _marsIF.getAllMeetingRooms(company.getCompanyKey()));
		
		//決定menuTag值
		String menuTag = fs.getValue("menu_tag", "mars_add_meeting");		
		
		// The chosen menu tag is the display's first name, and the template name is always
		// "mars_add_meeting".
		TMWMUtil.setDisplay(cont, null, menuTag, "mars_add_meeting");
		TMWMUtil.setFormSetting(cont, fs);
	}

}
