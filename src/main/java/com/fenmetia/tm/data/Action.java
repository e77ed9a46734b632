/*
 * Action holds one action record read by column position from a query row, and presents it to edit
 * forms, to callers of the LuceneSubject contract and to display code. The ResultSet constructor
 * fills every field once. toFormSetting writes suffixed form keys, and getActionBean formats the
 * timestamps in the company's time zone and locale. The state queries read either the workflow
 * flags or the plain action flags, depending on actionProcessingMode. For form errors, markLabel
 * collects property names and computeInputColumnName maps them to input names, adding
 * beanSerialNumber when it is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both FormBean and LuceneSubject, so the same loaded row feeds forms through
 * toFormSetting, markLabel and getValue, and the parent, type and text accessors below.
 */
public class Action implements FormBean, LuceneSubject {

	/**
	 * Company language and time zone ID are used only in getActionBean, to format dates for the
	 * company rather than the server.
	 */
	private int companyKey;
	private String companyLanguage;
	private String companyTimezoneId;
	private int rootObjKey;
	private String projName;
	private int issueObjKey;
	private int actionObjKey;
	private String summary;
	private String description;
	private int actionStateKey;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	/**
	 * A positive ownerKey is what makes toFormSetting show an owner, and getOwnerDisplayName
	 * compares it with ownerID.
	 */
	private int ownerKey;
	private String ownerID;
	private String ownerName;
	private int ownerOrgKey;
	private String ownerOrgName;
	private Timestamp createdAt;
	private Timestamp planStart;
	private Timestamp planFinish;
	private Timestamp actualFinish;
	private String memo;
	private int issueOwnerKey;
	private int processKey;
	private int processInstanceKey;
	private int workflowStateKey;
	private int workflowStateInstanceKey;
	private String processID;
	private String processName;
	private String workflowStateName;
	private String isMultiDecisionFlag;
	/**
	 * These four flags count as set only when equal to "Y"; isFinishState and isTerminateState
	 * pick which pair to read.
	 */
	private String isFinishedStateFlag;
	private String isRejectedStateFlag;
	private String isWorkflowFinishedStateFlag;
	private String isWorkflowRejectedStateFlag;
	private Timestamp deadline;
	/**
	 * A comma-separated list of assignees, each holding "(userID)"; a trailing "*" on an entry
	 * marks that assignee as done.
	 */
	private String nextInCharge;
	

	private String isArchivedFlag;
	private String actionStateName;
	/**
	 * The value "P" switches the state queries to the workflow fields; any other value, including
	 * null, uses the action state fields.
	 */
	private String actionProcessingMode;
	

	/**
	 * Reads columns 1 to 41 strictly by position, so the query's select list must keep this exact
	 * order; a reordered or inserted column shifts every later field without any error.
	 */
	public Action(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		companyLanguage = _rs.getString(2);
		companyTimezoneId = _rs.getString(3);
		rootObjKey = _rs.getInt(4);
		projName = _rs.getString(5);
		issueObjKey = _rs.getInt(6);
		actionObjKey = _rs.getInt(7);
		summary = _rs.getString(8);
		description = _rs.getString(9);
		actionStateKey = _rs.getInt(10);
		createdBy = _rs.getInt(11);
		createdByID = _rs.getString(12);
		createdByName = _rs.getString(13);
		ownerKey = _rs.getInt(14);
		ownerID = _rs.getString(15);
		ownerName = _rs.getString(16);
		ownerOrgKey = _rs.getInt(17);
		ownerOrgName = _rs.getString(18);
		createdAt = _rs.getTimestamp(19);
		planStart = _rs.getTimestamp(20);
		planFinish = _rs.getTimestamp(21);
		actualFinish = _rs.getTimestamp(22);
		memo = _rs.getString(23);
		issueOwnerKey = _rs.getInt(24);
		processKey = _rs.getInt(25);
		processInstanceKey = _rs.getInt(26);
		workflowStateKey = _rs.getInt(27);
		workflowStateInstanceKey = _rs.getInt(28);
		processID = _rs.getString(29);
		processName = _rs.getString(30);
		workflowStateName = _rs.getString(31);
		isMultiDecisionFlag = _rs.getString(32);
		isFinishedStateFlag = _rs.getString(33);
		isRejectedStateFlag = _rs.getString(34);
		isWorkflowFinishedStateFlag = _rs.getString(35);
		isWorkflowRejectedStateFlag = _rs.getString(36);
		deadline = _rs.getTimestamp(37);
		nextInCharge = _rs.getString(38);
		isArchivedFlag = _rs.getString(39);
		actionStateName = _rs.getString(40);
		actionProcessingMode = _rs.getString(41);
	}

	/**
	 * Logger
	 * 
	 */
	private Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * copy fields to form setting
	 * 
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		// The default suffix "_" gives keys such as "summary_"; callers holding several actions in
		// one form pass their own suffix.
		toFormSetting(fs, "_");
	}

	/**
	 * copy fields to form setting
	 * 
	 */
	public void toFormSetting(FormSetting fs, String suffix) {

		fs.put("summary" + suffix, summary);
		fs.put("description" + suffix, description);
		fs.put("owner_key" + suffix, "" + ownerKey);
		// Shown as "Name(ID)" with no space, and only when ownerKey is above zero, so an
		// unassigned owner (key 0) gives an empty field.
		fs.put("owner_key_show" + suffix, (ownerKey > 0) ? (ownerName + "(" + ownerID + ")") : "");
		fs.put("owner_org_show" + suffix, ownerOrgName);
		fs.put("owner_org_show_hidden" + suffix, "" + ownerOrgKey);

		// Each planned time is split into a formatted date, an hour and a minute; when it is null,
		// none of its three keys are written.
		if (planStart != null) {
			fs.put("plan_start0" + suffix, CtuUtil.formatDate(planStart));
			// Date.getHours and getMinutes read the value in the JVM's default time zone, not the
			// company's.
			fs.put("plan_start1" + suffix, "" + planStart.getHours());
			fs.put("plan_start2" + suffix, "" + planStart.getMinutes());
		}

		if (planFinish != null) {
			fs.put("plan_finish0" + suffix, CtuUtil.formatDate(planFinish));
			fs.put("plan_finish1" + suffix, "" + planFinish.getHours());
			fs.put("plan_finish2" + suffix, "" + planFinish.getMinutes());
		}

		fs.put("action_state_key" + suffix, "" + actionStateKey);
		fs.put("actionStateName" + suffix, "" + actionStateName);
		fs.put("process_key" + suffix, "" + processKey);
		fs.put("process_instance_key" + suffix, "" + processInstanceKey);
		fs.put("workflow_state_key" + suffix, "" + workflowStateKey);
		fs.put("workflow_state_instance_key" + suffix, "" + workflowStateInstanceKey);
	}

	/**
	 * Returns null when CtuDate construction throws, so callers must check for null as well as
	 * isEmpty.
	 */
	public CtuDate getPlanFinishDate() {
		CtuDate cdate = null;
		try {
			cdate = new CtuDate(planFinish);
		} catch (Exception e) {
		}
		
		return cdate;
	}
	
	
	/**
	 * Returns -999999 when there is no planned finish or the action is finished or terminated;
	 * otherwise it returns the signed day count from today to the planned finish.
	 */
	public int getRemainingDays() {
		// getPlanFinishDate builds a new CtuDate on each call, so the null check must come before
		// the isEmpty call that relies on it.
		boolean isNullPlanFinish = getPlanFinishDate() == null || getPlanFinishDate().isEmpty();
		if (isNullPlanFinish || isFinishState() || isTerminateState())
			return -999999;
		
		CtuDate now = null;
		now = new CtuDate(new Date());
		
		return daysBetweenWithOrder(now, getPlanFinishDate());
	}
	
	
	/**
	 * The value is daysBetween, negated when date1.isOlder(date2) is false. For example, if
	 * daysBetween gives 3, the result is 3 when now is older than the finish and -3 otherwise.
	 */
	private int daysBetweenWithOrder(CtuDate date1, CtuDate date2) {
		if (!date1.isOlder(date2)) {
			return -1 * date1.daysBetween(date2);
		} else {
			return date1.daysBetween(date2);
		}
	}
	
	
	public Timestamp getStart() {
		return this.planStart;
	}
	
	
	/**
	 * A recorded actual finish takes priority; the plan is the fallback, and the result is null
	 * when both are missing.
	 */
	public Timestamp getFinish() {
		if (this.actualFinish != null)
			return this.actualFinish;
		return this.planFinish;
	}

	
	/**
	 * A null or any non-"Y" value means single decision.
	 */
	public boolean isMultiDecision() {
		return isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y");
	}

	
	/**
	 * Matches "(userID)" closed by a bracket and followed by whitespace, a comma or the end. With
	 * containsDone true, a "*" may come first. \Q..\E makes characters in the ID literal. For
	 * "A(u1)*,B(u2)": u2 gives true, u1 gives false, and u1 with containsDone gives true. "(u10)"
	 * does not match u1.
	 */
	public boolean isAppointedTo(String userID, boolean containsDone) {
		if (nextInCharge == null) {
			return false;
		}
		if (containsDone) {
			return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
		} else {
			return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
		}
	}


	public boolean isAppointedTo(String userID) {
		return isAppointedTo(userID, false);
	}

	
	/**
	 * Keeps only entries without a trailing "*": "A(u1)*,B(u2)" becomes "B(u2)". A null list gives
	 * "".
	 */
	public String getNextInChargeUnDone() {
		if (nextInCharge == null) {
			return "";
		}

		List filteredNextInChargeList = new ArrayList();

		for (String childNextInCharge : CtuUtil.makeTokens(nextInCharge, ",")) {
			if (!childNextInCharge.endsWith("*")) {
				filteredNextInChargeList.add(childNextInCharge);
			}
		}

		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}

	/**
	 * The mirror of getNextInChargeUnDone, keeping starred entries with the star stripped:
	 * "A(u1)*,B(u2)" becomes "A(u1)".
	 */
	public String getNextInChargeDone() {
		if (nextInCharge == null) {
			return "";
		}

		List filteredNextInChargeList = new ArrayList();

		for (String childNextInCharge : CtuUtil.makeTokens(nextInCharge, ",")) {
			if (childNextInCharge.endsWith("*")) {
				filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
			}
		}

		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}

	public boolean isWorkflowMode() {
		// P: 프로세스
		return "P".equals(this.actionProcessingMode);
	}

	/**
	 * Reads the raw field, so unlike the getters this can return null.
	 */
	public String getStateName() {
		if (isWorkflowMode()) {
			return workflowStateName;
		} else {
			return actionStateName;
		}
	}

	/**
	 * A null flag counts as not terminated, because the comparison is made on the "Y" literal.
	 */
	public boolean isTerminateState() {
		if (isWorkflowMode()) {
			return "Y".equals(isWorkflowRejectedStateFlag);
		} else {
			return "Y".equals(isRejectedStateFlag);
		}
	}

	public boolean isFinishState() {
		if (isWorkflowMode()) {
			return "Y".equals(isWorkflowFinishedStateFlag);
		} else {
			return "Y".equals(isFinishedStateFlag);
		}
	}
	
	/**
	 * Closed covers both outcomes, which matches the two states that getRemainingDays treats as
	 * having no remaining days.
	 */
	public boolean isCloseState() {
		return isFinishState() || isTerminateState();
	}

	/**
	 * 아카이브되었는지 여부를 리턴한다.
	 */
	public boolean isArchived() {
		return "Y".equals(isArchivedFlag);
	}

	/**
	 * True only when the action state key and both workflow state keys are all 0, as in a
	 * default-constructed Action.
	 */
	public boolean isEmptyState() {
		return getActionStateKey() == 0 &&
				getWorkflowStateKey() == 0 &&
				getWorkflowStateInstanceKey() == 0;
	}
	
	/**
	 * Any positive root object key counts as belonging to a project; 0 or negative does not.
	 */
	public boolean isInProject() {
		return rootObjKey > 0;
	}
	
	/**
	 * Like getPlanFinishDate, returns null instead of throwing when the timestamp cannot be
	 * wrapped.
	 */
	public CtuDate getCreatedAtDate() {
		CtuDate cdate = null;
		try {
			cdate = new CtuDate(createdAt);
		} catch (Exception e) {
		}

		return cdate;
	}

	/**
	 * The parent is the owning issue, so this key pairs with the parent type returned next.
	 */
	@Override
	public int getParentObjKey() {
		return this.getIssueObjKey();
	}

	@Override
	public int getParentObjType() {
		return 10; // Issue
	}

	@Override
	public int getObjKey() {
		return this.getActionObjKey();
	}

	@Override
	public int getUdaSet() {
		return 104; // Actions
	}

	@Override
	public boolean descIsHTML() {
		return false;
	}

	@Override
	public String getAttributeData() {
		return "";
	}

	@Override
	public String getKnowledgeTypes() {
		return "";
	}
	
	/**
	 * Appends the ID as "Name (ID)" only when ownerID exists and differs from the key's text. For
	 * example, key 7 with ID "u7" gives "Name (u7)", while ID "7" gives just the name.
	 */
	public String getOwnerDisplayName() {
		if (ownerKey >= 0 && ownerID != null && !ownerID.equals("" + ownerKey)) {
			return String.format("%s (%s)", ownerName, ownerID);
		} else {
			return ownerName;
		}
	}
	
	/**
	 * TimeZone.getTimeZone falls back to GMT for an unrecognised ID. The owner is passed as the
	 * display name, and the arguments are positional, so their order must match the ActionBean
	 * constructor exactly.
	 */
	public ActionBean getActionBean() throws ServerException {
		TimeZone tz = TimeZone.getTimeZone(companyTimezoneId);
		HttpLanguage httpLanguage = HttpLanguage.toHttpLanguage(companyLanguage);
		return new ActionBean(
				companyKey ,
				projName ,
				issueObjKey ,
				actionObjKey ,
				summary ,
				description ,
				actionStateKey ,
				createdBy ,
				createdByID ,
				createdByName ,
				ownerKey ,
				getOwnerDisplayName() ,
				ownerOrgKey ,
				ownerOrgName ,
				FormSetting.formatDateTime(createdAt, httpLanguage.getLocale(), tz) ,
				FormSetting.formatDateTime(planStart, httpLanguage.getLocale(), tz) ,
				FormSetting.formatDateTime(planFinish, httpLanguage.getLocale(), tz) ,
				FormSetting.formatDateTime(actualFinish, httpLanguage.getLocale(), tz) ,
				memo ,
				issueOwnerKey ,
				processKey ,
				processInstanceKey ,
				workflowStateKey ,
				workflowStateInstanceKey ,
				processID ,
				processName ,
				workflowStateName ,
				isMultiDecisionFlag ,
				isFinishedStateFlag ,
				isRejectedStateFlag ,
				isWorkflowFinishedStateFlag ,
				isWorkflowRejectedStateFlag ,
				FormSetting.formatDateTime(deadline, httpLanguage.getLocale(), tz) ,
				nextInCharge ,
				isArchivedFlag ,
				actionStateName ,
				actionProcessingMode );
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * The string getters turn null into "", but the fields themselves may still be null, which is
	 * why methods in this class null-check them directly.
	 */
	public String getCompanyLanguage() {
		return (companyLanguage) ==null?"":companyLanguage;
	}

	public void setCompanyLanguage(String companyLanguage) {
		this.companyLanguage = companyLanguage;
	}

	public String getCompanyTimezoneId() {
		return (companyTimezoneId) ==null?"":companyTimezoneId;
	}

	public void setCompanyTimezoneId(String companyTimezoneId) {
		this.companyTimezoneId = companyTimezoneId;
	}

	@Override
	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getProjName() {
		return (projName) ==null?"":projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}

	public int getActionObjKey() {
		return actionObjKey;
	}

	public void setActionObjKey(int actionObjKey) {
		this.actionObjKey = actionObjKey;
	}

	@Override
	public String getSummary() {
		return (summary) ==null?"":summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public String getDescription() {
		return (description) ==null?"":description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getActionStateKey() {
		return actionStateKey;
	}

	public void setActionStateKey(int actionStateKey) {
		this.actionStateKey = actionStateKey;
	}

	@Override
	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return (createdByID) ==null?"":createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return (createdByName) ==null?"":createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public int getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(int ownerKey) {
		this.ownerKey = ownerKey;
	}

	public String getOwnerID() {
		return (ownerID) ==null?"":ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getOwnerName() {
		return (ownerName) ==null?"":ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getOwnerOrgKey() {
		return ownerOrgKey;
	}

	public void setOwnerOrgKey(int ownerOrgKey) {
		this.ownerOrgKey = ownerOrgKey;
	}

	public String getOwnerOrgName() {
		return (ownerOrgName) ==null?"":ownerOrgName;
	}

	public void setOwnerOrgName(String ownerOrgName) {
		this.ownerOrgName = ownerOrgName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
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

	public String getMemo() {
		return (memo) ==null?"":memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getIssueOwnerKey() {
		return issueOwnerKey;
	}

	public void setIssueOwnerKey(int issueOwnerKey) {
		this.issueOwnerKey = issueOwnerKey;
	}

	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	public int getWorkflowStateKey() {
		return workflowStateKey;
	}

	public void setWorkflowStateKey(int workflowStateKey) {
		this.workflowStateKey = workflowStateKey;
	}

	public int getWorkflowStateInstanceKey() {
		return workflowStateInstanceKey;
	}

	public void setWorkflowStateInstanceKey(int workflowStateInstanceKey) {
		this.workflowStateInstanceKey = workflowStateInstanceKey;
	}

	public String getProcessID() {
		return (processID) ==null?"":processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getProcessName() {
		return (processName) ==null?"":processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getWorkflowStateName() {
		return (workflowStateName) ==null?"":workflowStateName;
	}

	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}

	public String getIsMultiDecisionFlag() {
		return (isMultiDecisionFlag) ==null?"":isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public String getIsFinishedStateFlag() {
		return (isFinishedStateFlag) ==null?"":isFinishedStateFlag;
	}

	public void setIsFinishedStateFlag(String isFinishedStateFlag) {
		this.isFinishedStateFlag = isFinishedStateFlag;
	}

	public String getIsRejectedStateFlag() {
		return (isRejectedStateFlag) ==null?"":isRejectedStateFlag;
	}

	public void setIsRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
	}

	public String getIsWorkflowFinishedStateFlag() {
		return (isWorkflowFinishedStateFlag) ==null?"":isWorkflowFinishedStateFlag;
	}

	public void setIsWorkflowFinishedStateFlag(String isWorkflowFinishedStateFlag) {
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
	}

	public String getIsWorkflowRejectedStateFlag() {
		return (isWorkflowRejectedStateFlag) ==null?"":isWorkflowRejectedStateFlag;
	}

	public void setIsWorkflowRejectedStateFlag(String isWorkflowRejectedStateFlag) {
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public String getNextInCharge() {
		return (nextInCharge) ==null?"":nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}

	@Override
	public String getIsArchivedFlag() {
		return (isArchivedFlag) ==null?"":isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getActionStateName() {
		return (actionStateName) ==null?"":actionStateName;
	}

	public void setActionStateName(String actionStateName) {
		this.actionStateName = actionStateName;
	}

	public String getActionProcessingMode() {
		return (actionProcessingMode) ==null?"":actionProcessingMode;
	}

	public void setActionProcessingMode(String actionProcessingMode) {
		this.actionProcessingMode = actionProcessingMode;
	}

	/**
	 * -1 means "not part of a numbered set", so computeInputColumnName adds no suffix.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Collects property names reported through markLabel, in order and with duplicates kept.
	 */
	private List<String> invalidFieldNames = new ArrayList();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Converts each collected property name into its form input name before marking it in the
	 * FormSetting.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Reads the named bean property through its getter. A missing property, a read failure or a
	 * null value (which throws on toString) all give "".
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * With serial 2, a property's converted input name gets "_2" appended; with -1, it is used
	 * unchanged.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * Leaves the numeric fields at 0 and the references null, so isEmptyState is true and the
	 * string getters return "".
	 */
	public Action() {
	}

}
