/*
 * Declares the accessors an issue type must provide: owner and manager IDs, keys and
 * organizations, public, classified and closed flags, workflow and process keys, parent and root
 * objects, actions, creator and a per-user counter-sign view check.
 */
package com.fenmetia.tm.data;

import java.util.List;

public interface IssueAuthorizable {
	String getOwnerID()  ;
	String getManagerID();

	int getRootObjKey();

	int getManagerKey() ;
	int getOwnerKey();
	boolean isProjIssue();
	boolean isPublic();
	boolean isClassified() ;

	boolean isWorkflowMode();
	int getWorkflowStateInstanceKey();

	boolean isClose();

	int getManagerOrgKey() ;

	int getOwnerOrgKey();

	int getParentObjType();

	int getParentObjKey();

	List<Action> getActions();

	int getCreatedBy();

	int getIssueObjKey();

	int getProcessKey();

	int getProcessInstanceKey();

	int getWorkflowStateKey();

	boolean isCanViewByCounterSignToUser(User user);

	int getIssueTypeKey();

	boolean isDocDeliveryIssue();

	boolean isProcessSubstitutionIssue();
}
