package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.batchprocess.BatchCreateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchCreateTask;
import com.fenmetia.tm.server.batchprocess.BatchProcessBase;
import com.fenmetia.tm.server.batchprocess.BatchUpdateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchUpdateTask;
import com.fenmetia.tm.server.batchprocess.BatchUpdateTaskSchedule;
import com.fenmetia.tm.server.batchprocess.ExcelParser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Task service: flag updates on projects, topics and tasks, batch schedule updates, Excel import
 * and task flow resets.
 */
@Service
public class TaskIFImpl implements TaskIF {

    static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);
    static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);

    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskFlowIF taskFlowIF;

    // objType: 1 = project, 2 = topic, 3 = task; udaSet 0 is the general set
    @Transactional
    public void updateHasTaskFlag(int companyKey, int objKey, int objType, int udaSet, boolean hasTask) {
    	// A non-positive company key, object key or type does nothing. A udaSet with no case
    	// below, such as 1 or 5, also does nothing, and a project has no case for set 0.
    	if (companyKey > 0 && objKey > 0 && objType > 0) {
	    	// Set-specific flags are stored as "Y" or "N"; set 0 uses separate set and clear calls
	    	// instead.
	    	String hasTaskFlag = hasTask ? "Y" : "N";
	
	        switch (objType) {
	            case 1:
	                switch (udaSet) {
	                    case 2:
	                        ProjectDao.setHasUdaSet2TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        ProjectDao.setHasUdaSet3TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        ProjectDao.setHasUdaSet4TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        ProjectDao.setHasUdaSet6TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        ProjectDao.setHasUdaSet7TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                }
	                break;
	            case 2:
	                switch (udaSet) {
	                    case 0:
	                        if (hasTask)
	                        	 TopicDao.setHasTaskFlag(objKey);
	                        else
	                        	 TopicDao.clearHasTaskFlag(objKey);
	                        break;
	                    case 2:
	                        TopicDao.setHasUdaSet2TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        TopicDao.setHasUdaSet3TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        TopicDao.setHasUdaSet4TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        TopicDao.setHasUdaSet6TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        TopicDao.setHasUdaSet7TaskFlag(objKey, hasTaskFlag);
	                        break;
	                }
	                // Only topics drop their cached object after the flag changes.
	                objIF.removeCachedObject(companyKey, objKey);
	                break;
	            case 3:
	                switch (udaSet) {
	                    case 0:
	                        if (hasTask)
	                        	TaskDao.setHasTaskFlag(objKey);
	                        else
	                        	TaskDao.clearHasTaskFlag(objKey);
	                        break;
	                    case 2:
	                        TaskDao.setHasUdaSet2TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        TaskDao.setHasUdaSet3TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        TaskDao.setHasUdaSet4TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        TaskDao.setHasUdaSet6TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        TaskDao.setHasUdaSet7TaskFlag(objKey, hasTaskFlag);
	                        break;
	                }
	                break;
	        }
    	}
    }

    @Transactional
    public void updateContainsTaskFlag(int objKey, boolean hasActiveTask) {
    	// Non-positive keys are ignored.
    	if(objKey <= 0) return;
        // An active subtask makes this task a subtask container; otherwise it is marked as a plain
        // task container.
        if (hasActiveTask)
        	TaskDao.markTaskAsSubTaskContainer(objKey);
        else
        	TaskDao.markTaskAsTaskContainer(objKey);
    }

	@Transactional
	public void batchUpdateTaskSchedule(Company company, User user, Project project,
										int udaSet, FormSetting fs, CtuResourceBundle rb) {
		try {
			// The task key column depends on the UDA set being updated.
			int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
			BatchProcessBase process = new BatchUpdateTaskSchedule(
					company.getCompanyKey(), project.getProjObjKey(),
					user, udaSet, taskKeyIndex, fs,
					project.getProjAttribute(), project.getProjTeam(), rb);
			process.preProcess();
			process.doProcess();
			process.postProcess(process.getNewTasks());
			// Aggregation runs after the batch, and the cached project is dropped after that, so
			// the next load sees the new schedule.
			ganttIF.aggregateTaskScheduleInfo(company, project.getProjBase());
			projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	@Transactional
	public FormSetting importTaskDataFromExcel(Company company, User user, Project project, int udaSet,
											   int parentObjKey, boolean isCreate, File excelFile, FormSetting queryFs) {
		try {
        CtuResourceBundle rb = user.getResourceBundle();
        
        // Imports that get the same lock object for this project key run one at a time, so two
        // uploads cannot interleave their create or update batches on one project.
        synchronized(getLockerByProject(project.getProjObjKey())) {
	        int thisParentObjKey = -1;
	        int thisParentObjType = -1;
	        ProjectBase projBase = project.getProjBase();
	        // The version is read before any batch runs and passed to the SP batches.
	        int projVersion = project.getProjBase().getVersion();
	        int parentObjType = objIF.getObjType(company.getCompanyKey(), parentObjKey);
	        
	        FormSetting fs = null;
	        ExcelParser parser = null;
	        String changeString = rb.getString("wm.label.parent.day");
	        // new general tasks of a three-tier project are created under the given parent
	        if (isCreate)
	            if (projBase.isThreeTier() && udaSet == 0) {
	                thisParentObjKey = parentObjKey;
	                thisParentObjType = parentObjType;
	            }

            if (logger.isDebugEnabled())
                logger.debug("Import Task Data From Excel ! (ExcelParser) parentObjKey: {}, thisParentObjKey: {}", parentObjKey, thisParentObjKey);
	        try {
	        	// This is the same create, three-tier, udaSet 0 case as above. Only then does the
	        	// parser get the parent key and type. SP projects also pass the project version.
	        	if (projBase.isThreeTier() && isCreate && udaSet == 0) {
		        	if (projBase.isSPProject())
		        		parser = new ExcelParser(company.getCompanyKey(),
		        					 project.getProjObjKey(), projBase.getVersion(),
		        					 udaSet, parentObjKey, parentObjType, isCreate, 
		        					 excelFile);
		        	else
		        		parser = new ExcelParser(company.getCompanyKey(), project.getProjObjKey(), 
		        								 udaSet, parentObjKey, parentObjType, isCreate, 
		        								 excelFile, projBase.isThreeTier());
	        	}
	        	else {
		        	if (projBase.isSPProject())
	        			parser = new ExcelParser(company.getCompanyKey(),
	        						project.getProjObjKey(), projBase.getVersion(),
	        						udaSet, isCreate, excelFile);
	        		else
	            		parser = new ExcelParser(company.getCompanyKey(), project.getProjObjKey(), 
	            								 udaSet, isCreate, excelFile, projBase.isThreeTier());
	        	}
	        	fs = parser.generateFormSetting();
	            // values equal to the parent-day label are cleared
	            Map fsmap = fs.getMap();
	            for(Iterator iterator = fsmap.keySet().iterator(); iterator.hasNext();) {
	            	String key = (String)iterator.next();
	            	if( fsmap.get(key).toString().equals(changeString) )
	            		fs.put(key, "");
	            }
	        } catch (ValidationException ve) {
	        	throw ve;
	        }
	
	        BatchProcessBase process = null;
	        if (isCreate) {
	            // The SP batch classes are used only for the general set (udaSet 0); other sets on
	            // SP projects go through the generic batches.
	            if (project.getProjBase().isSPProject() && udaSet == 0)
	        		process = new BatchCreateSPTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						thisParentObjKey, thisParentObjType, user, udaSet,
	                				projBase.getEnabledSdaSet(udaSet), projBase.getSpiOption(), 
	                				fs, project.getProjAttribute(), project.getProjTeam(), 
	                				rb, projVersion);
	            else
	        		process = new BatchCreateTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	                				thisParentObjKey, thisParentObjType, user, udaSet,
	                				projBase.getEnabledSdaSet(udaSet), projBase.getSpiOption(), 
	                				fs, project.getProjAttribute(), project.getProjTeam(), rb);
	        } else {
	        	if (project.getProjBase().isSPProject() && udaSet == 0)
	        		process = new BatchUpdateSPTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						user, udaSet, fs, project.getProjAttribute(), 
	        						project.getProjTeam(), rb, projVersion);
	            else
	        		process = new BatchUpdateTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						user, udaSet, fs, 
	        						project.getProjAttribute(), project.getProjTeam(), rb);
	        }
	
	        // preProcess must run before getLockMessage is read; the message goes into the
	        // returned form so the caller can show it.
	        process.preProcess();
	        fs.put("lockMessage", process.getLockMessage());
	        process.doProcess();
	        // postProcess receives the tasks created during doProcess, so it has to follow
	        // doProcess.
	        process.postProcess(process.getNewTasks());

	        // Scheduled projects are flagged for rescheduling once the imported rows are written.
	        if (project.getProjBase().isScheduled())
	        	ProjectDao.setProjectNeedToScheduled(project.getProjObjKey());
	        return fs;
        }
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Transactional
	public void resetTaskProcess(List needProcess, HashMap map, Company company, User user, Project project) {
		_cat.info("reset taskflow for: {}", needProcess);
		for(Iterator keys = needProcess.iterator(); keys.hasNext();){
			String key = (String)keys.next();
			TaskBase taskBase = (TaskBase) map.get(key);
			// Keys missing from the map, or tasks whose state instance key is not positive, are
			// only logged as not found.
			if (taskBase != null && taskBase.getStateInstanceKey() > 0) {
				try {
					StateInstance stateInstance = taskFlowIF.loadStateInstance(taskBase.getCompanyKey(), taskBase.getStateInstanceKey());
					taskFlowIF.resetTaskFlow(company, user.getUserKey(), project, taskBase, stateInstance);
				} 
				catch(Exception ex){
					_cat.error("fail to reset task process: ", ex);
				}
			}
			else{
				_cat.warn("{} not found", key);
			}
		}
	}
}
