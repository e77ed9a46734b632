/*
 * Plain mutable bean that carries one worksheet issue to-do with its issue type, workflow process,
 * state and deadline. It has no constructor logic or validation: keys start at 0, strings and
 * timestamps start at null, and multiDecision starts at false until a setter runs.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

public class WorksheetIssueToDo {

	/**
	 * Each key and name pair is set independently, and nothing keeps a name in step with its key.
	 */
	private int workSheetObjKey;
	private String workSheetName;
	private int toDoKey;
	private int issueObjKey;
	private int issueTypeKey;
	private String issueTypeName;
	private int processKey;
	private int processInstanceKey;
	private int stateInstanceKey;
	private String processName;
	private String stateName;
	private String summary;
	private String solution;
	private String desc;
	/**
	 * Both timestamps are stored and returned as the same reference that was passed in, so a
	 * caller that mutates the Timestamp changes this bean too.
	 */
	private Timestamp deadline;
	private Timestamp createdAt;
	private String nextInCharge;
	private boolean multiDecision;

	public int getWorkSheetObjKey() {
		return workSheetObjKey;
	}

	public void setWorkSheetObjKey(int workSheetObjKey) {
		this.workSheetObjKey = workSheetObjKey;
	}

	public String getWorkSheetName() {
		return workSheetName;
	}

	public void setWorkSheetName(String workSheetName) {
		this.workSheetName = workSheetName;
	}

	public int getToDoKey() {
		return toDoKey;
	}

	public void setToDoKey(int toDoKey) {
		this.toDoKey = toDoKey;
	}

	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}

	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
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

	public int getStateInstanceKey() {
		return stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	/**
	 * Unlike WorkSheetNews, these String getters return null as is, so callers must handle an
	 * unset value.
	 */
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public String getNextInCharge() {
		return nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}

	/**
	 * Uses the boolean is-prefix, so bean tools see the property as multiDecision.
	 */
	public boolean isMultiDecision() {
		return multiDecision;
	}

	public void setMultiDecision(boolean multiDecision) {
		this.multiDecision = multiDecision;
	}
}
