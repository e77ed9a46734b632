package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TopicWIF {

    /**
     * SLF4J logger, named after the runtime class, for the warnings the handlers log when
     * notification mail, aggregate refresh or JSON building fails without stopping the request.
     */
    private Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application app;

    @Autowired
    private VirtualSession session;

    /**
     * The dispatch manager qualified as ASP, which gets all the command registrations below and is
     * also used to forward a request to another command such as display, p_view_task0 or
     * p_view_topic.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    /**
     * Each injected service below is reached only through the handlers; the null initialisers are
     * replaced by Spring injection before registerRequests runs.
     */
    @Autowired
    private CompanyIF companyIF = null;

    @Autowired
    private TopicIF topicIF = null;

    @Autowired
    private NotifierIF _notifierIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    @Autowired
    private ObjIF objIF = null;

    @Autowired
    private DocSecurityIF _docSecurityIF = null;

    @Autowired
    private DocIF docIF = null;

    @Autowired
    private TaskIF taskIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private LicenseIF licenseIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private UdaIF udaIF = null;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private TriggerIF triggerIF = null;

    /**
     * Runs once after Spring has injected the fields, so rm is available. Each registration binds
     * a command name to a ProcessRequest that only hands the context to the matching private
     * handler; a command is routed here only after its registration.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_view_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTopic(cont);
            }
        });

        rm.registerProcessRequest("p_view_dir", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {

                viewDirDetail(cont);
            }
        });

        rm.registerProcessRequest("p_add_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                addTopic(cont);
            }
        });

        rm.registerProcessRequest("p_do_add_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doAddTopic(cont);
            }
        });

        rm.registerProcessRequest("p_add_dir", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                // p_add_dir builds its FormSetting here because addDir takes one as a parameter,
                // which lets doAddDir call addDir again with the already-posted form when
                // validation fails.
                FormSetting fs = new FormSetting(cont.getRequest());
                addDir(cont, fs);
            }
        });

        rm.registerProcessRequest("p_do_add_dir", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doAddDir(cont);
            }
        });

        rm.registerProcessRequest("p_update_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateTopic(cont);
            }
        });

        rm.registerProcessRequest("p_do_update_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateTopic(cont);
            }
        });

        rm.registerProcessRequest("p_update_dir", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateDir(cont);
            }
        });

        rm.registerProcessRequest("p_do_update_dir", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateDir(cont);
            }
        });

        rm.registerProcessRequest("p_topic_send_mail", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                topicSendMail(cont);
            }
        });

        rm.registerProcessRequest("p_do_topic_send_mail", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doTopicSendMail(cont);
            }
        });

        rm.registerProcessRequest("p_topic_move", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                moveTopic(cont);
            }
        });

        rm.registerProcessRequest("p_do_topic_move", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doMoveTopic(cont);
            }
        });

        // folders of the document centre (isDocHolder Y) move as topics do
        rm.registerProcessRequest("p_dir_move", this::moveTopic);
        rm.registerProcessRequest("p_do_dir_move", this::doMoveTopic);

        // The Excel import command name differs from the p_ naming of the others; the page that
        // uploads the file is p_upload_xls, registered further down.
        rm.registerProcessRequest("import_task_data_from_xls", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                importTaskDataFromExcel(cont);
            }
        });

        rm.registerProcessRequest("p_define_topics_order", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                defineTopicsOrder(cont);
            }
        });

        rm.registerProcessRequest("p_do_define_topics_order", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doDefineTopicsOrder(cont);
            }
        });

        rm.registerProcessRequest("p_upload_xls", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                upLoadCSV(cont);
            }
        });

        rm.registerProcessRequest("p_set_topic_archived", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                setTopicArchived(cont);
            }
        });

        rm.registerProcessRequest("p_do_copy_data_under_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doCopyDataUnderTopic(cont);
            }
        });

        rm.registerProcessRequest("p_insert_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                insertTopic(cont);
            }
        });

        rm.registerProcessRequest("p_do_insert_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doInsertTopic(cont);
            }
        });

        rm.registerProcessRequest("p_update_topic_process", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateTopicProcessInstance(cont);
            }
        });

        rm.registerProcessRequest("p_do_update_topic_process", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateTopicProcessInstance(cont);
            }
        });

        rm.registerProcessRequest("p_quick_update_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                batchEditTopic(cont);
            }
        });

        rm.registerProcessRequest("p_do_quick_update_topic", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doBatchEditTopic(cont);
            }
        });

        rm.registerProcessRequest("p_view_topic_log", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTopicLog(cont);
            }
        });

    }

    // recompute tree information
    private void computeTreeInfo(WebContext cont, Company company, ProjectPath pp,
            Topic topic, Topic topic1, User user, int level, int objKey, FormSetting fs) throws ServerException {
        // Keeps two string lists of object keys in the session per domain: tkey1List holds the
        // tree nodes the user has expanded, tkey2List holds the single focused detail node. topic1
        // is the node the user clicked and is toggled: a key already expanded is collapsed, the
        // focused node is unfocused, anything else is expanded. Example: tkey1List ["12"], a click
        // on node 12 removes "12"; a click on node 15 adds "15".
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();

        // These flags stay fixed locals passed through to getTreeNodeList; only
        // isDetailTopicExpand changes, when the click hit the focused detail node.
        boolean isPureDetailNoExpand = false;
        boolean isRemoveSubStructure = false;
        boolean isAllTopicsShow = false;
        boolean isDetailTopicExpand = true;

        // show current Node's Child
        List tkey1List = (List) session.getAttribute(cont, domainID, "tkey1List");
        // Null on the first tree request in this session for this domain; the new list is stored
        // back by cacheHierarchyTreeInfo, so later requests get the same list object from the
        // session.
        if (tkey1List == null) {
            tkey1List = new LinkedList();
        }

        List tkey2List = (List) session.getAttribute(cont, domainID, "tkey2List");
        if (tkey2List == null) {
            tkey2List = new LinkedList();
        }

        // Must run before the directExpand check further down, because it is what may put
        // directExpand into fs from the one-shot session flag.
        checkCmdExtends(cont, fs, domainID);

        if (topic1 != null) {
            // Keys are kept as strings, hence the + "" conversions; the removal loop below parses
            // them back to int.
            if (tkey1List.contains(topic1.getTopicObjKey() + "")) {
                if (isRemoveSubStructure) {
                    Iterator it = tkey1List.iterator();
                    while (it.hasNext()) {
                        int tmpTopic = Integer.parseInt((String) it.next());
                        if (treeRoot.isDescendent(tmpTopic, topic1.getTopicObjKey())) {
                            it.remove();
                        }
                    }
                } else {
                    // A second click on an expanded node removes only that node's key, so keys of
                    // its expanded descendants stay in tkey1List.
                    tkey1List.remove(topic1.getTopicObjKey() + "");
                }
            } else if (tkey2List.contains(topic1.getTopicObjKey() + "")) {
                // Clicking the focused node drops the focus and clears isDetailTopicExpand, so the
                // tkey block below does not put it straight back.
                tkey2List.remove(topic1.getTopicObjKey() + "");
                isDetailTopicExpand = false;
            } else {
                // Neither expanded nor focused, so the click expands the node.
                tkey1List.add(topic1.getTopicObjKey() + "");
            }
        }

        // add previous parent expand
        if (tkey2List != null && tkey2List.size() > 0) {
            // The first entry of tkey2List is the node focused on the previous request. If the
            // viewed topic now sits under a different parent, and the old focus had subtopics or
            // tasks, the old focus is added to the expanded list so its branch stays open after
            // focus moves away.
            Topic previousTopic = topicIF.getTopic(company, Integer.parseInt(tkey2List.get(0) + ""));

            if (previousTopic != null
                    && topic.getTopicBase().getParentObjKey() != previousTopic.getTopicBase().getParentObjKey()) {
                if (previousTopic.getTopicBase().hasTask()
                        || previousTopic.getTopicBase().hasTopic()) {
                    tkey1List.add(previousTopic.getTopicObjKey() + "");
                }
            }
        }

        // A tkey parameter means a focus click: the focus list is reset to hold only the viewed
        // topic, unless the click just unfocused it.
        if (fs.containsKey("tkey")) {
            if (isDetailTopicExpand) { // avoid double click on the focus Detail Node
                tkey2List.clear();
                tkey2List.add(topic.getTopicBase().getTopicObjKey() + "");
            }
        }
        // A node must not be expanded and focused at once; focus wins. Example: "20" in both lists
        // leaves "20" only in tkey2List.
        if (tkey1List.contains(topic.getTopicObjKey() + "")
                && tkey2List.contains(topic.getTopicObjKey() + "")) {
            tkey1List.remove(topic.getTopicObjKey() + "");
        }
        // hasSubOnFocus clears any focus, so no detail node is highlighted on this render.
        if (fs.containsKey("hasSubOnFocus")) {
            tkey2List.clear();
        }
        // directExpand opens every node in the chain treeRoot returns for the path's topic, so the
        // current topic is visible without manual clicks; keys already present in either list are
        // not added twice.
        if (pp.getTopic() != null && fs.containsKey("directExpand")) {
            List parentKeyList = treeRoot.getTreeNodeChain(pp.getTopic().getTopicObjKey());
            Iterator it = parentKeyList.iterator();
            while (it.hasNext()) {
                int parentKey = ((TreeNode) it.next()).getNodeKey();
                if (!tkey1List.contains(parentKey + "")
                        && !tkey2List.contains(parentKey + "")) {
                    tkey1List.add(parentKey + "");
                }
            }
        }

        // The template gets the same list objects that go to the session, plus the project's WBS
        // code map for showing sequence numbers.
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
        cont.put("objSeqNoMap", project.getWbsCodeMap());

        // The visible tree is computed from the two key lists; the empty string and the fixed
        // flags above are passed as they are.
        List treeList = projectIF.getTreeNodeList(company, pp, tkey1List, tkey2List,
                isPureDetailNoExpand, isAllTopicsShow, "", user);

        // level and objKey are turned into strings for the session before the tree state is
        // cached.
        cacheHierarchyTreeInfo(cont, project, level + "", objKey + "", tkey1List, tkey2List,
                treeList);

    }

    private void cacheHierarchyTreeInfo(WebContext cont, Project ViewProject, String level,
            String objKey, List tkey1List, List tkey2List, List treeList) {

        // Stores the project, level, selected key, both key lists and the computed tree in the
        // session under the domain ID, then forwards to p_get_cache_hierarchy_tree_info.
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "ViewProject", ViewProject);
        session.setAttribute(cont, domainID, "level", level);
        session.setAttribute(cont, domainID, "SelectedObjKey", objKey);

        session.setAttribute(cont, domainID, "tkey1List", tkey1List);
        session.setAttribute(cont, domainID, "tkey2List", tkey2List);
        session.setAttribute(cont, domainID, "treeList", treeList);
        // Exceptions from the forward are printed and swallowed, so the calling handler goes on to
        // render its own page whatever the forward did.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (SkipTemplateException e) {
            e.printStackTrace();
        }
    }

    private Topic computeTopic(WebContext cont, FormSetting fs, User user)
            throws ServerException {
        // Resolves the topic a request acts on. objKey in the form wins; otherwise the topic of
        // the cached ProjectPath is reloaded through topicIF. Example: objKey=-5 fails at once; no
        // objKey and a cached path on topic 42 loads topic 42 again.
        Company company = TMWMUtil.getCompany(cont);
        int tkey = -1;
        Topic topic = null;

        // priority to fs
        if (fs.containsKey("objKey")) {
            // A negative key, including the default -1 for an unparsable value, is rejected before
            // any lookup.
            tkey = fs.getInt("objKey", -1);
            if (tkey < 0) {
                throw new InvalidParameterServerException("invalid topic key");
            }
            topic = topicIF.getTopic(company, tkey);
        } else {
            // get from cache
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
            // The cache lookup passes false, and a missing path or a path with no topic leaves
            // topic null, which is rejected below.
            if (pp != null && pp.getTopic() != null) {
                topic = topicIF.getTopic(company, pp.getTopic().getTopicObjKey());
            }
        }

        // Callers rely on this: the method never returns null, it throws instead.
        if (topic == null) {
            throw new InvalidParameterServerException("invalid topic key");
        }

        return topic;
    }

    private Topic computeDir(WebContext cont, FormSetting fs, User user)
            throws ServerException {
        // Same resolution as computeTopic for document folders: objKey wins, otherwise the path
        // cached for the current docBase mode supplies its document-holding topic, reloaded fresh.
        Company company = TMWMUtil.getCompany(cont);
        // isDocBase also puts isDocBase into the context when true, so this call has that side
        // effect before the lookup.
        boolean isDocBase = isDocBase(cont);
        int tkey = -1;
        Topic topic = null;
        //priority to fs
        if (fs.containsKey("objKey")) {
            tkey = fs.getInt("objKey", -1);
            if (tkey < 0) {
                throw new InvalidParameterServerException("invalid topic key");
            }
            topic = topicIF.getTopic(company, tkey);
        } else {
            // get from cache
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false, isDocBase);
            // Folders are taken from the document-holding topic of the path, not from its ordinary
            // topic.
            if (pp != null && pp.getDocHoldingTopic() != null) {
                topic = topicIF.getTopic(company, pp.getDocHoldingTopic().getTopicObjKey());
            }
        }
        if (topic == null) {
            throw new InvalidParameterServerException("invalid topic key");
        }
        return topic;
    }

    private void viewTopic(WebContext cont)
            throws ServerException {
        // Renders a topic page: tree state, the filtered and sorted list of child topics or tasks,
        // subteam labels, the documents tab and the task-flow in-charge flags. Sort and page
        // requests reuse the list stored in the session sort info instead of rebuilding it.
        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        Topic topic = computeTopic(cont, fs, user);

        // The cached path is rebuilt only when missing or pointing at another object; a rebuilt
        // path gets its UDA task data initialised and is cached for later requests.
        if (pp == null || pp.getObjKey() != topic.getTopicObjKey()) {
            pp = new ProjectPath(company, user, topic);
            ProjectPath.initUDA234Task(cont, pp, session);
            ProjectPath.cacheProjectPath(cont, session, pp);
        }
        Project project = pp.getProject();

        // Viewing a topic marks the task list as the current menu and clears the session docBase
        // flag.
        cacheProjMenu(cont);

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        Integer expandLevel = 0;
        // Expand level comes from the form, else from the session, else 0, and is written back to
        // both the session and fs so paging and sorting requests keep it.
        if (!fs.containsKey("expand_level")) {
            expandLevel = (Integer) session.getAttribute(cont, domain.getDomainID(), "expand_level");
            if (expandLevel == null) {
                expandLevel = 0;
            }
        } else {
            expandLevel = fs.getInt("expand_level", 0);
        }
        // A topic that cannot hold subtopics is always listed at level 0.
        if (!topic.getTopicBase().canContainSubTopics()) {
            expandLevel = 0;
        }
        session.setAttribute(cont, domain.getDomainID(), "expand_level", expandLevel);
        fs.put("expand_level", expandLevel.toString());
        // udaSet 1 lists topics, 0 lists tasks. Trace: level 0 on a topic without subtopics gives
        // 0; level 1 gives 0; level 2 gives 1; level 0 on a topic that can hold subtopics gives 1.
        int udaSet = 1;
        if ((expandLevel == 0 && !topic.getTopicBase().canContainSubTopics())
                || expandLevel == 1) {
            udaSet = 0;
        }
        // Task flow is checked for the set actually listed, so the in-charge list below is built
        // only when that set uses it.
        boolean taskFlowEnabled = project.getProjBase().isTaskFlowEnabled(udaSet);
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(project, user, topic.getTopicBase(), false);

        // level defaults to 2 and objKey to the viewed topic, and both are echoed to the template
        // and the tree cache.
        int level = fs.getInt("level", 2);
        int objKey = fs.getInt("objKey", topic.getTopicObjKey());

        // tkey1 is the tree node the user clicked. The same key reuses the loaded topic; a
        // positive unknown key is rejected; a missing or non-positive key leaves topic1 null, and
        // computeTreeInfo then toggles nothing.
        int tkey1 = fs.getInt("tkey1", -1);
        Topic topic1 = null;
        if (tkey1 == topic.getTopicObjKey()) {
            topic1 = topic;
        } else if (tkey1 > 0) {
            topic1 = topicIF.getTopic(company, tkey1);
            if (topic1 == null) {
                throw new InvalidParameterServerException("invalid topic key1");
            }
        }

        computeTreeInfo(cont, company, pp, topic, topic1, user, level, objKey, fs);

        // The saved filter for this project and set is prepared from the form and applied to the
        // fresh list below.
        ProjFilter savedProjectFilter = projectIF.prepareParametersForFilter(cont, fs, project.getProjBase(), udaSet);

        // Topic and task lists keep separate sort state in the session, chosen by the set being
        // shown.
        ListSortInfo listSortInfo = null;
        if (udaSet == 1) {
            listSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, session);
        } else {
            listSortInfo = SortUtil.makeSessionTaskListSortInfo(cont, session);
        }
        // The list is rebuilt only on a plain view; a request carrying sort_task, sort_topic or
        // page only re-sorts or pages the list already held by listSortInfo.
        if (!fs.containsKey("sort_task") && !fs.containsKey("sort_topic") && !fs.containsKey("page")) {
            List originalWpList = new ArrayList();

            // Level 0 lists direct children only, each checked for visibility; access lists are
            // enforced only for users who cannot manage the project, and archived items follow the
            // display preferences.
            if (expandLevel == 0) {
                List childWpList = null;

                if (udaSet == 1) {
                    childWpList = topic.getSubtopics();
                } else if (udaSet == 0) {
                    childWpList = topic.getTasks();
                }
                if (childWpList != null) {
                    // Project managers see every child; for others the project's topic or task
                    // access setting decides whether access lists are checked.
                    boolean canManage = projectIF.computeUserProjRole(project, user).canManage();
                    boolean isTopicCheckAccessList = project.getProjBase().checkTopicAccess() && !canManage;
                    boolean isTaskCheckAccessList = project.getProjBase().checkTaskAccess() && !canManage;
                    for (WorkPackage childWp : (List<WorkPackage>) childWpList) {
                        if (topicIF.isWorkPackageVisible(user, childWp, isTopicCheckAccessList,
                                isTaskCheckAccessList, dp.getTopicShowArchived(), dp.getTaskShowArchived(), true)) {
                            originalWpList.add(childWp);
                        }
                    }
                }
            } else if (expandLevel == 1 || expandLevel == 2) {
                // Levels 1 and 2 load every work package under objKey, then keep one type: level 1
                // keeps type 3 (tasks), level 2 keeps type 2 (topics). Example: [topic, task] at
                // level 1 leaves [task].
                originalWpList = topicIF.getAllSpecWorkPackage(project, user, false, objKey,
                        dp.getTopicShowArchived(),
                        dp.getTaskShowArchived(), true, true);
                // Walks backwards so removing an element never shifts an index not yet visited.
                for (int i = originalWpList.size() - 1; i >= 0; i--) {
                    WorkPackage spWp = (WorkPackage) originalWpList.get(i);
                    if (expandLevel == 1 ? spWp.getWorkPackageType() != 3 : expandLevel != 2
                            || spWp.getWorkPackageType() != 2) {
                        originalWpList.remove(i);
                    }
                }
            }

            // The saved filter runs after the visibility and type steps, with the topic filter for
            // set 1 and the task filter for the others.
            if (udaSet == 1) {
                originalWpList = projectIF.filterByTopicFilter(company, user, project.getProjBase(), savedProjectFilter,
                        originalWpList);
            } else {
                originalWpList = projectIF.filterByTaskFilter(company, user, project.getProjBase(), udaSet,
                        savedProjectFilter, originalWpList);
            }

            listSortInfo.setProjUda(project.getProjUda());
            listSortInfo.setProjSda(project.getProjSda());
            listSortInfo.setUdaSet(udaSet);

            // The sort info needs the UDA and SDA definitions and the set before setList, which
            // stores the list under objKey with the configured page size.
            listSortInfo.setList(objKey, originalWpList, app.getRecordsPerPage());

        } else {
            // sort_task is read first and sort_topic is the fallback; with neither the index is
            // -1. A missing page also gives -1.
            int sortIndex = fs.getInt("sort_task", fs.getInt("sort_topic", -1));
            listSortInfo.setAttrIndex(sortIndex);
            listSortInfo.setPageNum(fs.getInt("page", -1));

        }

        if (listSortInfo != null) {
            List resultWpList = listSortInfo.getList();
            // In-charge flags are computed only for the current page of work packages and only
            // when task flow is enabled for the set.
            if (taskFlowEnabled) {
                List<Integer> isInChargeList = _taskFlowIF.getIsInChargeList(project, user, resultWpList);
                cont.put("isInChargeList", isInChargeList);
            }

            // Subteam text is keyed by work package key: type 2 goes through topicIF, type 3
            // through taskIF, and any other type maps to null.
            Map<Integer, String> subteamStringMap = new HashMap<>();

            for (WorkPackage wp : (List<WorkPackage>) resultWpList) {
                String subteamString = null;
                if (wp.getWorkPackageType() == 2) {
                    subteamString = topicIF.getSubteamString(project, (TopicBase) wp);
                } else if (wp.getWorkPackageType() == 3) {
                    subteamString = taskIF.getSubteamString(project, (TaskBase) wp);
                }
                subteamStringMap.put(wp.getWorkPackageKey(), subteamString);

            }
            // At level 0 the viewed topic's own subteam text is added as well, keyed by its topic
            // key.
            if (expandLevel == 0) {
                String subteamString = topicIF.getSubteamString(project, topic.getTopicBase());
                subteamStringMap.put(topic.getTopicObjKey(), subteamString);
            }

            cont.put("subteamStringMap", subteamStringMap);

        }
        // Documents tab related
        List docs = docIF.filterDocs(pp, company, user, topic.getDocs(), true);
        docIF.setShowDoc(company, project, topic.getTopicObjKey(), docs, cont, session, fs);
        docIF.genDocFlowParam(cont, company, pp, user, docs);

        // Confidentiality levels are loaded with a null first argument for the company, and the
        // same list drives both the template and the policy environment.
        List<DocConfidentiality> docConfidentialityList = _docSecurityIF.loadDocConfidentialities(null,
                company);
        cont.put("docConfidentialityList", docConfidentialityList);
        docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);

        // The set actually shown is exported so the template can tell a topic list from a task
        // list.
        cont.put("SelectedUdaSet", udaSet);
        cont.put("ViewTopic", topic);
        cont.put("ViewProject", project);
        cont.put("level", level);
        cont.put("SelectedObjKey", objKey);
        cont.put("IsInCharge", isInCharge);

        cont.put("KnowledgeRoot", knowledgeIF.getKnowledgeRoot(company));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_view_topic");
    }

    private boolean isDocBase(WebContext cont) {
        // Document-base mode is on when the session docBase attribute is "Y" or the form's docBase
        // is "Y"; either source is enough and neither can switch the other off.
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        String docBase = (String) session.getAttribute(cont, domainID, "docBase");
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = false;
        // The session flag is cleared by cacheProjMenu whenever a topic page is viewed, so after
        // that only the form can turn the mode on.
        if ((docBase != null && docBase.equals("Y"))) {
            isDocBase = true;
        }
        if (fs.containsKey("docBase") && fs.getValue("docBase").equals("Y")) {
            isDocBase = true;
        }
        // isDocBase is put into the context only when true; templates see no entry at all
        // otherwise.
        if (isDocBase) {
            cont.put("isDocBase", isDocBase);
        }
        return isDocBase;
    }

    private String getRedirectMenuTag(WebContext cont) {
        // Picks the menu the folder pages return to: doc_base in document-base mode, pd_management
        // otherwise. It calls isDocBase, so it also sets the context flag.
        boolean isDocBase = isDocBase(cont);
        String redirCmd = "pd_management";
        if (isDocBase) {
            redirCmd = "doc_base";
        }
        return redirCmd;
    }

    private void viewDirDetail(WebContext cont) throws ServerException {
        // Shows one document folder. In two-tier mode the folder comes straight from dkey and is
        // rendered as an ajax sub page; otherwise it is resolved through computeDir and shown as a
        // full page under the redirect menu.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Topic topic = null;
        // is_two_tier selects the ajax sub page layout for the whole method, including how the
        // folder key is read.
        boolean isTwoTier = fs.getBool("is_two_tier");
        if (isTwoTier) {
            int dirObjKey = fs.getInt("dkey", -1);
            topic = topicIF.getTopic(company, dirObjKey);
        } else {
            topic = computeDir(cont, fs, user);
        }
        ProjectPath pp = new ProjectPath(company, user, topic);
        Project project = pp.getProject();

        boolean isDocBase = isDocBase(cont);
        // In a document-holder project the company's class-level rule for document-centre access
        // is checked before anything is cached; a refused user gets the warning page and the path
        // is left untouched.
        if (pp.getProject().getProjBase().isDocHolder()
                && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        String redirCmd = getRedirectMenuTag(cont);

        // The path is cached for the current docBase mode so later folder requests in the same
        // mode find it.
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        String objKey = fs.getValue("objKey");

        cont.put("ViewTopic", topic);
        cont.put("ViewProject", project);

        // The policy section is shown whenever the company has the document security module,
        // whatever policies exist.
        boolean isShowDocSecurityPolicy = false;
        if (company.hasDocSecurityModule()) {
            isShowDocSecurityPolicy = true;
        }

        // For document-holder projects the folder's user, group and organisation access lists are
        // turned into display names for the page.
        if (project.getProjBase().isDocHolder()) {
            TopicBase tb = topic.getTopicBase();
            String folderAccessListName =
                    parseDocCenterFolderAccessListName(company, tb.getAccessList(), tb.getUserGroupAccessList(),
                            tb.getOrgAccessList());
            cont.put("DocCenterFolderAccessList", folderAccessListName);
        }
        cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);

        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("KnowledgeRoot", kr);
        TMWMUtil.setFormSetting(cont, fs);

        // The two-tier sub page needs the path and document type 8 in the context; the full page
        // instead gets the selected key and the folder's subteam text.
        if (isTwoTier) {
            cont.put("pp", pp);
            cont.put("docType", 8);
            TMWMUtil.markAsAjaxPage(cont);
            TMWMUtil.setSubPage(cont, "pd_management_k_detail");
        } else {
            cont.put("SelectedObjKey", objKey);
            TMWMUtil.setDisplay(cont, null, redirCmd, "p_view_dir");

            String subteamString = topicIF.getSubteamString(project, topic.getTopicBase());

            cont.put("subteamString", subteamString);

        }
    }

    private void addTopic(WebContext cont) throws ServerException {

        // Builds the new-topic form: parent key, process choices and first transitions, knowledge
        // types, clone candidates and team data. insertTopic also calls it and then overwrites
        // some entries.
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        String processCommand = TMWMUtil.getProcessCommand(cont);
        boolean getSameLevelTopic = false;
        // When opened from the WBS tree menu dispatcher the path is left as it is instead of being
        // switched to project view.
        boolean fromDivMenu = processCommand.equalsIgnoreCase("p_wbs_tree_menu_dispatcher");
        // -999 stands for no process chosen in the form and is replaced below by the project's
        // default process for topics.
        int processKey = fs.getInt("process_key", -999);
        int udaSet = 1;
        int parentKey = 0;
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        List<ProjProcess> projprocesses = _taskFlowIF.loadProjProcesses(company.getCompanyKey(),
                project.getProjObjKey(), udaSet);
        List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
        List knowledgeKeyList = getKnowledgeKeyList(pp, null);
        List subteams = pp.getProject().getProjSubTeams();

        // With the path on a topic, that topic (or the form's objKey) becomes the parent; with the
        // path on the project itself, the project is the parent.
        if (pp.getProjObjKey() != pp.getObjKey()) {
            Topic topic = computeTopic(cont, fs, user);

            parentKey = topic.getTopicObjKey();
        } else {
            parentKey = pp.getProjObjKey();
        }
        // The rights check comes after parent resolution, so an invalid topic key fails with
        // InvalidParameterServerException before the access check.
        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add topic" + pp.getProjObjKey());
        }

        // Switches the cached path to the project view before the page is rendered, unless the
        // request came from the tree menu.
        if (!fromDivMenu) {
            pp.toProjectView();
        }

        // The member list is needed only when the project enforces topic access lists, for
        // choosing who may see the new topic.
        if (project.getProjBase().checkTopicAccess()) {
            List team = project.getProjTeam().getProjMembers();
            cont.put("ProjMembers", team);
        }
        // Clone candidates come from the same level as the parent when the request came from, or
        // is, p_insert_topic; otherwise the parent's own level is used.
        if (fs.containsKey("cfr")) {
            String cfr = fs.getValue("cfr");
            if (cfr.equals("p_insert_topic")) {
                getSameLevelTopic = true;
            }
        }
        // For insert topic, use getSameLevelTopic = true
        if (processCommand.equals("p_insert_topic")) {
            getSameLevelTopic = true;
        }

        // Topics that may serve as a source for copying content into the new topic, computed
        // against the resolved parent.
        List<TopicBase> canBeCloneTopics = topicIF.getAllCanBeCloneTopics(company, project, parentKey, false, getSameLevelTopic);
        // Only replaced when the form carried no process_key, so a process chosen on a redisplayed
        // form survives.
        if (processKey == -999) {
            processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                    pp.getProjObjKey(), udaSet);
        }
        // Each process attached to the project for set 1 is loaded in full for the process
        // drop-down.
        for (ProjProcess projprocess : projprocesses) {
            processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
        }
        fs.put("process_key", processKey + "");
        // A new topic starts in state 0, and its transitions are loaded from state 0 of the chosen
        // process.
        cont.put("isNew", "Y");
        cont.put("process_key", processKey);
        cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
        cont.put("processList", processes);
        cont.put("state_key", 0);
        cont.put("action", "p_add_topic");
        cont.put("subteams", subteams);
        cont.put("treeRoot", kr);
        cont.put("knowledgeKeyList", knowledgeKeyList);
        cont.put("parent_obj_key", parentKey);
        cont.put("canBeCloneTopics", canBeCloneTopics);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_add_topic");
    }

    private void doAddTopic(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Any cancel parameter forwards to display without saving.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int parentKey = 0;

        // -999 is the same no-process sentinel addTopic uses and matters only when the form must
        // be rebuilt after a validation error.
        int processKey = fs.getInt("process_key", -999);
        int udaSet = 1;
        // Parent resolution matches addTopic so the form and the save agree on where the topic
        // goes.
        if (pp.getProjObjKey() != pp.getObjKey()) {
            Topic topic = computeTopic(cont, fs, user);
            parentKey = topic.getTopicObjKey();
        } else {
            parentKey = pp.getProjObjKey();
        }
        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project topic" + pp.getProjObjKey());
        }

        // The cached path is switched to project view before createTopic, so the service gets the
        // project object of the path.
        pp.toProjectView();
        int topicKey = 0;
        try {
            // createTopic reads every field from fs and returns the new key; a ValidationException
            // skips to the form rebuild below with nothing after it in this block run.
            topicKey = topicIF.createTopic(user, company, pp.getProject(), fs);
            // When the parent is a topic the tree is refreshed: tkey makes the parent the focused
            // node, and the new topic, in neither key list yet, is added to the expanded list.
            if (pp.getProjObjKey() != parentKey) {
                Topic parentTopic = topicIF.getTopic(company, parentKey);
                Topic newTopic = topicIF.getTopic(company, topicKey);

                fs.put("tkey", Integer.toString(topicKey));
                if (parentTopic != null & newTopic != null) {
                    computeTreeInfo(cont, company, pp, parentTopic, newTopic, user, 2, topicKey, fs);
                }
            }
            // doInsertTopic reads this entry from the context to find the topic it must reorder.
            cont.put("newArrivalTopicKey", topicKey);
            // A positive cloneTopicKey copies the source topic's content under the new topic; the
            // default -1 skips the copy.
            int cloneTopicKey = fs.getInt("cloneTopicKey", -1);
            if (cloneTopicKey > 0) {
                topicIF.copyDataUnderTopic(company, pp, user, cloneTopicKey, topicKey,
                        false, true, fs);
            }
            // The cached project object is dropped so the next read includes the new topic.
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (ValidationException ve) {
            // Rebuilds the data addTopic would set so the form can be shown again with the posted
            // values and the validation messages.
            List subteams = pp.getProject().getProjSubTeams();
            cont.put("subteams", subteams);
            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            List knowledgeKeyList = getKnowledgeKeyList(pp, null);
            // On this path the process list comes from the project's own list instead of a fresh
            // load through the task-flow service.
            List<ProjProcess> projprocesses = pp.getProject().getProjProcesses(udaSet);
            List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
            // Same default as addTopic when the posted form had no process_key.
            if (processKey == -999) {
                processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                        pp.getProjObjKey(), udaSet);
            }
            for (ProjProcess projprocess : projprocesses) {
                processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
            }
            cont.put("isNew", "Y");
            cont.put("process_key", processKey);
            cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
            cont.put("processList", processes);
            // The posted state_key is echoed, unlike addTopic, which always starts at 0.
            cont.put("state_key", fs.getValue("state_key"));
            cont.put("treeRoot", kr);
            cont.put("knowledgeKeyList", knowledgeKeyList);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            // The p_do_insert_topic variant is the error path of doInsertTopic, which calls this
            // method, so clone candidates again come from the same level.
            boolean getSameLevelTopic = false;
            String processCommand = TMWMUtil.getProcessCommand(cont);
            if (fs.containsKey("cfr")) {
                String cfr = fs.getValue("cfr");
                if (cfr.equals("p_do_insert_topic")) {
                    getSameLevelTopic = true;
                }
            }
            // For insert topic, use getSameLevelTopic = true
            if (processCommand.equals("p_do_insert_topic")) {
                getSameLevelTopic = true;
            }

            List<TopicBase> canBeCloneTopics = topicIF.getAllCanBeCloneTopics(company, pp.getProject(),
                    parentKey, false, getSameLevelTopic);
            cont.put("canBeCloneTopics", canBeCloneTopics);
            // error happen
            if (pp.getProject().getProjBase().checkTopicAccess()) {
                List team = pp.getProject().getProjTeam().getProjMembers();
                cont.put("ProjMembers", team);
            }
            cont.put("action", "p_add_topic");
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_add_topic");
            return;
        }
        // Notification is sent only after a successful save; any failure is logged and swallowed,
        // so the topic stays created and the done page still shows.
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");

                String emailSubject = fs.getValue("subject", "");
                String emailContents = fs.getValue("email_contents", "");
                Topic topic = topicIF.getTopic(company, topicKey);
                // The notifier is called with type 0 here; the update, send-mail and process
                // handlers pass 1 or 3.
                _notifierIF.emailTopic(company, user, pp, topic, emailTo, emailSubject, emailContents, extraEmailTo,
                        0, hiddenExtraEmailTo,
                        TMWMUtil.getLanguage(cont));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for new topic");
            }
        }
        // at last done
        TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
        // The continue button opens the new topic both through the tkey query parameter and the
        // objKey form value.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_topic?tkey=" + topicKey, "objKey", topicKey + "");
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
    }

    private void addDir(WebContext cont, FormSetting fs) throws ServerException {
        // Builds the new-folder form. In two-tier mode the path is built from parent_obj_key, so
        // the posted parent is used directly; otherwise the cached path for the docBase mode
        // supplies it.
        Company company = TMWMUtil.getCompany(cont);

        User user = TMWMUtil.getUser(cont);
        // first move to Add operation page

        boolean isDocBase = isDocBase(cont);
        // is_two_tier chooses both how the path is obtained and whether the result is an ajax sub
        // page.
        boolean isTwoTier = fs.getBool("is_two_tier");
        int parentKey = 0;
        ProjectPath pp = null;
        // Two-tier mode leaves the parent as posted, -1 when absent, and builds the path from it.
        if (isTwoTier) {
            parentKey = fs.getInt("parent_obj_key", -1);
            pp = new ProjectPath(company, user, parentKey);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

            if (pp.getProjObjKey() != pp.getObjKey()) {
                Topic topic = computeDir(cont, fs, user);
                parentKey = topic.getTopicObjKey();
            } else {
                parentKey = pp.getProjObjKey();
            }
        }
        cont.put("parent_obj_key", parentKey);
        // Folder creation needs manage rights on the path, in both modes.
        if (!pp.canManage()) {
            String msg = "User %d cannot create folder in document center";
            throw new AccessViolationServerException(String.format(msg, user.getUserKey()));
        }
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        List<Integer> knowledgeKeyList = getKnowledgeKeyList(pp, null);
        cont.put("treeRoot", kr);
        cont.put("knowledgeKeyList", knowledgeKeyList);

        boolean isShowDocSecurityPolicy = false;
        // Policies are offered only when the company has the module and at least one policy
        // exists; the list goes to the template either way.
        List<DocSecurityPolicy> docSecurityPolicyList = _docSecurityIF.loadDocSecurityPolicies(null,
                company.getCompanyKey());
        if (company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0) {
            isShowDocSecurityPolicy = true;
        }

        cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
        cont.put("docSecurityPolicyList", docSecurityPolicyList);

        //at last
        pp.toProjectView();
        // Outside the document base, projects that check topic access get their member list for
        // the folder's access selection.
        if (!isDocBase && pp.getProject().getProjBase().checkTopicAccess()) {
            cont.put("ProjMembers", pp.getProject().getProjTeam().getProjMembers());
        }
        cont.put("action", "p_add_dir");

        // docBase "Y" is kept in fs so the posted form carries the mode back to doAddDir.
        if (isDocBase) {
            fs.put("docBase", "Y");
            TMWMUtil.setFormSetting(cont, fs);
        }
        // Two-tier mode renders the detail sub page with document type 8 and the is_new flag;
        // otherwise the full page returns to the folder menu.
        if (isTwoTier) {
            cont.put("pp", pp);
            cont.put("is_new", fs.getBool("doc_is_new"));
            cont.put("docType", 8);
            TMWMUtil.markAsAjaxPage(cont);
            TMWMUtil.setSubPage(cont, "pd_management_k_detail");
        } else {
            TMWMUtil.setDisplay(cont, null, getRedirectMenuTag(cont), "p_add_dir"); //redirect to original menu in DocBase & PDM
        }
    }

    private void doAddDir(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Any cancel parameter forwards to display without creating a folder.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        // The path must be obtained the same way addDir got it, so the folder lands under the
        // parent the form was built for.
        if (isTwoTier) {
            int parentObjKey = fs.getInt("parent_obj_key", -1);
            pp = new ProjectPath(company, user, parentObjKey);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }
        // Rights are checked again on the save; the form check alone is not relied on.
        if (!pp.canManage()) {
            String msg = "User %d cannot create folder in document center";
            throw new AccessViolationServerException(String.format(msg, user.getUserKey()));
        }
        pp.toProjectView();
        int topicKey = 0;
        try {
            // The folder is created through the variant that takes extra boolean flags; a
            // ValidationException skips the cache refresh.
            topicKey = topicIF.createTopicIgnoreUdaIsReuired(user, company, pp.getProject(), fs, false, true, true);

            // Outside two-tier mode the cached path is read again after creation, and its project
            // key is the one dropped from the object cache.
            if (!isTwoTier) {
                pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
            }
            // Clears the project's cached object so the new folder appears on the next read.
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (ValidationException ve) {
            // Two-tier errors go back as JSON built from the exception; the full page path instead
            // redisplays the form.
            if (isTwoTier) {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            // addDir is re-run with the posted fs, so the redisplayed form keeps the entered
            // values next to the messages.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            addDir(cont, fs);
            return;
        }

        // A two-tier success answers with JSON built from a null exception and skips the done
        // page.
        if (isTwoTier) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }
        String redirCmd = getRedirectMenuTag(cont);

        // at last
        TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
        // The continue button returns to the folder menu with the new folder as tkey and level 2.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", redirCmd + "?tkey=" + topicKey + "&level=2", "objKey", topicKey + "");
        TMWMUtil.setDisplay(cont, null, redirCmd, null);
    }

    private void updateTopic(WebContext cont)
            throws ServerException {

        // Builds the topic edit form. Users who cannot manage the project may still edit when the
        // task-flow service says they are in charge of the topic.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Topic topic = computeTopic(cont, fs, user);
        ProjectPath pp = new ProjectPath(company, user, topic);
        int udaSet = 1;
        int pInstanceKey = topic.getTopicBase().getProcessInstanceKey();
        int sInstanceKey = topic.getTopicBase().getStateInstanceKey();
        // The last argument is passed as false; the same call recurs in every edit handler so form
        // and save agree on who may edit.
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(pp.getProject(), user, topic.getTopicBase(), false);

        // Editing needs manage rights or the in-charge flag; having either is enough.
        if (!pp.canManage() && !isInCharge) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project topic" + pp.getProjObjKey());
        }
        // The path built for this topic replaces the cached one, so the save request finds the
        // same topic.
        ProjectPath.cacheProjectPath(cont, session, pp);

        KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
        // The topic's own base is passed, so knowledge types come from its parent rather than from
        // the path topic.
        List knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase());
        cont.put("treeRoot", tr);
        cont.put("knowledgeKeyList", knowledgeKeyList);

        int parentKey = 0;

        // Although named parentKey, this is the topic's own key whenever the path object is not
        // the project.
        if (pp.getProjObjKey() != pp.getObjKey()) {
            parentKey = topic.getTopicObjKey();
        } else {
            parentKey = pp.getProjObjKey();
        }

        // -999 marks a topic with no process instance; such topics get no process data in the
        // form.
        if (pInstanceKey != -999) {
            ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
            StateInstance sInstance = null;
            // A non-zero state instance means the topic is inside a process: the owner column rule
            // and the transitions from the current state are loaded.
            if (sInstanceKey != 0) {
                sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
                boolean isOwnerColumnEditable = _taskFlowIF.isOwnerColumnEditable(company.getCompanyKey(),
                        pInstance.getProcessKey(), sInstance.getStateKey());

                cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
                cont.put("process_key", topic.getTopicBase().getProcessKey());
                cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey));

            } else {
                // No current state: the process is chosen from the form, else the topic's old
                // process, else the project default; both -999 and 0 count as unset. Example: form
                // empty and old key 0 gives the default; form empty and old key 17 gives 17.
                boolean repeat = false;
                int oldProcessKey = topic.getTopicBase().getProcessKey();
                int processKey = fs.getInt("process_key", -999);
                List<ProjProcess> projprocesses = pp.getProject().getProjProcesses(udaSet);
                List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
                if (processKey == -999 || processKey == 0) {
                    if (oldProcessKey == -999 || oldProcessKey == 0) {

                        processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                                pp.getProjObjKey(), udaSet);

                    } else {
                        processKey = oldProcessKey;

                    }
                }
                // repeat records whether the instance's process is already among the project's
                // processes; if not, it is appended after the loop so the drop-down still contains
                // it.
                for (ProjProcess projprocess : projprocesses) {
                    if (pInstance != null && projprocess.getProcessKey() == pInstance.getProcessKey()) {
                        repeat = true;
                    }
                    processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
                }
                fs.put("process_key", processKey + "");
                cont.put("oldProcessKey", oldProcessKey);
                cont.put("process_key", processKey);
                // Existing transition instances from state 0 win; with none, the process
                // definition's transitions are shown and instance is "N".
                List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
                if (list.size() == 0) {
                    cont.put("instance", "N");
                    cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
                } else {
                    cont.put("instance", "Y");
                    cont.put("transitions", list);
                }
                if (pInstance != null && !repeat) {
                    processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), pInstance.getProcessKey()));
                }
                cont.put("processList", processes);

            }
            cont.put("sInstanceKey", sInstanceKey);

        }
        cont.put("pInstanceKey", pInstanceKey);

        cont.put("parent_obj_key", parentKey);
        cont.put("EditTopic", topic);
        cont.put("IsInCharge", isInCharge);
        List subteams = pp.getProject().getProjSubTeams();
        cont.put("subteams", subteams);

        cont.put("action", "p_update_topic");

        topic.getTopicBase().toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_update_topic");
    }

    private void doUpdateTopic(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Any cancel parameter forwards to display without saving.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Topic topic = computeTopic(cont, fs, user);
        TopicBase topicbase = topic.getTopicBase();

        ProjectPath pp = new ProjectPath(company, user, topic);
        Project proj = pp.getProject();
        int udaSet = 1;
        int pInstanceKey = topicbase.getProcessInstanceKey();
        int sInstanceKey = topicbase.getStateInstanceKey();
        // The in-charge flag is computed the same way as in updateTopic, so the form and the save
        // apply the same edit rule.
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(pp.getProject(), user, topic.getTopicBase(), false);

        if (!pp.canManage() && !isInCharge) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project topic " + pp.getProjObjKey());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);
        try {
            // On success with the resource module and project resources enabled, the topic is
            // reloaded and its resource usages released and estimate cache cleared, so resource
            // figures follow the saved topic.
            topicIF.updateTopic(user, company, pp.getProject(), topic.getTopicBase(), fs);
            // Both conditions must hold; either one missing leaves resource data untouched.
            if (company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
                topic = topicIF.getTopic(company, topic.getTopicObjKey());
                resourceIF.releaseResourceUsagesByTopic(company, topic.getTopicObjKey());
                resourceIF.removeResourceEstimateCache(company, pp.getProject(), topic.getTopicObjKey());
            }
        } catch (ValidationException ve) {
            // error happen
            // set cont down here

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            // The error path rebuilds the same process and knowledge data as updateTopic so the
            // form can be shown again.
            KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
            List knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase());
            if (pInstanceKey != -999) {
                ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
                StateInstance sInstance = null;
                if (sInstanceKey != 0) {
                    sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), sInstanceKey);
                    boolean isOwnerColumnEditable = _taskFlowIF.isOwnerColumnEditable(company.getCompanyKey(),
                            pInstance.getProcessKey(), sInstance.getStateKey());

                    cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
                    cont.put("process_key", topic.getTopicBase().getProcessKey());
                    cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(pInstanceKey, sInstanceKey));

                } else {
                    boolean repeat = false;
                    int oldProcessKey = topic.getTopicBase().getProcessKey();
                    int processKey = fs.getInt("process_key", -999);
                    List<ProjProcess> projprocesses = pp.getProject().getProjProcesses(udaSet);
                    List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
                    // Here only -999 counts as unset for the form and old process keys;
                    // updateTopic also treats 0 that way.
                    if (processKey == -999) {
                        if (oldProcessKey == -999) {
                            processKey = _taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                                    pp.getProjObjKey(), udaSet);
                        } else {
                            processKey = oldProcessKey;
                        }
                    }
                    for (ProjProcess projprocess : projprocesses) {
                        if (pInstance != null && projprocess.getProcessKey() == pInstance.getProcessKey()) {
                            repeat = true;
                        }
                        processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
                    }
                    fs.put("process_key", processKey + "");
                    cont.put("oldProcessKey", oldProcessKey);
                    cont.put("process_key", processKey);
                    List list = _taskFlowIF.loadStateTransitionInstances(pInstanceKey, 0);
                    if (list.size() == 0) {
                        cont.put("instance", "N");
                        cont.put("transitions", _taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0));
                    } else {
                        cont.put("instance", "Y");
                        cont.put("transitions", list);
                    }
                    if (pInstance != null && !repeat) {
                        processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(), pInstance.getProcessKey()));
                    }
                    cont.put("processList", processes);
                }
                cont.put("sInstanceKey", sInstanceKey);
            }
            cont.put("pInstanceKey", pInstanceKey);
            cont.put("treeRoot", tr);
            cont.put("knowledgeKeyList", knowledgeKeyList);

            cont.put("EditTopic", topic);
            List subteams = pp.getProject().getProjSubTeams();
            cont.put("subteams", subteams);
            // The target tree list is computed for this topic's key and the license key and goes
            // to allTopics for the form.
            List showTreeList = topicIF.showTreeListAvoidUnavailableTopics(company, pp, topic.getTopicObjKey() + "", user, licenseIF.getLicenseKey(company));
            cont.put("allTopics", showTreeList);
            if (pp.getProject().getProjBase().checkTopicAccess()) {
                List team = pp.getProject().getProjTeam().getProjMembers();
                cont.put("ProjMembers", team);
            }
            cont.put("IsInCharge", isInCharge);

            cont.put("action", "p_update_task");
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_update_topic");
            return;
        }

        // Mail goes out only after a successful update, with type 1; failures are logged and
        // swallowed.
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                String emailSubject = fs.getValue("subject", "");
                String emailContents = fs.getValue("email_contents", "");
                Topic newTopic = topicIF.getTopic(company, topic.getTopicObjKey());
                _notifierIF.emailTopic(company, user, pp, newTopic, emailTo, emailSubject, emailContents, extraEmailTo,
                        1, hiddenExtraEmailTo,
                        TMWMUtil.getLanguage(cont));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for topic update");
            }
        }

        // at last
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        // is_archived_flag comes from the posted form, so the button follows what the user just
        // saved.
        boolean isTopicArchived = fs.getValue("is_archived_flag", "N").equals("Y");
        boolean isParentProject = topic.getTopicBase().getParentObjKey()
                == topic.getTopicBase().getProjObjKey();

        // An archived topic directly under the project returns to p_view_task0 with pkey set to
        // the parent key; an archived topic under another topic opens that parent; a live topic
        // opens itself. Example: archiving topic 50 under project 10 gives p_view_task0, pkey=10.
        String menuTag = isTopicArchived && isParentProject ? "p_view_task0" : "p_view_topic";
        String attributeName = isTopicArchived && isParentProject ? "pkey" : "objKey";
        String attributeValue = isTopicArchived ? topic.getTopicBase().getParentObjKey() + "" : topic.getTopicObjKey() + "";

        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, attributeName, attributeValue);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);

    }

    private void updateDir(WebContext cont)
            throws ServerException {

        // Builds the folder edit form, in two-tier mode as an ajax sub page keyed by dkey,
        // otherwise as a full page under the folder menu.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        // docBase "Y" is kept in fs so the posted form carries the mode to doUpdateDir.
        if (isDocBase) {
            fs.put("docBase", "Y");
        }

        Topic topic = null;
        // Two-tier mode reads the folder from dkey; doUpdateDir reads it from dirObjKey instead.
        boolean isTwoTier = fs.getBool("is_two_tier");
        if (isTwoTier) {
            int dirObjKey = fs.getInt("dkey", -1);
            topic = topicIF.getTopic(company, dirObjKey);
        } else {
            topic = computeDir(cont, fs, user);
        }
        TopicBase topicBase = topic.getTopicBase();

        // A folder whose parent is the project itself cannot be edited outside the document base;
        // a warning is logged before the exception.
        if (topicBase.getParentObjKey() == topicBase.getProjObjKey() && !isDocBase) {
            _cat.warn("DocHolder's Root never allow to be modified!!");
            throw new ServerException("DocHolder's Root never allow to be modified!!");
        }

        ProjectPath pp = new ProjectPath(company, user, topic);

        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project topic" + pp.getProjObjKey());
        }

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        topicBase.toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);

        KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
        // Knowledge types come from the document-holding tree and topic of the path, not the
        // ordinary topic tree.
        List<Integer> knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase(), true);
        cont.put("treeRoot", tr);
        cont.put("knowledgeKeyList", knowledgeKeyList);
        cont.put("EditTopic", topic);

        // The list starts empty and is then replaced by the loaded policies, which go to the
        // template even when the section stays hidden.
        List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<>();
        boolean isShowDocSecurityPolicy = false;
        int oldDocSecurityPolicyKey = 0;
        oldDocSecurityPolicyKey = topicBase.getDocSecurityPolicyKey();
        docSecurityPolicyList = _docSecurityIF.loadDocSecurityPolicies(null,
                company.getCompanyKey());
        // The policy section needs the module and at least one policy. In document-base mode
        // managers or users with the doc_admin role see it; elsewhere only managers do.
        if (company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0) {
            if (isDocBase) {
                if (pp.canManage() || user.hasRole("doc_admin")) {
                    isShowDocSecurityPolicy = true;
                }
            } else {
                if (pp.canManage()) {
                    isShowDocSecurityPolicy = true;
                }
            }

            // The creator of a folder with no policy yet (key 0) may always set one, whatever the
            // role checks above gave.
            if (topicBase.getDocSecurityPolicyKey() == 0 && user.getUserKey() == topicBase.getCreatedBy()) {
                isShowDocSecurityPolicy = true;
            }

        }
        cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
        cont.put("docSecurityPolicyList", docSecurityPolicyList);
        // The current policy key is put into both the context and fs so the save can compare
        // against it.
        cont.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
        fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");

        // In document-base mode area_access_list gets display names, and access_list is rewritten
        // to IDs of existing, unsuspended, unarchived users followed by active groups. Example:
        // users "u1,u2" with u2 suspended and group "g1" active gives "u1,g1".
        if (isDocBase) {

            String names = parseDocCenterFolderAccessListName(company, fs.getValue("access_list"),
                    fs.getValue("user_group_access_list"), fs.getValue("org_access_list"));
            fs.put("area_access_list", names);

            // access_list is overwritten after the names were computed from its old value, so the
            // order of the two steps matters.
            String accessList = parseDocCenterFolderAccessList(company, fs.getValue("access_list"),
                    fs.getValue("user_group_access_list"));
            fs.put("access_list", accessList);

        } else { // Project Document
            List subteams = pp.getProject().getProjSubTeams();
            cont.put("subteams", subteams);

        }

        cont.put("action", "p_update_dir");

        TMWMUtil.setFormSetting(cont, fs);
        if (isTwoTier) {
            cont.put("pp", pp);
            cont.put("is_update", fs.getBool("doc_is_update"));
            cont.put("docType", 8);
            TMWMUtil.markAsAjaxPage(cont);
            TMWMUtil.setSubPage(cont, "pd_management_k_detail");
        } else {
            TMWMUtil.setDisplay(cont, null, redirCmd, "p_update_dir");
        }
    }

    private void doUpdateDir(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Any cancel parameter forwards to display without saving.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Topic topic = null;
        // Two-tier mode takes the folder key from dirObjKey, not from dkey as updateDir does.
        boolean isTwoTier = fs.getBool("is_two_tier");
        if (isTwoTier) {
            // The posted key is used directly, without the cached path.
            int dirObjKey = fs.getInt("dirObjKey", -1);
            topic = topicIF.getTopic(company, dirObjKey);
        } else {
            topic = computeDir(cont, fs, user);
        }
        TopicBase topicBase = topic.getTopicBase();
        ProjectPath pp = new ProjectPath(company, user, topic);

        if (!pp.canManage()) {
            String msg = "User %d cannot update directory(project key %d)";
            throw new AccessViolationServerException(String.format(msg,
                    user.getUserKey(),
                    pp.getProjObjKey()));
        }
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        try {
            // The save uses the overload with extra boolean flags; on success the project's cached
            // object is dropped so the edited folder is read fresh.
            topicIF.updateTopic(user, company, pp.getProject(), topic.getTopicBase(), false, fs, true);
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (ValidationException ve) {
            // Two-tier errors go back as JSON built from the exception; the full page path
            // redisplays the form.
            if (isTwoTier) {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<>();
            boolean isShowDocSecurityPolicy = false;
            int oldDocSecurityPolicyKey = 0;
            // On redisplay the old policy key comes from the posted docSecurityPolicyKey, while
            // updateDir took it from the stored folder.
            oldDocSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
            docSecurityPolicyList = _docSecurityIF.loadDocSecurityPolicies(null,
                    company.getCompanyKey());
            if (company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0) {
                if (isDocBase) {
                    if (pp.canManage() || user.hasRole("doc_admin")) {
                        isShowDocSecurityPolicy = true;
                    }
                } else {
                    if (pp.canManage()) {
                        isShowDocSecurityPolicy = true;
                    }
                }
                if (topicBase.getDocSecurityPolicyKey() == 0 && user.getUserKey() == topicBase.getCreatedBy()) {
                    isShowDocSecurityPolicy = true;
                }
            }

            cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList", docSecurityPolicyList);
            cont.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
            fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
            TMWMUtil.setFormSetting(cont, fs);
            KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
            List<Integer> knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase(), true);

            cont.put("treeRoot", tr);
            cont.put("knowledgeKeyList", knowledgeKeyList);
            cont.put("EditTopic", topic);

            List showTreeList = topicIF.showTreeListAvoidUnavailableTopics(company, pp,
                    topic.getTopicObjKey() + "", user, licenseIF.getLicenseKey(company));
            cont.put("allTopics", showTreeList);

            // Document-base mode loads the group -99999 users as internalUsers; project folders
            // get the member list when topic access is checked.
            if (isDocBase) {// DocumentCenter
                cont.put("internalUsers", userIF.getUsersByGroupKey(company,
                        -99999));
            } else {
                if (pp.getProject().getProjBase().checkTopicAccess()) {
                    List team = pp.getProject().getProjTeam().getProjMembers();
                    cont.put("ProjMembers", team);
                }
            }
            cont.put("action", "p_update_task");
            TMWMUtil.setDisplay(cont, null, redirCmd, "p_update_dir");
            return;
        }
        // A two-tier success answers with JSON built from a null exception and skips the done
        // page.
        if (isTwoTier) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        boolean isTopicArchived = fs.getValue("is_archived_flag", "N").equals("Y");
        boolean isParentProject = topic.getTopicBase().getParentObjKey()
                == topic.getTopicBase().getProjObjKey();

        // The continue button always returns to the folder menu at level 2; only the parameter
        // name and value depend on the archived flag and parent.
        String menuTag = redirCmd + "?level=2";
        String attributeName = isTopicArchived && isParentProject ? "pkey" : "objKey";
        String attributeValue = isTopicArchived ? topic.getTopicBase().getParentObjKey() + "" : topic.getTopicObjKey() + "";

        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, attributeName, attributeValue);
        TMWMUtil.setDisplay(cont, null, redirCmd, null);

    }

    private void topicSendMail(WebContext cont)
            throws ServerException {

        // Shows the mail form for a topic, caching a path built for it so doTopicSendMail finds
        // the same topic.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Topic topic = computeTopic(cont, fs, user);

        ProjectPath pp = new ProjectPath(company, user, topic);
        ProjectPath.cacheProjectPath(cont, session, pp);

        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        // A topic whose path has no project is refused with a logged warning, since the form needs
        // the project.
        if (proj == null) {
            _cat.warn("emailTopic: topic " + topic.getTopicObjKey() + " has no project ");
            throw new ServerException("topic " + topic.getTopicObjKey() + " has no project ");
        }

        cont.put("Project", proj);

        topic.getTopicBase().toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);

        cont.put("Topic", topic);
        // MailBoolean starts false for the form.
        boolean mailBoolean = false;
        cont.put("MailBoolean", mailBoolean);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_topic_send_mail");
    }

    private void doTopicSendMail(WebContext cont)
            throws ServerException, SkipTemplateException {

        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Topic topic = computeTopic(cont, fs, user);

        ProjectPath pp = new ProjectPath(company, user, topic);
        ProjectPath.cacheProjectPath(cont, session, pp);

        // Unlike the save handlers, a failure to send is rethrown as ServerException, because
        // sending is the whole purpose of the request; type 3 is passed to the notifier.
        try {
            String emailTo = fs.getValue("mail_to", "");
            String extraEmailTo = fs.getValue("extra_email_list", "");
            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
            String emailSubject = fs.getValue("subject", "");
            String emailContents = fs.getValue("email_contents", "");
            Topic newTopic = topicIF.getTopic(company, topic.getTopicObjKey());
            _notifierIF.emailTopic(company, user, pp, newTopic, emailTo, emailSubject, emailContents, extraEmailTo,
                    3, hiddenExtraEmailTo,
                    TMWMUtil.getLanguage(cont));
        } catch (Exception e) {
            // The logged text mentions a topic update although this path only sends mail.
            _cat.warn("fail to send email notification for topic update");
            throw new ServerException(e);
        }

        // at last done
        TMWMUtil.setDoneMessage(cont, "msg.email_send_finish");
        // The continue button goes back to the topic through the tkey parameter.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_topic", "tkey", (topic.getTopicObjKey() + ""));
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
    }

    private void moveTopic(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Opens the move dialog for the topics or folders selected in topicmove. docBase mode is
        // on whenever the form has a docBase key, whatever its value.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // The cached path is taken for the mode the form asks for, and cached again under that
        // mode after the rights check.
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, fs.containsKey("docBase"));
        CtuResourceBundle rb = user.getResourceBundle();
        // isDocHolder "Y" marks a document-centre folder move; the value is compared with equals
        // on every branch below.
        String docHolder = fs.getValue("isDocHolder");
        if (!pp.canManage()) {

            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move Toipic" + pp.getProjObjKey());
        }

        ProjectPath.cacheProjectPath(cont, session, pp, fs.containsKey("docBase"));

        ValidationException ve = new ValidationException();

        try {
            // topicmove carries the selected keys; without it the request is refused with a
            // message naming the item type.
            if (!fs.containsKey("topicmove")) {
                String topicLabel;
                // The label is the standard topic label when the project has none, the folder
                // label for document-holder moves, otherwise the project's own topic label.
                if (pp.getProject().getProjBase().getTopicLabel().length() == 0) {
                    topicLabel = rb.getString("wm.label.topic");
                } else {
                    if (docHolder.equals("Y")) {

                        topicLabel = rb.getString("wm.label.project_directory");
                    } else {

                        topicLabel = (String) pp.getProject().getProjBase().getTopicLabel();
                    }
                }
                String msg = rb.getString("msg.validation.atLeast_select")
                        + topicLabel + " " + rb.getString("msg.validation.select_one_move");
                ve.addMessage(msg);
                // The exception is thrown only to reach the catch below, which routes back to the
                // page the request came from.
                throw ve;
            }
        } catch (ValidationException validationEx) {
            // redirect to old tab
            if (fs.containsKey("docBase")) {
                // Routes back to the originating tab: document base, document management or the
                // task list. The exception flag and messages are set after the forward.
                fs.put("docBase", "Y");
                rm.forwardRequest(cont, "doc_base");
            } else if (docHolder.equals("Y")) {
                rm.forwardRequest(cont, "pd_management");
            } else {
                rm.forwardRequest(cont, "p_view_task0");
            }
            // isTaskManagementException tells the forwarded list page to show the messages.
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, validationEx.getMessages());
            return;
        }

        List showTreeList = null;
        // Folders and topics get separate target trees, both built from the selected keys and the
        // license key.
        if (docHolder.equals("Y")) {
            showTreeList = topicIF.showTreeListAvoidUnavailableDirs(pp, fs.getValue("topicmove"), user, licenseIF.getLicenseKey(company));
        } else {
            showTreeList = topicIF.showTreeListAvoidUnavailableTopics(company, pp, fs.getValue("topicmove"), user, licenseIF.getLicenseKey(company));
        }
        cont.put("allTopics", showTreeList);
        cont.put("isTopic", true);

        TMWMUtil.setFormSetting(cont, fs);

        // Folder moves use pd_move_dir under their own menu; topic moves use pd_move under the
        // task list.
        if (fs.containsKey("docBase")) {
            TMWMUtil.setDisplay(cont, null, "doc_base", "pd_move_dir");
        } else if (docHolder.equals("Y")) {
            TMWMUtil.setDisplay(cont, null, "pd_management", "pd_move_dir");

        } else {
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "pd_move");
        }
    }

    private void doMoveTopic(WebContext cont)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // isDocHolder picks the return page the same way as moveTopic.
        String docHolder = fs.getValue("isDocHolder");

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, fs.containsKey("docBase"));
        if (!pp.canManage()) {

            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot move topic" + pp.getProjObjKey());
        }

        try {
            // moveTopic reads targets and selection from fs; afterwards the cached path is re-read
            // and its project's cached object dropped so the new tree shape shows.
            topicIF.moveTopic(user, company, pp, fs);
            pp = ProjectPath.getCachedProjectPath(cont, session, true, fs.containsKey("docBase"));
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (ValidationException ex) {
            // A validation failure is logged and the user sent back to the originating page with
            // the messages.
            _cat.warn("ValidationException:" + ex.getMessage());
            if (fs.containsKey("docBase")) {
                rm.forwardRequest(cont, "doc_base");
            } else if (docHolder.equals("Y")) {
                rm.forwardRequest(cont, "pd_management");
            } else {
                rm.forwardRequest(cont, "p_view_task0");
            }
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, ex.getMessages());
            return;
        }

        // at last done
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        // The continue button and menu follow the same three-way choice used for errors.
        if (fs.containsKey("docBase")) {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_base", "docBase", "Y");
            TMWMUtil.setDisplay(cont, null, "doc_base", null);
        } else if (docHolder.equals("Y")) {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "pd_management", "", "");
            TMWMUtil.setDisplay(cont, null, "pd_management", null);
        } else {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", "", "");
            TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
        }
    }

    private void importTaskDataFromExcel(WebContext cont)
            throws SkipTemplateException, ServerException {

        // Imports or updates work packages from an uploaded Excel file into the set named by
        // uda_set, under objKey or the path object.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // The form comes from TMWMUtil.newFormSetting, which is needed to reach the uploaded file
        // below.
        FormSetting queryFs = TMWMUtil.newFormSetting(cont);
        Project project = pp.getProject();

        // Any isUpdate key switches the import from creating rows to updating them.
        boolean isCreate = !queryFs.containsKey("isUpdate");
        int udaSet = queryFs.getInt("uda_set", 0);
        // The parent defaults to the object the cached path points at.
        int parentObjKey = queryFs.getInt("objKey", pp.getObjKey());

        // uda_set is required; it is read first with default 0 only so the error message can show
        // it.
        if (!queryFs.containsKey("uda_set")) {
            throw new InvalidParameterServerException("uda_set: " + udaSet);
        }

        // Work rights are needed for any set; sets 0 and 1 also need manage rights.
        if (!pp.canWork()) {

            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create task from csv on project " + pp.getProjObjKey());
        }
        if ((udaSet == 0 || udaSet == 1)
                && !pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create udaSet " + udaSet + " task from csv on project " + pp.getProjObjKey());
        }
        // Non-managers in a project that checks topic access must be on the access list of the
        // path topic, when the path has one.
        if (pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() && pp.getTopic() != null && !pp.getTopic().getTopicBase().inAccessList(user)) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create tasks from excel on project " + pp.getProjObjKey());
        }

        UploadedFile uFile = null;
        try {
            // The uploaded file is saved in the company temp directory; none means the upload was
            // not a valid Excel file.
            uFile = TMWMUtil.getUploadedFile(queryFs, companyIF.getTmpDir(company));
            if (uFile == null) {
                throw new ValidationException(rb.getString("msg.validation.not_legal_org_excel_file"));
            }

            // The import returns a FormSetting whose lockMessage becomes DoneMsg in the JSON
            // answer.
            FormSetting fs = taskIF.importTaskDataFromExcel(company, user, project, udaSet, parentObjKey, isCreate,
                    uFile.getFile(), queryFs);
            JSONObject responseData = new JSONObject();
            try {
                // A JSONException here is only logged; the import has already run.
                responseData.put("DoneMsg", fs.get("lockMessage"));
            } catch (JSONException e) {
                _cat.warn("Reorder Issue failed!", e);
            }
            // Non-SP two-tier projects forward to the upload page and answer in JSON, carrying the
            // done message.
            if (project.getProjBase().isNonSPTwoTier()) {
                rm.forwardRequest(cont, "p_upload_xls");
                TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, responseData);
            }
        } catch (ValidationException ve) {
            // Validation errors are JSON for non-SP two-tier projects, otherwise the upload page
            // is shown again with the messages.
            if (project.getProjBase().isNonSPTwoTier()) {
                cont.put("msg", ve.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            TMWMUtil.setFormSetting(cont, queryFs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, "p_upload_xls");
            return;
        } catch (ServerException se) {
            // ServerException passes through unchanged; any other exception is wrapped, so callers
            // see only ServerException.
            throw se;
        } catch (Exception e) {
            throw new ServerException(e);
        } finally {
            // Runs on every exit, including the early returns, so the temp file is deleted whether
            // the import succeeded or not.
            FileUtil.deleteFile(uFile);
        }

        // cache
        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
        pp.resetCachedProject(cont, session);

        // Non-SP two-tier projects finish with JSON built from a null exception instead of the
        // done page.
        if (project.getProjBase().isNonSPTwoTier()) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }

        // at last done
        if (isCreate) {
            TMWMUtil.setDoneMessage(cont, "msg.done.success_create_csv_tasks");
        } else {
            TMWMUtil.setDoneMessage(cont, "msg.done.success_update_csv_tasks");
        }
        // The done page returns to the list for the imported set, mapped by computeMenuTag.
        String menuTag = computeMenuTag(udaSet);

        TMWMUtil.setFormSetting(cont, queryFs);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    private void defineTopicsOrder(WebContext cont) throws ServerException {

        // Shows the reorder page. Only siblings on one level can be reordered: project level uses
        // the root list, a topic path uses its children, and a task path leaves the list empty.
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        TreeRoot treeRoot = pp.getProject().getTreeRoot();
        List topics = new LinkedList();
        // treeRoot.getList(0) gives the top level when the path is on the project itself.
        if (pp.getObjKey() == pp.getProjObjKey()) {
            topics = treeRoot.getList(0);
        } else if (pp.getTask() == null) {
            topics = treeRoot.getList(pp.getObjKey());
        }
        // Fewer than two topics leaves nothing to order and is refused like a rights failure.
        // Example: a topic with one child is refused.
        if (!pp.canManage() || topics.size() < 2) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot define Toipic Sequence"
                    + pp.getProjObjKey());
        }

        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_topics_order");
    }

    private void doDefineTopicsOrder(WebContext cont) throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // An empty topicKeyList is treated as not coming from the reorder form and is refused.
        boolean UnNormailComeIn = false;
        if (fs.getValue("topicKeyList").length() == 0) {
            UnNormailComeIn = true;
        }
        // Manage rights are required even when the list is present.
        if (!pp.canManage() || UnNormailComeIn) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot define Toipic Sequence"
                    + pp.getProjObjKey());
        }

        try {
            // defineTopicsSequence applies the posted order; a validation error redisplays the
            // reorder page.
            topicIF.defineTopicsSequence(company, user, pp.getProject(), fs, pp);
        } catch (ValidationException ve) {
            // error happen
            // set cont down here
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_define_topics_order", "p_define_topics_order");

            return;
        }

        // redirect
        pp = ProjectPath.getCachedProjectPath(cont, session, true);
        if (pp.getTopic() != null) {
            rm.forwardRequest(cont, "p_view_topic");
        } else {
            rm.forwardRequest(cont, "p_view_task0");
        }
    }

    private void upLoadCSV(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Prepares the upload page and shows it over the list view for the chosen set. Set 0 needs
        // manage rights; the other sets only need the path.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
        int objKey = fs.getInt("objKey", 0);
        // Only set 0 is checked here; importTaskDataFromExcel checks rights again when the file is
        // posted.
        if (!pp.canManage() && udaSet == 0) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot upLoad csv to create topics" + pp.getProjObjKey());
        }

        // Batch task creation in three-tier projects needs a parent and clone candidates: the path
        // topic, the task given by objKey when the path is on a task, otherwise the project.
        if (fs.containsKey("batAddTask") && pp.getProject().getProjBase().isThreeTier()) {
            int parentKey = 0;
            // The path object is compared with both its topic and its task to tell which kind of
            // object it points at.
            if (pp.getProjObjKey() != pp.getObjKey()
                    && pp.getTopic().getTopicObjKey() == pp.getObjKey()) {
                Topic topic = computeTopic(cont, fs, user);
                parentKey = topic.getTopicObjKey();
            } else if (pp.getProjObjKey() != pp.getObjKey()
                    && pp.getTask().getTaskObjKey() == pp.getObjKey()) {
                TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
                parentKey = taskBase.getTaskObjKey();

            } else {
                parentKey = pp.getProjObjKey();
            }
            cont.put("parent_obj_key", parentKey);
            // Clone candidates for batch-added tasks are computed against the resolved parent.
            List<TopicBase> canBeCloneTopics = topicIF.getCanBeCloneTopics(company, pp.getProject(), parentKey, "N", true, true);
            cont.put("canBeCloneTopics", canBeCloneTopics);
        }

        // For sets other than 0 the batch flags pass through to the page unchanged.
        if (udaSet != 0) {
            if (fs.containsKey("batAddTask")) {
                cont.put("batAddTask", "true");
            } else if (fs.containsKey("batUpdateTask")) {
                cont.put("batUpdateTask", "true");
            }
        }

        // Set 0 covers both levels: batAddTopic or batUpdateTopic switch to set 1 (topics),
        // batAddTask or batUpdateTask keep set 0. The list view is p_view_task0 either way.
        if (udaSet == 0) {
            if (fs.containsKey("batAddTopic")) {
                cont.put("batAddTopic", "true");
                udaSet = 1;
            } else if (fs.containsKey("batUpdateTopic")) {
                cont.put("batUpdateTopic", "true");
                udaSet = 1;
            } else if (fs.containsKey("batAddTask")) {
                cont.put("batAddTask", "true");
                udaSet = 0;
            } else if (fs.containsKey("batUpdateTask")) {
                cont.put("batUpdateTask", "true");
                udaSet = 0;
            }
            // Each set forwards to its own list view first, so the upload page opens over that
            // list; sets without a case here are not forwarded.
            rm.forwardRequest(cont, "p_view_task0");
        } else if (udaSet == 2) {
            rm.forwardRequest(cont, "p_view_task2");
        } else if (udaSet == 3) {
            rm.forwardRequest(cont, "p_view_task3");
        } else if (udaSet == 4) {
            rm.forwardRequest(cont, "p_view_task4");
        } else if (udaSet == 6) {
            rm.forwardRequest(cont, "p_view_task6");
        } else if (udaSet == 7) {
            rm.forwardRequest(cont, "p_view_task7");
        } else if (udaSet == 9) {
            rm.forwardRequest(cont, "p_cmgt_view_cash_in");
        } else if (udaSet == 11) {
            rm.forwardRequest(cont, "p_cmgt_view_cash_out");
        }

        // The set stored here is the one after the set 0 switch, so a topic upload reports set 1.
        cont.put("SelectedUdaSet", udaSet);
        cont.put("SelectedUdaSetForUploadCsv", udaSet);
        cont.put("objKey", objKey);

        // computeMenuTag maps set 1 to its default, so a topic upload still shows under
        // p_view_task0.
        TMWMUtil.setDisplay(cont, null, computeMenuTag(udaSet), "p_upload_xls");
    }

    private String computeMenuTag(int udaSet) {
        // Maps a set number to the list menu it belongs to. Example: 103 gives
        // p_view_mars_issue_list, 2 gives p_view_task2.
        String menuTag = "p_view_task0";

        switch (udaSet) {
            case 2:
                menuTag = "p_view_task2";
                break;
            case 3:
                menuTag = "p_view_task3";
                break;
            case 4:
                menuTag = "p_view_task4";
                break;
            case 6:
                menuTag = "p_view_task6";
                break;
            case 7:
                menuTag = "p_view_task7";
                break;
            case 9:
                menuTag = "p_cmgt_view_cash_in";
                break;
            case 11:
                menuTag = "p_cmgt_view_cash_out";
                break;
            case 103:
                menuTag = "p_view_mars_issue_list";
                break;
            // Sets 0, 1 and any number without a case fall back to p_view_task0.
            default:
                break;
        }

        return menuTag;
    }

    private void setTopicArchived(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Archives the topics or folders selected in topicmove, with the same selection check and
        // return routing as moveTopic.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // docBase mode depends only on the docBase key being present in the form.
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, fs.containsKey("docBase"));
        String docHolder = fs.getValue("isDocHolder");
        if (!pp.canManage()) {

            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set Topic archived" + pp.getProjObjKey());
        }

        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();

        try {
            // No selection gives a validation message built like moveTopic's, with the archive
            // wording.
            if (!fs.containsKey("topicmove")) {
                String topicLabel;
                if (pp.getProject().getProjBase().getTopicLabel().length() == 0) {
                    topicLabel = rb.getString("wm.label.topic");
                } else {
                    if (docHolder.equals("Y")) {

                        topicLabel = rb.getString("wm.label.project_directory");
                    } else {

                        topicLabel = (String) pp.getProject().getProjBase().getTopicLabel();
                    }
                }
                String msg = rb.getString("msg.validation.atLeast_select")
                        + topicLabel + " " + rb.getString("msg.validation.select_one_archive");
                ve.addMessage(msg);
                throw ve;
            }
        } catch (ValidationException validationEx) {
            // redirect to old tab
            if (fs.containsKey("docBase")) {
                // In document-base mode the form, with docBase "Y", is put into the context before
                // forwarding.
                fs.put("docBase", "Y");
                TMWMUtil.setFormSetting(cont, fs);
                rm.forwardRequest(cont, "doc_base");
            } else if (docHolder.equals("Y")) {
                rm.forwardRequest(cont, "pd_management");
            } else {
                rm.forwardRequest(cont, "p_view_task0");
            }
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, validationEx.getMessages());
            return;
        }

        try {
            // After archiving, the project's aggregated UDA values are refreshed for set 1; a
            // refresh failure is only logged, and the project cache is then dropped.
            topicIF.setTopicsArchived(user, company, pp.getProject(), fs);
            try {
                // The refresh runs inside its own try so a failure there cannot undo or block the
                // archive.
                udaIF.refreshAllAggregatedUda(company, user, pp.getProjObjKey(), 1, false);
            } catch (Exception ex) {
                _cat.warn("refreshAllAggregated Exception:" + ex);
            }
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (Exception e) {
            // Any other exception, ValidationException included, is logged and wrapped in
            // ServerException; no form is redisplayed.
            _cat.warn("~accident~ UnExpect Exception happen in setTopicArchived:", e);
            throw new ServerException(e);
        }

        // at last done
        TMWMUtil.setDoneMessage(cont, "msg.done.task_archived_success");

        // The continue button and menu follow the same three-way choice as the error path.
        if (fs.containsKey("docBase")) {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_base", "", "");
            TMWMUtil.setDisplay(cont, null, "doc_base", null);
        } else if (docHolder.equals("Y")) {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "pd_management", "", "");
            TMWMUtil.setDisplay(cont, null, "pd_management", null);
        } else {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", "", "");
            TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
        }
    }

    private List<Integer> getKnowledgeKeyList(ProjectPath pp, TopicBase topic) {
        // Default overload for ordinary topics, which reads the project's topic tree instead of
        // the document-holding tree.
        return getKnowledgeKeyList(pp, topic, false);
    }

    private List<Integer> getKnowledgeKeyList(ProjectPath pp, TopicBase topic,
            boolean isDocHolder) {
        // isDocHolder switches both the tree and the path topic to their document-holding
        // counterparts.
        TreeRoot treeRoot = null;

        if (isDocHolder) {
            treeRoot = pp.getProject().getDocHoldingTreeRoot();
        } else {
            treeRoot = pp.getProject().getTreeRoot();
        }

        // A null topic means a new item is being added; otherwise topic is the one being edited
        // and its parent decides.
        boolean isAdd = topic == null;
        Topic pathTopic = null;

        if (isDocHolder) {
            pathTopic = pp.getDocHoldingTopic();
        } else {
            pathTopic = pp.getTopic();
        }
        List<String> keyStrList = null;
        // Knowledge types are read from the path topic when adding under it or editing one of its
        // children, from the parent in the tree for other nested topics, else from the project.
        // Example: editing a topic under project 10 with "3,7" gives [3, 7].
        if ((isAdd && pathTopic != null)
                || (!isAdd
                && topic.getParentObjKey() == pathTopic.getTopicObjKey())) {
            TopicBase topicBase = pathTopic.getTopicBase();
            keyStrList = CtuUtil
                    .makeTokens((topicBase.getKnowledgeTypes() != null ? topicBase
                                    .getKnowledgeTypes() : ""),
                            ",");
        } else if (!isAdd && topic.getParentObjKey() != pp.getProjObjKey()) {
            // The parent is looked up in the chosen tree by its key and read as a TopicBase.
            TopicBase _parent = (TopicBase) treeRoot.getValue(topic.getParentObjKey());

            keyStrList = CtuUtil
                    .makeTokens((_parent.getKnowledgeTypes() != null ? _parent
                                    .getKnowledgeTypes() : ""),
                            ",");

        } else {
            // Used when adding with no path topic or editing a topic directly under the project.
            ProjectBase projBase = pp.getProject().getProjBase();
            keyStrList = CtuUtil
                    .makeTokens((projBase.getKnowledgeTypes() != null ? projBase
                                    .getKnowledgeTypes() : ""),
                            ",");

        }

        // Every token is parsed with Integer.valueOf, so a non-numeric token throws
        // NumberFormatException; null knowledge types become an empty string first.
        List<Integer> keyIntegerList = new LinkedList<>();
        Iterator<String> it = keyStrList.iterator();
        while (it.hasNext()) {
            keyIntegerList.add(Integer.valueOf(it.next()));
        }

        return keyIntegerList;
    }

    private void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        // ViewDirectExpand is a one-shot session flag: when true it puts directExpand into fs and
        // is reset to false, so only the next tree render opens the path chain.
        Boolean directExpandBoolean = ((Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand"));
        if (directExpandBoolean != null && directExpandBoolean) {
            // The value itself is never read, only the presence of the directExpand key in fs.
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    private void doCopyDataUnderTopic(WebContext cont)
            throws SkipTemplateException, ServerException {

        // Copies content from cloneTopicKey under the object the cached path points at, then
        // refreshes aggregated UDA values.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Work rights are required; non-managers must also be on the path topic's access list when
        // the project checks topic access.
        if (!pp.canWork()) {

            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create taskS from csv on project " + pp.getProjObjKey());
        }
        if (pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() && !pp.getTopic().getTopicBase().inAccessList(user)) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot create tasks from csv on project " + pp.getProjObjKey());
        }
        // 0, also the default when absent, is refused as an invalid source key.
        int cloneTopicKey = fs.getInt("cloneTopicKey", 0);
        if (cloneTopicKey == 0) {
            throw new InvalidParameterServerException("invalid cloneTopicKey");
        }

        try {
            // The copy is placed under the path object; a validation error shows the messages
            // under the p_add_topic menu with no template.
            topicIF.copyDataUnderTopic(company, pp, user, cloneTopicKey, pp.getObjKey(),
                    false, true, fs);
        } catch (ValidationException e1) {
            // The posted form goes back with the messages so the user keeps the entered values.
            TMWMUtil.setValidationMessages(cont, e1.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            TMWMUtil.setDisplay(cont, null, "p_add_topic", null);
            return;
        }
        try {
            // Unlike setTopicArchived, a refresh failure here becomes a ServerException after the
            // messages are set.
            udaIF.refreshAllAggregatedUda(company, user, pp.getProject().getProjObjKey(), 1, false);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            throw new ServerException("validationException happen when copy task " + e.toString());
        }

        // at last done
        String taskLabel = pp.getProject().getProjBase().getTaskLabel();
        // The project's task label names the copied items; without one the standard first-level
        // task label is used.
        if (taskLabel.length() == 0) {
            taskLabel = rb.getString("wm.label.task_level_1");
        }
        // The done text is a format string from the bundle with the task label filled in.
        String doneMessage = String.format(rb.getString("msg.done.success_copy_task_under_topic"),
                taskLabel);
        TMWMUtil.setDoneMessage(cont, doneMessage);

        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", "", "");
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
    }

    private void insertTopic(WebContext cont) throws ServerException {

        // Opens the new-topic form for inserting a sibling after the current topic, reusing
        // addTopic and then overriding its action and parent.
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        int parentKey = 0;
        FormSetting fs = new FormSetting(cont.getRequest());

        // The topic to insert after is the form objKey, or the path object when objKey is absent.
        int objKey = fs.getInt("objKey", -1);
        if (objKey == -1) {
            objKey = pp.getObjKey();
        }

        // A sibling shares the current topic's parent, so the parent is the topic's parent, or the
        // project when the path is on the project.
        if (pp.getProjObjKey() != pp.getObjKey()) {
            Topic topic = computeTopic(cont, fs, user);
            parentKey = topic.getTopicBase().getParentObjKey();
        } else {
            parentKey = pp.getProjObjKey();
        }

        // addTopic sees the command p_insert_topic, so its clone candidates come from the same
        // level.
        addTopic(cont);

        // These puts must follow addTopic because addTopic writes action and parent_obj_key
        // itself.
        cont.put("action", "p_insert_topic");
        cont.put("parent_obj_key", parentKey);
        cont.put("afterThisTopic", Integer.toString(objKey));
    }

    private void doInsertTopic(WebContext cont) throws ServerException, SkipTemplateException {
        // Creates a topic through doAddTopic, then moves it into the sequence right after
        // afterThisTopic using the same service as the reorder page.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting(cont.getRequest());
        int parentKey = 0;
        // Both keys default to -1; afterThisTopic then falls back to the path object.
        int afterThisTopic = fs.getInt("afterThisTopic", -1);
        int parent_obj_key = fs.getInt("parent_obj_key", -1);

        if (afterThisTopic == -1) {
            afterThisTopic = pp.getObjKey();
        }
        // parentKey starts as the project key and stays so unless the posted parent differs.
        parentKey = pp.getProjObjKey();
        // The posted parent is loaded and its type decides: type 1 gives the project key, type 2
        // the topic's parent, type 3 the task's parent, any other type keeps the project key.
        if (parent_obj_key != parentKey) {
            Object parent = objIF.getObject(company, parent_obj_key);
            int parentType = ObjIFImpl.getObjType(parent);
            switch (parentType) {
                case 1:
                    parentKey = ((Project) parent).getProjObjKey();
                    break;
                case 2:
                    parentKey = ((Topic) parent).getTopicBase().getParentObjKey();
                    break;
                case 3:
                    parentKey = ((Task) parent).getTaskBase().getParentObjKey();
                    break;
                default:
                    break;
            }
        }

        // doAddTopic does the creation, rights check, optional cloning and notification, and
        // leaves newArrivalTopicKey in the context on success.
        doAddTopic(cont);
        // A non-empty ValidationMessages array is taken as a failed save: the insert form is shown
        // again with the posted parent and position.
        Object[] messages = (Object[]) cont.get("ValidationMessages");
        if (messages != null && messages.length > 0) {
            cont.put("action", "p_insert_topic");
            cont.put("parent_obj_key", Integer.toString(parent_obj_key));
            cont.put("afterThisTopic", Integer.toString(afterThisTopic));

            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_add_topic");
            return;
        }

        // A missing key skips the reorder block and goes straight to the done page.
        Integer newArrivalTopicKey = (Integer) cont.get("newArrivalTopicKey");
        if (newArrivalTopicKey != null) {
            // objKey is set so computeTopic loads the new topic rather than the cached path topic.
            fs.put("objKey", newArrivalTopicKey.toString());
            Topic newArrivalTopic = computeTopic(cont, fs, user);

            // Code use for define TopicSequence
            Map<String, String> orderParameters = topicIF.prepareForTopicOrder(pp, newArrivalTopic, afterThisTopic);
            // prepareForTopicOrder works out the sibling key list and sequence numbers that place
            // the new topic after afterThisTopic.
            fs.put("topicKeyList", orderParameters.get("topicKeyList"));
            fs.put("seq_no", orderParameters.get("seq_no"));

            // An empty key list from the service is refused like a rights failure, as in
            // doDefineTopicsOrder.
            boolean UnNormalComeIn = false;
            if (fs.getValue("topicKeyList").length() == 0) {
                UnNormalComeIn = true;
            }
            if (!pp.canManage() || UnNormalComeIn) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot define Topic Sequence"
                        + pp.getProjObjKey());
            }

            try {
                // A sequence error shows the reorder page with the messages; the new topic stays
                // created.
                topicIF.defineTopicsSequence(company, user, pp.getProject(), fs, pp);
            } catch (ValidationException ve) {
                // error happen
                // set cont down here
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_define_topics_order");
                return;
            }

            // redirect
            if (pp.getTopic() != null) {
                // The forward target depends on whether the path is on a topic; the parent and new
                // topic caches are then dropped.
                rm.forwardRequest(cont, "p_view_topic");
            } else {
                rm.forwardRequest(cont, "p_view_proj");
            }
            // Both cached objects are dropped after the forward, so later reads see the new order.
            objIF.removeCachedObject(company.getCompanyKey(), parentKey);
            objIF.removeCachedObject(company.getCompanyKey(), newArrivalTopicKey);
        }

        // The done page is set last, so it replaces the forwarded page's display.
        cont.put("action", "p_insert_topic");

        TMWMUtil.setDoneMessage(cont, "msg.done.new_general");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_topic?tkey=" + newArrivalTopicKey, "objKey", newArrivalTopicKey + "");
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);

    }

    private void updateTopicProcessInstance(WebContext cont)
            throws ServerException, SkipTemplateException {
        // Builds the process-only edit form for a topic: same rights and process selection as
        // updateTopic, plus the current state's name and the milestone flag.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int parentKey = 0;
        Topic topic = computeTopic(cont, fs, user);
        ProjectPath pp = new ProjectPath(company, user, topic);
        int udaSet = 1;
        // -999 marks a topic with no process instance; 0 for the state means the instance has no
        // current state.
        int pInstanceKey = topic.getTopicBase().getProcessInstanceKey();
        int sInstanceKey = topic.getTopicBase().getStateInstanceKey();
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(pp.getProject(), user,
                topic.getTopicBase(), false);

        if (!pp.canManage() && !isInCharge) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project topic"
                    + pp.getProjObjKey());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);

        KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
        List knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase());
        cont.put("treeRoot", tr);
        cont.put("knowledgeKeyList", knowledgeKeyList);

        if (pp.getProjObjKey() != pp.getObjKey()) {
            parentKey = topic.getTopicObjKey();
        } else {
            parentKey = pp.getProjObjKey();
        }
        // The process data is filled only when the topic has an instance, with the same rules as
        // updateTopic, including 0 counted as unset for process keys.
        if (pInstanceKey != -999) {
            ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company
                    .getCompanyKey(), pInstanceKey);
            StateInstance sInstance = null;
            if (sInstanceKey != 0) {
                sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),
                        sInstanceKey);
                boolean isOwnerColumnEditable = _taskFlowIF.isOwnerColumnEditable(company
                                .getCompanyKey(),
                        pInstance.getProcessKey(), sInstance.getStateKey());
                // siName shows the current state's name, which the general edit form does not
                // show.
                cont.put("siName", sInstance.getStateInstanceName());
                cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
                cont.put("process_key", topic.getTopicBase().getProcessKey());
                cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(
                        pInstanceKey, sInstanceKey));

            } else {

                boolean repeat = false;
                int oldProcessKey = topic.getTopicBase().getProcessKey();
                int processKey = fs.getInt("process_key", -999);
                List<ProjProcess> projprocesses = pp.getProject().getProjProcesses(
                        udaSet);
                List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
                if (processKey == -999 || processKey == 0) {
                    if (oldProcessKey == -999 || oldProcessKey == 0) {

                        processKey = _taskFlowIF.loadDefaultProcessKey(company
                                        .getCompanyKey(),
                                pp.getProjObjKey(), udaSet);

                    } else {
                        processKey = oldProcessKey;

                    }
                }
                for (ProjProcess projprocess : projprocesses) {
                    if (pInstance != null
                            && projprocess.getProcessKey()
                            == pInstance.getProcessKey()) {
                        repeat = true;
                    }
                    processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                            projprocess.getProcessKey()));
                }
                fs.put("process_key", processKey + "");
                cont.put("oldProcessKey", oldProcessKey);
                cont.put("process_key", processKey);
                List<StateTransitionInstance> list = _taskFlowIF
                        .loadStateTransitionInstances(pInstanceKey, 0);
                if (list.size() == 0) {
                    cont.put("instance", "N");
                    cont.put("transitions", _taskFlowIF.loadStateTransitions(company
                                    .getCompanyKey(),
                            processKey, 0));
                } else {
                    cont.put("instance", "Y");
                    cont.put("transitions", list);
                }
                if (pInstance != null && !repeat) {
                    processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                            pInstance.getProcessKey()));
                }

                cont.put("processList", processes);
            }
            cont.put("sInstanceKey", sInstanceKey);

        }
        // The milestone flag is put into fs before toFormSetting, so the form has it whatever that
        // copy writes.
        fs.put("is_milestone_flag", topic.getTopicBase().getIsMilestoneFlag());
        cont.put("pInstanceKey", pInstanceKey);

        cont.put("EditTopic", topic);
        cont.put("parent_obj_key", parentKey);
        cont.put("action", "p_update_topic_process");
        cont.put("IsInCharge", isInCharge);

        topic.getTopicBase().toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_update_topic_process");
    }

    private void doUpdateTopicProcessInstance(WebContext cont)
            throws ServerException, SkipTemplateException {
        // Any cancel parameter forwards to display without saving.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Topic topic = computeTopic(cont, fs, user);
        TopicBase topicbase = topic.getTopicBase();

        ProjectPath pp = new ProjectPath(company, user, topic);
        Project proj = pp.getProject();
        int udaSet = 1;
        int pInstanceKey = topicbase.getProcessInstanceKey();
        int sInstanceKey = topicbase.getStateInstanceKey();
        boolean isInCharge = _taskFlowIF.isInChargeOfTheObject(pp.getProject(), user,
                topic.getTopicBase(), false);

        if (!pp.canManage() && !isInCharge) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project topic "
                    + pp.getProjObjKey());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);

        try {
            // The update uses an overload with several boolean flags; success drops resource data
            // when the resource module is on, and always drops the project cache.
            topicIF.updateTopic(user, company, pp.getProject(), topic.getTopicBase(),
                    false, fs, false, true, false);
            // Both the module and project resource settings must be enabled for resource usages
            // and estimates to be reset.
            if (company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
                topic = topicIF.getTopic(company, topic.getTopicObjKey());
                resourceIF.releaseResourceUsagesByTopic(company, topic.getTopicObjKey());
                resourceIF.removeResourceEstimateCache(company, pp.getProject(), topic.getTopicObjKey());
            }
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());
        } catch (ValidationException ve) {
            // The error path rebuilds the process form; here only -999 counts as an unset process
            // key.
            KnowledgeRoot tr = knowledgeIF.getKnowledgeRoot(company);
            List knowledgeKeyList = getKnowledgeKeyList(pp, topic.getTopicBase());
            if (pInstanceKey != -999) {
                ProcessInstance pInstance = _taskFlowIF.loadProcessInstance(company
                        .getCompanyKey(), pInstanceKey);
                StateInstance sInstance = null;
                if (sInstanceKey != 0) {
                    sInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),
                            sInstanceKey);
                    boolean isOwnerColumnEditable = _taskFlowIF
                            .isOwnerColumnEditable(company.getCompanyKey(),
                                    pInstance.getProcessKey(), sInstance.getStateKey());
                    cont.put("siName", sInstance.getStateInstanceName());
                    cont.put("isOwnerColumnEditable", isOwnerColumnEditable);
                    cont.put("process_key", topic.getTopicBase().getProcessKey());
                    cont.put("transitions", _taskFlowIF.loadStateTransitionInstances(
                            pInstanceKey, sInstanceKey));
                } else {
                    boolean repeat = false;
                    int oldProcessKey = topic.getTopicBase().getProcessKey();
                    int processKey = fs.getInt("process_key", -999);
                    List<ProjProcess> projprocesses = pp.getProject().getProjProcesses(
                            udaSet);
                    List<com.fenmetia.tm.data.Process> processes = new ArrayList<>();
                    if (processKey == -999) {
                        if (oldProcessKey == -999) {
                            processKey = _taskFlowIF.loadDefaultProcessKey(company
                                            .getCompanyKey(),
                                    pp.getProjObjKey(), udaSet);
                        } else {
                            processKey = oldProcessKey;
                        }
                    }
                    for (ProjProcess projprocess : projprocesses) {
                        if (pInstance != null
                                && projprocess.getProcessKey()
                                == pInstance.getProcessKey()) {
                            repeat = true;
                        }
                        processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                                projprocess.getProcessKey()));
                    }
                    fs.put("process_key", processKey + "");
                    cont.put("oldProcessKey", oldProcessKey);
                    cont.put("process_key", processKey);
                    List<StateTransitionInstance> list = _taskFlowIF
                            .loadStateTransitionInstances(pInstanceKey, 0);
                    if (list.size() == 0) {
                        cont.put("instance", "N");
                        cont.put("transitions", _taskFlowIF.loadStateTransitions(company
                                        .getCompanyKey(),
                                processKey, 0));
                    } else {
                        cont.put("instance", "Y");
                        cont.put("transitions", list);
                    }
                    if (pInstance != null && !repeat) {
                        processes.add(_taskFlowIF.loadProcess(company.getCompanyKey(),
                                pInstance.getProcessKey()));
                    }
                    cont.put("processList", processes);
                }
                cont.put("sInstanceKey", sInstanceKey);
            }
            cont.put("pInstanceKey", pInstanceKey);
            cont.put("treeRoot", tr);
            cont.put("knowledgeKeyList", knowledgeKeyList);

            cont.put("EditTopic", topic);
            List showTreeList = topicIF.showTreeListAvoidUnavailableTopics(company, pp,
                    topic.getTopicObjKey() + "", user, licenseIF.getLicenseKey(company));
            cont.put("allTopics", showTreeList);
            if (pp.getProject().getProjBase().checkTopicAccess()) {
                List team = pp.getProject().getProjTeam().getProjMembers();
                cont.put("ProjMembers", team);
            }
            cont.put("IsInCharge", isInCharge);

            cont.put("action", "p_update_topic_process");
            // The posted state, state instance and reply are written back into fs before it goes
            // to the form.
            fs.put("state_instance_key", fs.getValue("state_instance_key"));
            fs.put("state_key", fs.getValue("state_key"));
            fs.put("process_reply", fs.getValue("process_reply"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_update_topic_process");
            return;
        }

        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                String emailSubject = fs.getValue("subject", "");
                String emailContents = fs.getValue("email_contents", "");
                Topic newTopic = topicIF.getTopic(company, topic.getTopicObjKey());
                // Mail goes out only after a successful save, with type 3; failures are logged and
                // swallowed.
                _notifierIF.emailTopic(company, user, pp, newTopic, emailTo, emailSubject, emailContents, extraEmailTo,
                        3, hiddenExtraEmailTo,
                        TMWMUtil.getLanguage(cont));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for topic update");
            }
        }

        // at last
        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
        // The continue button follows the same archived and parent rule as doUpdateTopic.
        boolean isTopicArchived = fs.getValue("is_archived_flag", "N").equals("Y");
        boolean isParentProject = topic.getTopicBase().getParentObjKey()
                == topic.getTopicBase().getProjObjKey();

        String menuTag = isTopicArchived && isParentProject ? "p_view_task0" : "p_view_topic";
        String attributeName = isTopicArchived && isParentProject ? "pkey" : "objKey";
        String attributeValue = isTopicArchived ? topic.getTopicBase().getParentObjKey() + "" : topic.getTopicObjKey() + "";

        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, attributeName, attributeValue);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);

    }

    private void cacheProjMenu(WebContext cont) {
        // Marks the task list as the current menu for this domain in the session.
        Domain domain = TMWMUtil.getDomain(cont);
        session.setAttribute(cont, domain.getDomainID(), "menuTag", "p_view_task0");
        // Clearing docBase means isDocBase afterwards reads true only from the form.
        session.setAttribute(cont, domain.getDomainID(), "docBase", null);
    }

    private void batchEditTopic(WebContext cont)
            throws ServerException, SkipTemplateException {

        // Shows the quick edit grid for the topics selected in topicmove, needing manage or work
        // rights.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Work rights are enough to open the grid; doBatchEditTopic requires manage rights to
        // save.
        if (!pp.canManage() && !pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Quick Edit Topic:"
                    + pp.getProjObjKey());
        }
        ProjectBase projBase = pp.getProject().getProjBase();

        ValidationException ve = new ValidationException();

        // The selection is a comma list of topic keys.
        String topicKey = (String) fs.getValue("topicmove");
        List topicKeysList = CtuUtil.makeTokens(topicKey, ",");

        String topicLabel = null;
        if (projBase.getTopicLabel().length() == 0) {
            topicLabel = rb.getString("wm.label.topic");
        } else {
            topicLabel = projBase.getTopicLabel();
        }

        // An empty selection returns to the task list with a message naming the project's topic
        // label.
        if (topicKeysList == null || topicKeysList.size() < 1) {
            String msg = rb.getString("msg.validation.atLeast_select")
                    + topicLabel + " " + rb.getString("msg.validation.select_one_edit");
            ve.addMessage(msg);
            cont.put("isTaskManagementException", true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, "p_view_task0");
            return;
        }

        Project project = pp.getProject();

        // A null result from the bulk lookup is refused as invalid input.
        List<TopicBase> topicList = topicIF.getTopicsByTopicObjKeys(company.getCompanyKey(), topicKeysList);
        if (topicList == null) {
            throw new InvalidParameterServerException("ProjectPath not Catch Topic");
        }
        List<Integer> isInChargeList = _taskFlowIF.getIsInChargeList(project, user, topicList);

        // The selected topics and in-charge flags are kept in the session under the company's
        // domain ID as well as put into the context.
        session.setAttribute(cont, company.getDomainId(), "topicListBatchEditTopic", topicList);
        session.setAttribute(cont, company.getDomainId(), "isInChargeList", isInChargeList);
        // Projects that check topic access also get team members, subteams and a combined access
        // string per topic key, built by taskIF from the user, group and subteam lists.
        if (projBase.checkTopicAccess()) {
            List team = pp.getProject().getProjTeam().getProjMembers();
            List subteams = pp.getProject().getProjSubTeams();
            Map accessListByTopickMap = new HashMap();
            for (TopicBase topicBase : topicList) {
                String allAccessList = taskIF.getAllAccessList(topicBase.getAccessList(), topicBase.getUserGroupAccessList(), topicBase.getSubTeamAccessList(), "");
                accessListByTopickMap.put(topicBase.getTopicObjKey(), allAccessList);
            }
            cont.put("ProjMembers", team);
            cont.put("subteams", subteams);
            cont.put("accessListByTopicMap", accessListByTopickMap);
        }

        cont.put("selectTopic", topicList);
        cont.put("isInChargeList", isInChargeList);
        cont.put("SelectedUdaSet", 0);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_quick_update_topic");
    }

    private void doBatchEditTopic(WebContext cont)
            throws SkipTemplateException, ServerException {
        // Saves the quick edit grid; any validation error rebuilds the grid from topicmove and
        // shows the messages.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Saving needs manage rights, even though batchEditTopic lets users with work rights open
        // the grid.
        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot TopicWIF.doBatchEditTopic() " + pp.getProjObjKey());
        }

        try {
            // updateTopics reads every edited row from fs.
            topicIF.updateTopics(company, user, pp, fs);
        } catch (ValidationException ve) {
            // batchEditTopic is re-run with the same request, then the ignore-unique button flag
            // is echoed and the messages added.
            batchEditTopic(cont);
            if (fs.containsKey("showIgnoreUniqueBt")) {
                cont.put("showIgnoreUniqueBt", fs.getValue("showIgnoreUniqueBt"));
            }
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont, null, "p_view_task0", "p_quick_update_topic");
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.update_general");

        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_task0", "", "");
        TMWMUtil.setDisplay(cont, null, "p_view_task0", null);
    }

    private String parseDocCenterFolderAccessListName(Company company,
            String accessList, String userGroupAccessList, String orgAccessList)
            throws ServerException {
        // Turns a folder's access lists into one comma-joined string of display names. Example:
        // users "u1,u9" with u9 unknown, group "g1" active and organisations "*" gives the name of
        // u1 followed by the name of g1.
        CompanyOBS comOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
        // A user list of "*" returns an empty string at once, before groups or organisations are
        // read.
        if (accessList.equals("*")) {
            return "";
        }
        StringBuilder names = new StringBuilder();

        // User IDs are trimmed before lookup; IDs not found in the company organisation tree are
        // skipped.
        List<String> userIds = CtuUtil.makeTokens(accessList, ",");
        for (String userId : userIds) {
            UserBrief user = comOBS.getUserByUserID(userId.trim());
            if (user == null) {
                continue;
            }
            if (names.length() != 0) {
                names.append(",");
            }
            names.append(user.getDisplayName());
        }

        // Each group ID takes the name of the first matching group that is not suspended;
        // unmatched or suspended groups add nothing.
        List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
        List<UserGroup> groups = userIF.getUserGroups(company);
        for (String groupId : groupIds) {
            for (UserGroup userGroup : groups) {
                if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
                    if (names.length() != 0) {
                        names.append(",");
                    }
                    names.append(userGroup.getGroupName());
                    break;
                }
            }
        }

        // Organisation keys are added unless the list is "*"; each token is parsed with -1 as the
        // fallback.
        if (!orgAccessList.equals("*")) {
            List<String> orgKeys = CtuUtil
                    .makeTokens(orgAccessList, ",");
            for (String orgKeyStr : orgKeys) {
                // Organisations are looked up in the same company organisation tree as the users.
                int orgKey = TMServerUtil.parseInt(orgKeyStr, -1);
                Organization org = comOBS.getOrganization(orgKey);
                if (names.length() != 0) {
                    names.append(",");
                }

                names.append(org.getOrgBase().getName());
            }
        }
        return names.toString();
    }

    private String parseDocCenterFolderAccessList(Company company,
            String accessList, String userGroupAccessList) throws ServerException {
        // Cleans a folder's access lists into one comma string of IDs: users found in the OBS tree
        // that are neither archived nor suspended, then groups matched as in the name version.
        OBSRoot obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        StringBuilder ids = new StringBuilder();

        // Users are read from the OBS tree fetched with 0 as its second argument, unlike the name
        // version, which uses the company OBS.
        List<String> userIds = CtuUtil.makeTokens(accessList, ",");
        for (String userId : userIds) {
            UserBrief user = obsTree.getUserByUserID(userId.trim());
            // Skipped users add neither an ID nor a separator, so the result has no empty slots.
            if (user == null || user.isArchived() || user.isSuspended()) {
                continue;
            }
            if (ids.length() != 0) {
                ids.append(",");
            }
            ids.append(userId.trim());
        }

        // Groups are matched by ID to the first unsuspended group and written back as the group's
        // own ID.
        List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
        List<UserGroup> groups = userIF.getUserGroups(company);
        for (String groupId : groupIds) {
            for (UserGroup userGroup : groups) {
                if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
                    if (ids.length() != 0) {
                        ids.append(",");
                    }
                    ids.append(userGroup.getGroupID());
                    break;
                }
            }
        }
        return ids.toString();
    }

    protected void viewTopicLog(WebContext cont) throws ServerException {
        // Shows the change and trigger history of a topic as an ajax sub page.
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        // topicObjKey is required; the default -1 or an unknown key fails as an invalid topic key.
        int topicObjKey = fs.getInt("topicObjKey", -1);
        Topic topic = topicIF.getTopic(company, topicObjKey);
        if (topic == null) {
            throw new InvalidParameterServerException("invalid topic key");
        }
        // the path refuses a user who may not browse the topic's project or the topic itself
        new ProjectPath(company, user, topic);
        // The base is loaded again by key for the template, alongside the modification logs and
        // trigger logs for the same key.
        TopicBase tb = topicIF.getTopicBase(company.getCompanyKey(), topicObjKey);
        List<ModLog> modLogs = objIF.getModLogs(topicObjKey);
        List<TriggerLog> triggerLog = triggerIF.loadTriggerLogs(topicObjKey);

        cont.put("TopicBase", tb);
        cont.put("ModLogs", modLogs);
        cont.put("TriggerLogs", triggerLog);

        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_topic_log");

    }
}
