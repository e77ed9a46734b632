package com.fenmetia.tm.server.project;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.builder.TaskBaseBuilder;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.batchprocess.BatchCreateTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import net.sf.mpxj.Relation;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire=Autowire.BY_TYPE)
public class MppToProjectByWBS extends MppToProject
{
	private static final Logger _cat = LoggerFactory.getLogger(MppToProjectByWBS.class);

	@Autowired
	private ModLogDaoIF modLogDao;
	
	// map wbs to seqNo
	private Map<String, Integer> wbsSeqNoMap;
	// map wbs to has task flag 
	private Map<String, Boolean> wbsIsInternalMap;
	
	protected HashMap<String, Integer> wbsKeyTable; // wbs->objKey
	protected HashMap<String, String> wbsIdTable; // wbs->task id
	protected Map<Integer, String> keyWbsMap;  // objKey -> wbs
	
	public MppToProjectByWBS(int companyKey, int projectObjKey, User owner, ProjTeam projTeam,
			String mppFileName, int importType, CtuResourceBundle rb)
	{
		super(companyKey, projectObjKey, owner, projTeam, mppFileName, importType, rb);
		wbsKeyTable = new HashMap<>();
		wbsIdTable = new HashMap<>();
		keyWbsMap = new HashMap<>();
	}

	@Override
	protected ProjectBase computeProject()
	{
		// Top-level WBS codes have parent "0" (see getWbsOfParentTask), so this seed makes them
		// resolve to the project key rather than a newly generated one.
		wbsKeyTable.put("0", projObjKey); // project has no wbs
		return super.computeProject();
	}

	@Override
	protected void computeTasks() throws ServerException
	{
		// Must run first: it fills keyWbsMap, wbsKeyTable and wbsIdTable, so tasks read from the
		// MPP file with a WBS code already in the db reuse its key and task ID.
		readTmTasks();
		
		// initialize wbs to seqNo
		wbsSeqNoMap = computeSeqNoMap(tmTasks);
		// initialize wbs to is_internal
		wbsIsInternalMap = computeIsInternalMap(tmTasks);
		
		// get the max task id of the existing tasks
		taskCounter = findMaxTaskID(tmTasks);
		
		readMppTasks();
		
		// sort new tasks by wbs code
		sortNewTasksByWBSCode(tasks);
		
		// merge new tasks with tasks in db
		mergeTmTasks();
	}
	
	private Map<String, Boolean> computeIsInternalMap(List<TaskBase> newTasks)
	{
		Map<String, Boolean> wbsIsInternalMap = new HashMap<>();
		String wbsT1 = "";
		for(TaskBase task : newTasks)
		{
			wbsT1 = keyWbsMap.get(task.getTaskObjKey());
			
			boolean isInternal = false;
			String taskFlag = task.getHasTaskFlag();
			// The has-task flag must not be null here.
			if (taskFlag.equals("Y"))
				isInternal = true;
			else
				isInternal = false;

			wbsIsInternalMap.put(wbsT1, isInternal);
		}
		
		return wbsIsInternalMap;
	}
	
	private Map<String, Integer> computeSeqNoMap(List<TaskBase> newTasks)
	{
		Map<String, Integer> seqNoMap = new HashMap<>();

		for(TaskBase task : newTasks)
		{
			// Tasks with a negative parent key get no sequence entry.
			if (task.getParentObjKey()<0) continue;
			String wbsCode = keyWbsMap.get(task.getTaskObjKey());
			if (seqNoMap.get(wbsCode) == null)
			{
				// find max seq.no. by parentObjKey
				int seqNo = taskDao.getTasksMaxSeqNoByParentObjKey(projObjKey, task.getParentObjKey(), 0);

				// The max sequence number is stored under the parent's WBS code, because setSeq
				// looks it up by parent.
				String tmpParentWBSCode = getWbsOfParentTask(wbsCode);

				seqNoMap.put(tmpParentWBSCode, seqNo);
			}
		}
		
		return seqNoMap;
	}
	
	private void sortNewTasksByWBSCode(List<TaskBase> tasks)
	{
		// The result follows the comparator's order; tasks it ranks equal are kept only once.
		TreeSet<TaskBase> sortedSet = new TreeSet<>(new BatchCreateTask.MyTaskComparator());
		sortedSet.addAll(tasks);
		tasks.clear();
		for (Iterator<TaskBase> iter = sortedSet.iterator(); iter.hasNext();)
		{
			TaskBase task = iter.next();
			tasks.add(task);
		}
	}
	
	/**
	 * Read existing tasks from db
	 * @throws ServerException
	 */
	@Override
	protected void readTmTasks() throws ServerException
	{
		Company company = companyIF.findCompany(companyKey);
		Project proj = projectIF.getProject(company, projObjKey);
		keyWbsMap = proj.getWbsCodeMap();
		
		tmTasks = taskIF.loadTasksByProject(projObjKey, 0);

		tmTasks.stream().forEach(t -> {
			int taskObjKey = t.getTaskObjKey();
			String wbsCode = keyWbsMap.get(taskObjKey);
			wbsKeyTable.put(wbsCode, taskObjKey);
			wbsIdTable.put(wbsCode, t.getTaskId());
		});
	}

	@Override
	@Transactional
	protected void resetProjTaskCounter()
	{
		// This uses the highest task ID in use, since genTaskId raises taskCounter for each new ID,
		// and never falls below the count of IDs in the map.
		projectDao.setProjTaskNo(project.getProjObjKey(), Math.max(wbsIdTable.size(), taskCounter) + 1);
	}

	@Override
	protected TaskBase makeTmTask(Task task)
	{
		// Only constraint types above the bias get a constraint; the index in makeTmConstraint is
		// the value minus the bias.
		if (task.getConstraintType().getValue() > AppConstants.MSPROJ_CONSTRAINT_TYPE_BIAS)
		{
			makeTmConstraint(task);
		}
		makeTmDependencies(task);
		
        // The MPP task's parent must not be null, since its outline number is read.
        TaskBase mppTask = new TaskBaseBuilder()
        .taskObjKey(genObjKey(task.getOutlineNumber()))
        .projObjKey(genObjKey(pFile.getChildTasks().get(0).getOutlineNumber()))
        .companyKey(companyKey)
        .parentObjKey(genObjKey(task.getParentTask().getOutlineNumber()))
        .seqNo(task.getID())
        .createdBy(owner.getUserKey())
        .taskID(genTaskId(task.getOutlineNumber()))
        .taskOwnerID(computeTaskOwnerId(task))
        .accessList("*")
        .subTeamAccessList("*")
        .orgAccessList("*")
        .sdaSet(0)
        .udaSet(0)
        .percentageEstMethod(2)
        .normalWeight(1)
        .absWeight(-1)
        .sda9(task.getName())
        .isMilestoneFlag(task.getMilestone() ? "Y" : "N")
        .mppTaskUniqueID(task.getUniqueID())
        .earlyStart(dateToInt(task.getEarlyStart()))
        .earlyFinish(dateToInt(task.getEarlyFinish()))
        .lateStart(dateToInt(task.getLateStart()))
        .lateFinish(dateToInt(task.getLateFinish()))
        .actualStart(dateToInt(task.getActualStart()))
        .actualFinish(dateToInt(task.getActualFinish()))
        .plannedStart(dateToInt(task.getStart()))
        .plannedFinish(dateToInt(task.getFinish()))
        .originalDuration(computeTaskOriginalDuration(task))
        .remainingDuration(durationToDays(task.getRemainingDuration(),
                pFile.getProjectProperties()))
        .percentCompletionInPeriod(computePercentage(task))
        .hasTaskFlag(task.getChildTasks().isEmpty() ? "N" : "Y")
        .containSubTaskFlag(task.getChildTasks().isEmpty() ? "N" : "Y")
        .isArchivedFlag("N")
        .build();
        
        // keep the wbs code for matching with tasks in db
        mppTask.setTmpWBSCode(task.getOutlineNumber());
        return mppTask;
	}
	
	@Override
	protected void makeTmConstraint(Task task)
	{
		int taskObjKey = genObjKey(task.getOutlineNumber());
		int type = AppConstants.GANTT_CONSTRAINT_TYPE_ARRAY[task.getConstraintType().getValue() - AppConstants.MSPROJ_CONSTRAINT_TYPE_BIAS];
		taskConstraints.add(new TaskConstraint(taskObjKey, type, dateToInt(task.getConstraintDate())));
	}
	
	@Override
	protected void makeTmDependencies(Task task)
	{
		int lag = 0;
		List<Relation> relations = task.getPredecessors();
		
		for (Relation rel : relations)
		{
			// The lag is converted to days and rounded, so 1.5 days becomes 2 and 0.4 days becomes
			// 0.
			lag = (int) Math.round(rel.getLag().convertUnits(TimeUnit.DAYS, pFile.getProjectProperties()).getDuration());
			taskDependencies.add(new TaskDependency(genObjKey(task.getOutlineNumber()),
					genObjKey(rel.getTargetTask().getOutlineNumber()),
					AppConstants.RELATION_TYPE_ARRAY[rel.getType().getValue()], lag));
		}
	}
	
	@Transactional
	protected Integer genObjKey(String wbs)
	{
		// A key is allocated only the first time a WBS code is seen; after that the same code
		// always returns the same key.
		if (!wbsKeyTable.containsKey(wbs))
		{
			wbsKeyTable.put(wbs, genKey.genKey("obj_key"));
		}
		return wbsKeyTable.get(wbs);
	}
	
	protected String genTaskId(String wbs)
	{
		if (!wbsIdTable.containsKey(wbs))
		{
			// This pre-increments, so with an existing maximum of 7 the first new ID uses 8.
			wbsIdTable.put(wbs, TMServerUtil.genTaskID("", ++taskCounter));
		}
		return wbsIdTable.get(wbs);
	}
	
	@Override
	protected void mergeTmTask(TaskBase task)
	{
		// Every db task must have a WBS code in keyWbsMap, or equals is called on null.
		Optional<TaskBase> tmTask = tmTasks.stream().filter(t -> keyWbsMap.get(t.getTaskObjKey()).equals(task.getTmpWBSCode())).findFirst();
		if (tmTask.isPresent() == false)
		{
			// This is a new task, so it is appended after its siblings.
			setSeq(task, wbsSeqNoMap);
		}
		else
		{
			task.setPersistedInDb(true);
			task.setProcessKey(tmTask.get().getProcessKey());
			task.setProcessInstanceKey(tmTask.get().getProcessInstanceKey());
			task.setStateKey(tmTask.get().getStateKey());
			task.setStateInstanceKey(tmTask.get().getStateInstanceKey());
			task.setTaskOwnerKey(computeTaskOwnerKey(task.getTaskOwnerID()));
			task.setTaskDesc(tmTask.get().getTaskDesc());
			task.setAccessList(tmTask.get().getAccessList());
			task.setOrgAccessList(tmTask.get().getOrgAccessList());
			task.setSubTeamAccessList(tmTask.get().getSubTeamAccessList());

			// retain normal and absolute weights when importing an MPP file with same tasks (WBS code)
			task.setNormalWeight(tmTask.get().getNormalWeight());
			task.setAbsWeight(tmTask.get().getAbsWeight());

			// keep knowledge types and locked columns data
			task.setKnowledgeTypes(tmTask.get().getKnowledgeTypes());
			task.setLockedColumnsRefNumbers(tmTask.get().getLockedColumnsRefNumbers());

			// This is the progress since the last import; for example, 60 in the file and 45 to
			// date gives 15.
			task.setPercentCompletionInPeriod(task.getPercentCompletion() - tmTask.get().getPercentCompletionToDate());

			// making sure is_archived flag is not overridden (db record will remain)
			task.setIsArchivedFlag(tmTask.get().getIsArchivedFlag());
			
			// keep the sequence number from db
			task.setSeqNo(tmTask.get().getSeqNo());
			
			// The db's "Y" is never downgraded to "N" by the file.
			setHasTaskFlag(task, wbsIsInternalMap);
			
			// check if lock actual finish is set - if yes, set the lock message and skip actual finish overriding
			if (taskIF.isLockActualFinish(companyIF.findCompany(companyKey),
					tmTask.get().getTaskObjKey()))
			{
				// A locked actual finish keeps the db value and is reported through lockMessage.
				task.setActualFinish(tmTask.get().getActualFinish());
				lockMessage.add(task.getMppTaskUniqueID());
			}
			
			// don't allow attributes being overridden
			mergeTaskAttributes(task, tmTask.get());
		}
	}

	/*
	 * Update SEQ as per WBS code from db
	 */
	private void setSeq(TaskBase task, Map<String, Integer> wbsSeqNoMap)
	{
		int seqNo;
		String tmpParentWBSCode = getWbsOfParentTask(task.getTmpWBSCode());

		// Siblings are numbered in list order. For example, a parent whose db maximum is 4 gives
		// new children 5, then 6. A parent not in the map starts at 1.
		if (wbsSeqNoMap.containsKey(tmpParentWBSCode))
			seqNo = wbsSeqNoMap.get(tmpParentWBSCode) + 1;
		else
			seqNo = 1;

		task.setSeqNo(seqNo);
		wbsSeqNoMap.put(tmpParentWBSCode, seqNo);
	}
	
	/*
	 * Set has_task_flag based on the wbs code to not miss creating sub-task
	 * from MPP at any time to update existing task in DB
	 */
	private void setHasTaskFlag(TaskBase task, Map<String, Boolean> wbsIsInternalMap)
	{
		String wbsCode = task.getTmpWBSCode();
		String tmTaskHasTaskFlag = "";
		String mppHasTaskFlag = task.getHasTaskFlag();
		if (wbsIsInternalMap.containsKey(wbsCode))
		{
			if (wbsIsInternalMap.get(wbsCode))
				tmTaskHasTaskFlag = "Y";

			if (tmTaskHasTaskFlag.equals("Y") 
					&& mppHasTaskFlag.equals("N"))
			{
				task.setHasTaskFlag("Y");
			}
		}
	}

	/*
	 * Method to return parent task wbs code.
	 */
	private String getWbsOfParentTask(String tmpWBSCode)
	{
		String tmpParentWBSCode = "";
		// "1.2.3" gives "1.2"; a code with no dot, or a leading dot, gives "0".
		if (tmpWBSCode.indexOf(".") > 0)
			tmpParentWBSCode = tmpWBSCode.substring(0, tmpWBSCode.lastIndexOf("."));
		else
			tmpParentWBSCode = "0";
		return tmpParentWBSCode;
	}

	/*
	 * Archive or unarchive a task and log the change
	 */
	private void archiveTask(TaskBase task, Boolean archiveOrNot)
	{
		String newValAchivedFlag = "";
 
		if(archiveOrNot)
			newValAchivedFlag = "Y";
		else
			newValAchivedFlag = "N";

		// Nothing is written or logged when the flag already has the requested value.
		if(!task.getIsArchivedFlag().equalsIgnoreCase(newValAchivedFlag))
		{
			if(archiveOrNot)
				taskDao.archiveTask(task.getTaskObjKey());
			else
				taskDao.unarchiveTask(task.getTaskObjKey());

			StringBuilder log = new StringBuilder();
			CtuResourceBundle rb = owner.getResourceBundle();
			LogUtil.makeChangeLog(log, rb.getString("log.changed") + " " + rb.getString("wm.label.is_archived"),
							rb.getString("wm.label.is_archived_import_mpp"), task.getIsArchivedFlag(),
							newValAchivedFlag, rb, true);

			if(log.length() > 0)
				modLogDao.createModLog(companyKey, task.getTaskObjKey(), owner.getUserKey(), log.toString());
		}
	}

	@Override
	@Transactional
	protected void archiveTasks()
	{
		// The following will unarchive all tasks from the mpp file that already exist in the wm database
		tasks.stream()
		.filter(t -> t.isPersistedInDb())
		.forEach(t -> archiveTask(t, false));

		// The following will archive all tasks that exists in the wm database, but not the mpp file
		boolean linkingTmTask = false;
		String wbsCode = "";
		for(TaskBase tmTask: tmTasks)
		{
			linkingTmTask = false;
			wbsCode = keyWbsMap.get(tmTask.getTaskObjKey());
			for(TaskBase mpptask: tasks)
			{
				if(wbsCode.equals(mpptask.getTmpWBSCode()))
				{
					linkingTmTask = true;
					break;
				}
			}
			if(!linkingTmTask)
				archiveTask(tmTask, true);
		}
	}
}
