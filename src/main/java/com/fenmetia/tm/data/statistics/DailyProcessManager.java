/*
 * Runs the daily statistics jobs in a fixed order: it refreshes all project performance, then runs
 * the human-resource, milestone-history, user-relation and S-curve processes. Each process runs on
 * a fresh instance, and an exception from any step is not caught here, so it stops the steps after
 * it.
 */
package com.fenmetia.tm.data.statistics;

import com.fenmetia.tm.data.statistics.milestoneDailyProcess.MilestoneHistoryDailyProcess;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.data.statistics.resourceDailyProcess.HumanResourceDailyProcess;
import com.fenmetia.tm.data.statistics.userRelationDailyProcess.UserRelationDailyProcess;

public class DailyProcessManager
{
	public void doProcess()
	{
		//projPerformance
		ProjPerformance.refreshAll();
		DailyProcess pp = new HumanResourceDailyProcess();
		pp.doProcess();

		new MilestoneHistoryDailyProcess().doProcess();
		new UserRelationDailyProcess().doProcess();
		
		new SCurveProcess().doProcess();
	}

}
