/*
 * Rolls the dates of child work packages up to their summary parents and to the project as a
 * whole. aggregateDate sorts tasks deepest first and folds each task's direct children into an
 * AggregateBaseDate kept per parent key. It writes the folded values back onto the task, then
 * climbs through setParentAggregate so each loaded ancestor is refreshed. A separate project
 * aggregate collects every child it sees plus the top-level list under key 0, and ProjectBase
 * receives its results. Durations, float and variances come from the folded dates through the
 * shared calendar and the status day read at construction.
 */
package com.fenmetia.tm.data.schedule.algorithm;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateAlgorithm extends AlgorithmBase  {
	/**
	 * Children lists keyed by parent work package key; key 0 holds the top-level work packages.
	 */
	private Map<Integer, List<TimeBasedWorkPackage>> _subTaskTableKeyByParent = null;
	private TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;
	/**
	 * Work packages keyed by their own key; a parent key absent from this map ends every upward
	 * walk.
	 */
	Map<Integer, TimeBasedWorkPackage> _hasTaskTable = null;
	/**
	 * One aggregate per parent key, shared by aggregateDate and setParentAggregate; it is never
	 * cleared, so a second run() folds into what the first left behind.
	 */
	private Map<Integer, AggregateBaseDate> taskAggregateBaseDateTable = new HashMap<Integer, AggregateBaseDate>();
	private ProjectBase _projBase = null;
	/**
	 * Read once from ProjectBase in the constructor; later changes to the project's status day are
	 * not seen by this instance.
	 */
	private CtuDate _statusDay = null;
	private final Logger _cat = LoggerFactory.getLogger(getClass());
	
	public AggregateAlgorithm() {
	}
	
	/**
	 * The project must be non-null with a reachable ProjectBase, since the base and its status day
	 * are read here.
	 */
	public AggregateAlgorithm(Project project, final Map<Integer, TimeBasedWorkPackage> hasTaskTable, final Map<Integer, List<TimeBasedWorkPackage>> subTaskTableKeyByParent, TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		_hasTaskTable = hasTaskTable;

		_subTaskTableKeyByParent = subTaskTableKeyByParent;
		_projBase = project.getProjBase();
		_taskScheduleManagerCalendar = taskScheduleManagerCalendar;
		_statusDay = _projBase.getStatusDay();
	}
	
	/**
	 * Folds one child into the parent's aggregate, creating it on first use, then rewrites the
	 * parent's schedule values from it. The recursion treats the parent as the child of its own
	 * parent, so one call refreshes the chain until parent key 0 or a key missing from
	 * _hasTaskTable. Folding the same child twice changes nothing, because each field keeps only a
	 * minimum or maximum.
	 */
	private void setParentAggregate(int parentObjKey, TimeBasedWorkPackage parentTimeBasedWorkPackage, TimeBasedWorkPackage subTimeBasedWorkPackage) {
		AggregateBaseDate aggregateBaseDate = new AggregateBaseDate();
		if(taskAggregateBaseDateTable.containsKey(parentObjKey)) {
			aggregateBaseDate = taskAggregateBaseDateTable.get(parentObjKey);
		} else {
			taskAggregateBaseDateTable.put(parentObjKey, aggregateBaseDate);
		}
		aggregateBaseDate.setScheduleTreeSet(subTimeBasedWorkPackage);
		setTaskScheduleValue(aggregateBaseDate, parentTimeBasedWorkPackage);
		
		int workPackageParentKey = parentTimeBasedWorkPackage.getWorkPackageParentKey();
		if(_hasTaskTable.containsKey(workPackageParentKey) && workPackageParentKey != 0) {
			setParentAggregate(workPackageParentKey, _hasTaskTable.get(workPackageParentKey), parentTimeBasedWorkPackage);
		}
	}
	
	/**
	 * Counts ancestors present in _hasTaskTable. Example: task 5 with parent 3, whose parent key
	 * is 0, gives depth 1; a task with parent key 0 or an unknown parent gives 0.
	 */
	private int getDepth(Integer key) {
		int depth = 0;
		int parentKey = _hasTaskTable.get(key).getWorkPackageParentKey();
		while(parentKey != 0 && _hasTaskTable.containsKey(parentKey)) {
			depth++;
			parentKey = _hasTaskTable.get(parentKey).getWorkPackageParentKey();
		}
		return depth;
	}
	
	/**
	 * 將任務的日期作彙總
	 */
	private void aggregateDate() {
		AggregateBaseDate projectAggregateBaseDate = new AggregateBaseDate();
		// Deepest tasks first, so a summary task is rolled up before its parent folds it in.
		final Map<Integer, Integer> depthTable = new HashMap<Integer, Integer>();
		for (Integer key : _hasTaskTable.keySet()) {
			depthTable.put(key, getDepth(key));
		}
		List<Integer> keySet = new ArrayList<Integer>(_hasTaskTable.keySet());
		// Comparing b before a puts the largest depth first.
		Collections.sort(keySet, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Integer.compare(depthTable.get(b), depthTable.get(a));
			}
		});
		for (Integer key : keySet) {
			TimeBasedWorkPackage timeBasedWorkPackage = _hasTaskTable.get(key);

			AggregateBaseDate taskAggregateBaseDate;
			// Reused rather than replaced, because deeper tasks may already have pushed values
			// into it through setParentAggregate.
			if(taskAggregateBaseDateTable.containsKey(key)) {
				taskAggregateBaseDate = taskAggregateBaseDateTable.get(key);
			} else {
				taskAggregateBaseDate = new AggregateBaseDate();
				taskAggregateBaseDateTable.put(key, taskAggregateBaseDate);
			}
			
			int workPackageKey= timeBasedWorkPackage.getWorkPackageKey();
			
			// Tasks without children keep their own dates here; they reach the project total only
			// through a parent's list or the key-0 list.
			if(_subTaskTableKeyByParent.containsKey(workPackageKey)) {
				List<TimeBasedWorkPackage> subTimeBasedWorkPackageList = _subTaskTableKeyByParent.get(workPackageKey);
				for (TimeBasedWorkPackage subTimeBasedWorkPackage : subTimeBasedWorkPackageList) {
					// Every child of every summary task also goes into the project aggregate, so
					// the project spans all levels.
					projectAggregateBaseDate.setScheduleTreeSet(subTimeBasedWorkPackage);
					taskAggregateBaseDate.setScheduleTreeSet(subTimeBasedWorkPackage);
				}
				
				setTaskScheduleValue(taskAggregateBaseDate, timeBasedWorkPackage);
				
				int workPackageParentKey = timeBasedWorkPackage.getWorkPackageParentKey();
				// A parent key that is set but not loaded leaves no ancestor to refresh, so
				// propagation is skipped for this task.
				if(!_hasTaskTable.containsKey(workPackageParentKey) && workPackageParentKey != 0) {
					continue;
				}
				
				// For a top-level task the task itself stands in as the parent: its freshly
				// written dates and its own isCompleted flag are folded into its own aggregate and
				// written back once more. The recursion then ends, because that task's parent key
				// is 0.
				if(workPackageParentKey == 0) {
					workPackageParentKey = timeBasedWorkPackage.getWorkPackageKey();
				}
				TimeBasedWorkPackage parentTimeBasedWorkPackage = _hasTaskTable.get(workPackageParentKey);
				setParentAggregate(workPackageParentKey, parentTimeBasedWorkPackage, timeBasedWorkPackage);
			}
		}
		
		// Top-level work packages are folded directly, which covers childless ones the loop above
		// never folds.
		List<TimeBasedWorkPackage> subTimeBasedWorkPackageList = _subTaskTableKeyByParent.get(0);
		if(subTimeBasedWorkPackageList!=null){
			for (TimeBasedWorkPackage timeBasedWorkPackage : subTimeBasedWorkPackageList) {
				projectAggregateBaseDate.setScheduleTreeSet(timeBasedWorkPackage);
			}
		}

		
		// Dates go to ProjectBase as yyyyMMdd integers; durations, variances and float come from
		// the project aggregate.
		setProjectScheduValue(projectAggregateBaseDate, _projBase);
	}
	
	/**
	 * 設置任務的排程日期
	 * @param taskAggregateBaseDate
	 * @param timeBasedWorkPackage
	 */
	private void setTaskScheduleValue(AggregateBaseDate taskAggregateBaseDate, TimeBasedWorkPackage timeBasedWorkPackage) {
		timeBasedWorkPackage.setES(taskAggregateBaseDate.getES());
		timeBasedWorkPackage.setEF(taskAggregateBaseDate.getEF());
		timeBasedWorkPackage.setLS(taskAggregateBaseDate.getLS());
		timeBasedWorkPackage.setLF(taskAggregateBaseDate.getLF());
		timeBasedWorkPackage.setPS(taskAggregateBaseDate.getPS());
		timeBasedWorkPackage.setPF(taskAggregateBaseDate.getPF());
		timeBasedWorkPackage.setAS(taskAggregateBaseDate.getAS());
		timeBasedWorkPackage.setAF(taskAggregateBaseDate.getAF());
		timeBasedWorkPackage.setOD(taskAggregateBaseDate.getOD());
		timeBasedWorkPackage.setAD(taskAggregateBaseDate.getAD());	
		timeBasedWorkPackage.setRD(taskAggregateBaseDate.getRD());
		timeBasedWorkPackage.setACD(taskAggregateBaseDate.getACD());
		timeBasedWorkPackage.setTF(taskAggregateBaseDate.getTF());
		timeBasedWorkPackage.setBSV(taskAggregateBaseDate.getBSV());
		timeBasedWorkPackage.setBFV(taskAggregateBaseDate.getBFV());
	}
	
	private void setProjectScheduValue(AggregateBaseDate projAggregateBaseDate, ProjectBase projBase) {
		projBase.setEarlyStart(projAggregateBaseDate.getES().getYYYYMMDD());
		projBase.setEarlyFinish(projAggregateBaseDate.getEF().getYYYYMMDD());
		projBase.setLateStart(projAggregateBaseDate.getLS().getYYYYMMDD());
		projBase.setLateFinish(projAggregateBaseDate.getLF().getYYYYMMDD());
		projBase.setPlannedStart(projAggregateBaseDate.getPS().getYYYYMMDD());
		projBase.setPlannedFinish(projAggregateBaseDate.getPF().getYYYYMMDD());
		projBase.setActualStart(projAggregateBaseDate.getAS().getYYYYMMDD());
		projBase.setActualFinish(projAggregateBaseDate.getAF().getYYYYMMDD());
		projBase.setOriginalDuration(projAggregateBaseDate.getOD());
		projBase.setActualDuration(projAggregateBaseDate.getAD());	
		projBase.setRemainingDuration(projAggregateBaseDate.getRD());
		projBase.setDurationAtCompletion(projAggregateBaseDate.getACD());
		projBase.setStartDateVariance(projAggregateBaseDate.getBSV());
		projBase.setFinishDateVariance(projAggregateBaseDate.getBFV());
		projBase.setProjFloat(projAggregateBaseDate.getTF());
	}
	/**
	 * 取得每個日期中的最大及最小值
	 */
	private class AggregateBaseDate {
		private int es;
		private int ef;
		private int ls;
		private int lf;
		private int ps;
		private int pf;
		private int as;
		private int af;
		private int bs;
		private int bf;
		private int start;
		private int finish;
		/**
		 * Starts true and turns false for good once any folded child is not completed; getAF
		 * depends on it.
		 */
		private boolean isAllFinish = true;
		
		public AggregateBaseDate() {
		}
		
		private void setScheduleTreeSet(TimeBasedWorkPackage subTimeBasedWorkPackage) {
			if(!subTimeBasedWorkPackage.isCompleted()) {
				isAllFinish = false;
			}
			setESDate(subTimeBasedWorkPackage.getES());
			setEFDate(subTimeBasedWorkPackage.getEF());
			setLSDate(subTimeBasedWorkPackage.getLS());
			setLFDate(subTimeBasedWorkPackage.getLF());
			setASDate(subTimeBasedWorkPackage.getAS());
			setAFDate(subTimeBasedWorkPackage.getAF());
			setPSDate(subTimeBasedWorkPackage.getPS());
			setPFDate(subTimeBasedWorkPackage.getPF());
			setStartDate(subTimeBasedWorkPackage.getStart());
			setFinishDate(subTimeBasedWorkPackage.getFinish());
			setBSDate(subTimeBasedWorkPackage.getBS());
			setBFDate(subTimeBasedWorkPackage.getBF());
		}
		
		private void setDateByTreeSet(TreeSet<Integer> treeSet, CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0) {
				treeSet.add(ctuDate.getYYYYMMDD());
			}
		}
		
		private void setESDate(CtuDate ctuDate) {
			// The es == 0 test lets the first positive date win even though 0 is smaller than any
			// real date.
			if(ctuDate.getYYYYMMDD() > 0 && (es == 0 || es > ctuDate.getYYYYMMDD())) {
				es=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setEFDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (ef==0||ef < ctuDate.getYYYYMMDD())) {
				ef=ctuDate.getYYYYMMDD();
			}
		}
		private void setLSDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (ls==0||ls > ctuDate.getYYYYMMDD())) {
				ls=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setLFDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (lf==0||lf < ctuDate.getYYYYMMDD())) {
				lf=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setASDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (as==0||as > ctuDate.getYYYYMMDD())) {
				as=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setAFDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (af==0||af < ctuDate.getYYYYMMDD())) {
				af=ctuDate.getYYYYMMDD();
			}
		}
		private void setPSDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (ps==0||ps > ctuDate.getYYYYMMDD())) {
				ps=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setPFDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (pf==0||pf < ctuDate.getYYYYMMDD())) {
				pf=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setStartDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (start==0||start > ctuDate.getYYYYMMDD())) {
				start=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setFinishDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (finish==0||finish < ctuDate.getYYYYMMDD())) {
				finish=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setBSDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (bs==0||bs > ctuDate.getYYYYMMDD())) {
				bs=ctuDate.getYYYYMMDD();
			}
		}
		
		private void setBFDate(CtuDate ctuDate) {
			if(ctuDate.getYYYYMMDD() > 0 && (bf==0||bf < ctuDate.getYYYYMMDD())) {
				bf=ctuDate.getYYYYMMDD();
			}
		}
		
		private CtuDate getDate(TreeSet<Integer> treeSet, boolean firstDate) {
			CtuDate ctuDate = new CtuDate();
			if(!treeSet.isEmpty()) {
				try {
					if(firstDate) {
						ctuDate.setDate(treeSet.first());
					} else {
						ctuDate.setDate(treeSet.last());
					}
				} catch (Exception e) {}
			}
			return ctuDate;
		}
		
		public CtuDate getES() {
			return new CtuDate(es);
		}
		
		public CtuDate getEF() {
			return new CtuDate(ef);
		}
		
		public CtuDate getLS() {
			return new CtuDate(ls);
		}
		
		public CtuDate getLF() {
			return new CtuDate(lf);
		}
		
		public CtuDate getAS() {
			return new CtuDate(as);
		}
		
		public CtuDate getAF() {
			// One incomplete child anywhere in the fold hides the latest actual finish, so the
			// summary reads as unfinished.
			if(!isAllFinish) {
				return new CtuDate();
			}
			return new CtuDate(af);
		}
		
		public CtuDate getPS() {
			return new CtuDate(ps);
		}
		
		public CtuDate getPF() {
			return new CtuDate(pf);
		}
		
		public CtuDate getBS() {
			return new CtuDate(bs);
		}
		
		public CtuDate getBF() {
			return new CtuDate(bf);
		}
		
		public CtuDate getStart() {
			return new CtuDate(start);
		}
		
		public CtuDate getFinish() {
			return new CtuDate(finish);
		}
		
		/**
		 * Original duration is the calendar-aware count from PS to PF, passed finish first; a
		 * calendar exception gives 0.
		 */
		public int getOD() {
			try {
				return _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(getPF(), getPS());
			} catch (Exception e) {
				return 0;
			}
		}
		
		/**
		 * Returns 0 once an actual finish shows. It returns the full start-to-finish span when
		 * nothing has started or when _statusDay.isOlder(AS) holds. Otherwise it returns the
		 * variance from the status day to finish.
		 */
		public int getRD() {
			if(this.getAF() != null && !this.getAF().isEmpty()) {
				return 0;
			} else if((this.getAS().isEmpty() && this.getAF().isEmpty()) || _statusDay.isOlder(this.getAS())) {
				return _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(this.getFinish(), this.getStart());
			} else {
				// 相差天數
				int rd = _taskScheduleManagerCalendar.daysVariance(this.getFinish(), _statusDay);
				CtuDate _statusDayHoliday = _taskScheduleManagerCalendar.computeAvoidTheHolidays(_statusDay);
				// One day is added when computeAvoidTheHolidays moves the status day.
				if(!_statusDayHoliday.isEqual(_statusDay)) rd++;
				
				return rd;
			}
		}
		
		/**
		 * For a started, unfinished aggregate this counts days from AS to the status day, one
		 * fewer when computeAvoidTheHolidays moves the status day. For a finished one it counts AS
		 * to AF, and otherwise 0. Negative results are clamped to 0.
		 */
		public int getAD() {
			int ad = 0;	
			if(this.getAF() == null || (this.getAF().isEmpty() && this.getAS() != null && !this.getAS().isEmpty())) {
				CtuDate _statusDayHoliday = _taskScheduleManagerCalendar.computeAvoidTheHolidays(_statusDay);
				ad = _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(_statusDay, this.getAS());
				if(!_statusDayHoliday.isEqual(_statusDay)) ad--;
				
			} else if(this.getAF() != null && !this.getAF().isEmpty() && this.getAS() != null && !this.getAS().isEmpty()) {
				ad = _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(this.getAF(), this.getAS());
			}
			
			return ad < 0 ? 0 : ad;
		}
		
		/**
		 * Spans the overall start and finish fields rather than the planned ones; calendar
		 * exceptions give 0.
		 */
		public int getACD() {
			try {
				return _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(getFinish(), getStart());
			} catch (Exception e) {
				return 0;
			}
		}
		
		/**
		 * Variance of the aggregated start against the baseline start; 0 when no baseline start
		 * was folded or the calendar throws.
		 */
		public int getBSV() {
			if(getBS() != null && !getBS().isEmpty()) {
				try {
					return _taskScheduleManagerCalendar.daysVariance(getBS(), getStart());
				} catch (Exception e) {
					return 0;
				}
			} else {
				return 0;
			}
		}
		
		/**
		 * Same rule for finish: baseline finish against aggregated finish.
		 */
		public int getBFV() {
			if(getBF() != null && !getBF().isEmpty()) {
				try {
					return _taskScheduleManagerCalendar.daysVariance(getBF(), getFinish());
				} catch (Exception e) {
					return 0;
				}
			} else {
				return 0;
			}
		}
		
		/**
		 * Float is the variance from LF to EF, computed only once an early finish exists;
		 * otherwise, or on a calendar exception, it stays 0.
		 */
		public int getTF() {
			int tf = 0;
			if(!getEF().isEmpty()) {
				try {
					tf = _taskScheduleManagerCalendar.daysVariance(getLF(), getEF());
				} catch (Exception e) {}
			}
			return tf;
		}
	}

	@Override
	public void run() {
		aggregateDate();
	}
}
