/*
 * Holds one work item's row values and the objects attached to it, as a plain mutable bean with
 * one getter and one setter per field and no logic between them. Some values are kept twice, as a
 * key and as an object, such as statusObjKey and status. Because the setters are independent,
 * setting one never updates the other, and callers must keep them in step.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.util.List;

/**
 * One work item of an iteration board, as WorkItemRowMapper reads it from the workitem table.
 * Colour tags, attachments, status and owner name are filled in by IterationIFImpl, not from the row.
 */
public class WorkItem {

	/**
	 * The int and float fields start at 0 and the reference fields start at null until a setter
	 * runs, since no constructor or initializer assigns them.
	 */
	private int workItemObjKey;
	private int companyKey;
	private int projObjKey;
	private int parentObjKey;
	/**
	 * This key and the status field are separate. setStatus leaves this key untouched, and
	 * setStatusObjKey leaves status untouched.
	 */
	private int statusObjKey;
	/**
	 * Priority is a double while hoursPlanned and hoursSpent are float, so copying a priority into
	 * an hour field needs a cast and can lose precision.
	 */
	private double priority;
	private Timestamp createdAt;
	private int createdBy;
	private Timestamp lastModifiedAt;
	private boolean archived;
	/**
	 * id is stored apart from workItemObjKey, and nothing in this class relates the two.
	 */
	private int id;
	private String summary;
	private String description;
	private int ownerObjKey;
	private float hoursPlanned;
	private float hoursSpent;
	private String version;
	private String ownerName;
	private Status status;
	/**
	 * The iteration reference is filled only through setIteration; no field here holds an
	 * iteration key to check it against.
	 */
	private Iteration iteration;
	/**
	 * Both lists are stored and handed back as the same object, with no copy and no null guard.
	 */
	private List<ColorTag> colorTags;
	private List<Attachment> attachments;

	public int getWorkItemObjKey() {
		return workItemObjKey;
	}

	public void setWorkItemObjKey(int workItemObjKey) {
		this.workItemObjKey = workItemObjKey;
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

	public int getStatusObjKey() {
		return statusObjKey;
	}

	public void setStatusObjKey(int statusObjKey) {
		this.statusObjKey = statusObjKey;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOwnerObjKey() {
		return ownerObjKey;
	}

	public void setOwnerObjKey(int ownerObjKey) {
		this.ownerObjKey = ownerObjKey;
	}

	public float getHoursPlanned() {
		return hoursPlanned;
	}

	public void setHoursPlanned(float hoursPlanned) {
		this.hoursPlanned = hoursPlanned;
	}

	public float getHoursSpent() {
		return hoursSpent;
	}

	public void setHoursSpent(float hoursSpent) {
		this.hoursSpent = hoursSpent;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Status getStatus() {
		return status;
	}

	public Iteration getIteration() {
		return iteration;
	}

	public void setIteration(Iteration iteration) {
		this.iteration = iteration;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Returns the stored list itself, so adding to it or removing from it changes this item's
	 * tags; it is null until setColorTags runs.
	 */
	public List<ColorTag> getColorTags() {
		return colorTags;
	}

	public void setColorTags(List<ColorTag> colorTags) {
		this.colorTags = colorTags;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
