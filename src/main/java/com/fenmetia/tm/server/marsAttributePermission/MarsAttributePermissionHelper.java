/*
 * Decides how one issue field is shown to a user for an action ("create", "view" or "edit"): as
 * editable, view-only, shown only when it has a value, hidden, or "" when nothing applies. Fixed
 * default tables cover attribute set 1 and attribute set 3. computeMarsAttributePermissionRole
 * turns the user, issue, project team and workflow to-do owners into role strings.
 * getMarsAttributePermission asks marsIF for the stored permission of each role and returns the
 * strongest. The three default maps are instance state that every lookup clears and refills, so a
 * map returned earlier changes when the next lookup runs on the same instance.
 */
package com.fenmetia.tm.server.marsAttributePermission;

import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskFlowIF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MarsAttributePermissionHelper {

    private static final Logger _cat = LoggerFactory.getLogger(MarsAttributePermissionHelper.class);

    /**
     * Ref numbers whose permission may be configured, one array per action and checked by the
     * isCanSetting methods. Each array holds exactly the keys its set method can write: twelve for
     * create, twenty-one for view and sixteen for edit.
     */
    public static final int[] biaCanSettingPermissionCreate = new int[]{6000, 6003, 6004, 6005, 6010, 6011, 6012, 6013, 6015, 6016, 6019, 6018};
    public static final int[] biaCanSettingPermissionView = new int[]{6027, 6000, 6001, 6002, 6003, 6004, 6005, 6006, 6007, 6010, 6011, 6012, 6025, 6013, 6015, 6016, 6019, 6018, 6031, 6034, 6035};
    public static final int[] biaCanSettingPermissionEdit = new int[]{6027, 6000, 6002, 6003, 6004, 6005, 6006, 6007, 6010, 6011, 6012, 6013, 6015, 6016, 6019, 6018};

    /**
     * Filled only by the set methods below; each call clears its map first, so the contents
     * reflect only the most recent call.
     */
    public Map<Integer, String> biaDefaultPermissionCreate;
    public Map<Integer, String> biaDefaultPermissionView;
    public Map<Integer, String> biaDefaultPermissionEdit;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * The maps start empty and stay empty until the matching set method runs.
     */
    public MarsAttributePermissionHelper() {
        biaDefaultPermissionCreate = new HashMap<>();
        biaDefaultPermissionView = new HashMap<>();
        biaDefaultPermissionEdit = new HashMap<>();
    }

    public boolean isCanSettingCreateOfBia(int biaRefNo) {
        // Linear scan of the array; true as soon as any element equals biaRefNo.
        return Arrays.stream(biaCanSettingPermissionCreate).filter(refNo -> refNo == biaRefNo).findAny().isPresent();
    }

    public boolean isCanSettingViewOfBia(int biaRefNo) {
        return Arrays.stream(biaCanSettingPermissionView).filter(refNo -> refNo == biaRefNo).findAny().isPresent();
    }

    public boolean isCanSettingEditOfBia(int biaRefNo) {
        return Arrays.stream(biaCanSettingPermissionEdit).filter(refNo -> refNo == biaRefNo).findAny().isPresent();
    }

    /**
     * Only the role "creator" gets entries, all "canEdit". Any other role leaves the map empty, so
     * a create lookup for it yields "". A null role throws NullPointerException from the String
     * switch.
     */
    public void setBiaDefaultPermissionCreate(String role) {
        biaDefaultPermissionCreate.clear();
        switch (role) {
            case "creator":
                biaDefaultPermissionCreate.put(6000, "canEdit");
                biaDefaultPermissionCreate.put(6003, "canEdit");
                biaDefaultPermissionCreate.put(6004, "canEdit");
                biaDefaultPermissionCreate.put(6005, "canEdit");
                biaDefaultPermissionCreate.put(6010, "canEdit");
                biaDefaultPermissionCreate.put(6011, "canEdit");
                biaDefaultPermissionCreate.put(6012, "canEdit");
                biaDefaultPermissionCreate.put(6013, "canEdit");
                biaDefaultPermissionCreate.put(6015, "canEdit");
                biaDefaultPermissionCreate.put(6016, "canEdit");
                biaDefaultPermissionCreate.put(6019, "canEdit");
                biaDefaultPermissionCreate.put(6018, "canEdit");
                break;
        }
    }

    /**
     * All entries are "canView". 6001 is added only for project type "p", so "p" gives 21 entries
     * and any other type gives 20. A null projType throws at the equals call.
     */
    public void setBiaDefaultPermissionView(String projType) {
        biaDefaultPermissionView.clear();
        biaDefaultPermissionView.put(6027, "canView");
        biaDefaultPermissionView.put(6000, "canView");
        if (projType.equals("p")) {
            biaDefaultPermissionView.put(6001, "canView");
        }
        biaDefaultPermissionView.put(6002, "canView");
        biaDefaultPermissionView.put(6003, "canView");
        biaDefaultPermissionView.put(6004, "canView");
        biaDefaultPermissionView.put(6005, "canView");
        biaDefaultPermissionView.put(6006, "canView");
        biaDefaultPermissionView.put(6007, "canView");
        biaDefaultPermissionView.put(6010, "canView");
        biaDefaultPermissionView.put(6011, "canView");
        biaDefaultPermissionView.put(6012, "canView");
        biaDefaultPermissionView.put(6025, "canView");
        biaDefaultPermissionView.put(6013, "canView");
        biaDefaultPermissionView.put(6015, "canView");
        biaDefaultPermissionView.put(6016, "canView");
        biaDefaultPermissionView.put(6019, "canView");
        biaDefaultPermissionView.put(6018, "canView");
        biaDefaultPermissionView.put(6031, "canView");
        biaDefaultPermissionView.put(6034, "canView");
        biaDefaultPermissionView.put(6035, "canView");
    }

    /**
     * "other" gets an empty map. "owner" and every other role get the same keys, except that 6000,
     * 6003, 6004, 6005, 6010 and 6011 are "canView" for owner and "canEdit" for the rest.
     * issueTypeProcessMode is read only outside the "other" case, so null is tolerated there.
     */
    public void setBiaDefaultPermissionEdit(String role, String issueTypeProcessMode) {
        biaDefaultPermissionEdit.clear();
        switch (role) {
            case "other":
                break;
            case "owner":
                biaDefaultPermissionEdit.put(6027, "canView");
                biaDefaultPermissionEdit.put(6002, "canView");
                biaDefaultPermissionEdit.put(6006, "canView");
                biaDefaultPermissionEdit.put(6007, "canView");
                biaDefaultPermissionEdit.put(6013, "canEdit");
                biaDefaultPermissionEdit.put(6015, "canEdit");
                biaDefaultPermissionEdit.put(6016, "canEdit");
                biaDefaultPermissionEdit.put(6019, "canEdit");
                // Mode "S" makes 6018 editable and "P" makes it view-only. Any other mode leaves
                // 6018 out, so the lookup returns "". Example: role "manager" with mode "X" gives
                // 15 entries instead of 16.
                if (issueTypeProcessMode.equals("S")) {
                    biaDefaultPermissionEdit.put(6018, "canEdit");
                } else if (issueTypeProcessMode.equals("P")) {
                    biaDefaultPermissionEdit.put(6018, "canView");
                }
                biaDefaultPermissionEdit.put(6000, "canView");
                biaDefaultPermissionEdit.put(6003, "canView");
                biaDefaultPermissionEdit.put(6004, "canView");
                biaDefaultPermissionEdit.put(6005, "canView");
                biaDefaultPermissionEdit.put(6010, "canView");
                biaDefaultPermissionEdit.put(6011, "canView");
                biaDefaultPermissionEdit.put(6012, "canEdit");
                break;
            default:
                biaDefaultPermissionEdit.put(6027, "canView");
                biaDefaultPermissionEdit.put(6002, "canView");
                biaDefaultPermissionEdit.put(6006, "canView");
                biaDefaultPermissionEdit.put(6007, "canView");
                biaDefaultPermissionEdit.put(6013, "canEdit");
                biaDefaultPermissionEdit.put(6015, "canEdit");
                biaDefaultPermissionEdit.put(6016, "canEdit");
                biaDefaultPermissionEdit.put(6019, "canEdit");
                if (issueTypeProcessMode.equals("S")) {
                    biaDefaultPermissionEdit.put(6018, "canEdit");
                } else if (issueTypeProcessMode.equals("P")) {
                    biaDefaultPermissionEdit.put(6018, "canView");
                }
                biaDefaultPermissionEdit.put(6000, "canEdit");
                biaDefaultPermissionEdit.put(6003, "canEdit");
                biaDefaultPermissionEdit.put(6004, "canEdit");
                biaDefaultPermissionEdit.put(6005, "canEdit");
                biaDefaultPermissionEdit.put(6010, "canEdit");
                biaDefaultPermissionEdit.put(6011, "canEdit");
                biaDefaultPermissionEdit.put(6012, "canEdit");
                break;
        }
    }

    /**
     * Returns the shared instance map itself, not a copy, so a later call rewrites what the caller
     * holds. An unrecognised action returns the fresh empty map. projType matters only for "view",
     * and role and mode only for "create" and "edit".
     */
    public Map<Integer, String> getDefaultMarsAttributePermissionForBia(String projType, String action, String role, String issueTypeProcessMode) {
        Map<Integer, String> result = new HashMap<>();
        switch (action) {
            case "create":
                setBiaDefaultPermissionCreate(role);
                result = biaDefaultPermissionCreate;
                break;
            case "view":
                setBiaDefaultPermissionView(projType);
                result = biaDefaultPermissionView;
                break;
            case "edit":
                setBiaDefaultPermissionEdit(role, issueTypeProcessMode);
                result = biaDefaultPermissionEdit;
                break;
        }
        return result;
    }

    /**
     * Builds one entry per ref number; duplicates collapse into one key. "view" always gives
     * "canView", "create" gives "canEdit" only to "creator", and "edit" gives "canEdit" to every
     * role except "other". An unknown action gives an empty map.
     */
    public Map<Integer, String> getDefaultMarsAttributePermissionForUda(List<Integer> refNoList, String action, String role) {
        Map<Integer, String> result = new HashMap<>();
        for (Integer refNo : refNoList) {
            switch (action) {
                case "create":
                    if (role.equals("creator")) {
                        result.put(refNo, "canEdit");
                    }
                    break;
                case "view":
                    result.put(refNo, "canView");
                    break;
                case "edit":
                    if (!role.equals("other")) {
                        result.put(refNo, "canEdit");
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Attribute set 1 uses the fixed per-ref-number tables and set 3 the uniform rule; every other
     * set returns "". Example: set 1, "edit", ref 6000 gives "canView" for "owner", "canEdit" for
     * "manager" and "" for "other".
     */
    public String getDefaultPermissionByField(int attrSet, String action, int refNo, String role, String projType, String issueTypeProcessMode) {
        if (attrSet == 1) {
            Map<Integer, String> defaultMarsAttributePermissionForBia = getDefaultMarsAttributePermissionForBia(projType, action, role, issueTypeProcessMode);
            if (defaultMarsAttributePermissionForBia.containsKey(refNo))
                return defaultMarsAttributePermissionForBia.get(refNo);
            else
                return "";
        } else if (attrSet == 3) {
            // Wraps the single ref number in a list to reuse the list-based builder.
            List<Integer> refNoList = new ArrayList<>();
            refNoList.add(refNo);
            Map<Integer, String> defaultMarsAttributePermissionForUda = getDefaultMarsAttributePermissionForUda(refNoList, action, role);
            if (defaultMarsAttributePermissionForUda.containsKey(refNo))
                return defaultMarsAttributePermissionForUda.get(refNo);
            else
                return "";
        } else
            return "";
    }

    /**
     * Collects every role the user holds on the issue. A user can hold several, such as superUser,
     * creator and owner together, which getMarsAttributePermission then merges.
     */
    public List<String> computeMarsAttributePermissionRole(User user, Issue issue) {
        List<String> permissionRoleList = new ArrayList<>();
        try {
            // Placeholder project that is only read when the issue is a project issue, where it is
            // replaced by the loaded project.
            Project proj = new Project();
            if (issue.isProjIssue()) {
                proj = projectIF.getProject(companyIF.findCompany(user.getCompanyKey()), issue.getRootObjKey());
            }
            if (user.isSuperUser()) {
                permissionRoleList.add("superUser");
            }
            if (issue.getCreatedBy() == user.getUserKey()) {
                permissionRoleList.add("creator");
            }
            if (issue.getOwnerKey() == user.getUserKey()) {
                permissionRoleList.add("owner");
            }
            if (issue.isProjIssue()) {
                ProjTeam pt = proj.getProjTeam();
                // The project-team role is looked up by user key; a user with no team role counts
                // as neither project manager nor admin.
                boolean isProjectManager = pt.getUserProjRole(user.getUserKey()) != null && pt.getUserProjRole(user.getUserKey()).canManage();
                boolean isIssueManager = false;
                // Also counts as manager when the user's ID matches the issue's manager ID; a null
                // user ID throws and ends in the catch below.
                if (user.getUserID().equals(issue.getManagerID())) {
                    isIssueManager = true;
                }
                UserProjRole role = pt.getUserProjRole(user.getUserKey());
                if ((role != null && role.canAdmin()) || isProjectManager || isIssueManager) {
                    permissionRoleList.add("manager");
                }
            }
            // The user becomes a workflow executor only if their key appears among the to-do
            // owners returned for this issue.
            List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(user.getCompanyKey(), issue.getIssueObjKey(), 10);
            boolean isWorkFlowExecutor = false;
            for (UserBrief todoOwner : issueToDoOwners) {
                if (todoOwner.getUserKey() == user.getUserKey()) {
                    isWorkFlowExecutor = true;
                    break;
                }
            }
            if (isWorkFlowExecutor) {
                // The role name embeds the process key and workflow state key, so stored
                // permissions can differ per workflow state.
                permissionRoleList.add("processExecutor_" + issue.getProcessKey() + "_" + issue.getWorkflowStateKey());
            }
            // "other" is added only when no other role matched.
            if (permissionRoleList.size() == 0) {
                permissionRoleList.add("other");
            }
            // An executor role replaces every other role, including superUser, so only the
            // per-state permissions apply.
            if (permissionRoleList.contains("processExecutor_" + issue.getProcessKey() + "_" + issue.getWorkflowStateKey())) {
                permissionRoleList.clear();
                permissionRoleList.add("processExecutor_" + issue.getProcessKey() + "_" + issue.getWorkflowStateKey());
            }
        } catch (Exception e) {
            // On any failure the partially built list is returned, which may be empty and then
            // contains no "other".
            _cat.error("[fail] fail to get permission role list: " + e);
        }
        return permissionRoleList;
    }

    /**
     * Puts "superUser" first for super users, then adds the given role.
     */
    public String getMarsAttributePermission(int refNo, int attrSet, String action, String permissionRole, User user, int issueTypeKey) {
        List<String> permissionRoleList = new ArrayList<>();
        if (user.isSuperUser()) {
            permissionRoleList.add("superUser");
        }
        permissionRoleList.add(permissionRole);
        return getMarsAttributePermission(refNo, attrSet, action, permissionRoleList, user, issueTypeKey);
    }

    public String getMarsAttributePermission(int refNo, int attrSet, String action, List<String> permissionRoleList, User user, int issueTypeKey) {
        // Uses project type "p" when none is given.
        return getMarsAttributePermission(refNo, attrSet, action, permissionRoleList, user, issueTypeKey, "p");
    }

    public String getMarsAttributePermission(int refNo, int attrSet, String action, List<String> permissionRoleList, User user, int issueTypeKey, String projType) {
        boolean isCanView = false;
        boolean isCanShowHasValue = false;
        boolean isCanEdit = false;
        boolean isNotShow = false;

        // Both start as true, so if loading the definitions fails before an assignment, that flag
        // stays true. Values assigned before the failure are kept.
        boolean isOwnerActivated = true;
        boolean isManagerActivated = true;
        try {
            MarsBia marsBia = marsIF.getMarsModule(companyIF.findCompany(user.getCompanyKey())).getMarsBia();
            MarsBiaDef ownerDef = marsBia.getMarsBiaDef(issueTypeKey, 6003);
            MarsBiaDef managerDef = marsBia.getMarsBiaDef(issueTypeKey, 6004);
            // Counts as activated only when ref 6003 (and 6004 below) is in both the detail and
            // the summary view for this issue type.
            isOwnerActivated = ownerDef.isInDetailView() && ownerDef.isInSummaryView();
            isManagerActivated = managerDef.isInDetailView() && managerDef.isInSummaryView();
        } catch (Exception e) {
        }

        for (String permissionRole : permissionRoleList) {
            // For edits where both 6003 and 6004 are deactivated, every role except process
            // executors and "creator" is looked up as "superUser". Example: ["owner"] with both
            // inactive is read with the superUser settings.
            if (action.equals("edit") && !isOwnerActivated && !isManagerActivated && !permissionRole.startsWith("processExecutor") && !permissionRole.equals("creator")) {
                permissionRole = "superUser";
            }
            // Any stored value other than the four handled below leaves all flags unchanged.
            String permission = marsIF.getMarsPermissionByRefNo(projType, permissionRole, action, user.getCompanyKey(), issueTypeKey, attrSet, refNo);
            switch (permission) {
                case "canView":
                    isCanView = true;
                    break;
                case "showWhenHasValue":
                    isCanShowHasValue = true;
                    break;
                case "canEdit":
                    isCanEdit = true;
                    break;
                case "notShow":
                    isNotShow = true;
                    break;
            }
        }
        // Strongest result wins, in the order canEdit, canView, showWhenHasValue, notShow.
        // Example: owner "notShow" and manager "canView" gives "canView". An empty role list or no
        // recognised value gives "".
        if (isCanEdit) {
            return "canEdit";
        } else if (isCanView) {
            return "canView";
        } else if (isCanShowHasValue) {
            return "showWhenHasValue";
        } else if (isNotShow) {
            return "notShow";
        } else {
            return "";
        }
    }
}
