/*
 * Extends ProjectBaseInfo with a public state name, returned exactly as stored, null included.
 */
package com.fenmetia.tm.data;

public class ProjectBaseInfoForDocDelivery extends ProjectBaseInfo{
	public String stateName;

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

}
