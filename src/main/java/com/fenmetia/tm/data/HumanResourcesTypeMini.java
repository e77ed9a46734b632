/*
 * Serializable pair of a resource category and skill level key string and the name shown for it,
 * with getters and setters.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;

public class HumanResourcesTypeMini implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//rcslKey format is RC_OBJ_KEY/SL_OBJ_KEY
	private String rcslKey;
	
	private String displayName;
	
	public HumanResourcesTypeMini(String rcslKey, String displayName) {
		super();
		this.rcslKey = rcslKey;
		this.displayName = displayName;
	}

	/**
	 * Leaves both fields null.
	 */
	public HumanResourcesTypeMini() {
		super();
	}

	public String getRcslKey() {
		return rcslKey;
	}

	public void setRcslKey(String rcslKey) {
		this.rcslKey = rcslKey;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
