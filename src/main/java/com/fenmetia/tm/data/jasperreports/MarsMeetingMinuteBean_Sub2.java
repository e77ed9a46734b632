/*
 * Holds the eleven text cells of one discussion row as private fields, with a plain getter and
 * setter each and no other logic. A setter stores exactly what it is given, null included, so a
 * field reads back as empty text only until its setter is called.
 */
package com.fenmetia.tm.data.jasperreports;

/**
 * One discussion row of the meeting minutes report (the "columnSub2" list). Every field starts
 * as an empty string; the report reads them through the getters.
 */
public class MarsMeetingMinuteBean_Sub2 {
	/**
	 * Nothing here depends on the order of the fields; each getter reads only its own field.
	 */
	private String summary = "";
	private String projName = "";
	private String type = "";
	private String priority = "";
	private String owner = "";
	private String state = "";
	private String resolution = "";
	private String solution = "";
	private String note = "";
	private String deadline = "";
	private String attachments = "";

	public String getSummary() {
		return summary;
	}

	/**
	 * Every setter in this class works the same way: the value replaces the field outright, with
	 * no trimming or check, and the matching getter returns that same reference.
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
}
