/*
 * Builds the page models for issue-tracking views: a list of issues under a project, topic or
 * task, an overview of one issue, and a resolve view that gathers every meeting discussion tied to
 * an issue. Each handler reads the company and user from the WebContext, loads request parameters
 * into a FormSetting and fetches data through the injected service interfaces. Each handler builds
 * a MarsIssueAuthorizer for every issue it lists or shows and puts its results into the context.
 * It then picks a template through TMWMUtil.setDisplay. State that outlives one request sits in
 * the VirtualSession: the cached project path, the show-all toggle and the list sort information.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

  /**
   * Used only to log the failed issue query in the list view before that failure is rethrown.
   */
  private final Logger _cat = LoggerFactory.getLogger(getClass());
  
	/**
	 * Shared session store; the list view writes the project path and the show-all flag here so
	 * later requests without those parameters reuse them.
	 */
	@Autowired
	private VirtualSession session;
	
	@Autowired
	private TaskIF _taskIF=null;
	
	@Autowired
	private TopicIF _topicIF=null;
	
	@Autowired
	private ProjectIF projectIF=null;
	
	@Autowired
	private MarsIF _marsIF=null;
	
	@Autowired
	private KnowledgeIF knowledgeIF=null;
	
	@Autowired
	private ResourceIF resourceIF=null;
	
	@Autowired
	private TaskFlowIF taskFlowIF=null;
	
	@Autowired
	private CompanyIF companyIF;

	/**
   * view project mars issue list
   * @param cont
   * @throws ServerException
   */
	private void viewProjMarsIssueList(WebContext cont) throws ServerException {
		
		//initialize variable block
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		//use this form object to retrieve parameters from web 
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		// The project taken from this path is used without a null check further down, for the
		// issue query, the work packages and the authorizers.
		ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
		Project project = pp.getProject();
		
		// A missing context value becomes the text "null" through String.valueOf, so LDAP is off
		// unless the value reads Y in any case.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		//display options
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
	
		//without a "level" parameter, level and object key come from the project path
		// level: 1 = project, 2 = topic, 3 = task
		int level = 1;
		// This key is the default; the first branch below replaces it from the project path, and
		// the second branch requires it to be positive.
		int objKey = this.computeTreeInfo(cont, pp, fs);
		// With no level parameter, the deepest node on the path decides; for example, a path
		// ending at a topic gives level 2 and the topic's object key.
		if (!fs.containsKey("level") && pp != null) {
			if (pp.getTask() != null) {
			  level = 3; objKey = pp.getTask().getTaskObjKey() ;
			} else if (pp.getTopic() != null ) {
			  level = 2; objKey = pp.getTopic().getTopicObjKey() ;              
			} else {
        objKey = pp.getProjObjKey();
			}
			
		} else if (fs.containsKey("level") && objKey > 0) {
		  level = fs.getInt("level", 1);
		  if (level == 3) {
        Task task = this._taskIF.computeTask(cont, session, fs);
        objKey = task.getTaskObjKey();
        pp = new ProjectPath(company, user, task);
      } else if (level == 2) {
        Topic topic = this._topicIF.computeTopic(cont, session, fs);
        objKey = topic.getTopicObjKey();
        pp = new ProjectPath(company, user, topic);
      } else if (level == 1) {
        pp.toProjectView(); 
      }
			ProjectPath.cacheProjectPath(cont, session, pp);
		} else {
		  throw new InvalidParameterServerException("ProjectPath not cache");
		}
		
		// Precedence is request value, then session value, then "N"; the result is written back to
		// the session, so a Y sent once stays on until a request sends N.
		if (!fs.containsKey("show_all_mars_issue")) {
			String showAllMarsIssue = (String) session.getAttribute(cont, company.getDomainId(), "show_all_mars_issue"); 
			if (showAllMarsIssue != null) {
				fs.put("show_all_mars_issue", showAllMarsIssue);
			} else {
				fs.put("show_all_mars_issue", "N");
			}
		}
		
		session.setAttribute(cont, company.getDomainId(), "show_all_mars_issue", 
				fs.getValue("show_all_mars_issue","N"));
		
		// getValue has no default here because the block above always puts this key.
		boolean isShowAllMarsIssuesOnThisBranch = fs.getValue("show_all_mars_issue").equals("Y");
		
		ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
		// A sort or page request only changes the column and page of the list already held in the
		// sort info, without querying again; a missing one of the two becomes -1.
		if (fs.containsKey("sort_mars_issue") || fs.containsKey("page")) {
		  listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
      listSortInfo.setPageNum(fs.getInt("page", -1));
		} else {
	    // query all issues of the project at once
		  List<Issue> originalIssueList = new ArrayList<Issue>();
		  // These two entries limit the query to the current project.
		  fs.put("isProjLimitSearch", "1");
		  fs.put("keyProjects", "" + project.getProjObjKey());
		  List<Issue> allIssueList = new ArrayList<Issue>();
		  try {
		    allIssueList = this._marsIF.queryMarsIssue(company, user, fs);
		  } catch (ValidationException ve) {
		    this._cat.warn("query project issues failed! ", ve);
		    throw new InvalidParameterServerException("query project issues failed! " + ve.getMessage());
		  }
		  
      // parent ---> list of children
      Map<Integer, List<Issue>> issueMapByParentKey = this._marsIF.getIssueMapByParentKey(allIssueList);
		  
		  // Show-all collects the project's direct issues only when the node is the project
		  // itself, plus the issues under every spec work package returned for the node. For
		  // example, project 100 with packages 201 and 202 gives the issues under 100, 201 and
		  // 202.
		  if (isShowAllMarsIssuesOnThisBranch) {
        // add wps here
        List<WorkPackage> allSpecWorkPackageList = this._topicIF.getAllSpecWorkPackage(project, user, false,
                                                                                       objKey, dp.getTopicShowArchived(),
                                                                                       dp.getTaskShowArchived(), true, true);
        List<Issue> childIssueList = null;
        if (objKey == project.getProjObjKey()) {
          if ((childIssueList = issueMapByParentKey.get(project.getProjObjKey())) != null) {
            originalIssueList.addAll(childIssueList); 
          }
        }
        for (WorkPackage childSpecWp : allSpecWorkPackageList) {
          if ((childIssueList = issueMapByParentKey.get(childSpecWp.getWorkPackageKey())) != null) {
            originalIssueList.addAll(childIssueList); 
          }
        }
      } else {
        List<Issue> childIssueList = issueMapByParentKey.get(objKey);
        if (childIssueList != null) {
          originalIssueList.addAll(childIssueList);
        }
      }
		
      // Stores the freshly built list keyed by the current node, replacing what a later sort or
      // page request will reorder.
      listSortInfo.setList(objKey, originalIssueList, 0);
		}

    // Show-all needs the work-package chains keyed by object key; the single-node view instead
    // gets the issues that reference this node, filtered by the user's security.
    if (isShowAllMarsIssuesOnThisBranch) {
      // project/wp map list
      Map<Integer, List<WorkPackage>> allSpecWpLocationMap = this._topicIF.getAllSpecWorkPackageChainMapByObjKey(project, false, true);
      cont.put("allSpecWpLocationMap", allSpecWpLocationMap);
    } else {
      List<RelatedIssue> findReferencedIssues = _marsIF.getReferencedIssues(objKey);
      List<RelatedIssue> allReferencedIssueList = _marsIF.filterRelatedIssueBySecurity(user, findReferencedIssues);
      cont.put("allReferencedIssueList", allReferencedIssueList);
    }
    //authorizer per listed issue
    Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();
    List<Issue> issueList = listSortInfo.getList();
    if (issueList != null) {
      for (Issue issue : issueList) {
        List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);
        issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
      }
    }
    //mars setting 
    MarsModule marsModule = _marsIF.getMarsModule(company);
    cont.put("marsIssueUda", marsModule.getMarsIssueUda());
    cont.put("marsUda", marsModule.getMarsUda());
		cont.put("issueAuthorizerMap", issueAuthorizerMap);
		cont.put("isInChargeList", taskFlowIF.getIsInChargeList(project, user, listSortInfo.getList()));
		// Checks charge of the project base itself, separately from the per-issue list above.
		cont.put("isInChargeOfTheObject", taskFlowIF.isInChargeOfTheObject(project, user, project.getProjBase(), false));

		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDisplay(cont, null, "p_view_mars_issue_list", "p_view_mars_issue_list");
	}

  /**
   * Shows one issue, taken from the objKey parameter or, failing that, from getMarsIssuePath,
   * after checking that the user may view it.
   */
  private void viewMarsIssueOverview(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    // Built straight from the request rather than through TMWMUtil.newFormSetting as the list view
    // does.
    FormSetting fs = new FormSetting(cont.getRequest());
    
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    
    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = this._marsIF.getIssue(issueObjKey);
    // Only the key of an issue that exists is passed to cacheMarsIssuePath, so an invalid key
    // leaves the earlier cached one in place.
    if (issue == null) {
      throw new InvalidParameterServerException("invalid issue path!");
    } else {
      cacheMarsIssuePath(cont, issueObjKey);
    }
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    Project proj = null;
    // Project issues use the project-level issue type and load the project; other issues use the
    // company-level type. The allowed related types are joined with commas, for example A and B
    // give "A,B".
    if (issue.isProjIssue()) {
      proj = projectIF.getProject(company, issue.getRootObjKey());
      ProjIssueType projIssueType = _marsIF.getProjIssueType(proj.getProjObjKey(), issue.getIssueTypeKey());
      cont.put("avaiableRelatedIssueTypes", String.join(",", _marsIF.getUnarchivedReltedProjIssueTypes(projIssueType)));
      cont.put("canBrowseProject", projectIF.computeUserProjRole(proj, user).canBrowse());
    } else {
      IssueType issueType = _marsIF.getIssueType(issue.getIssueTypeKey());
      cont.put("avaiableRelatedIssueTypes", String.join(",", _marsIF.getUnarchivedReltedIssueTypes(issueType)));
    }
    cont.put("hasReverseRelatedIssues", _marsIF.hasReverseRelatedIssues(issue.getIssueObjKey())); 
    // security check
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
    // The view check comes after some context values are set, but throwing here stops the issue
    // itself from being put or rendered.
    if (!issueAuthorizer.canView()) {
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue");
    } 
    cont.put("issue", issue);
    cont.put("ViewProject", proj);
    
    cont.put("processingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getProcessingMode());
    MarsModule marsModule = _marsIF.getMarsModule(company);
    //mars attributes at issue level
    cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
    cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    // issue mod log
    cont.put("issueModLogList", this._marsIF.getMarsModLogs(issue.getIssueObjKey()));
    cont.put("issueAuthorizer", issueAuthorizer);
    cont.put("isInCharge", this.taskFlowIF.isInChargeOfTheObject(null, user, issue, true));
    cont.put("previousProcessState", this.taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey()));
    //countersign here
    Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<Integer, String>();
    // The "I" argument selects the type of object passed to the lookup; when anyone is asked to
    // countersign, the map gets this issue's key with its display string, otherwise it stays
    // empty.
    List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey("I", issueObjKey, company.getCompanyKey(), 
        issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
    if (thisCounterSignToUserList.size() > 0) {
      counterSignFieldListMapByObjKey.put(issueObjKey, issue.getIssueCounterSignUserDisplay());
    }
    cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
    //set mars issue menu
    this.setupMarsIssueMenu(cont);
    
    IssueType issueType = this._marsIF.getIssueType(issue.getIssueTypeKey());
    
    cont.put("IssueType", issueType);
    // True whenever a prt parameter is present, whatever its value.
    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);
    
    TMWMUtil.setDisplay(cont, null, "mars_issue_overview", "mars_issue_overview");
  }
  
  /**
   * Resolves an issue from a meeting discussion or an issueObjKey parameter; when both are given,
   * the discussion's issue wins.
   */
  private void resolveMarsIssue(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    
    int issueObjKey = fs.getInt("issueObjKey", -1);
    
    MeetingDiscussion meetingDiscussion = this.computeMeetingDiscussion(cont, fs);
    
    // Fails only when neither source is usable; the message shows the discussionID parameter, or
    // -1 when absent.
    if (meetingDiscussion == null && issueObjKey <= 0 ) {
      throw new InvalidParameterServerException("invalid discussionID! "+fs.getInt("meetingDiscussionID", -1));
    }
    
    if (meetingDiscussion != null) {
      issueObjKey = meetingDiscussion.getIssueObjKey();
    }
    
    Issue issue = this._marsIF.getIssue(issueObjKey);
    // When no discussion was found the lookup throws NullPointerException, which is caught, so the
    // message reads "null"; otherwise it carries the discussion's issue key.
    if (issue == null) {
      int key = -1;
      try {
        key = meetingDiscussion.getIssueObjKey();
      } catch (NullPointerException npe) {
        key = -1;
      }
      throw new InvalidParameterServerException("invalid issueObjKey! "+(key < 0 ? "null" : key));
    }
    
    boolean isLdap = String.valueOf(cont.get("isLdap")).equalsIgnoreCase("Y");
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    // security check
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, projectIF.getProject(companyIF.findCompany(user.getCompanyKey()), issue.getRootObjKey()), issueToDoOwners, _marsIF, companyIF);
    if (!issueAuthorizer.canView()) {
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue : "+issue.getIssueObjKey());
    }
    
    Project project = issue.isProjIssue() ? projectIF.getProject(company, issue.getRootObjKey()) : null;
    
    // this list contain all the related discussions, not only this one
    List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));
    
    Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);
    
    // mod logs of all related discussions
    Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);
    
    MarsModule marsModule = _marsIF.getMarsModule(company);
    //mars attributes at issue level
    cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
    cont.put("marsAttributeDetailOrder", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder());
    cont.put("ViewProject", project);
    cont.put("issue", issue);
    cont.put("knowledgeRoot", knowledgeIF.getKnowledgeRoot(company));
    // issue mod log
    cont.put("issueModLogList", this._marsIF.getMarsModLogs(issue.getIssueObjKey()));
    cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
    cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
    // all modlog for discussion
    cont.put("allDiscussionModLogMap", allDiscussionModLogMap);

    cont.put("issueAuthorizer", issueAuthorizer);
    // This view always renders as if inside an inline frame.
    cont.put("isInIFrame", true);
    
    int actionObjKey = fs.getInt("actionObjKey", -1);
    // Action logs are added only for a non-negative key that names an action of this issue;
    // without the parameter the key is -1 and this is skipped.
    if (actionObjKey >= 0 && issue.getAction(actionObjKey) != null) {
      cont.put("actionModLogList", this._marsIF.getMarsModLogs(actionObjKey));
    }
    
    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);
    
    TMWMUtil.setDisplay(cont, null, "mars_resolve_issue", "mars_resolve_issue");
    
  }
}
