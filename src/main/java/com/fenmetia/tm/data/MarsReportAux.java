/*
 * Provides shared report helpers in three groups. The first turns filter values (integer and
 * string lists, date intervals, user-defined attribute values, issue states, issue sources and
 * parent-state JSON) into SQL WHERE fragments. These fragments are plain strings that refer to the
 * aliases isu, ou, isd, s, ouorg and muorg, and callers join them with " AND ". The second loads
 * issues through the injected services and DAOs, filters them by role, organization and
 * master-data access lists, de-duplicates them by issue key and fills in their actions and related
 * issues. The third writes values, merged regions, hyperlinks, pictures, column widths and row
 * heights into POI workbooks. The dbType setting selects which SQL dialect variant several
 * fragment builders emit.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Holds no state besides the injected collaborators and dbType, so each helper's result depends
 * only on its arguments and what those services return.
 */
public class MarsReportAux {
	private static final Logger _cat = LoggerFactory.getLogger(MarsReportAux.class);
	
	@Autowired
	protected CompanyIF companyIF;
	
	@Autowired
	protected DataSource tmDB;
	
	@Autowired
	protected MarsDaoIF marsDao;
	
	@Autowired
	protected MarsIF marsIF;
	
	@Autowired
	protected UserIF userIF;

	@Autowired
	protected ResourceIF resourceIF;
	
	@Autowired
	protected AttachmentIF attachmentIF;
	
	@Autowired
	protected ProjectIF projectIF;
	
	@Autowired
	protected DBUtil dbUtil;
	
	@Autowired
	protected MasterDataDaoIF masterDataDaoIF;

	@Autowired
	protected WorkSheetIF workSheetIF;

	@Autowired
	protected ProjSubTeamDaoIF projSubTeamDaoIF;

	@Autowired
	protected OrganizationIF organizationIF;

	/**
	 * Read from the BackEndDB property and 0 when it is absent. Value 1 switches fragments to the
	 * CAST(... AS NVARCHAR(4000)), CONVERT and charindex forms. Value 2 switches them to SUBSTR,
	 * TO_NUMBER and IS NOT NULL forms. Any other value keeps the CAST/SUBSTRING/!= '' forms.
	 */
	@Value("${BackEndDB:0}")
	private int dbType;
	
	/**
	 * Looks only at fields declared on c itself, not inherited ones, and returns null on any
	 * failure after logging a warning, so callers must check for null before passing the result to
	 * getString or getInt.
	 */
	protected Field getDeclaredField(Class<?> c, String fName) {
		try {
			return c.getDeclaredField(fName);
		}
		catch(Throwable e) {
			_cat.warn("getDeclaredField()", e);
			return null;
		}
	}
	
	/**
	 * Catches Throwable, so a null field, an inaccessible field or a null field value (whose
	 * toString() throws NullPointerException) all yield defVal instead of an exception.
	 */
	protected String getString(Field f, Object o, String defVal) {
		try {
			return f.get(o).toString();
		} catch(Throwable e) {
			_cat.warn("getString()", e);
			return defVal;
		}
	}
	
	/**
	 * Field.getInt only accepts primitive fields that widen to int, such as byte, short, char and
	 * int; a wrapper such as Integer, or any other failure, falls back to defVal.
	 */
	protected int getInt(Field f, Object o, int defVal) {
		try {
			return f.getInt(o);
		} catch(Throwable e) {
			_cat.warn("getInt()", e);
			return defVal;
		}
	}
	
	/**
	 * A null Date becomes a default CtuDate, which the date helpers here use as their "no date"
	 * value.
	 */
	protected CtuDate toCtuDate(Date t) {
		return t==null? new CtuDate() : new CtuDate(t);
	}
	
	protected CtuDate clone(CtuDate d) {
		return d.clone();
	}
	
	/**
	 * Accepts a count followed by W, M or Y in either case, and counts 7, 30 or 365 days per unit.
	 * Example: "2W" subtracts 14 days from the day after date, which lands 13 days before date. An
	 * empty date, or text that does not match, such as "3D" or "W", returns the default CtuDate
	 * unchanged; a null withinPeriod throws at the trim.
	 */
	protected CtuDate getWithinPeriodAgo(CtuDate date, String withinPeriod) {
		withinPeriod = withinPeriod.trim();
		final int daysOfWeek = 7;
		final int daysOfMonth = 30;
		final int daysOfYear = 365;
		CtuDate ret = new CtuDate();
		if(!date.isEmpty()
				&& withinPeriod.trim().matches("\\d+[WwMmYy]")) {
			Calendar ago = Calendar.getInstance();
			// Calendar months are 0-based, hence the -1. The calendar is lenient, so adding 1 to
			// the last day of a month rolls over into the next month before the subtraction.
			ago.set(date.getYear(), date.getMonth()-1, date.getDay()+1);
			// withinPeriod was already trimmed above, so its length matches the trimmed text and
			// the substring drops exactly the unit letter.
			int howMany = Integer.parseInt(withinPeriod.trim().substring(0, withinPeriod.length()-1));
			int agoDays = 0;
			String unit = withinPeriod.substring(withinPeriod.length()-1);
			if(unit.equalsIgnoreCase("w")) {
				agoDays = howMany * daysOfWeek;
			} else if(unit.equalsIgnoreCase("m")) {
				agoDays = howMany * daysOfMonth;
			} else if(unit.equalsIgnoreCase("y")) {
				agoDays = howMany * daysOfYear;
			}
			ago.add(Calendar.DATE, -agoDays);
			ret.setDate(CtuDate.getYYYYMMDD(ago));
			return ret;
		}
		return ret;
	}
	
	/**
	 * A null timestamp is passed on as a default CtuDate, so every branch below works from an
	 * empty date.
	 */
	protected List<CtuDate> getIntervalFittedTimeUnit(int timeUnit, Timestamp dateAtInterval){
		return getIntervalFittedTimeUnit(timeUnit, this.toCtuDate(dateAtInterval));
	}
	
	/**
	 * Returns [start, finish] of the day (0), week (1), month (2), quarter (3) or year (4) that
	 * contains dateAtInterval, both ends inclusive. Any other timeUnit leaves both as default
	 * CtuDates, which the interval fragment builders treat as having no bounds.
	 */
	protected List<CtuDate> getIntervalFittedTimeUnit(int timeUnit, CtuDate dateAtInterval){
		CtuDate start = new CtuDate();
		CtuDate finish = new CtuDate();
		
		switch(timeUnit){
			case 0: // day
				start.setDate(dateAtInterval.getYYYYMMDD());//the interval of today
				finish.setDate(dateAtInterval.getYYYYMMDD());//the interval of today
				break;
			case 1: // week
				start.setDate(dateAtInterval.getYYYYMMDD()); //the interval of this week
				start.setToFirstDayOfWeek();//the interval of this week
				finish.setDate(start.getYYYYMMDD());//the interval of this week
				finish.setToLastDayOfWeek();//the interval of this week
				break;
			case 2: // month
				start.setDate(dateAtInterval.getYYYYMMDD()); //the interval of this month
				start.setToFirstDayOfMonthsLater(0);//the interval of this month
				finish.setDate(start.getYYYYMMDD()); //the interval of this month
				finish.setToLastDayOfMonthsLater(0);//the interval of this month
				break;
			case 3: // quarter
				start.setDate(dateAtInterval.getYYYYMMDD());//the interval of this quarter
				// A quarter's first month is (quarter-1)*3+1. Example: a date in month 8 is in
				// quarter 3, the first month is 7 and the offset 7-8 = -1 moves start to the first
				// of month 7. finish then takes the last day two months later, which is the end of
				// month 9.
				int firstMonthOfQuarter = (start.getQuarter()-1)*3 + 1;
				start.setToFirstDayOfMonthsLater(firstMonthOfQuarter-start.getMonth());//the interval of this quarter
				finish.setDate(start.getYYYYMMDD());//the interval of this quarter
				finish.setToLastDayOfMonthsLater(2); //the interval of this quarter
				break;
			case 4: // year
				start.setDate(dateAtInterval.getYYYYMMDD());//the interval of this year
				start.setToFirstDayOfYearsLater(0);//the interval of this year
				finish.setDate(start.getYYYYMMDD());//the interval of this year
				finish.setToLastDayOfYearsLater(0);//the interval of this year
				break;
			default:
				break;
		}
		
		switch(timeUnit){
			case 0: // day
				start.setDate(dateAtInterval.getYYYYMMDD());//依据传递进来的时间计算interval
				finish.setDate(dateAtInterval.getYYYYMMDD());//依据传递进来的时间计算interval
				break;
			case 1: // week
				start.setDate(dateAtInterval.getYYYYMMDD()); //依据传递进来的时间计算interval
				start.setToFirstDayOfWeek();//依据传递进来的时间计算interval中的第一天
				finish.setDate(start.getYYYYMMDD());//依据传递进来的时间计算interval
				finish.setToLastDayOfWeek();//依据传递进来的时间计算interval中的最后一天
				break;
			case 2: // month
				start.setDate(dateAtInterval.getYYYYMMDD()); //依据传递进来的时间计算interval
				start.setToFirstDayOfMonthsLater(0);//依据传递进来的时间计算interval中的第一天
				finish.setDate(start.getYYYYMMDD()); //依据传递进来的时间计算interval
				finish.setToLastDayOfMonthsLater(0);//依据传递进来的时间计算interval中的最后一天
				break;
			case 3: // quarter
				start.setDate(dateAtInterval.getYYYYMMDD());//依据传递进来的时间计算interval
				int firstMonthOfQuarter = (start.getQuarter()-1)*3 + 1;
				start.setToFirstDayOfMonthsLater(firstMonthOfQuarter-start.getMonth());//依据传递进来的时间计算interval中的第一天
				finish.setDate(start.getYYYYMMDD());//依据传递进来的时间计算interval
				finish.setToLastDayOfMonthsLater(2); //依据传递进来的时间计算interval中的最后一天
				break;
			case 4: // year
				start.setDate(dateAtInterval.getYYYYMMDD());//依据传递进来的时间计算interval
				start.setToFirstDayOfYearsLater(0);//依据传递进来的时间计算interval中的第一天
				finish.setDate(start.getYYYYMMDD());//依据传递进来的时间计算interval
				finish.setToLastDayOfYearsLater(0);//依据传递进来的时间计算interval中的最后一天
				break;
			default:
				break;
		}		
		// Arrays.asList gives a fixed-size list; the interval builders read index 0 as start and
		// index 1 as finish.
		return Arrays.asList(start, finish);
	}
	
	protected boolean isWithin(CtuDate withinStart, CtuDate withinFinish, Date dateWannaBeWithin) {
		return isWithin(withinStart, withinFinish, toCtuDate(dateWannaBeWithin));
	}
	
	/**
	 * Both bounds are inclusive, and an empty bound is open on that side. An empty candidate date
	 * is never within, even when both bounds are empty.
	 */
	protected boolean isWithin(CtuDate withinStart, CtuDate withinFinish, CtuDate dateWannaBeWithin) {
		if(dateWannaBeWithin.isEmpty())
			return false;
		if(withinStart.isEmpty()
				|| withinStart.isOlderOrEqual(dateWannaBeWithin)) {
			if(withinFinish.isEmpty()
					|| dateWannaBeWithin.isOlderOrEqual(withinFinish)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list yields "" rather than "col IN ()", so callers can test the length before
	 * joining. Example: ("isu.owner", [3, 5]) gives "isu.owner IN (\n3,5\n)\n". A null element
	 * throws NullPointerException when it is unboxed to int.
	 */
	protected String genExtraWhere4InIntVals(String dbCol, List<Integer> vals) {
		StringBuilder ret = new StringBuilder();
		for(int val: vals) {
			ret.append(ret.length()==0? "" : ",")
					.append(val);
		}
		if(ret.length() > 0) {
			ret.insert(0, dbCol+" IN (\n").append("\n)\n");
		}
		return ret.toString();
	}

	/**
	 * Each value is quoted with its single quotes doubled. Example: ["a", "O'B"] gives "col IN
	 * (\n'a','O''B'\n)\n". A null element comes out as the quoted text 'null', because
	 * StringBuilder appends a null String as "null". An empty list gives "".
	 */
	protected String genExtraWhere4InStrVals(String dbCol, List<String> vals) {
		StringBuilder ret = new StringBuilder();
		for(String val: vals) {
			ret.append(ret.length()==0? "'" : ",'")
					.append(val == null ? null : val.replace("'", "''"))
					.append("'");
		}
		if(ret.length() > 0) {
			ret.insert(0, dbCol+" IN (\n").append("\n)\n");
		}
		return ret.toString();
	}
	
	protected String genExtraWhere4LikeStrVal(String dbCol, String val) {
		return dbUtil.genLIKECondition(dbCol, val);
	}
	
	/**
	 * Both timestamps are built from the original dates before any change. The condition is col >=
	 * start-of-day(start) AND col <= end-of-day(finish), and an empty side is left out; if both
	 * are empty the result is "". finish is a clone, so setToNextDay never alters the caller's
	 * interval list.
	 */
	protected String genExtraWhere4Interval(String dbCol, List<CtuDate> interval) {
		StringBuilder ret = new StringBuilder();
		CtuDate start = interval.get(0);
		CtuDate finish = clone(interval.get(1));
		String startDBTimeStamp = dbUtil.genPreciseStartDateTime(start);
		String finishDBTimeStamp = dbUtil.genPreciseEndDateTime(finish);
		if(!start.isEmpty()) {
			ret.append(dbCol)
				.append(" >= ")
				.append(startDBTimeStamp);
		} 
		if(!finish.isEmpty()){
			finish.setToNextDay();
			ret.append(start.isEmpty()? "" : " AND ")
				.append(dbCol)
				.append(" <= ")
				.append(finishDBTimeStamp);
		}
		return ret.toString();
	}

	/**
	 * If both ends are empty the fragment becomes "col IS NOT NULL" instead of "", so the result
	 * is never empty and can always be joined with AND.
	 */
	protected String genExtraWhere4IntervalAndNotNull(String dbCol, List<CtuDate> interval) {
		String ret = genExtraWhere4Interval(dbCol,interval);
		if(ret.length()==0)
			return dbCol + " IS NOT NULL";
		return ret;
	}
	
	/**
	 * Expects at least three dates: start, finish and olderDate; a shorter list throws
	 * IndexOutOfBoundsException. SQL gives AND precedence over OR, so the output reads as (start
	 * <= col <= finish) OR (col >= olderDate), and each empty piece is left out. Unlike
	 * genExtraWhere4Interval, finish is not advanced here.
	 */
	protected String genExtraWhere4IntervalAndOlder(String dbCol, List<CtuDate> intervalAndOlder) {
		StringBuilder ret = new StringBuilder();
		CtuDate start = intervalAndOlder.get(0);
		CtuDate finish = clone(intervalAndOlder.get(1));
		CtuDate olderDate = clone(intervalAndOlder.get(2));
		String startDBTimeStamp = dbUtil.genPreciseStartDateTime(start);
		String finishDBTimeStamp = dbUtil.genPreciseEndDateTime(finish);
		String olderDateDBTimeStamp = dbUtil.genPreciseStartDateTime(olderDate);
		if(!start.isEmpty()) {
			_cat.info("genExtraWhere4IntervalAndOlder.start.is not empty!");
			ret.append(dbCol)
				.append(" >= ")
				.append(startDBTimeStamp);
		} 
		if(!finish.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlder.finish.is not empty!");
			ret.append(start.isEmpty()? "" : " AND ")
				.append(dbCol)
				.append(" <= ")
				.append(finishDBTimeStamp);
		}

		if(!olderDate.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlder.olderDate.is not empty!");
			ret.append(start.isEmpty() && finish.isEmpty()? "" : " OR ")
				.append(dbCol)
				.append(" >= ")
				.append(olderDateDBTimeStamp);
		}	
		return ret.toString();
	}
	
	/**
	 * Expects four dates: start, finish, olderDate and expiryDate. The olderDate piece matches
	 * values from olderDate up to the end of today, and the expiry piece matches values from the
	 * start of today up to expiryDate. The pieces are joined by OR, and each AND pair binds first.
	 * Empty pieces are left out, and an OR is written only when something precedes it.
	 */
	protected String genExtraWhere4IntervalAndOlderAndExpiry(String dbCol, List<CtuDate> intervalAndOlderAndExpiry) {
		StringBuilder ret = new StringBuilder();
		CtuDate start = intervalAndOlderAndExpiry.get(0);
		CtuDate finish = clone(intervalAndOlderAndExpiry.get(1));
		CtuDate olderDate = clone(intervalAndOlderAndExpiry.get(2));
		CtuDate expiryDate = clone(intervalAndOlderAndExpiry.get(3));
		CtuDate today = new CtuDate();
		today.setToToday();
		String startDBTimeStamp = dbUtil.genPreciseStartDateTime(start);
		String finishDBTimeStamp = dbUtil.genPreciseEndDateTime(finish);
		String olderDateDBTimeStamp = dbUtil.genPreciseStartDateTime(olderDate);
		String expiryDateDBTimeStamp = dbUtil.genPreciseEndDateTime(expiryDate);
		if(!start.isEmpty()) {
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.start.is not empty!");
			ret.append(dbCol)
				.append(" >= ")
				.append(startDBTimeStamp);
		} 
		if(!finish.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.finish.is not empty!");
			finish.setToNextDay();
			ret.append(start.isEmpty()? "" : " AND ")
				.append(dbCol)
				.append(" <= ")
				.append(finishDBTimeStamp);
		}

		if(!olderDate.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.olderDate.is not empty!");
			ret.append(start.isEmpty() && finish.isEmpty()? "" : " OR ")
			.append(dbCol)
			.append(" >= ")
			.append(olderDateDBTimeStamp)
			.append(" AND ")
			.append(dbCol)
			.append(" <= ")
			.append(dbUtil.genPreciseEndDateTime(today));
		}
		if(!expiryDate.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.expiryDate.is not empty!");
			ret.append(start.isEmpty() && finish.isEmpty() && olderDate.isEmpty()? "" : " OR ")
			.append(dbCol)
			.append(" <= ")
			.append(expiryDateDBTimeStamp)
			.append(" AND ")
			.append(dbCol)
			.append(" >= ")
			.append(dbUtil.genPreciseStartDateTime(today));
		}
		return ret.toString();
	}
	
	/**
	 * Works like the timestamp version, but compares the column cast to int against the dates'
	 * getYYYYMMDD numbers, so it only matches when the stored text casts to that same numeric
	 * form. When dbType is 1 the column is first cast to NVARCHAR(4000), because the direct int
	 * cast is not used there. The getYYYYMMDD values of empty dates are computed but only used
	 * when the date is set.
	 */
	protected String genExtraWhere4IntervalAndOlderAndExpiryByUDA(String dbCol, List<CtuDate> intervalAndOlderAndExpiry) {
		StringBuilder ret = new StringBuilder();
		CtuDate start = intervalAndOlderAndExpiry.get(0);
		CtuDate finish = clone(intervalAndOlderAndExpiry.get(1));
		CtuDate olderDate = clone(intervalAndOlderAndExpiry.get(2));
		CtuDate expiryDate = clone(intervalAndOlderAndExpiry.get(3));
		CtuDate today = new CtuDate();
		today.setToToday();
		String startDBTimeStamp = String.valueOf(start.getYYYYMMDD());
		String finishDBTimeStamp = String.valueOf(finish.getYYYYMMDD());
		String olderDateDBTimeStamp = String.valueOf(olderDate.getYYYYMMDD());
		String expiryDateDBTimeStamp = String.valueOf(expiryDate.getYYYYMMDD());
		String dbcoltoInt = "CAST("+dbCol+" AS int)";
		   if(dbType==1){
			 dbcoltoInt = "CAST(CAST("+dbCol+" AS NVARCHAR(4000)) AS int)";//sql 数据库需要强转
		   }
		if(!start.isEmpty()) {
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.start.is not empty!");

			ret.append(dbcoltoInt)
				.append(" >= ")
				.append(startDBTimeStamp);
		} 
		if(!finish.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.finish.is not empty!");
			finish.setToNextDay();

			ret.append(start.isEmpty()? "" : " AND ")
				.append(dbcoltoInt)
				.append(" <= ")
				.append(finishDBTimeStamp);
		}

		if(!olderDate.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.olderDate.is not empty!");
			ret.append(start.isEmpty() && finish.isEmpty()? "" : " OR ")
			.append(dbcoltoInt)
			.append(" >= ")
			.append(olderDateDBTimeStamp)
			.append(" AND ")
			.append(dbcoltoInt)
			.append(" <= ")
			.append(today.getYYYYMMDD());
		}
		if(!expiryDate.isEmpty()){
			_cat.info("genExtraWhere4IntervalAndOlderAndExpiry.expiryDate.is not empty!");
			ret.append(start.isEmpty() && finish.isEmpty() && olderDate.isEmpty()? "" : " OR ")
			.append(dbcoltoInt)
			.append(" <= ")
			.append(expiryDateDBTimeStamp)
			.append(" AND ")
			.append(dbcoltoInt)
			.append(" >= ")
			.append(today.getYYYYMMDD());
		}
		return ret.toString();
	}
	
	/**
	 * timeValues[0] is the lower bound and timeValues[1], if present, the upper bound. A missing
	 * or empty bound becomes 0 or 1440, so only a side that is given narrows the range. Example:
	 * ",600" splits to ["", "600"] and gives col >= 0 AND col <= 600. The compared value is the
	 * text from character 10 on; when dbType is 1 it is the text after the last space. An empty
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	protected String genExtraWhere4TimeUDA(String dbCol, String[] timeValues) {
		StringBuilder ret = new StringBuilder();
	 	// cast the time part of the column to int so that it can be compared
		String dbcoltoInt = "CAST(SUBSTRING("+dbCol+", 10) as int)";
		if(dbType == 1){
			dbcoltoInt = "CAST(reverse(left(reverse(CAST("+dbCol+" AS NVARCHAR(4000))), charindex(' ', reverse(CAST("+dbCol+" AS NVARCHAR(4000)))) -1)) AS int)";//sql 数据库需要强转
		}
		if(dbType == 2){
			dbcoltoInt = "CAST(SUBSTR("+dbCol+", 10) as int)";//oracle
		}
		String startTime = timeValues[0];
		String endTime = timeValues.length > 1 ? timeValues[1] : null;
		if(startTime == null || startTime.equals("")) {
			startTime = "0";
		}
		if(endTime == null || endTime.equals("")) {
			endTime = "1440";
		}
		// Both bounds pass through BigDecimal, so only a plain numeric literal reaches the SQL; a
		// non-numeric bound throws NumberFormatException before any fragment is built.
		startTime = toSqlNumber(startTime);
		endTime = toSqlNumber(endTime);
		ret.append(dbcoltoInt)
		.append(" >= ")
		.append(startTime)
		.append(" AND ")
		.append(dbcoltoInt)
		.append(" <= ")
		.append(endTime);
		return ret.toString();
	}
	
	/**
	 * This and the following wrappers bind filters to fixed columns under the aliases isu and ou,
	 * so the outer query must define those aliases.
	 */
	protected String genExtraWhere4IssueType(List<Integer> issueTypes) {
		return genExtraWhere4InIntVals("isu.issue_type"
				, issueTypes);
	}
	
	protected String genExtraWhere4OwnerOrgs(List<Integer> orgObjKeys) {
		return genExtraWhere4InIntVals("ou.org_obj_key", orgObjKeys);
	}
	
	protected String genExtraWhere4Projs(List<Integer> projObjKeys) {
		return genExtraWhere4InIntVals("isu.root_obj_key", projObjKeys);
	}
	
	/**
	 * Uses the not-null variant, so an empty interval still restricts to rows with a creation
	 * time; genExtraWhere4IssueCreatedAt below can instead return "".
	 */
	protected String genExtraWhere4CreatedAt(List<CtuDate> interval) {
		return genExtraWhere4IntervalAndNotNull("isu.created_at", interval);
	}

	
	
	protected String genExtraWhere4ActualFinish(List<CtuDate> interval) {
		return genExtraWhere4IntervalAndNotNull("isu.actual_finish", interval);
	}
	
	protected String genExtraWhere4NotArchived() {
		return "isu.is_archived_flag = 'N'";
	}
	
	protected String genExtraWhere4IssueCreatedBy(List<Integer> createdBys) {
		return genExtraWhere4InIntVals("isu.created_by", createdBys);
	}
	
	protected String genExtraWhere4IssueOwner(List<Integer> issueOwners) {
		return genExtraWhere4InIntVals("isu.owner", issueOwners);
	}
	
	protected String genExtraWhere4IssueOwnerOrg(List<Integer> issueOwnerOrgs) {
		return genExtraWhere4InIntVals("ou.org_obj_key", issueOwnerOrgs);
	}
	
	protected String genExtraWhere4IssueManager(List<Integer> issueManagers) {
		return genExtraWhere4InIntVals("isu.manager", issueManagers);
	}
	
	protected String genExtraWhere4IssueSummary(String issueSummary) {
	  return genExtraWhere4LikeStrVal("isu.summary", issueSummary);
	}

	/**
	 * "B" produces "" (no condition). Any other value is quoted with single quotes doubled; for
	 * example "N" gives " isu.is_archived_flag = 'N' \n". A null flag throws NullPointerException.
	 */
	protected String genExtraWhere4IsArchivedFlag(String isArchivedFlag) {
		String dbCol = "isu.is_archived_flag";
		StringBuilder ret = new StringBuilder();
		if(!isArchivedFlag.equals("B")) 
			ret.append("'")
				.append(isArchivedFlag.replace("'", "''"))
				.append("'");
		if(ret.length() > 0) 
			ret.insert(0, " "+dbCol+" = ")
				.append(" \n");
		return ret.toString();
	}
	
	protected String genExtraWhere4IssuePriority(List<Integer> issuePrioritys) {
		return genExtraWhere4InIntVals("isu.priority", issuePrioritys);
	}

	
	protected String genExtraWhere4IssueCreatedAt(List<CtuDate> intervalAndOlder) {
		return genExtraWhere4IntervalAndOlder("isu.created_at", intervalAndOlder);
	}
	
	protected String genExtraWhere4IssuePlanStart(List<CtuDate> intervalAndOlder) {
		return genExtraWhere4IntervalAndOlder("isu.plan_start", intervalAndOlder);
	}

	protected String genExtraWhere4IssuePlanFinish(List<CtuDate> intervalAndOlderAndExpiry) {
		return genExtraWhere4IntervalAndOlderAndExpiry("isu.plan_finish", intervalAndOlderAndExpiry);
	}
	
	protected String genExtraWhere4IssueActualFinish(List<CtuDate> intervalAndOlder) {
		return genExtraWhere4IntervalAndOlder("isu.actual_finish", intervalAndOlder);
	}
	
	protected String genExtraWhere4IssueLastModifiedAt(List<CtuDate> intervalAndOlder) {
		return genExtraWhere4IntervalAndOlder("isu.last_modified_at", intervalAndOlder);
	}
	
	/**
	 * UDAArray is indexed by each definition's UDA reference number, so it must be longer than the
	 * largest number in use. Definitions are taken in the issue type's UDA order, and each
	 * non-blank value adds one condition, chosen by UDA type, joined with " AND ". If issueTypeKey
	 * <= 0 or the type has no UDA order, the result is "". A module lookup failure is rethrown
	 * only when issueTypeKey > 0; otherwise it is logged and the module is not needed.
	 */
	protected String genExtraWhere4UDA(int companyKey, int issueTypeKey, String[] UDAArray) {	
		
		StringBuilder ret = new StringBuilder();
		List<UdaDef> udaDefsList = null;
		MarsModule marsModule = null;
		try {
			marsModule = marsIF.getMarsModule(companyIF.findCompany(companyKey));
		}catch (ServerException e1) {
			_cat.warn("get mars module exception");
			if(issueTypeKey>0) {
				throw new IllegalStateException("get mars module exception", e1);
			}
		}	
		// The && short-circuits, so marsModule is only touched when issueTypeKey > 0, which is the
		// case where a failed lookup has already thrown.
		if(issueTypeKey>0 && (udaDefsList = marsModule.getMarsIssueUda().getUdaOrder(issueTypeKey))!=null) {
			for(UdaDef udaDef : udaDefsList) {
				int udaNo = udaDef.getUdaRefNo();
				//其中有些uda没有值，就要由下面的null来跳过
				String udaValue = UDAArray[udaNo];

				if(udaValue!=null&&udaValue.trim().length()>0) {				
					// ret is non-empty only after an earlier UDA has written text, so the first
					// condition gets no leading AND.
					if(ret.length() > 0) {
						ret.append(" AND ");
					}
					// A date UDA value has four comma-separated parts: start, finish, days ago and
					// days ahead. split(",") drops trailing empty strings, so all four parts must
					// be present and unset parts must be written as null rather than left blank;
					// otherwise dateValue[3] throws ArrayIndexOutOfBoundsException.
					if(udaDef.getUdaType()==3) {
						String[] dateValue = udaValue.split(",");
						// a literal "null" entry means the condition is not set
						for(int count = 0 ; count < 4 ; count++) {
							if(dateValue[count].equals("null")) {
								dateValue[count] = "";
							}
						}
					 	String udaDate = genExtraWhere4IntervalAndOlderAndExpiryByUDA(
                                 	    "isu.uda"+udaNo,
                                              getQueryDurationAndOlderAndExpiry(dateValue[0], dateValue[1], dateValue[2], dateValue[3])
			                            );
					 	// The range is only wrapped when it is non-empty. The wrapper excludes
					 	// blank values before the cast: it uses != '' normally and IS NOT NULL
					 	// when dbType is 2, where an empty string is stored as NULL.
					 	if(!udaDate.trim().equals("")) {
		                String udaDefault= "isu.uda"+udaNo;
                        //sqlserver 数据库用 NVARCHAR(4000) 类型转换
                        if(dbType==1){
                              udaDefault = "CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))";
		                  }
						//oracle 用 IS NOT NULL 判断是否有值
						  if(dbType==2){
                              ret.append("( ").append(udaDefault)
	    	                	   .append(" IS NOT NULL ) AND (").append(udaDate).append(")\n");
    	                	   continue;
					     	}
							ret.append("( ").append(udaDefault)
							.append("!= '') AND (").append(udaDate).append(")\n");
					 	}
					 	continue;
					} else if(udaDef.getUdaType()==12) {
					   	// The value is "from,to" and goes to genExtraWhere4TimeUDA, which never
					   	// returns blank text, so the blank-value guard below is always added.
					   	// Example: "600," splits to ["600"], and the upper bound defaults to 1440.
					   	String[] timeValue = udaValue.split(",");
					   	String udaTime = genExtraWhere4TimeUDA(
					   	      "isu.uda"+udaNo,
					   	      timeValue
					   	);
					   if(!udaTime.trim().equals("")) {
						   //同上
                           String udaDefault= "isu.uda"+udaNo;
                           if(dbType==1){
                                  udaDefault = "CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))";
	                          }
							  if(dbType==2){
                              ret.append("( ").append(udaDefault)
	    	                	   .append(" IS NOT NULL ) AND (").append(udaTime).append(")\n");
    	                	   continue;
					     	}
					   	ret.append("( ").append(udaDefault)
					   	.append("!= '') AND (").append(udaTime).append(")\n");
					   }
					   continue;
					}else if(udaDef.getUdaType()==4) {
						// match each user id wrapped in commas
						List<String> userIds = CtuUtil.makeTokens(udaValue, ",");
							// Each comma-separated token is wrapped in commas before its LIKE
							// condition is built, and the conditions are ORed inside one pair of
							// parentheses. Example: "3,7" gives ( LIKE ',3,' OR LIKE ',7,' ) on
							// isu.udaN.
							ret.append(" (");
							
							Iterator<String> it = userIds.iterator();
							while(it.hasNext()) {
								String userId = ","+it.next()+",";
								ret.append(dbUtil.genLIKECondition("isu.uda"+udaNo, userId));
								if(it.hasNext()) {
									ret.append(" OR ");
								}
							}
							ret.append(")");
						continue;
					}else if(udaDef.getUdaType() == 5){
						
						// Same comma wrapping as the user-list type, but built with
						// genSelectionLIKECondition. The hasNext guard keeps an empty token list
						// from writing empty parentheses.
						Iterator<String> udaValueIt = CtuUtil.makeTokens(udaValue, ",").iterator();
						if(udaValueIt.hasNext()){
							ret.append(" (");
							while(udaValueIt.hasNext()){
								String childUdaValue = udaValueIt.next(); 
								ret.append(dbUtil.genSelectionLIKECondition("isu.uda"+udaNo, "," + childUdaValue + ","));
								if(udaValueIt.hasNext()){
									ret.append(" OR ");
								}
							}
							ret.append(")");
						}
					     continue;
					}else if(udaDef.getUdaType()==9){
						// url and text are separated by the first ';'
						String[] urls = udaValue.split(";", 2);
						// split(";", 2) cuts only at the first ';', so the text part may itself
						// contain ';'. A value without ';' has no urls[1] and throws
						// ArrayIndexOutOfBoundsException. The search pattern is url%;%text.
						ret.append(dbUtil.genLIKECondition("isu.uda"+udaNo, urls[0]+"%;%"+urls[1]));
						continue;
					}else if(udaDef.getUdaType() == 1 || 
						 udaDef.getUdaType() == 8 || 
					 	 udaDef.getUdaType() == 11 || 
					 	 udaDef.isCalculationUDA() ) {
						// Numeric UDA values are "min_max". The -1 limit keeps trailing empty
						// parts, so "5_" gives ["5", ""]. A value without '_' leaves
						// conditionArray[1] missing, and the later check of that element throws.
						// Example with the default dbType: "5_10" gives isu.udaN !='' AND CAST(
						// isu.udaN AS float ) <= 10 AND CAST( isu.udaN AS float ) >= 5.
						String[] conditionArray = udaValue.split("_", -1);
						for(int i = 0; i < Math.min(2, conditionArray.length); i++){
							if(conditionArray[i].length() > 0){
								// Normalising through BigDecimal means only a plain decimal
								// reaches the SQL; "1e2" becomes "100", and non-numeric text
								// throws NumberFormatException.
								conditionArray[i] = toSqlNumber(conditionArray[i]);
							}
						}
						if(conditionArray.length > 0){
							// An empty min with a max gives an upper-bound-only condition. The
							// next branch handles a min with no max. Otherwise both bounds are
							// applied.
							if(conditionArray[0].length() == 0 && conditionArray[1].length() > 0){ 
                                                            //只输入了最大值的情况下
							String sqlStatement = "";
			                                if(dbType == 1){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND CONVERT(float, CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))) <= " + conditionArray[1];
						   	    	}else if(dbType == 2){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND TO_NUMBER(isu.uda"+udaNo+") <= " + conditionArray[1];
							    	}else{
                                                                sqlStatement = "isu.uda"+udaNo+" !=''" + " AND " + "CAST( isu.uda"+udaNo+" AS float ) <= " + conditionArray[1]  ;
							    	}

							ret.append(sqlStatement);
							continue;
							}else if(conditionArray[1].length() == 0 && conditionArray[0].length() > 0){ 
                                                            //只输入最小值
							String sqlStatement = "";
							        if(dbType == 1){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND CONVERT(float, CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))) >= " + conditionArray[0];
						   	    	}else if(dbType == 2){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND TO_NUMBER(isu.uda"+udaNo+") >= " + conditionArray[0];
							    	}else{
                                                                sqlStatement = "isu.uda"+udaNo+" !=''" + " AND " + "CAST( isu.uda"+udaNo+" AS float ) >= " + conditionArray[0];
							    	}

								ret.append(sqlStatement);
								continue;
							}else{
							        String sqlStatement = "";
							    if(dbType == 1){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND CONVERT(float, CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))) <= " + conditionArray[1] + " AND " + "CONVERT(float, CAST(isu.uda"+udaNo+" AS NVARCHAR(4000))) >= " + conditionArray[0];
						   	    	}else if(dbType == 2){
                                                                sqlStatement = "isu.uda"+udaNo+" IS NOT NULL AND TO_NUMBER(isu.uda"+udaNo+") <= " + conditionArray[1] + " AND " + "TO_NUMBER(isu.uda"+udaNo+") >= " + conditionArray[0];
							    	}else{
                                                                sqlStatement = "isu.uda"+udaNo+" !=''" + " AND " + "CAST( isu.uda"+udaNo+" AS float ) <= " + conditionArray[1] + " AND " + "CAST( isu.uda"+udaNo+" AS float ) >= " + conditionArray[0];
							    	}
								ret.append(sqlStatement);
							}

						}

					}
					else if(udaDef.getUdaType() == 17) {
						// multi-layer selection: a selected node also matches all of its child nodes
						UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
						// Each comma item is a path whose keys are separated by '_'. The path is
						// rejoined with commas and passed, with the UDA's attribute 4, to the
						// helper to find the node's children. When the helper returns no children,
						// the path's last key stands for itself. Example: "1_4,9" looks up "1,4"
						// and "9"; if neither has children, the result is isu.udaN IN( '4','9' ),
						// with single quotes doubled in each key.
						List<String> conditionStrList = new ArrayList<>(Arrays.asList(udaValue.split(",")));
						List<String> resultChildNode = new ArrayList<>();
						for(String conditionStr : conditionStrList) {
							List<String> conditionStrListTmp = new ArrayList<>();
							if(conditionStr.split("_").length > 1) {
								conditionStrListTmp = new ArrayList<>(Arrays.asList(conditionStr.split("_")));
							} else {
								conditionStrListTmp.add(conditionStr);
							}
							String condition = String.join(",", conditionStrListTmp);
							List<String> conditionList = new ArrayList<>();
							conditionList.add(condition);
							List<String> childNodeKeyList = udaMultiLayerSelectHelper.getChildNodeKeyList(udaDef.getUdaAttr4(), conditionList);
							if(childNodeKeyList.size() == 0) {
								resultChildNode.add(conditionStrListTmp.get(conditionStrListTmp.size()-1));
							} else {
								resultChildNode.addAll(childNodeKeyList);
							}
						}
						ret.append("isu.uda"+udaNo+" IN( '"
								+ resultChildNode.stream()
									.map(node -> node == null ? null : node.replace("'", "''"))
									.collect(Collectors.joining("','"))
								+ "' )");
					}
					else {
						// Any other UDA type is matched with one LIKE condition on the raw value.
						ret.append(dbUtil.genLIKECondition("isu.uda"+udaNo, udaValue));
					}

				}
			}
		}
		return ret.toString();
	}

	/**
	 * Trims first, so " 7.50 " gives "7.50". Empty or non-numeric text throws
	 * NumberFormatException.
	 */
	private String toSqlNumber(String val) {
		return new BigDecimal(val.trim()).toPlainString();
	}

	/**
	 * Blank entries are skipped and each other entry must parse as an int, so "3, 5,,7" gives
	 * "3,5,7". A non-integer entry throws NumberFormatException, which keeps anything but integers
	 * out of the generated IN list.
	 */
	private String toIntList(String keys) {
		StringBuilder ret = new StringBuilder();
		for(String key : keys.split(",")) {
			if(!key.trim().isEmpty()) {
				ret.append(ret.length()==0? "" : ",").append(Integer.parseInt(key.trim()));
			}
		}
		return ret.toString();
	}

	/**
	 * Returns [start, finish, olderDate, expiryDate]. Here cond_3 is a number of days before today
	 * and cond_4 a number of days after today; an empty string leaves that slot as a default
	 * CtuDate. Example: cond_3 "7" gives today minus 7 days and cond_4 "30" gives today plus 30.
	 * The day counts go to parseInt untrimmed, so surrounding spaces throw NumberFormatException.
	 */
	private List<CtuDate> getQueryDurationAndOlderAndExpiry(String cond_1 ,String  cond_2, String cond_3, String cond_4) {
		List<CtuDate> ret = new ArrayList<CtuDate>();
		CtuDate start = new CtuDate(cond_1);
		CtuDate finish = new CtuDate(cond_2);
		ret.add(start);
		ret.add(finish);
		String older_Str = cond_3;
		int older = 0;
		if(!older_Str.isEmpty()) {
			older = Integer.parseInt(cond_3);
		}
		String expiry_Str = cond_4;
		int expiry = 0;
		if(!expiry_Str.isEmpty()) {
			expiry = Integer.parseInt(cond_4);
		}
		CtuDate today = new CtuDate();
		today.setToToday();
		// One Calendar serves both offsets; each use resets year, month and day from today, so the
		// expiry date does not build on the older-date shift.
		Calendar ago = Calendar.getInstance();
		if(!older_Str.trim().equals("")) {
			ago.set(today.getYear(), today.getMonth()-1, today.getDay());
			ago.add(Calendar.DAY_OF_YEAR, -older);
			CtuDate olderDate = new CtuDate();
			olderDate.setDate(CtuDate.getYYYYMMDD(ago));
			ret.add(olderDate);
		} else {
			ret.add(new CtuDate());
		}
		if(!expiry_Str.trim().equals("")) {
			ago.set(today.getYear(), today.getMonth()-1, today.getDay());
			ago.add(Calendar.DAY_OF_YEAR, expiry);
			CtuDate expiryDate = new CtuDate();
			expiryDate.setDate(CtuDate.getYYYYMMDD(ago));
			ret.add(expiryDate);
		} else {
			ret.add(new CtuDate());
		}
		return ret;
		
	}
	
	/**
	 * Each flag counts as set when it equals "Y" after trimming, in any case. "Not from a project"
	 * selects root_obj_key = 0. "From a project" selects the given project keys, or root_obj_key >
	 * 97 when the list is empty. Both flags join the two with OR, and neither flag gives
	 * root_obj_key < 0. Example: both Y with [12] gives "isu.root_obj_key = 0 \n OR
	 * isu.root_obj_key IN (\n12\n)\n".
	 */
	protected String genExtraWhere4IssueSource(String issueSourceNonProj
			, String issueSourceProj, List<Integer> projKeys) {
		StringBuilder ret = new StringBuilder();
		final String Y = "Y";
		boolean isBoth = false;
		if(issueSourceNonProj.trim().equalsIgnoreCase(Y)
			&& issueSourceProj.trim().equalsIgnoreCase(Y) ) {
			isBoth = true;
		}

		
		if(issueSourceNonProj.trim().equalsIgnoreCase(Y)) {
			ret.append("isu.root_obj_key = 0 \n");
		}
		ret.append(isBoth? " OR " : "");
		if(issueSourceProj.trim().equalsIgnoreCase(Y)) {
			if(projKeys.size() > 0) {
				ret.append(genExtraWhere4InIntVals("isu.root_obj_key", projKeys));
			} else {
				ret.append(String.format("isu.root_obj_key > %d \n", 97));
			}
		}
		if(false==issueSourceNonProj.trim().equalsIgnoreCase(Y)
				&& false==issueSourceProj.trim().equalsIgnoreCase(Y)) {
			ret.append("isu.root_obj_key < 0 \n");
		}
		return ret.toString();
	}
	
	/**
	 * Expects {"parentStateSearchCondition":[{"objKey":..,"type":..,"keys":".."}]}; each entry is
	 * ORed in. Only entries of type "mars" that have non-blank keys add a parent_obj_key filter.
	 * Example: [{objKey 5, type mars, keys "1,2"}, {objKey 8, type ws}] gives "isu.root_obj_key =
	 * 5 AND isu.parent_obj_key in ( 1,2) OR isu.root_obj_key = 8". A missing objKey or type throws
	 * JSONException.
	 */
	protected String genExtraWhere4TaskParentStateSearch(String parentStateSearchJson) {
		if(parentStateSearchJson.isEmpty())
			return "";
		StringBuilder ret = new StringBuilder();
		JSONArray searchCondition = new JSONObject(parentStateSearchJson).getJSONArray("parentStateSearchCondition");
		int idx = 0 ;
		// idx is advanced inside the get call below, which is why the for header has no update
		// clause.
		for(int n = searchCondition.length() ; idx<n ; ) {
			if(ret.length()!=0) {
				ret.append(" OR ");
			}
			JSONObject condition = (JSONObject)searchCondition.get(idx++);
			ret.append("isu.root_obj_key = ").append(condition.getInt(("objKey")));
			if(condition.getString("type").equals("mars")) {
				String conditionKeys = (condition.has("keys")? toIntList(condition.getString("keys")) :"");
				if(!conditionKeys.isEmpty()) {
					ret.append(" AND isu.parent_obj_key in ( ").append(conditionKeys).append(")");
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * Same shape as the task variant, except that only entries of type "ws" add the parent_obj_key
	 * filter.
	 */
	protected String genExtraWhere4WSParentStateSearch(String parentStateSearchJson) {
		if(parentStateSearchJson.isEmpty())
			return "";
		StringBuilder ret = new StringBuilder();
		JSONArray conditionList = new JSONObject(parentStateSearchJson).getJSONArray("parentStateSearchCondition");
		int idx = 0 ;
		for(int n = conditionList.length() ; idx<n ; ) {
			if(ret.length()!=0) {
				ret.append(" OR ");
			}
			JSONObject condition = (JSONObject)conditionList.get(idx++);
			ret.append("isu.root_obj_key = ").append(condition.getInt(("objKey")));
			if(condition.getString("type").equals("ws")) {
				String conditionKeys = (condition.has("keys")? toIntList(condition.getString("keys")) :"");
				if(!conditionKeys.isEmpty()) {
					ret.append(" AND isu.parent_obj_key in ( ").append(conditionKeys).append(")");
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * An empty list, or one that contains 0, returns "" so no state filter applies. With several
	 * states, each condition is ORed and the whole is wrapped in one pair of parentheses. Example:
	 * [1, 4] gives " ( <new-state test> \n OR  (isd.is_finish_state_flag = 'Y' OR
	 * s.is_finished_state_flag = 'Y') \n) \n". The fragment needs the aliases isu, isd and s, and
	 * stateExtra is used only by code 5.
	 */
	protected String genExtraWhere4IssueState(List<Integer> states, String stateExtra) {
		StringBuilder ret = new StringBuilder();
		int count = 0;
		// Logs at info level on every call, not only when debugging.
		_cat.info("the issue states="+states.toArray().length);
		if(_cat.isDebugEnabled()) {
			_cat.debug("genExtraWhere4IssueState: "+states+", "+stateExtra);
		}
		if(states.isEmpty())
			return ret.toString();
		// 0 means all states
		if(states.contains(0))
			return ret.toString();
		if(states.size() > 1) {
			ret.append(" (");
		}
		// 1: new, 2: active, 3: cancelled, 4: completed, 5: matched by state name, others: state key
		for(int state : states) {
			_cat.info("the issue states="+state);
			if(state > 0) {
				if(state == 1) {
					ret.append(" ((isu.issue_state_key IS NULL OR isu.issue_state_key = 0)")
											.append(" AND (isu.workflow_state_instance_key IS NULL OR isu.workflow_state_instance_key = 0)) \n");
				} else if(state == 2) {
					ret.append(" ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag <> 'Y')")
					   .append(" AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag <> 'Y')")
					   .append(" AND (isd.is_finish_state_flag IS NULL OR isd.is_finish_state_flag <> 'Y')")
					   .append(" AND (s.is_finished_state_flag IS NULL OR s.is_finished_state_flag <> 'Y')) \n");
				} else if(state == 3) {
					ret.append(" (isd.is_terminate_state_flag = 'Y'")
						.append(" OR s.is_rejected_state_flag = 'Y') \n");
				} else if(state == 4) {
					ret.append(" (isd.is_finish_state_flag = 'Y'")
						.append(" OR s.is_finished_state_flag = 'Y') \n");
				} else if(state == 5) {
					ret.append(" (")
					.append(dbUtil.genLIKECondition("isd.state_name", stateExtra))
					.append(" OR ")
					.append(dbUtil.genLIKECondition("s.display", stateExtra))
					.append(") \n");
				} else {
					ret.append(" (isu.issue_state_key = ")
						.append(state).append(") \n");
				}
				count++; 
				ret.append(states.size() > count? " OR " : "");
			}
		}
		if(states.size() > 1) {
			ret.append(") \n");
		}
		return ret.toString();
	}
	
	/**
	 * Upserts each rule by (reportKey, udaRefNo): an existing rule is updated, a missing one is
	 * created. The rules are handled one by one, with no grouping into one transaction here.
	 */
	protected void updateMarsReportRules(List<MarsReportRule> reportRuleList) {
		for(MarsReportRule rule : reportRuleList) {
			if(loadMarsReportRule(rule.getReportKey(), rule.getUdaRefNo()).isPresent()) {
				updateMarsReportRule(rule);
			} else {
				createMarsReportRule(rule);
			}
		}
	}

	protected void createMarsReportRule(MarsReportRule rule) {
		marsDao.createMarsReportRule(
				rule.getReportKey(), rule.getUdaRefNo()
				, rule.getDoSum(), rule.getDoAvg()
				, rule.getDoMin(), rule.getDoMax()
				);
	}
	
	protected void updateMarsReportRule(MarsReportRule rule) {
		marsDao.updateMarsReportRule(
					rule.getReportKey(), rule.getUdaRefNo()
					, rule.getDoSum(),rule.getDoAvg()
					,rule.getDoMin(),rule.getDoMax()
				);
	}
	protected void deleteMarsReportRules(int reportKey) {
		marsDao.deleteMarsReportRules(reportKey);
	}
	/**
	 * Any RuntimeException from the DAO yields empty, and so does a null result, because
	 * Optional.of's NullPointerException is caught too. updateMarsReportRules therefore attempts a
	 * create whenever this lookup fails.
	 */
	protected Optional<MarsReportRule> loadMarsReportRule(int reportKey, int udaRefNo) {
		try {
			return Optional.of(marsDao.loadMarsReportRule(reportKey, udaRefNo));
		} catch(RuntimeException e) {
			return Optional.empty();
		}
	}
	protected List<MarsReportRule> loadMarsReportRules(int reportKey) {
		return marsDao.loadMarsReportRules(reportKey);
	}
	
	/**
	 * Loads the actions of all issues in one DAO call. computeIfAbsent gives an issue with no
	 * actions a new empty list, so every issue ends with a non-null list; issues with the same key
	 * share one list.
	 */
	protected void injectIssuesActions(List<Issue> issueList) {
		Set<Integer> issueObjKeys = issueList.stream()
				.map(Issue::getIssueObjKey)
				.collect(Collectors.toSet());
		Map<Integer, List<Action>> actions = marsDao.loadActionsByIssueObjKeys(issueObjKeys);
		for(Issue issue: issueList) {
			issue.setActions(actions.computeIfAbsent(issue.getIssueObjKey(), k->new ArrayList<>()));
		}
	}
	
	/**
	 * Needs two DAO calls: one for the relation rows of the input issues and one for the issues
	 * they point to. Rows are grouped by their relating key, which matches the input issue keys.
	 * Example: rows 10→20 and 10→30, where only 20 loads, give issue 10 the list [issue 20]. When
	 * loadIssues returns a key twice, the first issue is kept.
	 */
	protected void injectIssuesRelatedIssues(List<Issue> issueList) {
		List<Integer> issueObjKeys = issueList.stream()
			.map(Issue::getIssueObjKey)
			.distinct()
			.collect(Collectors.toList());
		
		List<RelatedIssue> relatedIssues = marsDao.loadRelatedIssues(issueObjKeys, false, false);
		
		Set<Integer> relatedIssueObjKeys = relatedIssues.stream().map(RelatedIssue::getIssueObjKey).collect(Collectors.toSet());
		Map<Integer, Issue> relatedIssueData = marsDao.loadIssues(relatedIssueObjKeys).stream()
		  .collect(Collectors.toMap(Issue::getIssueObjKey, Function.identity(), (existing, replacement) -> existing));
		
		Map<Integer, List<Issue>> relatedIssueMap = new HashMap<>();
		for (RelatedIssue ri : relatedIssues) {
		    List<Issue> list = relatedIssueMap.computeIfAbsent(ri.getRelatingIssueObjKey(), k -> new ArrayList<>());
		    if (relatedIssueData.containsKey(ri.getIssueObjKey())) {
		        list.add(relatedIssueData.get(ri.getIssueObjKey()));
		    }
		}

		for(Issue issue: issueList) {
			List<Issue> related = relatedIssueMap.computeIfAbsent(issue.getIssueObjKey(), k -> new ArrayList<>());
			issue.setRelatedIssues(related);
		}
	}
	
	/**
	 * Fills both actions and related issues in place on the same Issue objects; the two steps set
	 * different properties, so they do not depend on each other's order.
	 */
	protected void injectIssues(List<Issue> issueList) {

		injectIssuesActions(issueList);
		injectIssuesRelatedIssues(issueList);
	}

	/**
	 * Check whether the user may see the master data object of a work sheet:
	 *          User must be a member of the work sheet team
	 *          AND (User is admin or manager of the work sheet team
	 *               OR User has a work or browse role
	 *                  AND (all access lists are [*]
	 *                       OR User in access list
	 *                       OR User in user group access list
	 *                       OR User in subteam access list
	 *                       OR User in organization access list))
	 **/
	private boolean isMasterDataAccessibleForUser(Company company, User user, List<MasterDataBase> masterDataBaseList, int workSheetObjKey, int masterDataObjKey, HashMap<Integer, ProjTeam> projectTeams) {
		// The map is shared across calls for one query, so each work sheet team is fetched once. A
		// failed fetch returns null, and computeIfAbsent stores no entry for null, so the fetch is
		// retried on the next call for that work sheet.
		ProjTeam workSheetTeam = projectTeams.computeIfAbsent(workSheetObjKey, key -> {
			try {
				return workSheetIF.getWorkSheet(company, workSheetObjKey).getWorkSheetTeam();
			} catch (Exception e) {
				_cat.error("Cannot get work sheet team", e);
			}
			return null;
		});

		// Without a work sheet team the master data cannot be viewed
		if(workSheetTeam == null) {
			return false;
		}

		int userKey = user.getUserKey();
		String userId = user.getUserID();

		Set<User> allUsers = new HashSet<>();
		workSheetTeam.getProjMembers().forEach(projMember -> {
			allUsers.addAll(projMember.getUsers());
		});

		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder userGroupStringBuilder = new StringBuilder();
		StringBuilder subTeamStringBuilder = new StringBuilder();
		StringBuilder organizationStringBuilder = new StringBuilder();
		boolean userCanWorkOnly = false;
		boolean userCanBrowseOnly = false;

		// Only the first access row that matches both keys is read, because of the break or an
		// earlier return. If no row matches, both role flags stay false and access is denied.
		for (MasterDataBase base : masterDataBaseList) {
			if (base.getWorkSheetObjKey() == workSheetObjKey && base.getMasterDataObjKey() == masterDataObjKey) {
				stringBuilder.append(base.getAccessList());
				userGroupStringBuilder.append(base.getUserGroupAccessList());
				subTeamStringBuilder.append(base.getSubTeamAccessList());
				organizationStringBuilder.append(base.getOrgAccessList());

				// The membership check runs by user key and only after a matching access row is
				// found.
				if(!allUsers.stream().anyMatch(u -> u.getUserKey() == userKey)) {
					return false;
				}

				// Check user work sheet role
				UserProjRole role = workSheetTeam.getUserProjRole(userId);

				// if user is admin or project manager, user can view all master data object
				if(role.canAdmin() || role.canManage()) {
					return true;
				} else if(role.canWorkOnly()) {
					userCanWorkOnly = true;
				} else if(role.canBrowseOnly()) {
					userCanBrowseOnly = true;
				} else {
					return false;
				}
				break;
			}
		}

		if (!userCanWorkOnly && !userCanBrowseOnly) {
			return false;
		}

		String accessToAllTeamMember = "*";
		String accessToManager = "";
		String access = stringBuilder.toString();
		String userGroupAccess = userGroupStringBuilder.toString();
		String subTeamAccess = subTeamStringBuilder.toString();
		String orgAccess = organizationStringBuilder.toString();
		
		// Access list, user group access list, subteam access list and organization access list are all [*]
		if (access.equals(accessToAllTeamMember) && userGroupAccess.equals(accessToAllTeamMember) && subTeamAccess.equals(accessToAllTeamMember) && orgAccess.equals(accessToAllTeamMember)) {
			return true;
		}

		// Access list, user group access list, subteam access list and organization access list are all []
		if (access.equals(accessToManager) && userGroupAccess.equals(accessToManager) && subTeamAccess.equals(accessToManager) && orgAccess.equals(accessToManager)) {
			return false;
		}

		boolean result = false;
		String comma = ",";

		// The access list is split on commas and tested entry by entry.
		if (Arrays.stream(access.split(comma)).anyMatch(id -> id.trim().equals(userId))) {
			result = true;
		}

		// Group keys are not trimmed, so "3, 4" makes " 4" throw NumberFormatException. That
		// exception, or any lookup failure, sets this check to false, and the subteam and
		// organization checks still run afterwards.
		if (!result && !userGroupAccess.isBlank() && !userGroupAccess.equals(accessToAllTeamMember)) {
			try {
				List<UserGroup> userGroups = userIF.getUserGroupsByUserKey(company.getCompanyKey(), userKey);
				for (String userGroupKey : userGroupAccess.split(comma)) {
					if (userGroups.stream().anyMatch(userGroup -> userGroup.getGroupKey() == Integer.parseInt(userGroupKey))) {
						result = true;
						break;
					}
				}
			} catch (Exception e) {
				result = false;
			}
		}

		// Subteams are loaded by user key alone, and a key matches if it appears in the comma
		// list; parse or lookup errors give false the same way as for groups.
		if (!result && !subTeamAccess.isBlank() && !subTeamAccess.equals(accessToAllTeamMember)) {
			try {
				List<ProjSubTeamBase> subTeams = projSubTeamDaoIF.loadProjSubTeamsByUserKey(userKey);
				for (String subTeamKey : subTeamAccess.split(comma)) {
					if (subTeams.stream().anyMatch(subTeam -> subTeam.getProjSubTeamKey() == Integer.parseInt(subTeamKey))) {
						result = true;
						break;
					}
				}
			} catch (Exception e) {
				result = false;
			}
		}

		// Compares each organization key with user.getOrgKey(); a non-integer entry reached before
		// a match ends this check with false.
		if (!result && !orgAccess.isBlank() && !orgAccess.equals(accessToAllTeamMember)) {
			try {
				for (String orgKey : orgAccess.split(comma)) {
					if (user.getOrgKey() == Integer.parseInt(orgKey)) {
						result = true;
						break;
					}
				}
			} catch (Exception e) {
				result = false;
			}
		}

		return result;
	}
	/**
	 * 查询项目及工作表的 issue，并按 master data 的访问权限过滤
	 * **/

	protected List<Issue> queryProjAndWorkSheetsIssue(Company company, User user
			, String projectsExtraWhere, String worksheetsExtraWhere) throws ServerException {
		// Only projectsExtraWhere goes into stb; worksheetsExtraWhere is passed separately to the
		// non-admin query and appended through the DAO on the admin path.
		StringBuilder stb = new StringBuilder();
		stb.append(projectsExtraWhere);
		List<Issue> resultList;
	  	if(!(user.hasRole("super_user")|| user.hasRole("mars_admin"))){//如果具有super_user or marsadmin 角色权限则跳过对work sheet的筛选
		 	resultList =	marsIF.getAllIssuesByUser(company, user, stb.toString(), worksheetsExtraWhere, "-1");
			int companyKey = company.getCompanyKey();
			int userOrgKey = user.getOrgKey();
			Set<Integer> rootObjKeys = resultList.stream().map(Issue::getRootObjKey).collect(Collectors.toSet());

			// Get list of all master data base
			List<MasterDataBase> masterDataBaseList = rootObjKeys.stream()
					.map(key -> masterDataDaoIF.loadWorkSheetMasterDatas(companyKey, key))
					.reduce(new ArrayList<>(), (result, item) -> {
						result.addAll(item);
						return result;
					});
			List<User> allUsers = userIF.getUsersByCompany(company);
			// Get list of all masterData pairs for removal

			Set<Integer> pairsForRemoval = new HashSet<>();
			HashMap<Integer, ProjTeam> projTeams = new HashMap<>();
			long startTime = System.currentTimeMillis();

			// Only issues whose parent type is 22 are checked. A denied pair adds its master data
			// key to the removal set. Because removal matches parent keys alone, every issue under
			// that parent key is then dropped.
			for (Issue issue :resultList){
				int workSheetObjKey = issue.getRootObjKey();
				int masterDataObjKey = issue.getParentObjKey();
				// Check parent object is master data object of worksheet
				if (issue.getParentObjType() != 22) {
					continue;
				}
				if (!isMasterDataAccessibleForUser(company, user, masterDataBaseList, workSheetObjKey, masterDataObjKey, projTeams)) {
					// an org supervisor may see it if a user of the supervised organizations can
					if(user.isOrgSupervisor()) {
						boolean accessible = false;
						for (User descendant : allUsers) {
							int orgKey = descendant.getInOrgObjKey();
							if (userOrgKey == orgKey || organizationIF.isAncestorOrganization(companyKey, userOrgKey, orgKey)) {
								if (isMasterDataAccessibleForUser(company, descendant, masterDataBaseList, workSheetObjKey, masterDataObjKey, projTeams)) {
									accessible = true;
									break;
								}
							}
						}
						if (!accessible) {
							pairsForRemoval.add(masterDataObjKey);
						}
					} else {
						pairsForRemoval.add(masterDataObjKey);
					}
				}
					
			}
		 	resultList.removeIf(issue -> pairsForRemoval.contains(issue.getParentObjKey()));
		}else{
			// Admins skip the access checks entirely and get a company-wide query with the DAO's
			// worksheet clause appended.
			stb.append(marsDao.getExtraWorkSheetIssueQuery(worksheetsExtraWhere));//在给owner角色之外，加上对work sheet的显示
			resultList = marsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(stb.toString()),"-1");
		}
		injectIssues(resultList);
		//按 issueObjKey 去重
		Map<Integer, Issue> resultMap = new HashMap<>();

		for(Issue issue:resultList){
			resultMap.put(issue.getIssueObjKey(),issue);
		}

		return marsIF.filterIssueByProject(company, user, resultMap.values());
	}

	private List<Issue> queryMeetingToDoIssues(Company company , User user, String queryExtraWhereForMeetingToDoIssue) {
		return marsIF.getAllMeetingToDoIssuesByUser(company, user, queryExtraWhereForMeetingToDoIssue);
	}

	
	/**
	 * Non-admins get their own issues from getAllIssuesByUser with " AND 1 = 0 " as the worksheet
	 * condition, which no row satisfies. Organization supervisors, and users with directed
	 * organizations, also get company issues whose ouorg or muorg organization is one they can
	 * manage. Admins get every company issue matching extraWhere. Duplicates are removed by issue
	 * key before the project filter.
	 */
	protected List<Issue> queryIssue(Company company, User user, String extraWhere) throws ServerException {
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(),0);
		StringBuilder stb = new StringBuilder();
		stb.append(extraWhere);
		//用户可管理的组织
		Set<Integer> allChildOrgKeyList = marsIF.getUserCanManageOrgKeys(user, obsRoot);
		
		List<Issue> resultList;
		if(!(user.hasRole("super_user")
				|| user.hasRole("mars_admin"))) {
			if(user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length()>0) {
				resultList = marsIF.getAllIssuesByUser(company,user,stb.toString(), " AND 1 = 0 ", "-1");
				// With no manageable organization the second query is skipped, since an empty IN
				// list would not be valid SQL.
				if(allChildOrgKeyList.size()>0) {
					// stb is extended only after the first query has read stb.toString(), so the
					// visibility and organization conditions apply only to the second query.
					stb.append(" AND isu.visibility <> 'C' \n");
					stb.append(String.format(" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s)) \n"
					 								, CtuUtil.joinTokens(allChildOrgKeyList, ",")));
					resultList.addAll(marsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(stb.toString())
							,"-1"));
				}
			} else {
				resultList = marsIF.getAllIssuesByUser(company,user,stb.toString(), " AND 1 = 0 ", "-1");
			}
		} else {
			resultList = marsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(stb.toString())
					,"-1");
		}
		injectIssues(resultList);
		//按 issueObjKey 去重
		Map<Integer, Issue> resultMap = new HashMap<>();

		for(Issue issue:resultList){
			resultMap.put(issue.getIssueObjKey(),issue);
		}

		return marsIF.filterIssueByProject(company, user, resultMap.values());
	}
	
	/**
	 * Queries the whole company with no user-based filtering, then fills in actions and related
	 * issues.
	 */
	protected List<Issue> findIssues(int companyKey,  String extraWhere) {
		List<Issue> issueList = marsDao.findIssuesByCompany(companyKey
														, new Literal(extraWhere),
															"-1");
		injectIssues(issueList);
		return issueList;
	}

	protected List<Integer> findIssueObjKeysWithMultiLayerUda(int companyKey){
		return  marsDao.findIssueObjKeysWithMultiLayerUda(companyKey);
	}

	/**
	 * The not-archived condition is appended after " AND ", so extraWhere must be able to take one
	 * more ANDed term.
	 */
	protected List<Issue> findNonArchivedIssues(Company company, User user, String extraWhere) throws ServerException {
		return queryIssue(company, user
				, extraWhere
				+ " AND " + genExtraWhere4NotArchived());
	}

	protected List<Issue> findProjAndWorkSheetsIssues(Company company, User user
			, String projectsExtraWhere, String worksheetsExtraWhere) throws ServerException {
		return queryProjAndWorkSheetsIssue(company, user, projectsExtraWhere, worksheetsExtraWhere);
	}
	protected List<Issue> findMeetingToDoIssues(Company company , User user, String queryExtraWhereForMeetingToDoIssue) {
		return queryMeetingToDoIssues(company, user, queryExtraWhereForMeetingToDoIssue);
	}
	
	protected List<Issue> findNonArchivedIssues(int companyKey, String extraWhere) {
		return findIssues(companyKey
				, extraWhere
					+ " AND " + genExtraWhere4NotArchived());
	}

	protected List<Issue> getIssues(int companyKey, Set<Integer> issueObjKeys){
		// An empty set returns at once, because the IN builder would return "" and leave the query
		// ending with a bare AND.
		if(issueObjKeys.isEmpty()) return new ArrayList<>();
		String extraWhere = " AND " + genExtraWhere4InIntVals("isu.issue_obj_key", new ArrayList<>(issueObjKeys));
		return findIssues(companyKey, extraWhere);
	}
	
	protected Map<Integer, IssueType> getKeyM2IssueType(int companyKey) {
		Map<Integer, IssueType> ret = new HashMap<>();
		for(IssueType it : marsIF.getIssueTypes(companyKey)) {
			ret.put(it.getIssueTypeKey(), it);
		}
		return ret;
	}

	protected Map<Integer, IssueType> getKeyM2ArchivedIssueType(int companyKey) {
		Map<Integer, IssueType> ret = new HashMap<>();
		for(IssueType it : marsIF.getArchivedIssueTypes(companyKey)) {
			ret.put(it.getIssueTypeKey(), it);
		}
		return ret;
	}

	/**
	 * Archived types are put in first and active types second, so when a key appears in both, the
	 * active type wins.
	 */
	protected Map<Integer, IssueType> getKeyM2IssueTypeWithArchived(int companyKey) {
		Map<Integer, IssueType> ret = getKeyM2ArchivedIssueType(companyKey);
		ret.putAll(getKeyM2IssueType(companyKey));
		return ret;
	}
	protected String getDispUserName(String userName, String userId) {
		// Formats "name(id)" and leaves out a null part; both null give "".
		return (userName==null? "":userName)+ (userId== null? "" : "(" + userId + ")");
	}

    protected String getDispOwnerName(Issue issue) {
		return getDispUserName(issue.getOwnerName(), issue.getOwnerID());
	}

	protected String getDispManagerName(Issue issue) {
		return getDispUserName(issue.getManagerName(), issue.getManagerID());
	}
	
	public void presetAutoTickUnitSelection4TimeSeriesChart(
			ResourceChart chart, int chartWidth) {
		 if(chart == null) {
			 return;
		 }
		 // The axis gets the chart width minus 145, and each item is given 58. Example: width 800
		 // gives 655; 10 items need 580 and keep automatic selection off, while 12 items need 696
		 // and turn it on. A non-positive item count or axis width also turns it on.
		 int chartWidthSubtractDomainAxisWidth = 145;
		 int miniTickUnitWidth = 58;
		 int domainAxisWidth = chartWidth - chartWidthSubtractDomainAxisWidth;
		 int itemCount = chart.getMaxSeriesItemCountForXYDataset();
		 boolean flag = itemCount<=0 || domainAxisWidth<=0 ||
				 	itemCount*miniTickUnitWidth>domainAxisWidth;
		 chart.setAutoTickUnitSelectionForCategory(flag);
	 }

	protected void addPicToXls(Workbook wb, Sheet sheet, byte[] picData, int picFormat
			, short topleftCol, int topLeftRow, short bottomRightCol, int bottomRightRow) {
		// The picture spans from the top-left cell to the bottom-right cell, and
		// DONT_MOVE_AND_RESIZE keeps it fixed when rows or columns change.
		int index = wb.addPicture(picData, picFormat);
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setCol1(topleftCol);
        anchor.setRow1(topLeftRow);
        anchor.setCol2(bottomRightCol);
        anchor.setRow2(bottomRightRow);
        anchor.setAnchorType( ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
        Drawing patriarch = sheet.createDrawingPatriarch();
        patriarch.createPicture(anchor, index);
	}
	
	/**
	 * Get-or-create, so repeated writes to one row or cell reuse it and keep whatever is already
	 * there.
	 */
	protected Row getRow(Sheet sheet, int row){
		Row ret = sheet.getRow(row);
		if(ret == null) 
			ret = sheet.createRow(row);
		return ret;
	}
	protected Cell getCell(Row r, int col) {
		Cell ret = r.getCell(col);
		if(ret == null)
			ret = r.createCell(col);
		return ret;
	}
	
	protected Cell getCell(Sheet sheet, int row, int col) {
		return getCell(getRow(sheet, row), col);
	}
	
	protected Sheet getSheet(Workbook wb, String sheetName) {
		
		// Excel rejects '/' and '\' in sheet names, so both become '_'; as a result "A/B" and
		// "A\B" resolve to the same sheet "A_B".
		sheetName = sheetName.trim().replaceAll("[\\\\/]", "_");
		Sheet ret = wb.getSheet(sheetName);
		if(ret == null) {
			ret = wb.createSheet(sheetName);
		}
		return ret;
	}
	
	/**
	 * A merged region is added only when the range covers more than one cell. The value and style
	 * go to the top-left cell only, which is the cell Excel shows for a merged region.
	 */
	protected Cell setValue(Sheet sheet, int startRow, int endRow, int startCol, int endCol, String val, CellStyle style) {
		if(startRow!=endRow || startCol!=endCol) {
			sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startCol, endCol));
		}
		
		return setValue(sheet, startRow, startCol, val, style);
	}
	
	/**
	 * The style is set before the value and also grows the row for multi-line text; a null val
	 * keeps whatever value the cell already holds.
	 */
	protected Cell setValue(Sheet sheet, int row, int col, String val, CellStyle style) {
		Cell cell = getCell(sheet, row, col);
		if(style!=null){
			cell.setCellStyle(style);
			autoSizeRowHeight(cell,style,val);
		}
		
		if(val!=null) {
			cell.setCellType(CellType.STRING);
			cell.setCellValue(val);
		}
		return cell;
	}
	
	protected Cell setValue(Sheet sheet, int startRow, int endRow, int startCol, int endCol, int val, CellStyle style) {
		if(startRow!=endRow || startCol!=endCol) {
			sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startCol, endCol));
		}
		
		return setValue(sheet, startRow, startCol, val, style);
	}
	
	protected Cell setValue(Sheet sheet, int row, int col, int val, CellStyle style) {
		Cell cell = getCell(sheet, row, col);
		if(style!=null){
			cell.setCellStyle(style);
			autoSizeRowHeight(cell,style,""+val);
		}
		// Written as a numeric cell, so the int stays a number in the sheet rather than text.
		cell.setCellType(CellType.NUMERIC);
		cell.setCellValue(val);
		return cell;
	}
	
	protected Cell setValue(Sheet sheet, int startRow, int endRow, int startCol, int endCol, Date val, CellStyle style) {
		if(startRow!=endRow || startCol!=endCol) {
			sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startCol, endCol));
		}
		
		return setValue(sheet, startRow, startCol, val, style);
	}
	
	/**
	 * Excel stores dates as numbers, so the shown format depends on the style's data format.
	 * Date.toString has no newline, so the row height only needs one line.
	 */
	protected Cell setValue(Sheet sheet, int row, int col, Date val, CellStyle style) {
		Cell cell = getCell(sheet, row, col);
		if(style!=null){
			cell.setCellStyle(style);
			autoSizeRowHeight(cell,style,val == null ? null : val.toString());
		}
		if(val!=null) {
			cell.setCellType(CellType.NUMERIC);
			cell.setCellValue(val);
		}
		return cell;
	}
	
	protected Cell setHyperlink(Sheet sheet, int startRow, int endRow, int startCol, int endCol, String hyperlink, String val, CellStyle style) {
		
		if(startRow!=endRow || startCol!=endCol) {
			sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startCol, endCol));
		}
		
		return setHyperlink(sheet, startRow, startCol, hyperlink, val, style);
	}

	/**
	 * The value is set even when it is null, and the link is created as a URL hyperlink on that
	 * cell, with style and row height handled the same way as setValue.
	 */
	protected Cell setHyperlink(Sheet sheet, int row, int col, String hyperlink, String val, CellStyle style) {
		Cell cell = getCell(sheet, row, col);
		if(style!=null){
			cell.setCellStyle(style);
			autoSizeRowHeight(cell,style,val);
		}
		
		cell.setCellValue(val);
		
		Hyperlink link = sheet.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
		link.setAddress(hyperlink);
		cell.setHyperlink(link);

		return cell;
	}

	/**
	 * A reversed range is swapped, a negative start is clamped to 0, and a range that ends below 0
	 * is ignored. Example: an autosized width of 3000 units becomes 3512, and the result never
	 * exceeds 65280.
	 */
	protected void sizeColumnWidth(Sheet sheet, int startCol, int endCol, int width){
		if(startCol > endCol) {
			int tmpStartCol = startCol;
			startCol = endCol;
			endCol = tmpStartCol;
		}

		if(endCol < 0) return;
		if(startCol < 0) {
			startCol = 0;
		}
		for(int col=startCol;col<=endCol; col++){
			if(width<=0){
				sheet.autoSizeColumn(col, false);

				int currentWidth = sheet.getColumnWidth(col); // 获取自动调整后的列宽
				int newWidth = currentWidth + 512; // 加上额外的两个字符宽度，一个字符等于256单位
				int maxWidth = 255*256; // 导出xls的列宽限制
				sheet.setColumnWidth(col, Math.min(newWidth, maxWidth)); // 设置新的列宽，确保不超过最大值

			}else{
				sheet.setColumnWidth(col, width);
			}

		}
	}

	/**
	 * Height is the font's point size plus 4, multiplied by the newline count only when there is
	 * more than one newline. Example: an 11-point font with two newlines gives 30 points, while
	 * one newline leaves 15. The row is only ever made taller, never shorter.
	 */
	protected void autoSizeRowHeight(Cell cell,CellStyle style,String val) {

		if(cell!=null && style!=null){

			int newLineCount = 0;
			int fromIndex = 0;
			while (val != null && val.indexOf("\n",fromIndex)>=0){
				newLineCount++;
				fromIndex = val.indexOf("\n",fromIndex)+1;
			}
			Font font= cell.getSheet().getWorkbook().getFontAt(style.getFontIndex());
			int height = font.getFontHeightInPoints() + 4;
			if(newLineCount > 1) {height *= newLineCount;}
			if(cell.getRow().getHeightInPoints() < height) {
				cell.getRow().setHeightInPoints(height);
			}
		}
	}
	
	/**
	 * Delegates straight to marsIF with the same company, user and query JSON.
	 */
	protected Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReport(Company company, User user, JSONObject queryJSON) throws ServerException {
		return marsIF.generateTaskFlowReport(company,user,queryJSON);
	}
}
