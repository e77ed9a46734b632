package com.fenmetia.tm.servlet.asp;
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
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjMemberUserBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass());
	@Autowired
	private VirtualSession session;

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
	private UserIF userIF = null;

	@Autowired
	private TaskIF _taskIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF = null;

	@Autowired
	private ResourceIF resourceIF = null;

	@Autowired
	private TaskFlowIF taskFlowIF = null;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private DocDeliveryIF docDeliveryIF;

	@Autowired
	private DocIF docIF;

	@Autowired
	private PushNotificationIF pushNotificationIF;

	/**
	 * addMarsIssue project issue
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addProjMarsIssue(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = null;

		// A positive parentObjKey builds a fresh path from that key; otherwise the cached path is
		// used.
		int parentObjKey = fs.getInt("parentObjKey", -1);
		if (parentObjKey > 0) {
			// new task
			pp = new ProjectPath(company, user, parentObjKey);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}
		
		String mode = fs.getValue("mode", "");
		cont.put("settingMode", mode);

		_marsIF.findProcessSubstitutionIssueType(company.getCompanyKey())
			.ifPresent(it -> cont.put("processSubstitutionIssueType", it));
		addMarsIssue(cont, null, pp);
	}

	/**
	 * Flattens project members into one bean per user. Members with a null or empty user list add
	 * nothing, and each bean carries the role flags of the member entry it came from.
	 */
	private List<ProjMemberUserBean> getProjMemberUserList(List<ProjMember> projMembers) {

		List<ProjMemberUserBean> projMemberUserBeanList = new ArrayList<ProjMemberUserBean>();	
		Iterator<ProjMember> iterator = projMembers.iterator();

		while(true == iterator.hasNext()) {
			ProjMember unitMember = iterator.next();

			if(unitMember.getUsers() != null && unitMember.getUsers().size() > 0) {
				MemberProjRole memberProjRole = unitMember.getMemberProjRole();

				List<User> userList = unitMember.getUsers();

				Iterator<User> iterator2 = userList.iterator();

				while(true == iterator2.hasNext()) {
					User unitUser = iterator2.next();

					ProjMemberUserBean projMemberUserBean = new ProjMemberUserBean();

					projMemberUserBean.setUserKey(unitUser.getUserKey());
					projMemberUserBean.setUserName(unitUser.getUserName());
					projMemberUserBean.setUserID(unitUser.getUserID());
					projMemberUserBean.setCanAdmin(memberProjRole.canAdmin());
					projMemberUserBean.setCanManage(memberProjRole.canManage());
					projMemberUserBean.setCanWork(memberProjRole.canWork());
					projMemberUserBean.setSuspended(unitUser.isSuspended());
					projMemberUserBean.setArchived(unitUser.isArchived());

					// Duplicates are judged by ProjMemberUserBean.equals. The first occurrence,
					// with its member's role flags, is kept, and the check scans the whole list
					// each time.
					if(false == projMemberUserBeanList.contains(projMemberUserBean)) {
						projMemberUserBeanList.add(projMemberUserBean);
					}

					projMemberUserBean = null;
				}
			}
		}

		return projMemberUserBeanList;
	}

	/**
	 * addProjMarsIssueInMeeting project mars Issue in Metting
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addProjMarsIssueInMeeting(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = new FormSetting(cont.getRequest());

		int projObjKey = fs.getInt("projKey", 0);
		
		// The path is rebuilt and cached only when a project key is given and differs from the
		// cached one, so later requests in the session see it.
		if (projObjKey > 0 && (pp == null || pp.getProjObjKey() != projObjKey)) {
			pp = new ProjectPath(company, user, projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}
		
		editMarsIssue(cont, fs, pp, true, false);
	}


	private void doAddMarsIssue(WebContext cont, ProjectPath pp) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// Create formSetting from request
		FormSetting fs = TMWMUtil.newFormSetting(cont, false);
		// set default owner and manager
		if (!fs.containsKey("owner_key_0")) {
			fs.put("owner_key_0", String.valueOf(user.getUserKey()));
		}

		if (!fs.containsKey("manager_key_0")) {
			fs.put("manager_key_0", String.valueOf(user.getUserKey()));
		}

		Project project = null;
		String menuTag = "mars_issue_overview";
		String cancelMenuTag = "mars_add_issue";
		int parentObjKey = 0;
		int parentObjType = -1;
		if (pp != null) {
			project = pp.getProject();
			menuTag = "p_view_mars_issue_list";
			cancelMenuTag = "p_view_mars_issue_list";
			// determine parent obj key and type
			if (project.getProjBase().isTwoTier()) {
				// For topic
				parentObjKey = fs.getInt("parentObjKey", pp.getObjKey());
			} else {
				// For phase
				parentObjKey = pp.getObjKey();
			}
			// Checked deepest first, so a path holding a task is typed 3 even when it also has a
			// topic.
			if (pp.getTask() != null) {
				// For task
				parentObjType = 3;
			} else if (pp.getTopic() != null) {
				// For topic
				parentObjType = 2;
			} else {
				// For phase
				parentObjType = 1;
			}
		}
		boolean isAddIssuePopupWindow = fs.containsKey("isAddIssuePopupWindow");
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");

		// Add Mars Issue
		int issueObjKey = 0; // for popup mode
		String doneCmd = menuTag;
		// determine done cmd
		if (pp != null) {
			// Chosen from the number of issueObjKey tokens in the request, not from how many
			// issues are actually created.
			if (issueObjKeyList.size() == 1) {
				// create single issue, goto issue overview page
				doneCmd = "p_view_mars_issue";
			} else {
				// multi create issue, back to issue list page
				doneCmd = "p_view_mars_issue_list";
			}
		} else {
			// for workflow create issue mear continue
			doneCmd = "mars_continue_add_issue";
		}

		try {
			// Create issues
			List<FormSetting> allFsList = _marsIF.separateBatchUpdateMarsIssueFormSetting(company, user, fs, project,
					true, false, false);
			Collection<Integer> resultIssueObjKeyList = _marsIF.batchCreateMarsIssue(company, user, project, allFsList,
					parentObjKey, parentObjType);
			// Assign value to variables used by TM_Command template
			Issue issue = null;
			if (resultIssueObjKeyList.size() == 1) {
				// single issue case
				issueObjKey = resultIssueObjKeyList.iterator().next();
				issue = _marsIF.getIssue(issueObjKey);
				if (pp != null) {
					doneCmd += ("?objKey=" + issueObjKey); // created in project
				} else {
					cacheMarsIssuePath(cont, issueObjKey); // created out of project
					cont.put("issue", issue);
				}
			} else if(resultIssueObjKeyList.size() >= 1) {
				// multi issue case
				issueObjKey = resultIssueObjKeyList.iterator().next();
				issue = _marsIF.getIssue(issueObjKey);
				if (pp != null) {
					doneCmd += ("?objKey=" + issueObjKey); // created in project
				} else {
					cacheMarsIssuePath(cont, issueObjKey); // created out of project
					cont.put("issue", issue);
				}
			}
			//send email notifier
			if (issue != null) {
				if (fs.getValue("notification_flag", "N").equals("Y")) {
					String mailTypeText = rb.getString("wm.label.issue.new.notifier");
					_marsIF.sendIssueEmailNotifier(fs, company, user, project, issue,"", mailTypeText);
				}
				if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
					// item_keys is read as a comma-separated list.
					List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(","))
							.collect(Collectors.toList());
					String title = String.format(rb.getString("wm.label.app_push_notification.action_title"), issue.getIssueType(), rb.getString("wm.label.create"));
					pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
				}
			}
		} catch (ValidationException ve) {
			// error raised
			if (isAddIssuePopupWindow) {
				// popup error mesg directly in add issue window
				cont.put("msg", ve.getMessage());
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// re-display add page
			TMWMUtil.setFormSetting(cont, fs);
			addMarsIssue(cont, fs, pp);
			return;
		} catch (Exception e) {
			throw new ServerException("Error occurs while creating Issues", e);
		}
		
		// Display success msg
		if (isAddIssuePopupWindow) {
			// set result data and return
			JSONObject responseData = new JSONObject();
			cont.put("isOK", "Y");
			try {
				responseData.put("issueObjKey", issueObjKey);
			} catch (JSONException e) {
				// A JSON failure is only logged; the popup still gets isOK with whatever data was
				// set.
				_cat.warn("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
		} else {
			// Out of a project, or in print mode, the created issue is shown with its authorizer.
			// The flags present in the request are reset in the context before returning.
			if (pp == null || fs.containsKey("prt")) {
				// show issue in printer friendly page for workflow
				Issue issue = _marsIF.getIssue(issueObjKey);
				// set issue and authorizer
				cont.put("issue", issue);
				// This is passed over from other pages
				boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
				List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
				cont.put("issueAuthorizer", MarsIssueAuthorizer.getInstance(issue, user, obsRoot, issueToDoOwners, _marsIF, companyIF));
				// clear flags and return
				if (fs.containsKey("objKey")) {
					cont.put("objKey", "");
				}
				if (fs.containsKey("projKey")) {
					cont.put("projKey", fs.getValue("projKey"));
				}
				if (fs.containsKey("prt")) {
					cont.put("prt", "");
				}
				if (fs.containsKey("noNote")) {
					cont.put("noNote", "");
				}
				TMWMUtil.setFormSetting(cont, fs);
				// With a callback the request is forwarded within the same request; otherwise the
				// browser is redirected to the overview with a done notice.
				if (fs.containsKey("callBackFunc")) {
					rm.forwardRequest(cont, "mars_continue_add_issue");
				} else {
					rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_issue_overview", "msg.done.add_mars_issue"));
				}
			} else {
				TMWMUtil.setDoneMessage(cont, "msg.done.add_mars_issue");
				TMWMUtil.setDoneButton(cont, 1, "button.continue",
						doneCmd, null, null);
				TMWMUtil.setDisplay(cont, null, menuTag, null);
			}
		}
	}

	/**
	 * doAddProjMarsIssue
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doAddProjMarsIssue(WebContext cont) throws ServerException, SkipTemplateException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		// resolve the project from the parent task
		Company company = TMWMUtil.getCompany(cont);
		Task task = _taskIF.getTask(company, fs.getInt("parentObjKey", 0));

		int projObjKey = 0;
		if(task != null) {
			projObjKey = task.getTaskBase().getProjObjKey();
		}
		_cat.debug("projObjKey-------: " + projObjKey);
		// The project comes from the parent task. The cached path is replaced only when it belongs
		// to a different project.
		if (projObjKey > 0 && (pp == null || pp.getProjObjKey() != projObjKey)) {
			_cat.debug("new pp---------------");
			pp = new ProjectPath(TMWMUtil.getCompany(cont), TMWMUtil.getUser(cont), projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
		}

		doAddMarsIssue(cont, pp);
	}

	/**
	 * Edit mars issue
	 * 
	 * @param cont
	 * @param fs
	 * @throws ServerException
	 */
	private void editMarsIssue(WebContext cont, FormSetting fs, ProjectPath pp, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);

		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);


		// Determine which situation to process
		MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

		getMarsMeetingInstancePath(cont);
		getMarsMeetingPath(cont);


		Project project = null;
		String menuTag = "mars_issue_overview";
		// A meeting discussion takes precedence over the project path. Its issue must exist, or
		// the request fails with an invalid parameter.
		if (meetingDiscussion != null) {
			// For meeting
			Issue issue = _marsIF.getIssue(meetingDiscussion.getIssueObjKey());
			if (issue == null) {
				throw new InvalidParameterServerException("invalid issueObjKey! " + meetingDiscussion.getIssueObjKey());
			}
			
			if (issue.isProjIssue()) {
				project = projectIF.getProject(company, issue.getRootObjKey());
			}
			menuTag = "mars_resolve_issue";
		} else {
			if (isAddMode) {
				menuTag = "mars_add_issue";
			}
			if (pp != null) {
				project = pp.getProject();
				menuTag = "p_view_mars_issue_list";
			}
		}
		// Computed before the edit loop below, so it reflects only the meeting or path project,
		// not a project picked up from the edited issues. Workflow requires the company module
		// and, when there is a project, task flow enabled on it.
		boolean isWorkFlowEnabled = company.hasWorkflowModule() && (project == null || project.getProjBase().isTaskFlowEnabled());

		Map<Integer, Object> originatorObjMap = new HashMap<Integer, Object>();

		if (!isAddMode) {

			List<Integer> issueObjKeyList = fs.getIntegers("issueObjKey");
			Map<String, Issue> issueMapByObjKey = new HashMap<String, Issue>();
			Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();

			// Unknown keys are skipped silently. Each project issue replaces project, so with
			// several issues the last project issue decides ViewProject and the issue type list; a
			// non-project issue keeps the previous value.
			for (Integer issueObjKey : issueObjKeyList) {
				Issue issue = _marsIF.getIssue(issueObjKey);
				if (issue == null) {
					continue;
				}
				issueMapByObjKey.put("" + issueObjKey, issue);
				if (issue.isProjIssue()) {
					project = projectIF.getProject(company, issue.getRootObjKey());
				}
				List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
				MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
				issueAuthorizerMap.put(issueObjKey, issueAuthorizer);

				// The suffix "_" plus the key lets several issues share one form without clashing.
				// When isIgnoreDefaultData is set, the values already in the request are kept
				// instead.
				if (!isIgnoreDefaultData) {
					issue.toFormSetting(fs, "_" + issueObjKey);
				}

				// Only a positive originator key is resolved. Type 6 goes to docIF and type 24 to
				// docDeliveryIF; any other type stores null but still sets isSignProcessIssue.
				if(issue.getOriginatorKey() > 0) {
					Object originatorObj = null ;
					switch (issue.getOriginatorType()) {
					case 6:
						originatorObj = docIF.getDoc(company.getCompanyKey(), issue.getOriginatorKey());
						break;
					case 24:
						originatorObj = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
						break;
					}
					originatorObjMap.put(issue.getIssueObjKey(), originatorObj);
					cont.put("isSignProcessIssue", true);
				}
			}
			cont.put("issueMapByObjKey", issueMapByObjKey);
			cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
			cont.put("issueAuthorizerMap", issueAuthorizerMap);

		}
		// Always put, so the template gets an empty map in add mode.
		cont.put("originatorObjMap", originatorObjMap);

		// Setup others
		cont.put("ViewProject", project);
		cont.put("isAddMode", isAddMode);
		if (fs.getBool("isPopupEdit")) {
			cont.put("isPopupEdit", true);
		}
		List<IssueType> issueTypes = (project != null)
				? _marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), project.getProjObjKey(), isWorkFlowEnabled)
				: _marsIF.getIssueTypes(company.getCompanyKey(), isWorkFlowEnabled);

		// Only the exact value "Y" turns report mode on.
		boolean isReportMode = (fs.containsKey("isReport") && fs.get("isReport").equals("Y")) ? true : false;

		// filter issue types by issue type keys
		if (fs.containsKey("issue_type_keys")) {
			// The result follows the order of issueTypes, not of the requested keys. Keys matching
			// no type are ignored.
			List issueTypeKeys = fs.getStrings("issue_type_keys");
			List<IssueType> limitedIssueTypes = new ArrayList<IssueType>(issueTypeKeys.size());
			for (IssueType issueType : issueTypes) {
				for (Object issueTypeKey : issueTypeKeys) {
					if (String.valueOf(issueType.getIssueTypeKey()).equals(issueTypeKey)) {
						limitedIssueTypes.add(issueType);
					}
				}
			}
			issueTypes = limitedIssueTypes;
		}
		// group issue types when opened from the task dialog
		if ("create_issue_dialog_in_p_view_task0_k".equals(fs.getValue("parent_dialog_id"))) {
			cont.put("createWithIssueTypeGroup", true);
		}
		cont.put("issueTypeList", issueTypes);
		cont.put("isReportMode", isReportMode);
		cont.put("Printable", fs.containsKey("prt"));
		
		// Set this flag used in multi-add
		cont.put("alwaysSentMailFlag", false);

		// Check if attached to issue type
		int issueTypeKey = fs.getInt("issue_type_key", -1);
		if (issueTypeKey > 0) {
			cont.put("issueTypeKey", issueTypeKey);
		}

		// Construct leftbar
		if (project == null) {
			setupMarsIssueMenu(cont);
		}

		// WorkFlow, set command to prepare attrs
		if (fs.containsKey("executeProcess") && fs.getValue("executeProcess").equals("true")) {
			cont.put("attrCommand", "prepare_mars_issue_workflow_attrs");
		}

		// The ajax sub page is used only for a dialog inside a two-tier project; every other case
		// renders the full edit page.
		if (fs.containsKey("parent_dialog_id") && project != null && project.getProjBase().isTwoTier()) { 
			cont.put("parentDialogId", fs.getValue("parent_dialog_id"));
			TMWMUtil.setFormSetting(cont, fs);
			// Go to ajax page
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "mars_edit_issue_k");
		} else {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_issue");
		}
	}

	/**
	 * editProjMarsIssue
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void editProjMarsIssue(WebContext cont) throws ServerException {
		editMarsIssue(cont, null, null, false, false);
	}

	/**
	 * 编辑问题时异步获取UDA
	 */
	@Deprecated
	private void editMarsIssueGenerateUdaAsync(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int projObjKey = fs.getInt("projObjKey", -1);
		int issueTypeKey = fs.getInt("issueTypeKey", -1);
		Project project = null;
		// A failed lookup is swallowed and leaves project null, so the page falls back to the
		// company's user list.
		if (projObjKey > 0 && projObjKey != 99 && projObjKey != 98) {
			try {
				project = projectIF.getProject(company, projObjKey);
			} catch(Exception e) {
				
			}
		}
		// marked holds a comma-separated list of label names to mark on the form.
		List<String> markedNameList = CtuUtil.makeTokens(fs.getValue("marked"), ",");
		for (String markedName: markedNameList) {
			fs.markLabel(markedName);
		}
		
		// Get available users 
		cont.put("ViewProject", project);
		if (project == null) {
			List<UserBrief> users = userIF.getActiveUserBriefsByCompany(company);
			Iterator<UserBrief> it = users.iterator();
			// Group entries are removed so that only individual users are offered.
			while (it.hasNext()) {
				UserBrief ub = it.next();
				if (ub.isGroup()) {
					it.remove();
				}
			}
			cont.put("allUserBrief", users);
		}
		
		cont.put("marsIssueUdaOrder", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
		cont.put("ajaxPage", true);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"mars_edit_issue_generate_uda_async", "mars_edit_issue_generate_uda_async");
	}
}
