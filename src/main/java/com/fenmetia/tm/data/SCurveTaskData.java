/*
 * Builds and reshapes a task's S-curve data: three day-by-day lists of SCurveDateAndValue for
 * actual, baseline (called basic) and planned progress, each entry a date, a percent and a show
 * flag. createDataList fills them from the task's dates by spiOption, or createEmptyDataList fills
 * them with hidden zeros. Other methods trim them to the report range, merge days into longer
 * intervals, turn increments into running totals, add weighted values from other tasks and cut
 * hidden ends off with zip. The gen methods and the status index read whichever list is enabled:
 * actual first, then basic, then planned.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.CalendarIF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public class SCurveTaskData {
	/**
	 * Date-parsing problems are logged here as warnings, and the loop or method carries on after
	 * them.
	 */
	private static Logger _cat = LoggerFactory.getLogger(SCurveTaskData.class);
	
	/**
	 * Calendar service used only on the spiOption 2 paths: computeWorkingDays sizes a date range,
	 * and isHoliday drops single days when working days are in use.
	 */
	@Autowired
	private CalendarIF calendarIF;
	
	// ObjKey
	private int objKey;
	
	// RootLevel
	private int rootLevel;

	// Level
	private int level;
	
	// MaxLevel
	private int maxLevel;

	// FrontLevel
	private int frontLevel;
	
	// BackLevel
	private int backLevel;
	
	// Weight
	private int weight;
	
	/**
	 * Sum of weights that a weight is divided by: getWeightStr shows weight/totalWeight as a
	 * percent, and addData scales the other task's values by its weight over its totalWeight.
	 */
	private int totalWeight;
	
	// ParentKey
	private int parentObjKey;
	
	// Name
	private String name;

	// WBS
	private String wbsId;
	
	// UDA
	private int udaSet;
	
	// StatusDate
	private CtuDate statusDate;
	
	// BaselineStart
	private CtuDate baselineStart;
	
	// BaselineFinish
	private CtuDate baselineEnd;
	
	// ActualStart
	private CtuDate actualStart;
	
	// ActualFinish
	private CtuDate actualEnd;
	
	// PlannedStart
	private CtuDate plannedStart;
	
	// PlannedFinish
	private CtuDate plannedEnd;
	
	// SPIOption
	private int spiOption;
	
	// is ActualDataList enable
	private boolean isActualEnable;

	// ActualShortDataList
	private List<SCurveDateAndValue> actualShortDataList;
	
	// ActualDataList
	private List<SCurveDateAndValue> actualDataList;
	
	// is BasicDataList enable
	private boolean isBasicEnable;
	
	// BasicDataList
	private List<SCurveDateAndValue> basicDataList;
	
	// is PlannedDataList enable
	private boolean isPlannedEnable;

	// PlannedDataList
	private List<SCurveDateAndValue> plannedDataList;
	
	// Date List: labels of the date row
	private List<String> dateList;

	// DateYearColSpan List: labels of the date row under the year row
	private List<String> dateYearColSpanList;

	// YearColSpan List: ["year,count", ...]
	private List<String> yearColSpanList;
	
	// statusDateIndex: the index of statusDate on the data list (0 is the begin, -1 if not found)
	private int statusIndexOfDataList;

	/**
	 * For each series, zip records how many hidden entries it cut from the front and the back, and
	 * the first date of each cut run; getActualData, getBasicData and getPlannedData use these to
	 * put hidden zero entries back.
	 */
	private int zipActualStartDays;
	private int zipActualFinishDays;
	private int zipBasicStartDays;
	private int zipBasicFinishDays;
	private int zipPlannedStartDays;
	private int zipPlannedFinishDays;
	private CtuDate zipActualStartDate;
	private CtuDate zipActualFinishDate;
	private CtuDate zipBasicStartDate;
	private CtuDate zipBasicFinishDate;
	private CtuDate zipPlannedStartDate;
	private CtuDate zipPlannedFinishDate;

	
	// Constructor
	public SCurveTaskData() {
		// The lists start empty rather than null, so the loops over them work before any data is
		// built. statusIndexOfDataList starts at 0, not -1, until setStatusIndexOfDataList runs.
		objKey = 0;
		rootLevel = 0;
		level = 0;
		maxLevel = 0;
		frontLevel = 0;
		backLevel = 0;
		weight = 0;
		totalWeight = 0;
		parentObjKey = 0;
		name = null;
		wbsId = null;
		udaSet = 0;
		statusDate = null;
		baselineStart = null;
		baselineEnd = null;
		actualStart = null;
		actualEnd = null;
		plannedStart = null;
		plannedEnd = null;
		spiOption = 0;
		isActualEnable = false;
		actualShortDataList = new ArrayList<SCurveDateAndValue>();
		actualDataList = new ArrayList<SCurveDateAndValue>();
		isBasicEnable = false;			
		basicDataList = new ArrayList<SCurveDateAndValue>();
		isPlannedEnable = false;			
		plannedDataList = new ArrayList<SCurveDateAndValue>();
		dateList = new ArrayList<String>();
		dateYearColSpanList = new ArrayList<String>();
		yearColSpanList = new ArrayList<String>();
		statusIndexOfDataList = 0;
		zipActualStartDays = 0;
		zipActualFinishDays = 0;
		zipBasicStartDays = 0;
		zipBasicFinishDays = 0;
		zipPlannedStartDays = 0;
		zipPlannedFinishDays = 0;
		zipActualStartDate = null;
		zipActualFinishDate = null;
		zipBasicStartDate = null;
		zipBasicFinishDate = null;
		zipPlannedStartDate = null;
		zipPlannedFinishDate = null;
	}

	public int getObjKey() {
		return objKey;
	}

	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getWeight() {
		return weight;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getWbsId() {
		return wbsId;
	}

	public void setWbsId(String wbsId) {
		this.wbsId = wbsId;
	}
	
	public int getUdaSet() {
		return udaSet;
	}
	
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
	
	public boolean isBasicEnable() {
		return isBasicEnable;
	}

	public void setBasicEnable(boolean isBasicEnable) {
		this.isBasicEnable = isBasicEnable;
	}

	public List<SCurveDateAndValue> getBasicDataList() {
		return basicDataList;
	}

	public void setBasicDataList(List<SCurveDateAndValue> basicDataList) {
		this.basicDataList = basicDataList;
	}

	public boolean isActualEnable() {
		return isActualEnable;
	}

	public void setActualEnable(boolean isActualEnable) {
		this.isActualEnable = isActualEnable;
	}
	
	public List<SCurveDateAndValue> getActualShortDataList() {
		return actualShortDataList;
	}

	public void setActualShortDataList(
			List<SCurveDateAndValue> actualShortDataList) {
		this.actualShortDataList = actualShortDataList;
	}

	/**
	 * Rebuilds a full-length baseline series after zip: zipBasicStartDays hidden zero entries
	 * dated from zipBasicStartDate, then the kept list, then zipBasicFinishDays hidden zero
	 * entries from zipBasicFinishDate. Example: a front cut of 2 from 3/1 and a back cut of 3 from
	 * 3/8 around 5 kept entries give 10 entries. The padding has value 0, not the values zip
	 * removed, and the stored list is not changed.
	 */
	public List<SCurveDateAndValue> getBasicData() {
		List<SCurveDateAndValue> result = new ArrayList<SCurveDateAndValue>();

		if ( getZipBasicStartDays() > 0 ) {
			try { 
				// The start date is copied so that stepping it with addDays leaves the stored zip
				// date alone. An exception while padding ends that run of padding and keeps the
				// entries already added.
				CtuDate d = new CtuDate(getZipBasicStartDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipBasicStartDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		// setBasicDataList can store null; in that case only the padding is returned.
		if ( getBasicDataList() != null ) {
			result.addAll(getBasicDataList());
		}

		if ( getZipBasicFinishDays() > 0 ) {
			try { 
				CtuDate d = new CtuDate(getZipBasicFinishDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipBasicFinishDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		return result;
	}

	/**
	 * Same rebuild as getBasicData, here for the actual series, using the zipActual counts and
	 * dates.
	 */
	public List<SCurveDateAndValue> getActualData() {
		List<SCurveDateAndValue> result = new ArrayList<SCurveDateAndValue>();

		if ( getZipActualStartDays() > 0 ) {
			try { 
				CtuDate d = new CtuDate(getZipActualStartDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipActualStartDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		if ( getActualDataList().size() > 0 ) {
			result.addAll(getActualDataList());
		}

		if ( getZipActualFinishDays() > 0 ) {
			try { 
				CtuDate d = new CtuDate(getZipActualFinishDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipActualFinishDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		return result;
	}

	/**
	 * Same rebuild for the planned series, from the zipPlanned counts and dates; a null planned
	 * list yields just the padding.
	 */
	public List<SCurveDateAndValue> getPlannedData() {
		List<SCurveDateAndValue> result = new ArrayList<SCurveDateAndValue>();

		if ( getZipPlannedStartDays() > 0 ) {
			try { 
				CtuDate d = new CtuDate(getZipPlannedStartDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipPlannedStartDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		if ( getPlannedDataList() != null ) {
			result.addAll(getPlannedDataList());
		}

		if ( getZipPlannedFinishDays() > 0 ) {
			try { 
				CtuDate d = new CtuDate(getZipPlannedFinishDate().getYYYYMMDD());
				
				for ( int i = 0 ; i < getZipPlannedFinishDays() ; i++ ) {
					SCurveDateAndValue aData = new SCurveDateAndValue();
					
					aData.setDate(d);
					aData.setShow(false);
					aData.setValue(0);
					result.add(aData);
					d.addDays(1);
				}
				
			} catch (Exception e) {
				// Ignore
			}
		}
		
		return result;
	}
	
	public List<SCurveDateAndValue> getActualDataList() {
		return actualDataList;
	}

	public void setActualDataList(List<SCurveDateAndValue> actualDataList) {
		this.actualDataList = actualDataList;
	}

	public boolean isPlannedEnable() {
		return isPlannedEnable;
	}

	public void setPlannedEnable(boolean isPlannedEnable) {
		this.isPlannedEnable = isPlannedEnable;
	}

	public List<SCurveDateAndValue> getPlannedDataList() {
		return plannedDataList;
	}
	public void setPlannedDataList(List<SCurveDateAndValue> plannedDataList) {
		this.plannedDataList = plannedDataList;
	}
	
	public List<String> getDateYearColSpanList() {
		return dateYearColSpanList;
	}

	public void setDateYearColSpanList(List<String> dateYearColSpanList) {
		this.dateYearColSpanList = dateYearColSpanList;
	}

	public List<String> getYearColSpanList() {
		return yearColSpanList;
	}

	public void setYearColSpanList(List<String> yearColSpanList) {
		this.yearColSpanList = yearColSpanList;
	}

	public List<String> getDateList() {
		return dateList;
	}

	public void setDateList(List<String> dateList) {
		this.dateList = dateList;
	}
	
	public int getRootLevel() {
		return rootLevel;
	}

	public void setRootLevel(int rootLevel) {
		this.rootLevel = rootLevel;
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getFrontLevel() {
		return frontLevel;
	}

	public void setFrontLevel(int frontLevel) {
		this.frontLevel = frontLevel;
	}

	public int getBackLevel() {
		return backLevel;
	}

	public void setBackLevel(int backLevel) {
		this.backLevel = backLevel;
	}

	public CtuDate getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(CtuDate statusDate) {
		this.statusDate = statusDate;
	}

	public CtuDate getBaselineStart() {
		return baselineStart;
	}

	public void setBaselineStart(CtuDate baselineStart) {
		this.baselineStart = baselineStart;
	}

	public CtuDate getBaselineEnd() {
		return baselineEnd;
	}

	public void setBaselineEnd(CtuDate baselineEnd) {
		this.baselineEnd = baselineEnd;
	}

	public CtuDate getActualStart() {
		return actualStart;
	}

	public void setActualStart(CtuDate actualStart) {
		this.actualStart = actualStart;
	}

	public CtuDate getActualEnd() {
		return actualEnd;
	}

	public void setActualEnd(CtuDate actualEnd) {
		this.actualEnd = actualEnd;
	}

	public CtuDate getPlannedStart() {
		return plannedStart;
	}

	public void setPlannedStart(CtuDate plannedStart) {
		this.plannedStart = plannedStart;
	}

	public CtuDate getPlannedEnd() {
		return plannedEnd;
	}

	public void setPlannedEnd(CtuDate plannedEnd) {
		this.plannedEnd = plannedEnd;
	}

	public int getSpiOption() {
		return spiOption;
	}

	public void setSpiOption(int spiOption) {
		this.spiOption = spiOption;
	}

	public int getStatusIndexOfDataList() {
		return statusIndexOfDataList;
	}

	public int getZipActualStartDays() {
		return zipActualStartDays;
	}

	/**
	 * zip is the only caller of these private setters, so the zip counts and dates change only
	 * when zip runs.
	 */
	private void setZipActualStartDays(int zipActualStartDays) {
		this.zipActualStartDays = zipActualStartDays;
	}

	public int getZipActualFinishDays() {
		return zipActualFinishDays;
	}

	private void setZipActualFinishDays(int zipActualFinishDays) {
		this.zipActualFinishDays = zipActualFinishDays;
	}

	public int getZipBasicStartDays() {
		return zipBasicStartDays;
	}

	private void setZipBasicStartDays(int zipBasicStartDays) {
		this.zipBasicStartDays = zipBasicStartDays;
	}

	public int getZipBasicFinishDays() {
		return zipBasicFinishDays;
	}

	private void setZipBasicFinishDays(int zipBasicFinishDays) {
		this.zipBasicFinishDays = zipBasicFinishDays;
	}

	public int getZipPlannedStartDays() {
		return zipPlannedStartDays;
	}

	private void setZipPlannedStartDays(int zipPlannedStartDays) {
		this.zipPlannedStartDays = zipPlannedStartDays;
	}

	public int getZipPlannedFinishDays() {
		return zipPlannedFinishDays;
	}

	private void setZipPlannedFinishDays(int zipPlannedFinishDays) {
		this.zipPlannedFinishDays = zipPlannedFinishDays;
	}


	private CtuDate getZipActualStartDate() {
		return zipActualStartDate;
	}

	private void setZipActualStartDate(CtuDate zipActualStartDate) {
		this.zipActualStartDate = zipActualStartDate;
	}

	private CtuDate getZipActualFinishDate() {
		return zipActualFinishDate;
	}

	private void setZipActualFinishDate(CtuDate zipActualFinishDate) {
		this.zipActualFinishDate = zipActualFinishDate;
	}

	private CtuDate getZipBasicStartDate() {
		return zipBasicStartDate;
	}

	private void setZipBasicStartDate(CtuDate zipBasicStartDate) {
		this.zipBasicStartDate = zipBasicStartDate;
	}

	private CtuDate getZipBasicFinishDate() {
		return zipBasicFinishDate;
	}

	private void setZipBasicFinishDate(CtuDate zipBasicFinishDate) {
		this.zipBasicFinishDate = zipBasicFinishDate;
	}

	private CtuDate getZipPlannedStartDate() {
		return zipPlannedStartDate;
	}

	private void setZipPlannedStartDate(CtuDate zipPlannedStartDate) {
		this.zipPlannedStartDate = zipPlannedStartDate;
	}

	private CtuDate getZipPlannedFinishDate() {
		return zipPlannedFinishDate;
	}

	private void setZipPlannedFinishDate(CtuDate zipPlannedFinishDate) {
		this.zipPlannedFinishDate = zipPlannedFinishDate;
	}

	/**
	 * get % value from the actual data list
	 * @return the sum of all shown actual values
	 */
	public float getActivePercentCompletionByActiveData() {
		// Only shown entries are summed, so hidden zero padding and holiday days add nothing. The
		// result is the completed percent only while the list holds per-day increments.
		// cumulateData reads it before writing running totals, and the option-2 planned series
		// reads it right after the actual list is built. Example: shown increments of 20, 15 and 5
		// give 40.
		float result = 0f;
		
		for ( SCurveDateAndValue v : getActualDataList() ) {
			if ( v != null && v.isShow() ) {
				result += v.getValue();
			}
		}
		
		return result;
	}
	
	/**
	 * Finds where the status date falls in the series the gen methods also use. interval picks the
	 * match: 1 is the same day, 2 the same year and week, 3 the same year and month, 4 the same
	 * year and quarter, 5 the same year. The first match wins, so after groupData the index points
	 * at the period holding the status date. A missing or empty status date, no match, or any
	 * other interval leaves -1. Example: a monthly list starting in January, status date 3/15 and
	 * interval 3 give index 2.
	 */
	public void setStatusIndexOfDataList(int interval) {
		int result = -1;
		List<SCurveDateAndValue> copy = null;
		
		if ( getStatusDate() == null ) {
			statusIndexOfDataList = result;
			return;
		} else if ( getStatusDate().isEmpty() ) {
			statusIndexOfDataList = result;
			return;
		}

		// The list is chosen the same way as in genDateList, so the index counts the same entries
		// that the date labels are built from.
		if ( isActualEnable() ) {
			copy = getActualDataList();
		} else if ( isBasicEnable() ) {
			copy = getBasicDataList();
		} else {
			copy = getPlannedDataList();
		}
		
		int i = 0;
		for ( SCurveDateAndValue v : copy) {
			if ( interval == 1 ) {
				if ( getStatusDate().isEqual(v.getDate()) ) {
					result = i;
					break;
				}					
			} else if ( interval == 2 ) {
				if ( getStatusDate().getYear() == v.getDate().getYear() 
						&& getStatusDate().getWeek() == v.getDate().getWeek() ) {
					result = i;
					break;
				}
				
			} else if ( interval == 3 ) {
				if ( getStatusDate().getYear() == v.getDate().getYear() 
						&& getStatusDate().getMonth() == v.getDate().getMonth() ) {
					result = i;
					break;
				}
				
			} else if ( interval == 4 ) {
				if ( getStatusDate().getYear() == v.getDate().getYear() 
						&& getStatusDate().getQuarter() == v.getDate().getQuarter() ) {
					result = i;
					break;
				}
				
			} else if ( interval == 5 ) {
				if ( getStatusDate().getYear() == v.getDate().getYear() ) {
					result = i;
					break;
				}				
			}			

			i++;
		}

		statusIndexOfDataList = result;
	}	

	/**
	 * Formats the weight as a percent of totalWeight with at most two decimals: weight 3 of 8
	 * gives "37.5%", and 1 of 3 gives "33.33%". A zero totalWeight gives an empty string instead
	 * of a division by zero.
	 */
	public String getWeightStr() {
		String result = "";
		
		if ( getTotalWeight() != 0 ) {
			DecimalFormat df = new DecimalFormat("#.##");
			
			// Multiplying by 1.0 first makes the division floating-point; integer division would
			// turn 3*100/8 into 37.
			result = df.format((((double)1)*getWeight()*100)/getTotalWeight()) + "%";
		}
		
		return result;
	}

	/**
	 * Rebuilds the lists day by day from firstDate, or from an earlier task start, through
	 * reportEndDate. The actual list is built first because the spiOption 2 planned list spreads
	 * 100 minus the completed actual percent. The basic list is rebuilt only when basic is
	 * enabled, so otherwise it keeps its earlier content. The actual and planned lists are rebuilt
	 * whatever their enable flags say.
	 */
	public void createDataList(
			CtuDate projStartDate,
			CtuDate projEndDate,
			CtuDate reportStartDate,
			CtuDate reportEndDate,
			Application app,
			boolean isUseWorkingDay,
			List<TMCalendar> TMCalendarList,
			CtuDate firstDate,
			List<CtuDate> allHolidays ) {
		
		createActualDataList(
				projStartDate,
				projEndDate,
				reportStartDate, 
				reportEndDate,
				app,
				isUseWorkingDay,
				TMCalendarList,
				firstDate,
				allHolidays);

		if ( isBasicEnable() ) {
			createBasicDataList(
					projStartDate,
					projEndDate,
					reportStartDate, 
					reportEndDate,
					app,
					isUseWorkingDay,
					TMCalendarList,
					firstDate,
					allHolidays);
		}

		createPlannedDataList(
				projStartDate,
				projEndDate,
				reportStartDate, 
				reportEndDate,
				app,
				isUseWorkingDay,
				TMCalendarList,
				firstDate,
				allHolidays);
	}
	
	/**
	 * Replaces the lists with hidden zero entries in the same order, and under the same
	 * basic-enabled rule, as createDataList.
	 */
	public void createEmptyDataList(CtuDate reportStartDate, CtuDate reportEndDate, CtuDate firstDate) {
		createEmptyActualDataList(reportStartDate, reportEndDate, firstDate);

		if ( isBasicEnable() ) {
			createEmptyBasicDataList(reportStartDate, reportEndDate, firstDate);
		}
		
		createEmptyPlannedDataList(reportStartDate, reportEndDate, firstDate);
	}

	/**
	 * Adds one hidden zero entry for each day from firstDate through reportEndDate; if firstDate
	 * is after reportEndDate, the list ends up empty. The old list is replaced, not cleared.
	 */
	private void createEmptyActualDataList(CtuDate reportStartDate, CtuDate reportEndDate, CtuDate firstDate) {
		try {
			CtuDate calcDate = new CtuDate(firstDate.getYYYYMMDD());
			actualDataList = new ArrayList<SCurveDateAndValue>();
		
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				SCurveDateAndValue calcData = new SCurveDateAndValue();
				calcData.setDate(calcDate);
				calcData.setValue(0);
				calcData.setShow(false);

				try { 
					// A new date object is made before a day is added, so the object just given to
					// calcData does not move forward with the loop.
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + calcDate.getYYYYMMDD());
				}

				actualDataList.add(calcData);
			}
		} catch (Exception e) {
			_cat.warn("parse exception: " + e);
		}
	}

	/**
	 * Same hidden-zero fill for the baseline list; createBasicDataList also falls back to it when
	 * the baseline dates are missing.
	 */
	private void createEmptyBasicDataList(CtuDate reportStartDate, CtuDate reportEndDate, CtuDate firstDate) {
		try {
			CtuDate calcDate = new CtuDate(firstDate.getYYYYMMDD());
			basicDataList = new ArrayList<SCurveDateAndValue>();
		
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				SCurveDateAndValue calcData = new SCurveDateAndValue();
				calcData.setDate(calcDate);
				calcData.setValue(0);
				calcData.setShow(false);

				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + e);
				}

				basicDataList.add(calcData);
			}
		} catch (Exception e) {
			_cat.warn("parse exception: " + e);
		}
	}

	/**
	 * Same hidden-zero fill for the planned list; createPlannedDataList uses it when the planned
	 * dates are missing.
	 */
	private void createEmptyPlannedDataList(CtuDate reportStartDate, CtuDate reportEndDate, CtuDate firstDate) {
		try {
			CtuDate calcDate = new CtuDate(firstDate.getYYYYMMDD());
			plannedDataList = new ArrayList<SCurveDateAndValue>();
		
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				SCurveDateAndValue calcData = new SCurveDateAndValue();
				calcData.setDate(calcDate);
				calcData.setValue(0);
				calcData.setShow(false);

				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + calcDate.getYYYYMMDD());
				}

				plannedDataList.add(calcData);
			}
		} catch (Exception e) {
			_cat.warn("parse exception: " + e);
		}
	}

	/**
	 * Builds the baseline percent per day from baselineStart and baselineEnd, and falls back to
	 * hidden zeros unless both dates are set. spiOption 0 splits 100 as 50 on the start day and 50
	 * on the end day. Option 1 puts 0 on the start day and 100 on the end day. Option 2 spreads
	 * 100 evenly over the working days in the range. Days strictly inside the range are shown with
	 * 0, so the line is drawn flat between the markers.
	 */
	private void createBasicDataList(
			CtuDate projStartDate,
			CtuDate projEndDate,
			CtuDate reportStartDate, 
			CtuDate reportEndDate,
			Application app,
			boolean isUseWorkingDay,
			List<TMCalendar> TMCalendarList,
			CtuDate firstDate,
			List<CtuDate> allHolidays) {

		CtuDate calcDate = new CtuDate();
		SCurveDateAndValue calcData = null;
		
		if ( baselineStart == null || baselineStart.isEmpty() 
				|| baselineEnd == null || baselineEnd.isEmpty() ) {
			createEmptyBasicDataList(reportStartDate, reportEndDate, firstDate);
			return;
		}

		// The list is replaced before the option branches, so any other spiOption leaves it empty.
		basicDataList = new ArrayList<SCurveDateAndValue>();
		
		if ( spiOption == 0 ) {
			try {
				// Starting at the earlier of baselineStart and firstDate keeps a baseline that
				// began before firstDate from losing its start marker.
				if ( baselineStart.isOlder(firstDate) ) {
					calcDate.setDate(baselineStart.getYYYYMMDD());

				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				// A one-day baseline gets the whole 100 on that day. Example with a baseline of
				// 3/1–3/5: 3/1 gets 50, 3/2–3/4 are shown with 0, 3/5 gets 50, and other days are
				// 0 and hidden. After cumulateData this reads 50, 50, 50, 50, 100.
				if ( calcDate.isEqual(baselineStart) && calcDate.isEqual(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(baselineStart) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
				
				} else if ( baselineStart.isOlder(calcDate) && calcDate.isOlder(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
	
				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}
				
				basicDataList.add(calcData);
			}
			
		} else if ( spiOption == 1 ) {
			try {
				if ( baselineStart.isOlder(firstDate) ) {
					calcDate.setDate(baselineStart.getYYYYMMDD());
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				// Option 1 counts the task as done only at its end. A one-day baseline still gets
				// 100 on its day; otherwise the start gets 0 and the end gets 100.
				if ( calcDate.isEqual(baselineStart) && calcDate.isEqual(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(baselineStart) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
					
				} else if ( baselineStart.isOlder(calcDate) && calcDate.isOlder(baselineEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
	
				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}

				basicDataList.add(calcData);
			}
			
		} else if ( spiOption == 2 ) {
			// Calendar-day count, inclusive of both ends, kept only if computeWorkingDays throws;
			// for example, 3/1 to 3/10 gives 10.
			int days = (int)baselineStart.daysBetween(baselineEnd) + 1 ;
			
			try {
				days = calendarIF.computeWorkingDays(TMCalendarList, baselineStart, baselineEnd, isUseWorkingDay);
			
			} catch ( Exception e) {
				// keep the calendar day count
			}
			
			// Each working day in the range gets an equal share; 8 working days give 12.5 each.
			// The shares add up to 100 when the holiday checks drop the same days that
			// computeWorkingDays leaves out.
			float value = (float)100.0 / days;
			
			try {
				// Unlike options 0 and 1, this starts at firstDate even when the baseline begins
				// earlier.
				calcDate.setDate(firstDate.getYYYYMMDD());
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				calcData = new SCurveDateAndValue();
				calcData.setDate(calcDate);
				
				// Holidays are tested first, so a holiday inside the range is hidden with 0
				// instead of taking a share; this applies only when working days are in use.
				if ( isUseWorkingDay && calendarIF.isHoliday(allHolidays, calcDate) ) {
					calcData.setValue(0);
					calcData.setShow(false);
					
				} else if ( baselineStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(baselineEnd) ) { 
						calcData.setValue(value);
						calcData.setShow(true);
					
				} else {
					calcData.setValue(0);
					calcData.setShow(false);
				}

				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}

				basicDataList.add(calcData);
			}				
		}
	}

	/**
	 * Builds the planned percent per day. Options 0 and 1 only put values on days after the status
	 * date, so the planned curve picks up where the actual one leaves off. Their start and end
	 * markers are also skipped when the task already has an actual start or finish. Option 2
	 * spreads what is left to do, 100 minus the shown actual values, over the working days of the
	 * planned range. Missing planned dates fall back to hidden zeros.
	 */
	private void createPlannedDataList(
			CtuDate projStartDate,
			CtuDate projEndDate,
			CtuDate reportStartDate, 
			CtuDate reportEndDate,
			Application app,
			boolean isUseWorkingDay,
			List<TMCalendar> TMCalendarList,
			CtuDate firstDate,
			List<CtuDate> allHolidays){

		CtuDate calcDate = new CtuDate();
		SCurveDateAndValue calcData = null;
		// The list is replaced up front, so any other spiOption leaves it empty.
		plannedDataList = new ArrayList<SCurveDateAndValue>();
		
		if ( spiOption == 0 ) {
			if (plannedStart == null || plannedStart.isEmpty() ||
				plannedEnd == null || plannedEnd.isEmpty() ) {
				createEmptyPlannedDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}

			// Once a task has really started or finished, that marker belongs to the actual
			// series, so the planned series leaves it out.
			boolean isActiveStart = false;
			if ( actualStart != null && !(actualStart.isEmpty()) ) {
				isActiveStart = true;
			}
			boolean isActiveFinish = false;
			if ( actualEnd != null && !(actualEnd.isEmpty()) ) {
				isActiveFinish = true;
			}
			
			try {
				if ( plannedStart.isOlder(firstDate) ) {
					calcDate.setDate(plannedStart.getYYYYMMDD());
			
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				// statusDate.isOlder(calcDate) keeps every value on days strictly after the status
				// date, so a planned start on or before it earns nothing. Example: planned
				// 3/1–3/10, status 3/5, no actual start. Then 3/6–3/9 are shown with 0, 3/10 is
				// shown with 50, and 3/1 gets no 50.
				if ( calcDate.isEqual(plannedStart) && calcDate.isEqual(plannedEnd)
						&& !(isActiveStart)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(plannedStart)
						&& !(isActiveStart)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(plannedEnd)
						&& !(isActiveFinish)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
					
				} else if ( plannedStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(plannedEnd) 
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
	
				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}

				plannedDataList.add(calcData);
			}
			
		} else if ( spiOption == 1 ) {
			if (plannedStart == null || plannedStart.isEmpty() ||
				plannedEnd == null || plannedEnd.isEmpty() ) {
				createEmptyPlannedDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}

			boolean isActiveStart = false;
			if ( actualStart != null && !(actualStart.isEmpty()) ) {
				isActiveStart = true;
			}
			boolean isActiveFinish = false;
			if ( actualEnd != null && !(actualEnd.isEmpty()) ) {
				isActiveFinish = true;
			}

			try {
				if ( plannedStart.isOlder(firstDate) ) {
					calcDate.setDate(plannedStart.getYYYYMMDD());
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				// Same rules as option 0, but with the 0/100 split: the start day carries 0 and
				// the end day 100.
				if ( calcDate.isEqual(plannedStart) && calcDate.isEqual(plannedEnd)
						&& !(isActiveStart)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(plannedStart)
						&& !(isActiveStart)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
				
				} else if ( calcDate.isEqual(plannedEnd)
						&& !(isActiveFinish)
						&& statusDate.isOlder(calcDate) ) {

					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
					
				} else if ( plannedStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(plannedEnd)
						&& statusDate.isOlder(calcDate) ) {
					
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
	
				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}
				
				plannedDataList.add(calcData);
			}
			
		} else if ( spiOption == 2 ) {
			if (plannedStart == null || plannedStart.isEmpty() ||
				plannedEnd == null || plannedEnd.isEmpty() ) {
				createEmptyPlannedDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}

			// days stays 0 if the calendar call fails, which makes value 0, so every planned day
			// gets 0.
			int days = 0;
			try {
				days = calendarIF.computeWorkingDays(TMCalendarList, plannedStart, plannedEnd, isUseWorkingDay);
			
			} catch (Exception e) {
				// days stays 0
			}
			
			// Only what the shown actual values have not covered is spread. Example: an actual
			// total of 40 over 6 working days gives 10 per day.
			float plannedValue = 100 - getActivePercentCompletionByActiveData();
			float value = ( days > 0 ) ? plannedValue / days : 0f;
			
			try {
				if ( plannedStart.isOlder(firstDate) ) {
					calcDate.setDate(plannedStart.getYYYYMMDD());
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				calcData = new SCurveDateAndValue();
				calcData.setDate(calcDate);
				
				if ( isUseWorkingDay && calendarIF.isHoliday(allHolidays, calcDate) ) {
						calcData.setValue(0);
						calcData.setShow(false);
					
				} else if ( plannedStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(plannedEnd) ) { 
					calcData.setValue(value);
					calcData.setShow(true);
				
				} else {
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}
				
				plannedDataList.add(calcData);
			}				
		}
	}

	/**
	 * Builds the actual percent per day. Options 0 and 1 place markers on actualStart and
	 * actualEnd as the baseline does, and show zeros from actualStart through statusDate, or
	 * through actualEnd once the task has finished. Option 2 spreads the values of
	 * actualShortDataList, one per reported date, over the days since the previous reported date.
	 * With no actual start, or for option 2 an empty short list, it falls back to hidden zeros.
	 */
	private void createActualDataList(
			CtuDate projStartDate,
			CtuDate projEndDate,
			CtuDate reportStartDate, 
			CtuDate reportEndDate,
			Application app,
			boolean isUseWorkingDay,
			List<TMCalendar> TMCalendarList,
			CtuDate firstDate,
			List<CtuDate> allHolidays){

		CtuDate calcDate = new CtuDate();
		SCurveDateAndValue calcData = null;
		// The list is replaced up front, so any other spiOption leaves it empty.
		actualDataList = new ArrayList<SCurveDateAndValue>();

		if ( spiOption == 0 ) {
			if (actualStart == null || actualStart.isEmpty() ) {
				createEmptyActualDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}

			boolean isStart = false;
			if ( actualStart != null && !(actualStart.isEmpty()) ) {
				isStart = true;
			}
			boolean isFinish = false;
			if ( actualEnd != null && !(actualEnd.isEmpty()) ) {
				isFinish = true;
			}

			try {
				if ( actualStart.isOlder(firstDate) ) {
					calcDate.setDate(actualStart.getYYYYMMDD());
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				// Example for option 0: actual start 3/2, no finish, status date 3/6. Then 3/2 is
				// shown with 50, 3/3–3/6 are shown with 0, and later days are hidden.
				if ( isStart && calcDate.isEqual(actualStart) && calcDate.isEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( isStart && calcDate.isEqual(actualStart) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
				
				} else if ( isFinish && calcDate.isEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(50);
					calcData.setShow(true);
					
				} else if ( isStart && actualStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(statusDate) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
				
				} else if ( isFinish && actualStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);

				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}
				actualDataList.add(calcData);
			}
			
		} else if ( spiOption == 1 ) {
			if (actualStart == null || actualStart.isEmpty() ) {
				createEmptyActualDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}

			boolean isStart = false;
			if ( actualStart != null && !(actualStart.isEmpty()) ) {
				isStart = true;
			}
			boolean isFinish = false;
			if ( actualEnd != null && !(actualEnd.isEmpty()) ) {
				isFinish = true;
			}

			try {
				if ( actualStart.isOlder(firstDate) ) {
					calcDate.setDate(actualStart.getYYYYMMDD());
				} else {
					calcDate.setDate(firstDate.getYYYYMMDD());
				}
			
			} catch (Exception e) {
				_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
			}
			
			while ( calcDate.isOlderOrEqual(reportEndDate) ) {
				
				if ( isStart && calcDate.isEqual(actualStart) && calcDate.isEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
				
				} else if ( isStart && calcDate.isEqual(actualStart) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
				
				} else if ( isFinish && calcDate.isEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(100);
					calcData.setShow(true);
					
				} else if ( isStart && actualStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(statusDate) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);
				
				} else if ( isFinish && actualStart.isOlderOrEqual(calcDate) && calcDate.isOlderOrEqual(actualEnd) ) {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(true);

				} else {
					calcData = new SCurveDateAndValue();
					calcData.setDate(calcDate);
					calcData.setValue(0);
					calcData.setShow(false);
				}
				
				try { 
					calcDate = new CtuDate(calcDate.getYYYYMMDD());
					calcDate.addDays(1);
				} catch (Exception e) {
					_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
				}
				
				actualDataList.add(calcData);
			}
			
		} else if ( spiOption == 2 ) {
			// Option 2 needs both reported progress and an actual start; without either, the list
			// is hidden zeros.
			if (getActualShortDataList().size() < 1 ) {
				createEmptyActualDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}
			if ( getActualStart() == null || getActualStart().isEmpty() ) {
				createEmptyActualDataList(reportStartDate, reportEndDate, firstDate);
				return;
			}
			
			try {
				CtuDate theDateBeforeActualStart = null;
				CtuDate theDateBeforeFirstDate = null;
				
				// Add the day before actualStart
				theDateBeforeActualStart = new CtuDate(actualStart.getYYYYMMDD());
				theDateBeforeActualStart.addDays(-1);
				calcData = new SCurveDateAndValue();
				calcData.setValue(0);
				calcData.setDate(theDateBeforeActualStart);
				// The entries are inserted into the stored actualShortDataList itself, so they
				// stay there after this call.
				getActualShortDataList().add(0, calcData);
				
				// Add the day before firstDate
				if ( firstDate.isOlder(actualStart) ) {
					calcData = new SCurveDateAndValue();
					calcData.setValue(0);
					
					theDateBeforeFirstDate = new CtuDate(firstDate.getYYYYMMDD());
					theDateBeforeFirstDate.addDays(-1);
					calcData.setDate(theDateBeforeFirstDate);
					getActualShortDataList().add(0, calcData);
				}
			} catch (Exception e) {
				// Ignore
			}
			
			// add projEndDate
			boolean isAddProjEndDate = false;
			// projEndDate is appended when it is set and no dated entry equals it; the loop stops
			// at the first equal date, so any match wins. Its zero value makes the days after the
			// last report up to the project end hidden zeros.
			for (SCurveDateAndValue v : getActualShortDataList() ) {
				if ( projEndDate != null &&  ! projEndDate.isEmpty() ) {
					if ( v != null && v.getDate() != null && !v.getDate().isEmpty() ) {
						if ( v.getDate().isEqual(projEndDate ) ) {
							isAddProjEndDate = false;
							break;
							
						} else {
							isAddProjEndDate = true;
						}
					}
				}
			}

			if ( isAddProjEndDate ) {
				calcData = new SCurveDateAndValue();
				calcData.setValue(0);
				calcData.setDate(projEndDate);
				getActualShortDataList().add(getActualShortDataList().size(), calcData);				
			}

			// add EndReportDate
			boolean isAddEndReportDate = false;
			// reportEndDate is appended only when every dated entry is before it, so the last
			// period reaches the end of the report; an entry on or after that date stops the loop.
			for (SCurveDateAndValue v : getActualShortDataList() ) {
				if ( v.getDate() != null && !v.getDate().isEmpty() ) {
					if ( !v.getDate().isOlder(reportEndDate) ) {
						isAddEndReportDate = false;
						break;
						
					} else {
						isAddEndReportDate = true;
					}
				}
			}

			if ( isAddEndReportDate ) {
				calcData = new SCurveDateAndValue();
				calcData.setValue(0);
				calcData.setDate(reportEndDate);
				getActualShortDataList().add(getActualShortDataList().size(), calcData);				
			}

			boolean isFirst = true;
			CtuDate calcStartDate = null;
			CtuDate calcEndDate = null;
			int days = 0;
			float value = 0f;
			
			try {
				calcDate = new CtuDate(firstDate.getYYYYMMDD());
				
				// Walks consecutive entries as periods. Each period runs from the day after the
				// previous entry's date through the current entry's date and takes the current
				// entry's value. The list must be in date order, since a period whose end is
				// before its start adds no days.
				for (SCurveDateAndValue v : getActualShortDataList() ) {
					if ( isFirst ) {
						// The first entry only sets where the first period ends; it adds no days
						// itself.
						calcEndDate = new CtuDate(v.getDate().getYYYYMMDD());
						isFirst = false;
						
					} else {
						calcStartDate = new CtuDate(calcEndDate.getYYYYMMDD());						
						calcStartDate.addDays(1);
						calcEndDate = new CtuDate(v.getDate().getYYYYMMDD());
						calcDate = new CtuDate(calcStartDate.getYYYYMMDD());
						// Calendar days in the period, inclusive, kept if the working-day count
						// throws.
						days = (int)calcStartDate.daysBetween(calcEndDate) + 1;
						
						try {
							days = calendarIF.computeWorkingDays(TMCalendarList, calcStartDate, calcEndDate, isUseWorkingDay);
						
						} catch ( Exception e) {
							// keep the calendar day count
						}

						// spread the value of this period over its days
						if ( days <= 0 ) {
							// A period with no working days spreads nothing instead of dividing by
							// zero.
							value = 0f;
						} else {
							value = (float) v.getValue() / days;
						}
						
						// Days past reportEndDate are not added, even when the period runs
						// further.
						while ( calcStartDate.isOlderOrEqual(calcDate)
								&& calcDate.isOlderOrEqual(calcEndDate)
								&& calcDate.isOlderOrEqual(reportEndDate) ) {

							calcData = new SCurveDateAndValue();
							calcData.setDate(calcDate);
							calcData.setValue(value);

							// A holiday keeps the period's share out of the list by being hidden
							// with 0. A zero share is hidden as well, so the zero-valued padding
							// periods never show.
							if ( isUseWorkingDay && calendarIF.isHoliday(allHolidays, calcDate) ) {
								calcData.setShow(false);
								calcData.setValue(0);
							} else {
								if ( value != 0f ) {
									calcData.setShow(true);
								} else {
									calcData.setShow(false);
								}
							}

							
							try {
								calcDate = new CtuDate(calcDate.getYYYYMMDD());
								calcDate.addDays(1);
							} catch (Exception e) {
								_cat.warn("parse exception: " + reportStartDate.getYYYYMMDD());
							}
							actualDataList.add(calcData);
						}
						
					}
				}
			} catch (Exception e) {
				// Any failure while spreading stops the fill at that point and keeps the days
				// already added.
				_cat.warn("exception: " + e.getMessage());
			}				

		}
	}

	
	/**
	 * remove all of days that are out of report start/end date
	 * @param reportStartDate
	 * @param reportEndDate
	 * @param interval
	 */
	public void removeDataByStartDateAndEndDate(CtuDate reportStartDate, CtuDate reportEndDate, int interval) {
		// Trims each list at both ends. From the front, it removes entries until one is in the
		// same interval as reportStartDate or on or after it. From the back, it removes entries
		// until one is in the same interval as reportEndDate or on or before it. The interval test
		// keeps whole periods: with months (interval 3) and a report start of 3/15, entries from
		// 3/1 stay, so groupData can still sum the full month. The basic list is trimmed only when
		// enabled.
		ListIterator it = null;
		SCurveDateAndValue v = null;
		
		it = getActualDataList().listIterator();
		while ( it.hasNext() ) {
			v = (SCurveDateAndValue) it.next();
			
			if ( isSameInterval(interval, reportStartDate, v.getDate()) 
					|| reportStartDate.isOlderOrEqual(v.getDate()) 
					  ) { // startDate <= v.date
				
				break;
			}

			// This is reached only for entries before the report period, so removal stops at the
			// first entry inside it and the middle of the list is never checked.
			it.remove();
		}

		// The back pass starts the list iterator at the end, so hasPrevious walks from the last
		// entry toward the front.
		it = getActualDataList().listIterator(getActualDataList().size());
		while ( it.hasPrevious() ) {
			v = (SCurveDateAndValue) it.previous();					

			if ( isSameInterval(interval, reportEndDate, v.getDate()) 
					|| v.getDate().isOlderOrEqual(reportEndDate)
					  ) { // v.date <= endDate

				break;
			}
			
			it.remove();
		}
		
		if ( isBasicEnable() ) {
			it = getBasicDataList().listIterator();
			while ( it.hasNext() ) {
				v = (SCurveDateAndValue) it.next();
				
				if ( isSameInterval(interval, reportStartDate, v.getDate()) 
						|| reportStartDate.isOlderOrEqual(v.getDate()) 
						  ) { // startDate <= v.date
					
					break;
				}

				it.remove();
			}

			it = getBasicDataList().listIterator(getBasicDataList().size());
			while ( it.hasPrevious() ) {
				v = (SCurveDateAndValue) it.previous();					

				if ( isSameInterval(interval, reportEndDate, v.getDate()) 
						|| v.getDate().isOlderOrEqual(reportEndDate)
						  ) { // v.date <= endDate

					break;
				}
				
				it.remove();
			}
		}
		
		it = getPlannedDataList().listIterator();
		while ( it.hasNext() ) {
			v = (SCurveDateAndValue) it.next();
			
			if ( isSameInterval(interval, reportStartDate, v.getDate()) 
					|| reportStartDate.isOlderOrEqual(v.getDate()) 
					  ) { // startDate <= v.date
				
				break;
			}

			it.remove();
		}

		it = getPlannedDataList().listIterator(getPlannedDataList().size());
		while ( it.hasPrevious() ) {
			v = (SCurveDateAndValue) it.previous();					

			if ( isSameInterval(interval, reportEndDate, v.getDate()) 
					|| v.getDate().isOlderOrEqual(reportEndDate)
					  ) { // v.date <= endDate

				break;
			}
			
			it.remove();
		}
	}

	/**
	 * group all days of the same interval into the first day of it
	 * (actual, basic and planned data lists)
	 * ex: d1(value=4), d2(of d1, value=3), d3(value=1) --> d1(value=8)
	 * @param interval
	 */
	public void groupData(int interval) {
		// Merges runs of consecutive entries into the first entry of each run, adding their values
		// and showing that entry if any member is shown. For intervals 2 to 5, a new run starts
		// when the week, month, quarter or year differs from the run's first entry. Example with
		// months: 3/30 (2), 3/31 (1), 4/1 (5) become 3/30 (3) and 4/1 (5). The merged entry keeps
		// its first day's date, which is what the label methods read.
		SCurveDateAndValue keepValue = null;
		boolean isFirstOne = true;
		Iterator it = null;
		
		it = getActualDataList().iterator();
		while ( it.hasNext() ) {
			SCurveDateAndValue v = (SCurveDateAndValue) it.next();
	
			if ( isFirstOne ) {
				keepValue = v;
				isFirstOne = false;
				
			} else {
				if ( interval == 2 ) {
					isFirstOne = ( keepValue.getDate().getWeek() != v.getDate().getWeek() );
					
				} else if ( interval == 3 ) {
					isFirstOne = ( keepValue.getDate().getMonth() != v.getDate().getMonth() );
					
				} else if ( interval == 4 ) {
					isFirstOne = ( keepValue.getDate().getQuarter() != v.getDate().getQuarter() );
					
				} else if ( interval == 5 ) {
					isFirstOne = ( keepValue.getDate().getYear() != v.getDate().getYear() );					
				}
				
				if ( ! isFirstOne ) {
					keepValue.setValue( keepValue.getValue() + v.getValue());

					if ( v.isShow() ) {
						keepValue.setShow(true);
					}
					
					// Removing through the iterator keeps the loop valid while the list shrinks.
					it.remove();
					
				} else {
					keepValue = v;
					isFirstOne = false;
				}
			}
		}
		
		if ( isBasicEnable() ) {
			// isFirstOne is reset for each list, so the first entry of each list starts a fresh
			// run.
			isFirstOne = true;
			it = getBasicDataList().iterator();
			while ( it.hasNext() ) {
				SCurveDateAndValue v = (SCurveDateAndValue) it.next();

				if ( isFirstOne ) {
					keepValue = v;
					isFirstOne = false;
					
				} else {
					if ( interval == 2 ) {
						isFirstOne = ( keepValue.getDate().getWeek() != v.getDate().getWeek() );
						
					} else if ( interval == 3 ) {
						isFirstOne = ( keepValue.getDate().getMonth() != v.getDate().getMonth() );
						
					} else if ( interval == 4 ) {
						isFirstOne = ( keepValue.getDate().getQuarter() != v.getDate().getQuarter() );
						
					} else if ( interval == 5 ) {
						isFirstOne = ( keepValue.getDate().getYear() != v.getDate().getYear() );					
					}

					if ( ! isFirstOne ) {
						keepValue.setValue( keepValue.getValue() + v.getValue());

						if ( v.isShow() ) {
							keepValue.setShow(true);
						}
						
						it.remove();
						
					} else {
						keepValue = v;
						isFirstOne = false;
					}
				}
			}
		}

		isFirstOne = true;
		it = getPlannedDataList().iterator();
		while ( it.hasNext() ) {
			SCurveDateAndValue v = (SCurveDateAndValue) it.next();

			if ( isFirstOne ) {
				keepValue = v;
				isFirstOne = false;
				
			} else {
				if ( interval == 2 ) {
					isFirstOne = ( keepValue.getDate().getWeek() != v.getDate().getWeek() );
					
				} else if ( interval == 3 ) {
					isFirstOne = ( keepValue.getDate().getMonth() != v.getDate().getMonth() );
					
				} else if ( interval == 4 ) {
					isFirstOne = ( keepValue.getDate().getQuarter() != v.getDate().getQuarter() );
					
				} else if ( interval == 5 ) {
					isFirstOne = ( keepValue.getDate().getYear() != v.getDate().getYear() );					
				}

				if ( ! isFirstOne ) {
					keepValue.setValue( keepValue.getValue() + v.getValue());
					
					if ( v.isShow() ) {
						keepValue.setShow(true);
					}
					
					it.remove();
					
				} else {
					keepValue = v;
					isFirstOne = false;
				}
			}
		}
		
	}

	/**
	 * accumulate the values of each data list; the planned values continue from
	 * the actual % completion
	 */
	public void cumulateData() {
		// Turns per-day increments into running totals. activeValue is read first, while the
		// actual list still holds increments. The planned running total starts at its first value
		// plus activeValue, so planned progress continues from where actual stops. Example: actual
		// 40 and planned increments 0, 10, 10 give 0, 50, 60, because the first entry keeps its
		// own value. Later entries become shown once an earlier entry was shown and they are on or
		// before the series' end date; no entry is hidden here.
		boolean isShow = false;
		boolean isFirst = true;
		float newValue = 0;
		float activeValue = getActivePercentCompletionByActiveData();

		// for plannedData
		for ( SCurveDateAndValue data : getPlannedDataList() ) {
			if ( data.isShow() ) {
				isShow = true;
			}
			
			if ( isFirst ) {
				newValue = data.getValue() + activeValue;
				isFirst = false;
				
			} else {
				newValue += data.getValue();
				data.setValue(newValue);
				
				// getPlannedEnd() is null-checked, so without a planned finish no planned entry is
				// switched on here.
				if ( getPlannedEnd() != null && data.getDate().isOlderOrEqual(getPlannedEnd()) && isShow ) {
					data.setShow(true);
				}
			}
		}

		// for actualData
		isFirst = true;
		newValue = 0;
		isShow = false;
		CtuDate deadline = null;
		int deadlineInt = 0;
		// The actual series is shown up to a deadline. That is actualEnd when the task has
		// finished; otherwise the status date when the task started on or before it; otherwise the
		// last shown entry's date. Example: started 3/2, status date 3/6, no finish, so running
		// totals are shown through 3/6.
		if ( getActualEnd() != null && !getActualEnd().isEmpty() ) {
			deadlineInt = getActualEnd().getYYYYMMDD();
			
		} else if ( getActualDataList().size() > 0 ) {
			
			if ( getActualStart() != null && getActualStart().isOlderOrEqual(getStatusDate()) ) {
				deadlineInt = getStatusDate().getYYYYMMDD();
				
			} else {
				for ( SCurveDateAndValue data : getActualDataList() ) {
					if ( data.isShow() ) {
						deadlineInt = data.getDate().getYYYYMMDD();
					}
				}
			}
		}
		
		try {
			deadline = new CtuDate(deadlineInt);
		} catch (Exception e) {
			// deadline stays null
		}
		
		// if deadline is null, then skip this part
		if ( deadline != null ) {
			// As for planned, the first entry keeps its value and later entries take the running
			// total. Hidden entries on or before the deadline are switched on once an earlier
			// entry was shown; entries already shown past the deadline stay shown.
			for ( SCurveDateAndValue data : getActualDataList() ) {
				if ( data.isShow() ) {
					isShow = true;
				}
				
				if ( isFirst ) {
					newValue = data.getValue();
					isFirst = false;
					
				} else {
					newValue += data.getValue();
					data.setValue(newValue);
					
					if ( data.getDate().isOlderOrEqual(deadline) && isShow ) {
						data.setShow(true);
					}
				}
			}
		}

		// Baseline totals start from the first value with no actual offset and are switched on
		// through baselineEnd.
		if ( isBasicEnable() ) {
			isShow = false;
			isFirst = true;
			newValue = 0;
			for ( SCurveDateAndValue data : getBasicDataList() ) {
				if ( data.isShow() ) {
					isShow = true;
				}
				
				if ( isFirst ) {
					newValue = data.getValue();
					isFirst = false;
					
				} else {
					newValue += data.getValue();
					data.setValue(newValue);
					
					if ( getBaselineEnd() != null && data.getDate().isOlderOrEqual(getBaselineEnd()) && isShow ) {
						data.setShow(true);
					}
				}
			}
		}
	}

	/**
	 * add the weighted values of another task on the same dates to this task
	 * and widen the start/end dates of this task
	 * @param data the task that will be merged to this task
	 */
	public void addData(
			SCurveTaskData data
			) {
		
		// Widens this task's dates to cover the other task: the earlier start and the later end
		// win, and a null date of this task takes the other task's date, which may itself be null.
		if ( getActualStart() == null ) {
			setActualStart(data.getActualStart());
			
		} else if ( data.getActualStart() != null && data.getActualStart().isOlder(getActualStart()) ) {
			setActualStart(data.getActualStart());
		}

		if ( getActualEnd() == null ) {
			setActualEnd(data.getActualEnd());

		} else if ( data.getActualEnd() != null && getActualEnd().isOlder(data.getActualEnd()) ) {
			setActualEnd(data.getActualEnd());
		}

		// Each series is merged only when this task has it enabled. Entries are matched by date
		// through a map of the other task's list, and dates the other task lacks are left
		// unchanged.
		if ( isActualEnable() ) {
			Map actualDataMap = data.getActualDataMap();
			
			for ( SCurveDateAndValue my : getActualDataList() ) {
				SCurveDateAndValue other = (SCurveDateAndValue) actualDataMap.get(my.getDateValue());

				if (other != null) {
					float value = 0f;
					
					// A zero totalWeight adds nothing instead of dividing by zero; the show flag
					// is still copied from the other entry.
					if (data.getTotalWeight() == 0) {
						value = my.getValue();

					} else {
						// The other task contributes its value scaled by its weight share.
						// Example: value 50, weight 2 and totalWeight 5 add 20. The expression is
						// evaluated left to right in floating point, so the division is not
						// truncated.
						value = my.getValue()
								+ other.getValue()
								* data.getWeight()
								/ data.getTotalWeight();
					}

					my.setValue(value);

					if (other.isShow()) {
						my.setShow(true);
					}
				}
			}
		}
		
		if ( getBaselineStart() == null ) {
			setBaselineStart(data.getBaselineStart());
			
		} else if ( data.getBaselineStart() != null && data.getBaselineStart().isOlder(getBaselineStart()) ) {
			setBaselineStart(data.getBaselineStart());
		}

		if ( getBaselineEnd() == null ) {
			setBaselineEnd(data.getBaselineEnd());

		} else if ( data.getBaselineEnd() != null && getBaselineEnd().isOlder(data.getBaselineEnd()) ) {
			setBaselineEnd(data.getBaselineEnd());
		}

		if ( isBasicEnable() ) {
			Map basicDataMap = data.getBasicDataMap();
			
			for ( SCurveDateAndValue my : getBasicDataList() ) {
				SCurveDateAndValue other = (SCurveDateAndValue) basicDataMap.get(my.getDateValue());

				if (other != null) {
					float value = 0f;
					
					if (data.getTotalWeight() == 0) {
						value = my.getValue();

					} else {
						value = my.getValue()
								+ other.getValue()
								* data.getWeight()
								/ data.getTotalWeight();
					}

					my.setValue(value);

					if (other.isShow()) {
						my.setShow(true);
					}
				}
			}
		}
		
		if ( getPlannedStart() == null ) {
			setPlannedStart(data.getPlannedStart());
			
		} else if ( data.getPlannedStart() != null && data.getPlannedStart().isOlder(getPlannedStart()) ) {
			setPlannedStart(data.getPlannedStart());
		}

		if ( getPlannedEnd() == null ) {
			setPlannedEnd(data.getPlannedEnd());

		} else if ( data.getPlannedEnd() != null && getPlannedEnd().isOlder(data.getPlannedEnd()) ) {
			setPlannedEnd(data.getPlannedEnd());
		}

		if ( isPlannedEnable() ) {
			Map plannedDataMap = data.getPlannedDataMap();
			
			for ( SCurveDateAndValue my : getPlannedDataList() ) {
				SCurveDateAndValue other = (SCurveDateAndValue) plannedDataMap.get(my.getDateValue());

				if (other != null) {
					float value = 0f;
					
					if (data.getTotalWeight() == 0) {
						value = my.getValue();

					} else {
						value = my.getValue()
								+ other.getValue()
								* data.getWeight()
								/ data.getTotalWeight();
					}

					my.setValue(value);

					if (other.isShow()) {
						my.setShow(true);
					}
				}
			}
		}
	}

	/** 
	 * generate Date List that will be displayed on the date row
	 * using .getActualDataList(), .getBasicDataList() or .getPlannedDataList() to generate this list
	 * @param interval <br>
	 * 1: day <br>
	 * 2: week <br>
	 * 3: month <br>
	 * 4: quarter <br>
	 * 5: year <br>
	 * @param yearMode 0 (A.D.), 1 (R.O.C.) <br>
	 */
	public void genDateList(int interval, int yearMode) {
		// Builds one label per entry of the list chosen as in setStatusIndexOfDataList, so the
		// labels line up with the values. yearMode 1 subtracts 1911 from the year, e.g. 2024
		// becomes 113. The formats are: day "3/15", with the year glued in front on January 1
		// ("20241/1"); week "W12 3/18", with a year in front for week 1; month "2024/3"; quarter
		// "2024/Q1"; year "2024". Other intervals give empty labels.
		List<SCurveDateAndValue> copy = null;
		List<String> result = new ArrayList<String>();
		
		if ( isActualEnable() ) {
			copy = getActualDataList();
			
		} else if ( isBasicEnable() ) {
			copy = getBasicDataList();
			
		} else {
			copy = getPlannedDataList();
		}
		
		for (SCurveDateAndValue v : copy ) {
			String d = "";
			
			if ( interval == 1 ) {
				if ( v.getDate().getDay() == 1
						&& v.getDate().getMonth() == 1 ) { // first day of a year, then show the year

					if ( yearMode == 0 ) {
						d = v.getDate().getYear() + "";
						
					} else if ( yearMode == 1 ) {
						d = (v.getDate().getYear() - 1911) + "";						
					}
				}
				d += v.getDate().getMonth() + "/" + v.getDate().getDay();

			} else if ( interval == 2 ) {
				// Example: a week-1 entry dated 2024-12-30 is labelled 2025, the year of
				// 2025-01-06.
				if ( v.getDate().getWeek() == 1 ) {
					// week 1 may start in the previous year, so take the year a week later
					CtuDate t = null;
					try {
						t = new CtuDate(v.getDate().getYYYYMMDD());
						t.addDays(7);
					} catch ( Exception e ) {
						// t stays null
					}
					
					if ( yearMode == 0 ) {
						if ( t != null ) {
							d = t.getYear() + "";
						}

					} else if ( yearMode == 1 ) {
						if ( t != null ) {
							d = (t.getYear() - 1911) + "";
						}
					}
				}
				
				d += "W" + v.getDate().getWeek()
					+ " "
					+ v.getDate().getMonth() + "/" + v.getDate().getDay();

			} else if ( interval == 3 ) {
				if ( yearMode == 0 ) {
					d = v.getDate().getYear() + "/" + v.getDate().getMonth();
					
				} else if ( yearMode == 1 ) {
					d = (v.getDate().getYear() - 1911) + "/" + v.getDate().getMonth();					
				}

			} else if ( interval == 4 ) {
				if ( yearMode == 0 ) {					
					d = v.getDate().getYear() + "/Q" + v.getDate().getQuarter();
					
				} else if ( yearMode == 1 ) {					
					d = (v.getDate().getYear() - 1911) + "/Q" + v.getDate().getQuarter();
				}

			} else if ( interval == 5 ) {
				if ( yearMode == 0 ) {
					d = v.getDate().getYear() + "";
					
				} else if ( yearMode == 1 ) {
					d = (v.getDate().getYear() - 1911) + "";
				}

			}

			result.add(d);
		}
		
		setDateList(result);
	}
	
	/** 
	 * generate Date List that will be displayed under the year row
	 * using .getActualDataList(), .getBasicDataList() or .getPlannedDataList() to generate this list
	 * @param interval <br>
	 * 1: day <br>
	 * 2: week <br>
	 * 3: month <br>
	 * 4: quarter <br>
	 * 5: year <br>
	 * @param yearMode 0 (A.D.), 1 (R.O.C.) <br>
	 */
	public void genDateYearColSpanList(int interval, int yearMode) {
		// Builds the same labels without the year, for a row under a year header: "3/15", "W12
		// 3/18", "3", "Q1". Only the year interval keeps the year, shifted by 1911 in mode 1.
		List<SCurveDateAndValue> copy = null;
		List<String> result = new ArrayList<String>();
		
		if ( isActualEnable() ) {
			copy = getActualDataList();
			
		} else if ( isBasicEnable() ) {
			copy = getBasicDataList();
			
		} else {
			copy = getPlannedDataList();
		}
		
		for (SCurveDateAndValue v : copy ) {
			String d = "";
			
			if ( interval == 1 ) {
				d = v.getDate().getMonth() + "/" + v.getDate().getDay();
				
			} else if ( interval == 2 ) {
				d = "W" + v.getDate().getWeek() + " " + v.getDate().getMonth()
						+ "/" + v.getDate().getDay();
				
			} else if ( interval == 3 ) {
				d = v.getDate().getMonth() + "";
				
			} else if ( interval == 4 ) {
				d = "Q" + v.getDate().getQuarter();
				
			} else if ( interval == 5 ) {
				if ( yearMode == 0 ) {
					d = v.getDate().getYear() + "";
					
				} else if ( yearMode == 1 ) {
					d = (v.getDate().getYear() - 1911) + "";
				}
			}			

			result.add(d);
		}
		
		setDateYearColSpanList(result);
	}

	/**
	 * generate the column span ("year,count") of each year
	 * (using .getActualDataList(), .getBasicDataList() or .getPlannedDataList())
	 * @param yearMode 0:A.D, 1:R.O.C
	 */
	public void genYearColSpanList(int yearMode) {
		// Counts how many consecutive entries fall in each year, giving "year,count" pairs for
		// header column spans. Example: three 2023 entries followed by two 2024 entries give
		// "2023,3" and "2024,2", or "112,3" and "113,2" in mode 1. The last pair is added after
		// the loop. A year that returns after another year starts a new pair.
		List<SCurveDateAndValue> copy = null;
		List<String> result = new ArrayList<String>();
		
		if ( isActualEnable() ) {
			copy = getActualDataList();
			
		} else if ( isBasicEnable() ) {
			copy = getBasicDataList();
			
		} else {
			copy = getPlannedDataList();
		}
		
		int year = 0;
		int counter = 1;
		boolean isFirst = true;
		
		for (SCurveDateAndValue v : copy ) {
			// year starts at 0, so the first entry always looks like a new year; isFirst stops a
			// pair from being written for that starting value.
			if (year != v.getDate().getYear() ) {
				if ( isFirst ) {
					isFirst = false;
					
				} else {					
					if ( yearMode == 0 ) {
						result.add(year + "," + counter);
						
					} else if ( yearMode == 1 ) {
						result.add((year-1911) + "," + counter);						
					}
					counter = 1;
				}
				year = v.getDate().getYear();
				
			} else {
				counter++;
			}
		}
		
		if ( yearMode == 0 ) {
			result.add(year + "," + counter);
			
		} else if ( yearMode == 1 ) {
			result.add((year-1911) + "," + counter);						
		}
		
		setYearColSpanList(result);
	}

	/**
	 * if having UDA, then mark all SCurveDateAndValue of the data lists as aggregated
	 */
	public void setAggrData() {
		
		// Entries are marked only when udaSet is non-zero. Null entries are skipped, and the basic
		// list is marked only when enabled.
		if ( getUdaSet() != 0 ) {
			
			for (SCurveDateAndValue d : getActualDataList() ) {
				if ( d != null ) {
					d.setAggr(true);
				}
			}

			if ( isBasicEnable() ) {
				for (SCurveDateAndValue d : getBasicDataList() ) {
					if ( d != null ) {
						d.setAggr(true);
					}
				}
			}
			
			for (SCurveDateAndValue d : getPlannedDataList() ) {
				if ( d != null ) {
					d.setAggr(true);
				}
			}			
		}
	}

	/**
	 * Uses the same period tests as setStatusIndexOfDataList: week, month and quarter also compare
	 * the year, so week 12 of two different years does not match. An unknown interval gives false,
	 * which leaves removeDataByStartDateAndEndDate with plain date comparison.
	 */
	private boolean isSameInterval(int interval, CtuDate d1, CtuDate d2) {
		boolean result = false;
		
		if ( interval == 1 ) {
			result = (d1.isEqual(d2));
			
		} else if ( interval == 2 ) {
			result =  ( (d1.getYear() == d2.getYear()) 
					&& (d1.getWeek() == d2.getWeek()) );
			
		} else if ( interval == 3 ) {
			result =  ( (d1.getYear() == d2.getYear()) 
					&& (d1.getMonth() == d2.getMonth()) );
			
		} else if ( interval == 4 ) {
			result =  ( (d1.getYear() == d2.getYear()) 
					&& (d1.getQuarter() == d2.getQuarter()) );
			
		} else if ( interval == 5 ) {
			result =  ( d1.getYear() == d2.getYear() );
		}
		
		return result;
	}
	
	/**
	 * get ActualDataMap (keyed by yyyymmdd)
	 */
	private Map<Integer, SCurveDateAndValue> getActualDataMap() {
		// A duplicate date keeps the last entry. The values are the list's own entry objects, so
		// changes made through the map change the list.
		Map<Integer, SCurveDateAndValue> result = new HashMap<Integer, SCurveDateAndValue>();

		for (SCurveDateAndValue v : getActualDataList() ) {
			result.put(v.getDate().getYYYYMMDD(), v);
		}

		return result;
	}

	/**
	 * get BasicDataMap (keyed by yyyymmdd)
	 */
	private Map<Integer, SCurveDateAndValue> getBasicDataMap() {
		// Same construction as getActualDataMap, for the baseline list.
		Map<Integer, SCurveDateAndValue> result = new HashMap<Integer, SCurveDateAndValue>();

		for (SCurveDateAndValue v : getBasicDataList() ) {
			result.put(v.getDate().getYYYYMMDD(), v);
		}

		return result;
	}

	/**
	 * get PlannedDataMap (keyed by yyyymmdd)
	 */
	private Map<Integer, SCurveDateAndValue> getPlannedDataMap() {
		// Same construction as getActualDataMap, for the planned list.
		Map<Integer, SCurveDateAndValue> result = new HashMap<Integer, SCurveDateAndValue>();

		for (SCurveDateAndValue v : getPlannedDataList() ) {
			result.put(v.getDate().getYYYYMMDD(), v);
		}

		return result;
	}
	
	/**
	 * Cuts the hidden runs off both ends of each list, so only the span from the first to the last
	 * shown entry remains, and records what was cut. Example: days 3/1–3/10 with 3/3–3/7 shown
	 * leave 5 entries, a start count of 2 from 3/1 and a finish count of 3 from 3/8. Hidden
	 * entries inside the span stay. When nothing is shown, the front pass removes everything and
	 * the finish count stays 0.
	 */
	public void zip() {
		int zipDays = 0;
		CtuDate zipDate = null;
		
		// handle actualDataList
		ListIterator it = getActualDataList().listIterator();
		while ( it.hasNext() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.next();
			if ( aData.isShow() ) {
				break;
			}
			// Only the first removed entry's date is kept; the front padding restarts there.
			if ( zipDate == null ) {
				try {
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
				} catch (Exception e){
					// Ignore
				}
			}
			zipDays++;
			it.remove();
		}
		setZipActualStartDays(zipDays);
		setZipActualStartDate(zipDate);

		zipDays = 0;
		zipDate = null;
		it = getActualDataList().listIterator(getActualDataList().size());
		while ( it.hasPrevious() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.previous();
			if ( ! aData.isShow() ) {
				zipDays++;
				it.remove();
			} else {
				try {
					// The finish date is the day after the last shown entry, which is the first
					// removed date, so the back padding restarts there.
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
					zipDate.addDays(1);
				} catch (Exception e){
					// Ignore
				}
				
				break;
			}
		}
		setZipActualFinishDays(zipDays);
		setZipActualFinishDate(zipDate);

		// handle basicDataList
		zipDays = 0;
		zipDate = null;
		// The basic list is zipped whether or not it is enabled; when it holds nothing, both
		// counts stay 0.
		it = getBasicDataList().listIterator();
		while ( it.hasNext() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.next();
			if ( aData.isShow() ) {
				break;
			}
			if ( zipDate == null ) {
				try {
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
				} catch (Exception e){
					// Ignore
				}
			}
			zipDays++;
			it.remove();
		}
		setZipBasicStartDays(zipDays);
		setZipBasicStartDate(zipDate);

		zipDays = 0;
		zipDate = null;
		it = getBasicDataList().listIterator(getBasicDataList().size());
		while ( it.hasPrevious() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.previous();
			if ( ! aData.isShow() ) {
				zipDays++;
				it.remove();
			} else {
				try {
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
					zipDate.addDays(1);
				} catch (Exception e){
					// Ignore
				}
				
				break;
			}
		}
		setZipBasicFinishDays(zipDays);
		setZipBasicFinishDate(zipDate);

		// handle plannedDataList
		zipDays = 0;
		zipDate = null;
		it = getPlannedDataList().listIterator();
		while ( it.hasNext() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.next();
			if ( aData.isShow() ) {
				break;
			}
			if ( zipDate == null ) {
				try {
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
				} catch (Exception e){
					// Ignore
				}
			}
			zipDays++;
			it.remove();
		}
		setZipPlannedStartDays(zipDays);
		setZipPlannedStartDate(zipDate);

		zipDays = 0;
		zipDate = null;
		it = getPlannedDataList().listIterator(getPlannedDataList().size());
		while ( it.hasPrevious() ) {
			SCurveDateAndValue aData = (SCurveDateAndValue) it.previous();
			if ( ! aData.isShow() ) {
				zipDays++;
				it.remove();
			} else {
				try {
					zipDate = new CtuDate(aData.getDate().getYYYYMMDD());
					zipDate.addDays(1);
				} catch (Exception e){
					// Ignore
				}
				
				break;
			}
		}
		setZipPlannedFinishDays(zipDays);
		setZipPlannedFinishDate(zipDate);
	}
}
