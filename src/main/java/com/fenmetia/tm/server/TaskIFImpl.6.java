package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.SCLogAttachment;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.SCLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <dl>
 * <dt><b>TaskIFImpl</b></dt>
 * <p>
 * Task API Implementation
 * </p>
 * </dl>
 */
@Service
public class TaskIFImpl implements TaskIF {
	@Autowired
	private TaskDaoIF TaskDao;
	
    @Autowired
    private SCLogDaoIF SCLogDao;

	@Override
	public List<TaskBase> loadScheduleActivities(int parentObjKey, int projObjKey, int draftKey, List<String> parentKeys,
			boolean loadActivitiesByProject) {
        List<TaskBase> list;
        // A non-null parentKeys list takes precedence over loadActivitiesByProject, even when it
        // is empty. In that case the result is empty rather than a project-wide load.
        if (parentKeys != null) {
            list = this.loadScheduleActivitiesByParents(projObjKey, draftKey, parentKeys);
        } else {
            if (loadActivitiesByProject) {
                list = this.loadScheduleActivitiesByProject(projObjKey, draftKey);
            } else {
            	list = this.loadScheduleActivitiesByParent(parentObjKey, draftKey);
            }
        }
        return list;
	}

	@Override
	public List<TaskBase> loadScheduleActivitiesByParent(int parentObjKey, int draftKey) {
        return TaskDao.loadScheduleActivitiesByParent(parentObjKey, draftKey);
	}
	
    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(Company company, int projObjKey, ScheduleDraft scheduleDraft) {
        List<TaskBase> taskList = null;
        
        // A null draft is treated like the current one, and the formal tasks are loaded with draft
        // key 0.
        if (scheduleDraft != null && !scheduleDraft.isCurrent()) {
            taskList = this.loadScheduleActivitiesByProject(projObjKey, scheduleDraft.getDraftKey());
        } else {
            taskList = this.loadTasksByProject(projObjKey, 0);
        }
        
        return taskList;
    }

    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
        return TaskDao.loadScheduleActivitiesByProject(projObjKey, draftKey);
    }

    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(Project proj, ScheduleDraft scheduleDraft) {
        List<TaskBase> taskList = null;
        // When either argument is null, the caller gets an empty list instead of null.
        if (proj == null || scheduleDraft == null) {
            taskList = new ArrayList<>();
        } else if (!scheduleDraft.isCurrent()) {
            taskList = this.loadScheduleActivitiesByProject(proj.getProjObjKey(), scheduleDraft.getDraftKey());
        } else {
            // For the current draft, the tasks already held by the project are returned instead of
            // being queried again.
            taskList = proj.getTasks();
        }
        return taskList;
    }
	
    @Override
    public List<TaskBase> loadScheduleActivitiesByParents(int projObjKey, int draftKey,
            List<String> parentObjKeysList) {
        // Returning early keeps the query from being built as "in ()", which is not valid SQL. A
        // null or empty key list yields an empty list without a query.
        if (parentObjKeysList == null || parentObjKeysList.isEmpty()) {
            return new ArrayList<TaskBase>();
        }

        StringBuilder whereQuery = new StringBuilder();

        Iterator<String> it = parentObjKeysList.iterator();
        // The fragment opens with AND, so the DAO appends it to a WHERE clause of its own.
        whereQuery.append(" AND t.parent_obj_key in (");
        while (it.hasNext()) {
            String value = it.next();
            // only numeric keys are written into the query text
            whereQuery.append(value != null && value.trim().matches("-?\\d+") ? value.trim() : "NULL");
            if (it.hasNext()) {
                whereQuery.append(",");
            }
        }
        whereQuery.append(")");
        Literal literal = new Literal(whereQuery.toString());
           
        return TaskDao.findScheduleActivities(projObjKey, draftKey, literal);
    }

    @Override
    @Transactional
    public int createScheduleDraft(int companyKey, Project project, String versionType, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag) {
        int draftKey = -1;

        return draftKey;
    }

    @Override
    @Transactional
    public int createCurrentScheduleDraft(int companyKey, ProjectBase projBase) {
        int draftKey = -1;

        return draftKey;
    }

    @Override
    @Transactional
    public int createBaselineScLog(int companyKey, int projObjKey, int draftKey, int lastAuditedBy,
            String reason, CtuResourceBundle rb, String type) throws ServerException {
        int logKey = -1;
        return logKey;
    }

    @Override
    @Transactional
    public void createScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey,
            int planStart, int planFinish, int duration, String isMilestoneFlag) {
    }

    @Override
    @Transactional
    public void archiveScheduleDraft(int companyKey, int projObjKey, int draftKey) {
    }

    @Override
    public int copyScheduleDraftToFormalTask(Company company, ProjectBase projBase, int scheduleDraftKey) throws ServerException {    
        int draftKey = 0;
        ScheduleDraft scheduleDraft = this.getScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey(),
                scheduleDraftKey, false);
        // The backup step receives the draft key returned by this copy, so the two calls cannot be
        // swapped.
        draftKey = this.copyScheduleDraftToFormalTask_draft2LatestFundamental(company, projBase, scheduleDraft);
        this.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities(company, projBase.getProjObjKey(),
                draftKey);
        return draftKey;
    }
    
    @Transactional
    private int copyScheduleDraftToFormalTask_draft2LatestFundamental(Company company, ProjectBase projBase, ScheduleDraft scheduleDraft) throws ServerException {
    	return -1;
    }
    
    @Transactional
    private void copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities(Company company,
            int projObjKey, int copyToDraftKey) throws ServerException {
    }

    @Override
    @Transactional
    public int createSCLog(int companyKey, int projObjKey, int draftKey, int processInstanceKey,
            int createdBy, String scLogType, String logShortData, String logLongData) {
        int logKey = -1;
        return logKey;
    }

    @Override
    @Transactional
    public int createSCLogAttachment(FormSetting<FormBean> fs, Company company, int projObjKey, int parentObjKey,
            UploadedFile uFile) throws ServerException {
        int attachObjKey = -1;
        return attachObjKey;
    }

    @Override
    public List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey, String type) {
        List<SCLog> scLogsList = this.loadSCLogsByScheduleDraft(projObjKey, draftKey);
        
        // Logs are removed in place through the iterator, so the list returned by the DAO must
        // support removal. Any type other than "B" or "P" returns every log of the draft
        // unfiltered.
        if (scLogsList != null && scLogsList.size() > 0) {
            Iterator<SCLog> it = scLogsList.iterator();
            while (it.hasNext()) {
                SCLog scLog = it.next();
                if ("B".equals(type)) {
                    if (!scLog.isBaselineChangeLog()) {
                        it.remove();
                    }
                } else if ("P".equals(type)) {
                    if (!scLog.isProgressChangeLog()) {
                        it.remove();
                    }
                }
            }
        }
        return scLogsList;
    }

    @Override
    public List<SCLog> loadSCLogsByProject(int projObjKey, String type) {
        List<SCLog> scLogsList = SCLogDao.loadSCLogsByProjectObjKey(projObjKey);
        // This is an exact, case-sensitive match on the log type, so a null type matches no log
        // and gives an empty list.
        return scLogsList.stream().filter(scLog -> scLog.getScLogType().equals(type))
                .collect(Collectors.toList());
    }

    @Override
    public List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey) {
        return SCLogDao.loadSCLogsByScheduleDraft(projObjKey, draftKey);
    }

    @Override
    public List<SCLog> loadSCLogByProcessInstance(int projObjKey, int processInstanceKey) {
        return SCLogDao.loadSCLogsByProcessInstance(projObjKey, processInstanceKey);
    }

    @Override
    public SCLogAttachment getSCLogAttachment(int attachObjKey) {
        return SCLogDao.loadSCLogAttachment(attachObjKey);
    }
}
