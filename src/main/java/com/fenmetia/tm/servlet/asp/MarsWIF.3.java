package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	@Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

	@Autowired
	private TaskIF _taskIF = null;

	@Autowired
    private TopicIF		_topicIF	= null;

	@Autowired
    private ProjectIF projectIF = null;

	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private KnowledgeIF knowledgeIF = null;

	@Autowired
    private ResourceIF		resourceIF		= null;

	@Autowired
    private TaskFlowIF taskFlowIF = null;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private NotifierIF notifierIF;
	@Autowired
    private WorkSheetIF		workSheetIF;

private void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();
        // Without a "level" field, level and objKey come from the cached path: a task gives 3, a
        // topic gives 2. Otherwise only objKey changes and level keeps the caller's value.
        if (!fs.containsKey("level")) {
            if (pp.getTask() != null) {
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            } else if (pp.getTopic() != null) {
                level = 2;
                objKey = pp.getTopic().getTopicObjKey();
            } else {
                //para doesn't change then
                objKey = pp.getProjObjKey();
            }
        } else {
            //for go project tree overview
            level = fs.getInt("level", 1);
            // A "level" field rebuilds the path from the form's task or topic. It is cached so
            // later requests start from the new node.
            if (level == 3) {
                Task task = _taskIF.computeTask(cont, session, fs);
                objKey = task.getTaskObjKey();
                pp = new ProjectPath(company, user, task);
            } else if (level == 2) {
                Topic topic = _topicIF.computeTopic(cont, session, fs);
                objKey = topic.getTopicObjKey();
                pp = new ProjectPath(company, user, topic);
            }else {
                pp = new ProjectPath(company, user, project);
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        WorkPackage wp = null;

        // A task is the focus only in two-tier projects; otherwise the topic base is used when a
        // topic is set, and wp stays null if neither applies.
        if (project.getProjBase().isTwoTier() && pp.getTask() != null) {
            wp = pp.getTask().getTaskBase();
        } else if (pp.getTopic() != null) {
            wp = pp.getTopic().getTopicBase();
        }
        boolean isPureDetailNoExpand = false;
        boolean showsAllWorkPackage = false;
        boolean isDetailWpExpand = true;

        // The lists are per domain and edited in place; an empty list stands in when the session
        // has none. They are written back in cacheHierarchyTreeInfo.
        List<String> tkey1List = (List) session.getAttribute(cont, domain.getDomainID(), "tkey1List");
        if (tkey1List == null) {
            tkey1List = new ArrayList<String>();
        }
        List<String> tkey2List = (List) session.getAttribute(cont, domain.getDomainID(), "tkey2List");
        if (tkey2List == null) {
            tkey2List = new ArrayList<String>();
        }
        if (fs != null) {
            // checkCmdExtends may add "directExpand" to fs from a one-shot session flag, so it has
            // to run before the directExpand check further down.
            checkCmdExtends(cont, fs, domain.getDomainID());
        }
        // Clicking the toggle of wp1 cycles its state. If it is expanded it collapses. If it is
        // the selected node it loses selection and isDetailWpExpand goes false, so the tkey step
        // below does not reselect it. Otherwise it becomes expanded.
        if (wp1 != null) {
            if (tkey1List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
            } else if (tkey2List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                tkey2List.remove(String.valueOf(wp1.getWorkPackageKey()));
                isDetailWpExpand = false;
            } else {
                tkey1List.add(String.valueOf(wp1.getWorkPackageKey()));
            }
        }
        /*
         * check if selected workpackage change, if true, we need make expand the
         * previous workpackage
         */
        if (tkey2List.size() > 0 && wp != null) {
            int previousObjKey = Integer.parseInt(tkey2List.get(0));
            WorkPackage previousWorkPackage = null;
            // Tree lookup failures are swallowed on purpose; the lookup then falls back to the
            // project's task by key.
            try {
                previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
            } catch (Exception e) {
            }
            if (previousWorkPackage == null) {
                previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
            }
            if (previousWorkPackage != null && previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()) {
                boolean doesPreviousObjHasChidren = false;
                // Only topic (2) and task (3) bases are checked for children; any other type
                // leaves the flag false and the old node is not expanded.
                switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
                case 2:
                    TopicBase tp = (TopicBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tp.hasTopic() || tp.hasTask();
                    break;
                case 3:
                    TaskBase tkb = (TaskBase) previousWorkPackage;
                    doesPreviousObjHasChidren = tkb.hasTask();
                    break;
                }
                if (doesPreviousObjHasChidren) {
                    tkey1List.add(String.valueOf(previousObjKey));
                }
            }
        }
        // this user click this node directly.(click the link name)
        if (fs != null && fs.containsKey("tkey") && isDetailWpExpand && wp != null) {
            tkey2List.clear();
            tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
        }
        // A node is never kept both expanded and selected; selection wins.
        if (wp != null && tkey1List.contains("" + wp.getWorkPackageKey()) && tkey2List.contains("" + wp.getWorkPackageKey())) {
            tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
        }
        if (fs != null && fs.containsKey("hasSubOnFocus")) {
            tkey2List.clear();
        }
        // For direct expand, let all parents of the node expand.
        if (wp != null && fs != null && fs.containsKey("directExpand")) {
            Iterator<TreeNode> it = treeRoot.getTreeNodeChain(wp.getWorkPackageKey()).iterator();
            while (it.hasNext()) {
                int parentKey = it.next().getNodeKey();
                if (!tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey))) {
                    tkey1List.add(String.valueOf(parentKey));
                }
            }
        }
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
        cont.put("objSeqNoMap", project.getWbsCodeMap());
        // Pure-detail and show-all modes are always off here.
        List treeList = projectIF.getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, showsAllWorkPackage, "", user);
        cacheHierarchyTreeInfo(cont, project, level, objKey, tkey1List, tkey2List, treeList);
	}

    /**
     * Stores the tree view state in the session for this domain, then forwards to the cache page.
     */
    private void cacheHierarchyTreeInfo(WebContext cont, Project ViewProject, int level, int objKey, List tkey1List, List tkey2List, List treeList) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        // docBase is kept only while the viewed project is a doc holder.
        if (!ViewProject.getProjBase().isDocHolder()) {
            session.removeAttribute(cont, domainID, "docBase");
        }
        session.setAttribute(cont, domainID, "ViewProject", ViewProject);
        // A negative level or key leaves the earlier session value in place.
        if (level >= 0) {
            session.setAttribute(cont, domainID, "level", String.valueOf(level));
        }
        if (objKey >= 0) {
            session.setAttribute(cont, domainID, "SelectedObjKey", String.valueOf(objKey));
        }
        session.setAttribute(cont, domainID, "tkey1List", tkey1List);
        session.setAttribute(cont, domainID, "tkey2List", tkey2List);
        session.setAttribute(cont, domainID, "treeList", treeList);
        // Forward errors are ignored; the session has already been updated.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        } catch (Exception e) {
        }
    }

    /**
     * If the session flag ViewDirectExpand is set, marks the form setting for
     * direct expansion and resets the flag.
     *
     * @param cont
     * @param fs
     */
    private void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        // The flag acts once: it is reset to false after it marks fs.
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        if (directExpandBoolean != null && directExpandBoolean) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    private MeetingDiscussion computeMeetingDiscussion(WebContext cont, FormSetting fs) throws ServerException {
        MeetingDiscussion meetingDiscussion = null;
        if (fs != null) {
            // A missing or negative ID puts null into the context.
            int discussionID = fs.getInt("meetingDiscussionID", -1);
            if (discussionID >= 0) {
                meetingDiscussion = _marsIF.getMeetingDiscussion(discussionID);
            }
        }
        cont.put("meetingDiscussion", meetingDiscussion);
        return (meetingDiscussion);
    }

    private void marsMeeting(WebContext cont) throws ServerException, SkipTemplateException {
        // A meeting path takes precedence over a meeting instance path; with neither, the search
        // page is shown.
        if (getMarsMeetingPath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_overview");
        } else if (getMarsMeetingInstancePath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        } else {
            rm.forwardRequest(cont, "mars_search_meeting");
        }
    }

    @SuppressWarnings("unused")
    private void marsMeetingOverview(WebContext cont) throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        // The module check runs before any forward, so companies without it get only the warning
        // page.
        if (!company.hasMeetingModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        if (getMarsMeetingPath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        } else if (getMarsMeetingInstancePath(cont) != null) {
            rm.forwardRequest(cont, "mars_meeting_instance_overview");
        }
    }

    private void marsMeetingNotificationSetting(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        if (getMarsMeetingPath(cont) != null) {
            cont.put("isMeeting", true);
            cont.put("meetingInfo", getMarsMeetingPath(cont));
            // Only the meeting's manager or host can manage it, and never once it is cancelled.
            boolean canManage = getMarsMeetingPath(cont).getMeetingBase().getManager() == user.getUserKey() || getMarsMeetingPath(cont).getMeetingBase().getHost() == user.getUserKey();
            cont.put("canManage", canManage && !getMarsMeetingPath(cont).getMeetingBase().isCancelled());
            getMarsMeetingPath(cont).getMeetingBase().toFormSetting(fs);
        } else if (getMarsMeetingInstancePath(cont) != null) {
            MeetingInstance mi = getMarsMeetingInstancePath(cont);
            cont.put("isMeeting", false);
            cont.put("meetingInfo", mi);
            // The authorizer is expected to be in the context already.
            MarsMeetingAuthorizer marsMeetingAuthorizer = (MarsMeetingAuthorizer) cont.get("marsMeetingAuthorizer");
            // An object key of 0 for both formal and draft minutes means no minutes exist. Only
            // then can the instance be managed.
            boolean noHasMiunte = (mi.getMeetingInstanceBase().getFormalMMObjKey() == 0) && (mi.getMeetingInstanceBase().getDraftMMObjKey() == 0);
            cont.put("canManage", marsMeetingAuthorizer.canCancel() && noHasMiunte && !mi.getMeetingInstanceBase().isCancelled());
            cont.put("sendLog", _marsIF.getMeetingInstanceSendNotificationLog(mi.getMeetingInstanceBase().getInstanceID()));

            mi.getMeetingInstanceBase().toFormSetting(fs);
        }

        String originalMailList = fs.getValue("meeting_alarm_email_list");
        StringBuilder hiddenMailStr = new StringBuilder();
        // The stored address list is split. The returned part is shown, and whatever
        // processSaveMail writes to the builder goes into a separate hidden field.
        String showMail = notifierIF.processSaveMail(originalMailList, hiddenMailStr);

        fs.put("meeting_alarm_email_list", showMail);
        fs.put("hidden_extra_email_list", hiddenMailStr.toString());

        TMWMUtil.setLanguage(cont, user.getLanguage());
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", "mars_meeting_notification_setting");
    }

    private void marsIssue(WebContext cont) throws ServerException, SkipTemplateException {
        // A positive issue path means an issue is selected.
        if (getMarsIssuePath(cont) > 0) {
            rm.forwardRequest(cont, "mars_issue_overview");
        } else {
            rm.forwardRequest(cont, "mars_search_issue");
        }
    }

    public void setupMarsIssueMenu(WebContext cont) throws ServerException {
        int issuePath = getMarsIssuePath(cont);
        if (issuePath > 0) {
            cont.put("issue", _marsIF.getIssue(issuePath));
        }
    }

    /**
     * queryFs：用于存放上次用户查询条件
     */
    private void marsSearchIssue(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting(cont.getRequest());
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap"))));

        boolean isAdvancedSearch = fs.getInt("query_type", 0) == 1;
        // An explicit isPage overrides show_by_page; paging is on by default.
        boolean isPage = (fs.getValue("isPage", fs.getValue("show_by_page", "Y")).equalsIgnoreCase("Y")) ? true : false;

        cont.put("show_by_page", isPage ? "Y" : "N");

        List<Integer> worksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(company);
        cont.put("worksheetsObjKeyList", worksheetsObjKeyList);

        // A project limit in the context overrides the form's value.
        if (cont.get("limitProjObjKey") != null) {
            int limitProjObjKey = Integer.valueOf("" + cont.get("limitProjObjKey"));
            fs.put("limitProjObjKey", String.valueOf(limitProjObjKey));
        }
        int limitProjObjKey = fs.getInt("limitProjObjKey", -1);
        // A positive key fixes the search to that one project and fills in its name for display.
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
        // First entry carries none of the query, cache, sort or page fields. It runs a default
        // query for the current user's issues with state 2.
        if (!fs.containsKey("do_query") && !fs.containsKey("do_cache") && !fs.containsKey("sort_mars_issue") && !fs.containsKey("page") && !fs.containsKey("isPage")) {//刚进入页面
            isFirstInPage = true;
            fs.put("do_query", "true");
            fs.put("owner_key", String.valueOf(user.getUserKey()));
            fs.put("owner_key_show", user.getDisplayName());
            fs.put("state", "2");
        }

        boolean isResetCachedQueryFs = true;
        ListSortInfo listSortInfo = SortUtil.makeSessionMarsIssueSortInfo(cont, session);
        boolean isFromForm = false;
        if (fs.getValue("do_query").equals("true")) {
            // Quick-search (qs_) or advanced (as_) fields are copied onto the common names the
            // query reads.
            if (!isFirstInPage) {//非首次进入本页面才去读表单值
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
                fs.put("state_extra", stateExtra.trim());//去掉首尾空格
                isFromForm = true;
            }
            try {
                List<Issue> result = _marsIF.queryMarsIssue(company, user, fs);

                /* 需要过滤掉已经被忽略的问题 */
                Set<Integer> ignoreIssueKeyList = collectIgnoreIssueKeyListForSearchingIssue(company, user, fs);
                if (ignoreIssueKeyList.size() > 0) {
                    // Walking backwards keeps the indexes of unvisited entries valid while
                    // removing.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        Issue issue = result.get(i);
                        if (ignoreIssueKeyList.contains(issue.getIssueObjKey())) {
                            result.remove(i);
                        }
                    }
                }

                // The fresh result replaces the cached list.
                listSortInfo.setList(-1, result, app.getRecordsPerPage());//堆列表设置默认值

            } catch (ValidationException ve) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
            }

        } else if (fs.containsKey("do_cache") || fs.containsKey("sort_mars_issue") || fs.containsKey("page") || fs.containsKey("isPage")) {
            //设置一下是否用翻页
            if (fs.containsKey("isPage")) {
                // Zero records per page switches paging off.
                int recordsPerPage = isPage ? app.getRecordsPerPage() : 0;
                listSortInfo.setRecordNumPerPage(recordsPerPage);
            }
            listSortInfo.setAttrIndex(fs.getInt("sort_mars_issue", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
            //翻页或者换子页面回来,不要刷新缓存的查询条件.
            isResetCachedQueryFs = false;
        }

        Map<Integer, MarsIssueAuthorizer> issueAuthorizerMap = new HashMap<Integer, MarsIssueAuthorizer>();

        if (listSortInfo != null) {
            List<Issue> issueList = (List<Issue>) listSortInfo.getList();
            if (issueList != null) {
                //对于项目问题，获得所属项目的Project对象
                for (Issue issue : issueList) {
                    Project proj = null;
                    // A Project is loaded only for project issues whose root key is a worksheet;
                    // otherwise the authorizer gets null.
                    if (issue != null && issue.isProjIssue() && worksheetsObjKeyList.contains(issue.getRootObjKey())) {
                        proj = projectIF.getProject(company, issue.getRootObjKey());
                    }
                    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
                    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
                    issueAuthorizerMap.put(issue.getIssueObjKey(), issueAuthorizer);
                }
            }
        }
        //优先级与问题类型的组合列表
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
        // queryFs is saved only for a new query. The form is always filled from the session copy,
        // so paging shows the last query's conditions.
        if (isResetCachedQueryFs) {
            session.setAttribute(cont, domain.getDomainID(), "queryFs", fs);
        }
        TMWMUtil.setFormSetting(cont, (FormSetting) session.getAttribute(cont, domain.getDomainID(), "queryFs"));

        TMWMUtil.setDisplay(cont, null, "mars_issue", "mars_search_issue");
    }


}
