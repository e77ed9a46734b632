/*
 * Plain bean for one saved draft of PDF annotations. It is tied to a process instance and a state
 * instance, and carries that state's name and the user's key, name and ID. It holds the annotation
 * content and the time of its last update. Every field is set and read only through its own setter
 * and getter; nothing here checks or derives values.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * A user's unsaved PDF review annotations (JSON text) for one state of an issue's process, mapped
 * by name from PdfAnnotationDraftDao's select list.
 */
public class PdfAnnotationDraft {

	/**
	 * The process instance and the state instance together say which step of a process the draft
	 * belongs to.
	 */
	private int processInstanceKey;
	private int stateInstanceKey;
	private String stateInstanceName;
	private int userKey;
	private String userName;
	private String userId;
	/**
	 * The annotation JSON as one opaque string; nothing here parses, checks or limits it.
	 */
	private String content;
	/**
	 * Last time the draft was written; it stays null until a setter or the mapper fills it.
	 */
	private Timestamp updatedAt;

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

	public String getStateInstanceName() {
		return stateInstanceName;
	}

	public void setStateInstanceName(String stateInstanceName) {
		this.stateInstanceName = stateInstanceName;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Timestamp updatedAt) {
		this.updatedAt = updatedAt;
	}
}
