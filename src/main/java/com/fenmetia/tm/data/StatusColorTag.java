/*
 * Bean for one status's colour tag: status key and name, background and foreground colour, and the
 * tag text. All values are stored and returned as set, with no checks.
 */
package com.fenmetia.tm.data;

/**
 * A colour tag of one work item status, as StatusColorTagRowMapper reads it.
 */
public class StatusColorTag {

	private int statusObjKey;
	private String statusName;
	/**
	 * The colours are free text, stored as read; nothing here checks their format.
	 */
	private String backgroundColor;
	private String foregroundColor;
	private String tag;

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

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
