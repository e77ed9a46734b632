/*
 * Declares the calendar service contract on top of IFServer. It covers building CalendarParams and
 * CalendarInfo from forms, contexts, projects, users or parent keys, and reading TMCalendar lists
 * per user or per project. It also counts working days and finds end dates from such lists, in
 * either a list-based form or a precomputed int-array form. Further members create, read and
 * delete single TMCalendar entries and supply per-project CalendarHelper and WorkMonthCalculator
 * objects.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.calendar.CalendarHelper;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;

import java.util.List;
import java.util.Map;

import org.webmacro.servlet.WebContext;

public interface CalendarIF extends IFServer{

	/**
	 * Looks up calendar info by a parent key alone, with no CalendarParams argument.
	 */
	CalendarInfo computeCalendarInfoByParentKey(Company company, int parentKey) throws ServerException;

	CalendarParams computeCalendarParams(Company company, FormSetting formSetting, boolean isWorkHourMode) throws ServerException;

	CalendarInfo computeCalendarInfo(Company company, int calendarSettingKey, CalendarParams calParams) throws ServerException;

	CalendarInfo computeCalendarInfoByUserKey(Company company, int employeeKey, CalendarParams calParams) throws ServerException;
	
	List<TMCalendar> getTMCalendarList(int companyKey, int userKey);
	
	/**
	 * Takes a project key and the work-hour flag, where the overload above takes a user key.
	 */
	public  List<TMCalendar> getTMCalendarList(int companyKey, int projObjKey, boolean isWorkHourMode);
	
	/**
	 * return detail calendarList, includes holiday tmcalendar settings
	 */
	public  List<TMCalendar> getTMCalendarListWithHolidaySetting(int companyKey, int projObjKey, boolean isWorkHourMode);
	
	/**
	 * Counts working days between two dates from a calendar list passed in by the caller, so the
	 * caller decides which list applies.
	 */
	int computeWorkingDays(List<TMCalendar> tmCalendarList,
			CtuDate startDate, CtuDate endDate, boolean isWorkHourMode);
	
	CtuDate computeTMCalendar(List<TMCalendar> tmCalendarList, CtuDate startDate, int duration, boolean isWorkHourMode);
	
	/**
	 * Unlike the overload above, this one also takes a precomputed int calendar array and the date
	 * its index 0 stands for, and it may throw ServerException.
	 */
	CtuDate computeTMCalendar(List<TMCalendar> tmCalendarList, CtuDate startDate, int duration, boolean isWorkHourMode, int[] intCal, CtuDate calendarStartDate) throws ServerException;

	List<CtuDate> computeTMCalendarList(List tmCalendarList, CtuDate startDate, int duration) throws ServerException;
	
	public int createTMCalendar(User user, Company company, Project project, FormSetting formSetting ) throws ValidationException, ServerException;

	void deleteTMCalendar(Company company, int tmCalendarKey);

	TMCalendar getTMCalendar(Company company, int tmCalendarKey);

	CalendarHelper getCalendarHelper(int companyKey, int projObjKey)throws ServerException;
	
	public CalendarHelper getCalendarHelper(int companyKey, int projObjKey, boolean isWorkHourMode);
	
	
	public WorkMonthCalculator getWorkMonthCalculator(int companyKey, int projObjKey)throws ServerException;
	/**
	 * Maps each requested project key to its WorkMonthCalculator in one call, instead of calling
	 * getWorkMonthCalculator once per key.
	 */
	public Map<Integer, WorkMonthCalculator> getProjObjKeyToCalculator(int companyKey, List<Integer> projObjKeys)throws ServerException;

	void setHolidayInIntArray(CtuDate calendarStartDate,
			int[] intHolidayCalendar, CtuDate date);

	/**
	 * Builds the int-array calendar form that the computeTMCalendar overload and
	 * getEndDateByIntArray take as intCal.
	 */
	int[] computeIntArrayCalenderByCalenderList(List calendarList, int tmp,int daysNum) throws ServerException;

	CtuDate getEndDateByIntArray(CtuDate calendarStartDate, int daysNum,
			CtuDate startDate, int[] intCal);

	/*
	 * Check if the input date is an holiday or not
	 */
	public boolean isHoliday(List<CtuDate> holidayList, CtuDate date);

	/**
	 * Builds parameters from the web context and a parent key; the overloads below take a Project
	 * instead, and the last of them also omits the work-hour flag.
	 */
	public CalendarParams computeCalendarParams(WebContext cont,
			int parentKey, FormSetting fs, boolean isWorkHourMode)
			throws ServerException;

	public CalendarParams computeCalendarParams(WebContext cont, Project project,
			FormSetting fs, boolean isWorkHourMode)
			throws ServerException;
	
	public CalendarParams computeCalendarParams(WebContext cont, Project project,
			FormSetting fs)
			throws ServerException;
	
}
