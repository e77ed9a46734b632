package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * A holder for one scheduled email rule tied to a state instance. Unlike StateInstance, its
 * getters return fields exactly as stored, so String and Timestamp values may be null.
 */
public class StateInstanceEmailRule extends PushNotificationTargetSetting {	
	
	private int ruleObjKey;
	private int stateInstanceKey;
	private int objKey;
	private int udaSet;
	private int projObjKey;
	private int executedBy;	
	private Timestamp timeToSend;
	private int repeatEveryNDay;
	private String subject;
	private String emailToUserId;	
	private String extraEmailTo;
	
	//getters and setters
	
	/**
	 * @return the ruleObjKey
	 */
	public int getRuleObjKey(){
		return ruleObjKey;
	}
	
	/**
	 * @param ruleObjKey the ruleObjKey to set
	 */
	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}
	
	/**
	 * @return the stateInstanceKey
	 */
	public int getStateInstanceKey() {
		return stateInstanceKey;
	}
	
	/**
	 * @param stateInstanceKey the stateInstanceKey to set
	 */
	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}
	
	/**
	 * @return the objKey
	 */
	public int getObjKey() {
		return objKey;
	}
		
	/**
	 * @param objKey the objKey to set
	 */
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	
	/**
	 * @return the udaSet
	 */
	public int getUdaSet() {
		return udaSet;
	}
	
	/**
	 * @param udaSet the udaSet to set
	 */
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
	
	/**
	 * @return the projObjKey
	 */
	public int getProjObjKey() {
		return projObjKey;
	}
	
	/**
	 * @param projObjKey the projObjKey to set
	 */
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	
	/**
	 * @return the executedBy
	 */
	public int getExecutedBy() {
		return executedBy;
	}
	
	/**
	 * @param executedBy the executedBy to set
	 */
	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	/**
	 * @return the timeToSend
	 */
	public Timestamp getTimeToSend() {
		return timeToSend;
	}

	/**
	 * @param timeToSend the timeToSend to set
	 */
	public void setTimeToSend(Timestamp timeToSend) {
		this.timeToSend = timeToSend;
	}

	/**
	 * @return the repeatEveryNDay
	 */
	public int getRepeatEveryNDay() {
		return repeatEveryNDay;
	}

	/**
	 * @param repeatEveryNDay the repeatEveryNDay to set
	 */
	public void setRepeatEveryNDay(int repeatEveryNDay) {
		// Stored without a range check; zero or negative values are kept as given.
		this.repeatEveryNDay = repeatEveryNDay;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * @return the emailToUserId
	 */
	public String getEmailToUserId() {
		return emailToUserId;
	}

	/**
	 * @param emailToUserId the emailToUserId to set
	 */
	public void setEmailToUserId(String emailToUserId) {
		this.emailToUserId = emailToUserId;
	}

	/**
	 * @return the extraEmailTo
	 */
	public String getExtraEmailTo() {
		return extraEmailTo;
	}

	/**
	 * @param extraEmailTo the extraEmailTo to set
	 */
	public void setExtraEmailTo(String extraEmailTo) {
		this.extraEmailTo = extraEmailTo;
	}	
}
