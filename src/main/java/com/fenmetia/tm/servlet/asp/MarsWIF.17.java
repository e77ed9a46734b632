package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web handlers for issue processing, to-do editing and issue search. Each handler reads a
 * FormSetting from the request and either fills the WebContext for a template or redirects.
 */
@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private UserIF userIF = null;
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
	private WorkSheetIF workSheetIF;

	@Autowired
	private DocDeliveryIF docDeliveryIF;
	@Autowired
	private DocIF docIF;

	private void doExecuteIssueProcess(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<>(cont.getRequest());
		// A non-empty parent_dialog_id selects a JSON response (success or validation errors)
		// instead of a redirect or a re-rendered page.
		boolean isDialog = !fs.getValue("parent_dialog_id").isEmpty();

		try {
			List<FormSetting> allFs = new ArrayList<>();
			allFs.add(fs);
			Issue issue = _marsIF.getIssue(fs.getInt("issueObjKey", -1));
			boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

			String selectedUserKeys = fs.getValue("selected_user_keys");
			// The chosen users are copied under two more keys, including a per-issue key. For
			// objKey 42 that key is "selected_user_keys_42".
			fs.put("selected_todo_owners", selectedUserKeys);
			fs.put("selected_user_keys_" + fs.getValue("issueObjKey"), selectedUserKeys);

			// This check runs before the update and inside the try, so a ValidationException from
			// it is reported the same way as one from the update.
			_marsIF.checkProcessInstanceExist(company, user, allFs);

			Project proj = null;
			// Doc delivery issues skip the cached project path and pass a null project to the
			// batch update.
			if (!isDocDeliveryIssue) {
				ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
				proj = pp.getProject();
			}
			_marsIF.batchUpdateMarsIssue(company, user, proj, allFs, null, false);

			if (isDialog) {
				TMWMUtil.setResponseDataToJSONType(cont, null);
			} else {
				String command = "mars_checkout_issue_detail?objKey=" + fs.getValue("issueObjKey");
				rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(command, "msg.done.update_general"));
			}
		} catch (ValidationException ve) {
			if (isDialog) {
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			} else {
				// Without a dialog, the page is re-rendered here with the messages and the
				// submitted form, instead of redirecting.
				quickReportMarsIssue(cont, null);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}
	}

	private void editMarsIssueToDo(WebContext cont, boolean isDiscussMode) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		cont.put("company", company);
		User user = TMWMUtil.getUser(cont);
		FormSetting<?> fs = new FormSetting<>(cont.getRequest());

		// The counter-sign key is computed for every request, but it is used only when
		// isCounterSign is "true".
		int issueObjKey = fs.getInt("objKey", -1);
		// issue key to use when the request is a counter-sign
		int computedIssueObjKey = taskFlowIF.computeIssueObjKey4CounterSign(cont, fs, company, user, issueObjKey);

		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
			// An illegal counter-sign request returns without setting a display or an issue in the
			// context.
			if(!fs.containsKey("isCounterSignLegal") || !fs.getValue("isCounterSignLegal", "N").equals("Y")) {
				return ;
			}
			issueObjKey = computedIssueObjKey;
		}

		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null) throw new InvalidParameterServerException("invalid issue path!");
		cont.put("issue", issue);
		boolean originatorIsPdf = false; // whether the originator document's file extension is PDF
		if (company.hasPdfReviewAnnotationModule()) {
			// Only originator type 6 is checked for a PDF. A failed lookup is logged and treated
			// as non-PDF rather than failing the page.
			if (issue.getOriginatorType() == 6) {
				try {
					Doc annotationDoc = docIF.getDoc(company.getCompanyKey(), issue.getOriginatorKey());
					originatorIsPdf = (annotationDoc != null && "PDF".equalsIgnoreCase(annotationDoc.getFileExtension()));
				} catch (Exception e) {
					_cat.warn("fail to check PDF review annotation document, issueObjKey={}, originatorKey={}", issueObjKey, issue.getOriginatorKey(), e);
					originatorIsPdf = false;
				}
			}
		}
		cont.put("originatorIsPdf", originatorIsPdf);
		String docDeliveryType = "";
		int docDeliveryKey = issue.getOriginatorKey();
		boolean tagActive;
		try {
			// Any failure here, including a missing delivery, leaves tagActive false. If only the
			// tag check fails, docDeliveryType keeps the value already read.
			DocDelivery doc = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
			docDeliveryType = doc.getType();
			tagActive = doc.isTagActivatedForUser(user.getUserKey());
		} catch (Exception e) {
			tagActive = false;
		}
		cont.put("tagActive", tagActive);
		cont.put("docDeliveryType", docDeliveryType);

		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);

		String menuTag = "mars_issue_overview";
		// A negative proj_obj_key selects the to-do menu. A missing key defaults to 0, which is
		// not negative.
		if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
		} else if (issue.isProjIssue()) {
			menuTag = "p_view_mars_issue_list";
		}

		Project project = null;
		if (issue.isProjIssue()) {
			ProjectPath pp = new ProjectPath(company, user, issue.getRootObjKey(), true);
			cont.put("ProjectPath", pp);
			project = pp.getProject();
		}

		boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);

		List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

		// whether the PDF review annotation can be edited by this user
		cont.put("pdfReviewEditable", originatorIsPdf && issueAuthorizer.isWorkFlowProcessingAndNotClose()
				&& (user.isSuperUser() || issueAuthorizer.isWorkFlowExecutor()));

		ValidationException ve = new ValidationException();
		// Discuss mode skips every access check. With no process (key 0), a non-owner needs
		// update-state or counter-sign view rights, or the request fails. With a process, problems
		// are collected in ve and shown as messages instead of thrown.
		if (!isDiscussMode) {
			if (issue.getProcessKey() == 0) {
				if (issue.getOwnerKey() != user.getUserKey()) {
					if (!issueAuthorizer.canUpdateState() && !issueAuthorizer.isCanViewByCounterSignToUser(user)) {
						throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't update issue state");
					}
				}
			} else {
				taskFlowIF.validateToDoExecutable(fs, company, user, project, issue, false, issueAuthorizer.canUpdateState(), ve);
			}
		}

		cont.put("Printable", fs.containsKey("prt"));
		cont.put("ViewProject", project);
		cont.put("issue", issue);
		// -1 means no original owner was given, so originOwner is null.
		int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
		cont.put("originOwner", (originOwnerKey != -1) ? userIF.getUserByUserKey(company, originOwnerKey) : null);
		cont.put("issueAuthorizer", issueAuthorizer);
		cont.put("previousProcessState", taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey()));
		cont.put("isInCharge", taskFlowIF.isInChargeOfTheObject(project, user, issue, false));
		cont.put("isDiscussMode", isDiscussMode);
		cont.put("alwaysSentMailFlag", false);
		taskFlowIF.computeCounterSignRelatedObjects(cont, fs, company, issue);
		if (ve.hasMessage())
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mars_edit_issue_todo");
	}

	private void editProjMarsIssueToDo(WebContext cont) throws ServerException {
		editMarsIssueToDo(cont, false);
	}

	private void suggestMarsIssueToDo(WebContext cont) throws ServerException {
		editMarsIssueToDo(cont, true);
	}

	private void suggestProjMarsIssueToDo(WebContext cont) throws ServerException {
		suggestMarsIssueToDo(cont);
	}

	private void doEditMarsIssueToDo(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());

		int issueObjKey = fs.getInt("objKey", -1);
		Issue issue = _marsIF.getIssue(issueObjKey);
		if (issue == null)
			throw new InvalidParameterServerException("invalid objKey " + issueObjKey);

		if (issue.getRootObjKey() == 0)
			cacheMarsIssuePath(cont, issueObjKey);

		String menuTag = "mars_issue_overview";
		String doneCmd = menuTag;
		// Each branch overwrites doneCmd. With prt, substitution issues return to the overview and
		// other issues to the resolve page. Otherwise a negative proj_obj_key returns to the to-do
		// list.
		if (fs.containsKey("prt") && issue.isProcessSubstitutionIssue()) {
			doneCmd = "mars_issue_overview?objKey=" + issueObjKey + "&prt";
		} else if (fs.containsKey("prt")) {
			menuTag = "mars_resolve_issue";
			doneCmd = "mars_resolve_issue?issueObjKey=" + issueObjKey + "&prt";
		} else if (fs.getInt("proj_obj_key", 0) < 0) {
			menuTag = "to_do";
			doneCmd = "to_do";
		} else {
			doneCmd = "mars_issue_overview?objKey=" + issueObjKey;
		}
		fs.put("stateName", issue.getWorkflowStateName());
		String signatureFileContent = fs.getValue("signature_record_file");

		
		try {
			if (fs.containsKey("counterSignKey")) {  //会签流程处理
				// If the issue requires a signature and none was sent, the exception is caught
				// right here, so it never reaches the outer handler. The user is redirected with
				// an empty message key, and nothing is updated.
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					try { // a signature record is required
						throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
					}catch (ValidationException e) {
						rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, ""));
						return;
					}
				}
				taskFlowIF.doCounterSignByToUser(company, user, fs.getValue("memo", ""), issueObjKey, "I",
						issue.getRootObjKey(), issue.getProcessKey(), issue.getProcessInstanceKey(),
						issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), fs);
			} else if (fs.containsKey("workflow_state_instance_key") && fs.getInt("workflow_state_instance_key", -1) == -777) {
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					try { // a signature record is required
						throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
					}catch (ValidationException e) {
						rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, ""));
						return;
					}
				}
				taskFlowIF.executeProcessCounterSign(fs, issueObjKey, company, "I", issue.getProcessKey(),
						issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(),
						user);
			} else if(fs.containsKey("workflow_state_instance_key") && fs.getInt("workflow_state_instance_key", -1) == -771) {
				String comment = fs.getValue("memo");
				taskFlowIF.processSignatureRecordForCommentByProcessExecutor(issue, company, user, comment);  //審批流程备注处理
				_marsIF.updateIssueToDo(company, user, fs, issue);
			} else {
				_marsIF.updateIssueToDo(company, user, fs, issue);
			}
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			editMarsIssueToDo(cont, false);
			return;
		}catch (Exception e) {
			throw new ServerException(e);
		}

		cont.put("Printable", fs.containsKey("prt"));
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.edit_mars_issue"));
	}

	private void doEditProjMarsIssueToDo(WebContext cont) throws ServerException, SkipTemplateException {
		doEditMarsIssueToDo(cont);
	}

	public void marsSearchJoinIssue(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap"))));
		boolean isAdvancedSearch = (fs.getInt("query_type", 0) == 1);
		boolean isPage = fs.getValue("isPage", fs.getValue("show_by_page", "Y")).equalsIgnoreCase("Y");
		cont.put("show_by_page", isPage ? "Y" : "N");
		List<Integer> worksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(company);
		Set<Integer> worksheetObjKeys = worksheetsObjKeyList.stream().collect(Collectors.toSet());
		cont.put("worksheetsObjKeyList", worksheetsObjKeyList);
		// A limitProjObjKey in the context, set by joinMarsIssue, overrides any request value of
		// the same name.
		if (cont.get("limitProjObjKey") != null) {
			int limitProjObjKey = Integer.valueOf(cont.get("limitProjObjKey") + "");
			fs.put("limitProjObjKey", String.valueOf(limitProjObjKey));
		}
		int limitProjObjKey = fs.getInt("limitProjObjKey", -1);

		// A positive limit pins the project filter to that one project. Otherwise, when no project
		// filter was sent, keyProjects gets the limit value itself, -1 by default.
		if (limitProjObjKey > 0) {
			ProjectBaseBrief pbb = projectIF.getProjBaseBrief(company.getCompanyKey(), limitProjObjKey);
			fs.put("keyProjects", String.valueOf(pbb.getProjObjKey()));
			fs.put("txtProjects", pbb.getProjName());
			fs.put("isProjLimitSearch", "1");
		} else if (!fs.containsKey("keyProjects")) {
			fs.put("keyProjects", String.valueOf(limitProjObjKey));
			fs.put("txtProjects", "");
			fs.put("isProjLimitSearch", "1");
		}

		boolean isFirstInPage = false;
		// the first time enter this page
		if (!fs.containsKey("do_query") && !fs.containsKey("do_cache") && !fs.containsKey("sort_mars_issue") && !fs.containsKey("page") && !fs.containsKey("isPage")) {
			isFirstInPage = true;
			fs.put("do_query", "true");
			fs.put("owner_key", String.valueOf(user.getUserKey()));
			fs.put("owner_key_show", user.getDisplayName());
			fs.put("state", "2");
		}

		boolean isResetCachedQueryFs = true;
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		boolean isFromForm = false;
		// Query fields come from the qs_ set, or from the as_ set when query_type is 1. On a first
		// visit they are not read, so the defaults above stand.
		if (fs.getValue("do_query").equals("true")) {
			// simple form
			if (!isFirstInPage) {
				String summary = fs.getValue("qs_summary");
				String ownerKeyShow = fs.getValue("qs_owner_key_show");
				String ownerKey = fs.getValue("qs_owner_key");
				String state = fs.getValue("qs_state");
				String stateExtra = fs.getValue("qs_state_extra");

				if (isAdvancedSearch) {
					summary = fs.getValue("as_summary");
					ownerKeyShow = fs.getValue("as_owner_key_show");
					ownerKey = fs.getValue("as_owner_key");
					state = fs.getValue("as_state");
					stateExtra = fs.getValue("as_state_extra");
				}

				fs.put("summary", summary);
				fs.put("owner_key_show", ownerKeyShow);
				fs.put("owner_key", ownerKey);
				fs.put("state", state);
				fs.put("state_extra", stateExtra.trim());
				isFromForm = true;
			}

			try {
				// leave out doc delivery issues and issues of worksheets
				List<Issue> result = _marsIF.queryMarsIssue(company, user, fs).stream().filter(i -> !i.isDocDeliveryIssue()).filter(i -> !worksheetObjKeys.contains(i.getRootObjKey())).collect(Collectors.toList());
				// drop the ignored issues
				Set<Integer> ignoreIssueKeyList = collectIgnoreIssueKeyListForSearchingIssue(company, user, fs);
				if (ignoreIssueKeyList.size() > 0) {
					// The loop walks backwards so that a removal does not shift entries not yet
					// visited.
					for (int i=result.size()-1; i>=0; i--) {
						Issue issue = result.get(i);
						if (ignoreIssueKeyList.contains(issue.getIssueObjKey())) {
							result.remove(i);
						}
					}
				}
				listSortInfo.setList(-1, result, app.getRecordsPerPage());
			} catch (ValidationException ve) {
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
		} else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_issue") || fs.containsKey("page") || fs.containsKey("isPage")) {
			if (fs.containsKey("isPage")) {
				int recordsPerPage = isPage ? app.getRecordsPerPage() : 0;
				listSortInfo.setRecordNumPerPage(recordsPerPage);
			}
			listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
			listSortInfo.setPageNum(fs.getInt("page", -1));
			isResetCachedQueryFs = false;
		}

		Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<>();
		if (listSortInfo != null) {
			List<Issue> issueList = listSortInfo.getList();
			if (issueList != null) {
				for (Issue issue : issueList) {
					Project proj = null;
					if (issue != null && issue.isProjIssue()) {
						proj = projectIF.getProject(company, issue.getRootObjKey());
					}
					List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
					MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
					issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
				}
			}
		}

		int issue_type_key_query = fs.getInt("issue_type", 0);
		List<IssuePriority> issueTypePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(), issue_type_key_query);

		if (fs.containsKey("msgFromNotificationK")) {
			String msgFromNotificationK = fs.getValue("msgFromNotificationK");
			cont.put("msgFromNotificationK", msgFromNotificationK);
		}

		cont.put("issueTypePriorityList", issueTypePriorityList);
		cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		cont.put("issuePriorityList", _marsIF.getIssuePriorities(company.getCompanyKey()));
		cont.put("issueAuthorizerMap", issueAuthorizerMap);
		setupMarsIssueMenu(cont);
		cont.put("Printable", fs.containsKey("prt"));
		cont.put("isFromForm", isFromForm);

		// Only a fresh query replaces the cached form. The page always shows the session copy, so
		// paging and sorting keep the last criteria.
		if (isResetCachedQueryFs)
			session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);

		TMWMUtil.setFormSetting(cont, (FormSetting) session.getAttribute(cont, domain.getDomainID(), "queryFs"));
		TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_search_issue");
	}

	private void joinMarsIssue(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		int projObjKey = fs.getInt("projKey", -1);
		// This context value is read by marsSearchJoinIssue, so it must be set before that call.
		if (projObjKey >= 0)
			cont.put("limitProjObjKey", projObjKey);

		marsSearchJoinIssue(cont);
		// This runs after the search so that it replaces the display the search has just set.
		TMWMUtil.setDisplay(cont, null, "mars_join_issue", "mars_join_issue");
	}
}
