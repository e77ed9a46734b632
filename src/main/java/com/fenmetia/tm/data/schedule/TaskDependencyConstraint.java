/*
 * Contract for a dependency constraint: an implementation receives its TaskDependency and a delay.
 * It returns a compute date for a requested date type under the scheduler calendar. ComputeDate
 * pairs a CtuDate with whether it is a start date and whether it is an actual date;
 * DefaultComputeDate is the plain holder.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;

public interface TaskDependencyConstraint {
public  interface ComputeDate {
		
		public static final int START_DATE  =1;
		public static final int FINISH_DATE = 2;
		
		/**
		 * 设置日期
		 */
		public void setDate(CtuDate _date);
		/**
		 * 获取日期
		 */
		public CtuDate getDate();

		/**
		 * 是否是开始时间
		 */
		public boolean isStartDate();
		/**
		 * 是否是实际日期
		 */
		public boolean isActualDate();
		
		/**
		 * 设置是否是实际日期
		 */
		public void setIsActualDate(boolean lagDate);
	}
	
	
	class DefaultComputeDate implements ComputeDate {

		private boolean isActualDate = false; 
		public DefaultComputeDate(int _dateType) {
			dateType = _dateType;
		}

		private CtuDate _date = null;
		/**
		 * The field initializer runs before the constructor body, so the constructor argument
		 * always replaces this value; any type other than START_DATE, such as 2 or 0, makes
		 * isStartDate false.
		 */
		private int dateType = ComputeDate.FINISH_DATE;

		@Override
		public void setDate(CtuDate _date) {
			this._date = _date;
		}

		@Override
		public CtuDate getDate() {
			return _date;
		}

		@Override
		public boolean isStartDate() {
			return dateType == ComputeDate.START_DATE;
		}

		@Override
		public boolean isActualDate() {
			return isActualDate;
		}

		@Override
		public void setIsActualDate(boolean lagDate) {
			this.isActualDate = lagDate;
		}
		
	}
	public abstract void setTaskDependency(TaskDependency _taskDependency);
	public abstract DefaultComputeDate getComputeDate(int dateType, TaskScheduleManager.TaskScheduleManagerCalendar  _schedulerCalendar);
	
	public abstract void setDelay(int _delay);
}
