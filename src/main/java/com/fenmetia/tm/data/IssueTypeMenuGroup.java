/*
 * Plain bean for one issue type menu group within a project, with a name getter that never returns
 * null and a default-group test on the flag text.
 */
package com.fenmetia.tm.data;

public class IssueTypeMenuGroup {

	private int companyKey;
	private int projObjKey;
	private int menuGroupKey;
	private String menuGroupName;
	private int sortOrder;
	private String isDefaultFlag;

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

	public int getMenuGroupKey() {
		return menuGroupKey;
	}

	public void setMenuGroupKey(int menuGroupKey) {
		this.menuGroupKey = menuGroupKey;
	}

	public String getMenuGroupName() {
		// A null name is returned as "", so callers can use string methods without a null check.
		return (menuGroupName==null?"":menuGroupName);
	}

	public void setMenuGroupName(String menuGroupName) {
		this.menuGroupName = menuGroupName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getIsDefaultFlag() {
		return isDefaultFlag;
	}

	public void setIsDefaultFlag(String isDefaultFlag) {
		this.isDefaultFlag = isDefaultFlag;
	}
	
	public boolean isDefaultGroup() {
		// Case-sensitive and null-safe: only the exact text "Y" marks the default group, while
		// null or "y" does not.
		return ("Y".equals(this.isDefaultFlag));
	}

}
