/*
 * Works out, once per user and issue, how that user relates to the issue, and then answers
 * permission questions from that. The relations are owner, manager, organization supervisor,
 * project member or manager, action owner and workflow to-do owner. The constructor stores its
 * inputs and calls init, which runs the compute steps in a fixed order. Later steps read flags set
 * by earlier ones, and computeOrgUserCanView overrides membership and access at the end. The flags
 * are not recomputed, while the public checks also read the issue's current close and workflow
 * state directly. Attribute-level permissions are delegated to MarsAttributePermissionHelper using
 * the collected role labels.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one user's computed relation to one issue; build it through getInstance so init has run
 * before any check is called.
 */
public class MarsIssueAuthorizer {

    private final Logger _cat = LoggerFactory.getLogger(MarsIssueAuthorizer.class);

    protected MarsIF marsIF;
    protected CompanyIF companyIF;
    protected IssueAuthorizable issue;
    protected User user;
    protected OBSRoot obsRoot;
    protected Project proj;
    protected List<UserBrief> todoOwners;
    /**
     * Role flags stay false unless a compute step in init sets them; none of them is cleared again
     * after being set to true.
     */
    protected boolean isMarsAdmin;
    protected boolean isIssueOwner;
    protected boolean isIssueManager;
    protected boolean isOrgManagerOfIssueManager;
    protected boolean isOrgManagerOfIssueOwner;
    protected boolean isSuperVisorOfActionOwner;
    protected boolean isProjectMember;
    protected boolean isActionOwner;
    protected boolean isInheritedAuthorization;
    /**
     * Set to true at the start of computeByProject, so it stays true when there is no project or
     * the issue is not a project issue.
     */
    protected boolean canAccessInProj;
    protected boolean isWorkFlowExecutor;
    protected boolean isProjectManager;
    protected boolean isProjectWorker;
    /**
     * Filled by computeMarsAttributePermissionRole and passed as-is to the attribute permission
     * helper.
     */
    protected List<String> permissionRoleList = new ArrayList<>();

    /**
     * With a null project, the project steps skip their work: membership stays false unless the
     * user is an org supervisor, canAccessInProj stays true, and the project manager and worker
     * flags stay false.
     */
    public static MarsIssueAuthorizer getInstance(IssueAuthorizable issue, User user, OBSRoot obsRoot, List<UserBrief> todoOwners, MarsIF marsIF, CompanyIF companyIF) {
        return new MarsIssueAuthorizer(issue, user, obsRoot, null, todoOwners, marsIF, companyIF);
    }

    public static MarsIssueAuthorizer getInstance(IssueAuthorizable issue, User user, OBSRoot obsRoot, Project project, List<UserBrief> todoOwners, MarsIF marsIF, CompanyIF companyIF) {
        return new MarsIssueAuthorizer(issue, user, obsRoot, project, todoOwners, marsIF, companyIF);
    }

    /**
     * Because init runs from this constructor, an override of a protected compute method in a
     * subclass runs before that subclass's own field initializers.
     */
    protected MarsIssueAuthorizer(IssueAuthorizable issue, User user, OBSRoot obsRoot, Project proj, List<UserBrief> todoOwners, MarsIF marsIF, CompanyIF companyIF) {
        this.issue = issue;
        this.user = user;
        this.obsRoot = obsRoot;
        this.proj = proj;
        this.todoOwners = todoOwners;
        this.marsIF = marsIF;
        this.companyIF = companyIF;
        init();
    }

    /**
     * Order matters: computeByProject reads isWorkFlowExecutor, computeProjectManager reads
     * membership and access, and computeOrgUserCanView then overwrites those two. The role list
     * reads flags from all of the earlier steps.
     */
    protected void init() {
        if (this.user.hasRole("mars_admin")) {
            this.isMarsAdmin = true;
        }
        // Both default to true, so if any lookup in the try block throws, owner and manager
        // detection still applies.
        boolean isOwnerActivated = true;
        boolean isManagerActivated = true;
        try {
            // The owner and manager definitions are fetched for this issue's type. Each counts as
            // activated only if shown in both the detail and the summary view. Example: detail
            // yes, summary no means the real owner still gets isIssueOwner false.
            MarsBia marsBia = marsIF.getMarsModule(companyIF.findCompany(user.getCompanyKey())).getMarsBia();
            MarsBiaDef ownerDef = marsBia.getMarsBiaDef(this.issue.getIssueTypeKey(), 6003);
            MarsBiaDef managerDef = marsBia.getMarsBiaDef(this.issue.getIssueTypeKey(), 6004);
            isOwnerActivated = ownerDef.isInDetailView() && ownerDef.isInSummaryView();
            isManagerActivated = managerDef.isInDetailView() && managerDef.isInSummaryView();
        } catch (Exception e) {
            // on failure owner and manager stay treated as activated
        }

        // Compares user IDs with equals here, while the other steps compare numeric user keys.
        if (isOwnerActivated && this.user.getUserID().equals(this.issue.getOwnerID())) {
            this.isIssueOwner = true;
        }

        if (isManagerActivated && this.user.getUserID().equals(this.issue.getManagerID())) {
            this.isIssueManager = true;
        }

        for (UserBrief todoOwner : this.todoOwners) {
            if (todoOwner.getUserKey() == user.getUserKey()) {
                this.isWorkFlowExecutor = true;
                break;
            }
        }

        this.computeOrgUser();
        this.computeProjectMember();
        this.computeInheritedAuthorization();
        this.computeActions();
        this.computeByProject();
        this.computeProjectManager();
        this.computeOrgUserCanView();
        this.computeMarsAttributePermissionRole();
    }

    /**
     * Applies only to issues whose root object key is 0. It checks whether the issue manager's or
     * owner's organization is the user's own organization (for org supervisors) or any extra
     * directed organization, or lies below one of them.
     */
    private void computeInheritedAuthorization() {
        if (this.obsRoot == null || this.issue == null || this.user == null) {
            return;
        }


        // Both people are looked up by user key; if either is not found, checkOrgUnderUser returns
        // false for that side.
        if (this.issue.getRootObjKey() == 0 && this.user.isOrgSupervisor()) {
            Organization userOrg = this.obsRoot.getOrganizationByUserKey(this.user.getUserKey());
            Organization issueManagerOrg = this.obsRoot.getOrganizationByUserKey(this.issue.getManagerKey());
            Organization issueOwnerOrg = this.obsRoot.getOrganizationByUserKey(this.issue.getOwnerKey());

            boolean isInheritedAuthorizationOfIssueManager = checkOrgUnderUser(userOrg, issueManagerOrg);
            boolean isInheritedAuthorizationOfIssueOwner = checkOrgUnderUser(userOrg, issueOwnerOrg);

            this.isInheritedAuthorization = isInheritedAuthorizationOfIssueManager || isInheritedAuthorizationOfIssueOwner;
        }

        // getExtDirectedOrgList must be non-null, and a blank list skips this block. Each listed
        // org key is checked in turn and ORed into the flag, so a true from the first block is
        // never reset.
        if (this.issue.getRootObjKey() == 0 && this.user.getExtDirectedOrgList().trim().length() > 0) {
            Organization issueManagerOrg = this.obsRoot.getOrganizationByUserKey(this.issue.getManagerKey());
            Organization issueOwnerOrg = this.obsRoot.getOrganizationByUserKey(this.issue.getOwnerKey());

            List<String> extUserOrgKeyList = CtuUtil.makeTokens(user.getExtDirectedOrgList(), ",");
            for (String orgKey : extUserOrgKeyList) {
                Organization extUserOrg = this.obsRoot.getOrganization(orgKey);
                boolean isInheritedIssueManager = checkOrgUnderUser(extUserOrg, issueManagerOrg);
                boolean isInheritedIssueOwner = checkOrgUnderUser(extUserOrg, issueOwnerOrg);
                this.isInheritedAuthorization = this.isInheritedAuthorization || isInheritedIssueManager || isInheritedIssueOwner;
            }

        }
    }

    /**
     * Returns true when compareOrg is userOrg itself or one of its children from
     * getAllChildOrganizations. Example: user org 5 with children 7 and 9, compared org 9 gives
     * true and org 4 gives false; a null on either side gives false.
     */
    private boolean checkOrgUnderUser(Organization userOrg, Organization compareOrg) {

        if (this.obsRoot == null) {
            return false;
        }

        if (userOrg == null || compareOrg == null) {
            return false;
        }

        if (userOrg.getOrgObjKey() == compareOrg.getOrgObjKey()) {
            return true;
        } else {
            List<Organization> childOrganizations = this.obsRoot.getAllChildOrganizations(userOrg.getOrgObjKey());
            for (Organization organization : childOrganizations) {
                if (organization.getOrgObjKey() == compareOrg.getOrgObjKey()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks run in order and the first one that passes grants viewing; super user, mars admin,
     * workflow to-do owner and countersign recipient come before any issue-type rule.
     */
    public boolean canView() {
        if (this.isSuperUser()) {
            return true;
        }

        if (this.isMarsAdmin) {
            return true;
        }

        if (this.isWorkFlowExecutor()) {
            return true;
        }

        if (issue.isCanViewByCounterSignToUser(this.user)) {
            return true;
        }

        //项目By
        if (this.issue.isProjIssue()) {
            // For project issues only membership plus project access count, so being issue owner
            // alone is not enough. Org supervisors and (non-worksheet) public-project users have
            // membership forced to true earlier.
            return this.isProjectMember && canAccessInProj;
        } else {
            //非项目By
            if (this.isIssueManager || this.isIssueOwner || this.isActionOwner) {
                return true;
            } else {
                //公开BY且为内部用户
                if (this.issue.isPublic() && this.user.isInternal()) {
                    return true;
                }
                // Supervisor here means org manager of the manager or owner, supervisor of an
                // action owner, or inherited via organization tree.
                boolean isSupervisor = this.isOrgManagerOfIssueManager || this.isOrgManagerOfIssueOwner || this.isSuperVisorOfActionOwner || this.isInheritedAuthorization;
                //主管可读公开与内部BY，不可读敏感BY
                if (isSupervisor && !this.issue.isClassified()) {
                    return true;
                }
                //对于负责人与责任人均未设置的By，所有人可读
                if (this.issue.getOwnerKey() <= 0 && this.issue.getManagerKey() <= 0) {
                    return true;
                }
                //流程替代且文件递送的By，admin和文件递送授权成员可读
                if (this.issue.isProcessSubstitutionIssue() && this.issue.isDocDeliveryIssue() && (this.user.hasRole("admin") || this.user.isUserAsDocDeliveryAuthorizedMember())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canEdit() {
        // Mars admin and issue manager may edit in any state; super users and workflow executors
        // may edit only while a workflow runs on an open issue.
        return (this.isWorkFlowProcessingAndNotClose() && (this.isSuperUser() || this.isWorkFlowExecutor())) || this.isMarsAdmin || this.isIssueManager;
    }


    /**
     * 0: no right
     * 1: full edit
     * 2：edit but can't edit core contenxt
     * 3：view
     */
    public int getEditId() {
        // Super user wins first. While a workflow runs on an open issue, only its executor gets 1
        // and even the issue manager gets 3; otherwise the role and project rules decide.
        if (this.isSuperUser()) {
            return 1;
        }
        if (this.isWorkFlowProcessingAndNotClose()) {
            return this.isWorkFlowExecutor() ? 1 : 3;
        }
        return this.computeUserRoleAndProjType();
    }

    /**
     * BY编辑权限计算
     * By管理者或项目管理者（项目成员），赋予Full Edit权限 1
     * By负责人且为项目普通成员，允许修改By内容 2
     * 其他，仅查看 3
     * 非公开项目BY且非项目成员，无权限 0
     */
    public int computeUserRoleAndProjType() {
        // Example: no project and the user is issue manager gives 1. With no project and only
        // issue ownership, isProjectWorker is still false (it is set only with a project), so the
        // first test fails and the result is 3.
        boolean isMarsAdminOrManagerOrOwnerWorker = this.isMarsAdmin || this.isIssueManager || this.isProjectManager || (this.isIssueOwner && this.isProjectWorker);
        if (isMarsAdminOrManagerOrOwnerWorker) {
            if (this.proj == null) {
                if ((!this.isIssueManager) && (!this.isMarsAdmin)) {
                    if (this.isIssueOwner && this.isProjectWorker) {
                        return 2;
                    } else {
                        return 3;
                    }
                } else {
                    return 1;
                }
            } else {
                // Public and private projects treat members the same way; they differ only for
                // non-members, where public gives 3 and private gives 0 unless the user is mars
                // admin (3). Example: private project, issue manager who is not a member gives 0.
                if (this.proj.getProjBase().isPublic()) {
                    if (this.isProjectMember) {
                        if (this.isProjectManager || this.isIssueManager || this.isMarsAdmin) {
                            return 1;
                        } else if (this.isIssueOwner && this.isProjectWorker) {
                            return 2;
                        } else {
                            return 3;
                        }
                    } else {
                        return 3;
                    }
                } else {
                    if (this.isProjectMember) {
                        if (this.isProjectManager || this.isIssueManager || this.isMarsAdmin) {
                            return 1;
                        } else if (this.isIssueOwner && this.isProjectWorker) {
                            return 2;
                        } else {
                            return 3;
                        }
                    } else {
                        return this.isMarsAdmin ? 3 : 0;
                    }
                }
            }
        } else {
            return 3;
        }
    }

    public boolean canControl() {
        // While a workflow runs on an open issue, control passes from admin and issue manager to
        // the workflow executor or super user; canClose, canUpdateSummary and the other canUpdate
        // checks build on this.
        return this.isWorkFlowProcessingAndNotClose() ? this.isWorkFlowExecutorOrSuperUser() : (this.isMarsAdmin || this.isIssueManager);

    }

    public boolean canUpdate() {
        // Any of control, changing the manager or changing the owner counts as being able to
        // update.
        return this.canControl() || this.canUpdateManager() || this.canUpdateOwner();
    }


    //super_user, tm_admin or admin
    public boolean isSuperUserOrAdmin() {
        return this.user.hasRole("super_user") || this.user.hasRole("tm_admin") || this.user.hasRole("admin");
    }

    public boolean isSuperUser() {
        return this.user.hasRole("super_user");
    }

    public boolean isWorkFlowExecutorOrSuperUser() {
        return this.isWorkFlowExecutor || this.isSuperUser();
    }

    public boolean canStartWorkflowProcess() {
        // Besides the listed roles, an issue whose owner key and manager key are both exactly 0
        // may be started by any project worker or manager.
        return (this.isIssueOwner || this.isActionOwner || this.isIssueManager || this.isProjectManager || this.isSuperUser())
                ||
                (issue.getOwnerKey() == 0 && issue.getManagerKey() == 0 && (this.isProjectWorker || this.isProjectManager));
    }

    public boolean canUpdateWorkflowState() {
        return this.isWorkFlowExecutor || this.isSuperUser();
    }

    public boolean canClose() {
        return this.canControl();
    }

    /**
     * Outside workflow mode, the owner may change state only while the issue is open and not in a
     * workflow. In workflow mode, the owner may start the first round only while the state
     * instance key is not positive; afterwards only executors may.
     */
    public boolean canUpdateState() {
        if (this.canControl()) {
            return true;
        }

        if (!issue.isWorkflowMode()) {
            return this.isIssueOwner && !this.isCloseOrWorkflowProcessing();
        } else {
            //flow，责任人可开始第一轮审核
            if ((this.isIssueOwner && issue.getWorkflowStateInstanceKey() <= 0) || this.isWorkFlowExecutor) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean canUpdateMemo() {
        // Anyone who can view may update the memo.
        return this.canView();
    }

    public boolean canUpdateSolution() {
        return this.canControl() || (this.isIssueOwner && !this.isCloseOrWorkflowProcessing());
    }

    public boolean canUpdateOwner() {
        // Organization managers of the owner get this only when the root object key is 0.
        return this.canControl() ||
                //非项目BY，部门主管可修改
                (this.issue.getRootObjKey() == 0 && this.isOrgManagerOfIssueOwner);
    }

    public boolean canUpdateManager() {
        return this.canControl() ||
                //非项目BY，部门主管可修改
                (this.issue.getRootObjKey() == 0 && this.isOrgManagerOfIssueManager);
    }

    public boolean canUpdateDescription() {
        return this.canControl() || (this.isIssueOwner && !this.isCloseOrWorkflowProcessing());
    }

    public boolean canUpdateSummary() {
        return this.canControl();
    }

    public boolean canUpdateUDA() {
        return this.canControl() || (this.isIssueOwner && !this.isCloseOrWorkflowProcessing());
    }

    public boolean canUpdateKnowledgeType() {
        return this.canControl() || (this.isIssueOwner && !this.isCloseOrWorkflowProcessing());
    }

    public boolean canUpdateRelationship() {
        return true;
    }

    public boolean canCreateAction() {
        return this.canControl() || (this.isIssueOwner && !this.isCloseOrWorkflowProcessing());
    }

    public boolean canUpdateAttachment() {
        // Unlike description or solution, the owner may update attachments even on closed issues
        // or during a workflow.
        return this.canControl() || this.isIssueOwner;
    }

    public boolean isCloseOrWorkflowProcessing() {
        // A positive workflow state instance key is treated as a running workflow.
        return this.issue.isClose() || this.issue.getWorkflowStateInstanceKey() > 0;
    }

    public boolean isClose() {
        return this.issue.isClose();
    }


    /**
     * Uses the organization keys stored on the issue itself, not the organization tree in obsRoot.
     */
    protected void computeOrgUser() {
        //组织角色
        if (this.user.canManageOrg(this.issue.getManagerOrgKey())) {
            this.isOrgManagerOfIssueManager = true;
        }
        if (this.user.canManageOrg(this.issue.getOwnerOrgKey())) {
            this.isOrgManagerOfIssueOwner = true;
        }
    }


    protected void computeProjectMember() {
        if (this.proj == null) {
            return;
        }

        // For a worksheet, membership means worksheet owner or team member, and the public flag is
        // not consulted. For other projects, owner, team member or a public project each make the
        // user a member.
        if (this.proj instanceof WorkSheet) {
            WorkSheet workSheet = (WorkSheet) this.proj;
            WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
            ProjTeam team = workSheet.getProjTeam();

            this.isProjectMember = workSheetBase.getWorkSheetOwnerKey() == this.user.getUserKey() || team.containsUser(this.user.getUserKey());

        } else {
            //project
            if (this.proj.getProjBase().getProjOwnerKey() == this.user.getUserKey()) {
                this.isProjectMember = true;
            }

            ProjTeam pTeam = this.proj.getProjTeam();
            if (pTeam.containsUser(this.user.getUserKey())) {
                this.isProjectMember = true;
            }


            //public project: everyone counts as member
            if (this.proj.getProjBase().isPublic()) {
                this.isProjectMember = true;
            }
        }
    }

    /**
     * Scanning stops at the first action the user owns, so owners of actions listed after it are
     * not checked for supervision. Example: actions owned by 8 then by the user set both flags,
     * while the reverse order sets only isActionOwner.
     */
    private void computeActions() {
        List<Action> actions = issue.getActions();
        if (actions == null || actions.isEmpty()) {
            return;
        }
        for (Action action : actions) {
            if (this.user.getUserKey() == action.getOwnerKey()) {
                this.isActionOwner = true;
                break;
            }
            if (this.user.isSuperVisorOf(action.getOwnerKey())) {
                this.isSuperVisorOfActionOwner = true;
                continue;
            }
        }
    }

    /**
     * For project issues, team membership is required even in public projects. A public-project
     * non-team user therefore gets membership true but access false, and canView denies unless
     * computeOrgUserCanView later overrides.
     */
    protected void computeByProject() {
        this.canAccessInProj = true;
        if (this.proj == null) {
            return;
        }
        if (this.issue.isProjIssue()) {
            if (this.proj instanceof WorkSheet) {
                WorkSheet workSheet = (WorkSheet) this.proj;

                ProjTeam projTeam = workSheet.getProjTeam();
                if (!projTeam.containsUser(this.user.getUserKey())) {
                    this.canAccessInProj = false;
                    return;
                }
                UserProjRole role = projTeam.getUserProjRole(this.user.getUserKey());
                // isWorkFlowExecutor is already set, since init computes it before this step; it
                // grants access even without a browse role.
                this.canAccessInProj = (role != null && role.canBrowse()) || this.isWorkFlowExecutor;
            } else {
                boolean needCheckAccessProj = false;
                ProjectBase pb = this.proj.getProjBase();
                ProjTeam pt = this.proj.getProjTeam();
                if (!pt.containsUser(this.user.getUserKey())) {
                    this.canAccessInProj = false;
                    return;
                }
                // Access lists are checked only when topic or task access control is on and the
                // user lacks a manage role.
                if (pb.checkTopicAccess() || pb.checkTaskAccess()) {
                    UserProjRole r = pt.getUserProjRole(this.user.getUserKey());
                    needCheckAccessProj = r == null || !r.canManage();
                }
                if (needCheckAccessProj) {
                    this.canAccessInProj = this.checkIssueBelongToWbsCanAccess(this.user, this.issue, this.proj);
                }
            }
        }
    }

    /**
     * Every node on the parent chain must list the user. Parent type 1 always passes, managers
     * always pass, type 2 checks topics, and type 3 checks tasks or task plus topics depending on
     * tier mode.
     */
    protected boolean checkIssueBelongToWbsCanAccess(User user, IssueAuthorizable issue, Project proj) {
        TreeRoot<WorkPackage> treeRoot = proj.getTreeRoot();

        if (issue.getParentObjType() == 1) {
            return true;
        }

        UserProjRole r = proj.getProjTeam().getUserProjRole(user.getUserKey());
        boolean userCanManageProj = r != null && r.canManage();
        if (userCanManageProj) {
            return true;
        }

        //阶段
        if (issue.getParentObjType() == 2 && proj.getProjBase().checkTopicAccess()) {
            // Node values on this chain must be TopicBase, otherwise the cast throws.
            for (TreeNode<WorkPackage> obj : treeRoot.getTreeNodeChain(issue.getParentObjKey())) {
                if (!((TopicBase) obj.getValue()).inAccessList(user)) {
                    return false;
                }
            }
        }

        //活动
        if (issue.getParentObjType() == 3) {
            if (proj.getProjBase().isTwoTier() && proj.getProjBase().checkTaskAccess()) {
                for (TreeNode<WorkPackage> obj : treeRoot.getTreeNodeChain(issue.getParentObjKey())) {
                    if (!((TaskBase) obj.getValue()).inAccessList(user)) {
                        return false;
                    }
                }
            }
            // In three-tier mode, the task is found by the parent key, and its topic chain is
            // found by the task's own parent key.
            if (proj.getProjBase().isThreeTier()) {
                TaskBase taskBase = proj.getTaskByTaskObjKey(issue.getParentObjKey());
                if (proj.getProjBase().checkTaskAccess() && !taskBase.inAccessList(user)) {
                    return false;
                }

                if (proj.getProjBase().checkTopicAccess()) {
                    for (TreeNode obj : treeRoot.getTreeNodeChain(taskBase.getParentObjKey())) {
                        if (!((TopicBase) obj.getValue()).inAccessList(user)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    protected void computeProjectManager() {
        // Runs before computeOrgUserCanView, so it sees only real membership and project access,
        // not the supervisor override.
        if (this.proj != null && this.issue.isProjIssue() && this.isProjectMember && this.canAccessInProj) {
            ProjTeam pt = this.proj.getProjTeam();
            UserProjRole r = pt.getUserProjRole(this.user.getUserKey());
            this.isProjectManager = r != null && r.canManage();
            this.isProjectWorker = r != null && r.canWorkOnly();
        }
    }

    public boolean isWorkFlowExecutor() {
        return this.isWorkFlowExecutor;
    }

    public boolean isWorkFlowProcessingAndNotClose() {
        // True only for an open issue with a positive workflow state instance key.
        return !issue.isClose() && issue.getWorkflowStateInstanceKey() > 0;
    }

    public List<UserBrief> getTodoOwners() {
        return this.todoOwners;
    }

    public boolean canExecuteProcess(boolean isExternal) {

        // Uses User.isSuperUser here, while isSuperUser in this class checks the super_user role.
        // Super users and executors return before the team role lookup.
        if (this.user.isSuperUser() || this.isWorkFlowExecutor) {
            return true;
        }

        UserProjRole role = this.proj.getProjTeam().getUserProjRole(this.user.getUserKey());
        if (role == null) {
            return false;
        }

        if (this.issue instanceof Issue) {
            Issue i = (Issue) this.issue;

            if ("P".equals(i.getIssueTypeProcessingMode()) && !i.isClose() && role.canWork()) {
                // Both flag getters must return non-null values, since equals is called on them.
                // Starting needs no state instance yet, while continuing needs a running,
                // unfinished, unrejected workflow and a non-external caller.
                boolean isDone = i.getIsWorkflowFinishedStateFlag().equals("Y") || i.getIsWorkflowRejectedStateFlag().equals("Y");
                boolean canStartWorkflow = i.getWorkflowStateInstanceKey() == 0 && canStartWorkflowProcess();
                boolean canContinueWorkflow = !isDone && i.getWorkflowStateInstanceKey() > 0 && this.canUpdateWorkflowState() && !isExternal;
                return canStartWorkflow || canContinueWorkflow;
            }
        }

        return false;
    }

    /**
     * 组织主管视同项目成员，并可访问项目
     */
    protected void computeOrgUserCanView() {
        // Overwrites the results of computeProjectMember and computeByProject for every org
        // supervisor, including for non-project issues.
        if (this.user.isOrgSupervisor()) {
            this.isProjectMember = true;
            this.canAccessInProj = true;
        }
    }

    public boolean isCanViewByCounterSignToUser(User user) {
        return this.issue.isCanViewByCounterSignToUser(user);
    }


    /**
     * Several labels can stack. The final step collapses the list to the executor label alone; for
     * example, process key 4 and state key 11 leave only "processExecutor_4_11", even for a super
     * user who created the issue.
     */
    public void computeMarsAttributePermissionRole() {
        //角色： 超级用户 superUser，创建人 creator，责任人 owner，管理者 manager，流程执行人 processExecutor，其它 other
        //可能多类角色叠加，如超级用户也是工程经理
        if (this.user.isSuperUser()) {
            this.permissionRoleList.add("superUser");
        }
        if (this.issue.getCreatedBy() == this.user.getUserKey()) {
            this.permissionRoleList.add("creator");
        }
        if (this.issue.getOwnerKey() == this.user.getUserKey()) {
            this.permissionRoleList.add("owner");
        }
        // The manager label is given only for project issues with a loaded project: team admin,
        // project manager or issue manager.
        if (this.issue.isProjIssue() && this.proj != null) {
            ProjTeam pt = this.proj.getProjTeam();
            UserProjRole r = pt.getUserProjRole(this.user.getUserKey());
            if ((r != null && r.canAdmin()) || this.isProjectManager || this.isIssueManager) {
                this.permissionRoleList.add("manager");
            }
        }

        if (this.isWorkFlowExecutor) {
            this.permissionRoleList.add("processExecutor_" + this.issue.getProcessKey() + "_" + this.issue.getWorkflowStateKey());
        }
        //其它
        if (this.permissionRoleList.size() == 0) {
            this.permissionRoleList.add("other");
        }
        //排除superUser角色或创建人等角色同时也是流程执行人的情况
        if (this.permissionRoleList.contains("processExecutor_" + this.issue.getProcessKey() + "_" + this.issue.getWorkflowStateKey())) {
            this.permissionRoleList.clear();
            this.permissionRoleList.add("processExecutor_" + this.issue.getProcessKey() + "_" + this.issue.getWorkflowStateKey());
        }
    }

    /**
     * Returns the internal list itself, so changes by callers affect later
     * getMarsAttributePermission results.
     */
    public List<String> getPermissionRoleList() {
        return permissionRoleList;
    }

    public String getMarsAttributePermission(int refNo, int attrSet, String action) {
        // Uses project type "p" by default.
        return this.getMarsAttributePermission(refNo, attrSet, action, "p");
    }


    protected String getMarsAttributePermission(int refNo, int attrSet, String action, String projType) {
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();
        // A new helper is created for each call and is given the role labels, the user and the
        // issue type key.
        return marsAttributePermissionHelper.getMarsAttributePermission(refNo, attrSet, action, permissionRoleList, user, this.issue.getIssueTypeKey(), projType);
    }


    public boolean isParentObjectArchived() {
        // Walks the chain for the issue's parent key and returns true at the first archived task.
        // Any exception, such as a node that is not a TaskBase, yields false.
        try {
            TreeRoot<WorkPackage> treeRoot = this.proj.getTreeRoot();

            for (TreeNode<WorkPackage> obj : treeRoot.getTreeNodeChain(this.issue.getParentObjKey())) {
                TaskBase t = (TaskBase) obj.getValue();
                if (t.isArchived()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
