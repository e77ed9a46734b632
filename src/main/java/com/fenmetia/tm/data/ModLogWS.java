/*
 * Plain bean for one change log entry: its key, the time, the author and the reason of a change,
 * each stored and returned unchanged by its setter and getter.
 */
package com.fenmetia.tm.data;

/**
 * One change log entry as the work sheet REST resources return it.
 */
public class ModLogWS {

	private int key;
	/**
	 * Kept as text, so the time passes through in whatever format its producer wrote; nothing here
	 * parses it.
	 */
	private String modifiedAt;
	private String modifiedBy;
	private String modifiedReason;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getModifiedReason() {
		return modifiedReason;
	}

	public void setModifiedReason(String modifiedReason) {
		this.modifiedReason = modifiedReason;
	}
}
