/*
 * Keeps per-task schedule statistics up to date and turns them into summaries for project and
 * personal overview pages. updateTaskTraceToStatistics derives planned value, earned value, a
 * project state code and a worker (due-date) state code from a task's planned and actual dates,
 * then writes them through StatisticsDao. The load and calc methods read those rows back, group
 * them by project, and either count them by code or render an HTML bar of coloured images per
 * project. The user-facing show and find methods first group the user's rows per joined project
 * through the getProjObjKeyM2... helpers, then count or filter them; -1 means any project or any
 * status. The SPI and CPI setting updates evict the cached company or project object after
 * writing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.db.DBUtil;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed singleton whose only fields are injected collaborators and a static logger, so no
 * call leaves state behind in the bean.
 */
@Service
public class StatisticsIFImpl implements StatisticsIF {

	private static Logger _cat = LoggerFactory.getLogger(StatisticsIFImpl.class);
	
	@Autowired
	private Application _app;

	@Autowired
	private DataSource tmDB;

	@Autowired
	private StatisticsDaoIF StatisticsDao;

	@Autowired
    private TaskDaoIF TaskDao;

	@Autowired
    private DBUtil dbUtil; 
	
	@Autowired
	private DomainIF domainIF = null;
	@Autowired
    private CompanyIF companyIF;	
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
    private ObjIF objIF = null;	
	@Autowired
	private ProjectIF projectIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private UdaIF udaIF;
	@Autowired 
	private WorkItemDaoIF workItemDao;
    	
	/**
	 * No start-up work; the lifecycle hooks are empty.
	 */
	@Override
	public void start() {
	}

	/**
	 * No shutdown work either.
	 */
	@Override
	public void stop() {
	}

	@Override
	public List<TaskTrace> loadTaskTracesByProj(Company company,int projObjKey) {
		int companyKey = company.getCompanyKey();
		return StatisticsDao.loadAllTaskTracesByProj(companyKey, projObjKey);
	}

	@Override
	public List<TaskStatistics> loadTaskStatisticsByProjAndState(Company company,int projObjKey, int state) {
		// Delegates with includesParent false, which selects the loadAllSubTask... query rather
		// than the loadAllTask... one.
		return loadTaskStatisticsByProjAndState(company, projObjKey, state, false);
	}

	@Override
	public List<TaskStatistics> loadTaskStatisticsByProjAndState(Company company, int projObjKey, int state, boolean includesParent) {
		// Raw List so that the rows of a second query can be appended below.
		List taskStatistics = null;
		int companyKey = company.getCompanyKey();
		// includesParent picks which of the two DAO queries runs; both take the same company,
		// project and state arguments.
		if(includesParent){
			taskStatistics = StatisticsDao.loadAllTaskStatisticsByProjAndState(companyKey,projObjKey,state);
		}else{
			taskStatistics = StatisticsDao.loadAllSubTaskStatisticsByProjAndState(companyKey,projObjKey,state);
		}
		
		// A request for state 0 also appends the rows stored with state 5 from the same query
		// family, so callers asking for 0 get both codes. Appending needs the list returned by the
		// DAO to be mutable.
		if (state == 0) {
			if(includesParent){
				List completedMiles = 
					StatisticsDao.loadAllTaskStatisticsByProjAndState(companyKey,
							projObjKey, 5);
				taskStatistics.addAll(completedMiles);
			}else{
				List completedTasks = 
					StatisticsDao.loadAllSubTaskStatisticsByProjAndState(companyKey,
							projObjKey, 5);
				taskStatistics.addAll(completedTasks);
			}
		}
		return taskStatistics;		
	}
	
	/**
	 * Company-wide sub-task query with no project or state filter.
	 */
	List<TaskStatistics> loadAllTaskStatistics(int companyKey){
		return StatisticsDao.loadAllSubTaskStatistics(companyKey);
	}
	
	@Override
	public List<TaskStatistics> loadTaskStatisticsByProj(Company company,int projObjKey) {
		// Same delegation as above: includesParent false.
		return loadTaskStatisticsByProj(company, projObjKey, false);
	}

	@Override
	public List<TaskStatistics> loadTaskStatisticsByProj(Company company,int projObjKey, boolean includesParent) {
		List taskStatistics = null;
		int companyKey = company.getCompanyKey();
		// includesParent again selects the query; the result is returned as the DAO gives it.
		if(includesParent){
			taskStatistics = StatisticsDao.loadAllTaskStatisticsByProj(companyKey,projObjKey);
		}else{
			taskStatistics = StatisticsDao.loadAllSubTaskStatisticsByProj(companyKey,projObjKey);
		}
		
		return taskStatistics;		
	}

	@Override
	public List<TaskStatistics> loadTaskStatisticsByUser(Company company,int userKey) {
		// Delegates with includesParent false; the per-user grouping helpers below rely on this
		// variant.
		return loadTaskStatisticsByUser(company, userKey, false);
	}

	@Override
	public List<TaskStatistics> loadTaskStatisticsByUser(Company company,int userKey, boolean includesParent) {
		int companyKey = company.getCompanyKey();
		List taskStatistics = null;
		if(includesParent){
			taskStatistics = StatisticsDao.loadAllTaskStatisticsByUser(companyKey,userKey);
		}else{
			taskStatistics = StatisticsDao.loadAllSubTaskStatisticsByUser(companyKey,userKey);
		}
		return taskStatistics;	
	}

	/**
	 * Returns the DAO rows for the user's work items unchanged; grouping happens in
	 * getProjObjKeyM2WorkItemStatisticsListByUser.
	 */
	public List<MyWorkItem> loadWorkItemStatisticsByUser(Company company,int userKey) {
		int companyKey = company.getCompanyKey();
		List workItemStatisticsList = null;
		workItemStatisticsList = StatisticsDao.loadAllWorkitemStatisticsByUser(companyKey, userKey);
		return workItemStatisticsList;	
	}

	@Override
	@Transactional	
	public void createTaskStatistics(Company company,
						int projObjKey,
						int taskObjKey,
						int taskOwnerKey,
						int statisticsState, 
						int workerState,
						float pv,
						float ev,
						float ac,
						float sp,
						float pp,
						String isParentTaskFlag) {
		
		// Only the company key is taken from the company object; the flag is stored as given, and
		// updateTaskTraceToStatistics always passes "N".
		int companyKey = company.getCompanyKey();
		StatisticsDao.createTaskStatistics(companyKey, projObjKey, taskObjKey, taskOwnerKey, statisticsState, workerState, pv, ev, ac, sp, pp, isParentTaskFlag);

	}

	@Override
	@Transactional	
	public void updateTaskStatistics(Company company, 
						int projObjKey, 
						int taskObjKey,
						int taskOwnerKey, 
						int statisticsState, 
						int workerState,
						float pv,
						float ev,
						float ac,
						float sp,
						float pp) {
		int companyKey = company.getCompanyKey();
		// Same values as the create path minus the parent flag; updateTaskTraceToStatistics uses
		// this when isCreate is false.
		StatisticsDao.updateTaskStatistics(companyKey, projObjKey, taskObjKey, taskOwnerKey, statisticsState, workerState, pv, ev, ac, sp, pp);
	}

	@Override
	public Optional<TaskTrace> getTaskTrace (int companyKey, int projObjKey, int taskObjKey)
	{
		// The DAO reports a missing trace by throwing EmptyResultDataAccessException, which is
		// turned into an empty Optional; every other exception propagates.
		try {
			return Optional.of(StatisticsDao.loadTaskTrace (companyKey, projObjKey, taskObjKey));
		} catch (EmptyResultDataAccessException e) {
			return Optional.empty ();
		}
	}

	@Override
	@Transactional	
	public void updateTaskOwnerToStatistics(int taskObjKey, int newOwnerKey) {
		// Changes only the owner key stored for the task's statistics; no company key is passed.
		StatisticsDao.updateTaskOwner(taskObjKey, newOwnerKey);
	}

	@Override
	@Transactional	
	public void updateTaskTraceToStatistics(Company company, ProjectBase projBase, TaskTrace trace, boolean isCreate) throws ServerException {
        
	    // Stays null when the lookup below finds no row; that case is then handled like an
	    // archived task.
	    TaskBase taskBase = null;
	    
        try{
        	taskBase = taskIF.getTaskBase(company.getCompanyKey(), trace.getTaskObjKey());
		}catch(EmptyResultDataAccessException e){
		}
		
	    // Archived tasks, tasks under an archived parent and tasks that no longer exist lose their
	    // statistics row, and nothing else runs for them.
	    if(taskBase != null && (taskBase.isArchived() || taskBase.isParentArchived())){
	    	deleteTaskStatistic(trace.getTaskObjKey());
	    	return;
	    }else if(taskBase == null){
	    	deleteTaskStatistic(trace.getTaskObjKey());
	    	return;
	    }
	    
		// Projects that do not use the old SPI formula keep no per-task statistics here; the
		// cleanup above still runs for them.
		if (!projBase.computeSpiByOldFormula())
		{
			return;
		}
		// The SPI option selects the value model in getEarnedValue and getPlannedValue: 0, 1 or 2,
		// with any other value raising InvalidParameterServerException.
		int analyseType = projBase.getSpiOption();
		
		float ev = 0.0f;
		float pv = 0.0f;
		// ac, sp and pp are never changed below, so they are always written as 0.
		float ac = 0.0f;
		float sp = 0.0f;
		float pp = 0.0f;
		// beginRate is the share credited once a task has started (option 0) and endRate the share
		// once it is due or done; for a 10-day task that is 5 and 10.
		float beginRate = 0.5f,endRate = 1.0f;
		// -1 means undecided; if either code is still -1 after the branch below, the method throws
		// instead of writing.
		int projStatisticsState=-1;
		int workerState = -1;
		CtuDate estBeginDate = trace.getPlannedStartDay();
		CtuDate estEndDate = trace.getPlannedFinishDay();
		CtuDate beginDate = trace.getActualStartDay();
		CtuDate endDate = trace.getActualFinishDay();
		
		// Today's date is the reference for planned value and for both state codes.
		CtuDate nowDate = new CtuDate(); 
		nowDate.setToToday();
		
		// A YYYYMMDD value of 0 marks an unset planned date; such tasks get zero values, project
		// state 1 (counted as future) and worker state 4 (counted as other).
		if(estBeginDate.getYYYYMMDD()==0||estEndDate.getYYYYMMDD()==0){
			ev = 0f;
			pv = 0f;
			projStatisticsState = 1;
			workerState = 4;
		}else{
			// The inclusive day span of the plan is the task's weight. A task planned to start and
			// end on the same day counts 1, so no task with both planned dates set weighs 0.
			float workHours = estBeginDate.daysBetween(estEndDate) + 1;
			// ev enters as 0, so under option 2, where getEarnedValue returns its input unchanged,
			// earned value stays 0.
			ev = getEarnedValue(analyseType, ev, beginRate, endRate, workHours, beginDate, endDate);
			pv = getPlannedValue(analyseType, pv, beginRate, endRate, workHours, estBeginDate, estEndDate, nowDate);
			projStatisticsState = getProjStatisticsState(projStatisticsState, estBeginDate, estEndDate, beginDate, endDate, nowDate);
			workerState = getWorkerState(workerState, estEndDate, endDate, nowDate);
		}
		
		// Both codes must be set; isCreate then decides between inserting a new row and updating
		// the existing one.
		if(projStatisticsState != -1 && workerState != -1) {
			if(isCreate) {
				createTaskStatistics(company, trace.getProjObjKey(), trace.getTaskObjKey(),trace.getOwnerKey(), projStatisticsState, workerState, pv, ev, ac, sp, pp, "N");
			}else {
				updateTaskStatistics(company, trace.getProjObjKey(), trace.getTaskObjKey(), trace.getOwnerKey(), projStatisticsState, workerState, pv, ev, ac, sp, pp);
			}
		}else{
			throw new InvalidParameterServerException("invalid statisticsState");
		}
	}
	
	private int getWorkerState(int workerState, CtuDate estEndDate, CtuDate endDate, CtuDate nowDate){
		// Threshold date is today plus seven days, used for the due-this-week case.
		CtuDate sevenDaysDate = new CtuDate();
		sevenDaysDate.setToToday();
		sevenDaysDate.addDays(7);
		// Checks run in order and the first match wins: any actual finish gives 0, a planned end
		// older than today 1, a planned end equal to today 2, a planned end on or before the
		// threshold 3, anything later 4. Example: today the 10th, planned end the 14th and no
		// actual finish gives 3.
		if(endDate.getYYYYMMDD() != 0){
			workerState = 0;
		}else if(estEndDate.isOlder(nowDate)){
			workerState = 1;
		}else if(estEndDate.getYYYYMMDD() == nowDate.getYYYYMMDD()){
			workerState = 2;
		}else if(estEndDate.isOlderOrEqual(sevenDaysDate)){
			workerState = 3;
		}else{
			workerState = 4;
		}
		return workerState;
	}
	
	/**
	 * Returns the code that calcProjProgressStat counts as 0 finish, 1 future, 2 unFinish, 3
	 * unBegin, 4 running. The first matching test wins, and the -1 passed in is returned when none
	 * matches.
	 */
	private int getProjStatisticsState(int projStatisticsState, CtuDate estBeginDate, CtuDate estEndDate, CtuDate beginDate, CtuDate endDate, CtuDate nowDate){
		// An actual finish date wins over every planned date.
		if(endDate.getYYYYMMDD()!= 0){
			projStatisticsState = 0;
		}else if(nowDate.isOlderOrEqual(estBeginDate) && beginDate.getYYYYMMDD() == 0){
			projStatisticsState = 1;
		}else if(estEndDate.isOlder(nowDate) && endDate.getYYYYMMDD() == 0){
			projStatisticsState = 2;
		}else if(estBeginDate.isOlderOrEqual(nowDate) && beginDate.getYYYYMMDD() == 0){
			projStatisticsState = 3;
		}else if(nowDate.isOlderOrEqual(estEndDate) && beginDate.getYYYYMMDD() != 0){
			projStatisticsState = 4;
		}
		return projStatisticsState;
	}
	
	/**
	 * Returns how much of workHours should be done by nowDate under the chosen option; the pv
	 * argument is only a starting value and is overwritten in every accepted branch.
	 */
	private float getPlannedValue(int analyseType, float pv, float beginRate, float endRate, float workHours, CtuDate estBeginDate, CtuDate estEndDate, CtuDate nowDate) throws InvalidParameterServerException{
		// Option 0 credits beginRate once the planned start is reached and endRate once the
		// planned end is reached; for workHours 10 that gives 0, 5 or 10.
		if(analyseType == 0){
	         if(estEndDate.isOlderOrEqual(nowDate)){
	     		pv = endRate * workHours;
	     	 }else if(estBeginDate.isOlderOrEqual(nowDate)){
	     		pv = beginRate * workHours;
	     	 }else{
	     		pv = 0f;
	     	 }
	   }else if(analyseType == 1){
			 // Option 1 credits nothing until the planned end is reached, then the full weight.
			 if(estEndDate.isOlderOrEqual(nowDate)){
				pv = endRate * workHours;
			 }else{
				pv = 0f;
			 }
	   }else if(analyseType == 2){
		   // Option 2 is linear: elapsed days counted inclusively from the planned start, capped
		   // at the planned span.
		   float nowWorkHours = nowDate.daysBetween(estBeginDate) + 1;
		   // Computed the same way as workHours, so pv below equals the capped elapsed count.
		   // Example: the 4th day of a 10-day plan gives 10 * 4/10 = 4.
		   float plannedWorkHours = estBeginDate.daysBetween(estEndDate) + 1;
		   if(nowWorkHours > plannedWorkHours){
			   nowWorkHours = plannedWorkHours;
		   }
		   // Before the planned start the elapsed count is not used, and pv is 0.
		   if(estBeginDate.isOlderOrEqual(nowDate)){
			   pv = workHours * (nowWorkHours/plannedWorkHours);
		   }else{
			   pv = 0f;
		   }
	   }else{
		   // An unknown option fails the whole statistics update.
		   throw new InvalidParameterServerException("invalid analyse type :  " + analyseType);
		}
		return pv;
	}
	
	/**
	 * Earned value uses the same shares as planned value but reads actual dates. Any actual finish
	 * earns endRate * workHours; under option 0 an actual start alone earns beginRate * workHours.
	 * Example: a 10-day task started but not finished earns 5 under option 0 and 0 under option 1.
	 */
	private float getEarnedValue(int analyseType, float ev, float beginRate, float endRate, float workHours, CtuDate beginDate, CtuDate endDate) throws ServerException{
		 if(analyseType == 0){
				if(endDate.getYYYYMMDD() != 0 ){
					ev = endRate * workHours;
				}else if(beginDate.getYYYYMMDD() != 0){
					ev = beginRate * workHours;
				}else{
					ev = 0f;
				}
		 }else if(analyseType == 1){
			 if(endDate.getYYYYMMDD() != 0 ){
				ev = endRate * workHours;
			 }else{
				ev = 0f;
			 }
		 }else if(analyseType == 2){
			 // the passed-in earned value is kept for this analyse type
		 }else{
			 // An unknown option fails the update, as in getPlannedValue.
			 throw new InvalidParameterServerException("invalid analyse type :  " + analyseType);
		 }
		return ev;
	}
	
	/**
	 * Maps a segment index (0 running to 4 finish, the order of statusArray in
	 * calcProjProgressStat) to the image that opens the first non-empty segment; other indexes
	 * give an empty name.
	 */
	private String getHeadIconName(int position){
		String headIconName = "";
		switch(position){
            case 0 : 
            	headIconName = "status_green_head.gif";
            	break;
            case 1 : 
            	headIconName = "status_yellow_head.gif";
            	break;
            case 2 : 
            	headIconName = "status_red_head.gif";
            	break;
            case 3 :
            	headIconName = "status_blue_head.gif";
            	break;
            case 4 : 
            	headIconName = "status_black_head.gif";
            	break;
            default: break;
		}
		return headIconName;
	}
	
	/**
	 * Same index mapping for the image that closes the last non-empty segment.
	 */
	private String getEndIconName(int position){
		String endIconName = "";
		switch(position){
            case 0 : 
            	endIconName = "status_green_end.gif";
            	break;
            case 1 : 
            	endIconName = "status_yellow_end.gif";
            	break;
            case 2 : 
            	endIconName = "status_red_end.gif";
            	break;
            case 3 :
            	endIconName = "status_blue_end.gif";
            	break;
            case 4 : 
            	endIconName = "status_black_end.gif";
            	break;
            default: break;
		}
		return endIconName;
	}
	
	/**
	 * Picks the joint image drawn where a segment follows an earlier non-empty one; the file name
	 * pairs the earlier colour with the current one. Only pairs where position exceeds
	 * previoutPosition have an image. That holds for every call from setHeadAndEndIconMap, which
	 * walks indexes upward; any other pair gives an empty name.
	 */
	private String getHeadIconName(int position, int previoutPosition){
		String headIconName = "";
		switch(previoutPosition){
            case 0 : 
				switch(position){
		            case 1 : 
		            	headIconName = "status_green_yellow.gif";
		            	break;
		            case 2 : 
		            	headIconName = "status_green_red.gif";
		            	break;
		            case 3 :
		            	headIconName = "status_green_blue.gif";
		            	break;
		            case 4 : 
		            	headIconName = "status_green_black.gif";
		            	break;
		            default: break;
				}
            	break;
            case 1 : 
            	switch(position){
		            case 2 : 
		            	headIconName = "status_yellow_red.gif";
		            	break;
		            case 3 :
		            	headIconName = "status_yellow_blue.gif";
		            	break;
		            case 4 : 
		            	headIconName = "status_yellow_black.gif";
		            	break;
		            default: break;
            	}
            	break;
            case 2 :
            	switch(position){
		            case 3 :
		            	headIconName = "status_red_blue.gif";
		            	break;
		            case 4 : 
		            	headIconName = "status_red_black.gif";
		            	break;
		            default: break;
            	}
            	break;
            case 3 : 
            	switch(position){
		            case 4 : 
		            	headIconName = "status_blue_black.gif";
		            	break;
		            default: break;
            	}
            	break;
            case 4 : break;
            default: break;
		}
		return headIconName;
	}
	
	/**
	 * Fills both maps, keyed by the segment index as a String, for the bar in
	 * calcProjProgressStat; only statusArray is read. Example: {3,0,2,0,5} gives head "0"
	 * status_green_head, head "2" status_green_red, head "4" status_red_black, and end "4"
	 * status_black_end.
	 */
	private void setHeadAndEndIconMap(float running, float unBegin, float unFinish, float future, float finish, HashMap headIconMap, HashMap endIconMap, float[] statusArray){
		boolean setHead = false;
		int lastPosition = -1;
		int previousUnZeroPosition = -1;
		for(int i=0;i<statusArray.length;i++){
			float number = statusArray[i];
			// The first non-empty segment gets a plain head icon; nothing overwrites it, because
			// previousUnZeroPosition is still -1 at that index.
			if(number > 0 && !setHead){
				headIconMap.put("" + i, getHeadIconName(i));
				setHead = true;
			}
			if(number > 0){
				// Each later non-empty segment gets a joint icon that shows the colour of the
				// previous non-empty segment.
				if(previousUnZeroPosition != -1){
					headIconMap.put("" + i, getHeadIconName(i, previousUnZeroPosition));
				}
				lastPosition = i;
				previousUnZeroPosition = i;
			}
		}
		// Only the last non-empty segment gets an end icon. If every entry is 0, lastPosition
		// stays -1 and an empty name is stored under "-1", which no segment index matches.
		endIconMap.put("" + lastPosition, getEndIconName(lastPosition));
	}
	
	/**
	 * Returns the index of the largest value; ties keep the earliest index, since only a strictly
	 * larger value replaces the current one. Null or empty input gives -1.
	 */
	private int getMaxValueIndexOfArray(float[] statusArray){
		if(statusArray==null || statusArray.length == 0){
			return -1;
		}
		int index = 0;
		float maxValue = statusArray[0];
		for(int i=1;i < statusArray.length;i++){
			if(maxValue < statusArray[i]){
				index = i;
				maxValue = statusArray[i];
			}
		}
		return index;
	}
	
	/**
	 * Adds the rounding remainder to the segment at maxIndex only, so the five percentages sum to
	 * exactly 100.
	 */
	private int adjustPercentage(int selfIndex, int maxIndex, int selfValue, int diff){
		if(selfIndex == maxIndex){
			return selfValue + (diff);
		}else{
			return selfValue;
		}
	}

	@Override
	public Map<String, Map<String, Object>> loadOverviewProjProgressStat(Company _company
			, User _user
			, String _chttp
			, boolean _loadsAllCompanyProjButNotStopStatus
			, Map<Integer, ProjectBase> ref_objKeyM2CompanyProjBase
			, Map<Integer, ProjectBase> ref_objKeyM2UserProjBase
			, List<SdaDef> ref_crossProjSdaDefInSummaryView)
	{
		// Caller-supplied maps let the loader reuse already-loaded company or user projects; null
		// maps are loaded inside loadProj4OverviewProjsProgress.
		Map objKeyM2MatchedProjBase = loadProj4OverviewProjsProgress(
				_company
				, _user
				, _loadsAllCompanyProjButNotStopStatus
				, ref_objKeyM2CompanyProjBase
				, ref_objKeyM2UserProjBase
		);
		
		// A null SDA list is filled inside calcProjProgressStat.
		return calcProjProgressStat(
				_company
				, _chttp
				, objKeyM2MatchedProjBase 
				, ref_crossProjSdaDefInSummaryView);
	}

	@Override
	public Map<String, Map<String, Object>> loadOverviewProjProgressStat(Company _company
			, User _user
			, String _chttp
			, boolean _loadsAllCompanyProjButNotStopStatus
			, Map<Integer, ProjectBase> ref_objKeyM2ProjBase4OverviewProjsProgress
			, List<SdaDef> ref_crossProjSdaDefInSummaryView)
	{
		// A non-null project map is used as given, skipping the closed and Gantt filters of the
		// loader.
		if(ref_objKeyM2ProjBase4OverviewProjsProgress==null){
			ref_objKeyM2ProjBase4OverviewProjsProgress=loadProj4OverviewProjsProgress(
					_company
					, _user
					, _loadsAllCompanyProjButNotStopStatus
					, null
					, null);
		}
		if(ref_crossProjSdaDefInSummaryView==null){
			// Company-wide SDA definitions, narrowed in place to those flagged for the summary
			// view; both calcProjProgressStat methods repeat this filter for direct callers.
			ref_crossProjSdaDefInSummaryView = udaIF.getSdaDefsBySdaSet(_company, 0, -1);
			for(Iterator<SdaDef> ref_crossProjSdaDefInSummaryViewI = ref_crossProjSdaDefInSummaryView.iterator(); ref_crossProjSdaDefInSummaryViewI.hasNext();){
				SdaDef def=ref_crossProjSdaDefInSummaryViewI.next();
				if(!def.isInSummaryView()) ref_crossProjSdaDefInSummaryViewI.remove();
			}
		}
		
		return calcProjProgressStat(
				_company
				, _chttp
				, ref_objKeyM2ProjBase4OverviewProjsProgress
				, ref_crossProjSdaDefInSummaryView);
	}

	@Override
	public Map<String, Map<String, Object>> calcProjProgressStat(Company _company
			, String _chttp
			, Map<Integer, ProjectBase> _objKeyM2ProjBase
			, List<SdaDef> ref_crossProjSdaDefInSummaryView)
	{
		if(ref_crossProjSdaDefInSummaryView==null){
			ref_crossProjSdaDefInSummaryView = udaIF.getSdaDefsBySdaSet(_company, 0, -1);
			for(Iterator<SdaDef> ref_crossProjSdaDefInSummaryViewI = ref_crossProjSdaDefInSummaryView.iterator(); ref_crossProjSdaDefInSummaryViewI.hasNext();){
				SdaDef def=ref_crossProjSdaDefInSummaryViewI.next();
				if(!def.isInSummaryView()) ref_crossProjSdaDefInSummaryViewI.remove();
			}
		}
		// Project statistics for all listed projects come from one query, keyed by the project key
		// as a String.
		Map<String, ProjStatistics> projStatisticsHashMap = getProjStatisticsMap(
				_company.getCompanyKey()
				, new ArrayList<>(_objKeyM2ProjBase.keySet()));

		// TreeMap keyed by project name followed by project key: rows sort by name, and two
		// projects with the same name stay apart. Example: name "Alpha" and key 12 give "Alpha12".
		Map projNameKeyM2DataMap = new TreeMap();
		
		for(ProjectBase projBase:_objKeyM2ProjBase.values()){
			Map dataMap = calcProjProgressStat(_company, projBase, _chttp, ref_crossProjSdaDefInSummaryView);
			// Every project's data map holds the same map instance.
			dataMap.put("projStatisticsHashMap", projStatisticsHashMap);
			dataMap.put("isSubordinate", Boolean.FALSE);
			
			projNameKeyM2DataMap.put(projBase.getProjName()+projBase.getProjObjKey(), dataMap);
		}
		return projNameKeyM2DataMap;
		
	}

	@Override
	public Map<String, Object> calcProjProgressStat(Company _company
			, ProjectBase _projBase
			, String _chttp
			, List<SdaDef> ref_crossProjSdaDefInSummaryView)
	{
		if(ref_crossProjSdaDefInSummaryView==null){
			ref_crossProjSdaDefInSummaryView = udaIF.getSdaDefsBySdaSet(_company, 0, -1);
			for(Iterator<SdaDef> ref_crossProjSdaDefInSummaryViewI = ref_crossProjSdaDefInSummaryView.iterator(); ref_crossProjSdaDefInSummaryViewI.hasNext();){
				SdaDef def=ref_crossProjSdaDefInSummaryViewI.next();
				if(!def.isInSummaryView()) ref_crossProjSdaDefInSummaryViewI.remove();
			}
		}
		// A stored project statistics row, when present, supplies SPI and the five counts
		// directly; otherwise they are rebuilt from the project's task statistics rows.
		ProjStatistics projStat = loadProjectStatisticsByProjObjKey(_company, _projBase.getProjObjKey());
		
		float spi = 0f;
		float taskSum = 0f;
		float running = 0f, unBegin = 0f, unFinish = 0f, future = 0f, finish = 0f; 
		if(projStat == null){
			// Each row counts once in taskSum and once under its state code; codes outside 0-4
			// count only in taskSum, so the five counts can add up to less than taskSum.
			List list = loadTaskStatisticsByProj(_company, _projBase.getProjObjKey());
			Iterator ite = list.iterator();
			float evSum = 0f;
			float pvSum = 0f;
			while(ite.hasNext()){
				TaskStatistics statistics = (TaskStatistics)  ite.next();
				evSum = evSum + statistics.getEv();
				pvSum = pvSum + statistics.getPv();
				taskSum ++;
				switch(statistics.getState()){
					case 0 : finish++;break;
					case 1 : future++;break;
					case 2 : unFinish++;break;
					case 3 : unBegin++;break;
					case 4 : running++;break;
					default: break;
				}
			}
			// With no planned value yet (for example every planned start still ahead under option
			// 0), SPI is NaN instead of a division by zero.
			if(pvSum != 0){
				spi = evSum / pvSum;
			}else{
				spi = Float.NaN;
			}
		}else{
			spi = projStat.getSpi();
			taskSum = projStat.getTasks();
			running = projStat.getRunningTasks();
			unBegin = projStat.getUnbegunTasks();
			unFinish = projStat.getUnfinishedTasks();
			future = projStat.getFutureTasks();
			finish = projStat.getFinishedTasks();
		}
		
		// Default-locale formatter. Fraction digits are set to 0 only when a bar is drawn, and the
		// formatter is returned to the caller either way.
		NumberFormat nf = NumberFormat.getInstance();
		String colorBar = "";
		// No bar is drawn for a project without tasks, and colorBar then stays empty.
		if(taskSum > 0){
			// Segment order running, unBegin, unFinish, future, finish matches the index-to-colour
			// mapping of the icon helpers.
			float[] statusArray = new float[]{running, unBegin, unFinish, future, finish};
			int maxIndex = getMaxValueIndexOfArray(statusArray);
			// Each percentage point is drawn as two image units.
			int widthCoefficient = 2;
			float perSum = 100.0f;
			// Example: one running, one unbegun and one finished task each round to 33. The sum is
			// 99 and diff is 1, so the earliest largest count (running) becomes 34.
			int per_running = Math.round(perSum * (running/taskSum));
			int per_unBegin = Math.round(perSum * (unBegin/taskSum));
			int per_unFinish = Math.round(perSum * (unFinish/taskSum));
			int per_future = Math.round(perSum * (future/taskSum));
			int per_finish = Math.round(perSum * (finish/taskSum));
			int percentageSum = per_running + per_unBegin + per_unFinish + per_future + per_finish;
			// rounding remainder goes to the largest share
			int diff = 100 - percentageSum;
			per_running = adjustPercentage(0, maxIndex, per_running, diff);
			per_unBegin = adjustPercentage(1, maxIndex, per_unBegin, diff);
			per_unFinish = adjustPercentage(2, maxIndex, per_unFinish, diff);
			per_future = adjustPercentage(3, maxIndex, per_future, diff);
			per_finish = adjustPercentage(4, maxIndex, per_finish, diff);
			
			nf.setMaximumFractionDigits(0);
			nf.setMinimumFractionDigits(0);
			HashMap headIconMap = new HashMap();
			HashMap endIconMap = new HashMap();
			setHeadAndEndIconMap(running, unBegin, unFinish, future, finish, headIconMap, endIconMap, statusArray);
			
			String runningStr = " title=\"" + nf.format(running) + ", " + per_running + "%\"";
			String unBeginStr = " title=\"" + nf.format(unBegin) + ", " + per_unBegin + "%\"";
			String unFinishStr = " title=\"" + nf.format(unFinish) + ", " + per_unFinish + "%\"";
			String futureStr = " title=\"" + nf.format(future) + ", " + per_future + "%\"";
			String finishStr = " title=\"" + nf.format(finish) + ", " + per_finish + "%\"";
			
			String iconName = "";
			
			int[] per_status = new int[]{per_running, per_unBegin, per_unFinish, per_future, per_finish};
			String[] statusStr = new String[]{runningStr, unBeginStr, unFinishStr, futureStr, finishStr};
			String[] statusIcon = new String[]{"status_green.gif", "status_yellow.gif", "status_red.gif", "status_blue.gif", "status_black.gif"};
			for(int i=0;i<statusArray.length;i++){
				// A segment of p percent spans 2p units. Its first unit shows the head or joint
				// icon if it has one, and the unit within its last three shows the end icon. Each
				// of these advances j by two more, so it takes three units. Example: 50% gives 100
				// units and, with head and end, 96 image tags.
				for(int j=0; j<per_status[i]*widthCoefficient;j++){
					if(j == 0 && headIconMap.containsKey(""+i)){
						iconName = (String)headIconMap.get(""+i);
						j = j+2;
					}else if(j >= per_status[i]*widthCoefficient - 3 && endIconMap.containsKey(""+i)){
						iconName = (String)endIconMap.get(""+i);
						j = j+2;
					}else{
						iconName = statusIcon[i];
					}
					// Each tag carries the segment's count and percentage in its title attribute,
					// and _chttp prefixes the image path.
					colorBar += "<img src=\"" + _chttp + "/include/images/" + iconName +"\"" + statusStr[i] + ">";
				}
			}
		}

		// One entry per summary-view SDA, holding the definition under SDA and this project's
		// value under VALUE.
		List sdaInfos=new ArrayList();
		for(SdaDef sd:ref_crossProjSdaDefInSummaryView){
			HashMap info=new HashMap();
			info.put("SDA", sd);
			info.put("VALUE", _projBase.getSdaValue(sd.getSdaRefNo()));
			sdaInfos.add(info);
		}
		
		Map ret = new HashMap();
		// The counts are stored as integer Strings; spi stays a float and may be NaN.
		ret.put("nf", nf);
		ret.put("spi", spi);
		ret.put("running", "" + Float.valueOf(running).intValue());
		ret.put("future", "" + Float.valueOf(future).intValue());
		ret.put("finish", "" + Float.valueOf(finish).intValue());
		ret.put("unFinish", "" + Float.valueOf(unFinish).intValue());
		ret.put("unBegin", "" + Float.valueOf(unBegin).intValue());
		ret.put("colorBar", colorBar);
		ret.put("projBase", _projBase);
		ret.put("taskSum", "" + Float.valueOf(taskSum).intValue());
		ret.put("sdaInfos", sdaInfos);
				
		return ret;
	}

	@Override
	public Map<Integer, ProjectBase> loadProj4OverviewProjsProgress(Company _company, User _user
			, boolean _loadsAllCompanyProjButNotStopStatus
			, Map<Integer, ProjectBase> ref_objKeyM2CompanyProjBase
			, Map<Integer, ProjectBase> ref_objKeyM2UserProjBase)
	{
		// A fresh map, so removals below never touch the caller's maps.
		Map ret = new HashMap();
		
		// A ServerException stops the collection and is passed on to the caller.
		try {
			// With the flag set, the company's projects are used and the user map is left empty;
			// without it, only the user's projects are used.
			if (ref_objKeyM2CompanyProjBase==null)
				ref_objKeyM2CompanyProjBase = _loadsAllCompanyProjButNotStopStatus
					? projectIF.getObjKeyM2Project(_company.getCompanyKey())
					: new HashMap();
			if (ref_objKeyM2UserProjBase==null)
				ref_objKeyM2UserProjBase = _loadsAllCompanyProjButNotStopStatus
					? new HashMap()
					: projectIF.getObjKeyM2ProjectByUser(_company.getCompanyKey(), _user);
			
			ret.putAll(_loadsAllCompanyProjButNotStopStatus
					? ref_objKeyM2CompanyProjBase
					: ref_objKeyM2UserProjBase);

			// Projects owned by the user's subordinates are added in both modes when not already
			// present.
			for(Iterator subordinateI = projectIF.getSubordinateOwnedProjectsBySupervisor(_company, _user).iterator();subordinateI.hasNext();){
				ProjectBase projBase=(ProjectBase)subordinateI.next();
				if(!ret.containsKey(projBase.getProjObjKey())) 
					ret.put(projBase.getProjObjKey(), projBase);
			}
			// Iterates over a copy of the values so entries can be removed from ret inside the
			// loop; only projects that are not closed or terminated and have Gantt enabled stay.
			for(Iterator<ProjectBase> ret_ref_I = new ArrayList<ProjectBase>(ret.values()).iterator(); ret_ref_I.hasNext();){
				ProjectBase pb=ret_ref_I.next();
				if(!pb.isClosedOrTerminated() && pb.isGanttEnabled()) continue;
				else ret.remove(pb.getProjObjKey());
			}
		} catch (ServerException e) {
			// Logged, then rethrown unchecked, so callers get no partial map.
			_cat.error("loading projects for overview failed", e);
			throw new RuntimeException(e);
		}
		
		return ret;
	}

	@Override
	public List<Map<String, Object>> loadOverviewProjTaskStat(Company company, User user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		
		// A null map is loaded here, and the same map is reused for the project lookups below.
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(company.getCompanyKey(), user);
		}
		List ret = new LinkedList();
		
		// The user's sub-task rows, grouped per open, Gantt-enabled joined project.
		Map projM2TaskStat = getProjObjKeyM2TaskStatisticsListByUser(company, user, ref_objKeyM2UserJoinedProjBase);

		Map taskM2TaskStat = new HashMap();
		StringBuilder taskObjKeySplitByComma = new StringBuilder();
		for(Iterator taskStatListI = projM2TaskStat.values().iterator(); taskStatListI.hasNext();){
			List taskStatList = (List)taskStatListI.next();
			for(Iterator statI = taskStatList.iterator(); statI.hasNext();){
				TaskStatistics stat = (TaskStatistics)statI.next();
				// Finished rows (worker state 0) are removed from the grouped lists and never
				// reach the key list.
				if(stat.getWorkerState() == 0){
					statI.remove();
					continue;
				}
				taskM2TaskStat.put(stat.getTaskObjKey(), stat);
				taskObjKeySplitByComma
					.append(taskObjKeySplitByComma.length()==0?"":",")
					.append(stat.getTaskObjKey());
			}

		}
		// With nothing left to show, the empty list is returned before any query is built.
		if(taskObjKeySplitByComma.length()==0) return ret;
		
		List taskBaseList = null;
		if(taskObjKeySplitByComma.length()!=0){
			// The task keys are ints taken from the statistics rows and are joined into an SQL IN
			// clause.
			Literal extraWhere = new Literal(" AND t.task_obj_key IN ("+ taskObjKeySplitByComma +")");
			taskBaseList = TaskDao.findTasks(company.getCompanyKey(), extraWhere);
		}
		for(Iterator taskI = taskBaseList.iterator(); taskI.hasNext();){
			TaskBase tb=(TaskBase)taskI.next();
			// Tasks with an actual finish are skipped even when their statistics row is not yet at
			// state 0.
			if(tb.getActualFinish()>0) continue;
			
			Map statInfo = new HashMap();
			
			ProjectBase pb = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(tb.getProjObjKey());
			
			// The worker state comes from the statistics row with the same task key; the date
			// fields are Strings, empty when unset.
			statInfo.put("workerState", ((TaskStatistics)taskM2TaskStat.get(tb.getTaskObjKey())).getWorkerState());
			statInfo.put("summary", taskIF.getTaskSummaryByIndexKey(tb));
			statInfo.put("projName", pb.getProjName());
			statInfo.put("projObjKey", tb.getProjObjKey());
			statInfo.put("estBeginDate", tb.getPlannedStartDay()==null?"":tb.getPlannedStartDay().toString());
			statInfo.put("estEndDate", tb.getPlannedFinishDay()==null?"":tb.getPlannedFinishDay().toString());
			statInfo.put("beginDate", tb.getActualStartDay()==null?"":tb.getActualStartDay().toString());
			statInfo.put("taskObjKey", tb.getTaskObjKey());
			// The planned finish is also given as a Timestamp built from its milliseconds, or null
			// when unset.
			statInfo.put("estEndDateTimestamp", tb.getPlannedFinishDay()==null?null:new Timestamp(tb.getPlannedFinishDay().getMilliseconds()));
			statInfo.put("deadline", tb.getDeadline());
			
			ret.add(statInfo);
		}
		return ret;
	}
	
	@Override
	public float getTaskStateStatisticsOfProject(Company _company, ProjectBase _projBase) {
		// Same SPI that calcProjProgressStat computes when no stored project row exists: summed ev
		// over summed pv for the project's sub-task rows, NaN when pv sums to 0. Example: ev 5 +
		// 10 and pv 10 + 10 give 0.75.
		List list = loadTaskStatisticsByProj(_company, _projBase.getProjObjKey());
		Iterator ite = list.iterator();
		float spi = 0f;
		float evSum = 0f;
		float pvSum = 0f;
		while(ite.hasNext()){
			TaskStatistics statistics = (TaskStatistics)  ite.next();
			evSum = evSum + statistics.getEv();
			pvSum = pvSum + statistics.getPv();
		}
		if(pvSum != 0){
			spi = evSum / pvSum;
		}else{
			spi = Float.NaN;
		}
		return spi;
	}
	
	@Override
	public Map<String, Map<String, Object>> showTaskStateStatisticsOfUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase) {
		
		// A null map is loaded here and also used for the project lookups below.
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		}
		
		Map projNameKeyToDataMap = new TreeMap();
        Map projObjKeyM2StatList = getProjObjKeyM2TaskStatisticsListByUser(_company, _user, ref_objKeyM2UserJoinedProjBase);
        
        for (Iterator ite = projObjKeyM2StatList.keySet().iterator(); ite.hasNext();) 
        {
            int projObjKey = (Integer)ite.next();
            List statList = (List) projObjKeyM2StatList.get(projObjKey);
            
            if(statList.isEmpty())
            {
            	continue;
            }
            ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(projObjKey);
            
            // Hybrid projects are left out here; showHybridWorkItemStatisticsOfUser counts them.
            String projectManagementType = projectIF.getProjectManagementType(projBase);
        	if (projectManagementType.equals("hybrid"))
        	{
        		continue;
        	}
            // Counts this project's task rows by worker state, using the same name-plus-key sort
            // key as the project overview.
            Map dataMap = caculateState(projBase, (List)projObjKeyM2StatList.get(projObjKey), null, null);
            projNameKeyToDataMap.put(projBase.getProjName() + projBase.getProjObjKey(), dataMap);
        }
        
		return projNameKeyToDataMap;
	}
	
	@Override
	public Map<String, Map<String, Object>> showWorkItemStatisticsOfUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		}
		
		Map projNameKeyToDataMap = new TreeMap();
		
		// Groups the user's work item rows per project; unlike the task variant, no closed, Gantt
		// or membership filter is applied.
		Map projObjKeyM2StatList = getProjObjKeyM2WorkItemStatisticsListByUser(_company, _user, ref_objKeyM2UserJoinedProjBase);
        
        for (Iterator ite = projObjKeyM2StatList.keySet().iterator(); ite.hasNext();) 
        {
            int projObjKey = (Integer)ite.next();
            List statList = (List) projObjKeyM2StatList.get(projObjKey);
            
            if(statList.isEmpty())
            {
            	continue;
            }
            
            ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(projObjKey);
            
            
            // Only the MyWorkItem list is passed, so the buckets come from MyWorkItem.dateCompare.
            Map dataMap =caculateState(projBase, null, (List)projObjKeyM2StatList.get(projObjKey), null);
            projNameKeyToDataMap.put(projBase.getProjName() + projBase.getProjObjKey(), dataMap);
        }
        
		return projNameKeyToDataMap;
	}
	
	@Override
	public Map<String, Map<String, Object>> showHybridWorkItemStatisticsOfUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		}
		
		Map projNameKeyToDataMap = new TreeMap();
		// Both maps are built, and they are merged only to get the union of their project keys.
		Map projObjKeyM2StatListForWorkItem = getProjObjKeyM2HybridWorkItemStatisticsListByUser(_company, _user, ref_objKeyM2UserJoinedProjBase);
		Map projObjKeyM2StatListForTask  = getProjObjKeyM2TaskStatisticsListByUser(_company, _user, ref_objKeyM2UserJoinedProjBase);
		Map mergeTaskWorkItemList = new HashMap(projObjKeyM2StatListForWorkItem);  
		mergeTaskWorkItemList.putAll(projObjKeyM2StatListForTask);
		List TaskWorkItemProjObjKeyStatList = new ArrayList<>();
		for (Iterator ite = mergeTaskWorkItemList.keySet().iterator(); ite.hasNext();) 
		{
            int projObjKey = (Integer)ite.next();
            ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(projObjKey);
            
            // Only hybrid projects from that union are kept.
            boolean hybridMode =projectIF.getProjectManagementType(projBase).equals("hybrid");
            if (hybridMode)
            {
            	TaskWorkItemProjObjKeyStatList.add(projObjKey);
            }
         
        }
		for(int i = 0 ; i<TaskWorkItemProjObjKeyStatList.size(); i++)
		{
			int projObjKey = (Integer)TaskWorkItemProjObjKeyStatList.get(i);
			
			ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(projObjKey);
			
            // Passes this project's task rows and hybrid work items together so one total covers
            // both; either list may be null when the project has only one kind.
            Map dataMap = caculateState(projBase, (List)projObjKeyM2StatListForTask.get(projObjKey), null, (List)projObjKeyM2StatListForWorkItem.get(projObjKey));
            projNameKeyToDataMap.put(projBase.getProjName() + projBase.getProjObjKey(), dataMap);
        }
        
		return projNameKeyToDataMap;
	}
	
	@Override
	public Map<Integer, List<TaskStatistics>> getProjObjKeyM2TaskStatisticsListByUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		}
		
		Map ret = new HashMap();
		
		 // Reads only the user's sub-task statistics (includesParent false).
		 List statList = loadTaskStatisticsByUser(_company, _user.getUserKey());
		 
	        for (Iterator iterator = statList.iterator(); iterator.hasNext();) 
	        {
	            TaskStatistics stat = (TaskStatistics) iterator.next();
	            ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(stat.getProjObjKey());
	            // Rows for projects outside the joined map are logged and skipped.
	            if(projBase == null)
	            {
	            	_cat.warn("user isn't team member");
	            	continue;
	            }
	            
	            // Closed, terminated or Gantt-disabled projects are dropped, so none of the
	            // callers of this map ever sees them.
	            if(projBase.isClosedOrTerminated() || !projBase.isGanttEnabled()) continue;
	            
	            // One LinkedList per project, created on the first row for that project.
	            if(ret.containsKey(stat.getProjObjKey()))
	            {
	            	((List)ret.get(stat.getProjObjKey())).add(stat);
	            }
	            else
	            {
	            	List statList2 = new LinkedList();
	            	statList2.add(stat);
	            	ret.put(stat.getProjObjKey(), statList2);
	            }
	        }
	    	return ret;
	}

	@Override
	public Map<Integer, List<MyWorkItem>> getProjObjKeyM2WorkItemStatisticsListByUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase) {
		
		if(ref_objKeyM2UserJoinedProjBase == null){
			ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		}
		
		Map workItemret = new HashMap();
		
		// Rows are grouped by the project key of the wrapped WorkItem; the joined-project lookup
		// does not filter them.
		List workItemstatList = loadWorkItemStatisticsByUser(_company, _user.getUserKey());
		for (Iterator iterator = workItemstatList.iterator(); iterator.hasNext();) {
			MyWorkItem myWorkItem = (MyWorkItem) iterator.next();
			ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(myWorkItem.getWorkItem().getProjObjKey());
            if(workItemret.containsKey(myWorkItem.getWorkItem().getProjObjKey()))
            {
            	((List)workItemret.get(myWorkItem.getWorkItem().getProjObjKey())).add(myWorkItem);
            }
            else
            {
            	List statList2 = new LinkedList();
            	statList2.add(myWorkItem);
            	workItemret.put(myWorkItem.getWorkItem().getProjObjKey(), statList2);
            }
		}
		
		return workItemret;
	}	
	@Override
	public Map<Integer, List<WorkItem>> getProjObjKeyM2HybridWorkItemStatisticsListByUser(Company _company, User _user, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		    if(ref_objKeyM2UserJoinedProjBase == null){
		    	ref_objKeyM2UserJoinedProjBase = projectIF.getObjKeyM2JoinedProjectByUser(_company.getCompanyKey(), _user);
		    	}
			Map workItemret = new HashMap();
			// Reads the user's to-do hybrid work items straight from the work item DAO and groups
			// them by project key.
			List workItemstatList = workItemDao.loadToDoHybridWorkItems(_company.getCompanyKey(), _user.getUserKey());
			
			for (Iterator iterator = workItemstatList.iterator(); iterator.hasNext();) {
				WorkItem workItem = (WorkItem) iterator.next();
				ProjectBase projBase = (ProjectBase)ref_objKeyM2UserJoinedProjBase.get(workItem.getProjObjKey());
	            if(workItemret.containsKey(workItem.getProjObjKey()))
	            {
	            	((List)workItemret.get(workItem.getProjObjKey())).add(workItem);
	            }
	            else
	            {
	            	List statList2 = new LinkedList();
	            	statList2.add(workItem);
	            	workItemret.put(workItem.getProjObjKey(), statList2);
	            }
				
			}
			return workItemret;
		}

	@Override
	public List<TaskBase> findTaskByIdAndProjKeyAndStatus(Company company, User user, int projObjKey, int workerStatus, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase) {
		
		// projObjKey -1 means every project and workerStatus -1 means every unfinished status.
		Map projM2StatList = getProjObjKeyM2TaskStatisticsListByUser(company, user, ref_objKeyM2UserJoinedProjBase);
		
		List userTaskstatisticsList = new ArrayList();
		
		for(Iterator isbI=projM2StatList.keySet().iterator();isbI.hasNext();){
			int pKey = (Integer)isbI.next();
			if(projObjKey == -1 || projObjKey == pKey){
				userTaskstatisticsList.addAll((List)projM2StatList.get(pKey));
			}
		}

		
		Set filterTaskKeySet = new HashSet();
        for(Iterator isbI=userTaskstatisticsList.iterator();isbI.hasNext();){
        	TaskStatistics stat = (TaskStatistics)isbI.next();
    		// Finished rows (worker state 0) are never returned, even when workerStatus is 0.
    		if(stat.getWorkerState() == 0)
    			continue;
    		if(workerStatus == -1 || workerStatus == stat.getWorkerState()){
    			filterTaskKeySet.add(stat.getTaskObjKey());
    		}
        }
        
        // Returns null, not an empty list, when nothing matches.
        if(filterTaskKeySet.isEmpty()){
        	return null;
		}

        
		StringBuilder _sb = new StringBuilder();
		// The set has already removed duplicate task keys before the IN clause is built.
		for (Iterator _i=filterTaskKeySet.iterator();_i.hasNext();) {
			int taskObjKey=(Integer)_i.next();
			_sb.append(_sb.length()>0?",":"")
				.append(taskObjKey);
		}
		
		String taskKeys = _sb.toString();
		Literal extraWhere = new Literal(" AND t.task_obj_key IN ("+ taskKeys +")");
		return TaskDao.findTasks(company.getCompanyKey(), extraWhere);
	}
	@Override
	public List<MyWorkItem> findWorkItemByIdAndProjKeyAndStatus(Company company, User user, int projObjKey, int workerStatus, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		 // Same project and status filtering as findTaskByIdAndProjKeyAndStatus, but matched on
		 // MyWorkItem.dateCompare and with no exclusion of state 0.
		 Map projM3StatList = getProjObjKeyM2WorkItemStatisticsListByUser(company, user, ref_objKeyM2UserJoinedProjBase);
		 List userWorkItemstatisticsList = new ArrayList();
		 for(Iterator isbI=projM3StatList.keySet().iterator();isbI.hasNext();){
			   int pKey = (Integer)isbI.next();
               if(projObjKey == -1 || projObjKey == pKey){
            	   userWorkItemstatisticsList.addAll((List)projM3StatList.get(pKey));
               }
		}
		 Set filterWorkItemKeySet = new HashSet();	 
	        for(Iterator isbI=userWorkItemstatisticsList.iterator();isbI.hasNext();){
	      
	        	MyWorkItem stat = (MyWorkItem)isbI.next();
	    		if(workerStatus == -1 || workerStatus == stat.dateCompare()){
	    			filterWorkItemKeySet.add(stat.getWorkItem().getWorkItemObjKey());
	    		}
	        }	        
	        // Returns null when nothing matches, as in the task variant.
	        if(filterWorkItemKeySet.isEmpty()){
	        	return null;
			}	      
	        
			// The key set is passed to the DAO as it is.
			return workItemDao.findWorkItemByState(company.getCompanyKey(),filterWorkItemKeySet);
	}
	@Override
	public List<WorkItem> findHybridWorkItemByIdAndProjKeyAndStatus(Company company, User user, int projObjKey, int workerStatus, Map<Integer, ProjectBase> ref_objKeyM2UserJoinedProjBase){
		// Matches hybrid work items by hybridWorkItemState, which looks up the parent task of each
		// item.
		Map projM2StatList = getProjObjKeyM2HybridWorkItemStatisticsListByUser(company, user, ref_objKeyM2UserJoinedProjBase);
		 List userHybridWorkItemstatisticsList = new ArrayList();
		 for(Iterator isbI=projM2StatList.keySet().iterator();isbI.hasNext();){
			   int pKey = (Integer)isbI.next();
	          if(projObjKey == -1 || projObjKey == pKey){
	        	  userHybridWorkItemstatisticsList.addAll((List)projM2StatList.get(pKey));
	           }
		}

			Set filterWorkItemKeySet = new HashSet();	 
		        for(Iterator isbI=userHybridWorkItemstatisticsList.iterator();isbI.hasNext();){
		        	 WorkItem stat = (WorkItem)isbI.next();
		        	 if(workerStatus == -1 || workerStatus == hybridWorkItemState(stat)){
		     			filterWorkItemKeySet.add(stat.getWorkItemObjKey());
		     		}
		        }	        
		        // Returns null when nothing matches.
		        if(filterWorkItemKeySet.isEmpty()){
		        	return null;
				}
				StringBuilder _sb = new StringBuilder();
				for (Iterator _i=filterWorkItemKeySet.iterator();_i.hasNext();) {
					int workItemObjKey=(Integer)_i.next();
				    _sb.append(_sb.length()>0?",":"")
						.append(workItemObjKey);
				}
				String workItemKeys = _sb.toString();
				// The deduplicated work item keys become an IN clause on the workitem alias.
				Literal extraWhere = new Literal(" AND workitem.workitem_obj_key IN ("+ workItemKeys +")");
		        
				return workItemDao.findHybridWorkItemByState(company.getCompanyKey(),extraWhere);
			}

	@Override
	@Transactional
	public void updateSpiSetting(Company company, FormSetting fs, int projObjKey) {
		int companyKey = company.getCompanyKey();
		// Missing form fields fall back to warning 0.6, remind 0.8 and method 0.
		float warning = fs.getFloat("warning_value", 0.6f);
		float reminding = fs.getFloat("remind_value", 0.8f);
		int option = fs.getInt("method_type", 0);
		StatisticsDao.updateSPISetting(companyKey, projObjKey, option, warning, reminding);
        // Project key 0 targets the company, so its cache entry, keyed by domain id and company id
        // joined with "#", is removed; any other key removes that project's cached object.
        if(projObjKey == 0) {
        	((CompanyIFImpl)companyIF).remove(company.getDomainId() + "#" + company.getCompanyId());
        }else{
        	objIF.removeCachedObject(companyKey, projObjKey);
        }
	}

	@Override
	@Transactional
	public void updateCpiSetting(Company company, FormSetting<?> fs, int projObjKey) {
		int companyKey = company.getCompanyKey();
		// Same defaults as the SPI update, without a method option.
		float warning = fs.getFloat("warning_value", 0.6f);
		float reminding = fs.getFloat("remind_value", 0.8f);
		StatisticsDao.updateCPISetting(companyKey,projObjKey,warning, reminding);
		// Same cache eviction rule as updateSpiSetting.
		if(projObjKey == 0 ) {
			((CompanyIFImpl)companyIF).remove(company.getDomainId() + "#" + company.getCompanyId());
		}else{
			objIF.removeCachedObject(companyKey, projObjKey);
		}
	}

	@Override
	@Transactional
	public void deleteTaskStatistic(int taskObjKey) {
		// Removes the statistics for the task key alone; the archive and missing-task paths above
		// rely on this.
		StatisticsDao.deleteTaskStatistic(taskObjKey);
	}

	@Override
	public HashMap<Integer, Integer> showTaskStateStatisticsOfProject(Company company, Project project) {
		// Every state code 0-4 is present as a key, with 0 when no row has it, and other codes are
		// ignored. Example: rows with states 0, 0 and 4 give {0:2, 1:0, 2:0, 3:0, 4:1}.
		HashMap data = new HashMap();
		List list = loadTaskStatisticsByProj(company, project.getProjObjKey());
		Iterator ite = list.iterator();
		int running = 0, unBegin = 0, unFinish = 0, future = 0, finish = 0;
		while(ite.hasNext()){
			TaskStatistics statistics = (TaskStatistics)  ite.next();
			if(statistics.getState() == 0){
				finish++;
			}else if(statistics.getState() == 1){
				future++;
			}else if(statistics.getState() == 4){
				running++;
			}else if(statistics.getState() == 3){
				unBegin++;
			}else if(statistics.getState() == 2){
				unFinish++;
			}
		}
		data.put(4, running);
		data.put(1, future);
		data.put(0, finish);
		data.put(2, unFinish);
		data.put(3, unBegin);
		return data;		
	}

	@Override
	public Map<String, ProjStatistics> getProjStatisticsMap(int companyKey, List<Integer> projectKeys) {
	    // Keyed by the project key as a String such as "12"; projects without a stored row have no
	    // entry.
	    Map loadProjStatisticsMap = new HashMap();
	    List projStatisticsList = loadProjStatistics(companyKey,projectKeys);
	    for(ProjStatistics projStatistics:(List<ProjStatistics>)projStatisticsList){
	        loadProjStatisticsMap.put(projStatistics.getProjObjKey()+"", projStatistics);
	    }
	    return loadProjStatisticsMap;
	}
	
	private List<ProjStatistics> loadProjStatistics(int companyKey,List<Integer> projectKeys){
	    List projStatisticsList = new ArrayList();
	    // A null or empty key list gives an empty list without a query.
	    if(projectKeys == null || projectKeys.size()<1){
	        return projStatisticsList;
	    }else{
	        StringBuilder projKeys = new StringBuilder();
	        // Builds a condition such as " p.proj_obj_key in(3,7)" for the DAO.
	        projKeys.append(" p.proj_obj_key in(");
	        projKeys.append(CtuUtil.joinTokens(projectKeys, ","));
	        projKeys.append(")");
	        return StatisticsDao.loadProjStatistics(companyKey, new Literal(projKeys.toString()));
	    }
	}

	@Override
	@Transactional
	public void updateTaskTraceToStastisticsByTopic(Company company, Project project, int topicObjKey, boolean isFromValidToArchived, boolean isFromArchivedToValid) throws ServerException {
		int taskObjKey = 0;
		List taskObjKeys = new ArrayList();
		List projTasks = null;
		List tempTopicList = project.getTreeRoot().getAllNodesInOrder();		
		Iterator taskBaseIt = null;
		Iterator taskObjKeyIt = null;
		TreeNode node = null;		
		List topics = new ArrayList();
		Integer i = null;
		// Collection starts from the given topic itself.
		topics.add(topicObjKey);
		
		// collect the topic together with all topics below it
		Iterator tempTopicIt = tempTopicList.iterator();
	    // A node joins topics when its parent is already in the list. In this single pass,
	    // descendants are found only if each parent comes before its children in tempTopicList.
	    while(tempTopicIt.hasNext()){
	    	node = (TreeNode)tempTopicIt.next();						
	    
	    	Iterator saveTopicIt = topics.iterator();				
	    	while(saveTopicIt.hasNext()){
	    		i = (Integer)saveTopicIt.next();				
	    		if(i.intValue() == node.getParentNodeKey()){
	    	        // The break right after add matters: the iterator over topics is not advanced
	    	        // again once the list has grown.
	    	        topics.add(node.getNodeKey());				        
			    	break;		    		
	    		}
	    	}
	    }
	    projTasks = project.getTasks();
	    
	    taskBaseIt = projTasks.iterator();
	    // Collects the tasks whose direct parent is one of the collected topics.
	    while(taskBaseIt.hasNext()){
	      TaskBase tb = (TaskBase)taskBaseIt.next();		      
	      Iterator saveTopicIt = topics.iterator();				
		  while(saveTopicIt.hasNext()){
				i = (Integer)saveTopicIt.next();				
	    	    if(i.intValue() == tb.getParentObjKey()){
	    	    	taskObjKeys.add(tb.getTaskObjKey());						    	
	    	    	break;		    		
	    	    }
		    }			    
	    }
        	
	    taskObjKeyIt = taskObjKeys.iterator();
	    while(taskObjKeyIt.hasNext()){
	    	taskObjKey = (Integer)taskObjKeyIt.next();
			Optional taskTraceOptional = getTaskTrace(company.getCompanyKey(), project.getProjObjKey(), taskObjKey);
			
			// Archiving removes each task's statistics. Unarchiving rebuilds them as new rows from
			// the stored trace, skipping tasks without a trace. With both flags false nothing is
			// written.
			if(isFromValidToArchived){
			    deleteTaskStatistic(taskObjKey);
			}else if(isFromArchivedToValid && taskTraceOptional.isPresent()){
				ProjectBase projBase = project.getProjBase();
				TaskTrace trace = (TaskTrace)taskTraceOptional.get();
		        // updateTaskTraceToStatistics checks the task's archived state again and deletes
		        // instead of creating if it is still archived.
		        updateTaskTraceToStatistics(company
		        ,projBase
		        ,trace
		        ,true
		        );
			}
	    }		    	    			    
	}

	@Override
	public List<ProjStatistics> loadProjectStatisticsByProjObjKeys(Company company, List<Integer> projObjKeys) {
		List<ProjStatistics> pss = new ArrayList<ProjStatistics> ();
		// An empty key list gives an empty list without a query.
		if (projObjKeys.size () == 0) {
			return pss;
		}
		
		String extraWhere = String.format (" p.proj_obj_key in (%s)", CtuUtil.joinTokens (projObjKeys, ","));
		return StatisticsDao.loadProjStatistics (company.getCompanyKey (), new Literal (extraWhere));
	}
	
	@Override
	public List<ScheduleStatistics> loadScheduleStatisticsByProjObjKeys(Company company, List<Integer> projObjKeys)
			throws ServerException {
		
		if (projObjKeys.size () == 0) {
			return Collections.emptyList ();
		}
		
		// Archived tasks are excluded in SQL; each row is then checked again against the loaded
		// project.
		String extraWhere = String.format (" p.proj_obj_key in (%s) AND t.is_archived_flag = 'N'", CtuUtil.joinTokens (projObjKeys, ","));
		List<ScheduleStatistics> ret = StatisticsDao.loadScheduleStatistics (company.getCompanyKey (), new Literal (extraWhere));
		
		Project p = null;
		for (Iterator<ScheduleStatistics> it = ret.iterator (); it.hasNext ();) {
			ScheduleStatistics ss = it.next ();
			
			// A project is loaded only when the key differs from the previous row's, after the
			// previous project is evicted from the cache and projectIF.clear() is called. A
			// project whose rows are not contiguous is therefore loaded again.
			if (p == null || p.getProjObjKey () != ss.getProjObjKey ()) {
				if (p != null) {
					projectIF.removeCachedProject (company.getCompanyKey (), p.getProjObjKey ());
					projectIF.clear ();
				}
				p = projectIF.getProject (company, ss.getProjObjKey ());
			}
			// Three-tier projects check the task's own archived flag; other projects check the
			// WorkPackage stored on the tree node with the same key.
			if (p.getProjBase ().isThreeTier ()) {
				if (p.getTaskByTaskObjKey (ss.getTaskObjKey ()).isArchived ()) {
					it.remove ();
				}
			} else {
				WorkPackage wp = (WorkPackage)p.getTreeRoot ().getTreeNode (ss.getTaskObjKey ()).getValue ();
				if (wp.isArchived ()) {
					it.remove ();
				}
			}
		}
		return ret;
	}

	@Override
	public ProjStatistics loadProjectStatisticsByProjObjKey(Company company, int projObjKey)
	{
		return StatisticsDao.loadProjStatisticsByProj(company.getCompanyKey(), projObjKey);
	}

	@Override
	public SpiSetting loadDefaultSpiSettingByCompanyKey(int companyKey)
	{
		return StatisticsDao.loadDefaultSPISetting(companyKey);
	}

	@Override
	public int hybridWorkItemState(WorkItem workItem) {
		CtuDate today = new CtuDate();
		today.setToToday();
		TaskBase taskBase = null;
		taskBase = taskIF.getTaskBase(workItem.getCompanyKey(), workItem.getParentObjKey());
		// Defaults to 4 when the parent task is missing or has no planned finish.
		int result = 4;
		if(taskBase != null){
			CtuDate plannedFinish = taskBase.getPlannedFinishDay();
			if(!plannedFinish.isEmpty()){
				// The parent task's planned finish is the due date, and the codes are counted by
				// caculateState as 1 expired, 2 today, 3 seven, 4 other.
				if(today.isYounger(plannedFinish)){
					result = 1;
				}else if(today.isEqual(plannedFinish)){
					result = 2;
				}else if(today.addDays(7).isYounger(plannedFinish)){
					result = 3;
				}else{
					result = 4;
				}
			}		
		}
		return result;
	}
	
	@Override
	public Map<String, Object> caculateState(ProjectBase _projBase, List<TaskStatistics> taskStatList, List<MyWorkItem> myWorkItemStatList, List<WorkItem> workItemStatList)
	{
		Map ret = new HashMap();

		float taskSum = 0f;
		float expired = 0f, today = 0f, seven = 0f, other = 0f;
		// Task rows add to taskSum only when their worker state is not 0, and state 0 goes into no
		// bucket, so for states 0-4 the four buckets add up to the task part of taskSum.
		if(taskStatList != null){
			for(TaskStatistics stat : taskStatList){
				if(stat.getWorkerState() != 0){
					taskSum ++;
				}
				switch(stat.getWorkerState()){
				case 1:
					expired++;
					break;
				case 2:
					today++;
					break;
				case 3:
					seven++;
					break;
				case 4:
					other++;
					break;
				}
			}
		}
		// Every hybrid work item counts once, in the bucket given by hybridWorkItemState.
		if(workItemStatList != null){
			for (WorkItem workItem : workItemStatList) {
				taskSum ++;
				switch(hybridWorkItemState(workItem)){
				case 1:
					expired++;
					break;
				case 2:
					today++;
					break;
				case 3:
					seven++;
					break;
				case 4:
					other++;
					break;
				}

			}
		}
		
		// Every MyWorkItem counts once; a dateCompare value outside 1-4 adds to taskSum but to no
		// bucket.
		if(myWorkItemStatList != null){
			for (MyWorkItem myWorkItem : myWorkItemStatList) 
			{
				taskSum ++;
				switch(myWorkItem.dateCompare()){
				case 1:
					expired++;
					break;
				case 2:
					today++;
					break;
				case 3:
					seven++;
					break;
				case 4:
					other++;
					break;
				}
			}
		}
		
		
		// Counts are stored as integer Strings. Example: worker states 1, 1, 3 and 0 give expired
		// 2, seven 1, today 0, other 0 and taskSum 3.
		ret.put("expired", "" + Float.valueOf(expired).intValue());
		ret.put("other", "" + Float.valueOf(other).intValue());
		ret.put("seven", "" + Float.valueOf(seven).intValue());
		ret.put("today", "" + Float.valueOf(today).intValue());
		ret.put("projBase", _projBase);
		ret.put("taskSum", "" + Float.valueOf(taskSum).intValue());
				
		return ret;
	}

}
