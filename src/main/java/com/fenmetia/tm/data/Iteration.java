/*
 * Plain bean for one iteration of a project: keys, priority, creator, archive flag, name, planned
 * start and finish times, and a list of Status objects. The full constructor sets every field
 * except the status list, which stays null until setStatus is called. Getters and setters pass
 * references through unchanged, so the returned Timestamps and list are the same objects the bean
 * holds.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.util.List;

public class Iteration {

	private int iterationObjKey;
	private int companyKey;
	private int projObjKey;
	/**
	 * Stored as a double, so fractional values such as 1.5 can sit between whole priorities.
	 */
	private double priority;
	private Timestamp createdAt;
	private int createdBy;
	private boolean archived;
	private String iterationName;
	private Timestamp plannedStart;
	private Timestamp plannedFinish;

	/**
	 * Left null by both constructors, so readers must handle null until setStatus runs.
	 */
	private List<Status> status;

	/**
	 * Leaves every int at 0, archived at false and every object field at null until the setters
	 * run.
	 */
	public Iteration() {

	}

	/**
	 * Arguments follow the field order; status is not among them and stays null.
	 */
	public Iteration(int iterationObjKey, int companyKey, int projObjKey, double priority, Timestamp createdAt,
			int createdBy, boolean archived, String iterationName, Timestamp plannedStart, Timestamp plannedFinish) {
		this.iterationObjKey = iterationObjKey;
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.priority = priority;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.archived = archived;
		this.iterationName = iterationName;
		this.plannedStart = plannedStart;
		this.plannedFinish = plannedFinish;
	}

	public int getIterationObjKey() {
		return iterationObjKey;
	}

	public void setIterationObjKey(int iterationObjKey) {
		this.iterationObjKey = iterationObjKey;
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

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public String getIterationName() {
		return iterationName;
	}

	public void setIterationName(String iterationName) {
		this.iterationName = iterationName;
	}

	public Timestamp getPlannedStart() {
		return plannedStart;
	}

	public void setPlannedStart(Timestamp plannedStart) {
		this.plannedStart = plannedStart;
	}

	public Timestamp getPlannedFinish() {
		return plannedFinish;
	}

	public void setPlannedFinish(Timestamp plannedFinish) {
		this.plannedFinish = plannedFinish;
	}

	public List<Status> getStatus() {
		return status;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getStatus.
	 */
	public void setStatus(List<Status> status) {
		this.status = status;
	}
}
