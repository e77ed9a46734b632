/*
 * Snapshot of one project sub-team, copied from a ProjSubTeamBase at construction and read-only
 * afterwards. The display name is built once from the localized sub-team label, a colon and the
 * sub-team name, so later bundle changes do not alter it.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

public class WorkSheetSubTeamBean implements java.io.Serializable {

	private int worksheetObjKey;
	private int subTeamKey;
	private String subTeamName;
	private String displayName;

	public WorkSheetSubTeamBean(ProjSubTeamBase subTeamBase, CtuResourceBundle rb) {
		this.worksheetObjKey = subTeamBase.getProjObjKey();
		this.subTeamKey = subTeamBase.getProjSubTeamKey();
		this.subTeamName = subTeamBase.getSubTeamName();
		init(rb);
	}

	private void init(CtuResourceBundle rb) {
		displayName = rb.getString("wm.label.subteam")+ ":" + subTeamName;
	}

	public int getWorksheetObjKey() {
		return worksheetObjKey;
	}

	public int getSubTeamKey() {
		return subTeamKey;
	}

	public String getSubTeamName() {
		return subTeamName;
	}

	public String getDisplayName() {
		return displayName;
	}

}
