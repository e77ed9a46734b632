/*
 * Serializable holder pairing a project key with a project name. Unlike ProjectBaseBrief, its name
 * getter returns null as stored instead of an empty string.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;

public class ProjectBaseMiniBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int projObjKey;
    private String projName;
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
}
