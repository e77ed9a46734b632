/*
 * Serves calendar views, holiday calendars and working-day date arithmetic as a Spring service
 * whose only state is its injected collaborators. Requests flow in two steps: a
 * computeCalendarParams overload turns the form values range, date and nav into a CalendarParams,
 * and a computeCalendarInfo method takes that object's start and end dates, fetches events through
 * eventIF and expands them into EventInstance lists. Holiday entries come from tmCalendarDao and
 * are wrapped in CalendarHelper or WorkMonthCalculator for date math. A second scheme packs
 * working days into one int bit mask per month: computeIntArrayCalenderByCalenderList builds the
 * array, setHolidayInIntArray clears days in it, and getEndDateByIntArray counts through it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.MeetingHandler;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkMonthSettings;
import com.fenmetia.tm.data.dao.TMCalendarDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.calendar.CalendarHelper;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

/*****************************************************************************
*
* CalendarIFImpl (class)
*
****************************************************************************/
@Service
public class CalendarIFImpl implements CalendarIF
{
	private static final Logger log = LoggerFactory.getLogger(CalendarIFImpl.class);
	
	@Autowired
	private Application _app;
	@Autowired
	private DataSource tmDB;
	@Autowired
	private TMCalendarDaoIF tmCalendarDao;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private EventIF eventIF = null;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private UserIF userIF = null;
	
	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private DailyReportIF dailyReportIF;


	public CalendarIFImpl() {
	}


	/**
	 * The lifecycle hooks do nothing, because every dependency arrives by injection and no call
	 * order has to be set up.
	 */
	@Override
	public void start() {
	}


	@Override
	public void stop() {
	}


	/***************************************************************************
	 *
	 * Compute Calendar Information for today for the parent object specified by parentObjKey
	 *
	 * @param company
	 * @param parentObjKey
	 * @return
	 * @throws ServerException
	 */
	@Override
	public CalendarInfo computeCalendarInfoByParentKey(
			Company company,
			int parentObjKey) throws ServerException {

		// The window is a single day, today in the company's terms, so the event query gets the
		// same YYYYMMDD value for both bounds and instances are generated only for that day.
		CtuDate date = companyIF.getToday(company);
		CalendarInfo cal = new CalendarInfo(0, date);

		cal.setFirstDate(date);

		List<Event> evList = eventIF.getEventListByProjKey(company, parentObjKey,
				date.getYYYYMMDD(), date.getYYYYMMDD());

		List<EventInstance> evInstanceList = eventIF.generateEventInstanceList(evList, date, date);

		cal.setEventInstanceList(evInstanceList);

		return( cal );
	}


	/***************************************************************************
	 *
	 * Compute calendar specific data such as reference date, calendar type, and
	 * navigation
	 * @param company
	 * @param fs
	 * @param isHomeCall
	 * @return
	 * @throws ServerException 
	 */
	@Override
	public CalendarParams computeCalendarParams(
			Company company,
			FormSetting fs,
			boolean isHomeCall )
	throws ServerException {

		// range: 0 = day, 1 = week, 2 = month, 3 = year
		int cal_range = fs.getInt( "range", 2 );

		// A home-page call always shows range 3, whatever the form sent; without a range value the
		// default here is 2, the month view.
		if( isHomeCall ) {
			cal_range = 3;
		}

		if( cal_range != 0 &&
			cal_range != 1 &&
			cal_range != 2 &&
			cal_range != 3 ) {

			throw( new InvalidParameterServerException(
				"invalid calendar range " + cal_range ) );
		}

		// A date of 0, which is also the default when the field is absent, means today for the
		// company; any other value goes to the CtuDate int constructor, and a value it rejects is
		// rethrown as InvalidParameterServerException.
		int date = fs.getInt( "date", 0 );

		CtuDate ctuDate;

		if( date == 0 ) {
			ctuDate = companyIF.getToday(company);
		}

		else {
			try {
				ctuDate = new CtuDate( date );
			} catch( IllegalArgumentException e ) {
				throw( new InvalidParameterServerException(
					e.getMessage() ) );
			}
		}


		// nav: 0 = current, 1 = previous, 2 = next
		int nav = fs.getInt( "nav", 0 );

		// nav becomes a step of -1, 0 or +1 units of the chosen range; any other value is rejected
		// before the date is touched.
		int adjust;

		switch( nav ) {
			case 0:
				adjust = 0;
				break;

			case 1:
				adjust = -1;
				break;

			case 2:
				adjust = 1;
				break;

			default:
				throw( new InvalidParameterServerException(
					"invalid calendar navigation " + nav ) );
		}

		// Day and week views move the reference date by 1 or 7 days. Month and year views jump to
		// the first day of the neighbouring month or year, so the day part is lost. For example,
		// range 2 with nav 1 gives the first day of the previous month. The inner switch has no
		// default because the range was already validated.
		if( adjust != 0 ) {
			switch( cal_range ) {
				case 0:
					ctuDate.addDays( adjust );
					break;

				case 1:
					ctuDate.addDays( adjust * 7 );
					break;

				case 2:
					ctuDate.setToFirstDayOfMonthsLater( adjust );
					break;

				case 3:
					ctuDate.setToFirstDayOfYearsLater( adjust );
					break;
			}
		}

		return( new CalendarParams( cal_range, ctuDate ) );
	}


	/***************************************************************************
	 *
	 * Compute calendar information for pre-defined calendar parameters specified
	 * in params.
	 *
	 * @return
	 *
	 */
	@Override
	public CalendarInfo computeCalendarInfo( Company company, int projObjKey, CalendarParams params ) throws ServerException {

		// The same two dates bound both the project event query and the instance generation, so
		// the result covers exactly the params range.
		CtuDate date1 = params.getStartDate();
		CtuDate date2 = params.getEndDate();

		CalendarInfo cal = new CalendarInfo( params.getCalendarType(), params.getRefDate() );

		cal.setFirstDate( date1 );
		cal.setLastDate( date2 );

		List<Event> evList = eventIF.getEventListByProjKey(company, projObjKey, date1.getYYYYMMDD(),
				date2.getYYYYMMDD());

		List<EventInstance> evInstanceList = eventIF.generateEventInstanceList(evList, date1, date2);

		cal.setEventInstanceList(evInstanceList);

		return( cal );
	}



	/***************************************************************************
	 * 根据用户Key和日期范围生成日历信息。
	 * 该方法首先根据日期范围查询用户的事件列表，然后将这些事件实例化为日历事件实例列表。
	 * 如果公司拥有会议模块，该方法还会添加会议实例到事件实例列表中，并对列表排序。
	 *
	 * @param company 公司对象，包含公司相关信息
	 * @param userKey 用户的唯一标识键
	 * @param params 日历参数对象，包含日历类型、参考日期及日期范围
	 * @return 返回生成的日历信息对象
	 * @throws ServerException 当服务器内部出错时抛出
	 */
	@Override
	public CalendarInfo computeCalendarInfoByUserKey(Company company, int userKey, CalendarParams params) throws ServerException {
		// 解析日历参数中的日期范围
		CtuDate date1 = params.getStartDate();
		CtuDate date2 = params.getEndDate();
		// The full User is loaded first because both the role check and the meeting search below
		// need it.
		User user = userIF.getUserByUserKey(company, userKey);
		// 初始化日历信息对象
		CalendarInfo cal = new CalendarInfo(params.getCalendarType(), params.getRefDate(), date1, date2);
		List<Event> evList;
		// Holders of the super_user role get their events from getEventListBySuperUser and
		// everyone else from getEventListByUserKey; both take the same date bounds.
		if (user.hasRole("super_user")) {
			evList = eventIF.getEventListBySuperUser(company, userKey, date1.getYYYYMMDD(),
					date2.getYYYYMMDD());
		} else {
			evList = eventIF.getEventListByUserKey(company, userKey, date1.getYYYYMMDD(),
					date2.getYYYYMMDD());
		}

		// 生成事件实例列表
		List<EventInstance> list = eventIF.generateEventInstanceList(evList, date1, date2);

		// Meetings are appended after the generated event instances, so the list is sorted again
		// to restore EventInstance order. Without the meeting module the list keeps the order that
		// generateEventInstanceList returned.
		if (company.hasMeetingModule()) {
			// 获取当前用户的会议信息并添加在日历里
			Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
			// Each meeting is converted with its creator's UserBrief, taken from a company-wide
			// map that is loaded once; if the creator is missing from the map, get passes null.
			// The search receives the string forms of the two date bounds.
			list.addAll(new MeetingHandler().searchInCondition(company, user, "", date1.toString(), date2.toString()).stream().map(m -> m.convertToEventInstance(company, userMap.get(m.getCreateBy()))).collect(Collectors.toList()));
			Collections.sort(list);
		}
		// 设置日历的事件实例列表
		cal.setEventInstanceList(list);

		return( cal );
	}


	/***************************************************************************
	 *
	 * Get event object list.
	 *
	 * @param projObjKey if projObjKey is 0, system calendar objects are included
	 * @return
	 *
	 */
	@Override
	public List<TMCalendar> getTMCalendarList( int companyKey, int projObjKey )
	{
		// Project key 0 always includes system calendar entries. For a real project, that
		// project's applySystemHoliday setting decides, and because of the short-circuit projectIF
		// is consulted only in that case.
		boolean applySystemHoliday = (projObjKey == 0) || projectIF.applySystemHoliday(projObjKey);
		if (applySystemHoliday){
			return this.tmCalendarDao.loadTMCalendarList(projObjKey, companyKey, true);
		}
		return this.tmCalendarDao.loadTMCalendarList(projObjKey, companyKey, false);
	}

	@Override
	public List<TMCalendar> getTMCalendarList(int companyKey, int projObjKey, boolean withSystemCalendar) {
		// The flag is passed straight through, so the project's holiday setting is not consulted.
		return this.tmCalendarDao.loadTMCalendarList(projObjKey, companyKey, withSystemCalendar);
	}

	@Override
	public List<TMCalendar> getTMCalendarListWithHolidaySetting(int companyKey, int projObjKey, boolean isHolidayIncluded) {
		//isHolidayIncluded is the project holiday setting field
		//If holidays are included in the duration or due calculation, no holidays are returned
		//If holidays are not included in the duration or due calculation, holidays are loaded to compute working dates
		if (!isHolidayIncluded) {
			return this.tmCalendarDao.loadTMCalendarList(projObjKey, companyKey, true);
		}
		return new ArrayList<>();
	}


	/*******************************************************************************************************************
	 *
	 * @param events
	 * @param begin
	 * @param end
	 * @param useWorkingDay
	 *
	 */
	@Override
	@Deprecated
	public int computeWorkingDays(List<TMCalendar> events, CtuDate begin, CtuDate end, boolean useWorkingDay)
	{
		// A fresh CalendarHelper is built from the given list on every call, and nothing is cached
		// here.
		CalendarHelper helper = new CalendarHelper(events);
		return helper.getDays(begin,end,useWorkingDay);

	}

	@Override
	@Deprecated
	public CtuDate computeTMCalendar(List<TMCalendar> events, CtuDate begin, int days, boolean useWorkingDay)
	{
		CalendarHelper helper = new CalendarHelper(events);
		return helper.getDate(begin,days,useWorkingDay);

	}


	/*******************************************************************************************************************
	 * 计算指定日期、天数之后的日期
	 *
	 * @param events
	 * @param begin
	 * @param days
	 * @param useWorkingDay
	 * @param monthArray
	 * @param calStartDate
	 * @return
	 * @throws ServerException
	 */
	@Override
	@Deprecated
	public CtuDate computeTMCalendar(
			List<TMCalendar> events,
			CtuDate begin,
			int days,
			boolean useWorkingDay,
			int[] monthArray,
			CtuDate calStartDate
	) throws ServerException
	{
		// A null begin date yields null rather than an exception. Without working-day counting the
		// bit-mask array is ignored and CalendarHelper does the plain arithmetic.
		if(begin==null) return null;
		if(!useWorkingDay)
		{
			return computeTMCalendar(events,begin, days, useWorkingDay);
		}

		// The month array is tried first. getEndDateByIntArray returns null when begin is before
		// calStartDate or the walk runs off the array, and the CalendarHelper path below then
		// gives the answer instead.
		if(monthArray!=null)
		{

			CtuDate anotherBeginDate = getEndDateByIntArray(begin,days,calStartDate,monthArray);
			if (anotherBeginDate!=null) return  anotherBeginDate;
		}

		return computeTMCalendar(events,begin, days, useWorkingDay);

	}


	/*******************************************************************************************************************
	 *
	 * @param TMCalendarList
	 * @param beginDate
	 * @param days
	 * @return
	 *
	 * The result will include the last day of the range
	 */
	@Override
	@Deprecated
	public List<CtuDate> computeTMCalendarList(List TMCalendarList, CtuDate beginDate, int days) throws ServerException
	{
		// The end date is a clone moved by days - 1, so beginDate itself is left unchanged and the
		// range is inclusive: days 1 covers only beginDate, and days 366 covers 366 calendar days.
		CtuDate endDate = beginDate.clone();
		endDate.addDays(days - 1);
		CalendarHelper helper = new CalendarHelper(TMCalendarList);
		return helper.getEventDateBetween(beginDate,endDate);

	}


	/***************************************************************************
	 *
	 * Create a new calendar event object.
	 *
	 * @param fs
	 * @return
	 *
	 */
	@Override
	public int createTMCalendar( User user, Company company, Project project, FormSetting fs ) throws ValidationException, ServerException {
		return (this.eventIF.createTMCalendar(user,company,project,fs));
	}

	@Override
	public void deleteTMCalendar(Company company, int calObjKey) {
		// Deleting and loading are both scoped by the company key as well as the calendar key.
		this.tmCalendarDao.deleteTMCalendar(calObjKey,company.getCompanyKey());
	}

	@Override
	public TMCalendar getTMCalendar(Company company, int calObjKey) {
		return this.tmCalendarDao.loadTMCalendar(calObjKey,company.getCompanyKey());
	}

	@Override
	public CalendarHelper getCalendarHelper(int companyKey, int projObjKey) throws ServerException {
		// This uses the same system-holiday rules as getTMCalendarList(companyKey, projObjKey).
		List<TMCalendar> events = this.getTMCalendarList(companyKey, projObjKey);
		return new CalendarHelper(events);
	}

	@Override
	public CalendarHelper getCalendarHelper(int companyKey, int projObjKey, boolean isHolidayIncluded) {
		// With isHolidayIncluded true the helper is built on an empty list, so no day is treated
		// as a holiday.
		List<TMCalendar> events = this.getTMCalendarListWithHolidaySetting(companyKey, projObjKey, isHolidayIncluded);
		return new CalendarHelper(events);
	}

	@Override
	public WorkMonthCalculator getWorkMonthCalculator(int companyKey, int projObjKey) throws ServerException {
		// Settings fall back in three steps: the project's own settings, then those stored under
		// project key 0, then WorkMonthSettings.getDefaultSetting(). A project with no settings of
		// its own therefore inherits the company-level ones.
		CalendarHelper calendar = this.getCalendarHelper(companyKey, projObjKey);
		WorkMonthSettings setting = this.resourceIF.getWorkMonthSettings(companyKey, projObjKey);
		if (Objects.isNull(setting)) {
			setting = this.resourceIF.getWorkMonthSettings(companyKey, 0);
		}
		if (Objects.isNull(setting)) {
			setting = WorkMonthSettings.getDefaultSetting();
		}
		return new WorkMonthCalculator(setting, calendar);
	}

	@Override
	public Map<Integer, WorkMonthCalculator> getProjObjKeyToCalculator(int companyKey, List<Integer> projObjKeys) throws ServerException {
		Map<Integer, WorkMonthCalculator> keyToCalculator = new HashMap<>();
		// Each key triggers its own calendar load and settings lookup. A key listed twice is
		// computed twice, and the later calculator replaces the earlier one in the map.
		for (Integer projObjKey : projObjKeys) {
			keyToCalculator.put(projObjKey, this.getWorkMonthCalculator(companyKey, projObjKey));
		}
		return keyToCalculator;
	}

	@Override
	public void setHolidayInIntArray(CtuDate startDate, int[] monthArray,  CtuDate holiday)
	{
		int monthIndex=0;
		// The index counts months from startDate's month, starting at 1. With startDate in month 3
		// of one year and a holiday in month 2 of the next, 12*1 + 2 - 3 + 1 = 12, so slot 11 is
		// updated. An index past the array length is ignored.
		monthIndex=(12*(holiday.getYear() - startDate.getYear()) + holiday.getMonth() - startDate.getMonth()+1);

		if (monthIndex > monthArray.length)
		{
			return;
		}
		// each month is a bit mask; day d is bit (31 - d)
		if((monthArray[monthIndex-1]&(int)Math.pow(2,31-holiday.getDay()))>0)
		{
			// The bit is subtracted only when it is set, so a holiday listed twice, or a day
			// already cleared, is not subtracted again. For day 5 the mask is 2^(31-5) = 2^26.
			monthArray[monthIndex-1]=monthArray[monthIndex-1]-(int)Math.pow(2,31-holiday.getDay());
		}

	}
	/**
	 * @param TMCalendarList
	 * @param calStartDate
	 * @param range
	 * @return
	 * @throws ServerException
	 */
	@Override
	public int[] computeIntArrayCalenderByCalenderList(List TMCalendarList,int calStartDate,int range) throws ServerException
	{
		// range counts years, giving twelve month masks per year. Integer.MAX_VALUE sets bits 0 to
		// 30, which under the day d = bit (31 - d) rule marks days 1 to 31 as working; the sign
		// bit is never used.
		int[] monthArray=null;
		monthArray=new int[range*12];
		for(int i=0;i<monthArray.length;i++)
		{
			monthArray[i]=Integer.MAX_VALUE;
		}

		CtuDate startDate = new CtuDate();
		CtuDate tmpDate = new CtuDate();
		// startDate and tmpDate are separate objects, so tmpDate can step forward a month at a
		// time while startDate stays as the base for the index arithmetic in setHolidayInIntArray.
		startDate = new CtuDate(calStartDate);
		tmpDate = new CtuDate(calStartDate);
		for(int i=0;i<monthArray.length;i++)
		{
			int days = tmpDate.getDaysInMonth();
			// clear the bits of days that do not exist in this month
			if(days<31)
			{
				// A 30-day month clears only day 31 (bit 0), and a 28-day February clears days 29
				// to 31 (bits 2, 1 and 0).
				for(int j=days+1;j<32;j++)
				{
					if((monthArray[i]&(int)Math.pow(2,31-j))>0)
					monthArray[i]-=(int)Math.pow(2,31-j);
				}
			}
			tmpDate.setToFirstDayOfMonthsLater(1);

		}

		List allHoliday = new LinkedList();
		// Holidays are gathered over 366 * range days from startDate, and each one then clears its
		// day bit. Holidays that fall past the last month are dropped by the index check in
		// setHolidayInIntArray.
		allHoliday = computeTMCalendarList(TMCalendarList, startDate, 366*range);
		for (Iterator it = allHoliday.iterator(); it.hasNext(); )
		{
			CtuDate holiday = (CtuDate) it.next();
			setHolidayInIntArray(startDate,monthArray,holiday);
		}

		return monthArray;
	}

	/**
	 * @param beginDate
	 * @param days
	 * @param startDate
	 * @param array
	 * @return
	 */
	@Override
	public CtuDate getEndDateByIntArray(CtuDate beginDate, int days,  CtuDate startDate, int[] array)
	{
		// A beginDate before startDate would produce a month index below 1, so null is returned at
		// once.
		if(beginDate.isOlder(startDate)) return null;

		int monthIndex=0;
		// monthIndex starts at 1, as in setHolidayInIntArray, so array[monthIndex - 1] holds
		// beginDate's month; a monthIndex equal to array.length is refused as well.
		monthIndex=(12*(beginDate.getYear() - startDate.getYear()) + beginDate.getMonth() - startDate.getMonth()+1);

		if(monthIndex>=array.length||monthIndex<0) return null;

		// i counts the working days seen, starting with beginDate itself, and j is the current day
		// of the month, tested against the AppConstants.dayOfMonth entry for j.
		int i=0;
		int j=beginDate.getDay();

		CtuDate calDate = startDate.clone();
		// Negative days walk backwards until |days| working days have been counted. When j reaches
		// 0 the walk moves to day 31 of the previous month; in arrays built by
		// computeIntArrayCalenderByCalenderList the days a month lacks are clear, so they are
		// passed without being counted. Once the walk is in the first month and needs another
		// step, it gives up with null.
		if(days<0)
		{
			while(true)
			{
				if((array[monthIndex-1]&AppConstants.dayOfMonth[j])>0)
				{
					++i;
				}
				if(i==Math.abs(days))
				{
					// The result is rebuilt from a clone of startDate, moved monthIndex - 1 months
					// to the first of that month, then set to day j.
					calDate.setToFirstDayOfMonthsLater(monthIndex-1);
					calDate.setDay(j);
					return calDate;
				}
				else
				{
					if(monthIndex<=1) return null;
					if(j==0)
					{
						monthIndex--;
						j=31;
					}
					else j--;
				}
			}
		}
		else
		{
			// Forward example with days 3: beginDate is working (i = 1), the next day is a holiday
			// and is skipped, and the two days after it bring i to 3, so the result is beginDate
			// plus three calendar days. Day 31 rolls over to day 1 of the next month. With days 0,
			// beginDate is returned only when it is not itself a working day.
			while(true)
			{
				if((array[monthIndex-1]&AppConstants.dayOfMonth[j])>0)
				{
					i++;
				}
				if(i==days)
				{
					calDate.setToFirstDayOfMonthsLater(monthIndex-1);
					calDate.setDay(j);
					break;
				}
				else
				{
					// Reaching the last array slot before the count is met ends the search with
					// null.
					if(monthIndex>=array.length) return null;
					if(j==31)
					{
						monthIndex++;
						j=1;
					}
					else j++;
				}
			}
		}
		return calDate;
	}

	/**
	 *
	 * @param  holidays all the holidays
	 * @param compareDate date to compare
	 * @return true if compareDate is a holiday
	 */
	@Override
	@Deprecated
	public boolean isHoliday( List<CtuDate> holidays, CtuDate compareDate)
	{
		// This is a linear scan using isEqual that stops at the first match. Null and empty
		// entries are skipped, and an empty list gives false.
		boolean result = false;
		for( CtuDate d : holidays )
		{
			if( d != null && !d.isEmpty() )
			{
				if(d.isEqual(compareDate))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}


	/***************************************************************************
	 *
	 * Compute calendar specific data such as reference date, calendar type, and
	 * navigation
	 *
	 * @param cont
	 * @return
	 *
	 */
	@Override
	public CalendarParams computeCalendarParams( WebContext cont,int userKey, FormSetting fs, boolean isHomeCall ) throws ServerException
	{
		// The steps are the same as in the Company overload, with the company taken from the web
		// context. Here an absent range means 0, the day view, and a date that CtuDate rejects is
		// not converted, so its exception leaves the method as thrown.
		Company company = TMWMUtil.getCompany( cont );

		int cal_range = fs.getInt( "range", 0 );

		if( isHomeCall ) cal_range=3;


		if( cal_range != 0 &&
			cal_range != 1 &&
			cal_range != 2 &&
			cal_range != 3 )
		{
			throw( new InvalidParameterServerException( "invalid cal range " + cal_range ) );
		}

		int date = fs.getInt( "date", 0 );
		CtuDate ctuDate = null;
		if( date == 0 ) {
			ctuDate = companyIF.getToday(company);
		}
		else {
			ctuDate = new CtuDate( date );
		}

		int nav = fs.getInt( "nav", 0 );
		int adjust;

		switch( nav )
		{
		case 0:
			adjust = 0;
			break;

		case 1:
			adjust = -1;
			break;

		case 2:
			adjust = 1;
			break;

		default:
			throw( new InvalidParameterServerException( "invalid cal navigation " + nav ) );
		}

		if( adjust != 0 )
		{
			switch( cal_range )
			{

			case 0:
				ctuDate.addDays( adjust );
				break;

			case 1:
				ctuDate.addDays( adjust * 7 );
				break;

			case 2:
				ctuDate.setToFirstDayOfMonthsLater( adjust );
				break;

			case 3:
				ctuDate.setToFirstDayOfYearsLater( adjust );
				break;
			}
		}

		return( new CalendarParams( cal_range, ctuDate ) );
	}




	/***************************************************************************
	 *
	 * Compute calendar specific data such as reference date, calendar type, and
	 * navigation
	 *
	 * @param cont
	 * @return
	 *
	 */
	@Override
	public CalendarParams computeCalendarParams( WebContext cont ,Project project, FormSetting fs, boolean isHomeCall)throws ServerException
	{

		// The body matches the userKey overload: home calls force range 3, and an absent range
		// means the day view.
		Company company = TMWMUtil.getCompany( cont );
		int cal_range = fs.getInt( "range", 0 );

		if( isHomeCall ) cal_range = 3;

		if( cal_range != 0 &&
			cal_range != 1 &&
			cal_range != 2 &&
			cal_range != 3 )
		{
			throw( new InvalidParameterServerException( "invalid cal range " + cal_range ) );
		}

		int date = fs.getInt( "date", 0 );
		CtuDate ctuDate = null;
		if( date == 0 ) {
			ctuDate = companyIF.getToday(company);
		}
		else {
			ctuDate = new CtuDate( date );
		}

		int nav = fs.getInt( "nav", 0 );
		int adjust;

		switch( nav )
		{
		case 0:
			adjust = 0;
			break;

		case 1:
			adjust = -1;
			break;

		case 2:
			adjust = 1;
			break;

		default:
			throw( new InvalidParameterServerException( "invalid cal navigation " + nav ) );
		}

		if( adjust != 0 )
		{
			switch( cal_range )
			{
			case 0:
				ctuDate.addDays( adjust );
			break;

			case 1:
				ctuDate.addDays( adjust * 7 );
			break;

			case 2:
				ctuDate.setToFirstDayOfMonthsLater( adjust );
			break;

			case 3:
				ctuDate.setToFirstDayOfYearsLater( adjust );
			break;
			}
		}

		return( new CalendarParams( cal_range, ctuDate ) );

	}


	/***************************************************************************
	 *
	 * Compute calendar specific data such as reference date, calendar type, and
	 * navigation
	 *
	 * @param cont
	 * @return
	 *
	 */
	@Override
	public CalendarParams computeCalendarParams(
			WebContext cont,
			Project project,
			FormSetting fs)
	throws ServerException {

		Company company = TMWMUtil.getCompany( cont );
		// Unlike the other overloads there is no home-call override, so the range comes only from
		// the form and defaults to 0.
		int cal_range = fs.getInt( "range", 0 );

		if( cal_range != 0 &&
			cal_range != 1 &&
			cal_range != 2 &&
			cal_range != 3 )
		{
			throw( new InvalidParameterServerException( "invalid cal range " + cal_range ) );
		}

		int date = fs.getInt( "date", 0 );
		CtuDate ctuDate = null;
		if( date == 0 ) {
			ctuDate = companyIF.getToday(company);
		}
		else {
			ctuDate = new CtuDate( date );
		}

		int nav = fs.getInt( "nav", 0 );
		int adjust;

		switch( nav )
		{
		case 0:
			adjust = 0;
			break;

		case 1:
			adjust = -1;
			break;

		case 2:
			adjust = 1;
			break;

		default:
			throw( new InvalidParameterServerException( "invalid cal navigation " + nav ) );
		}

		if( adjust != 0 )
		{
			switch( cal_range )
			{
			case 0:
				ctuDate.addDays( adjust );
				break;

			case 1:
				ctuDate.addDays( adjust * 7 );
				break;

			case 2:
				ctuDate.setToFirstDayOfMonthsLater( adjust );
				break;

			case 3:
				ctuDate.setToFirstDayOfYearsLater( adjust );
				break;
			}
		}

		return( new CalendarParams( cal_range, ctuDate ) );
	}

}
