/*
 * Implements the project service: it builds, validates and decodes project-filter keys and
 * queries, runs those filters to list projects, and computes a project's critical paths from task
 * dependencies. A filter type key is the comma string "refType,refNo,udaSet". decodeFilterKey
 * reads it back, and makeProjFilterQuery turns it plus a value into the query text that
 * doProjectFilter and getInMemoryProjFilter wrap in a ProjFilter. The critical-path code first
 * indexes eligible tasks and their dependency sets. It then picks the tasks with the latest
 * planned finish and walks backward from each through the latest-finishing linked tasks, producing
 * one CriticalPath per end task.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener,ProjectIF {

private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);
private static final Logger _cat = LoggerFactory.getLogger(ProjectIFImpl.class);
	@Autowired
	private TaskIF taskIF;

@Override
@Transactional(rollbackFor=java.lang.Throwable.class)public void updateProjProcess(Company company, FormSetting<?> fs, User user,  Project proj) throws ServerException,ValidationException {
		
	
}

@Override
public String makeProjFilterQuery(String proj_filters_type, String proj_filters_select, String proj_filters_text, ValidationException ve)
{
	// Both entries are always present, because decodeFilterKey always returns two elements; a
	// malformed key gives -1 for both.
	List<Integer> typeTokens = decodeFilterKey(proj_filters_type);
	int refType = typeTokens.get(0);
	int refNo = typeTokens.get(1);
	String keyValue = proj_filters_select;

	// text filter keys take their value from the text field
	if (isTextProjFiltersKey(refType, refNo))
		keyValue = proj_filters_text;

	// Validation check
	String validMessage = validateFilterValue(refType, refNo, keyValue);
	// On failure the value is blanked, not rejected here; callers detect the problem only through
	// messages added to ve, and a null ve silently drops them.
	if (validMessage.length() > 0) {
		keyValue = "";
		if (ve != null) {
			ve.addMessage(validMessage);
		}
	}

	// The query puts refNo before refType, the reverse of the type key. For example, type
	// "3,21008,-1" with value "x" yields "21008:3,x,".
	return String.format("%d:%d,%s,", refNo, refType, keyValue);
}

/**
 * Returns an empty string when the value is acceptable, or a message key otherwise; callers test
 * only its length.
 */
private String validateFilterValue(int refType, int refNo, String keyValue)
{
	String validMessage = "";
	// Only ref type 3 and the listed ref numbers require a date-like value; every other filter
	// passes with any value, including an empty one.
	if (refType == 3 ||
			refNo == 21008 ||
			refNo == 21009 ||
			refNo == 2001 ||
			refNo == 1002) {
		// A blank value gets the message here; the date parse below may set the same message
		// again.
		if (keyValue.trim().length() == 0) {
			validMessage =  "msg.validation.invalid.filter_key_value";
		}

		// the value must parse as a date
		try {
			new CtuDate(keyValue);
		}
		catch (Exception e) {
			validMessage =  "msg.validation.invalid.filter_key_value";
		}

	}

	return validMessage;
}

@Override
public String encodeFilterKey(int refType, int refNo, int udaSet)
{
	// For example, (3, 21008, -1) encodes to "3,21008,-1", which decodeFilterKey reads back as
	// refType 3 and refNo 21008; udaSet is not decoded.
	String filterKey = String.format("%d,%d,%d", refType, refNo, udaSet);
	return filterKey;
}

@Override
public List<Integer> decodeFilterKey(String ssbKey)
{
	// The list is pre-filled so that set(0) and set(1) below never fail, whatever the token count.
	List<Integer> result = new LinkedList<Integer>();
	result.add(0); //refType
	result.add(0); //refNo

	// These stay -1 when the key has fewer tokens than needed, so a missing refNo becomes -1
	// rather than 0.
	int refType = -1;
	int refNo = -1;

	// Only the first two tokens are parsed; any further tokens, such as udaSet, are ignored.
	List tokens = CtuUtil.makeTokens(ssbKey, ",");
	try
	{
		for ( int i = 0; i < tokens.size(); i++ )
		{
			switch (i)
			{
			case 0: refType = Integer.parseInt( (String)tokens.get(i) ); break;
			case 1: refNo   = Integer.parseInt( (String)tokens.get(i) ); break;
			default: break;
			}
		}
	}
	catch (NumberFormatException e)
	{
		// One bad token resets both values, so a partially valid key is never half-decoded.
		refType = -1;
		refNo = -1;
	}

	result.set(0, refType);
	result.set(1, refNo);

	return result;
}


@Override
@Transactional public void updateDocDelivery(int companyKey,	int projectKey, boolean turnON)  {
		
	
}


@Override
public ProjCriticalPath getProjCriticalPath(Project proj,Collection<TaskBase> tasks) {
	// A date parse failure yields null instead of an exception, so callers must handle a null
	// path.
	try {
		return getProjCriticalPath_calcCriticalPath(proj,tasks);
	} catch (ParseException e) {
		logger.warn("get projCriticalPath have error!");
		e.printStackTrace();
		return null;
	}
}
//for each latest task, walk the dependencies backward to collect the tasks and earliest tasks of its critical path
protected ProjCriticalPath getProjCriticalPath_calcCriticalPath(Project proj,Collection<TaskBase> tasks ) throws ParseException
	{
	// The task index holds only tasks that pass the filter below, and later lookups by key treat
	// absent tasks as filtered out.
	Map<Integer,TaskBase> objKeyM2Task= new HashMap<Integer,TaskBase>();
	Map<Integer,Set<TaskDependency>> objKeyM2DependencySet= new HashMap<Integer,Set<TaskDependency>>();
	TaskDependencyCollection dependencyCollection=null; 
	TaskDependencySlice dependencySlice=null;
	TaskDependency  taskDependency=null;
	Set<TaskDependency> tdSet=null;
	for(TaskBase tb : tasks)
		{
		// Archived tasks, tasks for which hasActiveTask is true, and tasks with a non-zero udaSet
		// are excluded from both the index and the dependency map.
		if(tb.isArchived() || tb.hasActiveTask() || tb.getUdaSet()!=0)
			continue;
		objKeyM2Task.put(tb.getTaskObjKey(), tb);
		dependencyCollection = tb.getTaskDependencyCollection();
		if(dependencyCollection==null)
			continue;
		// Tasks with no dependency collection or slice stay in the task index but get no
		// dependency set, so the backward walk treats them as path starts.
		dependencySlice=dependencyCollection.getDependenciesAsDependant();
		if(dependencySlice==null)
			continue;
		// Null entries in the slice are dropped, so a slice holding only nulls produces an empty
		// set, which is also treated as a path start.
		tdSet = new HashSet<TaskDependency>();
		for(Object o:dependencySlice.toArray())
		{
			taskDependency=(TaskDependency)o;
			if(taskDependency!=null)
				tdSet.add(taskDependency);
		}
		objKeyM2DependencySet.put(tb.getTaskObjKey(),tdSet);
		}
		
		//first find out end tasks
		Set<Integer> latestTasks= getProjCriticalPath_findOutLatestTasks(objKeyM2Task);
		//then for each end task, find out the path backward
		List<ProjCriticalPath.CriticalPath> allCp=new ArrayList<ProjCriticalPath.CriticalPath>();
		// Each end task gets fresh visited and earliest sets, so tasks shared by several paths
		// appear in each of them.
		for(Integer objKey: latestTasks)
		{
			Set<Integer> taskObjKeyInCP= new HashSet<Integer>();
			Set<Integer> earliestTaskObjKeyInCP= new HashSet<Integer>();
			getProjCriticalPath_findOutPathBackward(objKey,objKeyM2Task,objKeyM2DependencySet,taskObjKeyInCP,earliestTaskObjKeyInCP);
			ProjCriticalPath.CriticalPath cp=new ProjCriticalPath.CriticalPath();
			cp.earliestTasks.addAll(earliestTaskObjKeyInCP);
			cp.latestTasks.add(objKey);
			cp.tasks.addAll(taskObjKeyInCP);
			allCp.add(cp);
		}
		return new ProjCriticalPath(allCp);
	}

	/**
	 * Planned finish days are compared as YYYYMMDD integers; finish values 100 and 120 keep only
	 * the 120 task, and another 120 task joins it. Tasks without a finish day are never end tasks.
	 */
	protected Set<Integer> getProjCriticalPath_findOutLatestTasks(Map<Integer,TaskBase> _objKeyM2Task) {
		Set<Integer> ret= new HashSet<Integer>();
		int endTime=-1;
		int maxEndTime=-1;
		for(TaskBase tb:_objKeyM2Task.values())
		{
			if(tb.getPlannedFinishDay()==null || tb.getPlannedFinishDay().isEmpty())
				continue;
			endTime=tb.getPlannedFinishDay().getYYYYMMDD();
			if(endTime>maxEndTime)
			{
				maxEndTime=endTime;
				ret.clear();
				ret.add(tb.getTaskObjKey());
			}else if(endTime==maxEndTime)
				ret.add(tb.getTaskObjKey());
		}
		return ret;
	}


	protected void getProjCriticalPath_findOutPathBackward(int _endTaskObjKey, Map<Integer, TaskBase> ref_objKeyM2Task,Map<Integer,Set<TaskDependency>>  ret_objKeyM2CorelationFilterOutArchived, Set<Integer> ret_taskInPath,Set<Integer> ret_earliestTaskInPath) throws ParseException {
		// The visited set is filled before recursing; this stops revisiting a task already on the
		// path.
		ret_taskInPath.add(_endTaskObjKey);
		Set<TaskDependency> tcSet = ret_objKeyM2CorelationFilterOutArchived.get(_endTaskObjKey);
		// A task with no recorded dependencies ends the walk and is reported as an earliest task.
		if(tcSet==null || tcSet.isEmpty())
		{
			ret_earliestTaskInPath.add(_endTaskObjKey);
			return; 
		}
		Set<Integer> latestBackwardTasks=getProjCriticalPath_findOutLatestBackwardTasks(tcSet,ref_objKeyM2Task);
		for(int latestBackwardTask:latestBackwardTasks)
		{
			// An already-visited task is skipped, and the remaining tied tasks at this step are
			// still walked.
			if(ret_taskInPath.contains(latestBackwardTask))
				continue;
			getProjCriticalPath_findOutPathBackward(latestBackwardTask,ref_objKeyM2Task,ret_objKeyM2CorelationFilterOutArchived,ret_taskInPath,ret_earliestTaskInPath);
		}
	}

	/**
	 * Chooses which linked tasks the backward walk continues through: those whose planned finish
	 * plus lag is latest, with ties all kept.
	 */
	protected Set<Integer> getProjCriticalPath_findOutLatestBackwardTasks(Set<TaskDependency> _tcSetFilterOutArchived,Map<Integer, TaskBase> ref_objKeyM2Task) throws ParseException {
		Set<Integer> ret= new HashSet<Integer>();
		int dependentObjKey=0;
		// With a single dependency, the linked task is taken without any date check; it is dropped
		// only when it was filtered out of the index.
		if(_tcSetFilterOutArchived.size()==1){
			dependentObjKey=_tcSetFilterOutArchived.iterator().next().getDependantObjKey();
			TaskBase backwardTb=ref_objKeyM2Task.get(dependentObjKey);
			if(backwardTb!=null)
				ret.add(backwardTb.getTaskObjKey());
			return ret;
		}
		//calc latetime
		int maxLatestTime=-1;
		int latestTime;
		CtuDate latestDate=null;
		for(TaskDependency tc:_tcSetFilterOutArchived) // findout task from _tcSetFilterOutArchived, for each task, if latestTime bigger, then clear then add, else if equals, then add the task
		{
			dependentObjKey=tc.getDependantObjKey();
			TaskBase backwardTb=ref_objKeyM2Task.get(dependentObjKey);
			if(backwardTb==null) // task was filtered out
				continue;
			if(backwardTb.getPlannedStartDay()==null || backwardTb.getPlannedStartDay().isEmpty()||backwardTb.getPlannedFinishDay()==null || backwardTb.getPlannedFinishDay().isEmpty()) //containing not valid end date
			{	//has no start and finish date to be calculated 
				logger.debug("CriticalPath's warning:Task(task_obj_key="+backwardTb.getTaskObjKey()+") has invalid plan_date(planned start day =" + backwardTb.getPlannedStartDay()+",,getPlannedFinishDay="+backwardTb.getPlannedFinishDay()+")");
				continue;
			}
			// The linked task's finish is shifted by the dependency lag before comparing. For
			// example, finish 100 with lag 30 beats finish 120 with lag 0 as long as the shifted
			// date key is larger.
			latestDate=new CtuDate(backwardTb.getPlannedFinishDay().getYYYYMMDD());
			latestDate.addDays(tc.getLag());
			latestTime = latestDate.getYYYYMMDD();
			if( latestTime > maxLatestTime ){
				maxLatestTime = latestTime;
				ret.clear();
				ret.add(backwardTb.getTaskObjKey());
			}
			else if( latestTime == maxLatestTime){
				ret.add(backwardTb.getTaskObjKey());
			}
		}
		return ret;
	}
	
	@Override
	@Transactional
	public void enableDocSecurity(int companyKey, int projObjKey, boolean enable) {
		
	}

	@Override
	public ProjCriticalPath getProjCriticalPathByScheduleDraft(Connection _conn, Company company, Project proj, ScheduleDraft scheduleDraft)	throws ServerException {
		// Projects without the Gantt feature get an empty result rather than an error.
		if( !proj.getProjBase().isGanttEnabled() )
			return new ProjCriticalPath(null);	
			
		try {
			Collection<TaskBase>	tasks = null;
			// A non-current draft replaces the project's own tasks with the draft's activities;
			// the project key is passed for both key arguments.
			if( scheduleDraft != null && !scheduleDraft.isCurrent() )
			{
				tasks = taskIF.loadScheduleActivities(company, proj.getProjBase().getProjObjKey(), 
						proj.getProjBase().getProjObjKey(), scheduleDraft);
			}
			else
			{
				tasks = proj.getTasks();
			}

			return getProjCriticalPath_calcCriticalPath(proj,tasks);
		}
		catch (Exception e) {
			// Any failure, including a date parse error, is wrapped as a ServerException, unlike
			// getProjCriticalPath, which returns null.
			logger.debug("CriticalPath's exception:", e);
			throw new ServerException(e);
		}		
	}

	@Override
	@Transactional
	public void updateProjBIAInvisibility(int companyKey, int projObjKey,String biaInvisibility) {
		
		
	}

	@Override
	@Transactional
		public void updateProjCpSetting(int companyKey, int projObjKey,FormSetting<?> fs) {
		
		
	}
	
	private boolean showNAValueForAggregate(TopicBase topicBase, UdaDef udaDef) {
		boolean result = false;
		// Returns true only for aggregated definitions, except when the topic has a task and
		// aggregation starts here, which returns false.
		if(topicBase.hasTask() && udaDef.isAggregated() && udaDef.aggregateFromHere()) {
			return false;
		}
		
		if(udaDef.isAggregated()) {
			return true;
		}
		
		return result;
	}

	@Override
	public void prepareParametersForProjectFilter(WebContext cont, FormSetting<?> fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// Looks up the user's saved project filter, using the fixed arguments 0 and -1.
		Optional<ProjFilter> savedProjectFilter = loadProjFilter(company.getCompanyKey(), 0, user.getUserKey(), -1);
		String pft = "";
		String pfk = "";
		int filterUdaSet = -1;

		if (savedProjectFilter.isPresent()) {
			// The form gets a type key with udaSet -1, and the saved value goes into the text or
			// select field depending on the filter kind, mirroring makeProjFilterQuery.
			pft = encodeFilterKey(savedProjectFilter.get().getAttrRefType(), savedProjectFilter.get().getAttrRefNo(), -1);
			pfk = savedProjectFilter.get().getAttrValue();
			fs.put("proj_filters_type", pft);
			if (isTextProjFiltersKey(savedProjectFilter.get().getAttrRefType(), savedProjectFilter.get().getAttrRefNo())) {
				fs.put("proj_filters_text", pfk);
			}
			else {
				fs.put("proj_filters_select", pfk);
			}
			filterUdaSet = savedProjectFilter.get().getUdaSet();
			cont.put("savedProjectFilter", savedProjectFilter.get());
		}

		// These context entries are filled whether or not a saved filter exists; without one, pft
		// is empty and filterUdaSet is -1.
		cont.put("selectable_proj_filters_type", getProjFiltersTypes(company, user, null, -1, true, true, false));
		cont.put("recently_selected_option", getRecentlySelectedOption(pft, filterUdaSet, company, null, user));
		cont.put("selectable_OBS_options", getOBSOptions(company, user));

		HashMap<String, List<HashMap<String,String>>> groupedOptionsResult = getXDAOptionsGroupByRefNo(company, user, 0, -1, false, true, false);
		cont.put("selectable_SDA_options", groupedOptionsResult);
	}

	@Override
	@Transactional
	public List<ProjectBaseBrief> doProjectFilter(Company company, User user, boolean doQuery, String proj_filters_type, String proj_filters_select, String proj_filters_text) throws ValidationException {
	

		String query = "";
		ProjFilter projFilter = new ProjFilter();

		ValidationException ve = new ValidationException();
		// The validation result is collected in ve and thrown as a whole, so no query runs with a
		// bad value.
		query = makeProjFilterQuery(proj_filters_type, proj_filters_select, proj_filters_text, ve);

		if (ve.hasMessage()) {
			throw ve;
		}

		projFilter.setCompanyKey(company.getCompanyKey());
		projFilter.setUserKey(user.getUserKey());
		projFilter.setQuery(query);
		// Filters built here always use udaSet -1.
		projFilter.setUdaSet(-1);

		// restfulProjectFilter already turns a lookup failure into an empty list.
		List<ProjectBaseBrief> projectBases = restfulProjectFilter(company, projFilter);

		try {
			if (projectBases == null)
				projectBases = findProjectsByPersonalFilter(company, user);
		}
		catch (ServerException e) {
			_cat.error("Fail to retrieve project using saved personal fitler after filtering error.", e);
		}

		// Only when doQuery is set does the filter become the user's effective filter; otherwise
		// the result is returned without changing user state.
		if (doQuery) {
			user.setProjFilterInEffect(projFilter);
		}

		return projectBases;
	}

	@Override
	public ProjFilter getInMemoryProjFilter(Company company, User user, String projFiltersType, String projFiltersSelect, String projFiltersText)
							throws ValidationException {

		// Validates and builds the same query as doProjectFilter but runs nothing, returning only
		// the unsaved filter.
		ValidationException ve = new ValidationException();
		String query = makeProjFilterQuery(projFiltersType, projFiltersSelect, projFiltersText, ve);

		if (ve.hasMessage()) {
			throw ve;
		}

		ProjFilter projFilter = new ProjFilter();
		projFilter.setCompanyKey(company.getCompanyKey());
		projFilter.setUserKey(user.getUserKey());
		projFilter.setQuery(query);
		projFilter.setUdaSet(-1);

		return projFilter;
	}

	@Override
	public List<ProjectBaseBrief> restfulProjectFilter(Company company, ProjFilter projFilter) {
		List<ProjectBaseBrief> projectBases;
		try {
			// Any exception from the lookup is logged and replaced by an empty list, so callers
			// never see the failure.
			projectBases = findProjectsByPersonalFilter(company, projFilter);
		} catch (Exception e) {
			_cat.error("Fail to retrieve projects using given filter", e);
			projectBases = new ArrayList<ProjectBaseBrief>();
		}
		return projectBases;
	}

	}
