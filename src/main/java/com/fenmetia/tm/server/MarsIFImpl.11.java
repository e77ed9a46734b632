/*
 * Builds SQL filter fragments from submitted form settings and passes them to MarsDao to fetch
 * issues and actions, scoping the results by the caller's roles and the organisation keys they
 * manage. The two query methods share one flow: first gather every validation error into a single
 * ValidationException and throw it before any database call. Then pick a lookup by role:
 * super_user or mars_admin query the whole company, supervisors get their own records plus those
 * of the orgs from getUserCanManageOrgKeys, and everyone else gets only their own. The other
 * methods are thin DAO delegates, helpers that index issues and actions by key, and transactional
 * writes.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.MultiValueMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

    /**
     * Supplies the company's OBS organisation tree, which the org-key helpers use to expand an org
     * key into all of its descendants.
     */
    @Autowired private ResourceIF resourceIF;
    /**
     * Its find* helpers get the form, the shared ValidationException, the WHERE builder and a
     * column prefix, so one call can both add a condition and report a bad field.
     */
    @Autowired private DocDeliveryIF docDeliveryIF;
    /**
     * Every read and write goes through this DAO; extra SQL conditions are always wrapped in a
     * Literal before being handed over.
     */
    @Autowired private MarsDaoIF MarsDao;
    /**
     * In this class it is used only to build the LIKE conditions for the other-states action
     * filter.
     */
    @Autowired private DBUtil dbUtil;

    /**
     * Returns the non-archived issues of one project, filtered by issue type, created and
     * actual-finish date ranges and selected orgs. Which lookups run depends on the user's roles;
     * for supervisors the user lookup and the managed-org lookup are concatenated into one
     * collection.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Issue> queryProjectDashboardMarsIssue(Company company, int projObjKey, User user, FormSetting fs) throws ServerException, ValidationException {
        // Errors from the helpers collect here and are thrown together once all filters are
        // parsed, so the user sees every bad field at once.
        ValidationException ve = new ValidationException();

        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        Collection<Issue> resultList = null;

        // Computed before the role check, although only the supervisor branch reads it.
        Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);
        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();

        StringBuilder extraWhere = new StringBuilder();

        // Every fragment starts with AND, so the builder can be appended after the DAO's own WHERE
        // conditions in any order.
        extraWhere.append(" AND isu.is_archived_flag = 'N'");

        String issue_type = "issue_type";
        String created_at = "created_at";
        String actual_finish = "actual_finish";
        String org_key = "org_select";

        if (fs.containsKey(issue_type)) {
            docDeliveryIF.findMultiCompleteInteger(issue_type, fs, ve, extraWhere, "isu.");
        }
        // A date range filter is applied only when its first range field, the key plus _0, is
        // present in the form; the helper reads the rest of the range itself.
        if (fs.containsKey(created_at + "_0")) {
            docDeliveryIF.findTimeStampDate(created_at, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (fs.containsKey(actual_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(actual_finish, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        // The project restriction is always added, so every branch below stays inside the one
        // project.
        extraWhere.append(" AND (isu.root_obj_key = ").append(projObjKey).append(") \n");

        // A blank selection skips the org filter entirely.
        String selectedOrgKey = fs.getValue(org_key);
        if (selectedOrgKey.trim().length() > 0) {
            List<String> orgKeyList = new ArrayList<>();
            // only numeric org keys are put into the query
            for (String orgKeyStr : (List<String>) CtuUtil.makeTokens(selectedOrgKey, ",")) {
                try {
                    // Re-formatting through parseInt normalises each token, e.g. " 007" becomes
                    // "7", and a token like "x" is dropped, so "1, x,3" yields IN (1,3).
                    orgKeyList.add(String.valueOf(Integer.parseInt(orgKeyStr.trim())));
                } catch (Exception e) {
                }
            }
            // If every token was rejected, no clause is added at all rather than an empty IN list.
            if (orgKeyList.size() > 0) {
                extraWhere.append(" AND (");
                extraWhere.append(" ou.org_obj_key ");
                extraWhere.append(" IN (");
                extraWhere.append(CtuUtil.joinTokens(orgKeyList, ","));
                extraWhere.append(")) \n");
            }

        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Admin roles get every matching issue in the company, with no user or org restriction.
        if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
            resultList = MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(extraWhere.toString()), "-1");
        } else {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, "-1");
                // The visibility and org conditions are appended after the user lookup has already
                // taken its string, so they narrow only the second query; an empty org set skips
                // it.
                if (allChildOrgKeyList.size() > 0) {
                    extraWhere.append(" AND isu.visibility <> 'C' \n");
                    extraWhere.append(" AND (ouorg.org_obj_key IN (")
                            .append(CtuUtil.joinTokens(allChildOrgKeyList, ",")).append(")) \n");
                    resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
                            new Literal(extraWhere.toString()), "-1"));
                }

            } else {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, "-1");
            }
        }
        return resultList;
    }

    @Override
    public List<Issue> findIssues(final int companyKey, final IssueQuery query) {
        return MarsDao.findIssues(companyKey, query);
    }

    /**
     * Issues are loaded by key alone and then filtered in memory, so keys that belong to another
     * company are dropped silently.
     */
    @Override
    public List<Issue> findIssuesByIssueObjKeys(final int companyKey, final Set<Integer> issueObjKeys) {
        return MarsDao.loadIssues(issueObjKeys)
                .stream()
                .filter(issue -> issue.getCompanyKey() == companyKey).collect(Collectors.toList());
    }

    /**
     * Adds only non-archived issues of the given type to whatever the DAO matches on root and
     * parent key.
     */
    public List<Issue> findNonArchivedIssuesByParentObjKey(int rootObjKey, int parent_obj_key, int issueTypeKey) {
        return MarsDao.loadIssuesByParentKey(rootObjKey, parent_obj_key, new Literal(
                " AND isu.issue_type = " + issueTypeKey + " AND isu.is_archived_flag = 'N' "));
    }

    @Override
    public List<Issue> getAllIssuesInProject(int companyKey, int projectKey) {
        return MarsDao.findIssuesByProjectKey(companyKey, projectKey);
    }

    @Override
    public List<Issue> getAllIssuesByCompanyKey(int companyKey) {
        // A non-positive company key returns an empty list without touching the database.
        if (companyKey <= 0) {
            return new ArrayList<Issue>();
        }
        return MarsDao.findIssuesByCompany(companyKey, new Literal(" AND isu.is_archived_flag = 'N'"), "-1");
    }

    /**
     * Searches actions (alias a) joined to their issue (alias isu). Summary, state and owner
     * filters always apply, while the created, plan-finish and actual-finish dates, the key
     * project and the owner orgs apply only when isAdvancedSearch is true. Results are scoped by
     * role like the issue query, merged by action key, and passed through filterActionByProject.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Action> queryMarsAction(Company company, User user, FormSetting fs, boolean isAdvancedSearch) throws ServerException, ValidationException {
        String keyword;
        List<Action> resultList = new ArrayList<Action>();
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        StringBuilder extraWhere = new StringBuilder();

        String summary = "summary";
        String created_at = "created_at";
        String plan_finish = "plan_finish";
        String actual_finish = "actual_finish";
        String keyProjects = "keyProjects";
        String act_owner = "owner_key";
        String act_org = "owner_org_key";

        Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);

        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        // With none of the PM, AM or WM modules, only actions whose issue has root_obj_key 0 are
        // returned.
        if (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()) {
            extraWhere.append(" AND isu.root_obj_key = 0 ").append(" \n ");
        }

        if (fs.containsKey(summary)) {
            docDeliveryIF.findMultiLikeString(summary, fs, ve, extraWhere, "a.");
        }
        if (isAdvancedSearch && fs.containsKey(created_at + "_0")) {
            docDeliveryIF.findTimeStampDate(created_at, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        // A missing or non-positive state means no state filter; codes 1 to 5 pick one of the
        // branches below, and any higher code adds nothing.
        int state = fs.getInt("state", -1);
        if (state > 0) {
            if (state == 1) {
                // NEW
                extraWhere.append(" AND ((a.action_state_key IS NULL OR a.action_state_key = 0) AND (a.workflow_state_instance_key IS NULL OR a.workflow_state_instance_key = 0)) \n");
            }
            else if (state == 2) {
                // ON-GOING
                extraWhere.append(" AND ((asd.is_terminate_flag IS NULL OR asd.is_terminate_flag <> 'Y') AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag <> 'Y') AND (asd.is_finish_flag IS NULL OR asd.is_finish_flag <> 'Y') AND (s.is_finished_state_flag IS NULL OR s.is_finished_state_flag <> 'Y')) \n");
            }
            else if (state == 3) {
                // CANCELLED
                extraWhere.append(" AND (asd.is_terminate_flag = 'Y' OR s.is_rejected_state_flag = 'Y') \n");
            }
            else if (state == 4) {
                // FINISHED
                extraWhere.append(" AND (asd.is_finish_flag = 'Y' OR s.is_finished_state_flag = 'Y') \n");
            }
            else if (state == 5) {
                // OTHER-STATES
                keyword = fs.getValue("state_extra");
                // A blank state_extra under code 5 records a validation message and marks the
                // field, so the whole search fails before any query runs.
                if (keyword != null && keyword.trim().length() > 0) {
                    extraWhere.append(" AND (");
                    extraWhere.append(dbUtil.genLIKECondition("asd.state_name", keyword));
                    extraWhere.append(" OR ");
                    extraWhere.append(dbUtil.genLIKECondition("s.display", keyword));
                    extraWhere.append(") \n");
                } else {
                    ve.addMessage("state_extra", rb.getString("wm.label.states"), false,
                            rb.getString("msg.validation.not_empty_while_choose_others_states"));
                    fs.markLabel("state_extra");
                }
            }
        }
        if (isAdvancedSearch && fs.containsKey(plan_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(plan_finish, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        if (isAdvancedSearch && fs.containsKey(actual_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(actual_finish, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        int keyProjectsKey = fs.getInt(keyProjects, -1);
        // Zero is accepted as a project key, since only the -1 default skips this filter.
        if (isAdvancedSearch && keyProjectsKey >= 0) {
            extraWhere.append(String.format(" AND (isu.root_obj_key = %d) \n", keyProjectsKey));
        }
        int ownerKey = fs.getInt(act_owner, -1);
        // Unlike the org filter, the owner filter also applies in simple search.
        if (ownerKey >= 0) {
            extraWhere.append(String.format(" AND (a.owner = %d) \n", ownerKey));
        }
        // Each parsed key is added with a leading comma, e.g. ",4,9", which deleteCharAt(0) later
        // turns into "4,9".
        StringBuilder act_org_key = new StringBuilder();
        List<String> ownerOrgKeys = CtuUtil.makeTokens(fs.getValue(act_org), ",");
        for (String ownerOrgKeyStr : ownerOrgKeys) {
            try {
                int orgKey = Integer.parseInt(ownerOrgKeyStr);
                act_org_key.append(",").append(orgKey);
            } catch (Exception e) {
                // non-numeric keys are skipped
            }
        }
        // Owner-org keys are parsed in every search but used only in advanced search; an empty
        // list adds nothing.
        if (isAdvancedSearch && act_org_key.length() > 0) {
            act_org_key.deleteCharAt(0);
            extraWhere.append(String.format(" AND (ou.org_obj_key in (%s)) \n", act_org_key.toString()));
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Admin roles query every action of the company with the built filters, bypassing user
        // scoping.
        if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
            resultList = MarsDao.findActionsByCompany(company.getCompanyKey(), new Literal(extraWhere.toString()));
        } else {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllActionsByUser(company, user, extraWhere.toString());
                if (allChildOrgKeyList.size() > 0) {
                    // The second lookup keeps only issues with visibility P or N and actions whose
                    // issue org is managed, or whose issue owner is a user in a managed org or is
                    // managed by one; %1$s is the company key and %2$s the org list, each reused.
                    extraWhere.append(" AND (isu.visibility = 'P' OR isu.visibility = 'N') \n");
                    extraWhere.append(String.format(" AND (ouorg.org_obj_key IN (%2$s) OR " +
                                    "a.issue_obj_key IN " +
                                    "(SELECT DISTINCT issue_obj_key FROM issue WHERE owner IN " +
                                    "(SELECT user_key FROM tm_user WHERE company_key = %1$s AND org_obj_key IN (%2$s) " +
                                    "OR manager IN " +
                                    "(SELECT user_key FROM tm_user WHERE company_key = %1$s AND org_obj_key IN (%2$s))))) \n",
                            company.getCompanyKey(), CtuUtil.joinTokens(allChildOrgKeyList, ",")));
                    resultList.addAll(
                            MarsDao.findActionsByCompany(company.getCompanyKey(), new Literal(extraWhere.toString())));
                }

            } else {
                resultList = getAllActionsByUser(company, user, extraWhere.toString());
            }
        }

        // Remove duplicate actions by action key
        Map<Integer, Action> resultMap = new HashMap<Integer, Action>();
        for (Action action : resultList) {
            // Later entries overwrite earlier ones with the same key, and the order of the
            // returned values follows the HashMap, not the query.
            resultMap.put(action.getActionObjKey(), action);
        }
        return filterActionByProject(company, user, resultMap.values());
    }

    /**
     * Returns the org keys a user may manage: their own org and all its descendants if they are a
     * supervisor, plus each extra directed org and its descendants. Example: a supervisor of org
     * 10 with child 11 and extra list "11,20" gets {10, 11, 20 and 20's descendants}; 11 is
     * already present, so it is not expanded again.
     */
    @Override
    public Set<Integer> getUserBriefCanManageOrgKeys(UserBrief userBrief, OBSRoot obsRoot) {
        Set<Integer> allChildOrgKeyList = new HashSet<>();
        if (userBrief.isOrgSupervisor()) {
            allChildOrgKeyList.add(userBrief.getOrgKey());
            List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(userBrief.getOrgKey());
            for (TreeNode childTreeNode : allChildTreeNode) {
                allChildOrgKeyList.add(childTreeNode.getNodeKey());
            }
        }
        List<String> extDirectOrgKeyList = CtuUtil.makeTokens(userBrief.getExtDirectedOrgList(), ",");
        for (String orgKeyStr : extDirectOrgKeyList) {
            int orgKey = -1;
            try {
                orgKey = Integer.parseInt(orgKeyStr);
            } catch (NumberFormatException e) {
                // invalid keys stay -1 and are skipped
            }
            // Tokens that fail to parse stay at -1, and negative keys are never added.
            if (orgKey >= 0) {
                if (!allChildOrgKeyList.contains(orgKey)) {
                    allChildOrgKeyList.add(orgKey);
                    List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(orgKey);
                    for (TreeNode childTreeNode : allChildTreeNode) {
                        allChildOrgKeyList.add(childTreeNode.getNodeKey());
                    }
                }
            }
        }
        return allChildOrgKeyList;
    }

    /**
     * Same rules as getUserBriefCanManageOrgKeys, applied to a full User; both versions must be
     * changed together to keep the scoping the same.
     */
    @Override
    public Set<Integer> getUserCanManageOrgKeys(User user, OBSRoot obsRoot) {
        Set<Integer> allChildOrgKeyList = new HashSet<>();
        if (user.isOrgSupervisor()) {
            allChildOrgKeyList.add(user.getOrgKey());
            List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(user.getOrgKey());
            for (TreeNode childTreeNode : allChildTreeNode) {
                allChildOrgKeyList.add(childTreeNode.getNodeKey());
            }
        }
        List<String> extDirectOrgKeyList = CtuUtil.makeTokens(user.getExtDirectedOrgList(), ",");
        for (String orgKeyStr : extDirectOrgKeyList) {
            int orgKey = -1;
            try {
                orgKey = Integer.parseInt(orgKeyStr);
            } catch (NumberFormatException e) {
                // invalid keys stay -1 and are skipped
            }
            if (orgKey >= 0) {
                if (!allChildOrgKeyList.contains(orgKey)) {
                    allChildOrgKeyList.add(orgKey);
                    List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(orgKey);
                    for (TreeNode childTreeNode : allChildTreeNode) {
                        allChildOrgKeyList.add(childTreeNode.getNodeKey());
                    }
                }
            }
        }
        return allChildOrgKeyList;
    }

    /**
     * The caller's string is passed through unchanged as the extra condition; a non-positive
     * company key returns an empty list.
     */
    @Override
    public List<Action> findActions(final int companyKey, final String extraWhere) {
        if (companyKey <= 0) {
            return new ArrayList<Action>();
        }
        return MarsDao.findActionsByCompany(companyKey, new Literal(extraWhere));
    }

    @Override
    public List<Action> getAllActionsByCompanyKey(final int companyKey) {
        if (companyKey <= 0) {
            return new ArrayList<Action>();
        }
        // An empty Literal adds no conditions, so every action of the company is returned.
        return MarsDao.findActionsByCompany(companyKey, new Literal(""));
    }

    @Override
    public List<Action> getAllActionsByUser(Company company, User user, final String extraWhere) {
        // The DAO restricts the result to the given user key within the company; extraWhere
        // narrows it further.
        return MarsDao.findActionsByUser(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere));
    }

    @Override
    public List<MarsModLog> getMarsModLogs(int marsObjKey) {
        return MarsDao.loadMarsModLogs(marsObjKey);
    }

    @Override
    @Transactional
    public int createMarsModLogs(int companyKey, int userKey, int marsObjKey, final CharSequence reason) {
        return MarsDao.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
    }

    @Override
    public Map<Integer, Issue> getIssueMapByObjKey(Collection<Issue> issueList) {
        Map<Integer, Issue> issueObjKeyMap = new HashMap<Integer, Issue>();
        if (issueList != null) {
            for (Issue issue : issueList) {
                if (issue != null) {
                    issueObjKeyMap.put(issue.getIssueObjKey(), issue);
                }
            }
        }
        return issueObjKeyMap;
    }

    // Several issues can share one parent key, so a multi-value map is used
    @Override
    public Map<Integer, List<Issue>> getIssueMapByParentKey(Collection<Issue> issueList) {
        // MultiValueMap keeps a collection of values per key, so siblings under one parent are all
        // kept; the raw map is returned as the declared list-valued map type.
        MultiValueMap issueParentKeyMap = new MultiValueMap();
        if (issueList != null) {
            for (Issue issue : issueList) {
                if (issue != null) {
                    issueParentKeyMap.put(issue.getParentObjKey(), issue);
                }
            }
        }
        return issueParentKeyMap;
    }

    @Override
    public Map<Integer, List<Action>> getActionMapByParentKey(Collection<Action> actionList) {
        // Actions are grouped by their issue key, so each issue maps to all of its actions.
        MultiValueMap actionParentKeyMap = new MultiValueMap();
        if (actionList != null) {
            for (Action action : actionList) {
                if (action != null) {
                    actionParentKeyMap.put(action.getIssueObjKey(), action);
                }
            }
        }
        return actionParentKeyMap;
    }

    @Override
    @Transactional
    public List<Integer> batchCreateIssueProcess(int issueTypeKey, List<String> processKeyList) {
        return MarsDao.batchCreateIssueProcess(issueTypeKey, processKeyList);
    }

    @Override
    @Transactional
    public void createDefaultProjIssueProcesses(int companyKey, int projObjKey) {
        MarsDao.createDefaultProjIssueProcesses(companyKey, projObjKey);
    }

    @Override
    @Transactional
    public void createDefaultWorkSheetIssueProcesses(int companyKey, int workSheetObjKey) {
        MarsDao.createDefaultProjIssueProcesses(companyKey, workSheetObjKey);
    }

    @Override
    @Transactional
    public void deleteIssueState(int stateKey) {
        MarsDao.deleteIssueState(stateKey);
    }

}
