/*
 * Represents a status record with keys, a floating-point priority, creation time and creator,
 * archived and completed flags, and a name. It also carries a list of WorkItem objects and a
 * ColorTag, which neither constructor sets and which are attached only through their setters. All
 * state is mutable and held by reference.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.util.List;

/**
 * Status entity.
 */

public class Status {

	// Fields

	private int statusObjKey;

	private int companyKey;

	private int projObjKey;

	private int parentObjKey;

	/**
	 * Priority is a double, so a fractional value such as 1.5 is kept as given.
	 */
	private double priority;

	/**
	 * The timestamp object is stored and returned as the same reference, so changing it through a
	 * caller's reference alters this status.
	 */
	private java.sql.Timestamp createdAt;

	private int createdBy;

	private boolean archived;

	private String statusName;

	private boolean completed;
	
	/**
	 * Null until setWorkItems is called; getWorkItems returns the stored list itself, so callers
	 * share and can change it.
	 */
	private List<WorkItem> workItems;
	
	// color
	private ColorTag colorTag;


	/** default constructor */
	public Status() {
	}

	/** full constructor */
	public Status(int statusObjKey, int companyKey, int projObjKey,
			int parentObjKey, double priority,
			java.sql.Timestamp createdAt, int createdBy, boolean archived,
			String statusName, boolean completed) {
		// Assigns ten fields; workItems and colorTag remain null after this constructor.
		this.statusObjKey = statusObjKey;
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.parentObjKey = parentObjKey;
		this.priority = priority;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.archived = archived;
		this.statusName = statusName;
		this.completed = completed;
	}


	public int getStatusObjKey() {
		return statusObjKey;
	}


	public void setStatusObjKey(int statusObjKey) {
		this.statusObjKey = statusObjKey;
	}


	public int getCompanyKey() {
		return companyKey;
	}


	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}


	public int getProjObjKey() {
		return projObjKey;
	}


	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}


	public int getParentObjKey() {
		return parentObjKey;
	}


	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}


	public double getPriority() {
		return priority;
	}


	public void setPriority(double priority) {
		this.priority = priority;
	}


	public java.sql.Timestamp getCreatedAt() {
		return createdAt;
	}


	public void setCreatedAt(java.sql.Timestamp createdAt) {
		this.createdAt = createdAt;
	}


	public int getCreatedBy() {
		return createdBy;
	}


	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}


	public boolean isArchived() {
		return archived;
	}


	public void setArchived(boolean archived) {
		this.archived = archived;
	}


	public String getStatusName() {
		return statusName;
	}


	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}


	/**
	 * May return null when no list has been set.
	 */
	public List<WorkItem> getWorkItems() {
		return workItems;
	}


	public void setWorkItems(List<WorkItem> workItems) {
		this.workItems = workItems;
	}


	public boolean isCompleted() {
		return completed;
	}


	public void setCompleted(boolean completed) {
		this.completed = completed;
	}


	/**
	 * Null until setColorTag is called, under either constructor.
	 */
	public ColorTag getColorTag() {
		return colorTag;
	}


	public void setColorTag(ColorTag colorTag) {
		this.colorTag = colorTag;
	}

}
