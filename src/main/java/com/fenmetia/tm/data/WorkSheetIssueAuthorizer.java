/*
 * Decides what a user may do with an issue held in a work sheet, extending MarsIssueAuthorizer.
 * init first sets the user's role flags and then calls the inherited compute steps. getEditId and
 * canEdit read those flags together with the issue's processing mode: "S" depends only on roles,
 * while "P" also depends on the workflow state.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetIssueAuthorizer extends MarsIssueAuthorizer
{
    private final Logger _cat = LoggerFactory.getLogger(WorkSheetIssueAuthorizer.class);

    protected WorkSheetIssueAuthorizer(Issue issue, User user, OBSRoot<?> obsRoot, WorkSheet workSheet, List<UserBrief> todoOwners, MarsIF marsIF, CompanyIF companyIF)
    {
        super(issue, user, obsRoot, workSheet, todoOwners, marsIF, companyIF);
    }
    
    public static WorkSheetIssueAuthorizer getInstance(Issue issue, User user, OBSRoot<?> obsRoot, WorkSheet workSheet, List<UserBrief> todoOwners, MarsIF marsIF, CompanyIF companyIF)
    {
        return new WorkSheetIssueAuthorizer(issue, user, obsRoot, workSheet, todoOwners, marsIF, companyIF);
    }

    @Override
    protected void init()
    {
        // Both flags start as true, so if the Mars attribute definitions cannot be read, the
        // exception is ignored and owner and manager rights are kept.
        boolean isOwnerActivated = true;
        boolean isManagerActivated = true;

        try
        {
            MarsBia marsBia = marsIF.getMarsModule(companyIF.findCompany(user.getCompanyKey())).getMarsBia();
            MarsBiaDef ownerDef = marsBia.getMarsBiaDef(issue.getIssueTypeKey(), 6003);
            MarsBiaDef managerDef = marsBia.getMarsBiaDef(issue.getIssueTypeKey(), 6004);
            // Owner rights count only when BIA 6003 of the issue type is shown in both detail and
            // summary view; BIA 6004 plays the same role for the manager.
            isOwnerActivated = ownerDef.isInDetailView() && ownerDef.isInSummaryView();
            isManagerActivated = managerDef.isInDetailView() && managerDef.isInSummaryView();
        }
        catch (Exception e)
        {

        }

        isMarsAdmin = user.hasRole("mars_admin");

        isIssueOwner = isOwnerActivated && user.getUserID().equals(issue.getOwnerID());
        isIssueManager = isManagerActivated && user.getUserID().equals(issue.getManagerID());

        int userKey = user.getUserKey();

        // The user is a workflow executor when any to-do owner has the same user key.
        todoOwners.stream().filter(u -> u.getUserKey() == userKey).findFirst().ifPresent(u -> isWorkFlowExecutor = true);

        // These steps run in this order, after the flags above are set.
        computeOrgUser();
        computeProjectMember();
        computeByProject();
        computeProjectManager();
        computeMarsAttributePermissionRole();
    }

    /**
     * Returns 1 or 3. A super user gets 1. While a "P" issue is in workflow processing and not
     * closed, only the workflow executor gets 1, so owners and managers who are not executors get
     * 3. Otherwise the issue manager, project manager or owner gets 1, and everyone else gets 3.
     */
    @Override
    public int getEditId()
    {
        if (isSuperUser())
        {
            return 1;
        }
        Issue target = (Issue) issue;
        boolean isProcessType = target.getIssueTypeProcessingMode().equals("P");
        if (isProcessType && isWorkFlowProcessingAndNotClose())
        {
            if (isWorkFlowExecutor())
            {
                return 1;
            }
            else
            {
                return 3;
            }
        }
        else if (isIssueManager || isProjectManager || isIssueOwner)
        {
        	return 1;
        }

        return 3;
    }

    @Override
    public boolean canView()
    {
    	// Root special
        if(user.isSuperUser())
            return true;
        
        return super.canView();
    }
    
    /**
     * Operator precedence groups the first test as a present role that can manage, then ORs in the
     * owner key, the manager key and the executor flag. "S" issues need only that. For "P" issues
     * the executor always passes, and others with basic permission pass only when the issue has no
     * workflow instance (key 0) or is closed. For example, the manager of an open "P" issue inside
     * a workflow gets false, and any other mode gives false.
     */
    @Override
    public boolean canEdit()
    {
    	if(user.isSuperUser())
            return true;
                    	
        
    	UserProjRole role = proj.getProjTeam().getUserProjRole(user.getUserKey());
    	boolean basicPermission = (role != null) && role.canManage() || (issue.getOwnerKey() == user.getUserKey()) 
    												|| (issue.getManagerKey() == user.getUserKey()) || isWorkFlowExecutor; 
    	Issue i = (Issue) this.issue;
    	String processingMode = i.getIssueTypeProcessingMode();
    	
    	if("S".equals(processingMode))
    	{
    		return basicPermission;
    	}
    	else if("P".equals(processingMode))
    	{
    		return isWorkFlowExecutor || ((issue.getWorkflowStateInstanceKey() == 0 || issue.isClose()) && basicPermission);
    	}
  
    	return false;
    }

    /**
     * Delegates to the four-argument overload with a fixed "w" as the last argument.
     */
    @Override
    public String getMarsAttributePermission(int refNo, int attrSet, String action)
    {
    	return this.getMarsAttributePermission(refNo, attrSet, action, "w");
    }
    
}
