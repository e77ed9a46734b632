/*
 * Converts data-layer Issue records into the API Issue bean. Each conversion copies identity,
 * process and workflow state, owner, manager and creator with their organisations, dates, type,
 * UDA values, text fields and error details. It then calls initBIAs on the finished bean. A null
 * input becomes a null output instead of an exception.
 */
package tw.com.mt.tm.api.internal;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.Issue;

public class IssueConverter {
	
	private IssueConverter() {
	}
	
	public static Issue convert(com.fenmetia.tm.data.Issue issue) {
		return issue != null ? new IssueConverter().doConvert(issue) : null;
	}
	
	/**
	 * Null elements are not filtered out. doConvert returns null for them, so the result holds
	 * null at those positions and always matches the input length. The list itself must be
	 * non-null, since the loop iterates it directly.
	 */
	public static List<Issue> convert(List<com.fenmetia.tm.data.Issue> issueList) {
		ArrayList<Issue> result = new ArrayList<Issue>();
		
		for (com.fenmetia.tm.data.Issue issue : issueList) {
			result.add(new IssueConverter().doConvert(issue));
		}
		
		return result;
	}

	/**
	 * This check is what protects the list path. The single-item convert already screens out null
	 * before calling here.
	 */
	private Issue doConvert(com.fenmetia.tm.data.Issue issue) {
		if (issue == null) {
			return null;
		}
		
		Issue i = new Issue();
		
		i.setCompanyKey(issue.getCompanyKey());
		i.setIssueObjKey(issue.getIssueObjKey());
		i.setRootObjKey(issue.getRootObjKey());
		i.setProjName(issue.getProjName());
		i.setParentObjKey(issue.getParentObjKey());
		i.setProcessKey(issue.getProcessKey());
		i.setProcessInstanceKey(issue.getProcessInstanceKey());
		i.setIssueStateKey(issue.getIssueStateKey());
		i.setIssueStateName(issue.getIssueStateName());
		i.setProcessID(issue.getProcessID());
		i.setProcessName(issue.getProcessName());
		i.setWorkflowStateName(issue.getWorkflowStateName());
		i.setPriority(issue.getPriority());
		i.setPriorityName(issue.getPriorityName());
		i.setSummary(issue.getSummary());
		i.setOwnerKey(issue.getOwnerKey());
		i.setOwnerID(issue.getOwnerID());
		i.setOwnerName(issue.getOwnerName());
		i.setOwnerOrgKey(issue.getOwnerOrgKey());
		i.setOwnerOrgName(issue.getOwnerOrgName());
		i.setManagerKey(issue.getManagerKey());
		i.setManagerID(issue.getManagerID());
		i.setManagerName(issue.getManagerName());
		i.setManagerOrgKey(issue.getManagerOrgKey());
		i.setManagerOrgName(issue.getManagerOrgName());
		i.setCreatedBy(issue.getCreatedBy());
		i.setCreatedByID(issue.getCreatedByID());
		i.setCreatedByName(issue.getCreatedByName());
		i.setCreatedAt(issue.getCreatedAt());
		i.setPlanStart(issue.getPlanStart());
		i.setPlanFinish(issue.getPlanFinish());
		i.setActualFinish(issue.getActualFinish());
		i.setIssueTypeKey(issue.getIssueTypeKey());
		i.setIssueType(issue.getIssueType());
		i.setIssueTypeProcessingMode(issue.getIssueTypeProcessingMode());
		i.setVisibility(issue.getVisibility());
		i.setKnowledgeType(issue.getKnowledgeType());
		i.setLastModifiedAt(issue.getLastModifiedAt());
		i.setUdaValues(issue.getUdaValues());
		i.setDescription(issue.getDescription());
		i.setSolution(issue.getSolution());
		i.setMemo(issue.getMemo());
		i.setIsProjArchivedFlag(issue.getIsProjArchivedFlag());
		i.setIsArchivedFlag(issue.getIsArchivedFlag());
		i.setErrorCode(issue.getErrorCode());
		i.setErrorMessage(issue.getErrorMessage());
		
		// initBIAs runs only after every field, including the UDA values, has been set. Moving it
		// earlier would run it on a partly filled bean.
		i.initBIAs();
		
		return i;
	}
	
}
