/*
 * Holds one company and one project and measures the number of days between two dates, skipping
 * holidays. It uses that project's calendar and its working-day setting. The calendar is built on
 * the first duration call and then reused for every later call on the same instance.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.server.CalendarIF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Date helpers for project performance statistics.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class Auxiliary {
	private final Logger logger;
	
	@Autowired
	private CalendarIF calendarIF;

	private Company _company;
	private Project _proj;
	
	private TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar;

	public Auxiliary(Company company, Project proj) {
		logger = LoggerFactory.getLogger(getClass());
		
		_taskScheduleManagerCalendar = null;
		_company = company;
		_proj = proj;
	}

	/**
	 * A date counts as valid only if it is non-null and not empty.
	 */
	public boolean isValidDate(CtuDate date) {
		return date != null && !date.isEmpty();
	}

	/**
	 * Gives the same result as checking that both dates are valid.
	 */
	public boolean canStat(CtuDate start, CtuDate finish) {
		if ( !isValidDate(start) || !isValidDate(finish) ) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 when either date is null or has a yyyyMMdd value of 0, before the calendar is ever
	 * built.
	 */
	public int calcDuration(CtuDate start, CtuDate finish) {
		if ( start == null || start.getYYYYMMDD() == 0 
				|| finish == null || finish.getYYYYMMDD() == 0 ) {
			return 0;
		}
		
		// Swapping the dates makes the result independent of argument order, so calcDuration(a, b)
		// equals calcDuration(b, a).
		if ( finish.isOlder(start) ) {
			CtuDate tmp = start;
			start = finish;
			finish= tmp;
		}
		
		// the project calendar is built lazily on first use
		if ( _taskScheduleManagerCalendar == null ) {
			logger.debug("enter Auxiliary");
			// The calendar depends on the project's working-day flag and on its calendar list,
			// both read once here. Later changes to the project are not reflected in this
			// instance.
			_taskScheduleManagerCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(
					_proj.getProjBase().useWorkingDay(), calendarIF.getTMCalendarList(_company.getCompanyKey(), _proj.getProjObjKey()), calendarIF);
		}
		
		// After the swap, finish is never older than start. The later date is passed first.
		return _taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(finish, start);
	}
}
