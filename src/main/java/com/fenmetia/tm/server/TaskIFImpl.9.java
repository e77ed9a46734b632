/*
 * Serves task and data-item operations for projects. It compares submitted values against stored
 * ones, filters task lists by archive state and by the user's project role, writes reset entries
 * to the modification log, and decides attachment edit rights. Imports, schedule, sequence and
 * dependency updates build an AspectJ join point and hand a closure over their arguments to
 * TransRetryAspect. Loading goes through TaskDao, and team and project settings come from
 * projectIF. companyIF and userIF turn numeric keys into Company and User objects.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskIFImpl implements TaskIF{
	static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);
	static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);
	
	/**
	 * Writes one modification-log row per reset task in addResetTaskProcessLog.
	 */
	@Autowired private ModLogDaoIF ModLogDao;
	@Autowired private TaskDaoIF TaskDao;
	@Autowired private CompanyIF companyIF;
	@Autowired private ProjectIF projectIF;
	@Autowired private UserIF userIF = null;
	
	/**
	 * Static join point parts. Each advised method passes its own one to Factory.makeJP, so the
	 * advice can tell which method it is wrapping.
	 */
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_83;
	private static JoinPoint.StaticPart ajc$tjp_86;
	private static JoinPoint.StaticPart ajc$tjp_87;
	private static JoinPoint.StaticPart ajc$tjp_88;
	private static JoinPoint.StaticPart ajc$tjp_89;
	private static JoinPoint.StaticPart ajc$tjp_90;
	private static JoinPoint.StaticPart ajc$tjp_91;
	private static JoinPoint.StaticPart ajc$tjp_92;
	
	/******************** methods *******************/

	@Override
	public List<String> projectDataItemChanged(HashMap<String, HashMap<String, String>> data, Project project, int udaSet) {
		// Returns the ids of submitted items whose values differ from the stored task. Items are
		// matched by taskId among all tasks of the project for the given udaSet. If two loaded
		// tasks share a taskId, the later one replaces the earlier in the map.
		List<String> changedIds = new ArrayList<String>();
		HashMap<String, TaskBase> dataItems = new HashMap<String, TaskBase>();
		for (TaskBase dataItem: TaskDao.loadAllTasksByProject(project.getProjObjKey(), udaSet)){
			dataItems.put(dataItem.getTaskId(), dataItem);
		}
		for (String id: data.keySet()){
			TaskBase targetUpdate = dataItems.get(id);
			// Submitted ids that no loaded task matches are ignored and never reported as changed.
			if (targetUpdate == null) continue;
			HashMap<String, String> newDataItemValues = data.get(id);
			boolean diff = false;
			for (String refNoText : newDataItemValues.keySet()){
				// Only all-digit keys are reference numbers; any other key in the value map is
				// skipped.
				if (!refNoText.matches("\\d+")) continue;
				int refNo = Integer.parseInt(refNoText);
				String formatted = "";
				String normal = "";
				// The number range picks the attribute family. For example, 10003 reads SDA index
				// 3. A number from DEFAULT_TASK_BIAS[0] up to 9999 reads a BIA value by the number
				// itself, and anything lower reads a UDA value.
				if (refNo >= 10000){
					formatted = targetUpdate.getFormattedSdaValue(refNo - 10000);
					normal = targetUpdate.getSdaValue(refNo - 10000);
				}else if (refNo >= AppConstants.DEFAULT_TASK_BIAS[0]){
					formatted = targetUpdate.getFormattedBiaValue(refNo);
					normal = targetUpdate.getBiaValue(refNo);
				}else{
					formatted = targetUpdate.getFormattedUdaValue(refNo);
					normal = targetUpdate.getUdaValue(refNo);
				}
				String newVal = newDataItemValues.get(refNoText);
				// A value counts as changed only if it matches neither the trimmed formatted form
				// nor the trimmed raw form; a null stored value compares as "". For example,
				// stored "5" shown as "5.00" accepts both "5" and "5.00". Any other submitted
				// value, such as "6", sets diff for the item.
				if (!newVal.equals(formatted != null? formatted.trim(): "") &&
					!newVal.equals(normal != null? normal.trim(): "")){
					logger.info("{} ({}) changed: {}({}) -> {}", id, refNoText, normal, formatted, newVal);
					diff = true;
				}
			}
			if (diff) changedIds.add(id);
		}
		return changedIds;
	}
	public void addResetProcessLog(List<String> wbsCodes){
	}
	@Override
	@Transactional
	public FormSetting importTaskDataFromExcel(Company company, User user, Project project, int udaSet, int parentObjKey, boolean isCreate, 
			File excelFile, FormSetting queryFs) throws ServerException, ValidationException {
		try{
			// the method body runs inside the retry advice of TransRetryAspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this, new Object[]{company, user, project,
					Conversions.intObject(udaSet), Conversions.intObject(parentObjKey), Conversions.booleanObject(isCreate), excelFile, queryFs});
			// The arguments, with primitives boxed by Conversions, plus the join point, go to the
			// closure that the advice invokes. Whatever the advice throws reaches the caller
			// through rethrow$.
			return (FormSetting) TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure233(new Object[]{this, company, user, project,
					Conversions.intObject(udaSet), Conversions.intObject(parentObjKey), Conversions.booleanObject(isCreate), excelFile, queryFs, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Override
	@Transactional
	public void resetTaskProcess(List<String> indices, HashMap<String, TaskBase> data, Company company, User user, Project project) {
		try{
			// Same wrapping as the import: the closure carries this, the five arguments and the
			// join point.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_77, this, this, new Object[]{indices, data, company, user, project});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure237(new Object[]{this, indices, data, company, user, project, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Override
	public void addResetTaskProcessLog(List<String> indices, HashMap<String, TaskBase> data, Company company, User user, Project project) {
		// Log text is localised through the acting user's resource bundle.
		CtuResourceBundle rb = user.getResourceBundle();
		for (String index : indices){
			TaskBase task = data.get(index);
			// Tasks missing from the map, or without a positive state instance key, get no log
			// entry.
			if (task == null || task.getStateInstanceKey() <= 0) continue;
			try{
				StringBuilder resetLog = new StringBuilder();
				// udaSet 0 marks a plain task; any other set is logged with the data-item message.
				if (task.getUdaSet() == 0){
					LogUtil.addLogMsg(resetLog, rb.getString("wm.label.task_reset_taskflow"));
				}else{
					LogUtil.addLogMsg(resetLog, rb.getString("wm.label.dataitem_reset_taskflow"));
				}
				ModLogDao.createModLog(company.getCompanyKey(), task.getTaskObjKey(), user.getUserKey(), resetLog.toString());
				
			}catch(Exception ex){
				_cat.error("fail to reset task process: ", ex);
			}
		}
	}
	
	@Override
	public List<TaskBase> getTasksByParent(int companyKey, int userKey, int parentObjKey, boolean showArchived) throws ServerException {
		
		// Lists the child tasks of a parent, filtered by archive state and by the caller's access.
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		
		List<TaskBase> originalTasks = loadTasksByParent(parentObjKey, 0);
		List<TaskBase> result = originalTasks;
		if(!showArchived){
			result = filterArchivedTasks(originalTasks);
		}

		// Super users and empty results skip the access checks. Otherwise the team and project
		// settings are taken from the first task's project and applied to the whole list.
		if(!result.isEmpty() && !user.isSuperUser()){
			int projObjKey = result.get(0).getProjObjKey();
			ProjTeam pt = projectIF.getProjTeam(company, projObjKey);
			UserProjRole upr = pt.getUserProjRole(userKey);
			// A user with a managing role sees every task. Without one, tasks are filtered only
			// when the project enables task access checks. Each task is then kept only if its
			// access list includes the user.
			if(upr!= null && upr.canManage()){
				return result;
			}
			ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
			if(pb.checkTaskAccess()){
				List<TaskBase> temp = new ArrayList<TaskBase>();
				for(TaskBase taskBase: result){
					if(taskBase.inAccessList(user)){
						temp.add(taskBase);
					}
				}
				result = temp;
			}
		}
		return result;
	}
	
	@Override
	public List<TaskBase> getAllTasksByProjectKey(int companyKey, int userKey, int projectObjKey) throws ServerException {
		// Lists a project's tasks for a user. Unlike getTasksByParent, archived tasks are always
		// removed, and then the same role and access-list filtering applies.
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		
		List<TaskBase> originalTasks = loadTasksByProject(projectObjKey, 0);
		List<TaskBase> result = filterArchivedTasks(originalTasks);
		if(!result.isEmpty() && !user.isSuperUser()){
			ProjTeam pt = projectIF.getProjTeam(company, projectObjKey);
			UserProjRole upr = pt.getUserProjRole(userKey);
			if(upr!= null && upr.canManage()){
				return result;
			}
			ProjectBase pb = projectIF.getProjectBase(companyKey, projectObjKey);
			if(pb.checkTaskAccess()){
				List<TaskBase> temp = new ArrayList<TaskBase>();
				for(TaskBase taskBase: result){
					if(taskBase.inAccessList(user)){
						temp.add(taskBase);
					}
				}
				result = temp;
			}
		}
		return result;
	}

	@Override
	public List<TaskBase> filterArchivedTasks(List<TaskBase> tasksToFilter) {

		// Returns a new list of the non-archived tasks in their original order; the input list is
		// not modified.
		List<TaskBase> unarchivedTasks = new ArrayList<TaskBase>(tasksToFilter.size());
		
		for (TaskBase task : tasksToFilter) {
			if (!task.isArchived())
				unarchivedTasks.add(task);
		}
		
		return unarchivedTasks;
	}
	
	@Override
	@Transactional
	public void updateTaskSchedule(FormSetting fs, Company company, int userKey, int projObjKey, TaskBase taskBase, List<Map<String, Object>> predecessors)
			throws ServerException {
		try{
			// Primitive keys are boxed by Conversions to fit the Object[] argument array of the
			// join point.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_83, this, this, new Object[]{fs, company,
					Conversions.intObject(userKey), Conversions.intObject(projObjKey), taskBase, predecessors});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure251(new Object[]{this, fs, company,
					Conversions.intObject(userKey), Conversions.intObject(projObjKey), taskBase, predecessors, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Override
	@Transactional
	public void doUpdateTaskSequences(Company company, Project project, FormSetting fs, ProjectPath pp) throws ServerException {
		try{
			// The project path and form settings pass unchanged through the closure to the advised
			// body.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_86, this, this, new Object[]{company, project, fs, pp});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure259(new Object[]{this, company, project, fs, pp, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	@Transactional
	private void updateTaskDependency(int taskObjKey, List<Map<String, Object>> predecessors) throws ServerException {
		try{
			// This uses the makeJP overload that takes two arguments directly instead of an array.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_87, this, this, Conversions.intObject(taskObjKey), predecessors);
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure263(new Object[]{this, Conversions.intObject(taskObjKey), predecessors, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	@Transactional
	private void updateTaskConstraint(CtuResourceBundle rb, FormSetting fs, TaskBase task, StringBuilder log) throws ServerException{
		try{
			// The shared StringBuilder is passed along, so text added by the advised body reaches
			// the caller's log.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_88, this, this, new Object[]{rb, fs, task, log});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure267(new Object[]{this, rb, fs, task, log, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Transactional
	private void updateTaskSchedule(CtuResourceBundle rb, FormSetting fs, int companyKey, int projObjKey, TaskBase task, StringBuilder log) throws ServerException {
		try{
			// This overload takes a resource bundle, keys and a log builder, unlike the public
			// updateTaskSchedule(FormSetting, ...).
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_89, this, this, new Object[]{rb, fs,
					Conversions.intObject(companyKey), Conversions.intObject(projObjKey), task, log});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure271(new Object[]{this, rb, fs,
					Conversions.intObject(companyKey), Conversions.intObject(projObjKey), task, log, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Transactional
	private void updateTaskScheduleParameters(Company company, CtuResourceBundle rb, FormSetting<?> fs, TaskBase taskBase, StringBuilder log) throws ServerException {
		try{
			// As with the other helpers, the log builder passed in is the one the caller keeps.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_90, this, this, new Object[]{company, rb, fs, taskBase, log});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure275(new Object[]{this, company, rb, fs, taskBase, log, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Transactional
	private void updateTaskPercentCompletion(CtuResourceBundle rb, FormSetting fs, int projObjKey,  TaskBase task, StringBuilder log) throws ServerException {
		try{
			// Follows the same closure pattern, carrying projObjKey boxed.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_91, this, this, new Object[]{rb, fs, Conversions.intObject(projObjKey), task, log});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure279(new Object[]{this, rb, fs, Conversions.intObject(projObjKey), task, log, joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	@Override
	public boolean canEditDataItemAttachment(Company company, User user, TaskBase di) throws ServerException {

		// Checks run in order: super user, team membership, managing role, then a work-only role.
		// Work-only users may edit only while the project is neither closed nor terminated. Every
		// other case is denied.
		if (user.isSuperUser()) return true;

		ProjTeam projTeam = projectIF.getProjTeam(company, di.getProjObjKey());
		if (!projTeam.containsUser(user.getUserKey())) return false;

		UserProjRole upr = projTeam.getUserProjRole(user.getUserKey());
		if (upr != null && upr.canManage()) return true;
		if (upr != null && upr.canWorkOnly()) {
			ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), di.getProjObjKey());
			return !pb.isClosedOrTerminated();
		}
		return false;
	}
	@Override
	@Transactional
	public void importDiAttachmentNameFromExcel(Company company, User user, int projObjKey, File file, 
			String diFileName, String diName, String startNumber, int udaSet) throws ValidationException {
		try{
			// Wraps the attachment-name import in the same retry advice; primitives are boxed for
			// the argument array.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_92, this, this, new Object[]{company, user, Conversions.intObject(projObjKey), file,
					diFileName, diName, startNumber, Conversions.intObject(udaSet)});
			TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure283(new Object[]{this, company, user, Conversions.intObject(projObjKey), file,
					diFileName, diName, startNumber, Conversions.intObject(udaSet), joinPoint})
			.linkClosureAndJoinPoint(69648));
		}catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}
	private String getCellValue(Cell cell){
		String retVal = "";		
	    // Only STRING and NUMERIC cells yield text; every other cell type returns "". A numeric
	    // cell goes through String.valueOf(double), so 12 becomes "12.0".
	    switch (cell.getCellType()) {
        case STRING:
            retVal = cell.getRichStringCellValue().getString();
            break;
        case NUMERIC:
            retVal = String.valueOf(cell.getNumericCellValue());
            break;
		default:
			break;
		}
	    return retVal;
	}
}
