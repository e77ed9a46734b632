/*
 * Serves the web requests for Mars issues and actions: archiving selected issues, removing
 * selected actions, and showing and submitting the add and edit action form. Each handler reads a
 * FormSetting from the request, checks it, calls MarsIF, and then forwards or redirects with a
 * notification. When a two-tier project form was opened in a dialog, the handler writes a JSON
 * reply instead. A ValidationException makes the handler show the form or list again with its
 * messages, while any other exception is logged and rethrown as ServerException. The project
 * variants take the ProjectPath cached in the session and pass it to the shared method.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Controller handlers for creating, editing, archiving and deleting Mars
 * actions and issues.
 */
@Controller
public class MarsWIF {

	private final Logger _cat = LoggerFactory.getLogger(getClass());
	@Autowired
	private VirtualSession session;
	/**
	 * Dispatch manager under the "ASP" qualifier, used for every forward and redirect below.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private UserIF				userIF	     = null;
	@Autowired
	private ProjectIF			projectIF	 = null;
	@Autowired
	private MarsIF				_marsIF	     = null;
	@Autowired
	private TaskFlowIF			taskFlowIF	 = null;

	/**
	 * Reads comma-separated issue keys from selectGroup, groups the issues by root object key and
	 * archives each group in one archiveIssues call. A non-null ProjectPath sends the user back to
	 * the project issue list instead of the issue search.
	 */
	private void setMarsIssueArchived(
			WebContext cont,
			FormSetting fs,
			ProjectPath pp) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);

		// With no prepared form from the caller, the raw request parameters are used.
		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		String menuTag = "mars_search_issue";
		String doneCmd = menuTag;
		if (pp != null) {
			menuTag = "p_view_mars_issue_list";
			doneCmd = "p_view_mars_issue_list";
		}

		// For example "12,15" gives the tokens "12" and "15", which are passed to
		// getIssuesByIssueKeyList as they are.
		List issueObjKeyList = CtuUtil.makeTokens(fs.getValue("selectGroup"),
				",");

		try {
			ValidationException ve = new ValidationException();

			// Validation.
			if (issueObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_issue");
			} else {

				// Get Issue List.
				List<Issue> issueList = _marsIF
						.getIssuesByIssueKeyList(issueObjKeyList);

				// Arrange by Project.
				MultiValueMap issueListByProjMap = new MultiValueMap();
				// MultiValueMap collects values per key, so issues with root keys 7, 7 and 0 end
				// up in two groups: two issues under 7 and one under 0.
				for (Issue issue : issueList) {
					issueListByProjMap.put(issue.getRootObjKey(), issue);
				}

				//ArchiveIssues.
				Iterator<Integer> issueListByProjMapIt = issueListByProjMap
						.keySet().iterator();
				while (issueListByProjMapIt.hasNext()) {
					Integer rootObjKey = issueListByProjMapIt.next();
					List<Issue> childIssueList = (List<Issue>) issueListByProjMap
							.get(rootObjKey);
					Project proj = null;
					// The project is loaded only outside a project path and for a positive root
					// key, so archiveIssues gets a null project both for root key 0 and whenever a
					// ProjectPath was given.
					if (pp == null && rootObjKey.intValue() > 0) {
						proj = projectIF.getProject(company, rootObjKey
								.intValue());
					}
					_marsIF.archiveIssues(company, proj, childIssueList);
				}
			}

			// Throwing the locally built exception sends an empty selection down the same catch
			// path as a ValidationException raised by the MARS calls.
			if (ve.hasMessage()) {
				throw ve;
			}

		} catch (ValidationException ve) {
			rm.forwardRequest(cont, doneCmd);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;

		} catch (Exception e) {
			// Failures other than validation are logged and wrapped, so no done page is set up for
			// them.
			_cat.warn("set Mars Issue Archived failed! ", e);
			throw new ServerException(e);
		}

		// Reached only on success: the cached issue path is cleared and a done page with a
		// continue button to doneCmd is shown.
		removeMarsIssuePath(cont);
		TMWMUtil.setDoneMessage(cont, "msg.validation.mars_delete_issue_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void setProjMarsIssueArchived(
			WebContext cont) throws ServerException,
			SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// The project list posts its selection as "taskmove", so it is copied into selectGroup,
		// the key the shared method reads.
		fs.putMultiValues("selectGroup", fs.getValue("taskmove"), ",");

		setMarsIssueArchived(cont, fs, pp);

	}

	/**
	 * Passes the selected action keys to deleteAction. On success it redirects to the action
	 * search with a notification, and with no selection it forwards there with a validation
	 * message.
	 */
	private void setMarsActionArchived(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		FormSetting fs = new FormSetting(cont.getRequest());

		List actionObjKeyList = CtuUtil
				.makeTokens(fs.getValue("selectGroup"), ",");
		try {
			ValidationException ve = new ValidationException();

			// Validation.
			if (actionObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_action");
			} else {
				_marsIF.deleteAction(actionObjKeyList);
			}

			if (ve.hasMessage()) {
				throw ve;
			}

		} catch (ValidationException ve) {
			rm.forwardRequest(cont, "mars_search_action");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;

		} catch (Exception e) {
			_cat.warn("set Mars Action Archived failed! ", e);
			throw new ServerException(e);
		}

		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(
				"mars_search_action", "msg.validation.mars_archive_mars_action_success"));

	}

	private void addMarsAction(
			WebContext cont,
			FormSetting fs,
			ProjectPath pp) throws ServerException {

		// Add mode, with stored defaults applied; no action keys are read in this mode.
		editMarsAction(cont, fs, pp, true, false);
	}

	private void addProjMarsAction(
			WebContext cont) throws ServerException {

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		addMarsAction(cont, null, pp);

	}

	/**
	 * Creates one or more actions under the parent issue given by issueObjKey, optionally mails a
	 * notice for each new action, then redirects or answers with JSON.
	 */
	private void doAddMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		String menuTag = "mars_issue_action";
		FormSetting fs = TMWMUtil.newFormSetting(cont);

		// A missing key defaults to -1. If no issue comes back, the request ends with
		// InvalidParameterServerException before any action is created.
		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

		if (parentIssue == null) {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}

		// Root key 0 marks an issue outside any project; only then is the issue path cached.
		if (parentIssue.getRootObjKey() == 0) {
			cacheMarsIssuePath(cont, parentIssueObjKey);
		}

		Project project = null;
		ProjectPath pp = null;
		// For project issues the project and a fresh ProjectPath are put in the context. For other
		// issues both stay null.
		if (parentIssue.isProjIssue()) {
			project = projectIF.getProject(company, parentIssue.getRootObjKey());
			pp = new ProjectPath(company, user, project);
			cont.put("ProjectPath", pp);
		}

		String doneCmd = "mars_issue_action" + "?objKey=" + parentIssueObjKey;

		String dialogID = fs.getValue("parent_dialog_id");
		List actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"),
				",");

		try {

			// every action needs an owner key entry, even an empty one
			for (String actionObjKey : (List<String>) actionObjKeyList) {
				// For example, posting actionObjKey "5,6" with only owner_key_5 adds owner_key_6 =
				// "" so that the later owner-based steps see every action.
				if (!fs.containsKey("owner_key_" + actionObjKey))
					fs.put("owner_key_" + actionObjKey, "");
			}

			_marsIF.validationBatchAddUpdatedActionFormSetting(cont, user, fs);

			// fs is replaced by the clone, so the notification flag and memo lookups below read
			// the cloned form.
			fs = _marsIF.cloneActionFormSettingByOwnerKey(cont, fs);
			List<FormSetting> allFsList = _marsIF.separateMarsActionFormSetting(fs);

			// Returns the keys of the created actions. Each one is fetched again and mailed only
			// when notification_flag is "Y", with the memo taken from memo_<new key>.
			Collection<Integer> resultActionObjKeyList = _marsIF.batchCreateMarsAction(company, user, project, allFsList, parentIssue);

			// mail 발송을 위함.
			for (Integer actionObjKeyForMail : resultActionObjKeyList) {
				Issue issue = _marsIF.getIssue(parentIssueObjKey);
				Action action = _marsIF.getAction(actionObjKeyForMail);
				// notification Controll
				if (fs.getValue("notification_flag", "N").equals("Y") && issue != null) {
					String memo = fs.getValue("memo_" + actionObjKeyForMail);
					String mailTypeText = rb.getString("wm.label.action.new.notifier");
					_marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, memo, mailTypeText);
				}
			}
		} catch (ValidationException ve) {
			// project is non-null here because isProjIssue() also guarded its loading. A dialog on
			// a non-SP two-tier project gets the validation error back as JSON instead of the form
			// page.
			if (parentIssue.isProjIssue() && project.getProjBase().isNonSPTwoTier()) {
				if (!StringUtil.isBlank(dialogID)) {
					cont.put("msg", ve.getMessage());
					TMWMUtil.setResponseDataToJSONType(cont, ve);
					return;
				} 
			} 

			// With a single action, its posted owners are loaded again as UserBrief objects so the
			// redisplayed form can show them.
			if (actionObjKeyList.size() == 1) {
				List<String> userKeyList = CtuUtil.makeTokens(fs.getValue("owner_key_" + (String) actionObjKeyList.get(0)), ",");
				List<UserBrief> ownerList = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), userKeyList);
				cont.put("ownerList", ownerList);
			}

			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// Passing the checked fs makes editMarsAction show the posted values rather than a
			// fresh form.
			addMarsAction(cont, fs, pp);

			return;

		} catch (Exception e) {
			_cat.warn("do Add Mars Action failed! ", e);
			throw new ServerException(e);
		}

		cont.put("issue", parentIssue);
		cont.put("Printable", fs.containsKey("prt"));

		/*
		 * 프로젝트의 Process Utilization Type이 Non-SP이면서
		 * 2-tier이고 호출된 화면이 Ajax dialog일 경우
		 * 클라이언트측(json 형태)으로 해당 작업 완료를 알리고 리턴 처리함.
		 */
		if (parentIssue.isProjIssue() && (project.getProjBase().isNonSPTwoTier())) {
			if (!StringUtil.isBlank(dialogID)) {
				// The JSON reply carries the parent issue key. A JSONException is only logged, and
				// the reply is still sent with isOK "Y".
				JSONObject responseData = new JSONObject();
				cont.put("isOK", "Y");
				try {
					responseData.put("issueObjKey", parentIssue.getIssueObjKey());
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
				return;
			}
		}

		// All other callers are redirected to the parent issue's action page, for example
		// "mars_issue_action?objKey=10", with a done notification.
		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd,
				"msg.done.add_mars_action"));
	}

	private void doAddProjMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		doAddMarsAction(cont);

	}

	/**
	 * Fills the context for the action form of a parent issue. In update mode it loads the actions
	 * listed in actionObjKey together with their authorizers. isIgnoreDefaultData keeps the posted
	 * values instead of overwriting them with stored action data.
	 */
	private void editMarsAction(
			WebContext cont, FormSetting fs, ProjectPath pp,
			boolean isAddMode, boolean isIgnoreDefaultData) 
	throws ServerException {

		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);

		User user = TMWMUtil.getUser(cont);

		if (fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = null;
		// The parent key must be positive and must resolve to an issue. Otherwise the else branch
		// throws InvalidParameterServerException.
		if (parentIssueObjKey > 0
				&& (parentIssue = _marsIF.getIssue(parentIssueObjKey)) != null) {

			Project project = null;
			if (parentIssue.isProjIssue()) {
				project = projectIF.getProject(company, parentIssue.getRootObjKey());
			}
			String menuTag = "mars_issue_action";

			// Menu precedence: meeting discussion first, then project path, then the default issue
			// action menu.
			if (meetingDiscussion != null) {

				menuTag = "mars_resolve_issue";

			} else if (pp != null) {
				menuTag = "p_view_mars_issue_list";
			}

			List<ActionStateDef> ActionStateDefsList = _marsIF
					.getActionStateDefs(parentIssue.getIssueTypeKey());
			cont.put("actionStateDefsList", ActionStateDefsList);

			// !isAddMode : isUpdateMode.
			if (!isAddMode) {
				List actionObjKeyList = CtuUtil.makeTokens((String) fs
						.getValue("actionObjKey"), ",");

				Action action;
				//key : String, value : Action.
				Map<String, Action> actionMapByObjKey = new HashMap<String, Action>();

				//key : int, value : MarsActionAuthorizer.
				Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();

				List<Integer> workFlowIsInChargeList = new ArrayList<Integer>();

				for (String actionObjKey : (List<String>) actionObjKeyList) {
					// skip keys that are not numeric or not actions of the parent issue
					try {
						// Integer.parseInt throws on input such as "abc". A key that is not an
						// action of this issue throws too, so both cases reach the same continue.
						if ((action = parentIssue.getAction(Integer.parseInt(actionObjKey))) == null)
							throw new Exception();
					} catch (Exception e) {
						continue;
					}
					actionMapByObjKey.put(actionObjKey, action);

					actionAuthorizerMap.put(action.getActionObjKey(),
							MarsActionAuthorizer.getInstance(action,
									parentIssue, user));

					// Only actions with a process key above zero are checked for workflow
					// responsibility. project is null for issues outside a project.
					if (action.getProcessKey() > 0) {
						if (taskFlowIF.isInChargeOfTheObject(
								project, user, action, true)) {
							workFlowIsInChargeList.add(action.getActionObjKey());
						}
					}

					// Stored values go into fs with a per-action suffix, so action 42's fields get
					// the suffix "_42".
					if (!isIgnoreDefaultData)
						action.toFormSetting(fs, "_" + actionObjKey);
				}

				cont.put("actionMapByObjKey", actionMapByObjKey);
				cont.put("actionAuthorizerMap", actionAuthorizerMap);
				cont.put("workFlowIsInChargeList", workFlowIsInChargeList);

			}

			// Project issues offer the project owner, and other issues offer every user of the
			// company.
			if (project != null) {

				cont.put("projOwner", userIF.getUserByUserKey(company, project.getProjBase().getProjOwnerKey()));

			} else {
				cont.put("allUserBrief", userIF.getUserBriefsByCompanyKey(company.getCompanyKey()));
			}

			List<ActionProcess> actionProcesses = _marsIF.getActionProcesses(parentIssue.getIssueTypeKey());

			// The first process is the fallback, and each default one found replaces it, so the
			// last default wins: for processes 3, 5 (default) and 8 (default) the key is 8.
			if (actionProcesses.size() > 0) {
				int processKey = actionProcesses.get(0).getProcessKey();

				for (ActionProcess actionProcess : actionProcesses) {
					if (actionProcess.isDefault()) {
						processKey = actionProcess.getProcessKey();
					}
				}

				if (processKey > 0) {
					com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
					List<State> stateList = process.getStates();
					// Takes the second state of the process, so the process must have at least two
					// states.
					cont.put("workflowState", stateList.get(1));
				}

				cont.put("actionProcessList", actionProcesses);
			}

			String actionProcessingMode = _marsIF.getIssueType(parentIssue.getIssueTypeKey()).getActionProcessingMode();
			cont.put("actionProcessingMode", actionProcessingMode);

			cont.put("ViewProject", project);
			cont.put("isAddMode", isAddMode);

			cont.put("parentIssue", parentIssue);

			cont.put("issue", parentIssue);

			cont.put("alwaysSentMailFlag", false);

			//printable
			cont.put("Printable", fs.containsKey("prt"));

			TMWMUtil.setFormSetting(cont, fs);

			String dialogID = fs.getValue("parent_dialog_id");
			// Only a two-tier project opened from a dialog gets the Ajax sub-page, and it keeps
			// the dialog id so the page can reply to it.
			if (project != null
					&& project.getProjBase().isTwoTier()
					&& !StringUtil.isBlank(dialogID)) {
				cont.put("parentDialogId", dialogID);

				TMWMUtil.markAsAjaxPage(cont);
				TMWMUtil.setSubPage(cont, "mars_edit_action_k");
			} else {
				TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_action");
			}
		} else {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}
		return;
	}

	private void editProjMarsAction(
			WebContext cont) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

		editMarsAction(cont, null, pp, false, false);

	}

	/**
	 * Updates the posted actions in one batch. When exactly one action was updated and
	 * notification_flag is "Y", it mails a notice and appends that action's key to the redirect
	 * target.
	 */
	private void doEditMarsAction(
			WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		ProjectPath pp = null;
		Project project = null;

		String menuTag = "mars_issue_action";

		FormSetting fs = TMWMUtil.newFormSetting(cont);

		int parentIssueObjKey = fs.getInt("issueObjKey", -1);

		Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

		if (parentIssue == null) {
			throw new InvalidParameterServerException(
					"invalid parent issueObjKey " + parentIssueObjKey);
		}

		if (parentIssue.getRootObjKey() == 0) {

			cacheMarsIssuePath(cont, parentIssueObjKey);
		}

		if (parentIssue.isProjIssue()) {

			int projObjKey = parentIssue.getRootObjKey();

			project = projectIF.getProject(company, projObjKey);
			pp = new ProjectPath(company, user, project);
			cont.put("ProjectPath", pp);
		}

		String doneCmd = "mars_issue_action" + "?objKey=" + parentIssueObjKey;

		try {

			// The same checking and per-action splitting as the add flow, but without owner
			// cloning, followed by a batch update.
			_marsIF.validationBatchAddUpdatedActionFormSetting(cont, user, fs);
			List<FormSetting> allFsList = _marsIF.separateMarsActionFormSetting(fs);

			Collection<Integer> actionKeys = _marsIF.batchUpdateMarsAction(company, user, allFsList);

			Action action;
			// A batch that touched several actions sends no mail. For one action with the flag
			// set, doneCmd becomes, for example, "mars_issue_action?objKey=10&actionObjKey=42".
			if (actionKeys.size() == 1) {
				//mail send code.
				int actionObjKey = actionKeys.iterator().next();
				Issue issue = _marsIF.getIssue(parentIssueObjKey);
				action = _marsIF.getAction(actionObjKey);

				// notification Controll 
				if (fs.getValue("notification_flag", "N").equals("Y")
						&& issue != null) {
					String memo = fs.getValue("memo_" + actionObjKey);
					String mailTypeText = rb.getString("wm.label.action.edit.notifier");
					_marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, memo, mailTypeText);

					//doneCmd parameter 변경.
					doneCmd += "&actionObjKey=" + actionObjKey;
				}
			}

		} catch (ValidationException ve) {
			// Shows the form again in update mode and keeps the posted values, because the stored
			// action data would otherwise overwrite them.
			editMarsAction(cont, fs, pp, false, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;

		} catch (Exception e) {
			_cat.warn("do Edit Mars Action failed! ", e);
			throw new ServerException(e);
		}

		cont.put("issue", parentIssue);
		cont.put("Printable", fs.containsKey("prt"));

		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd,
				"msg.done.edit_mars_action"));

		return;
	}

	/**
	 * Always answers with JSON. An empty selection or a failed deleteAction becomes a message in
	 * the reply rather than an exception.
	 */
	private void deleteMarsAction(
			WebContext cont) throws SkipTemplateException, ServerException {

		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");

		try {
			if (actionObjKeyList.size() == 0) {
				ve.addMessage("msg.validation.at_least_select_one_action");
			} else {
				_marsIF.deleteAction(actionObjKeyList);
			}
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_archive_mars_action_failed");
			_cat.warn("delete mars action failed!", e);
		}

		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
}
