/*
 * Builds per-task S-curve series for a report by running a fixed pipeline over the shared result
 * list, which every step reads and most steps filter or update in place. The pipeline sets the
 * status date, finds the first date and holidays, and sums sibling weights. It then trims to the
 * starting-point subtree and builds series for tasks whose udaSet is 0, with empty series for the
 * rest. Children are rolled into parents from the deepest level up, values are optionally
 * cumulated, and the list is trimmed to the report window and depth. Headers and formatting values
 * are set last, since they depend on the already filtered list.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.CalendarIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Autowiring by type fills app and calendarIF, which the constructor never receives; init and
 * calcAllTasksData depend on that injection.
 */
@Configurable(autowire=Autowire.BY_TYPE)
public class SCurveManager {
	private static Logger _cat = LoggerFactory.getLogger(SCurveManager.class);
	private List<SCurveTaskData> result;

	private CtuDate projStartDate;

	private CtuDate projEndDate;

	private CtuDate reportStartDate;

	private CtuDate reportEndDate;

	private CtuDate statusDate;
	
	private CtuDate firstDate;

	private int startingPoint;

	private int wbsDepth;

	private int interval;
	
	private int type;

	@Autowired
	private Application app;
	
	@Autowired
	private CalendarIF calendarIF;
	
	private boolean isUseWorkingDay;

	private List<TMCalendar> TMCalendarList;
	
	private List<CtuDate> allHolidays;
	
	private int yearMode;
	
	
	/**
	 * Every field is reset before the arguments are copied in; allHolidays starts as an empty
	 * list, so a failed holiday lookup leaves it empty rather than null.
	 */
	public SCurveManager(List<SCurveTaskData> result, CtuDate projStartDate,
			CtuDate projEndDate, CtuDate reportStartDate, 
			CtuDate reportEndDate, CtuDate statusDate, int startingPoint,
			int wbsDepth, int interval, int type,
			boolean isUseWorkingDay, List<TMCalendar> TMCalendarList,
			int yearMode) {
		super();
		this.result = null;
		this.projStartDate = null;
		this.projEndDate = null;
		this.reportStartDate = null;
		this.reportEndDate = null;
		this.statusDate = null;
		this.firstDate = null;
		this.startingPoint = 0;
		this.wbsDepth = 0;
		this.interval = 0;
		this.type = 0;
		this.app = null;
		this.isUseWorkingDay = false;
		this.TMCalendarList = null;
		this.allHolidays = new ArrayList<CtuDate>();
		this.yearMode = 0;

		this.result = result;
		this.projStartDate = projStartDate;
		this.projEndDate = projEndDate;
		this.reportStartDate = reportStartDate;
		this.reportEndDate = reportEndDate;
		this.statusDate = statusDate;
		this.startingPoint = startingPoint;
		this.wbsDepth = wbsDepth;
		this.interval = interval;
		this.type = type;
		this.isUseWorkingDay = isUseWorkingDay;
		this.TMCalendarList = TMCalendarList;
		this.yearMode = yearMode;
	}

	/**
	 * Step order matters: parent rollup needs the child series built first, and headers and
	 * formatting must see the final filtered list.
	 */
	public void execute() {
		init();

		calcTotalWeight();

		removeDataByStartingPoint();

		calcAllTasksData();

		// caculate data of parents relaying on data lists of the tasks
		calcAllParentsData();
		
		// for cumulate type
		cumulateData();

		// remove result which not in [reportStartDate, reportEndDate]
		removeDataByStartDateAndEndDate();
		
		// remove result which not in level
		removeDataByLevel();
		
		// 计算日期头的Map<年,所跨列数>、List<年>、List<日>
		calcDateHeader();

		// set some value to assistant calulate formate easy
		calcFormate();
		
		zip();
	}

	public List<SCurveTaskData> getResult() {
		return result;
	}

	public void setResult(List<SCurveTaskData> result) {
		this.result = result;
	}

	private void init() {
		for(SCurveTaskData d : this.getResult()) {
			d.setStatusDate(this.statusDate);
		}
		
		// firstDate is the earlier of reportStartDate and projStartDate, or whichever one is
		// non-null; if both are null it stays null.
		try {
			if(reportStartDate!=null && projStartDate != null) {
				if(reportStartDate.isOlder(projStartDate))
					firstDate = new CtuDate(reportStartDate.getYYYYMMDD());
				else
					firstDate = new CtuDate(projStartDate.getYYYYMMDD());
			}else{
				if(reportStartDate != null)
					firstDate = new CtuDate(reportStartDate.getYYYYMMDD());
				else if(projStartDate != null)
					firstDate = new CtuDate(projStartDate.toYYYYMMDD());
			}
		}catch(Exception ex) {
			_cat.warn("first date is null with exception");
		}
		
		// If firstDate is null, daysBetween throws, the warning is logged and allHolidays stays
		// empty; the +1 counts both ends, so equal dates give 1 day.
		try {
	    	int reportDays = firstDate.daysBetween(this.reportEndDate) + 1;	    	
	    	allHolidays = this.calendarIF.computeTMCalendarList(this.TMCalendarList, firstDate, reportDays);
		}catch(Exception ex) {
			_cat.warn("get holidays failed");
		}
	}
	
	/**
	 * The first loop seeds each parent key with 0 so the Integer cast below never unboxes null;
	 * two siblings of weights 2 and 3 both end up with totalWeight 5.
	 */
	private void calcTotalWeight() {
		Map map = new HashMap();
		for(SCurveTaskData data : this.getResult()) {
			map.put(data.getParentObjKey(), 0);
		}
		int weight = 0;
		for(SCurveTaskData data : this.getResult()) {
			weight = (Integer) map.get(data.getParentObjKey());
			weight = weight + data.getWeight();
			map.put(data.getParentObjKey(), weight);
		}
		int totalWeight = 0;
		for(SCurveTaskData data : this.getResult()) {
			totalWeight = (Integer)map.get(data.getParentObjKey());
			data.setTotalWeight(totalWeight);
		}
	}
	
	/**
	 * Levels are walked from deepest to 0, so a level-2 child is added into its level-1 parent
	 * before that parent is added into its level-0 parent; a child whose parent is not in the list
	 * is skipped.
	 */
	private void calcParentData() {
		int maxLevel = 0;
		for(SCurveTaskData aData : this.getResult()) {
			if(aData.getLevel()>maxLevel) {
				maxLevel = aData.getLevel();
			}
		}
		
		Map levelMap = this.getResultMapByLevel();
		List levelDataList = null;

		Map parentMap = this.getResultMapByParentObjKey();
		SCurveTaskData parentData = null;
		for(; 0<=maxLevel; maxLevel--) {
			levelDataList = (List) levelMap.get(maxLevel);
			if(levelDataList != null) {
				for(SCurveTaskData childData : (List<SCurveTaskData>)levelDataList) {
					parentData = (SCurveTaskData) parentMap.get(childData.getParentObjKey()); 
					if(parentData != null) {
						parentData.addData(childData);
					}
				}
			}
		}

	}
	
	/**
	 * Tasks are grouped per level in their list order.
	 */
	private Map<Integer, List<SCurveTaskData>> getResultMapByLevel() {
		Map result = new HashMap(); 
		List aData = null;
		for(SCurveTaskData d : this.getResult()) {
			aData = (List) result.get(d.getLevel());
			if(aData == null) {
				aData = new ArrayList<SCurveTaskData>();
				result.put(d.getLevel(), aData);
			}
			aData.add(d);
		}
		return result;
	}
	
	/**
	 * Keyed by each task's own objKey so a child's parentObjKey looks up its parent; with
	 * duplicate objKeys the later task wins.
	 */
	private Map<Integer, SCurveTaskData> getResultMapByParentObjKey() {
		Map result = new HashMap(); 
		for(SCurveTaskData d : this.getResult()) {
			result.put(d.getObjKey(), d);
		}
		return result;
	}
	
	private void removeDataByStartDateAndEndDate() {
		for(SCurveTaskData aData : this.getResult()) {
			aData.removeDataByStartDateAndEndDate(this.reportStartDate, this.reportEndDate, this.interval);
		}
	}
	
	/**
	 * The list is assumed to be in tree order. Tasks before the starting task are dropped, and
	 * deeper tasks that follow it are kept. The first later task at the same or a shallower level
	 * clears isChild, which never resets, so it and all later tasks are removed. If no objKey
	 * matches, every task is removed; 0 means no trimming.
	 */
	private void removeDataByStartingPoint() {
		if(this.startingPoint != 0) {
			boolean isFindMatch = false;
			boolean isChild = true;			
			int startingPointLevel = 0;			
			SCurveTaskData d = null;
			for(Iterator<SCurveTaskData> it = this.getResult().iterator(); it.hasNext(); ) {
				d = it.next();
				if(isFindMatch == false) {
					if(d.getObjKey() == this.startingPoint) {
						isFindMatch = true;
						startingPointLevel = d.getLevel();
					}else {
						it.remove();
					}
				}else {
					if(d.getLevel()>startingPointLevel) {
						//do nothing
					}else {
						isChild = false;
					}

					if(isChild == false) {
						it.remove();
					}
				
				}

			}
		}
	}

	/**
	 * -1 keeps every level; otherwise the first remaining task's level is the root, so root 1 with
	 * depth 2 removes levels above 3.
	 */
	private void removeDataByLevel() {
		if(this.wbsDepth != -1) {
			int rootLevel =0;
			int wantLevel = 0;
			SCurveTaskData data = null;
			if(this.getResult().size()>0) {
				data = this.getResult().get(0);
				rootLevel = data.getLevel();
			}
			
			wantLevel =  rootLevel + this.wbsDepth;

			for(Iterator<SCurveTaskData> it = this.getResult().iterator(); it.hasNext(); ) {
				SCurveTaskData d = it.next();
				if(d.getLevel() > wantLevel){
					it.remove();
				}
			}
		}
	}

	/**
	 * Runs before the report-window trim, so running totals include periods before
	 * reportStartDate.
	 */
	private void cumulateData() {
		if(this.type == 2) {//cumulate
			for(SCurveTaskData data : this.getResult()) {
				data.cumulateData();
			}
		}
	}
	
	/**
	 * Date and year header lists are generated only on tasks at indexes 0, 50, 100 and so on.
	 */
	private void calcDateHeader(){
		int i = 0;
		for(SCurveTaskData data : this.getResult()) {
			if(i%50==0){
				data.genDateList(interval, this.yearMode);
				data.genDateYearColSpanList(interval, this.yearMode);
				data.genYearColSpanList(this.yearMode);
			}
			i++;
		}

	}
	
	/**
	 * For levels 1 to 4, a level-2 task gets frontLevel 1 and backLevel 2; on an empty list
	 * rootLevel stays MAX_VALUE but nothing is set.
	 */
	private void calcFormate() {
		int rootLevel = Integer.MAX_VALUE; 
		int maxLevel = 0;
		for(SCurveTaskData data : this.getResult()) {
			if(data.getLevel() < rootLevel) {
				rootLevel = data.getLevel();
			}
			if(data.getLevel() > maxLevel) {
				maxLevel = data.getLevel();
			}
		}
		
		for(SCurveTaskData data : this.getResult()) {
			data.setRootLevel(rootLevel);
			data.setMaxLevel(maxLevel);
			data.setFrontLevel(data.getLevel() - rootLevel);
			data.setBackLevel(maxLevel - data.getLevel());
			data.setStatusDate(statusDate);
			data.setStatusIndexOfDataList(interval);
			data.setAggrData();
		}
	}
	
	/**
	 * Only tasks with udaSet 0 get computed series; an interval of 1 keeps the raw series, and any
	 * other interval groups them.
	 */
	private void calcAllTasksData() {
		for(SCurveTaskData data : this.getResult()) {
			if(data.getUdaSet() == 0 ) {
				data.createDataList(projStartDate,
						projEndDate,
						reportStartDate,
						reportEndDate,
						this.app,
						this.isUseWorkingDay,
						this.TMCalendarList,
						this.firstDate,
						this.allHolidays);
				if(this.interval != 1) {
					data.groupData(this.interval);
				}
			}
		}
	}
	
	/**
	 * The remaining tasks get empty series over the report range, grouped with the same interval,
	 * before calcParentData adds their children into them.
	 */
	private void calcAllParentsData() {
		for(SCurveTaskData data : this.getResult()) {
			if(data.getUdaSet() != 0 ) {
				data.createEmptyDataList(this.reportStartDate, this.reportEndDate, this.firstDate);
				if(this.interval != 1) {
					data.groupData(this.interval);
				}
			}
		}
		calcParentData();
	}
	
	/**
	 * Zipping is the last step, after every header and formatting value has been set.
	 */
	private void zip() {
		for(SCurveTaskData d : this.getResult()) {
			d.zip();
		}
	}

}
