package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF {
    @Autowired
    private VirtualSession session;
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private SPProjIF _spProjIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private TopicIF topicIF = null;
    @Autowired
    private TaskIF _taskIF = null;
    @Autowired
    private UserIF _userIF = null;
    @Autowired
    private GanttIF ganttIF = null;

    public int computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();

        int level = 1;
        int objKey = fs.getInt("objKey", project.getProjObjKey());
        // Without a level in the form, the selection comes from the current project path: 3 for a
        // task, 2 for a topic, otherwise 1 with the project key.
        if (fs.containsKey("level") == false) { // no level given, take it from the project path
            if (pp.getTask() != null) { // spec. work package
                level = 3;
                objKey = pp.getTask().getTaskObjKey();
            }
            else if (pp.getTopic() != null) { // spec. work package
                level = 2;
                objKey = pp.getTopic().getTopicObjKey();
            }
            else {
                objKey = pp.getProjObjKey();
            }
        }
        else { // build up pp from the given cmd
            // With a level given, the path is rebuilt from the form and cached, so later requests
            // start from this selection.
            level = fs.getInt("level", 1);
            if (level == 3) {
                Task task = _taskIF.computeTask(cont, session, fs);
                objKey = task.getTaskObjKey();
                pp = new ProjectPath(company, user, task);
            }
            else if (level == 2) {
                Topic topic = topicIF.computeTopic(cont, session, fs);
                objKey = topic.getTopicObjKey();
                pp = new ProjectPath(company, user, topic);
            }
            else {
                pp = new ProjectPath(company, user, project);
            }
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        WorkPackage wp1 = null;
        int tkey1 = fs.getInt("tkey1", -1);
        // A missing key (-1), a non-positive key or the project's own key means there is no branch
        // to toggle, and wp1 stays null.
        if (tkey1 > 0 && tkey1 != project.getProjObjKey()) {
            // A failing tree lookup is ignored here and falls back to the project's task lookup.
            // Only when both fail is the request rejected.
            try {
                wp1 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
            }
            catch (Exception e) {
            }
            if (wp1 == null) {
                wp1 = project.getTaskByTaskObjKey(tkey1);
            }
            if (wp1 == null) {
                throw
                    new InvalidParameterServerException(
                        "invalid work package key");
            }
        }
        computeTreeInfo(cont, pp, fs, wp1, level, objKey);
        return objKey;
    }

    @SuppressWarnings({ "squid:S3776", "squid:MethodCyclomaticComplexity", "unchecked" })
    public void computeTreeInfo(WebContext cont, ProjectPath pp, FormSetting fs, WorkPackage wp1, int level, int objKey)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        Project project = pp.getProject();
        TreeRoot treeRoot = project.getTreeRoot();

        WorkPackage wp = null;
        // A task path is used only in two-tier projects; otherwise the topic, if any, supplies the
        // work package.
        if (project.getProjBase().isTwoTier() && pp.getTask() != null) { // spec. work package
            wp = pp.getTask().getTaskBase();
        }
        else if (pp.getTopic() != null) { // spec. work package
            wp = pp.getTopic().getTopicBase();
        }

        // get the list for the tkey1-tkey2-pair
        boolean isPureDetailNoExpand = false;
        boolean showsAllWorkPackage = false;
        boolean isDetailWpExpand = true;

        List<String> tkey1List = (List<String>) session.getAttribute(cont, domain.getDomainID(), "tkey1List");
        if (tkey1List == null) {
            tkey1List = new LinkedList<String>();
        }
        List<String> tkey2List = (List<String>) session.getAttribute(cont, domain.getDomainID(), "tkey2List");
        if (tkey2List == null) {
            tkey2List = new LinkedList<String>();
        }

        // apply a pending direct-expand request from the session
        if (null != fs) {
            // Must run before the directExpand check further down, because it may put
            // "directExpand" into fs. It also resets the session flag, so a pending request fires
            // only once.
            checkCmdExtends(cont, fs, domain.getDomainID());
        }

        if (wp1 != null) {
            // wp1 toggles its own branch. If it is already expanded it is contracted, if it is the
            // focused detail key the focus is dropped, and otherwise it is expanded.
            if (tkey1List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                // contract the branch
                tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
            }
            else if (tkey2List.contains(String.valueOf(wp1.getWorkPackageKey()))) {
                // turn off detail/expand mode for the branch
                tkey2List.remove(String.valueOf(wp1.getWorkPackageKey()));
                // Keeps the block below from putting the same key straight back into tkey2List on
                // this request.
                isDetailWpExpand = false;
            }
            else {
                // expand the branch within the normal mode
                tkey1List.add(String.valueOf(wp1.getWorkPackageKey()));
            }
        }

        if (tkey2List.size() > 0 && wp != null) {
            // Only the first entry is read, because tkey2List holds at most the single focused key
            // once the block below has run. Entries are always written with String.valueOf, so
            // they parse as ints.
            int previousObjKey = Integer.parseInt(tkey2List.get(0));
            WorkPackage previousWorkPackage = null;
            try {
                previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
            }
            catch (Exception e) {
            }
            if (previousWorkPackage == null) {
                previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
            }

            // When the focus moves to a work package under a different parent, the previously
            // focused branch stays expanded in tkey1List, but only if it has children.
            if (previousWorkPackage != null &&
                previousWorkPackage.getWorkPackageParentKey() != wp.getWorkPackageParentKey()) {
                // keep the previously focused branch expanded in tkey1List when it has children
                boolean doesPreviousObjHasChidren = false;
                // Only cases 2 and 3 are cast to TopicBase and TaskBase. Any other type leaves the
                // flag false and adds nothing.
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
        if (fs != null && fs.containsKey("tkey") && isDetailWpExpand && wp != null) {
            // The focus list is replaced, not appended to, so it never holds more than one key.
            tkey2List.clear();
            tkey2List.add(String.valueOf(wp.getWorkPackageKey()));
        }

        // remove the work package key from the tkey1List when it is also in the tkey2List
        if (wp != null && tkey1List.contains("" + wp.getWorkPackageKey()) &&
            tkey2List.contains("" + wp.getWorkPackageKey())) {
            tkey1List.remove(String.valueOf(wp.getWorkPackageKey()));
        }

        // hasSubOnFocus drops the focus even if it was set just above.
        if (null != fs && fs.containsKey("hasSubOnFocus")) {
            tkey2List.clear();
        }
        if (wp != null && null != fs && fs.containsKey("directExpand")) {
            // Expands every node on the chain returned for wp, skipping keys already in either
            // list so that no key is added twice.
            List<TreeNode> parentKeyList = treeRoot.getTreeNodeChain(wp.getWorkPackageKey());
            for (Iterator<TreeNode> it = parentKeyList.iterator(); it.hasNext();) {
                TreeNode currentNode = it.next();
                int parentKey = currentNode.getNodeKey();
                if (!tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey))) {
                    tkey1List.add(String.valueOf(parentKey));
                }
            }
        }
        cont.put("ViewProject", project);
        cont.put("tkey1List", tkey1List);
        cont.put("tkey2List", tkey2List);
        cont.put("objSeqNoMap", project.getWbsCodeMap());

        // Both flags are always false in this method.
        List treeList =
            projectIF.getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, showsAllWorkPackage,
                                      "", user);

        cacheHierarchyTreeInfo(cont, project, level, objKey, tkey1List, tkey2List, treeList);
    }

    public void cacheHierarchyTreeInfo(WebContext cont, Project ViewProject, int level, int objKey, List tkey1List,
                                       List tkey2List, List treeList) {
        // save the tree info to the session
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "ViewProject", ViewProject);
        // Negative level or objKey values leave the earlier session values unchanged.
        if (level >= 0) {
            session.setAttribute(cont, domainID, "level", String.valueOf(level));
        }
        if (objKey >= 0) {
            session.setAttribute(cont, domainID, "SelectedObjKey", String.valueOf(objKey));
        }
        session.setAttribute(cont, domainID, "tkey1List", tkey1List);
        session.setAttribute(cont, domainID, "tkey2List", tkey2List);
        session.setAttribute(cont, domainID, "treeList", treeList);
        // Failures of the forward are ignored; the session attributes are already written by then.
        try {
            rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
        }
        catch (Exception e) {
        }
    }

    /**
     * Moves a pending direct-expand flag from the session into the form settings.
     */
    public void checkCmdExtends(WebContext cont, FormSetting fs, String domainID) {
        Boolean directExpandBoolean = (Boolean) session.getAttribute(cont, domainID, "ViewDirectExpand");
        // The null check prevents unboxing a missing attribute.
        if (directExpandBoolean != null && directExpandBoolean) {
            fs.put("directExpand", "true");
            session.setAttribute(cont, domainID, "ViewDirectExpand", false);
        }
    }

    public void viewProjSpProj(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = projectIF.computeProjOverview(cont, session);
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true); // info about the current project

        // set project version
        if (fs.containsKey("projVersion")) {
            // The path is rebuilt from the project key before the requested version is set, then
            // cached for later requests.
            pp = new ProjectPath(company, user, pp.getProjObjKey());
            pp.setCurrentProjVersion(cont, session, fs.getInt("projVersion", 0));
            ProjectPath.cacheProjectPath(cont, session, pp);
        }

        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // get the root of SpProjBase
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

        // get the first-tier of SpTaskBase
        List<SPTaskBase> firstTierSPTaskList =
            _spProjIF.getAllSPTaskByParentKey(company.getCompanyKey(), project.getProjObjKey(), projVersion);
        // sort the firstTierSPTaskList before showing
        SortUtil.sortTasksByDefault(project, firstTierSPTaskList, 0);

        // remove the archived record and calculate the sum for fund
        double govCommissionedFundTotal = 0;
        double govGrantsFundTotal = 0;
        double govOthersFundTotal = 0;
        double govOwnedFundTotal = 0;
        // Walk backwards so that removing entry i does not shift the entries still to be visited;
        // a forward loop would skip the element after each removal.
        for (int i = firstTierSPTaskList.size() - 1; i >= 0; i--) {
            SPTaskBase spTaskBase = firstTierSPTaskList.get(i);
            // Archived tasks are always dropped. When the project checks task access, non-managers
            // keep only the tasks whose access list includes them.
            if (spTaskBase.isArchived() ||
                (project.getProjBase().checkTaskAccess() && !pp.canManage() && !spTaskBase.inAccessList(user))) {
                firstTierSPTaskList.remove(i);
            }
            else {
                // calculate the sum for fund
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovCommissionedFund())) {
                    govCommissionedFundTotal += spTaskBase.getGovCommissionedFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovGrantsFund())) {
                    govGrantsFundTotal += spTaskBase.getGovGrantsFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovOthersFund())) {
                    govOthersFundTotal += spTaskBase.getGovOthersFund();
                }
                if (!_spProjIF.isNullSpValue(spTaskBase.getGovOwnedFund())) {
                    govOwnedFundTotal += spTaskBase.getGovOwnedFund();
                }
            }
        }

        cont.put("ViewProject", project);
        cont.put("spProjBase", spProjBase);
        // The archive hint is computed only for unsigned versions; signed versions put no value
        // into the context.
        if (!spProjBase.isVersionSigned()) {
            cont.put("isUnsignedSpPhaseReportShouldBeArchived",
                     _spProjIF.isUnsignedSpPhaseReportShouldBeArchived(latestFormalSpProjBase, spProjBase));
        }
        cont.put("firstTierSPTaskList", firstTierSPTaskList);
        cont.put("allSeqNoMap", project.getWbsCodeMap());
        cont.put("govCommissionedFundTotal", govCommissionedFundTotal);
        cont.put("govGrantsFundTotal", govGrantsFundTotal);
        cont.put("govOthersFundTotal", govOthersFundTotal);
        cont.put("govOwnedFundTotal", govOwnedFundTotal);

        // build the monthly data when the project date range is known
        CtuDate projRangeBeginDate = _spProjIF.getSpProjRangeStartDate(project.getProjBase());
        CtuDate projRangeEndDate = _spProjIF.getSpProjRangeEndDate(project.getProjBase());
        // Monthly data needs both range dates. If either is missing, none of the monthly maps are
        // put into the context.
        if (projRangeBeginDate != null && projRangeEndDate != null) {
            // get all the months from startTime to endTime
            List<CtuDate> spProjRangeDateList = _spProjIF.genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
            cont.put("spProjRangeDateList", spProjRangeDateList);

            // get the planned data inside the date range
            List<SCurveTaskData> scTaskDataList =
                ganttIF.getSCurveRawData(company, project, projRangeBeginDate, projRangeEndDate, false, false, true, 0,
                                         0, 3, 1, 0);
            // Only the first entry is read. Hidden points are skipped, and each remaining value is
            // keyed by its YYYYMMDD date.
            if (scTaskDataList != null && !scTaskDataList.isEmpty()) {
                // the first entry holds the planned data
                Map<Integer, Double> spWpPlanValueMap = new HashMap<Integer, Double>();
                SCurveTaskData scTaskData = scTaskDataList.get(0);
                List<SCurveDateAndValue> scDataList = scTaskData.getPlannedData();
                for (SCurveDateAndValue scData : scDataList) {
                    if (!scData.isShow()) {
                        continue;
                    }
                    spWpPlanValueMap.put(scData.getDate().getYYYYMMDD(), (double) scData.getValue());
                }
                cont.put("spWpPlanValueMap", spWpPlanValueMap);

                // This value is passed to the cumulative map as padding, so the plan curve's
                // cumulative totals include it.
                float planProgressCumulativePaddingValue = scTaskData.getActivePercentCompletionByActiveData();
                cont.put("spWpPlanValueCumulativeMap",
                         _spProjIF.getCumulativeMapByDate(spProjRangeDateList, spWpPlanValueMap,
                                                          Double.valueOf(planProgressCumulativePaddingValue)));
            }

            // get the progress report data
            if (!spProjRangeDateList.isEmpty()) {
                Map<Integer, Double> spAppropriatedProgressMap =
                    _spProjIF.getSpAppropriatedProgressReportMapByDate(project.getProjObjKey(), projVersion,
                                                                       spProjRangeDateList);
                cont.put("spAppropriatedProgressMap", spAppropriatedProgressMap);
                cont.put("spAppropriatedProgressCumulativeMap",
                         _spProjIF.getCumulativeMapByDate(spProjRangeDateList, spAppropriatedProgressMap, null));
            }
        }

        // get all the modification of current spProj
        cont.put("spProjModLogList", _spProjIF.getSpModLogs(project.getProjObjKey()));

        // get the creator of current project
        cont.put("projCreator", _userIF.getUserByUserKey(company, project.getProjBase().getCreatedBy()));

        cont.put("allProjVersionList", _spProjIF.getAllProjVersionByProjKey(project.getProjObjKey()));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", "p_view_sp_proj");
    }

    public void viewProjSpManpowerRequirementList(WebContext cont, @SuppressWarnings("rawtypes") FormSetting fs)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        // Callers may pass null, and the settings are then read from the request.
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        // Must run before objKey is used below. It returns the selected key and stores the tree
        // state in the session.
        int objKey = computeTreeInfo(cont, pp, fs);

        // get the show_all_sp_mr of current branch
        if (!fs.containsKey("show_all_sp_mr")) {
            String showAllSpMr =
                (String) session.getAttribute(cont, company.getDomainId(), "show_all_sp_mr");
            if (showAllSpMr != null) {
                fs.put("show_all_sp_mr", showAllSpMr);
            }
            else {
                fs.put("show_all_sp_mr", "N");
            }
        }
        session.setAttribute(cont, company.getDomainId(), "show_all_sp_mr",
                             fs.getValue("show_all_sp_mr", "N"));
        boolean isShowAllSpMrOnThisBranch = fs.getValue("show_all_sp_mr").equals("Y") ? true : false;

        // get the sort info from the session
        ListSortInfo listSortInfo = SortUtil.makeSessionSpMrSortInfo(cont, session);

        // The list is rebuilt only for a plain view. Sort and page requests reuse the list already
        // held by the session sort info.
        if ((fs.containsKey("sort_sp_mr") || fs.containsKey("page")) == false) { // no sorting or paging request
            List<SpManpowerRequirement> allSpMrList =
                _spProjIF.getAllSpManpowerRequirementByProjKey(project.getProjObjKey(), projVersion,
                                                               dp.getSpMrShowArchived());
            Map<Integer, List<SpManpowerRequirement>> spMrMapByParentKey =
                _spProjIF.getSpManpowerRequirementMapByParentKey(allSpMrList);

            List<SpManpowerRequirement> originalSpMrList = new ArrayList<SpManpowerRequirement>();
            if (isShowAllSpMrOnThisBranch) {
                // get all spec. WP on the current branch
                List<WorkPackage> allSpecWorkPackageList =
                    topicIF.getAllSpecWorkPackage(project, user, false, objKey, false, false, true, true);

                // collect the manpower requirements of the branch
                List<SpManpowerRequirement> childSpMrList = null;
                // Requirements stored under the project key are included only when the project
                // itself is selected.
                if (objKey == project.getProjObjKey() &&
                    (childSpMrList = spMrMapByParentKey.get(project.getProjObjKey())) != null) { // Project Level MR
                    originalSpMrList.addAll(childSpMrList);
                }
                for (WorkPackage childSpecWp : allSpecWorkPackageList) {
                    if ((childSpMrList = spMrMapByParentKey.get(childSpecWp.getWorkPackageKey())) != null) {
                        originalSpMrList.addAll(childSpMrList);
                    }
                }
            }
            else {
                // get the manpower requirements of the current work package
                List<SpManpowerRequirement> childSpMrList = spMrMapByParentKey.get(objKey);
                if (childSpMrList != null) {
                    originalSpMrList.addAll(childSpMrList);
                }
            }
            listSortInfo.setList(objKey, originalSpMrList, 0);
        }
        else {
            // -1 is passed when the parameter is absent.
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_mr", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        }

        // get all spec. WP from rootTreeNode of current project
        if (isShowAllSpMrOnThisBranch) {
            Map<Integer, List<WorkPackage>> allSpecWpLocationMap =
                topicIF.getAllSpecWorkPackageChainMapByObjKey(project, false, true);
            cont.put("allSpecWpLocationMap", allSpecWpLocationMap);
        }

        List<SpManpowerRequirement> resultSpMrList = listSortInfo.getList();
        double totalInvestedMonth = 0;

        // calculate the total invested month for current list
        // get the spModLogList for each spMr in current list
        List<SpModLog> spMrModLogList = new ArrayList<SpModLog>();
        for (SpManpowerRequirement spMr : resultSpMrList) {
            // Null-valued months are excluded from the total.
            if (!_spProjIF.isNullSpValue(spMr.getInvestedMonth())) {
                totalInvestedMonth += spMr.getInvestedMonth();
            }
            spMrModLogList.addAll(_spProjIF.getSpModLogs(spMr.getManpowerKey()));
        }
        // Logs of all listed requirements are merged first, then sorted together with
        // SpModLogComparator.
        Collections.sort(spMrModLogList, new SpModLogComparator());

        cont.put("totalInvestedMonth", totalInvestedMonth);
        cont.put("spMrModLogList", spMrModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_mr_list", "p_view_sp_mr_list");
    }

}
