/*
 * Small read-only view of a project: its object key, name, ID and management type. Each value goes
 * in and out through a plain setter and getter, with no checks or defaults.
 */
package com.fenmetia.tm.data;

/**
 * The few project columns that lists and filters need, as ProjectBaseInfoMapper reads them.
 */
public class ProjectBaseInfo {

	private int projObjKey;
	private String projName;
	private String projID;
	/**
	 * Stored as text exactly as read; nothing here checks it against a fixed set of values.
	 */
	private String projectManagementType;

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getProjID() {
		return projID;
	}

	public void setProjID(String projID) {
		this.projID = projID;
	}

	public String getProjectManagementType() {
		return projectManagementType;
	}

	public void setProjectManagementType(String projectManagementType) {
		this.projectManagementType = projectManagementType;
	}
}
