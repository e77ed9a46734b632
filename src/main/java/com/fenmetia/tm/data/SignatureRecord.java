/*
 * Plain mutable bean for one signature entry: the company, issue, process and state instance it
 * belongs to, who executed it and when, and the state transition taken. It also holds a memo,
 * organization, counter-sign text, signature and annotation file names, a record type and the
 * original executed log. It has no database or form logic; values go in through the
 * seventeen-argument constructor or the setters and come out unchanged through the getters. Unlike
 * the FormBean classes, its String getters return null as stored.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/*
 * 电子签名记录表
 */
public class SignatureRecord {
	/**
	 * Int keys default to 0 when neither the constructor nor a setter fills them.
	 */
	private int companyKey;
	private int issueObjKey;
	private int processInstanceKey;
	private int stateInstanceKey;
	private String stateInstanceName;
	/**
	 * Kept as java.sql.Timestamp, so sub-millisecond precision from JDBC is preserved; it may be
	 * null.
	 */
	private Timestamp executedAt;
	private int executedByUserKey;
	private String executedByUserName;
	/**
	 * Not among the constructor arguments; only setExecutedByUserId fills it, otherwise it stays
	 * null.
	 */
	private String executedByUserId;
	private int stateTransitionInstanceKey;
	private String stateTransitionInstanceName;
	private String memo;
	private int orgKey;
	private String orgName;
	private String counterSignInfo;
	private String signatureFileName;
	private int recordType;
	private String originExecutedLog;
	/**
	 * Also outside the constructor; only setAnnotationFileName sets it.
	 */
	private String annotationFileName;

	/**
	 * Takes values in field order except executedByUserId and annotationFileName, which stay null
	 * after this call. The Timestamp reference is kept as given, so later changes to that object
	 * show through getExecutedAt.
	 */
	public SignatureRecord(int companyKey, int issueObjKey,
			int processInstanceKey, int stateInstanceKey,
			String stateInstanceName, Timestamp executedAt,
			int executedByUserKey, String executedByUserName,
			int stateTransitionInstanceKey, String stateTransitionInstanceName,
			String memo, int orgKey, String orgName, String counterSignInfo,
			String signatureFileName, int recordType, String originExecutedLog) {
		super();
		this.companyKey = companyKey;
		this.issueObjKey = issueObjKey;
		this.processInstanceKey = processInstanceKey;
		this.stateInstanceKey = stateInstanceKey;
		this.stateInstanceName = stateInstanceName;
		this.executedAt = executedAt;
		this.executedByUserKey = executedByUserKey;
		this.executedByUserName = executedByUserName;
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
		this.stateTransitionInstanceName = stateTransitionInstanceName;
		this.memo = memo;
		this.orgKey = orgKey;
		this.orgName = orgName;
		this.counterSignInfo = counterSignInfo;
		this.signatureFileName = signatureFileName;
		this.recordType = recordType;
		this.originExecutedLog = originExecutedLog;
	}

	/**
	 * Leaves every int at 0 and every reference at null; callers fill fields through setters.
	 */
	public SignatureRecord() {
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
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

	public String getStateInstanceName() {
		return stateInstanceName;
	}

	public void setStateInstanceName(String stateInstanceName) {
		this.stateInstanceName = stateInstanceName;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	/**
	 * Returns the stored Timestamp object itself, not a copy.
	 */
	public Timestamp getExecutedAt() {
		return executedAt;
	}

	public void setExecutedAt(Timestamp executedAt) {
		this.executedAt = executedAt;
	}

	public int getExecutedByUserKey() {
		return executedByUserKey;
	}

	public void setExecutedByUserKey(int executedByUserKey) {
		this.executedByUserKey = executedByUserKey;
	}

	public String getExecutedByUserName() {
		return executedByUserName;
	}

	public void setExecutedByUserName(String executedByUserName) {
		this.executedByUserName = executedByUserName;
	}

	public String getExecutedByUserId() {
		return executedByUserId;
	}

	public void setExecutedByUserId(String executedByUserId) {
		this.executedByUserId = executedByUserId;
	}

	public int getStateTransitionInstanceKey() {
		return stateTransitionInstanceKey;
	}

	public void setStateTransitionInstanceKey(int stateTransitionInstanceKey) {
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
	}

	public String getStateTransitionInstanceName() {
		return stateTransitionInstanceName;
	}

	public void setStateTransitionInstanceName(
			String stateTransitionInstanceName) {
		this.stateTransitionInstanceName = stateTransitionInstanceName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(int orgKey) {
		this.orgKey = orgKey;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getCounterSignInfo() {
		return counterSignInfo;
	}

	public void setCounterSignInfo(String counterSignInfo) {
		this.counterSignInfo = counterSignInfo;
	}

	public String getSignatureFileName() {
		return signatureFileName;
	}

	public void setSignatureFileName(String signatureFileName) {
		this.signatureFileName = signatureFileName;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getOriginExecutedLog() {
		return originExecutedLog;
	}

	public void setOriginExecutedLog(String originExecutedLog) {
		this.originExecutedLog = originExecutedLog;
	}

	public String getAnnotationFileName() {
		return annotationFileName;
	}

	public void setAnnotationFileName(String annotationFileName) {
		this.annotationFileName = annotationFileName;
	}

}
