/*
 * Computes and saves one project's schedule-performance statistics from its per-task statistics
 * and baseline activity lists. The constructor indexes the inputs and fixes the reference date.
 * store() then deletes the project's old statistics row, runs calc(), writes each draft's
 * scheduled progress and inserts a new row. calc() counts tasks by state and derives the actual
 * begin and end dates and the remaining days. It also builds a ParentStat for each non-archived
 * work package, stores it, and folds its weighted values into project-level SPI and the scheduled
 * and performed percentages. Results live in instance fields, so the getters hold computed values
 * only after store() has run calc().
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring injects the two DAOs by type through AspectJ weaving; preConstruction=true makes them
 * available before the constructor body runs, even though instances are created with new.
 */
@Configurable(autowire=Autowire.BY_TYPE,preConstruction=true)
class ProjStat implements ConfigurableObject {
	private static Logger _cat;
	
	@Autowired private StatisticsDaoIF      StatisticsDao;
	@Autowired private TaskDaoIF            TaskDao;
	
	Auxiliary _aux;
	Company _company;
	Project _proj;
	/**
	 * Keyed by task object key; if the input has a duplicate key, the last TaskStatistics seen
	 * wins.
	 */
	Map<Integer,TaskStatistics> _taskObjKeyM2SubTaskStatistics;
	ScheduleDraft _currentScheduleDraft;
	// draftKey -> baseline activities
	Map<Integer,List<TaskBase>> _draftKeyM2BaselineActivityList;
	/**
	 * Flattened view of the baseline lists keyed by draftKey+","+taskObjKey, so draft 3 and task
	 * 17 give "3,17".
	 */
	Map<String,TaskBase> _draftKeyCommaObjKeyM2BaselineActivity;
	/**
	 * Reference day for remaining days; after construction it is never null and never zero.
	 */
	CtuDate _toDate;
	boolean _isProjClosingOrTermination;
	/**
	 * Empty means the whole project is updated; otherwise it holds the supplied keys plus every
	 * node on each key's tree chain.
	 */
	Set<Integer> _portOfUpdateTaskObjKeys;
	private int _actualBeginDate;
	private int _actualEndDate;
	/**
	 * -1 means not computed, and calc() pairs it with status 4.
	 */
	private double _spi;
		/**
		 * Same meaning but computed as weighted EV over weighted PV; store() picks one of the two
		 * SPI pairs according to computeSpiByOldFormula.
		 */
		private double _spi4Legacy;
	private int _spiStatus;
		private int _spiStatus4Legacy;
	private double _completedSchedulePercentage;
	/**
	 * Rounded scheduled progress per baseline draft key, filled by calc() and written back by
	 * store().
	 */
	private final Map<Integer,Double> _draftKeyM2Sp;
	private double _completedPerformancePercentage;
	/**
	 * Stays Integer.MAX_VALUE when the project has no end date or when every task is finished.
	 */
	private int _remainingDays;
	/**
	 * Always the empty string; store() writes it as is.
	 */
	private final String _milestones;
	private int _howManyTask;
	private int _howManyFinishedTask;
	private int _howManyFinishedButOverdueTask;
	private int _howManyUnFinishedTask;
	private int _howManyUnBegunTask;
	private int _howManyRunningTask;
	private int _howManyFutureTask;
	static {
		_cat = LoggerFactory.getLogger(ProjStat.class);
	}

	public ProjStat(Auxiliary aux,Company company,Project proj,Collection<TaskStatistics> subTaskStatisticsSet, ScheduleDraft currentScheduleDraft,
			Map<Integer,List<TaskBase>> draftKeyM2BaselineActivityList,CtuDate toDate,Set<Integer> portOfUpdateTaskObjKeys) {
		// Every field is reset to its default before the arguments are applied; the maps are
		// created here and filled below.
		this._aux = null;
		this._company = null;
		this._proj = null;
		this._taskObjKeyM2SubTaskStatistics = new HashMap<Integer,TaskStatistics>();
		this._currentScheduleDraft = null;
		this._draftKeyM2BaselineActivityList = new HashMap<Integer,List<TaskBase>>();
		this._draftKeyCommaObjKeyM2BaselineActivity = new HashMap<String,TaskBase>();
		this._isProjClosingOrTermination = false;
		this._portOfUpdateTaskObjKeys = new LinkedHashSet<Integer>();
		//
		this._actualBeginDate = 0;
		this._actualEndDate = 0;
		this._spi = -1;
			this._spi4Legacy = -1;
		this._spiStatus = 4;
			this._spiStatus4Legacy = 4;
		this._completedSchedulePercentage = 0;
		this._draftKeyM2Sp = new HashMap<Integer,Double>();
		this._completedPerformancePercentage = 0;
		this._remainingDays = 0x7fffffff;
		this._milestones = "";
		this._howManyTask = 0;
		this._howManyFinishedTask = 0;
		this._howManyFinishedButOverdueTask = 0;
		this._howManyUnFinishedTask = 0;
		this._howManyUnBegunTask = 0;
		this._howManyRunningTask = 0;
		this._howManyFutureTask = 0;
		this._aux = aux;
		this._company = company;
		this._proj = proj;
		// subTaskStatisticsSet and draftKeyM2BaselineActivityList must be non-null. The baseline
		// map's entries go into a new map, but the lists themselves are the same objects.
		for (TaskStatistics ts : subTaskStatisticsSet)
			this._taskObjKeyM2SubTaskStatistics.put(ts.getTaskObjKey(),ts);
		this._currentScheduleDraft = currentScheduleDraft;
		this._draftKeyM2BaselineActivityList.putAll(draftKeyM2BaselineActivityList);
		for (int draftKey : this._draftKeyM2BaselineActivityList.keySet()) {
			for (TaskBase activity : this._draftKeyM2BaselineActivityList.get(draftKey))
				this._draftKeyCommaObjKeyM2BaselineActivity.put(draftKey+","+activity.getTaskObjKey(), activity);
		}
		// A null date, or one whose YYYYMMDD is 0, falls back to today.
		if (toDate==null || toDate.getYYYYMMDD()==0) {
			toDate = new CtuDate();
			toDate.setToToday();
		}
		this._toDate = toDate;
		this._isProjClosingOrTermination = this._proj.getProjBase().isClosedOrTerminated();
		// Expansion happens only for two-tier projects; for any other project the set stays empty,
		// so isWholeProjectUpdate() returns true even when keys were passed.
		if (!portOfUpdateTaskObjKeys.isEmpty() && this._proj.getProjBase().isTwoTier()) {
			for (int taskObjKey : portOfUpdateTaskObjKeys) {
				for (TreeNode node : this._proj.getTreeRoot().getTreeNodeChain(taskObjKey))
					this._portOfUpdateTaskObjKeys.add(node.getNodeKey());
			}
		}
	}

	public boolean isWholeProjectUpdate() {
		return (this._portOfUpdateTaskObjKeys.isEmpty());
	}
	public int getActualBeginDate() {
		return (this._actualBeginDate);
	}
	public int getActualEndDate() {
		return (this._actualEndDate);
	}
	public double getSpi() {
		return (this._spi);
	}
		public double getSpi4Legacy() {
			return (this._spi4Legacy);
		}
	public int getSpiStatus() {
		return (this._spiStatus);
	}
		public int getSpiStatus4Legacy() {
			return (this._spiStatus4Legacy);
		}
	public double getCompletedSchedulePercentage() {
		return (this._completedSchedulePercentage);
	}
	public double getCompletedPerformancePercentage() {
		return (this._completedPerformancePercentage);
	}
	public int getRemainingDays() {
		return (this._remainingDays);
	}
	public String getMilestones() {
		return (this._milestones);
	}
	public int getHowManyTask() {
		return (this._howManyTask);
	}
	public int getHowManyFinishedTask() {
		return (this._howManyFinishedTask);
	}
	public int getHowManyFinishedButOverdueTask() {
		return (this._howManyFinishedButOverdueTask);
	}
	public int getHowManyUnFinishedTask() {
		return (this._howManyUnFinishedTask);
	}
	public int getHowManyUnBegunTask() {
		return (this._howManyUnBegunTask);
	}
	public int getHowManyRunningTask() {
		return (this._howManyRunningTask);
	}
	public int getHowManyFutureTask() {
		return (this._howManyFutureTask);
	}
	/**
	 * Runs in one transaction with retry; the old project row is deleted before calc() so that the
	 * insert at the end replaces it within the same transaction.
	 */
	@Transactional
	@TransRetry
	public void store() throws ServerException {
		this.StatisticsDao.deleteProjStatistic(this._company.getCompanyKey(),this._proj.getProjObjKey());
		this.calc();
		for (int draftKey : this._draftKeyM2Sp.keySet())
			this.TaskDao.setScheduleDraftScheduledProgress(this._company.getCompanyKey(),this._proj.getProjObjKey(),draftKey, this._draftKeyM2Sp.get(draftKey).floatValue());
		// This runs after the per-draft loop, so if the current draft's key is also in
		// _draftKeyM2Sp, this write of the highest draft's percentage is the one that remains.
		if (this._currentScheduleDraft!=null)
			this.TaskDao.setScheduleDraftScheduledProgress(this._company.getCompanyKey(),this._proj.getProjObjKey(),this._currentScheduleDraft.getDraftKey(),(float)this.getCompletedSchedulePercentage());
		// SPI and its status come from the legacy pair when the project asks for the old formula,
		// and otherwise from the schedule-based pair.
		this.StatisticsDao.createProjStatistics(this._company.getCompanyKey(),this._proj.getProjObjKey(),this.getActualBeginDate(),this.getActualEndDate(),
				this._proj.getProjBase().computeSpiByOldFormula()?(float)this.getSpi4Legacy():(float)this.getSpi(),
				this._proj.getProjBase().computeSpiByOldFormula()?this.getSpiStatus4Legacy():this.getSpiStatus(),
				(float)this.getCompletedSchedulePercentage(),(float)this.getCompletedPerformancePercentage(),this.getRemainingDays(),this.getMilestones()
				,this.getHowManyTask(),this.getHowManyFinishedTask(),this.getHowManyFinishedButOverdueTask(),this.getHowManyUnFinishedTask(),this.getHowManyUnBegunTask(),this.getHowManyRunningTask(),this.getHowManyFutureTask()
				);
	}

	private void calc() throws ServerException {
		//
		// remaining days
		//
		if (!this._proj.getProjBase().getEndCtuDate().isEmpty()) {
			this._remainingDays = this._proj.getProjBase().getEndCtuDate().daysBetween(this._toDate);
			if (this._proj.getProjBase().getEndCtuDate().isOlder(this._toDate))
				this._remainingDays *= -1;
		}
		//
		// actualBegin/End, counters
		//
		for (TaskStatistics stat : this._taskObjKeyM2SubTaskStatistics.values()) {
			int beginDate = stat.getActualStartDay().getYYYYMMDD();
			if (beginDate>0 && (this._actualBeginDate==0 || beginDate<this._actualBeginDate)) {
				this._actualBeginDate = beginDate;
			}
			int endDate = stat.getActualFinishDay().getYYYYMMDD();
			if (endDate>0 && (this._actualEndDate==0 || endDate>this._actualEndDate)) {
				this._actualEndDate = endDate;
			}
			this._howManyTask++;
			// Each task counts once in the total and in at most one state counter, except state 5,
			// which falls through to the finished count as well; states outside 0 to 5 count only
			// in the total.
			switch (stat.getState()) {
			case 4:                             this._howManyRunningTask++;              break;
			case 1:                             this._howManyFutureTask++;               break;
			case 3:                             this._howManyUnBegunTask++;              break;
			case 2:                             this._howManyUnFinishedTask++;           break;
			case 5:                             this._howManyFinishedButOverdueTask++;   
			                                                                           // falls through: also counted as finished
			case 0:                             this._howManyFinishedTask++;             break;
			}
		}
		// With no tasks both counts are 0, so this is true. When every task is finished, remaining
		// days becomes Integer.MAX_VALUE; otherwise the actual end date is cleared because the
		// project has not ended.
		boolean finishesAllTask = (this._howManyTask==this._howManyFinishedTask);
		if (finishesAllTask)
			this._remainingDays = 0x7fffffff;
		else
			this._actualEndDate = 0;
		//
		// spi, ppi
		//
		double weightedEvSum = 0;
		double weightedPvSum = 0;
		double weightedPpSum = 0;
		double accumWeight = 0;
		// populate current work-packages
		Map<Integer,Double> draftKeyM2WeightedSpSum = new HashMap<Integer,Double>(); 
		Map<Integer,Double> draftKeyM2AccumWeight4Sp = new HashMap<Integer,Double>(); 
		// Work packages are the children of tree node 0; archived ones add nothing to the sums or
		// weights and are not stored.
		List<WorkPackage> wpNodeList = this._proj.getTreeRoot().getTreeNode(0).getChildrenValues();
		for (WorkPackage wpNode : wpNodeList) {
			if (wpNode.isArchived())
				continue;
			ParentStat wpStat = new ParentStat(this,wpNode.getWorkPackageKey());
			weightedEvSum += wpStat._ev*wpStat._weight;
			weightedPvSum += wpStat._pv*wpStat._weight;
			weightedPpSum += wpStat._pp*wpStat._weight;
			accumWeight += wpStat._weight;
			// Per-draft sums weigh only the work packages that report that draft, so each draft
			// averages over its own set: weights 2 and 1 with sp 0.5 and 0.8 give (1.0+0.8)/3 =
			// 0.6.
			for (int draftKey : wpStat._draftKeyM2Sp.keySet()) {
				if (!draftKeyM2WeightedSpSum.containsKey(draftKey))
					draftKeyM2WeightedSpSum.put(draftKey,Double.valueOf(0));
				double weightedSpSum = draftKeyM2WeightedSpSum.get(draftKey);
				weightedSpSum += wpStat._draftKeyM2Sp.get(draftKey)*wpStat._weight;
				draftKeyM2WeightedSpSum.put(draftKey,weightedSpSum);
				if (!draftKeyM2AccumWeight4Sp.containsKey(draftKey))
					draftKeyM2AccumWeight4Sp.put(draftKey,Double.valueOf(0));
				double accumWeight4Sp = draftKeyM2AccumWeight4Sp.get(draftKey);
				accumWeight4Sp += wpStat._weight;
				draftKeyM2AccumWeight4Sp.put(draftKey,accumWeight4Sp);
			}
			// store the work-package statistics under the transaction-retry aspect
			wpStat.store();
		}
		// spi 4 legacy
		if (weightedPvSum!=0) {
			// Rounded to two decimals: 0.8567 becomes floor(85.67+0.5)/100 = 0.86. A zero PV sum
			// leaves the value at -1.
			this._spi4Legacy = weightedEvSum/weightedPvSum;
			this._spi4Legacy = Math.floor(this._spi4Legacy*100+0.5)/100;
		}
		// -1 maps to status 4; otherwise a value below the warning factor gives 1, below the
		// reminding factor gives 2, and anything else gives 3.
		if (this._spi4Legacy==-1)
			this._spiStatus4Legacy = 4;
		else {
			if (this._spi4Legacy<this._proj.getProjBase().getSpiWarningFactor())
				this._spiStatus4Legacy = 1;
			else if (this._spi4Legacy<this._proj.getProjBase().getSpiRemindingFactor())
				this._spiStatus4Legacy = 2;
			else
				this._spiStatus4Legacy = 3;
		}
		// sp
		int currentBaselineDraftKey = -1;
		for (int draftKey : draftKeyM2WeightedSpSum.keySet()) {
			double actualSp = 0;
			if (draftKeyM2AccumWeight4Sp.containsKey(draftKey) && draftKeyM2AccumWeight4Sp.get(draftKey)!=0) {
				// Weighted average rounded to two decimals: a sum of 1.37 over weight 3 gives
				// 45.667, floor(46.167) = 46, so the result is 0.46.
				actualSp = draftKeyM2WeightedSpSum.get(draftKey)*100/draftKeyM2AccumWeight4Sp.get(draftKey);
				actualSp = Math.floor(actualSp+0.5)/100;
			}
			this._draftKeyM2Sp.put(draftKey,actualSp);
			if (currentBaselineDraftKey<draftKey)
				currentBaselineDraftKey = draftKey;
		}
		// With no draft at all, completedSchedulePercentage stays 0.
		if (currentBaselineDraftKey!=-1 && this._draftKeyM2Sp.containsKey(currentBaselineDraftKey))
			this._completedSchedulePercentage = this._draftKeyM2Sp.get(currentBaselineDraftKey);
		// ppi
		if (accumWeight!=0) {
			// Same weighted-average rounding as sp, taken over all non-archived work packages.
			this._completedPerformancePercentage = weightedPpSum*100/accumWeight;
			this._completedPerformancePercentage = Math.floor(this._completedPerformancePercentage+0.5)/100;
		}
		// spi
		if (!this._proj.getProjBase().getBaselineStartDay().isEmpty())
			this._spi = 0;
		if (this._completedSchedulePercentage!=0) {
			// Performed over scheduled, rounded to two decimals: 0.45/0.60 gives 0.75.
			this._spi = this._completedPerformancePercentage/this._completedSchedulePercentage;
			this._spi = Math.floor(this._spi*100+0.5)/100;
		}
		// Same thresholds as the legacy status; -1 remains only when there is no baseline start
		// day and scheduled progress is 0.
		if (this._spi==-1)
			this._spiStatus = 4;
		else {
			if (this._spi<this._proj.getProjBase().getSpiWarningFactor())
				this._spiStatus = 1;
			else if (this._spi<this._proj.getProjBase().getSpiRemindingFactor())
				this._spiStatus = 2;
			else
				this._spiStatus = 3;
		}
	}

}
