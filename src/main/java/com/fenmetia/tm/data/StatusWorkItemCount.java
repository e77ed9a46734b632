package com.fenmetia.tm.data;

/**
 * Holds one status's key, name, priority, completed flag and a work item count, filled only
 * through setters. Until set, numbers are 0, the name is null and completed is false.
 */
public class StatusWorkItemCount {
	
	private int statusObjKey;
	
	private String statusName;
	
	private double priority;
	
	/**
	 * Kept as an int count; it reads 0 until setWorkItemCount is called.
	 */
	private int workItemCount;
	
	private boolean completed;

	public int getStatusObjKey() {
		return statusObjKey;
	}

	public void setStatusObjKey(int statusObjKey) {
		this.statusObjKey = statusObjKey;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public int getWorkItemCount() {
		return workItemCount;
	}

	public void setWorkItemCount(int workItemCount) {
		this.workItemCount = workItemCount;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
		
}
