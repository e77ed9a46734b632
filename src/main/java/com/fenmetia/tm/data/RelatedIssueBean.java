/*
 * Holds a flat copy of one related issue, with keys and names copied as they are and dates turned
 * into text formatted for the company's language and time zone. The RelatedIssue constructor fills
 * almost every field and copies the getUda0 to getUda99 values through reflection into the
 * matching public setters. The Issue constructor fills only the identifying, workflow and type
 * fields, and takes the relating key from its caller. Most String getters return "" in place of
 * null. The getters for the plan and finish dates, the creator name, the knowledge type, the two
 * lists and every uda slot return the stored value as it is, so they can yield null.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

public class RelatedIssueBean {	
	/**
	 * Every int field starts at 0 and every String or List field at null. Any field a constructor
	 * does not assign keeps that default, and the getters decide whether a null is shown as "".
	 */
	private int companyKey = 0;
	private int rootObjKey = 0;
	private String projName = null;
	private int issueObjKey = 0;
	private String summary = null;
	private String solution = null;
	/**
	 * Holds text produced by FormSetting.formatDateTime rather than a raw timestamp. planStart,
	 * planFinish, actualFinish and lastModifiedAt hold the same kind of text, but only when the
	 * RelatedIssue constructor built the bean.
	 */
	private String createdAt = null;
	private String ownerDisplayName = null;
	
	private int processKey = 0;
	private int processInstanceKey = 0;
	
	private int workflowStateKey = 0;
	private int workflowStateInstanceKey = 0;
	
	private int issueStateKey = 0;
	private String issueStateName = null;
	private String workflowStateName = null;
	
	private int issueTypeKey = 0;
	private String issueType = null;
	
	/**
	 * Stored as text exactly as the source returns it. Its getter maps null to "", so a caller
	 * cannot tell an unset flag from an empty one.
	 */
	private String isTaskFlowEnabledFlag = null;
	
	/**
	 * Key of the issue on the other side of the relation. The RelatedIssue constructor copies it
	 * from the source, while the Issue constructor takes it as a separate argument rather than
	 * reading it from the Issue.
	 */
	private int relatingIssueObjKey = 0;
	
	/**
	 * Plain counter that no constructor sets, so it starts at 0. It changes only through its
	 * setter or the increase and decrease methods, and nothing bounds it.
	 */
	private int hasMoreConnections = 0;
	private int priority = 0;
	private String priorityName = null;
	
	/**
	 * Set only by the RelatedIssue constructor and copied without any range check. Under the other
	 * constructors it stays 0.
	 */
	private int remainingDays = 0;
	private String wbsLocation = null;
	
	private String managerDisplayName = null;
	
	private int createdBy = 0;
	private String planStart = null;
	private String planFinish = null;
	private String actualFinish = null;
	
	private String knowledgeType = null;
	private String lastModifiedAt = null;
	/**
	 * The error code and message come only from a RelatedIssue. Otherwise they stay 0 and null,
	 * and getErrorMessage turns that null into "".
	 */
	private int errorCode = 0;
	private String errorMessage = null;
	private String createdByName = null;
	
	/**
	 * No constructor sets the two lists; they are set only through their setters. The bean holds
	 * whatever list reference it is given and makes no copy.
	 */
	private List<String> displayTitles = null;
	private List<String> displayContents = null;
	
	/**
	 * One hundred slots, uda0 through uda99, matching the loop bounds 0 to 99 in the RelatedIssue
	 * constructor. Each stays null until set, and that constructor writes "" where the source
	 * value is null.
	 */
	private String uda0 = null;
	private String uda1 = null;
	private String uda2 = null;
	private String uda3 = null;
	private String uda4 = null;
	private String uda5 = null;
	private String uda6 = null;
	private String uda7 = null;
	private String uda8 = null;
	private String uda9 = null;
	private String uda10 = null;
	private String uda11 = null;
	private String uda12 = null;
	private String uda13 = null;
	private String uda14 = null;
	private String uda15 = null;
	private String uda16 = null;
	private String uda17 = null;
	private String uda18 = null;
	private String uda19 = null;
	private String uda20 = null;
	private String uda21 = null;
	private String uda22 = null;
	private String uda23 = null;
	private String uda24 = null;
	private String uda25 = null;
	private String uda26 = null;
	private String uda27 = null;
	private String uda28 = null;
	private String uda29 = null;
	private String uda30 = null;
	private String uda31 = null;
	private String uda32 = null;
	private String uda33 = null;
	private String uda34 = null;
	private String uda35 = null;
	private String uda36 = null;
	private String uda37 = null;
	private String uda38 = null;
	private String uda39 = null;
	private String uda40 = null;
	private String uda41 = null;
	private String uda42 = null;
	private String uda43 = null;
	private String uda44 = null;
	private String uda45 = null;
	private String uda46 = null;
	private String uda47 = null;
	private String uda48 = null;
	private String uda49 = null;
	private String uda50 = null;
	private String uda51 = null;
	private String uda52 = null;
	private String uda53 = null;
	private String uda54 = null;
	private String uda55 = null;
	private String uda56 = null;
	private String uda57 = null;
	private String uda58 = null;
	private String uda59 = null;
	private String uda60 = null;
	private String uda61 = null;
	private String uda62 = null;
	private String uda63 = null;
	private String uda64 = null;
	private String uda65 = null;
	private String uda66 = null;
	private String uda67 = null;
	private String uda68 = null;
	private String uda69 = null;
	private String uda70 = null;
	private String uda71 = null;
	private String uda72 = null;
	private String uda73 = null;
	private String uda74 = null;
	private String uda75 = null;
	private String uda76 = null;
	private String uda77 = null;
	private String uda78 = null;
	private String uda79 = null;
	private String uda80 = null;
	private String uda81 = null;
	private String uda82 = null;
	private String uda83 = null;
	private String uda84 = null;
	private String uda85 = null;
	private String uda86 = null;
	private String uda87 = null;
	private String uda88 = null;
	private String uda89 = null;
	private String uda90 = null;
	private String uda91 = null;
	private String uda92 = null;
	private String uda93 = null;
	private String uda94 = null;
	private String uda95 = null;
	private String uda96 = null;
	private String uda97 = null;
	private String uda98 = null;
	private String uda99 = null;
	
	/**
	 * Leaves every field at its default. The int getters then return 0, the guarded String getters
	 * return "", and the rest return null, which suits callers that fill the bean through setters.
	 */
	public RelatedIssueBean(){}
	
	/**
	 * Copies a RelatedIssue field by field and formats its five date values with the company's
	 * locale and time zone. It then copies the uda values through reflection. The source must not
	 * be null, because its getters are called at once.
	 */
	public RelatedIssueBean(RelatedIssue relIs){
		// Language and time zone are resolved once here and reused for planStart, planFinish,
		// actualFinish and lastModifiedAt.
		HttpLanguage hl = HttpLanguage.toHttpLanguage(relIs.getCompanyLanguage());
		TimeZone tz = TimeZone.getTimeZone(relIs.getCompanyTimezoneId());
		
		companyKey = relIs.getCompanyKey();
		rootObjKey = relIs.getRootObjKey();
		projName = relIs.getProjName();
		issueObjKey = relIs.getIssueObjKey();
		
		summary = relIs.getSummary();
		solution = relIs.getSolution();
		
		relatingIssueObjKey = relIs.getRelatingIssueObjKey();
		
		// createdAt resolves the same company language and time zone again inline, so it is
		// formatted with the same locale and zone as the other four dates.
		createdAt = FormSetting.formatDateTime(relIs.getCreatedAt(), HttpLanguage.toHttpLanguage(relIs.getCompanyLanguage()).getLocale(), TimeZone.getTimeZone(relIs.getCompanyTimezoneId()));
		ownerDisplayName = relIs.getOwnerDisplayName();
		
		processKey = relIs.getProcessKey();
		processInstanceKey = relIs.getProcessInstanceKey();
		
		workflowStateKey = relIs.getWorkflowStateKey();
		workflowStateInstanceKey = relIs.getWorkflowStateInstanceKey();
		
		issueStateKey = relIs.getIssueStateKey();
		issueStateName = relIs.getIssueStateName();
		workflowStateName = relIs.getWorkflowStateName();
		
		issueTypeKey = relIs.getIssueTypeKey();
		issueType = relIs.getIssueType();
		
		isTaskFlowEnabledFlag = relIs.getIsTaskFlowEnabledFlag();
		priority = relIs.getPriority();
		priorityName = relIs.getPriorityName();
		
		remainingDays = relIs.getRemainingDays();
		// The source getter is spelled getWBSLocation, while this bean exposes the value as
		// getWbsLocation and setWbsLocation.
		wbsLocation = relIs.getWBSLocation();
		
		managerDisplayName = relIs.getManagerDisplayName();
		
		createdBy = relIs.getCreatedBy();
		createdByName = relIs.getCreatedByName();
		// These formatted plan and finish strings are returned by their getters without the
		// null-to-empty guard.
		planStart = FormSetting.formatDateTime(relIs.getPlanStart(), hl.getLocale(), tz);
		planFinish = FormSetting.formatDateTime(relIs.getPlanFinish(), hl.getLocale(), tz);
		actualFinish = FormSetting.formatDateTime(relIs.getActualFinish(), hl.getLocale(), tz);
		knowledgeType = relIs.getKnowledgeType();
		lastModifiedAt = FormSetting.formatDateTime(relIs.getLastModifiedAt(), hl.getLocale(), tz);
		errorCode = relIs.getErrorCode();
		errorMessage = relIs.getErrorMessage();
		
		// Runs for i = 0 through 99 inclusive, which is 100 passes, one per uda slot. Each pass
		// builds the names from the index: for i = 12 it calls relIs.getUda12() and passes the
		// result to this.setUda12(String).
		for(int i = 0; i <= 99; i++){
			try {
				// getMethod finds only public methods, inherited ones included. If the source has
				// no public getUdaN, getMethod throws NoSuchMethodException, the catch below
				// swallows it, and that slot stays null.
				Method m = relIs.getClass().getMethod("getUda"+i);
				Object object = m.invoke(relIs);
				// Null becomes "", and any other object is stored through toString. For example,
				// an Integer 42 from getUda3 is stored as "42", and a null from getUda7 leaves
				// uda7 equal to "" rather than null.
				String value = (object != null) ? object.toString() : "";
				// The setter is looked up on the runtime class with an exact String parameter. If
				// setUdaN is renamed, made non-public or given another parameter type, the lookup
				// throws and that slot silently keeps null.
				Method m2 = getClass().getMethod("setUda"+i, String.class);
				m2.invoke(this, value);
			} catch (Exception e) {
				// indexes without a matching getter or setter are skipped
			}
		}
	}
	
	/**
	 * Builds a lighter bean from an Issue plus the key of the issue relating to it. Only the key,
	 * name, text, workflow and type fields and a formatted createdAt are filled. The Issue must
	 * not be null.
	 */
	public RelatedIssueBean(int relatingIssueObjKey, Issue issue){
		companyKey = issue.getCompanyKey();
		rootObjKey = issue.getRootObjKey();
		projName = issue.getProjName();
		issueObjKey = issue.getIssueObjKey();
		
		summary = issue.getSummary();
		solution = issue.getSolution();
		
		// The relating key comes from the argument, not from the Issue, so the same Issue can be
		// wrapped once per relation with different keys.
		this.relatingIssueObjKey = relatingIssueObjKey;
		
		// The only date this constructor formats. planStart, planFinish, actualFinish and
		// lastModifiedAt stay null, so their getters return null, except getLastModifiedAt, which
		// returns "".
		createdAt = FormSetting.formatDateTime(issue.getCreatedAt(), HttpLanguage.toHttpLanguage(issue.getCompanyLanguage()).getLocale(), TimeZone.getTimeZone(issue.getCompanyTimezoneId()));
		ownerDisplayName = issue.getOwnerDisplayName();
		
		processKey = issue.getProcessKey();
		processInstanceKey = issue.getProcessInstanceKey();
		
		workflowStateKey = issue.getWorkflowStateKey();
		workflowStateInstanceKey = issue.getWorkflowStateInstanceKey();
		
		issueStateKey = issue.getIssueStateKey();
		issueStateName = issue.getIssueStateName();
		workflowStateName = issue.getWorkflowStateName();
		
		issueTypeKey = issue.getIssueTypeKey();
		issueType = issue.getIssueType();
		
		// Past this point, priority, priorityName, remainingDays, wbsLocation, managerDisplayName,
		// the creator fields, knowledgeType, the error fields and every uda slot all keep their
		// defaults.
		isTaskFlowEnabledFlag = issue.getIsTaskFlowEnabledFlag();
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	/**
	 * Returns "" when the name is unset, so callers always get a non-null String. Most String
	 * getters below follow the same guard.
	 */
	public String getProjName() {
		return (projName == null) ? "" : projName;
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

	/**
	 * Returns "" for a null summary. getSolution below does the same.
	 */
	public String getSummary() {
		return (summary == null) ? "" : summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSolution() {
		return (solution == null) ? "" : solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}
	/**
	 * Zero under the no-argument constructor; otherwise it holds the source's or the caller's key.
	 */
	public int getRelatingIssueObjKey() {
		return relatingIssueObjKey;
	}
	public void setRelatingIssueObjKey(int relatingIssueObjKey) {
		this.relatingIssueObjKey = relatingIssueObjKey;
	}
	/**
	 * Returns the formatted date text, or "" when it is unset, as it is after the no-argument
	 * constructor.
	 */
	public String getCreatedAt() {
		return (createdAt == null) ? "" : createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getOwnerDisplayName() {
		return (ownerDisplayName == null) ? "" : ownerDisplayName;
	}
	public void setOwnerDisplayName(String ownerDisplayName) {
		this.ownerDisplayName = ownerDisplayName;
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
	public int getIssueStateKey() {
		return issueStateKey;
	}
	public void setIssueStateKey(int issueStateKey) {
		this.issueStateKey = issueStateKey;
	}
	/**
	 * Both state names are guarded against null. The matching numeric keys are returned as stored.
	 */
	public String getIssueStateName() {
		return (issueStateName == null) ? "" : issueStateName;
	}
	public void setIssueStateName(String issueStateName) {
		this.issueStateName = issueStateName;
	}
	public String getWorkflowStateName() {
		return (workflowStateName == null) ? "" : workflowStateName;
	}
	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}
	public int getIssueTypeKey() {
		return issueTypeKey;
	}
	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}
	public String getIssueType() {
		return (issueType == null) ? "" : issueType;
	}
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	/**
	 * Returned as text rather than a boolean. Callers compare the string, with "" standing for
	 * unset.
	 */
	public String getIsTaskFlowEnabledFlag() {
		return (isTaskFlowEnabledFlag == null) ? "" : isTaskFlowEnabledFlag;
	}
	public void setIsTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}
	/**
	 * Reflects all increase and decrease calls made so far on this bean, starting from 0 or from
	 * the last setHasMoreConnections value.
	 */
	public int getHasMoreConnections() {
		return hasMoreConnections;
	}
	public void setHasMoreConnections(int hasMoreConnections) {
		this.hasMoreConnections = hasMoreConnections;
	}
	/**
	 * Decrements without a lower bound, so calling it when the count is 0 yields -1.
	 */
	public void decreaseMoreConnections(){
		this.hasMoreConnections--;
	}
	/**
	 * Increments without an upper bound, one step per call.
	 */
	public void increaseMoreConnections(){
		this.hasMoreConnections++;
	}
	/**
	 * Returns the stored list itself, or null if none was set. Changes a caller makes to the
	 * returned list are visible through this bean.
	 */
	public List<String> getDisplayTitles() {
		return displayTitles;
	}
	/**
	 * Keeps the caller's list reference, not a copy. Later changes to that list show through
	 * getDisplayTitles.
	 */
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
	 * Set only by the RelatedIssue constructor or this bean's setter. It defaults to 0, and
	 * getPriorityName returns "" when no name was copied.
	 */
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getPriorityName() {
		return (priorityName == null) ? "" : priorityName;
	}
	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}
	/**
	 * Numeric creator key. It stays 0 unless a RelatedIssue or the setter provides it.
	 */
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * Unlike most name getters, this one returns null when no name was set, for example after the
	 * Issue constructor.
	 */
	public String getCreatedByName() {
		return createdByName;
	}
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	/**
	 * Returns the formatted text as stored, which is null when the bean came from an Issue or the
	 * no-argument constructor. getPlanFinish and getActualFinish behave the same way.
	 */
	public String getPlanStart() {
		return planStart;
	}
	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
	public String getPlanFinish() {
		return planFinish;
	}
	public void setPlanFinish(String planFinish) {
		this.planFinish = planFinish;
	}
	public String getActualFinish() {
		return actualFinish;
	}
	public void setActualFinish(String actualFinish) {
		this.actualFinish = actualFinish;
	}
	/**
	 * Returned without the null guard, so callers must handle null.
	 */
	public String getKnowledgeType() {
		return knowledgeType;
	}
	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}
	/**
	 * Guarded: gives "" when unset, including after the Issue constructor, even though the other
	 * unformatted dates return null there.
	 */
	public String getLastModifiedAt() {
		return (lastModifiedAt == null) ? "" : lastModifiedAt;
	}
	public void setLastModifiedAt(String lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
	/**
	 * Zero both by default and when the source reports no value. Callers read it with
	 * getErrorMessage, which never returns null.
	 */
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMessage() {
		return (errorMessage == null) ? "" : errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Copied unchanged from a RelatedIssue; otherwise 0.
	 */
	public int getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(int remainingDays) {
		this.remainingDays = remainingDays;
	}

	/**
	 * Returns "" for null.
	 */
	public String getWbsLocation() {
		return (wbsLocation == null) ? "" : wbsLocation;
	}

	public void setWbsLocation(String wbsLocation) {
		this.wbsLocation = wbsLocation;
	}

	/**
	 * Filled only from a RelatedIssue. Returns "" for null.
	 */
	public String getManagerDisplayName() {
		return (managerDisplayName == null) ? "" : managerDisplayName;
	}

	public void setManagerDisplayName(String managerDisplayName) {
		this.managerDisplayName = managerDisplayName;
	}
	
	/**
	 * Each uda getter returns its slot as stored. After the RelatedIssue constructor a slot holds
	 * "" or text when the source has a matching public getter, and null otherwise. After the other
	 * constructors every slot is null.
	 */
	public String getUda0() {
		return uda0;
	}

	/**
	 * The name setUdaN and the single String parameter must stay exactly like this for every N,
	 * because the reflective loop in the RelatedIssue constructor finds these setters by name.
	 */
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

	/**
	 * Index 99 is the last value the reflective loop visits. A slot numbered 100 or higher would
	 * also need the loop bound raised.
	 */
	public String getUda99() {
		return uda99;
	}

	/**
	 * Last setter found by the reflective loop, which calls it with "" or the source value's text.
	 */
	public void setUda99(String uda99) {
		this.uda99 = uda99;
	}
}
