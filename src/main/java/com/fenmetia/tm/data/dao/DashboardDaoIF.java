/*
 * Declares the dashboard data operations: milestone history, user relations and project
 * human-resource statistics, each as create and delete calls, plus one milestone read.
 * DashboardDao implements them, and its MQ and OQ subclasses replace only the milestone insert.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MilestoneHistory;

import java.util.List;

/**
 * The Dao for Dashboard and report view page.
 */
public interface DashboardDaoIF {
	public void createMilestoneHistoryRecord(int projObjKey, int taskObjKey, int planFinish, int belongDate);
	
	public List<MilestoneHistory> getMilestoneHistoryRecordByProjObjKey(int projObjKey);
	public void deleteMilestoneHistoryRecord(int projObjKey, int belongDate);
	
	public void deleteUserRelations(int companyKey);
	public void createUserRelations(int managerKey, int companyKey, Literal canManageOrgKeys);

	public void deleteProjectHumanResource(int companyKey, int projObjKey);
	public void createProjHumanResourceStatistics(int companyKey, int projObjKey, int rcObjKey, int slObjKey, double estimateWorkhours, double reservedWorkhours,
			double usedWorkhours, double actualWorkhours, double estimateCost, double reservedCost, double usedCost, double actualCost);
}
