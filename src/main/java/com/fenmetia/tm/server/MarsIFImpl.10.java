/*
 * Builds and runs issue searches for a company user, then trims the results by role, project tree
 * access and ownership. queryMarsIssue turns FormSetting fields into an SQL fragment, picks a
 * query path by the user's roles, can add issues referenced from project objects, drops duplicates
 * by issue key, filters by knowledge type in memory, and ends in filterIssueByProject. That method
 * walks each issue's project tree chain and checks access on every node. filterActionByProject and
 * filterRelatedIssueBySecurity map their items to issues by key, drop archived issues, reuse the
 * issue filters, and map the surviving issues back to their items.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.google.common.collect.ArrayListMultimap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {
    static final Logger LOGGER;

    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    ProjectIF projectIF;
    @Autowired
    private DocDeliveryIF docDeliveryIF;

    /**
     * Runs the company-wide issue query and the referenced-issue query with the where fragments
     * built in this class.
     */
    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private DBUtil dbUtil;

    /**
     * Validation problems from every filter go into one ValidationException, which is thrown only
     * after all filters are built and before any query runs. query_type 1 turns on advanced
     * search, which adds the date, type, priority, manager, org, project and knowledge filters.
     * Summary, state, owner, issue type keys and the ignore-related filters always apply.
     */
    public List<Issue> queryMarsIssue(Company company, User user, FormSetting fs)
            throws ServerException, ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();

        ValidationException ve = new ValidationException();
        int queryType = fs.getInt("query_type", 0);
        // "N" (the default) keeps only unarchived issues and "A" keeps only archived ones. Any
        // other value adds no archive condition, so both kinds are returned.
        String isShowArchived = fs.getValue("isShowArchived", "N");
        boolean isAdvancedSearch = queryType == 1;
        boolean isSearchProjOnly = fs.getInt("isProjLimitSearch", 0) == 1;

        // The key only has to be present; its value is never read.
        boolean includeRelatedProjIssue = fs.containsKey("includeRelatedProjIssue");
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);

        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        StringBuilder extraWhere = new StringBuilder();

        if (isShowArchived.equalsIgnoreCase("N")) {
            extraWhere.append(" AND isu.is_archived_flag = 'N' ");
        } else if (isShowArchived.equalsIgnoreCase("A")) {
            extraWhere.append(" AND isu.is_archived_flag = 'Y' ");
        }

        // A company with none of the PM, AM or WM modules only sees issues whose root object key
        // is 0.
        if (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()) {
            extraWhere.append(" AND isu.root_obj_key = 0 ").append(" \n ");
        }

        // Missing or non-positive keys, including the default -1, add no condition.
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        if (issueTypeKey > 0) {
            extraWhere.append(" AND isu.issue_type = ").append(issueTypeKey);
        }

        String issue_type_keys = fs.getValue("issue_type_keys");
        // only comma separated numeric keys may go into the SQL
        if (!StringUtil.isBlank(issue_type_keys) && issue_type_keys.matches("[\\d\\s,]*")) {
            extraWhere.append(" AND isu.issue_type IN (").append(issue_type_keys).append(")");
        }

        // Leaves out the given issue and every issue already related to it. For key 42 this
        // appends "AND isu.issue_obj_key NOT IN (SELECT related_issue_obj_key FROM
        // related_issues_of_issue WHERE issue_obj_key = 42) AND isu.issue_obj_key <> 42". A
        // negative key adds nothing.
        if (fs.containsKey("ignoreRelatedIssueKey")) {
            int issueKey = fs.getInt("ignoreRelatedIssueKey", -1);
            if (issueKey >= 0) {
                extraWhere
                        .append(" AND isu.issue_obj_key NOT IN (" +
                                "SELECT related_issue_obj_key " +
                                "FROM related_issues_of_issue " +
                                "WHERE issue_obj_key = ")
                        .append(issueKey)
                        .append(")")
                        .append(" AND isu.issue_obj_key <> ").append(issueKey);
            }
        }

        // Each label is both a form field name and the matching column name. For date filters, the
        // field with the "_0" suffix is what tells whether that filter was filled in.
        final String summaryLabel = "summary";
        final String createdAtLabel = "created_at";
        final String issueTypeLabel = "issue_type";
        final String planFinishLabel = "plan_finish";
        final String actualFinishLabel = "actual_finish";
        final String priorityLabel = "priority";
        final String keyProjectsLabel = "keyProjects";
        final String knowledgesLabel = "knowledges";
        final String ownerKeyLabel = "owner_key";
        final String managerKeyLabel = "manager_key";
        final String ownerOrgKeyLabel = "owner_org_key";
        final String managerOrgKeyLabel = "manager_org_key";

        // Knowledge types never reach the SQL. They are matched in memory after the query, and
        // only in advanced search.
        List knowledgeList = CtuUtil.makeTokens(fs.getValue(knowledgesLabel), ",");
        int knowledgeListSize = knowledgeList.size();

        // Worked out before the query. It is only used when a supervisor or a user with external
        // directed orgs adds the org-based company query.
        Set allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);

        if (fs.containsKey(summaryLabel)) {
            // The docDeliveryIF helpers append their conditions to extraWhere on columns prefixed
            // with "isu." and record bad input in ve.
            docDeliveryIF.findMultiLikeString(summaryLabel, fs, ve, extraWhere, "isu.");
        }
        if (isAdvancedSearch && fs.containsKey(createdAtLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(createdAtLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(issueTypeLabel)) {
            docDeliveryIF.findMultiCompleteInteger(issueTypeLabel, fs, ve, extraWhere, "isu.");
        }
        if (isAdvancedSearch && fs.containsKey(planFinishLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(planFinishLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(actualFinishLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(actualFinishLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(priorityLabel)) {
            docDeliveryIF.findMultiCompleteInteger(priorityLabel, fs, ve, extraWhere, "isu.");
        }

        // State codes: 1 means no plain or workflow state, 2 means open (no terminate, rejected or
        // finish flag set), 3 means terminated or rejected, 4 means finished, and 5 matches state
        // or display names against state_extra. Any other value adds no condition.
        int state = fs.getInt("state", -1);
        if (state > 0) {
            if (state == 1) {
                extraWhere.append(
                        " AND ((isu.issue_state_key IS NULL OR isu.issue_state_key = 0) AND " +
                                "(isu.workflow_state_instance_key IS NULL OR isu.workflow_state_instance_key = 0)) \n");
            } else if (state == 2) {
                extraWhere.append(
                        " AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag <> 'Y') AND " +
                                "(s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag <> 'Y') AND " +
                                "(isd.is_finish_state_flag IS NULL OR isd.is_finish_state_flag <> 'Y') AND " +
                                "(s.is_finished_state_flag IS NULL OR s.is_finished_state_flag <> 'Y')) \n");
            } else if (state == 3) {
                extraWhere.append(" AND (isd.is_terminate_state_flag = 'Y' OR s.is_rejected_state_flag = 'Y') \n");
            } else if (state == 4) {
                extraWhere.append(" AND (isd.is_finish_state_flag = 'Y' OR s.is_finished_state_flag = 'Y') \n");
            } else if (state == 5) {
                // Choosing state 5 with a blank state_extra adds a validation message and marks
                // the field. The exception is thrown further down, once all filters are built.
                String stateExtra = fs.getValue("state_extra");
                if (stateExtra != null && stateExtra.trim().length() > 0) {
                    extraWhere.append(" AND ("); //start
                    extraWhere.append(dbUtil.genLIKECondition("isd.state_name", stateExtra));
                    extraWhere.append(" OR ");
                    extraWhere.append(dbUtil.genLIKECondition("s.display", stateExtra));
                    extraWhere.append(") \n"); //end
                } else {
                    ve.addMessage("state_extra", rb.getString("wm.label.states"), false,
                            rb.getString("msg.validation.not_empty_while_choose_others_states"));
                    fs.markLabel("state_extra");
                }
            }
        }

        // The owner filter applies in basic search too, while the manager filter below needs
        // advanced search. A key of 0 still counts because the test is >= 0.
        int ownerKey = fs.getInt(ownerKeyLabel, -1);
        if (ownerKey >= 0) {
            extraWhere.append(String.format(" AND (isu.owner = %d) \n", ownerKey));
        }
        // manager
        int managerKey = fs.getInt(managerKeyLabel, -1);
        if (isAdvancedSearch && managerKey >= 0) {
            extraWhere.append(String.format(" AND (isu.manager = %d) \n", managerKey));
        }

        // The org keys are split on commas and joined again, and they are only used if the raw
        // string is digits, spaces and commas. For example "3, 7" passes and matches owner org 3
        // or 7 through the ou alias.
        String ownerOrgKeyStr = fs.getValue(ownerOrgKeyLabel);
        if (isAdvancedSearch && ownerOrgKeyStr.trim().length() > 0) {
            List tokens = CtuUtil.makeTokens(ownerOrgKeyStr, ",");
            if (tokens.size() > 0 && ownerOrgKeyStr.matches("[\\d\\s,]*")) {
                extraWhere.append(" AND ("); //start
                extraWhere.append(" ou.org_obj_key ");
                extraWhere.append(" IN ("); //start
                extraWhere.append(CtuUtil.joinTokens(tokens, ","));
                extraWhere.append(")) \n"); //end
            }
        }

        // 管理者組織
        String managerOrgKeyStr = fs.getValue(managerOrgKeyLabel);
        if (isAdvancedSearch && managerOrgKeyStr.trim().length() > 0) {
            List tokens = CtuUtil.makeTokens(managerOrgKeyStr, ",");
            if (tokens.size() > 0 && managerOrgKeyStr.matches("[\\d\\s,]*")) {
                extraWhere.append(" AND ("); //start
                extraWhere.append(" mu.org_obj_key ");
                extraWhere.append(" IN ("); //start
                extraWhere.append(CtuUtil.joinTokens(tokens, ","));
                extraWhere.append(")) \n"); //end
            }
        }


        int rootObjKey = fs.getInt(keyProjectsLabel, -1);

        // The copy is taken before the project condition is added. The referenced-issue query
        // therefore shares every other filter, and it is later restricted by riow.root_obj_key
        // instead of isu.root_obj_key.
        StringBuilder extraWhereForReferencedIssuesTemp = new StringBuilder(extraWhere);
        // The project is limited only for a project-only search or an advanced search. A missing
        // keyProjects (-1) adds nothing.
        if ((isSearchProjOnly || isAdvancedSearch) && rootObjKey >= 0) {
            extraWhere.append(String.format(" AND (isu.root_obj_key = %d) \n", rootObjKey));
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // When "Y", the appended " AND 0=1" is always false. It is only passed to
        // getAllIssuesByUser, not to the company-wide queries.
        String workSheetExtraWhere = null;
        String noWorSheetIssueFlag = fs.getValue("no_worksheet_issue", "N");
        if ("Y".equalsIgnoreCase(noWorSheetIssueFlag)) {
            workSheetExtraWhere = " AND 0=1";
        }
        // Passed through unchanged to the queries, with "-1" when absent.
        String latest = fs.getValue("latest", "-1");

        LOGGER.info("queryMarsIssue start...");
        long start = System.currentTimeMillis();

        List resultList;
        // super_user and mars_admin get one company-wide query with the form filters only.
        // Everyone else gets getAllIssuesByUser. A supervisor or a user with external directed
        // orgs also gets a company-wide query limited to visibility other than 'C' and to
        // manageable orgs. That query is built by appending to extraWhere after the first call, so
        // the first call never sees these conditions.
        if (!user.hasRole("super_user") && !user.hasRole("mars_admin")) {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), workSheetExtraWhere, latest);
                if (allChildOrgKeyList.size() > 0) {
                    extraWhere.append(" AND isu.visibility <> 'C' \n");
                    // %1$s reuses the same key list for the owner, manager and aouorg org columns.
                    extraWhere.append(String.format(" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n", CtuUtil.joinTokens(allChildOrgKeyList, ",")));
                    resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
                            new Literal(extraWhere.toString()), latest));
                }
            } else {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), workSheetExtraWhere, latest);
            }
        } else {
            resultList = MarsDao.findIssuesByCompany(company.getCompanyKey(),
                    new Literal(extraWhere.toString()), latest);
        }
        long end = System.currentTimeMillis();
        LOGGER.info("query took: {} ms", end - start);

        // The referenced issues are added to the same list, so the de-duplication below also
        // covers them.
        if (includeRelatedProjIssue) {
            // 加其他專案物件 referenced 過的 issue
            resultList.addAll(MarsDao.findReferencedIssues(new Literal(
                    extraWhereForReferencedIssue(company, user, rootObjKey, extraWhereForReferencedIssuesTemp)
                            .toString())));
        }

        // Keying by issue object key removes duplicates across the queries, and a later copy
        // replaces an earlier one. The HashMap does not keep the query order.
        Map resultMap = new HashMap();
        for (Iterator iterator = resultList.iterator(); iterator.hasNext(); ) {
            Issue issue = (Issue) iterator.next();
            // An issue is kept if any of its comma-separated knowledge types is among the
            // requested ones. For example, with "A,B" requested, an issue with "C,B" stays and one
            // with "C" is skipped.
            if (isAdvancedSearch && knowledgeListSize > 0) {
                List issueKnowledgieList = CtuUtil.makeTokens(issue.getKnowledgeType(), ",");
                boolean isExisted = false;
                for (Iterator it = issueKnowledgieList.iterator(); it.hasNext(); ) {
                    String issueKnowledge = (String) it.next();
                    if (knowledgeList.contains(issueKnowledge)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    continue;
                }
            }

            resultMap.put(issue.getIssueObjKey(), issue);
        }

        return filterIssueByProject(company, user, resultMap.values());
    }

    /**
     * One memo map is shared by all issues in a call, so each task key is loaded from the project
     * at most once. Issues that pass keep their input order.
     */
    @Transactional
    public List<Issue> filterIssueByProject(Company company, User user, Collection<Issue> issueList) throws ServerException {
        Map memo = new HashMap();
        List result = new ArrayList();
        Iterator iterator = issueList.iterator();
        while (iterator.hasNext()) {
            Issue issue = (Issue) iterator.next();
            if (this.checkIssueBelongToWbsCanAccess(company, user, issue, (HashMap<Integer, TaskBase>) memo))
                result.add(issue);
        }
        return result;
    }

    /**
     * An empty input gives a new empty list, and admins get a copy of the input. Otherwise actions
     * are grouped by issue key and their issues are loaded. Issues are dropped unless their
     * archived flag is exactly "N", then run through filterIssueByProject, and the surviving
     * issues' actions are emitted grouped per issue. Actions whose issue is missing or archived
     * are dropped.
     */
    public List<Action> filterActionByProject(Company company, User user, Collection<Action> actionList) throws ServerException, ValidationException {
        if (actionList.isEmpty()) {
            return new ArrayList<>();
        }
        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(actionList);
        }

        ArrayListMultimap<Integer, Action> issueKeyToActions = ArrayListMultimap.create();
        actionList.forEach(v -> {
            issueKeyToActions.put(v.getIssueObjKey(), v);
        });

        Collection<Issue> rawIssues = findIssuesByIssueObjKeys(company.getCompanyKey(), issueKeyToActions.keySet()).stream()
                .filter(i -> "N".equals(i.getIsArchivedFlag())).collect(Collectors.toList());
        List<Issue> issueList = filterIssueByProject(company, user, rawIssues);
        List<Action> result = new ArrayList<>();
        issueList.forEach(i -> {
            result.addAll(issueKeyToActions.get(i.getIssueObjKey()));
        });
        return result;
    }

    /**
     * Parent type 1 always passes. Type 2 needs every topic in the chain to list the user, and
     * type 3 checks the task side. Any other parent type passes once the project has been loaded.
     * The project is looked up for every issue whose parent type is not 1.
     */
    private boolean checkIssueBelongToWbsCanAccess(Company company, User user, Issue issue, HashMap<Integer, TaskBase> memoTaskBase) throws ServerException {
        if (issue.getParentObjType() == 1)
            return true;
        int objKey = issue.getParentObjKey();
        Project project = this.projectIF.getProject(company, issue.getRootObjKey());
        TreeRoot treeRoot = project.getTreeRoot();

        if (issue.getParentObjType() == 2) {
            List chain = treeRoot.getTreeNodeChain(objKey);
            for (Iterator it = chain.iterator(); it.hasNext(); ) {
                TreeNode obj = (TreeNode) it.next();
                TopicBase topicBase = (TopicBase) obj.getValue();
                if (!topicBase.inAccessList(user)) {
                    return false;
                }
            }
        }
        if (issue.getParentObjType() == 3) {
            // In a two-tier project the chain nodes hold TaskBase. Any node that does not list the
            // user, or that is archived, denies access.
            if (project.getProjBase().isTwoTier()) {
                List chain = treeRoot.getTreeNodeChain(objKey);
                for (int i = 0; i < chain.size(); i++) {
                    TreeNode obj = (TreeNode) chain.get(i);
                    TaskBase taskBase = (TaskBase) obj.getValue();
                    if (!taskBase.inAccessList(user) || taskBase.isArchived())
                        return false;
                }
            } else {
                // HashMap.computeIfAbsent stores nothing when the lookup returns null, so a
                // missing task is looked up again for each issue and always denies access. A found
                // task must list the user, and then every topic up the chain from the task's
                // parent must list the user too.
                final TaskBase taskBase = memoTaskBase.computeIfAbsent(objKey, key -> project.getTaskByTaskObjKey(key));
                if (taskBase == null) {
                    return false;
                }
                if (!taskBase.inAccessList(user))
                    return false;
                objKey = taskBase.getParentObjKey();
                List chain = treeRoot.getTreeNodeChain(objKey);
                for (int i = 0; i < chain.size(); i++) {
                    TreeNode obj = (TreeNode) chain.get(i);
                    TopicBase topicBase = (TopicBase) obj.getValue();
                    if (!topicBase.inAccessList(user))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Admins get a copy of the input. Other users see an issue when they own or manage it or own
     * one of its actions. They also see it when they supervise an action owner and the issue is
     * not classified, when it is public and they are internal, or when they supervise its owner or
     * manager and it is not classified.
     */
    public List<Issue> filterIssueBySecurity(User user, Collection<Issue> issueList) {

        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(issueList);
        }

        List result = new ArrayList();
        for (Iterator iterator = issueList.iterator(); iterator.hasNext(); ) {
            Issue issue = (Issue) iterator.next();

            if (issue.getOwnerKey() == user.getUserKey() || issue.getManagerKey() == user.getUserKey()) {
                result.add(issue);
            } else {
                boolean canViewByAction = false;
                for (Iterator iterator2 = issue.getActions().iterator(); iterator2.hasNext(); ) {
                    Action action = (Action) iterator2.next();
                    if (action.getOwnerKey() == user.getUserKey()) {
                        canViewByAction = true;
                        break;
                    }
                    if (user.isSuperVisorOf(action.getOwnerKey()) && !issue.isClassified()) {
                        canViewByAction = true;
                        break;
                    }
                }
                if (canViewByAction) {
                    result.add(issue);
                } else if (issue.isPublic() && user.isInternal()) {
                    result.add(issue);
                } else {
                    boolean isSuperVisor = user.isSuperVisorOf(issue.getOwnerKey()) || user.isSuperVisorOf(issue.getManagerKey());
                    if (isSuperVisor && !issue.isClassified()) {
                        result.add(issue);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The map is keyed by issue object key, so related issues that share a key collapse to the
     * last one, and only that one can be returned. The company comes from the user, not from a
     * Company argument.
     */
    public List<RelatedIssue> filterRelatedIssueBySecurity(User user, Collection<RelatedIssue> relatedIssueList) throws ServerException {

        if (relatedIssueList.isEmpty()) {
            return new ArrayList<>();
        }

        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(relatedIssueList);
        }

        Map<Integer, RelatedIssue> keyToRelatedIssue = new HashMap<>();
        relatedIssueList.forEach(ri -> keyToRelatedIssue.put(ri.getIssueObjKey(), ri));

        // Only issues whose archived flag is exactly "N" go on to the security filter, so archived
        // or missing issues drop their related entries.
        Collection<Issue> rawIssues = findIssuesByIssueObjKeys(user.getCompanyKey(), keyToRelatedIssue.keySet()).stream()
                .filter(i -> "N".equals(i.getIsArchivedFlag())).collect(Collectors.toList());
        List<Issue> issueList = filterIssueBySecurity(user, rawIssues);

        List<RelatedIssue> result = new ArrayList<>();
        for (Issue issue : issueList) {
            result.add(keyToRelatedIssue.get(issue.getIssueObjKey()));
        }

        return result;
    }

    /**
     * Builds "AND riow.obj_key IN (...)" over the project root key plus the keys of every work
     * package the user may see. It then appends the riow.root_obj_key condition to the caller's
     * builder, which is changed in place, and copies that builder after the IN clause.
     */
    private StringBuilder extraWhereForReferencedIssue(Company company, User user, int rootObjKey,
                                                       StringBuilder extraWhereForReferencedIssuesTemp) throws ServerException {
        Project proj = projectIF.getProject(company, rootObjKey);

        // 取出用戶有權限檢視範圍內的所有計畫工作包
        List allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(proj, user, false, false, false, true);

        List wbsPointList = new ArrayList();
        // The root key goes first, so the IN list is never empty even when the user can see no
        // work packages.
        wbsPointList.add(rootObjKey);
        for (Iterator iterator = allSpecWorkPackageList.iterator(); iterator.hasNext(); ) {
            WorkPackage workPackage = (WorkPackage) iterator.next();
            wbsPointList.add(workPackage.getWorkPackageKey());
        }

        StringBuilder extraWhereForReferencedIssues = new StringBuilder();
        extraWhereForReferencedIssues.append(" AND riow.obj_key ").append(dbUtil.genInClause(wbsPointList, false));

        extraWhereForReferencedIssuesTemp
                .append(String.format(" AND (riow.root_obj_key = %d) \n", rootObjKey));
        extraWhereForReferencedIssues.append(extraWhereForReferencedIssuesTemp);

        return extraWhereForReferencedIssues;
    }
}
