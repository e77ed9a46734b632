/*
 * Computes one work package's scheduling figures for a status date, in one of two modes chosen at
 * construction. In constraint mode it only gives unstarted tasks without predecessors a start
 * constraint at their start date. Otherwise it fills actual and remaining durations by whether the
 * task is completed or unstarted, and for in-progress tasks only in the end stage. Both modes then
 * set the baseline start and finish variances. The constructor moves the status date off holidays
 * and also keeps the unmoved date, so the in-progress step can tell when it was moved.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;

@SuppressWarnings("unused")
public class TaskScheduModelImp implements TaskScheduMode{
	
	private CtuDate _statesDateMoveHoliday = new CtuDate();
	private CtuDate _statesDate = new CtuDate();
	private boolean _isByConstraint = false;
	private boolean _isRunEndStage = false;
	private TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;

	public void TaskScheduModel(){
	}
	
	/**
	 * 构造函数
     * @param statesDate 不带时间计算的日期
     * @param isByConstraint 是否根据约束计算
     * @param isRunEndStage 是否是运行的最后阶段
	 */
	public TaskScheduModelImp( CtuDate statesDate ,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar ,boolean isByConstraint,boolean isRunEndStage){
		// The calendar is dereferenced here, so it must not be null; later calculations read it
		// through this field.
		_statesDateMoveHoliday = taskScheduleManagerCalendar.computeAvoidTheHolidays(statesDate);
		_statesDate = statesDate;
		_isByConstraint =isByConstraint;
		_isRunEndStage = isRunEndStage;
		_taskScheduleManagerCalendar = taskScheduleManagerCalendar;
	}
	
	private void completed(TimeBasedWorkPackage timeBasedWorkPackage) {
		int acd = 0;
		int rd =0;
		CtuDate af = timeBasedWorkPackage.getAF();
		CtuDate as = timeBasedWorkPackage.getAS();
		// ad uses the unshifted actual start, because as is only replaced further down; RD is
		// always written as 0.
		int ad = _taskScheduleManagerCalendar.daysBetweenIncludeLastDay(af, as);
		// A milestone keeps ACD at 0 and gets a zero original duration.
		if(timeBasedWorkPackage.isMilestone()){
			timeBasedWorkPackage.setEFD(timeBasedWorkPackage.getAF());
			timeBasedWorkPackage.setOD(0);
			timeBasedWorkPackage.setPercentCompletionInPeriod(100f);
		}else{
			if(timeBasedWorkPackage.getAF().isOlder(_statesDateMoveHoliday)){
				timeBasedWorkPackage.setEFD(timeBasedWorkPackage.getAF());
				timeBasedWorkPackage.setPercentCompletionInPeriod(100f - timeBasedWorkPackage.getPercentCompletionToDate());
				// Both ends are moved one day by the calendar lag before counting, the same way
				// inProgress counts.
				CtuDate efd = _taskScheduleManagerCalendar.computeDateByLag(timeBasedWorkPackage.getEFD(), 1);
				as = _taskScheduleManagerCalendar.computeDateByLag(timeBasedWorkPackage.getAS(), 1);
				acd = _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(efd, as);
			}else{
				acd = _taskScheduleManagerCalendar.daysBetweenIncludeLastDay(timeBasedWorkPackage.getFinish(), timeBasedWorkPackage.getStart());		
			}
		}
		timeBasedWorkPackage.setAD(ad);
		timeBasedWorkPackage.setRD(rd);
		timeBasedWorkPackage.setACD(acd);
	}
	
	private void inProgress(TimeBasedWorkPackage timeBasedWorkPackage) {
		CtuDate efd = _taskScheduleManagerCalendar.computeDateByLag(timeBasedWorkPackage.getEFD(), 1);
		CtuDate as = _taskScheduleManagerCalendar.computeDateByLag(timeBasedWorkPackage.getAS(), 1);
		int ad = 0;
		// ACD counts from the shifted actual start to the shifted expected finish; AD stays 0
		// unless the shifted start isOlderOrEqual the shifted status date.
		int acd = _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(efd, as);
		if(as.isOlderOrEqual(_statesDateMoveHoliday)){
			ad = _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(_statesDateMoveHoliday, as);
			//状态日期因节假日被移动时减去一天
			if(!_statesDateMoveHoliday.isEqual(_statesDate)){
				ad--;
			}
		}
		// After the holiday adjustment, a count of 0 minus one gives -1, which is clamped back to
		// 0.
		if(ad < 0){
			ad = 0;
		}
		timeBasedWorkPackage.setAD(ad);
		timeBasedWorkPackage.setACD(acd);
	}

	private void unStarted(TimeBasedWorkPackage timeBasedWorkPackage) {
		// An unstarted task has its whole original duration still to run.
		timeBasedWorkPackage.setACD(timeBasedWorkPackage.getOD());
	}

	/**
	 * 根据不同的策略进行不同的计算
	 */
	@Override
	public void compute(TimeBasedWorkPackage timeBasedWorkPackage) {
		if(_isByConstraint){
			computeTaskConstraint(timeBasedWorkPackage);//运行约束
		}else{
			if (timeBasedWorkPackage.isCompleted()) {
				completed(timeBasedWorkPackage);
			} else if (timeBasedWorkPackage.isUnstarted()) {//UnStarted
				unStarted(timeBasedWorkPackage);
			} else if(_isRunEndStage){
				inProgress(timeBasedWorkPackage);
			}
		}
		//计算Baseline偏差（BSV BFV）
		int bsv = 0;
		int bfv = 0;
		// A missing or empty baseline leaves its variance at 0 instead of comparing against no
		// date.
		if(timeBasedWorkPackage.getBS() != null && !timeBasedWorkPackage.getBS().isEmpty()){
			bsv = _taskScheduleManagerCalendar.daysVariance(timeBasedWorkPackage.getBS(),timeBasedWorkPackage.getStart());
		}
		if(timeBasedWorkPackage.getBF() != null && !timeBasedWorkPackage.getBF().isEmpty()){
			bfv = _taskScheduleManagerCalendar.daysVariance(timeBasedWorkPackage.getBF(),timeBasedWorkPackage.getFinish());
		}
		timeBasedWorkPackage.setBSV(bsv);
		timeBasedWorkPackage.setBFV(bfv);
	}
	
	private void computeTaskConstraint(TimeBasedWorkPackage timeBasedWorkPackage) {
		if (!timeBasedWorkPackage.isUnstarted()) {//非unstarted跳过
			return;
		}
		TaskDependencyCollection taskDependencyCollection = timeBasedWorkPackage.getTaskDependencyCollection();
		CtuDate dateValue = null;
		// The current start wins; the planned start is used only when start is null or empty.
		if (timeBasedWorkPackage.getStart() == null || timeBasedWorkPackage.getStart().isEmpty()) {
			dateValue = timeBasedWorkPackage.getPS();
		} else {
			dateValue = timeBasedWorkPackage.getStart();
		}
		CtuDate cmpDate = _taskScheduleManagerCalendar.computeNextStatesDateDate(_statesDateMoveHoliday);
		//无dependencies、日期在统计日期后且无约束时，添加开始日期约束
		if ((taskDependencyCollection == null
				|| taskDependencyCollection.getDependenciesAsDependant() == null
				|| taskDependencyCollection.getDependenciesAsDependant().toArray().length < 1)
				&& cmpDate.isOlder(dateValue)
				&& (timeBasedWorkPackage.getTaskConstraint() == null || timeBasedWorkPackage.getTaskConstraint().getConstraintType() == 0)) {
				int taskObjKey = timeBasedWorkPackage.getWorkPackageKey();
				// Code 1 is what TaskConstraintAdapter exports as START_NO_EARLIER_THAN, dated at
				// the morning start of constraintDate.
				int constraintType= 1;
				int constraintDate = dateValue.getYYYYMMDD();
				TaskConstraint taskConstraint = new TaskConstraint(taskObjKey, constraintType, constraintDate);
				timeBasedWorkPackage.setTaskConstraint(taskConstraint);
				timeBasedWorkPackage.setIsNewConstraint(true);
		}
	}
}
