/*
 * Extends Project with worksheet data. Keys come from a wrapped WorkSheetBase, team and sub-team
 * accessors forward to the inherited Project team fields, and the UDA and BIA values come from a
 * separately set WorkSheetAttribute. The attribute and the setting start out null.
 * setWorkSheetAttribute must be called before getWorkSheetUda or getWorkSheetBia, and
 * getWorkSheetSetting returns null until calcWorkSheetSetting or setWorkSheetSetting has run.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

import java.util.ArrayList;
import java.util.List;

public class WorkSheet extends Project{

	private WorkSheetBase workSheetBase;
	private WorkSheetAttribute workSheetAttribute;
	private WorkSheetSetting workSheetSetting;

	public WorkSheet(WorkSheetBase workSheetBase){
		this.workSheetBase = workSheetBase;
	}

	public int getWorkSheetObjKey() {
		return workSheetBase.getWorkSheetObjKey();
	}

	public int getCompanyKey() {
		return workSheetBase.getCompanyKey();
	}
	
	public WorkSheetUda getWorkSheetUda() {
		return workSheetAttribute.getWorkSheetUda();
	}

	public WorkSheetBia getWorkSheetBia() {
		return workSheetAttribute.getWorkSheetBia();
	}
	
	public WorkSheetBase getWorkSheetBase() {
		return workSheetBase;
	}
	
	public ProjTeam getWorkSheetTeam() {
		return getProjTeam();
	}

	public void setWorkSheetTeam(ProjTeam projTeam) {
		setProjTeam(projTeam);
	}

	public WorkSheetAttribute getWorkSheetAttribute() {
		return workSheetAttribute;
	}

	public void setWorkSheetAttribute(WorkSheetAttribute workSheetAttribute) {
		this.workSheetAttribute = workSheetAttribute;
	}

	public List<ProjSubTeamBase> getWorkSheetSubTeams() {
		return getProjSubTeams();
	}

	public void setWorkSheetSubTeams(List<ProjSubTeamBase> subTeams) {
		setProjSubTeams(subTeams);
	}
	
	/**
	 * Wraps each inherited sub-team in a bean built with the given bundle, keeping list order;
	 * with no sub-teams the result is an empty list.
	 */
	public List<WorkSheetSubTeamBean> getWorkSheetSubTeamBean(CtuResourceBundle rb) {
		List<ProjSubTeamBase> subTeamBases = getProjSubTeams();
		List<WorkSheetSubTeamBean> subTeamBeans = new ArrayList<WorkSheetSubTeamBean>();
		for(ProjSubTeamBase subTeamBase : subTeamBases){
			subTeamBeans.add(new WorkSheetSubTeamBean(subTeamBase, rb));
		}
		return subTeamBeans;
	}

	public WorkSheetSetting getWorkSheetSetting() {
		return workSheetSetting;
	}

	public void setWorkSheetSetting(WorkSheetSetting workSheetSetting) {
		this.workSheetSetting = workSheetSetting;
	}

	/**
	 * Parses the base's stored setting string into a new WorkSheetSetting, replacing any value
	 * given through setWorkSheetSetting.
	 */
	public void calcWorkSheetSetting() {
		String setting = workSheetBase.getWsaSetting();
		workSheetSetting = new WorkSheetSetting(setting);
	}

}
