/*
 * Extends IssueType with a project key, a menu group key that defaults to 1, and an archived-app
 * flag that is read as a boolean.
 */
package com.fenmetia.tm.data;

public class ProjIssueType extends IssueType {

	// Proj_level application specific properties
	protected int projObjKey;
	protected String isArchivedAppFlag;
	protected int menuGroupKey = 1;

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getIsArchivedAppFlag() {
		return isArchivedAppFlag;
	}

	public void setIsArchivedAppFlag(String isArchivedAppFlag) {
		this.isArchivedAppFlag = isArchivedAppFlag;
	}

	public int getMenuGroupKey() {
		return menuGroupKey;
	}

	public void setMenuGroupKey(int menuGroupKey) {
		this.menuGroupKey = menuGroupKey;
	}

	public boolean isArchivedApp() {
		// A null or empty flag is written back as "Y", so an unset flag counts as archived and
		// getIsArchivedAppFlag returns "Y" afterwards.
		if (isArchivedAppFlag == null || isArchivedAppFlag.equals("")) {
			isArchivedAppFlag = "Y";
		}
		// Any value other than exactly "Y", lowercase included, gives false.
		if (isArchivedAppFlag.equals("Y"))
			return true;
		else
			return false;
	}
}
