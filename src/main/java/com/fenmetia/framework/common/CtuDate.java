/*
 * Mutable calendar date with optional hour and minute that parses delimited strings and packed
 * yyyymmdd integers, shifts itself by days, months, quarters and years, and converts to strings,
 * java.util.Date and Timestamps. Year, month and day hold the value, and _yyyymmdd is a packed
 * copy that each date-changing method refreshes through makeYYYYMMDD (setToNextDay bumps it in
 * place inside a month). The comparison methods read only the packed copy. A year of 0 marks an
 * empty date: formatting returns an empty string or null, and most shift methods return early.
 * Month lengths come from a shared non-leap table, with February's extra day added through
 * isLeapYear.
 */
package com.fenmetia.framework.common;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CtuDate implements Cloneable {
	/**
	 * Month and day are 1-based (January is 1); all three stay 0 until a date is set or parsed.
	 */
	private int _year = 0;
	private int _month = 0;
	private int _day = 0;
	/**
	 * Packed copy of the date, e.g. 2024-03-05 is 20240305; it must be refreshed after any change
	 * to year, month or day, because isOlder, isEqual and the other comparisons read only this
	 * field.
	 */
	private int _yyyymmdd = 0;
	/**
	 * Packed time of day, e.g. 9:05 is 905, filled only by the paths that also set hour and
	 * minute.
	 */
	private int _hhmm = 0;
	/**
	 * Week of year from a GregorianCalendar in the default locale; the day-shifting methods do not
	 * recompute it.
	 */
	private int _week = 0;
	private int _hour = 0;
	private int _minute = 0;
	/**
	 * When true, string parsing clamps a day past the month's end (up to 31) to the month's last
	 * day instead of throwing.
	 */
	private boolean _adjustDay = false;
	
	/**
	 * Non-leap month lengths indexed by month - 1; each caller adds February's leap day separately
	 * via isLeapYear.
	 */
	private static int[] _daysInMonth = { 31, 28, 31, 30, 31, 30, 
			31, 31, 30, 31, 30, 31 };
	/**
	 * Per-month offsets indexed by month - 1, read only by the static getDayOfWeek.
	 */
	private static final int[] MONTH_OFFSETS = {
		0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4
	};
	/**
	 * Four-digit year not starting with 0, then month and day with or without a leading zero,
	 * separated by - or /; parse checks the day against the real month length afterwards.
	 */
	private static final String DATE_REGEX_WITH_DELIMITER = 
			"[1-9][0-9]{3}[-/]([1-9]|0[1-9]|1[0-2])[-/]([1-9]|0[1-9]|[12][0-9]|3[01])";
	/**
	 * Eight-digit packed form with two-digit month and day, matched against the decimal string of
	 * an int.
	 */
	private static final String DATE_REGEX = 
	        "[1-9][0-9]{3}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])";
	private int dayOfYear;

    public CtuDate() {
	}
	
	public CtuDate(boolean adjustDay) {
	    this._adjustDay = adjustDay;
	}
	
	/**
	 * _adjustDay is still false here, so an out-of-range day such as 2023-02-30 throws; a null or
	 * blank string leaves the date empty.
	 */
	public CtuDate(String val) {
	    parse(val, _adjustDay);
	}
	
    /**
     * The date part uses the delimited string form; hour and minute must not be null.
     */
    public CtuDate(String yyyymmdd, String hour, String minute) {
        parse(yyyymmdd,hour,minute);
    }
	
	/**
	 * Reads year, month and day through the Date's local-time getters and drops the time of day.
	 */
	public CtuDate(Date val) {
		_year = val.getYear() + 1900;
		_month = val.getMonth() + 1;
		_day = val.getDate();
		Calendar cal = new GregorianCalendar(_year, _month - 1, _day);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		makeYYYYMMDD();
	}
	
	/**
	 * Reads the instant in the given zone, so one Timestamp can yield different days for different
	 * zones; hour and minute are not kept.
	 */
	public CtuDate(Timestamp st, TimeZone timezone) {
		Calendar cal =  new GregorianCalendar(timezone);
		cal.setTimeInMillis(st.getTime());
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH) + 1;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		makeYYYYMMDD();
	}
	
	public CtuDate(String val, boolean adjustDay) {
	    this._adjustDay = adjustDay;
	    parse(val, _adjustDay);
	}
	
	/**
	 * Zero or negative leaves the date empty; any other value must be a valid packed date, or
	 * IllegalArgumentException is thrown.
	 */
	public CtuDate(int yyyymmdd) {
	    parse(yyyymmdd);
	}
	
	/**
	 * Every instance field is a primitive, so the field copy from super.clone is independent; the
	 * catch cannot run because the class implements Cloneable.
	 */
	@Override
	public CtuDate clone() {
	    try {
	        return (CtuDate)super.clone();
	    }
	    catch(CloneNotSupportedException e) {
	    }
	    return null;
	}
	
	public int getYear() {
		return _year;
	}
	
	/**
	 * Year minus 1911, e.g. 2024 gives 113; an empty date gives -1911.
	 */
	public int getROCYear() {
		return _year - 1911;
	}
	
	public int getMonth() {
		return _month;
	}
	
	public int getDay() {
		return _day;
	}
	
	public int getWeek() {
		return _week;
	}
	
	/**
	 * Months 1-3 map to 1, 4-6 to 2 and so on, e.g. month 8 gives (8 - 1) / 3 + 1 = 3.
	 */
	public int getQuarter() {
	    return isEmpty() ? 0 : (_month - 1) / 3 + 1;
	}
	
	/**
	 * @return milliseconds
	 * @deprecated
	 **/
	@Deprecated
	public long getMilliseconds() {
		// The calendar starts at the current instant and set changes only the date fields, so the
		// result carries the current time of day in the default zone.
		Calendar cal = new GregorianCalendar();		
		cal.set(_year, _month - 1, _day);
		return cal.getTimeInMillis();
	}
	
	@JsonIgnore
	public int getDaysInMonth() {
		return getDaysInMonth(_year, _month);
	}
	
	/**
	 * month must be 1-12; February gets 29 in leap years, e.g. (2024, 2) gives 29 and (2023, 2)
	 * gives 28.
	 */
	public static int getDaysInMonth(int year, int month) {
		if (month == 2)
			return _daysInMonth[1] + (isLeapYear(year) ? 1 : 0);
		return _daysInMonth[month - 1];
	}
	
	/**
	 * Resets only the date part; hour, minute, week and the adjust flag keep their values.
	 */
	private void clearDate() {
		_day = 0;
		_month = 0;
		_year = 0;
		_yyyymmdd = 0;
	}

	private void makeYYYYMMDD() {
		_yyyymmdd = _year * 10000 + _month * 100 + _day;
	}
	
	private void setHHmm() {
		_hhmm = _hour * 100 + _minute;
	}
	
	/**
	 * Uses the default time zone and leaves hour and minute unchanged.
	 */
	public void setToToday() {
		Calendar cal = new GregorianCalendar();
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH) + 1;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		makeYYYYMMDD();
	}
	
	public void setToToday(TimeZone timezone) {
		Calendar cal = new GregorianCalendar(timezone);
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH) + 1;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		makeYYYYMMDD();
	}
	
	/**
	 * Like setToToday(TimeZone) but also captures hour and minute and refreshes _hhmm.
	 */
	public void setToTodayWithHourAndMinute(TimeZone timezone) {
		Calendar cal = new GregorianCalendar(timezone);
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH) + 1;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		_hour = cal.get(Calendar.HOUR_OF_DAY);
		_minute = cal.get(Calendar.MINUTE);
		makeYYYYMMDD();
		setHHmm();
	}
	
	/**
	 * Packs to 99991231, above any date the four-digit year regex accepts, so it compares as the
	 * latest date.
	 */
	public void setToDistantFuture() {
		_year = 9999;
		_month = 12;
		_day = 31;
		makeYYYYMMDD();
	}
	
	/**
	 * Within a month, bumping _yyyymmdd matches the new day; past day 28 the month length is
	 * checked, e.g. 2013-12-31 becomes day 32, then rolls to 2014-01-01 and is repacked as
	 * 20140101.
	 */
	public void setToNextDay() {
		_day++;
		_yyyymmdd++;
		if (_day > 28 && _day > getDaysInMonth()) {
			_month++;
			_day = 1;
			if (_month > 12) {
				_year++;
				_month = 1;
			}
			//recompute only when the month rolls over
			makeYYYYMMDD();
		}
	}
	
    /**
     * Mutates this date and returns it for chaining; an empty date or a zero offset returns
     * unchanged.
     */
    public CtuDate addDays(int days) {
        if (_year == 0 || days == 0) {
            return this;
        }

        if (days > 0) {
            // Forward: subtract whole month lengths until the day fits, e.g. 2013-01-30 + 5 gives
            // day 35, minus January's 31 is 2013-02-04.
            _day += days;

            int daysInMonth = getDaysInMonth();
            while (_day > daysInMonth ) {
                _month++;
                _day -= daysInMonth;
                if (_month > 12) {
                    _year++;
                    _month = 1;
                }
                daysInMonth = getDaysInMonth();
            }
        }
        else {
            // Backward: borrow earlier months' lengths until the day is positive, e.g. 2013-03-02
            // - 5 gives -3, plus February's 28 is 2013-02-25.
            _day += days;
            while (_day < 1) {
                _month--;
                if (_month < 1) {
                    _year--;
                    _month = 12;
                }
                // _month has already moved back, so this adds the length of the month being
                // borrowed from.
                _day += getDaysInMonth();
            }
        }
        makeYYYYMMDD();

        return this;
    }
    
    /**
     * 0 for an empty date, otherwise 0 = Sunday through 6 = Saturday.
     */
    public int getDayOfWeek() {
    	if(_year == 0) {
    		return 0;
    	}
    	return CtuDate.getDayOfWeek(_year, _month, _day);
    }
	
	/**
	 * January and February count as months of the previous year, so a leap day falls at the end of
	 * the counted year; e.g. 2013-08-01 gives (2013 + 503 - 20 + 5 + 1 + 1) % 7 = 2503 % 7 = 4, a
	 * Thursday.
	 */
	public static int getDayOfWeek(int y, int m, int d) {
		y -= m < 3 ? 1 : 0;
		return (y + y/4 - y/100 + y/400 + MONTH_OFFSETS[m - 1] + d) % 7; 
	}
	
	/**
	 * Counts Sunday-first calendar rows: leading blank days plus month days, rounded up, e.g.
	 * August 2013 starts on 4, so (31 + 4 + 6) / 7 = 5.
	 */
	public static int getWeeksInMonth(int y, int m) {
		int days = CtuDate.getDaysInMonth(y, m);
		int wd = CtuDate.getDayOfWeek(y, m, 1);
		return (days + wd + 6) / 7;
	}
	
	/**
	 * Shifts the month with year carry or borrow and leaves the day alone, so callers must set the
	 * day afterwards; e.g. month 11 + 3 gives 14, normalised to month 2 of the next year, and
	 * month 2 - 3 gives -1, normalised to month 11 of the previous year.
	 */
	private void addMonths(int months) {
		if (months >= 0) {
			_month += months;
			while (_month > 12) {
				_year++;
				_month -= 12;
			}
		}
		else {
			_month += months;
			while (_month <= 0 ) {
				_year--;
				_month += 12;
			}						
		}				
	}

	/**
	 * Moves back to the Sunday of the same week, since getDayOfWeek counts from Sunday = 0.
	 */
	public void setToFirstDayOfWeek() {
		int weekday = getDayOfWeek();
		addDays(-weekday);
	}
	
	/**
	 * Moves forward to the Saturday of the same week.
	 */
	public void setToLastDayOfWeek() {
		int weekday = getDayOfWeek();
		addDays(6 - weekday);
	}
	
	public void setToFirstDayOfMonthsLater(int months) {
		if (_year == 0) {
			return;
		}

		addMonths(months);

		// Day 1 exists in every month, so no clamping is needed after addMonths.
		_day = 1;
		makeYYYYMMDD();
	}
	
	/**
	 * Clamps to the current month's length, e.g. setDay(31) in April stores 30; the month must
	 * already be set.
	 */
	public void setDay(int day) {
		int max = getDaysInMonth();
		_day = Math.min(day, max);
		makeYYYYMMDD();
	}
	
	public void setToLastDayOfMonthsLater(int months) {
		if (_year == 0) {
			return;
		}
		
		addMonths(months);

		// Picks the target month's last day, e.g. 2024-01-15 with months 1 gives 2024-02-29.
		if (isLeapYear(_year) && _month == 2) {
			_day = 29;			
		}
		else if(_month > 0) {
			_day = _daysInMonth[_month - 1];			
		}
		makeYYYYMMDD();
	}
	
	public void setToFirstDayOfYearsLater(int years) {
		if (_year == 0) {
			return;
		}

		_year += years;
		_month = 1;
		_day = 1;
		makeYYYYMMDD();
	}
	
	public void setToLastDayOfYearsLater(int years) {
		if (_year == 0) {
			return;
		}

		_year += years;
		_month = 12;
		_day = 31;
		makeYYYYMMDD();
	}
	
	public void setToFirstDayOfQuartersLater(int quarters) {
		if (_year == 0) {
			return;
		}

		// Snaps to the quarter's first month before shifting, e.g. month 8 becomes (7 / 3) * 3 + 1
		// = 7.
		_month = ((_month - 1) / 3) * 3 + 1;
		addMonths(quarters * 3);
		_day = 1;
		makeYYYYMMDD();
	}
	
	public void setToLastDayOfQuartersLater(int quarters) {
		if (_year == 0) {
			return;
		}		

		// Snaps to the quarter's last month, e.g. month 8 becomes 9, and
		// setToLastDayOfMonthsLater(0) then picks that month's last day.
		_month = ((_month - 1) / 3) * 3 + 3;
		addMonths(quarters * 3);
		setToLastDayOfMonthsLater(0);
		makeYYYYMMDD();
	}
	
	public void setDate(int yyyymmdd) {
		clearDate();
		parse(yyyymmdd);
	}
	
	/**
	 * Uses the instance's _adjustDay flag; because the date is cleared first, a null or blank
	 * string leaves it empty rather than keeping the old value.
	 */
	public void setDate(String val) {
		clearDate();
		parse(val, _adjustDay);
	}
	
    public void setDate(String val, boolean adjustDay) {
        clearDate();
        parse(val, adjustDay);
    }
	
	public String toDBValue() {
		if (isEmpty()) {
			return null;
		}
		
		// No zero padding, e.g. 2024-3-5.
		return _year + "-" + _month + "-"  + _day;
	}

	public String toYYYYMMDD() {
		if (isEmpty()) {
			return "";
		}
		
		return String.valueOf(_yyyymmdd);
	}
	
	/**
	 * As in getMilliseconds, the time of day is the current one in the default zone.
	 */
	public Date toDate() {
		Calendar cal = new GregorianCalendar();		
		cal.set(_year, _month - 1, _day);
		return cal.getTime();
	}
	
	public int getYYYYMMDD() {
		return _yyyymmdd;
	}
	
	public int getHHMM() {
		return _hhmm;
	}
	
	public String toString() {
		return toString("-");
	}
	
	/**
	 * Pads month and day to two digits, e.g. separator / gives 2024/03/05.
	 */
	public String toString(String separator) {
		if (isEmpty()) {
			return "";
		}
		
		String addMonthZeroStr = "";
		String addDayZeroStr = "";
		
		if(_month > 0 && _month < 10) {
			addMonthZeroStr = "0";
		}
		if(_day > 0 && _day < 10) {
			addDayZeroStr = "0";
		}
		
		return _year + separator + addMonthZeroStr + _month + separator +
				addDayZeroStr  + _day;
	}
	public static String today() {
		return today("-");
	}
	
	public static String today(String separator) {
		CtuDate today = new CtuDate();
		today.setToToday();
		return today.toString(separator);
	}
	
	public String toUSDateString() {
		if (isEmpty()) {
			return "";
		}
		
		// No padding, e.g. 3/5/2024.
		return _month + "/" + _day + "/" + _year;
	} 
	
	/**
	 * 2024 and 2000 are leap years; 1900 and 2023 are not.
	 */
	public static boolean isLeapYear(int y) {
		if (y % 4 != 0) {
			return false;
		}
		if (y % 100 != 0) {
			return true;
		}
		return y % 400 == 0;
	}
	
	/**
	 * parse date string is yyyy[-/]m[m][-/]d[d]
	 * @param str
	 * @param adjustDay
	 */
	private void parse(String str,boolean adjustDay) {
	    // Null or blank input is ignored, so the fields keep their values.
	    if(str == null) {
	        return;
	    }
	    
	    str = str.trim();
	    if(str.isEmpty()) {
	        return;
	    }
	    
	    // first check pattern
	    if(!str.matches(DATE_REGEX_WITH_DELIMITER)) {
	        throw new IllegalArgumentException("invalid date format: " + str);
	    }

	    // The regex fixes the shape, so each loop reads digits up to the next delimiter and i++
	    // steps over it, e.g. 2024/3/5 gives yy 2024, mm 3, dd 5.
	    int yy = 0, mm = 0, dd = 0, i = 0, len = str.length();
	    char ch = ' ';
	    for (i = 0; i < len; i++) {
	        ch = str.charAt(i);
	        if (!Character.isDigit(ch)) {
                break;
            }
	        yy = yy * 10 + ch - '0';
	    }
	    i++;
	    
	    for (; i < len; i++) {
            ch = str.charAt(i);
            if (!Character.isDigit(ch)) {
                break;
            }
            mm = mm * 10 + ch - '0';
        }
	    i++;
        for (; i < len; i++) {
            ch = str.charAt(i);
            if (!Character.isDigit(ch)) {
                break;
            }
            dd = dd * 10 + ch - '0';
        }

        // validate each field
        int validDays = _daysInMonth[mm - 1];
        if (mm == 2 && isLeapYear(yy)) {
            validDays++;
        }

        // With adjustDay, 2023-02-30 becomes 2023-02-28; without it the check below throws.
        if(adjustDay && dd > validDays && dd <= 31) {
            dd = validDays;
        }
        // i == len confirms the day digits ran to the end of the string.
        if (dd != 0 && dd <= validDays && i == len) {
            _year = yy;
            _month = mm;
            _day = dd;
            Calendar cal = new GregorianCalendar(_year, _month - 1, _day);
            _week = cal.get(Calendar.WEEK_OF_YEAR);
            this.makeYYYYMMDD();
        }
        else {
            throw new IllegalArgumentException("invalid date format: " + str);
        }
	}
	
	/**
	 * Hour and minute must not be null; each is read up to its first non-digit, so 09h gives 9 and
	 * an empty string gives 0.
	 */
	private void parse(String yearMonthDay,String stringHour, String stringMinute){
	    parse(yearMonthDay,_adjustDay);
	    int hour=0, minute=0;
	    char ch = ' ';
	    for(int i = 0; i < stringHour.length(); i++){
	    	ch = stringHour.charAt(i);
	    	if (!Character.isDigit(ch)) {
                break;
            }
	    	hour = hour * 10 + ch - '0';	
	    }
	    for(int i = 0; i < stringMinute.length(); i++){
	    	ch = stringMinute.charAt(i);
	    	if (!Character.isDigit(ch)) {
                break;
            }
	    	minute = minute * 10 + ch - '0';
	    }
	    // Out-of-range values are dropped, so _hour or _minute keeps its previous value, e.g. hour
	    // 25 leaves the old hour.
	    if(hour < 24  && hour > -1){
	    	_hour = hour;	
	    }
	    if(minute < 60 && minute > -1){
	    	_minute = minute;
	    }
	    // The calendar starts at now, and its date and time fields are overwritten before the week
	    // is read.
	    Calendar cal = new GregorianCalendar();		
		cal.set(_year, _month - 1, _day, _hour, _minute);
        _week = cal.get(Calendar.WEEK_OF_YEAR);
		makeYYYYMMDD();
		setHHmm();
	}
	
	/**
	 * Zero or negative input is ignored, so the fields keep their values.
	 */
	private void parse(int yyyymmdd) {
	    if (yyyymmdd <= 0) {
            return;
        }
	    if(!String.valueOf(yyyymmdd).matches(DATE_REGEX)) {
	        throw new IllegalArgumentException("invalid date format: " + 
	                yyyymmdd);
	    }

	    // Unpacks by division, e.g. 20240229 gives yy 2024, mm 2, dd 29, valid because 2024 is a
	    // leap year.
	    int yy = yyyymmdd / 10000;
	    int mm = yyyymmdd / 100 % 100;
        int dd = yyyymmdd % 100;

        // validate each field
        int validDays = _daysInMonth[mm - 1];
        if (mm == 2 && isLeapYear(yy)) {
            validDays = 29;
        }
        if (dd != 0 && dd <= validDays) {
            _year = yy;
            _month = mm;
            _day = dd;
            Calendar cal = new GregorianCalendar();
            cal.set(_year, _month - 1, _day);
            _week = cal.get(Calendar.WEEK_OF_YEAR);
            this.makeYYYYMMDD();
        }
        else {
            throw new IllegalArgumentException("invalid date format: " + 
                    yyyymmdd);
        }

	}

	/**
	 * The packed value's numeric order matches calendar order; an empty date packs to 0 and
	 * compares older than any set date.
	 */
	public boolean isOlder(CtuDate date2) {
		return _yyyymmdd < date2._yyyymmdd;
	}
	
	public boolean isYounger(CtuDate date2) {		
		return _yyyymmdd > date2._yyyymmdd;
	}
	
	public boolean isEqual(CtuDate date2) {
		return _yyyymmdd == date2._yyyymmdd;
	}
	
	public boolean isOlderOrEqual(CtuDate date2) {
		return _yyyymmdd <= date2._yyyymmdd;
	}

	public boolean isYoungerOrEqual(CtuDate date2) {
		return _yyyymmdd >= date2._yyyymmdd;
	}
	
	public boolean isEmpty() {
		return _year == 0;
	}
	
	/**
	 * the result is the difference in days, or -1 if either date is empty
	 * example: the result of 2013/08/01 to 2013/08/03 is 2
	 * @param date
	 * @return
	 */
	public int daysBetween(CtuDate date) {
		if (isEmpty() || date == null || date.isEmpty()) {
			return -1;
		}
		
		int days = 0;
		
		CtuDate date1 = this;
		CtuDate date2 = date;
		
		// Equal dates also swap, which does not change the result; date1 ends as the earlier date.
		if (!this.isOlder(date)) {
			date1 = date;
			date2 = this;
		}				
		if (date1._year < date2._year) {
			// Across years: date1's days to year end, full years between, then date2's day of
			// year, e.g. 2012-12-30 to 2013-01-02 gives 1 + 2 = 3.
			days = date1.daysToEOY();
			for (int y = date1._year + 1; y < date2._year; y++) {
				days += CtuDate.daysInYear(y);	
			}
			days += date2.daysFromBOY();
		}
		else if (date1._month < date2._month) {
			// Same year: the rest of date1's month, full months between and date2's day, e.g.
			// 2013-01-30 to 2013-03-02 gives 1 + 2 + 28 = 31.
			days = date1.daysToEOM() + date2._day;
			boolean leapYear = isLeapYear(date1._year);
			for (int m = date1._month + 1; m < date2._month; m++) {
				days += _daysInMonth[m - 1];
				if (m == 2 && leapYear) {
					days += 1;
				}
			}
		}
		else {
			days = date2._day - date1._day;
		}

		return days;
	}
	
	/**
	 * the result is the difference in calendar months, ignoring the day
	 * example: the result of 2013/08/31 to 2013/10/01 is 2
	 * @param date
	 * @return
	 */
	public int monthsBetween(CtuDate date) {
		if (isEmpty() || date == null || date.isEmpty()) {
			return -1;
		}
		
		int months = 0;
		
		CtuDate date1 = this;
		CtuDate date2 = date;
		
		if (!this.isOlder(date)) {
			date1 = date;
			date2 = this;
		}				
		if (date1._year < date2._year) {
			// Remaining months of date1's year, plus date2's month, plus twelve per full year
			// between, e.g. 2012-11 to 2013-02 gives 12 - 11 + 2 = 3; the same month in the same
			// year gives 0.
			months = 12 - date1._month + date2._month + (date2._year - date1._year - 1) * 12;
		}
		else if (date1._month < date2._month) {
			months = date2._month - date1._month;
		}

		return months;
	}
	
	/**
	 * Like monthsBetween but counts partial months as fractions of each month's length; empty or
	 * null input gives -1.0.
	 */
	public double preciseMonthsBetween(CtuDate date) {
		if (isEmpty() || date == null || date.isEmpty()) {
			return -1.0;
		}
		
		double months = 0.0;
		
		CtuDate date1 = this;
		CtuDate date2 = date;
		
		if (!this.isOlder(date)) {
			date1 = date;
			date2 = this;
		}				
		if (date1._year < date2._year) {
			months += date2._month - 1;
			months += (double)date2._day / (double)date2.getDaysInMonth();
			months += (date2._year - date1._year - 1) * 12;
			months += 12 - date1._month;
			months += (double)(date1.daysToEOM()+1) / (double)date1.getDaysInMonth();
		}
		else if (date1._month < date2._month) {
			// date2's elapsed fraction, whole months between, and date1's remaining fraction
			// including its own day, e.g. 2013-08-16 to 2013-09-15 gives 15/30 + 16/31, about
			// 1.016.
			months += (double)date2._day / (double)date2.getDaysInMonth();
			if ((date2._month - date1._month)>1)
				months += date2._month - date1._month - 1;
			months += (double)(date1.daysToEOM()+1) / (double)date1.getDaysInMonth();
		}
		else {
			// Same month: the day difference over the month length, e.g. 2013-08-01 to 2013-08-16
			// gives 15/31.
			months = (double)(date2._day - date1._day) / (double)date1.getDaysInMonth();
		}

		return months;
	}

	/**
	 * Starts with the rest of this month, then m as an array index walks the later months, adding
	 * February's leap day only when February comes after this month.
	 */
	public int daysToEOY() {
		int m = _month;
		int days = daysToEOM();
		for (;m < 12; m++) {
			int leapDay = (m == 1 && isLeapYear(_year)) ? 1 : 0;
			days += leapDay + _daysInMonth[m];		
		}		
		return days;
	}
	
	/**
	 * Day of year counting this day, e.g. 2012-03-05 gives 1 leap day + 5 + 28 + 31 = 65.
	 */
	public int daysFromBOY() {
		int m = _month - 1;
		int days = (m > 1 && isLeapYear(_year)) ? 1 : 0;
		days += _day;
		for (m--; m >= 0; m--) {
			days += _daysInMonth[m];
		}
		return days;
	}
	
	/**
	 * Days after this day in its month, e.g. January 30 gives 1 and 2024-02-10 gives 19; the month
	 * must be set.
	 */
	public int daysToEOM() {
		int m = _month - 1;
		int leapDay = (m == 1 && isLeapYear(_year)) ? 1 : 0;
		return _daysInMonth[m] + leapDay - _day;		
	}
	
	public static int daysInYear(int year) {
		return isLeapYear(year) ? 366 : 365;
	}
	
	/**
	 * e.g. 2024-03-05 gives 20240305.
	 */
	public static int getYYYYMMDD(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return year * 10000 + month * 100 + day;
	}
	
	/**
	 * e.g. 9:05 gives 905.
	 */
	public static int getHHMM(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return hour * 100 + minute;
	}
	
	/**
	 * Builds the wall-clock time in the given zone, then adds the default zone's raw offset minus
	 * the given zone's, e.g. default UTC+8 and zone UTC add eight hours; raw offsets ignore
	 * daylight saving, and milliseconds stay those of the current instant.
	 */
	public Timestamp toTimestamp(int hour, int minute, int second, TimeZone timezone) {
		TimeZone defaultTZ = TimeZone.getDefault();
		Calendar cal =  new GregorianCalendar(timezone);
		
		cal.set(Calendar.YEAR, _year);
        cal.set(Calendar.MONTH, _month-1);
        cal.set(Calendar.DAY_OF_MONTH, _day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		
		long date = cal.getTimeInMillis();
		long CSTOffset = defaultTZ.getRawOffset(); 
		long TZOffset = timezone.getRawOffset();
		
		return new Timestamp(date + (CSTOffset - TZOffset));
	}
	
	/**
	 * Midnight at the start of the day in the given zone, with milliseconds cleared.
	 */
	public Timestamp toTimestampAsBeginOfTheDay(TimeZone timezone) {
		Calendar cal =  new GregorianCalendar(timezone);
		
		cal.set(Calendar.YEAR, _year);
        cal.set(Calendar.MONTH, _month-1);
        cal.set(Calendar.DAY_OF_MONTH, _day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return new Timestamp(cal.getTimeInMillis());
	}
	
	/**
	 * 23:59:59 in the given zone; milliseconds stay those of the current instant.
	 */
	public Timestamp toTimestampAsEndOfTheDay(TimeZone timezone) {
		Calendar cal =  new GregorianCalendar(timezone);
		
		cal.set(Calendar.YEAR, _year);
        cal.set(Calendar.MONTH, _month-1);
        cal.set(Calendar.DAY_OF_MONTH, _day);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		
		return new Timestamp(cal.getTimeInMillis());
	}
	
	/**
	 * Reads the fields in the default time zone and also fills hour, minute and _hhmm.
	 */
	public void fromTimestamp(Timestamp timestamp) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(timestamp);
		
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH) + 1;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		
		_hour = cal.get(Calendar.HOUR_OF_DAY);
		_minute = cal.get(Calendar.MINUTE);
		_week = cal.get(Calendar.WEEK_OF_YEAR);
		
		makeYYYYMMDD();
		setHHmm();
	}
	
	/**
	 * The date must be set, since LocalDate.parse rejects a packed 0.
	 */
	@JsonIgnore
	public int getTodayOfLastYear() {
		return adjustYear(_yyyymmdd, -1);
	}

	@JsonIgnore
	public int getTodayOfNextYear() {
		return adjustYear(_yyyymmdd, 1);
	}
	
	/**
	 * plusYears already moves February 29 to February 28 in a non-leap year; isValidDate sees the
	 * changed day and the result is set to the month's last day, e.g. 20240229 with -1 gives
	 * 20230228.
	 */
	private int adjustYear(int date, int yearOffset) {
	    DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
        // 将YYYYMMDD字符串转换为 LocalDate 对象
        String dateString = String.valueOf(date);
        LocalDate originalDate = LocalDate.parse(dateString, FORMATTER);

        // 按偏移量调整年份
        LocalDate adjustedDate = originalDate.plusYears(yearOffset);

        // 检查日期是否有效
        if (!isValidDate(adjustedDate, originalDate)) {
            // 如果日期无效，设置为该月的最后一天
            adjustedDate = adjustedDate.withDayOfMonth(adjustedDate.lengthOfMonth());
        }

        // 将结果转换回YYYYMMDD格式的整数
        return Integer.parseInt(adjustedDate.format(FORMATTER));
	}
	
	private boolean isValidDate(LocalDate adjustedDate, LocalDate originalDate) {
        return adjustedDate.getMonth() == originalDate.getMonth() &&
               adjustedDate.getDayOfMonth() == originalDate.getDayOfMonth();
    }

}
