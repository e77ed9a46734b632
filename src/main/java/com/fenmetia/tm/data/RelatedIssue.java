/*
 * Holds one issue row together with its relation to another issue, as a mutable bean filled
 * through setters and read through getters. It answers the IssueAuthorizable questions (project,
 * visibility, closed state, substitution) from its own fields. Finish and terminate checks go
 * through isWorkflowMode, which picks either the issue flag pair or the workflow flag pair.
 * getRemainingDays works out a day count from planFinish and the system clock on every call. The
 * two WBS locations are loaded lazily through MarsDaoIF and cached per instance, and
 * computeWBSLocation fills both from a single load.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class RelatedIssue implements IssueAuthorizable {

	@Autowired
	private transient CompanyIF companyIF;

	@Autowired
	private transient ProjectIF projectIF;

	@Autowired
	private transient WorkSheetIF workSheetIF;

	@Autowired
	private transient MasterDataIF masterDataIF;
	
	/**
	 * Class-wide logger. The WBS location methods use it to report load failures at warn level and
	 * progress at debug level.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(RelatedIssue.class);

	private int companyKey;
	private String companyLanguage;
	private String companyTimezoneId;
	private int rootObjKey;
	private String projName;
	private int issueObjKey;
	private String summary;
	private String solution;
	/**
	 * relatingIssueObjKey and relationNote are stored and returned as set. No method in this class
	 * compares relatingIssueObjKey with issueObjKey.
	 */
	private int relatingIssueObjKey;
	private String relationNote;
	private Timestamp createdAt;
	private String ownerID;
	private String ownerName;
	private int processKey;
	/**
	 * processInstanceKey, workflowStateKey and workflowStateInstanceKey have setters that take
	 * Integer and skip null, so each stays 0 until a non-null value is set.
	 */
	private int processInstanceKey;
	private int workflowStateKey;
	private int workflowStateInstanceKey;
	private int issueStateKey;
	private String issueStateName;
	private String workflowStateName;
	private int issueTypeKey;
	private String issueType;
	/**
	 * isTaskFlowEnabled compares this flag with exactly "Y". Any other value, such as "y", "N", ""
	 * or null, reads as disabled.
	 */
	private String isTaskFlowEnabledFlag;
	private int managerKey;
	private int ownerKey;
	private String visibility;
	private String issueTypeProcessingMode;
	private String managerID;
	/**
	 * The four flags form an issue pair and a workflow pair. isFinishState and isTerminateState
	 * read only the pair chosen by isWorkflowMode, so the other pair has no effect on isClose.
	 */
	private String isIssueFinishedStateFlag;
	private String isIssueRejectedStateFlag;
	private String isWorkflowFinishedStateFlag;
	private String isWorkflowRejectedStateFlag;
	private int managerOrgKey;
	private int ownerOrgKey;
	private int parentObjType;
	private int parentObjKey;
	/**
	 * Starts as an empty ArrayList, so getActions returns a non-null list unless setActions is
	 * passed null. The list is handed out and taken in by reference, so changes made by a caller
	 * show up here.
	 */
	private List<Action> actions = new ArrayList<Action>();
	private int priority;
	private String priorityName;
	private Timestamp planStart;
	private Timestamp planFinish;
	private Timestamp actualFinish;
	private int remainingDays;
	private String managerName;
	private int createdBy;

	private String knowledgeType;
	private Timestamp lastModifiedAt;
	private int errorCode;
	private String errorMessage;

	private String createdByName;
	/**
	 * isProcessSubstitutionIssue is the only reader of originatorKey, and it treats any positive
	 * value as set.
	 */
	private int originatorKey;
	private int originatorType;

	/**
	 * Prefers issueStateName and falls back to workflowStateName only when the issue name is
	 * exactly the empty string. For example, issue name "" with workflow name "Review" gives
	 * "Review", while "Open" with "Review" gives "Open".
	 */
	public String getStateName() {

		if (issueStateName.equals(""))
			return workflowStateName;
		else
			return issueStateName;
	}

	public boolean isTaskFlowEnabled() {
		// The null check runs first so equals is never called on null. Only the exact string "Y"
		// gives true.
		return (isTaskFlowEnabledFlag != null && isTaskFlowEnabledFlag.equals("Y")) ? true : false;
	}

	/**
	 * Formats the name and ID together, so name "Owner" with ID "u01" gives "Owner (u01)". A null,
	 * empty or whitespace-only ID gives the name alone. It reads the raw fields, so a null name
	 * with a present ID is formatted as the text "null".
	 */
	public String getOwnerDisplayName() {
		if (ownerID == null || ownerID.trim().isEmpty()) {
			return ownerName;
		}
		return String.format("%s (%s)", ownerName, ownerID);
	}

	/**
	 * Builds a new RelatedIssueBean from this object on every call. Nothing is cached, so each
	 * call gives a separate bean.
	 */
	public RelatedIssueBean getRelatedIssueBean() {
		return new RelatedIssueBean(this);
	}

	// Getter and Setter

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * This getter and the other named String getters below, except getCreatedByName, return "" in
	 * place of null, so callers can use String methods without a null check. The setters store
	 * whatever they receive, null included.
	 */
	public String getCompanyLanguage() {
		return companyLanguage == null ? "" : companyLanguage;
	}

	public void setCompanyLanguage(String companyLanguage) {
		this.companyLanguage = companyLanguage;
	}

	public String getCompanyTimezoneId() {
		return companyTimezoneId == null ? "" : companyTimezoneId;
	}

	public void setCompanyTimezoneId(String companyTimezoneId) {
		this.companyTimezoneId = companyTimezoneId;
	}

	@Override
	public int getRootObjKey() {
		return rootObjKey;
	}

	@Override
	public int getManagerKey() {
		return managerKey;
	}

	public void setManagerKey(int managerKey) {
		this.managerKey = managerKey;
	}

	@Override
	public int getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(int ownerKey) {
		this.ownerKey = ownerKey;
	}

	@Override
	public boolean isProjIssue() {
		return rootObjKey > 0;
	}

	@Override
	public boolean isPublic() {
		// Visibility "P" makes isPublic true and "C" makes isClassified true. Any other value
		// makes both false, and the two can never be true at once.
		return visibility.equals("P");
	}

	@Override
	public boolean isClassified() {
		return visibility.equals("C");
	}

	public String getVisibility() {
		return visibility == null ? "" : visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	/**
	 * Processing mode "P" selects the workflow flags in isFinishState and isTerminateState; any
	 * other value, null included, selects the issue flags.
	 */
	@Override
	public boolean isWorkflowMode() {
		return "P".equals(issueTypeProcessingMode);
	}

	public String getIssueTypeProcessingMode() {
		return issueTypeProcessingMode == null ? "" : issueTypeProcessingMode;
	}

	public void setIssueTypeProcessingMode(String issueTypeProcessingMode) {
		this.issueTypeProcessingMode = issueTypeProcessingMode;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getProjName() {
		return projName == null ? "" : projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	@Override
	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}

	public String getSummary() {
		return summary == null ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSolution() {
		return solution == null ? "" : solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public int getRelatingIssueObjKey() {
		return relatingIssueObjKey;
	}

	public void setRelatingIssueObjKey(int relatingIssueObjKey) {
		this.relatingIssueObjKey = relatingIssueObjKey;
	}

	public String getRelationNote() {
		return relationNote == null ? "" : relationNote;
	}

	public void setRelationNote(String relationNote) {
		this.relationNote = relationNote;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public String getOwnerID() {
		return ownerID == null ? "" : ownerID;
	}

	@Override
	public String getManagerID() {
		return managerID == null ? "" : managerID;
	}

	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getOwnerName() {
		return ownerName == null ? "" : ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	@Override
	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	@Override
	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	/**
	 * A null argument leaves the earlier value untouched (0 on a new object) instead of
	 * overwriting it. Because the parameter is Integer, a non-null value is unboxed into the int
	 * field.
	 */
	public void setProcessInstanceKey(Integer processInstanceKey) {
		if (processInstanceKey != null)
			this.processInstanceKey = processInstanceKey;
	}

	@Override
	public int getWorkflowStateKey() {
		return workflowStateKey;
	}

	/**
	 * Same null-skipping rule as setProcessInstanceKey: a null argument keeps the current
	 * workflowStateKey.
	 */
	public void setWorkflowStateKey(Integer workflowStateKey) {
		if (workflowStateKey != null)
			this.workflowStateKey = workflowStateKey;
	}

	@Override
	public int getWorkflowStateInstanceKey() {
		return workflowStateInstanceKey;
	}

	@Override
	public boolean isClose() {
		return isFinishState() || isTerminateState();
	}

	// 終了状態判定
	public boolean isFinishState() {

		// In workflow mode only the workflow finished flag counts. For example, mode "P" with
		// workflow flag "N" and issue flag "Y" gives false, and any mode other than "P" with the
		// same flags gives true.
		if(isWorkflowMode()){
			return ("Y".equals(isWorkflowFinishedStateFlag)) ? true : false;
		} else {
			return ("Y".equals(isIssueFinishedStateFlag)) ? true : false;
		}

	}

	// チケット中止状態判定
	public boolean isTerminateState() {

		// Mirrors isFinishState but uses the rejected flags, choosing the mode the same way, so
		// both checks always read from the same pair.
		if(isWorkflowMode()){
			return ("Y".equals(isWorkflowRejectedStateFlag)) ? true : false;
		} else {
			return ("Y".equals(isIssueRejectedStateFlag)) ? true : false;
		}
	}

	/**
	 * The flag getters map null to "" for display. isFinishState and isTerminateState treat null
	 * and "" the same, as not "Y".
	 */
	public String getIsIssueFinishedStateFlag() {
		return isIssueFinishedStateFlag == null ? "" : isIssueFinishedStateFlag;
	}

	public void setIsIssueFinishedStateFlag(String isIssueFinishedStateFlag) {
		this.isIssueFinishedStateFlag = isIssueFinishedStateFlag;
	}

	public String getIsIssueRejectedStateFlag() {
		return isIssueRejectedStateFlag == null ? "" : isIssueRejectedStateFlag;
	}

	public void setIsIssueRejectedStateFlag(String isIssueRejectedStateFlag) {
		this.isIssueRejectedStateFlag = isIssueRejectedStateFlag;
	}

	public String getIsWorkflowFinishedStateFlag() {
		return isWorkflowFinishedStateFlag == null ? "" : isWorkflowFinishedStateFlag;
	}

	public void setIsWorkflowFinishedStateFlag(String isWorkflowFinishedStateFlag) {
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
	}

	public String getIsWorkflowRejectedStateFlag() {
		return isWorkflowRejectedStateFlag == null ? "" : isWorkflowRejectedStateFlag;
	}

	public void setIsWorkflowRejectedStateFlag(String isWorkflowRejectedStateFlag) {
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
	}

	@Override
	public int getManagerOrgKey() {
		return managerOrgKey;
	}

	public void setManagerOrgKey(int managerOrgKey) {
		this.managerOrgKey = managerOrgKey;
	}

	@Override
	public int getOwnerOrgKey() {
		return ownerOrgKey;
	}

	public void setOwnerOrgKey(int ownerOrgKey) {
		this.ownerOrgKey = ownerOrgKey;
	}

	@Override
	public int getParentObjType() {
		return parentObjType;
	}

	public void setParentObjType(int parentObjType) {
		this.parentObjType = parentObjType;
	}

	@Override
	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	@Override
	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Same null-skipping rule as setProcessInstanceKey: a null argument keeps the current
	 * workflowStateInstanceKey.
	 */
	public void setWorkflowStateInstanceKey(Integer workflowStateInstanceKey) {
		if (workflowStateInstanceKey != null)
			this.workflowStateInstanceKey = workflowStateInstanceKey;
	}

	public int getIssueStateKey() {
		return issueStateKey;
	}

	public void setIssueStateKey(int issueStateKey) {
		this.issueStateKey = issueStateKey;
	}

	public String getIssueStateName() {
		return issueStateName == null ? "" : issueStateName;
	}

	public void setIssueStateName(String issueStateName) {
		this.issueStateName = issueStateName;
	}

	public String getWorkflowStateName() {
		return workflowStateName == null ? "" : workflowStateName;
	}

	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}

	@Override
	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	public String getIssueType() {
		return issueType == null ? "" : issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getIsTaskFlowEnabledFlag() {
		return isTaskFlowEnabledFlag == null ? "" : isTaskFlowEnabledFlag;
	}

	public void setIsTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}

	@Override
	public boolean isCanViewByCounterSignToUser(User user) {
		return false;
	}

	@Override
	public boolean isDocDeliveryIssue() {

		// Only rootObjKey 99 and 98 return true. Every other key, 0 included, returns false.
		if (rootObjKey == 99 || rootObjKey == 98)
			return true;
		return false;
	}

	/**
	 * 処理代理により作成されたチケットか否か
	 *
	 */
	@Override
	public boolean isProcessSubstitutionIssue() {

		// Any positive originatorKey counts. Zero, the default, and negative keys do not.
		return originatorKey > 0;

	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Returns the field as stored, so it can be null, unlike the neighbouring named getters that
	 * map null to "".
	 */
	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getKnowledgeType() {
		return knowledgeType == null ? "" : knowledgeType;
	}

	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage == null ? "" : errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPriorityName() {
		return priorityName == null ? "" : priorityName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	public Timestamp getPlanStart() {
		return planStart;
	}

	public void setPlanStart(Timestamp planStart) {
		this.planStart = planStart;
	}

	public Timestamp getPlanFinish() {
		return planFinish;
	}

	public void setPlanFinish(Timestamp planFinish) {
		this.planFinish = planFinish;
	}

	public Timestamp getActualFinish() {
		return actualFinish;
	}

	public void setActualFinish(Timestamp actualFinish) {
		this.actualFinish = actualFinish;
	}

	public String getManagerName() {
		return managerName == null ? "" : managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	/**
	 * Same format as getOwnerDisplayName, using the manager fields. Manager "Lead" with ID "m07"
	 * gives "Lead (m07)", and a blank ID gives just the name.
	 */
	public String getManagerDisplayName() {
		if (managerID == null || managerID.trim().isEmpty()) {
			return managerName;
		}
		return String.format("%s (%s)", managerName, managerID);
	}

	/**
	 * The result is computed on each call from planFinish and the current clock. The two sentinel
	 * checks come first, so a missing plan date or a closed issue never reaches the arithmetic.
	 */
	public int getRemainingDays() {
		if (this.planFinish == null) {
			return -999999; // 予定完了日未設定の場合は、固定値(-999999)を返す
		}
		if (isFinishState() || isTerminateState()) {
			return -999999; // 完了チケットの場合は、固定値(-999999)を返す
		}
		long implFinishMin = 0; 					// 予定完了日 - 現在 (分)
		long implFinishTimeMillis = planFinish.getTime();
		long systemTimeMillis = System.currentTimeMillis();
		// Worked example: planFinish 36 hours ahead gives diff 129,600,000 ms, which is 2,160
		// minutes and 1 day. Both integer divisions truncate toward zero, so 36 hours overdue
		// gives -1 and 30 minutes overdue gives 0, the same as due later today.
		long diff = implFinishTimeMillis - systemTimeMillis;
		implFinishMin = diff/(60 * 1000);
		return (int)(implFinishMin / (24 * 60));
	}

	public void setRemainingDays(int remainingDays) {
		this.remainingDays = remainingDays;
	}

	private String wbsLocation = null;
	private String wbsLocationWithoutSeqNo = null;

	@Autowired
	private MarsDaoIF marsDaoIF;

	public String getWBSLocation(){
		// Only a non-null value is cached. If loadIssue returns null, the Issue returns null, or
		// an exception occurs, the field stays null and the next call tries the load again.
		if (wbsLocation != null) return wbsLocation;
		try {
			// Depends on marsDaoIF having been injected or set through setMarsDaoIF. If it is
			// null, the resulting NullPointerException is caught below, logged, and "" is
			// returned.
			Issue _issue = this.marsDaoIF.loadIssue(this.issueObjKey);
			if (_issue != null) {
				wbsLocation = _issue.getWBSLocation();
			}
		}
		catch(Exception e){
			// Any exception from loading or from the Issue getter is logged with issueObjKey and
			// swallowed, so callers never see it and get "" instead.
			_cat.warn("Failed to load issue or compute WBSLocation for issueObjKey=" + this.issueObjKey, e);
		}
		return (wbsLocation != null) ? wbsLocation : "";
	}

	/**
	 * Same caching as getWBSLocation but with its own field. Each getter does its own load on a
	 * cache miss, so calling both on a fresh object loads the issue twice, while
	 * computeWBSLocation fills both from one load.
	 */
	public String getWbsLocationWithoutSeqNo(){
		if (wbsLocationWithoutSeqNo != null) return wbsLocationWithoutSeqNo;
		try {
			Issue _issue =this.marsDaoIF.loadIssue(this.issueObjKey);
			if (_issue != null) {
				wbsLocationWithoutSeqNo = _issue.getWbsLocationWithoutSeqNo();
			}
		}
		catch(Exception e){
			_cat.warn("Failed to load issue or compute WbsLocationWithoutSeqNo for issueObjKey=" + this.issueObjKey, e);
		}

		return (wbsLocationWithoutSeqNo != null) ? wbsLocationWithoutSeqNo : "";
	}

	/**
	 * Lets callers supply the DAO directly when the instance is not created by Spring. The WBS
	 * methods need a DAO before they can load anything.
	 */
	public void setMarsDaoIF(MarsDaoIF marsDaoIF) {
		this.marsDaoIF = marsDaoIF;
	}

    /**
     * Loads the issue once and overwrites both cached fields, even with null, in which case the
     * getters will try to load again later. Calling this before the getters avoids two separate
     * loads.
     */
    public void computeWBSLocation() {
    	_cat.debug("Start computeWBSLocation via Issue: issueObjKey=" + issueObjKey);

    	try {
    		// WBS位置の計算は読み込んだ Issue に任せる
    		Issue _issue = this.marsDaoIF.loadIssue(this.issueObjKey);
    		// When no issue is found, the method returns early and both cached fields keep
    		// whatever they held before.
    		if (_issue == null) {
    			_cat.warn("Issue not found. issueObjKey=" + issueObjKey);
    			return;
    		}
    		// Both values come from the same Issue instance, so they match each other. If the
    		// second call throws, wbsLocation keeps its new value while wbsLocationWithoutSeqNo
    		// keeps its old one.
    		this.wbsLocation = _issue.getWBSLocation();
    		this.wbsLocationWithoutSeqNo = _issue.getWbsLocationWithoutSeqNo();

    		_cat.debug("Delegated wbsLocation: " + this.wbsLocation);

    	} catch (Exception e) {
    		// Failures are logged and not rethrown, so callers cannot tell success from failure
    		// here. Reading the getters afterwards shows whether a value was stored.
    		_cat.warn("Exception while computing wbsLocation via Issue", e);
    	}
    }


    /**
     * The fields uda0 through uda99 are one hundred plain String slots, with no default value, no
     * null mapping and no link to any other field or method in this class.
     */
    private String uda0;
    private String uda1;
    private String uda2;
    private String uda3;
    private String uda4;
    private String uda5;
    private String uda6;
    private String uda7;
    private String uda8;
    private String uda9;
    private String uda10;
    private String uda11;
    private String uda12;
    private String uda13;
    private String uda14;
    private String uda15;
    private String uda16;
    private String uda17;
    private String uda18;
    private String uda19;
    private String uda20;
    private String uda21;
    private String uda22;
    private String uda23;
    private String uda24;
    private String uda25;
    private String uda26;
    private String uda27;
    private String uda28;
    private String uda29;
    private String uda30;
    private String uda31;
    private String uda32;
    private String uda33;
    private String uda34;
    private String uda35;
    private String uda36;
    private String uda37;
    private String uda38;
    private String uda39;
    private String uda40;
    private String uda41;
    private String uda42;
    private String uda43;
    private String uda44;
    private String uda45;
    private String uda46;
    private String uda47;
    private String uda48;
    private String uda49;
    private String uda50;
    private String uda51;
    private String uda52;
    private String uda53;
    private String uda54;
    private String uda55;
    private String uda56;
    private String uda57;
    private String uda58;
    private String uda59;
    private String uda60;
    private String uda61;
    private String uda62;
    private String uda63;
    private String uda64;
    private String uda65;
    private String uda66;
    private String uda67;
    private String uda68;
    private String uda69;
    private String uda70;
    private String uda71;
    private String uda72;
    private String uda73;
    private String uda74;
    private String uda75;
    private String uda76;
    private String uda77;
    private String uda78;
    private String uda79;
    private String uda80;
    private String uda81;
    private String uda82;
    private String uda83;
    private String uda84;
    private String uda85;
    private String uda86;
    private String uda87;
    private String uda88;
    private String uda89;
    private String uda90;
    private String uda91;
    private String uda92;
    private String uda93;
    private String uda94;
    private String uda95;
    private String uda96;
    private String uda97;
    private String uda98;
    private String uda99;

    /**
     * Each uda accessor reads or writes its own field with no conversion. Unlike the named String
     * getters above, an unset slot returns null.
     */
    public String getUda0() {
        return uda0;
    }

    public void setUda0(String uda0) {
        this.uda0 = uda0;
    }

    public String getUda1() {
        return uda1;
    }

    public void setUda1(String uda1) {
        this.uda1 = uda1;
    }

    public String getUda2() {
        return uda2;
    }

    public void setUda2(String uda2) {
        this.uda2 = uda2;
    }

    public String getUda3() {
        return uda3;
    }

    public void setUda3(String uda3) {
        this.uda3 = uda3;
    }

    public String getUda4() {
        return uda4;
    }

    public void setUda4(String uda4) {
        this.uda4 = uda4;
    }

    public String getUda5() {
        return uda5;
    }

    public void setUda5(String uda5) {
        this.uda5 = uda5;
    }

    public String getUda6() {
        return uda6;
    }

    public void setUda6(String uda6) {
        this.uda6 = uda6;
    }

    public String getUda7() {
        return uda7;
    }

    public void setUda7(String uda7) {
        this.uda7 = uda7;
    }

    public String getUda8() {
        return uda8;
    }

    public void setUda8(String uda8) {
        this.uda8 = uda8;
    }

    public String getUda9() {
        return uda9;
    }

    public void setUda9(String uda9) {
        this.uda9 = uda9;
    }

    public String getUda10() {
        return uda10;
    }

    public void setUda10(String uda10) {
        this.uda10 = uda10;
    }

    public String getUda11() {
        return uda11;
    }

    public void setUda11(String uda11) {
        this.uda11 = uda11;
    }

    public String getUda12() {
        return uda12;
    }

    public void setUda12(String uda12) {
        this.uda12 = uda12;
    }

    public String getUda13() {
        return uda13;
    }

    public void setUda13(String uda13) {
        this.uda13 = uda13;
    }

    public String getUda14() {
        return uda14;
    }

    public void setUda14(String uda14) {
        this.uda14 = uda14;
    }

    public String getUda15() {
        return uda15;
    }

    public void setUda15(String uda15) {
        this.uda15 = uda15;
    }

    public String getUda16() {
        return uda16;
    }

    public void setUda16(String uda16) {
        this.uda16 = uda16;
    }

    public String getUda17() {
        return uda17;
    }

    public void setUda17(String uda17) {
        this.uda17 = uda17;
    }

    public String getUda18() {
        return uda18;
    }

    public void setUda18(String uda18) {
        this.uda18 = uda18;
    }

    public String getUda19() {
        return uda19;
    }

    public void setUda19(String uda19) {
        this.uda19 = uda19;
    }

    public String getUda20() {
        return uda20;
    }

    public void setUda20(String uda20) {
        this.uda20 = uda20;
    }

    public String getUda21() {
        return uda21;
    }

    public void setUda21(String uda21) {
        this.uda21 = uda21;
    }

    public String getUda22() {
        return uda22;
    }

    public void setUda22(String uda22) {
        this.uda22 = uda22;
    }

    public String getUda23() {
        return uda23;
    }

    public void setUda23(String uda23) {
        this.uda23 = uda23;
    }

    public String getUda24() {
        return uda24;
    }

    public void setUda24(String uda24) {
        this.uda24 = uda24;
    }

    public String getUda25() {
        return uda25;
    }

    public void setUda25(String uda25) {
        this.uda25 = uda25;
    }

    public String getUda26() {
        return uda26;
    }

    public void setUda26(String uda26) {
        this.uda26 = uda26;
    }

    public String getUda27() {
        return uda27;
    }

    public void setUda27(String uda27) {
        this.uda27 = uda27;
    }

    public String getUda28() {
        return uda28;
    }

    public void setUda28(String uda28) {
        this.uda28 = uda28;
    }

    public String getUda29() {
        return uda29;
    }

    public void setUda29(String uda29) {
        this.uda29 = uda29;
    }

    public String getUda30() {
        return uda30;
    }

    public void setUda30(String uda30) {
        this.uda30 = uda30;
    }

    public String getUda31() {
        return uda31;
    }

    public void setUda31(String uda31) {
        this.uda31 = uda31;
    }

    public String getUda32() {
        return uda32;
    }

    public void setUda32(String uda32) {
        this.uda32 = uda32;
    }

    public String getUda33() {
        return uda33;
    }

    public void setUda33(String uda33) {
        this.uda33 = uda33;
    }

    public String getUda34() {
        return uda34;
    }

    public void setUda34(String uda34) {
        this.uda34 = uda34;
    }

    public String getUda35() {
        return uda35;
    }

    public void setUda35(String uda35) {
        this.uda35 = uda35;
    }

    public String getUda36() {
        return uda36;
    }

    public void setUda36(String uda36) {
        this.uda36 = uda36;
    }

    public String getUda37() {
        return uda37;
    }

    public void setUda37(String uda37) {
        this.uda37 = uda37;
    }

    public String getUda38() {
        return uda38;
    }

    public void setUda38(String uda38) {
        this.uda38 = uda38;
    }

    public String getUda39() {
        return uda39;
    }

    public void setUda39(String uda39) {
        this.uda39 = uda39;
    }

    public String getUda40() {
        return uda40;
    }

    public void setUda40(String uda40) {
        this.uda40 = uda40;
    }

    public String getUda41() {
        return uda41;
    }

    public void setUda41(String uda41) {
        this.uda41 = uda41;
    }

    public String getUda42() {
        return uda42;
    }

    public void setUda42(String uda42) {
        this.uda42 = uda42;
    }

    public String getUda43() {
        return uda43;
    }

    public void setUda43(String uda43) {
        this.uda43 = uda43;
    }

    public String getUda44() {
        return uda44;
    }

    public void setUda44(String uda44) {
        this.uda44 = uda44;
    }

    public String getUda45() {
        return uda45;
    }

    public void setUda45(String uda45) {
        this.uda45 = uda45;
    }

    public String getUda46() {
        return uda46;
    }

    public void setUda46(String uda46) {
        this.uda46 = uda46;
    }

    public String getUda47() {
        return uda47;
    }

    public void setUda47(String uda47) {
        this.uda47 = uda47;
    }

    public String getUda48() {
        return uda48;
    }

    public void setUda48(String uda48) {
        this.uda48 = uda48;
    }

    public String getUda49() {
        return uda49;
    }

    public void setUda49(String uda49) {
        this.uda49 = uda49;
    }

    public String getUda50() {
        return uda50;
    }

    public void setUda50(String uda50) {
        this.uda50 = uda50;
    }

    public String getUda51() {
        return uda51;
    }

    public void setUda51(String uda51) {
        this.uda51 = uda51;
    }

    public String getUda52() {
        return uda52;
    }

    public void setUda52(String uda52) {
        this.uda52 = uda52;
    }

    public String getUda53() {
        return uda53;
    }

    public void setUda53(String uda53) {
        this.uda53 = uda53;
    }

    public String getUda54() {
        return uda54;
    }

    public void setUda54(String uda54) {
        this.uda54 = uda54;
    }

    public String getUda55() {
        return uda55;
    }

    public void setUda55(String uda55) {
        this.uda55 = uda55;
    }

    public String getUda56() {
        return uda56;
    }

    public void setUda56(String uda56) {
        this.uda56 = uda56;
    }

    public String getUda57() {
        return uda57;
    }

    public void setUda57(String uda57) {
        this.uda57 = uda57;
    }

    public String getUda58() {
        return uda58;
    }

    public void setUda58(String uda58) {
        this.uda58 = uda58;
    }

    public String getUda59() {
        return uda59;
    }

    public void setUda59(String uda59) {
        this.uda59 = uda59;
    }

    public String getUda60() {
        return uda60;
    }

    public void setUda60(String uda60) {
        this.uda60 = uda60;
    }

    public String getUda61() {
        return uda61;
    }

    public void setUda61(String uda61) {
        this.uda61 = uda61;
    }

    public String getUda62() {
        return uda62;
    }

    public void setUda62(String uda62) {
        this.uda62 = uda62;
    }

    public String getUda63() {
        return uda63;
    }

    public void setUda63(String uda63) {
        this.uda63 = uda63;
    }

    public String getUda64() {
        return uda64;
    }

    public void setUda64(String uda64) {
        this.uda64 = uda64;
    }

    public String getUda65() {
        return uda65;
    }

    public void setUda65(String uda65) {
        this.uda65 = uda65;
    }

    public String getUda66() {
        return uda66;
    }

    public void setUda66(String uda66) {
        this.uda66 = uda66;
    }

    public String getUda67() {
        return uda67;
    }

    public void setUda67(String uda67) {
        this.uda67 = uda67;
    }

    public String getUda68() {
        return uda68;
    }

    public void setUda68(String uda68) {
        this.uda68 = uda68;
    }

    public String getUda69() {
        return uda69;
    }

    public void setUda69(String uda69) {
        this.uda69 = uda69;
    }

    public String getUda70() {
        return uda70;
    }

    public void setUda70(String uda70) {
        this.uda70 = uda70;
    }

    public String getUda71() {
        return uda71;
    }

    public void setUda71(String uda71) {
        this.uda71 = uda71;
    }

    public String getUda72() {
        return uda72;
    }

    public void setUda72(String uda72) {
        this.uda72 = uda72;
    }

    public String getUda73() {
        return uda73;
    }

    public void setUda73(String uda73) {
        this.uda73 = uda73;
    }

    public String getUda74() {
        return uda74;
    }

    public void setUda74(String uda74) {
        this.uda74 = uda74;
    }

    public String getUda75() {
        return uda75;
    }

    public void setUda75(String uda75) {
        this.uda75 = uda75;
    }

    public String getUda76() {
        return uda76;
    }

    public void setUda76(String uda76) {
        this.uda76 = uda76;
    }

    public String getUda77() {
        return uda77;
    }

    public void setUda77(String uda77) {
        this.uda77 = uda77;
    }

    public String getUda78() {
        return uda78;
    }

    public void setUda78(String uda78) {
        this.uda78 = uda78;
    }

    public String getUda79() {
        return uda79;
    }

    public void setUda79(String uda79) {
        this.uda79 = uda79;
    }

    public String getUda80() {
        return uda80;
    }

    public void setUda80(String uda80) {
        this.uda80 = uda80;
    }

    public String getUda81() {
        return uda81;
    }

    public void setUda81(String uda81) {
        this.uda81 = uda81;
    }

    public String getUda82() {
        return uda82;
    }

    public void setUda82(String uda82) {
        this.uda82 = uda82;
    }

    public String getUda83() {
        return uda83;
    }

    public void setUda83(String uda83) {
        this.uda83 = uda83;
    }

    public String getUda84() {
        return uda84;
    }

    public void setUda84(String uda84) {
        this.uda84 = uda84;
    }

    public String getUda85() {
        return uda85;
    }

    public void setUda85(String uda85) {
        this.uda85 = uda85;
    }

    public String getUda86() {
        return uda86;
    }

    public void setUda86(String uda86) {
        this.uda86 = uda86;
    }

    public String getUda87() {
        return uda87;
    }

    public void setUda87(String uda87) {
        this.uda87 = uda87;
    }

    public String getUda88() {
        return uda88;
    }

    public void setUda88(String uda88) {
        this.uda88 = uda88;
    }

    public String getUda89() {
        return uda89;
    }

    public void setUda89(String uda89) {
        this.uda89 = uda89;
    }

    public String getUda90() {
        return uda90;
    }

    public void setUda90(String uda90) {
        this.uda90 = uda90;
    }

    public String getUda91() {
        return uda91;
    }

    public void setUda91(String uda91) {
        this.uda91 = uda91;
    }

    public String getUda92() {
        return uda92;
    }

    public void setUda92(String uda92) {
        this.uda92 = uda92;
    }

    public String getUda93() {
        return uda93;
    }

    public void setUda93(String uda93) {
        this.uda93 = uda93;
    }

    public String getUda94() {
        return uda94;
    }

    public void setUda94(String uda94) {
        this.uda94 = uda94;
    }

    public String getUda95() {
        return uda95;
    }

    public void setUda95(String uda95) {
        this.uda95 = uda95;
    }

    public String getUda96() {
        return uda96;
    }

    public void setUda96(String uda96) {
        this.uda96 = uda96;
    }

    public String getUda97() {
        return uda97;
    }

    public void setUda97(String uda97) {
        this.uda97 = uda97;
    }

    public String getUda98() {
        return uda98;
    }

    public void setUda98(String uda98) {
        this.uda98 = uda98;
    }

    public String getUda99() {
        return uda99;
    }

    /**
     * setUda99 ends the run of pairs. Every index from 0 to 99 has a getter and a setter of this
     * same shape, each bound to the matching field.
     */
    public void setUda99(String uda99) {
        this.uda99 = uda99;
    }

}
