package com.fenmetia.tm.data;

/**
 * A group of work sheets with its display priority; WorkSheetGroupDao stores it, and the key comes
 * from the key generator or the identity column.
 */
public class WorkSheetGroup {

	private int companyKey;
	private Integer groupKey;
	private String groupName;
	private int priority;

	public void setGroupKey(Integer groupKey) {
		this.groupKey = groupKey;
	}

	public void setGroupKey(int groupKey) {
		this.groupKey = Integer.valueOf(groupKey);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public Integer getGroupKey() {
		return groupKey;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
