/*
 * Holds one issue's data as a mutable bean and passes it to the form layer in two ways.
 * toFormSetting pushes the fields, turned into strings, into a FormSetting under their bean
 * property names. getValue lets the framework pull any single simple property by name through
 * commons-beanutils. Besides the named fields, it keeps 200 numbered uda slots in a fixed array,
 * reached by index through getUda/setUda and by name through the uda0 to uda199 accessor pairs.
 * Names given to markLabel are collected and, at the end of toFormSetting, marked on the
 * FormSetting under input column names, suffixed with the bean serial number once one is set, so
 * markLabel and setBeanSerialNumber must precede toFormSetting to take effect.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Implements the FormBean methods markLabel, setBeanSerialNumber, getValue and toFormSetting;
 * every other method is a plain accessor, so no setter here checks or converts what it stores.
 */
public class IssueBean implements FormBean {
	/**
	 * The int keys and codes below are written to the form as decimal text, so a key that was
	 * never set shows up as 0 rather than blank, because int fields default to zero.
	 */
	private int companyKey;
	private int issueObjKey;
	private int rootObjKey;
	private String projName;
	private int parentObjKey;
	/**
	 * processKey, processInstanceKey, workflowStateKey and workflowStateInstanceKey are
	 * independent ints; nothing in this class checks that an instance key belongs to the key
	 * beside it.
	 */
	private int processKey;
	private int processInstanceKey;
	private int workflowStateKey;
	private int workflowStateInstanceKey;
	private int issueStateKey;
	/**
	 * Name fields such as issueStateName, processName and workflowStateName are stored next to
	 * their keys but never derived from them, so a setter call that changes a key leaves the
	 * matching name as it was.
	 */
	private String issueStateName;
	private String processID;
	private String processName;
	private String workflowStateName;
	/**
	 * The is...Flag fields are Strings, not booleans; this class never reads their contents, it
	 * only stores them, writes them to the form and returns them.
	 */
	private String isMultiDecisionFlag;
	private String isIssueFinishedStateFlag;
	private String isIssueRejectedStateFlag;
	private String isWorkflowFinishedStateFlag;
	private String isWorkflowRejectedStateFlag;
	/**
	 * deadline, planStart, planFinish, actualFinish, createdAt and lastModifiedAt are Strings in
	 * whatever format the caller supplies; no parsing or range check happens here.
	 */
	private String deadline;
	private String nextInCharge;
	private int priority;
	private String priorityName;
	private String summary;
	/**
	 * Each owner and manager key has separate display and organisation fields; setting one leaves
	 * the others untouched, so a change of person needs all four values set together.
	 */
	private int ownerKey;
	private String ownerDisplayName;
	private int ownerOrgKey;
	private String ownerOrgName;
	private int managerKey;
	private String managerDisplayName;
	private int managerOrgKey;
	private String managerOrgName;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private String createdAt;
	/**
	 * parentObjType and the three parentObj...OwnerKey ints are carried as given; the bean does
	 * not pick one owner key according to the type.
	 */
	private int parentObjType;
	private int parentObjProjOwnerKey;
	private int parentObjTopicOwnerKey;
	private int parentObjTaskOwnerKey;
	private String planStart;
	private String planFinish;
	private String actualFinish;
	private int issueTypeKey;
	private String issueType;
	private String issueTypeProcessingMode;
	private String visibility;
	private String knowledgeType;
	/**
	 * Fixed at 200 slots and final, so the array object is never replaced: the full constructor
	 * copies into it and setUda writes single slots. Valid indexes are 0 to 199. The bound 200
	 * also appears as a literal in the constructor copy and in the toFormSetting loop, and each
	 * slot has its own numbered accessor pair, so a size change has to touch all of these
	 * together.
	 */
	private final String[] udaValues = new String[200];
	private String description;
	private String solution;
	private String memo;
	private String isTaskFlowEnabledFlag;
	private int parentObjProjOwnerOrgKey;
	private String isProjArchivedFlag;
	private int remainingDays;
	private String spiColor;
	private String wbsLocation;
	private String isFinishState;
	private String canCreateAction;
	private String isArchivedFlag;
	/**
	 * Starts as an array of nulls sized to AppConstants.ORDERED_MARS_ISSUE_BIAS.length. The full
	 * constructor and setBiaArray replace it with the caller's array, and from then on its length
	 * is whatever the caller passed and the caller shares it.
	 */
	private String[] _biaArray = new String[AppConstants.ORDERED_MARS_ISSUE_BIAS.length];
	private int attachmentNumber;
	/**
	 * ableToExecuteWorkflow, prevProcessName, prevProcessState, lastExecuteTime,
	 * taskflowStarterKey, isCounterSignToUser, issueCounterSignUserDisplay, displayTitles and
	 * displayContents are not constructor parameters; they keep Java defaults (false, null or 0)
	 * until their setters run.
	 */
	private boolean ableToExecuteWorkflow;
	private String prevProcessName;
	private String prevProcessState;
	private String lastExecuteTime;
	private boolean isClose;
	private int taskflowStarterKey;
	private String lastModifiedAt;
	private int originatorType;
	private int originatorKey;
	private boolean isCounterSignToUser;
	private String issueCounterSignUserDisplay;
	/**
	 * The two lists are stored and returned by reference, so a caller who changes a list after
	 * handing it over changes what the getter returns.
	 */
	private List<String> displayTitles;
	private List<String> displayContents;
	private String isAppliedSignatureFlag;
	/**
	 * errorCode, errorMessage and the meeting fields are set by the full constructor and have
	 * accessors, but toFormSetting has no key for them; a form reaches them only through getValue.
	 */
	private int errorCode;
	private String errorMessage;
	private int meetingInstanceKey;
	private String meetingSummary;
	private int meetingStartDate;
	private int meetingStartTime;
	
	/**
	 * Takes every constructor-set value in one call, in the same relative order as the field
	 * declarations. Long runs of neighbouring parameters share a type, such as the int keys and
	 * the String flags, so the compiler cannot catch two arguments given in swapped positions;
	 * callers must match the order exactly.
	 */
	public IssueBean(
			int companyKey, int issueObjKey, int rootObjKey, String projName,
			int parentObjKey,
			int processKey, int processInstanceKey,
			int workflowStateKey, int workflowStateInstanceKey,
			int issueStateKey, String issueStateName,
			String processID, String processName,
			String workflowStateName, String isMultiDecisionFlag,
			String isIssueFinishedStateFlag, String isIssueRejectedStateFlag,
			String isWorkflowFinishedStateFlag, String isWorkflowRejectedStateFlag,
			String deadline, String nextInCharge,
			int priority, String priorityName,
			String summary,
			int ownerKey, String ownerDisplayName,
			int ownerOrgKey, String ownerOrgName,
			int managerKey, String managerDisplayName,
			int managerOrgKey, String managerOrgName,
			int createdBy, String createdByID, String createdByName, String createdAt,
			int parentObjType,
			int parentObjProjOwnerKey,
			int parentObjTopicOwnerKey,
			int parentObjTaskOwnerKey,
			String planStart, String planFinish, String actualFinish,
			int issueTypeKey, String issueType,
			String issueTypeProcessingMode,
			String visibility,
			String knowledgeType,
			String[] udaValues,
			String description, String solution, String memo,
			String isTaskFlowEnabledFlag,
			int parentObjProjOwnerOrgKey,
			String isProjArchivedFlag,
			int remainingDays,
			String spiColor, String wbsLocation,
			String isFinishState,
			String canCreateAction,
			String isArchivedFlag,
			String[] _biaArray,
			int attachmentNumber,
			boolean isClose,
			String lastModifiedAt, int originatorType, int originatorKey,
			String isAppliedSignatureFlag,
			int errorCode, String errorMessage,
			int meetingInstanceKey, String meetingSummary, int meetingStartDate, int meetingStartTime
			) {
		// Plain assignments. String arguments may be null, and most String getters below then
		// return an empty string.
		this.companyKey = companyKey;
		this.issueObjKey = issueObjKey;
		this.rootObjKey = rootObjKey;
		this.projName = projName;
		this.parentObjKey = parentObjKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		this.workflowStateKey = workflowStateKey;
		this.workflowStateInstanceKey = workflowStateInstanceKey;
		this.issueStateKey = issueStateKey;
		this.issueStateName = issueStateName;
		this.processID = processID;
		this.processName = processName;
		this.workflowStateName = workflowStateName;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.isIssueFinishedStateFlag = isIssueFinishedStateFlag;
		this.isIssueRejectedStateFlag = isIssueRejectedStateFlag;
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
		this.deadline = deadline;
		this.nextInCharge = nextInCharge;
		this.priority = priority;
		this.priorityName = priorityName;
		this.summary = summary;
		this.ownerKey = ownerKey;
		this.ownerDisplayName = ownerDisplayName;
		this.ownerOrgKey = ownerOrgKey;
		this.ownerOrgName = ownerOrgName;
		this.managerKey = managerKey;
		this.managerDisplayName = managerDisplayName;
		this.managerOrgKey = managerOrgKey;
		this.managerOrgName = managerOrgName;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.parentObjType = parentObjType;
		this.parentObjProjOwnerKey = parentObjProjOwnerKey;
		this.parentObjTopicOwnerKey = parentObjTopicOwnerKey;
		this.parentObjTaskOwnerKey = parentObjTaskOwnerKey;
		this.planStart = planStart;
		this.planFinish = planFinish;
		this.actualFinish = actualFinish;
		this.issueTypeKey = issueTypeKey;
		this.issueType = issueType;
		this.issueTypeProcessingMode = issueTypeProcessingMode;
		this.visibility = visibility;
		this.knowledgeType = knowledgeType;
		// Copies the first 200 references from the argument into the bean's own array, so later
		// writes to the caller's array do not reach the bean. The argument must be non-null and at
		// least 200 long: System.arraycopy throws NullPointerException for null and
		// IndexOutOfBoundsException for a shorter array. Elements past index 199 are ignored.
		System.arraycopy(udaValues, 0, this.udaValues, 0, 200);
		this.description = description;
		this.solution = solution;
		this.memo = memo;
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		this.parentObjProjOwnerOrgKey = parentObjProjOwnerOrgKey;
		this.isProjArchivedFlag = isProjArchivedFlag;
		this.remainingDays = remainingDays;
		this.spiColor = spiColor;
		this.wbsLocation = wbsLocation;
		this.isFinishState = isFinishState;
		this.canCreateAction = canCreateAction;
		this.isArchivedFlag = isArchivedFlag;
		// Unlike udaValues, this keeps the caller's array object itself. Later element changes on
		// either side are seen by both, and the array created at the field declaration is dropped.
		this._biaArray = _biaArray;
		this.attachmentNumber = attachmentNumber;
		this.isClose = isClose;
		this.lastModifiedAt = lastModifiedAt;
		this.originatorType = originatorType;
		this.originatorKey = originatorKey;
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.meetingInstanceKey = meetingInstanceKey;
		this.meetingSummary = meetingSummary;
		this.meetingStartDate = meetingStartDate;
		this.meetingStartTime = meetingStartTime;
	}
	
	/**
	 * Puts one entry per property into fs, keyed by the bean property name, then applies the
	 * collected label marks. Ints become decimal text through concatenation with an empty string:
	 * priority 3 gives "3". String fields go in unchanged, so a null field is handed to put as
	 * null.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		// Only the keys named in this method are written. remainingDays, isClose, _biaArray, the
		// setter-only fields, and the error and meeting fields get no entry here.
		fs.put("companyKey", "" + this.companyKey);
		fs.put("issueObjKey", "" + this.issueObjKey);
		fs.put("rootObjKey", "" + this.rootObjKey);
		fs.put("projName", this.projName);
		fs.put("parentObjKey", "" + this.parentObjKey);
		fs.put("processKey", "" + this.processKey);
		fs.put("processInstanceKey", "" + this.processInstanceKey);
		fs.put("workflowStateKey", "" + this.workflowStateKey);
		fs.put("workflowStateInstanceKey", "" + this.workflowStateInstanceKey);
		fs.put("issueStateKey", "" + this.issueStateKey);
		fs.put("issueStateName", this.issueStateName);
		fs.put("processID", this.processID);
		fs.put("processName", this.processName);
		fs.put("workflowStateName", this.workflowStateName);
		fs.put("isMultiDecisionFlag", this.isMultiDecisionFlag);
		fs.put("isIssueFinishedStateFlag", this.isIssueFinishedStateFlag);
		fs.put("isIssueRejectedStateFlag", this.isIssueRejectedStateFlag);
		fs.put("isWorkflowFinishedStateFlag", this.isWorkflowFinishedStateFlag);
		fs.put("isWorkflowRejectedStateFlag", this.isWorkflowRejectedStateFlag);
		fs.put("deadline", this.deadline);
		fs.put("nextInCharge", this.nextInCharge);
		fs.put("priority", "" + this.priority);
		fs.put("priorityName", this.priorityName);
		fs.put("summary", this.summary);
		fs.put("ownerKey", "" + this.ownerKey);
		fs.put("ownerDisplayName", this.ownerDisplayName);
		fs.put("ownerOrgKey", "" + this.ownerOrgKey);
		fs.put("ownerOrgName", this.ownerOrgName);
		fs.put("managerKey", "" + this.managerKey);
		fs.put("managerDisplayName", this.managerDisplayName);
		fs.put("managerOrgKey", "" + this.managerOrgKey);
		fs.put("managerOrgName", this.managerOrgName);
		fs.put("createdBy", "" + this.createdBy);
		fs.put("createdByID", this.createdByID);
		fs.put("createdByName", this.createdByName);
		fs.put("createdAt", this.createdAt);
		fs.put("parentObjType", "" + this.parentObjType);
		fs.put("parentObjProjOwnerKey", "" + this.parentObjProjOwnerKey);
		fs.put("parentObjTopicOwnerKey", "" + this.parentObjTopicOwnerKey);
		fs.put("parentObjTaskOwnerKey", "" + this.parentObjTaskOwnerKey);
		fs.put("planStart", this.planStart);
		fs.put("planFinish", this.planFinish);
		fs.put("actualFinish", this.actualFinish);
		fs.put("issueTypeKey", "" + this.issueTypeKey);
		fs.put("issueType", this.issueType);
		fs.put("issueTypeProcessingMode", this.issueTypeProcessingMode);
		fs.put("visibility", this.visibility);
		fs.put("knowledgeType", this.knowledgeType);
		// Writes the 200 keys uda0 through uda199 from the raw array, so an unset slot goes in as
		// null rather than the empty string getUda would give. The key names match the numbered
		// accessor properties, so slot 7 is uda7 both here and in getValue.
		for (int i = 0; i < 200; ++i)
			fs.put("uda" + i, this.udaValues[i]);
		fs.put("description", this.description);
		fs.put("solution", this.solution);
		fs.put("memo", this.memo);
		fs.put("isTaskFlowEnabledFlag", this.isTaskFlowEnabledFlag);
		fs.put("parentObjProjOwnerOrgKey", "" + this.parentObjProjOwnerOrgKey);
		fs.put("isProjArchivedFlag", this.isProjArchivedFlag);
		fs.put("spiColor", this.spiColor);
		fs.put("wbsLocation", this.wbsLocation);
		fs.put("isFinishState", this.isFinishState);
		fs.put("canCreateAction", this.canCreateAction);
		fs.put("isArchivedFlag", this.isArchivedFlag);
		fs.put("attachmentNumber", "" + this.attachmentNumber);
		fs.put("lastModifiedAt", this.lastModifiedAt);
		fs.put("originatorType", "" + this.originatorType);
		fs.put("originatorKey", "" + this.originatorKey);
		// Concatenation turns a null isAppliedSignatureFlag into the four-letter text null, while
		// the String fields above pass null straight through.
		fs.put("isAppliedSignatureFlag", "" + this.isAppliedSignatureFlag);
		// Runs after every value is in place and uses the serial number current at this moment;
		// changing the serial number after this call does not alter marks already made.
		markFormSettingLabel(fs);
	}
	
	public int getCompanyKey() {
		return this.companyKey;
	}
	
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	
	public int getIssueObjKey() {
		return this.issueObjKey;
	}
	
	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}
	
	public int getRootObjKey() {
		return this.rootObjKey;
	}
	
	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}
	
	public String getProjName() {
		// Returns an empty string in place of null. Most String getters in this class follow the
		// same rule, so callers can use the result without a null check; the exceptions are noted
		// where they occur.
		return this.projName == null ? "" : this.projName;
	}
	
	public void setProjName(String projName) {
		this.projName = projName;
	}
	
	public int getParentObjKey() {
		return this.parentObjKey;
	}
	
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}
	
	public int getProcessKey() {
		return this.processKey;
	}
	
	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}
	
	public int getProcessInstanceKey() {
		return this.processInstanceKey;
	}
	
	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}
	
	public int getWorkflowStateKey() {
		return this.workflowStateKey;
	}
	
	public void setWorkflowStateKey(int workflowStateKey) {
		this.workflowStateKey = workflowStateKey;
	}
	
	public int getWorkflowStateInstanceKey() {
		return this.workflowStateInstanceKey;
	}
	
	public void setWorkflowStateInstanceKey(int workflowStateInstanceKey) {
		this.workflowStateInstanceKey = workflowStateInstanceKey;
	}
	
	public int getIssueStateKey() {
		return this.issueStateKey;
	}
	
	public void setIssueStateKey(int issueStateKey) {
		this.issueStateKey = issueStateKey;
	}
	
	public String getIssueStateName() {
		return this.issueStateName == null ? "" : this.issueStateName;
	}
	
	public void setIssueStateName(String issueStateName) {
		this.issueStateName = issueStateName;
	}
	
	public String getProcessID() {
		return this.processID == null ? "" : this.processID;
	}
	
	public void setProcessID(String processID) {
		this.processID = processID;
	}
	
	public String getProcessName() {
		return this.processName == null ? "" : this.processName;
	}
	
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	
	public String getWorkflowStateName() {
		return this.workflowStateName == null ? "" : this.workflowStateName;
	}
	
	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}
	
	/**
	 * The flag getters return the stored text or an empty string; they do not normalise case or
	 * map the value to true or false.
	 */
	public String getIsMultiDecisionFlag() {
		return this.isMultiDecisionFlag == null ? "" : this.isMultiDecisionFlag;
	}
	
	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}
	
	public String getIsIssueFinishedStateFlag() {
		return this.isIssueFinishedStateFlag == null ? "" : this.isIssueFinishedStateFlag;
	}
	
	public void setIsIssueFinishedStateFlag(String isIssueFinishedStateFlag) {
		this.isIssueFinishedStateFlag = isIssueFinishedStateFlag;
	}
	
	public String getIsIssueRejectedStateFlag() {
		return this.isIssueRejectedStateFlag == null ? "" : this.isIssueRejectedStateFlag;
	}
	
	public void setIsIssueRejectedStateFlag(String isIssueRejectedStateFlag) {
		this.isIssueRejectedStateFlag = isIssueRejectedStateFlag;
	}
	
	public String getIsWorkflowFinishedStateFlag() {
		return this.isWorkflowFinishedStateFlag == null ? "" : this.isWorkflowFinishedStateFlag;
	}
	
	public void setIsWorkflowFinishedStateFlag(String isWorkflowFinishedStateFlag) {
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
	}
	
	public String getIsWorkflowRejectedStateFlag() {
		return this.isWorkflowRejectedStateFlag == null ? "" : this.isWorkflowRejectedStateFlag;
	}
	
	public void setIsWorkflowRejectedStateFlag(String isWorkflowRejectedStateFlag) {
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
	}
	
	public String getDeadline() {
		return this.deadline == null ? "" : this.deadline;
	}
	
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	
	public String getNextInCharge() {
		return this.nextInCharge == null ? "" : this.nextInCharge;
	}
	
	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}
	
	/**
	 * priority and priorityName are stored separately, and neither is computed from the other;
	 * whoever sets one is responsible for the other.
	 */
	public int getPriority() {
		return this.priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getPriorityName() {
		return this.priorityName == null ? "" : this.priorityName;
	}
	
	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}
	
	public String getSummary() {
		return this.summary == null ? "" : this.summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public int getOwnerKey() {
		return this.ownerKey;
	}
	
	public void setOwnerKey(int ownerKey) {
		this.ownerKey = ownerKey;
	}
	
	public String getOwnerDisplayName() {
		return this.ownerDisplayName == null ? "" : this.ownerDisplayName;
	}
	
	public void setOwnerDisplayName(String ownerDisplayName) {
		this.ownerDisplayName = ownerDisplayName;
	}
	
	public int getOwnerOrgKey() {
		return this.ownerOrgKey;
	}
	
	public void setOwnerOrgKey(int ownerOrgKey) {
		this.ownerOrgKey = ownerOrgKey;
	}
	
	public String getOwnerOrgName() {
		return this.ownerOrgName == null ? "" : this.ownerOrgName;
	}
	
	public void setOwnerOrgName(String ownerOrgName) {
		this.ownerOrgName = ownerOrgName;
	}
	
	public int getManagerKey() {
		return this.managerKey;
	}
	
	public void setManagerKey(int managerKey) {
		this.managerKey = managerKey;
	}
	
	public String getManagerDisplayName() {
		return this.managerDisplayName == null ? "" : this.managerDisplayName;
	}
	
	public void setManagerDisplayName(String managerDisplayName) {
		this.managerDisplayName = managerDisplayName;
	}
	
	public int getManagerOrgKey() {
		return this.managerOrgKey;
	}
	
	public void setManagerOrgKey(int managerOrgKey) {
		this.managerOrgKey = managerOrgKey;
	}
	
	public String getManagerOrgName() {
		return this.managerOrgName == null ? "" : this.managerOrgName;
	}
	
	public void setManagerOrgName(String managerOrgName) {
		this.managerOrgName = managerOrgName;
	}
	
	/**
	 * createdBy is an int key, while createdByID and createdByName are separate Strings; nothing
	 * here ties the three together.
	 */
	public int getCreatedBy() {
		return this.createdBy;
	}
	
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	
	public String getCreatedByID() {
		return this.createdByID == null ? "" : this.createdByID;
	}
	
	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}
	
	public String getCreatedByName() {
		return this.createdByName == null ? "" : this.createdByName;
	}
	
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	
	public String getCreatedAt() {
		return this.createdAt == null ? "" : this.createdAt;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public int getParentObjType() {
		return this.parentObjType;
	}
	
	public void setParentObjType(int parentObjType) {
		this.parentObjType = parentObjType;
	}
	
	/**
	 * These owner keys are plain ints; 0 comes back both when 0 was set and when nothing was set,
	 * so callers cannot tell the two apart through this getter.
	 */
	public int getParentObjProjOwnerKey() {
		return this.parentObjProjOwnerKey;
	}
	
	public void setParentObjProjOwnerKey(int parentObjProjOwnerKey) {
		this.parentObjProjOwnerKey = parentObjProjOwnerKey;
	}
	
	public int getParentObjTopicOwnerKey() {
		return this.parentObjTopicOwnerKey;
	}
	
	public void setParentObjTopicOwnerKey(int parentObjTopicOwnerKey) {
		this.parentObjTopicOwnerKey = parentObjTopicOwnerKey;
	}
	
	public int getParentObjTaskOwnerKey() {
		return this.parentObjTaskOwnerKey;
	}
	
	public void setParentObjTaskOwnerKey(int parentObjTaskOwnerKey) {
		this.parentObjTaskOwnerKey = parentObjTaskOwnerKey;
	}
	
	public String getPlanStart() {
		return this.planStart == null ? "" : this.planStart;
	}
	
	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
	
	public String getPlanFinish() {
		return this.planFinish == null ? "" : this.planFinish;
	}
	
	public void setPlanFinish(String planFinish) {
		this.planFinish = planFinish;
	}
	
	public String getActualFinish() {
		return this.actualFinish == null ? "" : this.actualFinish;
	}
	
	public void setActualFinish(String actualFinish) {
		this.actualFinish = actualFinish;
	}
	
	public int getIssueTypeKey() {
		return this.issueTypeKey;
	}
	
	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}
	
	public String getIssueType() {
		return this.issueType == null ? "" : this.issueType;
	}
	
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	
	/**
	 * The processing mode is kept as opaque text; no choice in this class depends on it.
	 */
	public String getIssueTypeProcessingMode() {
		return this.issueTypeProcessingMode == null ? "" : this.issueTypeProcessingMode;
	}
	
	public void setIssueTypeProcessingMode(String issueTypeProcessingMode) {
		this.issueTypeProcessingMode = issueTypeProcessingMode;
	}
	
	public String getVisibility() {
		return this.visibility == null ? "" : this.visibility;
	}
	
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	
	public String getKnowledgeType() {
		return this.knowledgeType == null ? "" : this.knowledgeType;
	}
	
	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}
	
	/**
	 * Reads one slot by zero-based index. A refNo outside 0 to 199 throws
	 * ArrayIndexOutOfBoundsException instead of returning empty. A slot that holds null returns an
	 * empty string, so after setUda(5, null), getUda(5) gives an empty string.
	 */
	public String getUda(int refNo) {
		return this.udaValues[refNo] == null ? "" : this.udaValues[refNo];
	}
	
	/**
	 * Writes one slot, with the same bounds as getUda. Null is accepted; getUda later reads it
	 * back as an empty string, while toFormSetting still sends it as null.
	 */
	public void setUda(int refNo, String value) {
		this.udaValues[refNo] = value;
	}
	
	/**
	 * Returns the stored array object, not a copy, so writing into the result changes the bean.
	 * The result is null only if null was passed to the constructor or to setBiaArray, because the
	 * field starts with a sized array.
	 */
	public String[] getBiaArray() {
		return this._biaArray;
	}
	
	/**
	 * Replaces the array by reference; its length is not compared with
	 * AppConstants.ORDERED_MARS_ISSUE_BIAS.length.
	 */
	public void setBiaArray(String[] _biaArray) {
		this._biaArray = _biaArray;
	}
	
	public String getIsArchivedFlag() {
		return this.isArchivedFlag == null ? "" : this.isArchivedFlag;
	}
	
	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}
	
	/**
	 * attachmentNumber is stored as given; the bean does not count anything itself, and the form
	 * gets it as decimal text.
	 */
	public int getAttachmentNumber() {
		return this.attachmentNumber;
	}
	
	public void setAttachmentNumber(int attachmentNumber) {
		this.attachmentNumber = attachmentNumber;
	}
	
	/**
	 * Unlike most String getters here, returns null as it is when the value was never set.
	 */
	public String getLastModifiedAt() {
		return this.lastModifiedAt;
	}
	
	public void setLastModifiedAt(String lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
	
	/**
	 * originatorType and originatorKey are stored as given and reach the form as decimal text; no
	 * check ties the key to the type.
	 */
	public int getOriginatorType() {
		return this.originatorType;
	}

	public void setOriginatorType(int originatorType) {
		this.originatorType = originatorType;
	}

	public int getOriginatorKey() {
		return this.originatorKey;
	}
	
	public void setOriginatorKey(int originatorKey) {
		this.originatorKey = originatorKey;
	}
	
	/**
	 * The numbered pairs make each uda slot a separate simple bean property, so getValue("uda12")
	 * resolves through getUda12 and a name-based setter call on uda12 lands in setUda(12, ...).
	 * Each method only forwards to getUda or setUda with its fixed index, so each pair shares the
	 * rules of those two methods, including the empty-string read of a null slot.
	 */
	public String getUda0() { return getUda(0); }
	public void setUda0(String value) { setUda(0, value); }
	public String getUda1() { return getUda(1); }
	public void setUda1(String value) { setUda(1, value); }
	public String getUda2() { return getUda(2); }
	public void setUda2(String value) { setUda(2, value); }
	public String getUda3() { return getUda(3); }
	public void setUda3(String value) { setUda(3, value); }
	public String getUda4() { return getUda(4); }
	public void setUda4(String value) { setUda(4, value); }
	public String getUda5() { return getUda(5); }
	public void setUda5(String value) { setUda(5, value); }
	public String getUda6() { return getUda(6); }
	public void setUda6(String value) { setUda(6, value); }
	public String getUda7() { return getUda(7); }
	public void setUda7(String value) { setUda(7, value); }
	public String getUda8() { return getUda(8); }
	public void setUda8(String value) { setUda(8, value); }
	public String getUda9() { return getUda(9); }
	public void setUda9(String value) { setUda(9, value); }
	public String getUda10() { return getUda(10); }
	public void setUda10(String value) { setUda(10, value); }
	public String getUda11() { return getUda(11); }
	public void setUda11(String value) { setUda(11, value); }
	public String getUda12() { return getUda(12); }
	public void setUda12(String value) { setUda(12, value); }
	public String getUda13() { return getUda(13); }
	public void setUda13(String value) { setUda(13, value); }
	public String getUda14() { return getUda(14); }
	public void setUda14(String value) { setUda(14, value); }
	public String getUda15() { return getUda(15); }
	public void setUda15(String value) { setUda(15, value); }
	public String getUda16() { return getUda(16); }
	public void setUda16(String value) { setUda(16, value); }
	public String getUda17() { return getUda(17); }
	public void setUda17(String value) { setUda(17, value); }
	public String getUda18() { return getUda(18); }
	public void setUda18(String value) { setUda(18, value); }
	public String getUda19() { return getUda(19); }
	public void setUda19(String value) { setUda(19, value); }
	public String getUda20() { return getUda(20); }
	public void setUda20(String value) { setUda(20, value); }
	public String getUda21() { return getUda(21); }
	public void setUda21(String value) { setUda(21, value); }
	public String getUda22() { return getUda(22); }
	public void setUda22(String value) { setUda(22, value); }
	public String getUda23() { return getUda(23); }
	public void setUda23(String value) { setUda(23, value); }
	public String getUda24() { return getUda(24); }
	public void setUda24(String value) { setUda(24, value); }
	public String getUda25() { return getUda(25); }
	public void setUda25(String value) { setUda(25, value); }
	public String getUda26() { return getUda(26); }
	public void setUda26(String value) { setUda(26, value); }
	public String getUda27() { return getUda(27); }
	public void setUda27(String value) { setUda(27, value); }
	public String getUda28() { return getUda(28); }
	public void setUda28(String value) { setUda(28, value); }
	public String getUda29() { return getUda(29); }
	public void setUda29(String value) { setUda(29, value); }
	public String getUda30() { return getUda(30); }
	public void setUda30(String value) { setUda(30, value); }
	public String getUda31() { return getUda(31); }
	public void setUda31(String value) { setUda(31, value); }
	public String getUda32() { return getUda(32); }
	public void setUda32(String value) { setUda(32, value); }
	public String getUda33() { return getUda(33); }
	public void setUda33(String value) { setUda(33, value); }
	public String getUda34() { return getUda(34); }
	public void setUda34(String value) { setUda(34, value); }
	public String getUda35() { return getUda(35); }
	public void setUda35(String value) { setUda(35, value); }
	public String getUda36() { return getUda(36); }
	public void setUda36(String value) { setUda(36, value); }
	public String getUda37() { return getUda(37); }
	public void setUda37(String value) { setUda(37, value); }
	public String getUda38() { return getUda(38); }
	public void setUda38(String value) { setUda(38, value); }
	public String getUda39() { return getUda(39); }
	public void setUda39(String value) { setUda(39, value); }
	public String getUda40() { return getUda(40); }
	public void setUda40(String value) { setUda(40, value); }
	public String getUda41() { return getUda(41); }
	public void setUda41(String value) { setUda(41, value); }
	public String getUda42() { return getUda(42); }
	public void setUda42(String value) { setUda(42, value); }
	public String getUda43() { return getUda(43); }
	public void setUda43(String value) { setUda(43, value); }
	public String getUda44() { return getUda(44); }
	public void setUda44(String value) { setUda(44, value); }
	public String getUda45() { return getUda(45); }
	public void setUda45(String value) { setUda(45, value); }
	public String getUda46() { return getUda(46); }
	public void setUda46(String value) { setUda(46, value); }
	public String getUda47() { return getUda(47); }
	public void setUda47(String value) { setUda(47, value); }
	public String getUda48() { return getUda(48); }
	public void setUda48(String value) { setUda(48, value); }
	public String getUda49() { return getUda(49); }
	public void setUda49(String value) { setUda(49, value); }
	public String getUda50() { return getUda(50); }
	public void setUda50(String value) { setUda(50, value); }
	public String getUda51() { return getUda(51); }
	public void setUda51(String value) { setUda(51, value); }
	public String getUda52() { return getUda(52); }
	public void setUda52(String value) { setUda(52, value); }
	public String getUda53() { return getUda(53); }
	public void setUda53(String value) { setUda(53, value); }
	public String getUda54() { return getUda(54); }
	public void setUda54(String value) { setUda(54, value); }
	public String getUda55() { return getUda(55); }
	public void setUda55(String value) { setUda(55, value); }
	public String getUda56() { return getUda(56); }
	public void setUda56(String value) { setUda(56, value); }
	public String getUda57() { return getUda(57); }
	public void setUda57(String value) { setUda(57, value); }
	public String getUda58() { return getUda(58); }
	public void setUda58(String value) { setUda(58, value); }
	public String getUda59() { return getUda(59); }
	public void setUda59(String value) { setUda(59, value); }
	public String getUda60() { return getUda(60); }
	public void setUda60(String value) { setUda(60, value); }
	public String getUda61() { return getUda(61); }
	public void setUda61(String value) { setUda(61, value); }
	public String getUda62() { return getUda(62); }
	public void setUda62(String value) { setUda(62, value); }
	public String getUda63() { return getUda(63); }
	public void setUda63(String value) { setUda(63, value); }
	public String getUda64() { return getUda(64); }
	public void setUda64(String value) { setUda(64, value); }
	public String getUda65() { return getUda(65); }
	public void setUda65(String value) { setUda(65, value); }
	public String getUda66() { return getUda(66); }
	public void setUda66(String value) { setUda(66, value); }
	public String getUda67() { return getUda(67); }
	public void setUda67(String value) { setUda(67, value); }
	public String getUda68() { return getUda(68); }
	public void setUda68(String value) { setUda(68, value); }
	public String getUda69() { return getUda(69); }
	public void setUda69(String value) { setUda(69, value); }
	public String getUda70() { return getUda(70); }
	public void setUda70(String value) { setUda(70, value); }
	public String getUda71() { return getUda(71); }
	public void setUda71(String value) { setUda(71, value); }
	public String getUda72() { return getUda(72); }
	public void setUda72(String value) { setUda(72, value); }
	public String getUda73() { return getUda(73); }
	public void setUda73(String value) { setUda(73, value); }
	public String getUda74() { return getUda(74); }
	public void setUda74(String value) { setUda(74, value); }
	public String getUda75() { return getUda(75); }
	public void setUda75(String value) { setUda(75, value); }
	public String getUda76() { return getUda(76); }
	public void setUda76(String value) { setUda(76, value); }
	public String getUda77() { return getUda(77); }
	public void setUda77(String value) { setUda(77, value); }
	public String getUda78() { return getUda(78); }
	public void setUda78(String value) { setUda(78, value); }
	public String getUda79() { return getUda(79); }
	public void setUda79(String value) { setUda(79, value); }
	public String getUda80() { return getUda(80); }
	public void setUda80(String value) { setUda(80, value); }
	public String getUda81() { return getUda(81); }
	public void setUda81(String value) { setUda(81, value); }
	public String getUda82() { return getUda(82); }
	public void setUda82(String value) { setUda(82, value); }
	public String getUda83() { return getUda(83); }
	public void setUda83(String value) { setUda(83, value); }
	public String getUda84() { return getUda(84); }
	public void setUda84(String value) { setUda(84, value); }
	public String getUda85() { return getUda(85); }
	public void setUda85(String value) { setUda(85, value); }
	public String getUda86() { return getUda(86); }
	public void setUda86(String value) { setUda(86, value); }
	public String getUda87() { return getUda(87); }
	public void setUda87(String value) { setUda(87, value); }
	public String getUda88() { return getUda(88); }
	public void setUda88(String value) { setUda(88, value); }
	public String getUda89() { return getUda(89); }
	public void setUda89(String value) { setUda(89, value); }
	public String getUda90() { return getUda(90); }
	public void setUda90(String value) { setUda(90, value); }
	public String getUda91() { return getUda(91); }
	public void setUda91(String value) { setUda(91, value); }
	public String getUda92() { return getUda(92); }
	public void setUda92(String value) { setUda(92, value); }
	public String getUda93() { return getUda(93); }
	public void setUda93(String value) { setUda(93, value); }
	public String getUda94() { return getUda(94); }
	public void setUda94(String value) { setUda(94, value); }
	public String getUda95() { return getUda(95); }
	public void setUda95(String value) { setUda(95, value); }
	public String getUda96() { return getUda(96); }
	public void setUda96(String value) { setUda(96, value); }
	public String getUda97() { return getUda(97); }
	public void setUda97(String value) { setUda(97, value); }
	public String getUda98() { return getUda(98); }
	public void setUda98(String value) { setUda(98, value); }
	public String getUda99() { return getUda(99); }
	public void setUda99(String value) { setUda(99, value); }
	public String getUda100() { return getUda(100); }
	public void setUda100(String value) { setUda(100, value); }
	public String getUda101() { return getUda(101); }
	public void setUda101(String value) { setUda(101, value); }
	public String getUda102() { return getUda(102); }
	public void setUda102(String value) { setUda(102, value); }
	public String getUda103() { return getUda(103); }
	public void setUda103(String value) { setUda(103, value); }
	public String getUda104() { return getUda(104); }
	public void setUda104(String value) { setUda(104, value); }
	public String getUda105() { return getUda(105); }
	public void setUda105(String value) { setUda(105, value); }
	public String getUda106() { return getUda(106); }
	public void setUda106(String value) { setUda(106, value); }
	public String getUda107() { return getUda(107); }
	public void setUda107(String value) { setUda(107, value); }
	public String getUda108() { return getUda(108); }
	public void setUda108(String value) { setUda(108, value); }
	public String getUda109() { return getUda(109); }
	public void setUda109(String value) { setUda(109, value); }
	public String getUda110() { return getUda(110); }
	public void setUda110(String value) { setUda(110, value); }
	public String getUda111() { return getUda(111); }
	public void setUda111(String value) { setUda(111, value); }
	public String getUda112() { return getUda(112); }
	public void setUda112(String value) { setUda(112, value); }
	public String getUda113() { return getUda(113); }
	public void setUda113(String value) { setUda(113, value); }
	public String getUda114() { return getUda(114); }
	public void setUda114(String value) { setUda(114, value); }
	public String getUda115() { return getUda(115); }
	public void setUda115(String value) { setUda(115, value); }
	public String getUda116() { return getUda(116); }
	public void setUda116(String value) { setUda(116, value); }
	public String getUda117() { return getUda(117); }
	public void setUda117(String value) { setUda(117, value); }
	public String getUda118() { return getUda(118); }
	public void setUda118(String value) { setUda(118, value); }
	public String getUda119() { return getUda(119); }
	public void setUda119(String value) { setUda(119, value); }
	public String getUda120() { return getUda(120); }
	public void setUda120(String value) { setUda(120, value); }
	public String getUda121() { return getUda(121); }
	public void setUda121(String value) { setUda(121, value); }
	public String getUda122() { return getUda(122); }
	public void setUda122(String value) { setUda(122, value); }
	public String getUda123() { return getUda(123); }
	public void setUda123(String value) { setUda(123, value); }
	public String getUda124() { return getUda(124); }
	public void setUda124(String value) { setUda(124, value); }
	public String getUda125() { return getUda(125); }
	public void setUda125(String value) { setUda(125, value); }
	public String getUda126() { return getUda(126); }
	public void setUda126(String value) { setUda(126, value); }
	public String getUda127() { return getUda(127); }
	public void setUda127(String value) { setUda(127, value); }
	public String getUda128() { return getUda(128); }
	public void setUda128(String value) { setUda(128, value); }
	public String getUda129() { return getUda(129); }
	public void setUda129(String value) { setUda(129, value); }
	public String getUda130() { return getUda(130); }
	public void setUda130(String value) { setUda(130, value); }
	public String getUda131() { return getUda(131); }
	public void setUda131(String value) { setUda(131, value); }
	public String getUda132() { return getUda(132); }
	public void setUda132(String value) { setUda(132, value); }
	public String getUda133() { return getUda(133); }
	public void setUda133(String value) { setUda(133, value); }
	public String getUda134() { return getUda(134); }
	public void setUda134(String value) { setUda(134, value); }
	public String getUda135() { return getUda(135); }
	public void setUda135(String value) { setUda(135, value); }
	public String getUda136() { return getUda(136); }
	public void setUda136(String value) { setUda(136, value); }
	public String getUda137() { return getUda(137); }
	public void setUda137(String value) { setUda(137, value); }
	public String getUda138() { return getUda(138); }
	public void setUda138(String value) { setUda(138, value); }
	public String getUda139() { return getUda(139); }
	public void setUda139(String value) { setUda(139, value); }
	public String getUda140() { return getUda(140); }
	public void setUda140(String value) { setUda(140, value); }
	public String getUda141() { return getUda(141); }
	public void setUda141(String value) { setUda(141, value); }
	public String getUda142() { return getUda(142); }
	public void setUda142(String value) { setUda(142, value); }
	public String getUda143() { return getUda(143); }
	public void setUda143(String value) { setUda(143, value); }
	public String getUda144() { return getUda(144); }
	public void setUda144(String value) { setUda(144, value); }
	public String getUda145() { return getUda(145); }
	public void setUda145(String value) { setUda(145, value); }
	public String getUda146() { return getUda(146); }
	public void setUda146(String value) { setUda(146, value); }
	public String getUda147() { return getUda(147); }
	public void setUda147(String value) { setUda(147, value); }
	public String getUda148() { return getUda(148); }
	public void setUda148(String value) { setUda(148, value); }
	public String getUda149() { return getUda(149); }
	public void setUda149(String value) { setUda(149, value); }
	public String getUda150() { return getUda(150); }
	public void setUda150(String value) { setUda(150, value); }
	public String getUda151() { return getUda(151); }
	public void setUda151(String value) { setUda(151, value); }
	public String getUda152() { return getUda(152); }
	public void setUda152(String value) { setUda(152, value); }
	public String getUda153() { return getUda(153); }
	public void setUda153(String value) { setUda(153, value); }
	public String getUda154() { return getUda(154); }
	public void setUda154(String value) { setUda(154, value); }
	public String getUda155() { return getUda(155); }
	public void setUda155(String value) { setUda(155, value); }
	public String getUda156() { return getUda(156); }
	public void setUda156(String value) { setUda(156, value); }
	public String getUda157() { return getUda(157); }
	public void setUda157(String value) { setUda(157, value); }
	public String getUda158() { return getUda(158); }
	public void setUda158(String value) { setUda(158, value); }
	public String getUda159() { return getUda(159); }
	public void setUda159(String value) { setUda(159, value); }
	public String getUda160() { return getUda(160); }
	public void setUda160(String value) { setUda(160, value); }
	public String getUda161() { return getUda(161); }
	public void setUda161(String value) { setUda(161, value); }
	public String getUda162() { return getUda(162); }
	public void setUda162(String value) { setUda(162, value); }
	public String getUda163() { return getUda(163); }
	public void setUda163(String value) { setUda(163, value); }
	public String getUda164() { return getUda(164); }
	public void setUda164(String value) { setUda(164, value); }
	public String getUda165() { return getUda(165); }
	public void setUda165(String value) { setUda(165, value); }
	public String getUda166() { return getUda(166); }
	public void setUda166(String value) { setUda(166, value); }
	public String getUda167() { return getUda(167); }
	public void setUda167(String value) { setUda(167, value); }
	public String getUda168() { return getUda(168); }
	public void setUda168(String value) { setUda(168, value); }
	public String getUda169() { return getUda(169); }
	public void setUda169(String value) { setUda(169, value); }
	public String getUda170() { return getUda(170); }
	public void setUda170(String value) { setUda(170, value); }
	public String getUda171() { return getUda(171); }
	public void setUda171(String value) { setUda(171, value); }
	public String getUda172() { return getUda(172); }
	public void setUda172(String value) { setUda(172, value); }
	public String getUda173() { return getUda(173); }
	public void setUda173(String value) { setUda(173, value); }
	public String getUda174() { return getUda(174); }
	public void setUda174(String value) { setUda(174, value); }
	public String getUda175() { return getUda(175); }
	public void setUda175(String value) { setUda(175, value); }
	public String getUda176() { return getUda(176); }
	public void setUda176(String value) { setUda(176, value); }
	public String getUda177() { return getUda(177); }
	public void setUda177(String value) { setUda(177, value); }
	public String getUda178() { return getUda(178); }
	public void setUda178(String value) { setUda(178, value); }
	public String getUda179() { return getUda(179); }
	public void setUda179(String value) { setUda(179, value); }
	public String getUda180() { return getUda(180); }
	public void setUda180(String value) { setUda(180, value); }
	public String getUda181() { return getUda(181); }
	public void setUda181(String value) { setUda(181, value); }
	public String getUda182() { return getUda(182); }
	public void setUda182(String value) { setUda(182, value); }
	public String getUda183() { return getUda(183); }
	public void setUda183(String value) { setUda(183, value); }
	public String getUda184() { return getUda(184); }
	public void setUda184(String value) { setUda(184, value); }
	public String getUda185() { return getUda(185); }
	public void setUda185(String value) { setUda(185, value); }
	public String getUda186() { return getUda(186); }
	public void setUda186(String value) { setUda(186, value); }
	public String getUda187() { return getUda(187); }
	public void setUda187(String value) { setUda(187, value); }
	public String getUda188() { return getUda(188); }
	public void setUda188(String value) { setUda(188, value); }
	public String getUda189() { return getUda(189); }
	public void setUda189(String value) { setUda(189, value); }
	public String getUda190() { return getUda(190); }
	public void setUda190(String value) { setUda(190, value); }
	public String getUda191() { return getUda(191); }
	public void setUda191(String value) { setUda(191, value); }
	public String getUda192() { return getUda(192); }
	public void setUda192(String value) { setUda(192, value); }
	public String getUda193() { return getUda(193); }
	public void setUda193(String value) { setUda(193, value); }
	public String getUda194() { return getUda(194); }
	public void setUda194(String value) { setUda(194, value); }
	public String getUda195() { return getUda(195); }
	public void setUda195(String value) { setUda(195, value); }
	public String getUda196() { return getUda(196); }
	public void setUda196(String value) { setUda(196, value); }
	public String getUda197() { return getUda(197); }
	public void setUda197(String value) { setUda(197, value); }
	public String getUda198() { return getUda(198); }
	public void setUda198(String value) { setUda(198, value); }
	/**
	 * The last pair: index 199 is the highest slot, matching the 200-slot array and the loop bound
	 * in toFormSetting.
	 */
	public String getUda199() { return getUda(199); }
	public void setUda199(String value) { setUda(199, value); }
	
	/**
	 * description, solution and memo are free text. Their getters mask null as empty, but
	 * toFormSetting writes the raw values.
	 */
	public String getDescription() {
		return this.description == null ? "" : this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getSolution() {
		return this.solution == null ? "" : this.solution;
	}
	
	public void setSolution(String solution) {
		this.solution = solution;
	}
	
	public String getMemo() {
		return this.memo == null ? "" : this.memo;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	/**
	 * isTaskFlowEnabledFlag is kept as text like the other flags and does not enable or disable
	 * anything within this class.
	 */
	public String getIsTaskFlowEnabledFlag() {
		return this.isTaskFlowEnabledFlag == null ? "" : this.isTaskFlowEnabledFlag;
	}
	
	public void setIsTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}
	
	/**
	 * parentObjProjOwnerOrgKey is stored apart from parentObjProjOwnerKey; setting one does not
	 * update the other.
	 */
	public int getParentObjProjOwnerOrgKey() {
		return this.parentObjProjOwnerOrgKey;
	}
	
	public void setParentObjProjOwnerOrgKey(int parentObjProjOwnerOrgKey) {
		this.parentObjProjOwnerOrgKey = parentObjProjOwnerOrgKey;
	}
	
	public String getIsProjArchivedFlag() {
		return this.isProjArchivedFlag == null ? "" : this.isProjArchivedFlag;
	}
	
	public void setIsProjArchivedFlag(String isProjArchivedFlag) {
		this.isProjArchivedFlag = isProjArchivedFlag;
	}
	
	/**
	 * Returned as stored. The bean does not compute it from planFinish or any other date, and
	 * toFormSetting does not write it.
	 */
	public int getRemainingDays() {
		return this.remainingDays;
	}
	
	public void setRemainingDays(int remainingDays) {
		this.remainingDays = remainingDays;
	}
	
	public String getSpiColor() {
		return this.spiColor == null ? "" : this.spiColor;
	}
	
	public void setSpiColor(String spiColor) {
		this.spiColor = spiColor;
	}
	
	public String getWbsLocation() {
		return this.wbsLocation == null ? "" : this.wbsLocation;
	}
	
	public void setWbsLocation(String wbsLocation) {
		this.wbsLocation = wbsLocation;
	}
	
	/**
	 * isFinishState is independent of isIssueFinishedStateFlag and isWorkflowFinishedStateFlag;
	 * each is set and read on its own.
	 */
	public String getIsFinishState() {
		return this.isFinishState == null ? "" : this.isFinishState;
	}
	
	public void setIsFinishState(String isFinishState) {
		this.isFinishState = isFinishState;
	}
	
	/**
	 * canCreateAction is stored as text and only returned; no permission check happens in this
	 * class.
	 */
	public String getCanCreateAction() {
		return this.canCreateAction == null ? "" : this.canCreateAction;
	}
	
	public void setCanCreateAction(String canCreateAction) {
		this.canCreateAction = canCreateAction;
	}
	
	/**
	 * The is prefix makes bean introspection name this property ableToExecuteWorkflow. It is false
	 * until set, since the field has no constructor parameter.
	 */
	public boolean isAbleToExecuteWorkflow() {
		return this.ableToExecuteWorkflow;
	}
	
	public void setAbleToExecuteWorkflow(boolean ableToExecuteWorkflow) {
		this.ableToExecuteWorkflow = ableToExecuteWorkflow;
	}

	/**
	 * Returns null when never set. prevProcessName, prevProcessState and lastExecuteTime are
	 * filled only through their setters.
	 */
	public String getPrevProcessName() {
		return prevProcessName;
	}

	public void setPrevProcessName(String prevProcessName) {
		this.prevProcessName = prevProcessName;
	}

	public String getPrevProcessState() {
		return this.prevProcessState;
	}

	public void setPrevProcessState(String prevProcessState) {
		this.prevProcessState = prevProcessState;
	}
	
	public String getLastExecuteTime() {
		return this.lastExecuteTime;
	}

	public void setLastExecuteTime(String lastExecuteTime) {
		this.lastExecuteTime = lastExecuteTime;
	}
	
	/**
	 * Because the boolean getter is named isClose, bean introspection calls this property close,
	 * not isClose, so getValue has to be asked for close to reach it.
	 */
	public boolean isClose() {
		return isClose;
	}

	public void setClose(boolean isClose) {
		this.isClose = isClose;
	}

	/**
	 * Has no constructor parameter and no form key; it is 0 until setTaskflowStarterKey is called.
	 */
	public int getTaskflowStarterKey() {
		return taskflowStarterKey;
	}

	public void setTaskflowStarterKey(int taskflowStarterKey) {
		this.taskflowStarterKey = taskflowStarterKey;
	}
	
	/**
	 * A boolean read through a get prefix, which standard bean introspection also accepts, so this
	 * property is named isCounterSignToUser, unlike close above.
	 */
	public boolean getIsCounterSignToUser() {
		return this.isCounterSignToUser;
	}

	public void setIsCounterSignToUser(boolean isCounterSignToUser) {
		this.isCounterSignToUser = isCounterSignToUser;
	}

	/**
	 * Returns null as it is when never set.
	 */
	public String getIssueCounterSignUserDisplay() {
		return this.issueCounterSignUserDisplay;
	}
	
	public void setIssueCounterSignUserDisplay(String issueCounterSignUserDisplay) {
		this.issueCounterSignUserDisplay = issueCounterSignUserDisplay;
	}

	/**
	 * -1 means no serial number, and column names then carry no suffix. A value of 0 or more adds
	 * a suffix, so the same property in two beans with different serial numbers maps to different
	 * column names.
	 */
	private int beanSerialNumber = -1;
	/**
	 * Stored without checks. A negative value other than -1 acts exactly like -1, because
	 * computeInputColumnName only tests whether the number is below zero.
	 */
	@Override public void setBeanSerialNumber(final int serialNumber) { beanSerialNumber = serialNumber; }
	public int getBeanSerialNumber() { return beanSerialNumber; }
	
	/**
	 * Holds names given to markLabel, in call order. Duplicates are kept, so a name marked twice
	 * is marked on the FormSetting twice. The list is never cleared, so marks carry over to every
	 * later toFormSetting call on the same bean.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();
	/**
	 * Only records the property name. Nothing reaches a FormSetting until toFormSetting runs, and
	 * the name is turned into a column name at that time, not here.
	 */
	@Override public void markLabel(final String name) { invalidFieldNames.add(name); }
	/**
	 * Converts each recorded name through computeInputColumnName and marks it on fs. With the list
	 * empty, which is its starting state, it does nothing.
	 */
	private void markFormSettingLabel(final FormSetting fs) {
		for (final String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}
	
	/**
	 * One PropertyUtilsBean per bean, used only by getValue. Instance field initializers such as
	 * this one run before either constructor body, whatever their place in the class.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	/**
	 * Looks up a property by bean name through its getter and returns its toString. Any exception
	 * becomes an empty string: an unknown name, a nested or indexed name that getSimpleProperty
	 * rejects, or a getter that returns null, whose toString then throws NullPointerException.
	 * Examples: priority 3 gives "3"; uda4 goes through getUda4 and is never null; an unset
	 * lastModifiedAt gives an empty string; close gives "true" or "false".
	 */
	@Override
	public String getValue(final String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (final Exception e) {
			return "";
		}
	}

	// A non-negative serial number is appended to the column name
	private String computeInputColumnName(final String propertyName) {
		// Example: with beanSerialNumber 2, summary becomes the column name CtuUtil produces for
		// summary followed by _2; with -1 it is that column name alone.
		if (beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * Leaves every int at 0, every String and list at null, all 200 uda slots null (read back as
	 * empty through getUda), _biaArray as the fresh sized array and beanSerialNumber at -1; every
	 * value then comes through setters.
	 */
	public IssueBean() {}

	/**
	 * displayTitles and displayContents have no form key and no constructor parameter; both are
	 * null until set.
	 */
	public List<String> getDisplayTitles() {
		return displayTitles;
	}

	public void setDisplayTitles(List<String> displayTitles) {
		this.displayTitles = displayTitles;
	}
	
	public List<String> getDisplayContents() {
		return displayContents;
	}

	public void setDisplayContents(List<String> displayContents) {
		this.displayContents = displayContents;
	}
	
	/**
	 * Returns null as it is when unset, whereas toFormSetting writes an unset flag as the text
	 * null.
	 */
	public String getIsAppliedSignatureFlag() {
		return this.isAppliedSignatureFlag;
	}

	public void setIsAppliedSignatureFlag(final String isAppliedSignatureFlag) {
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
	}

	/**
	 * Stored as given, and 0 after the no-argument constructor; this class neither sets nor reads
	 * it in any other method.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns null as it is when never set, unlike the masking String getters earlier in the
	 * class.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * meetingInstanceKey, meetingStartDate and meetingStartTime are plain ints whose encoding is
	 * not defined in this class; toFormSetting does not write them.
	 */
	public int getMeetingInstanceKey() {
		return this.meetingInstanceKey;
	}

	public void setMeetingInstanceKey(final int meetingInstanceKey) {
		this.meetingInstanceKey = meetingInstanceKey;
	}

	/**
	 * Returns null as it is when never set.
	 */
	public String getMeetingSummary() {
		return this.meetingSummary;
	}

	public void setMeetingSummary(final String meetingSummary) {
		this.meetingSummary = meetingSummary;
	}

	/**
	 * The date and time getters return the stored ints without conversion, so 0 means either an
	 * unset value or a stored zero.
	 */
	public int getMeetingStartDate() {
		return this.meetingStartDate;
	}

	public void setMeetingStartDate(final int meetingStartDate) {
		this.meetingStartDate = meetingStartDate;
	}

	public int getMeetingStartTime() {
		return this.meetingStartTime;
	}

	public void setMeetingStartTime(final int meetingStartTime) {
		this.meetingStartTime = meetingStartTime;
	}
	
}
