/*
 * Holds a project's key, name and ID, copied from a ProjectBase when built, together with a
 * display string supplied by the caller; all four can be replaced through setters.
 */
package com.fenmetia.tm.data;

/**
 * 記錄專案基本資訊與顯示名稱的容器。
 */
public class ProjUdaContainer {

	/** @see ProjectBase#getProjObjKey() */
	private int projObjKey;

	/** @see ProjectBase#getProjName() */
	private String projName;

	/** @see ProjectBase#getProjID() */
	private String projID;

	private String display;

	/**
	 * Reads the three values once, so later changes to pb do not show here.
	 */
	public ProjUdaContainer(ProjectBase pb, String display) {
		this.projObjKey = pb.getProjObjKey();
		this.projName = pb.getProjName();
		this.projID = pb.getProjID();
		this.display = display;
	}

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

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

}
