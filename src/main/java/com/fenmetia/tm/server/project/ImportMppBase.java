/*
 * Imports a Microsoft Project MPP file into this application's task records. readMppFile parses
 * the file with MPXJ into pFile, and readMppTasks walks the task tree below the first top-level
 * task. For each task, makeTmTask builds a TaskBase and also queues its constraint and predecessor
 * links. The create and mark methods then write schedules, constraints, dependencies and flags
 * through the DAOs. The key tables are filled lazily, so an MPP unique ID maps to the same object
 * key and task ID wherever it is first met. readMppFile must run before readMppTasks, which in
 * turn must run before the create methods that read tasks, taskConstraints and taskDependencies.
 */
package com.fenmetia.tm.server.project;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.builder.TaskBaseBuilder;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.TMServerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectProperties;
import net.sf.mpxj.Relation;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpp.MPPReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire=Autowire.BY_TYPE)
public abstract class ImportMppBase implements ImportMppIF {
    @Autowired CompanyIF companyIF;

    private static final Logger logger = LoggerFactory.getLogger(ImportMppBase.class);

    /**
     * Parser used once per readMppFile call to turn the MPP stream into pFile.
     */
    MPPReader mpxReader;
    protected ProjectFile pFile;

    /**
     * companyKey and mppFileName must be set before readMppFile, which uses them to build the file
     * path; project is read by createDependencies, createScheduleConstraint and
     * resetProjTaskCounter.
     */
    protected int companyKey;
    protected String mppFileName;
    protected ProjectBase project;
    protected List<TaskBase> tasks;

    /**
     * Read by makeTmTask for createdBy, so it must be set before readMppTasks.
     */
    protected User owner;
    /**
     * Raised by genTaskId once per new MPP unique ID, so after an import it equals the number of
     * task IDs handed out.
     */
    protected int taskCounter;
    /**
     * Maps an MPP unique ID to the object key drawn from genKey; entries are created on first
     * lookup, so a parent or predecessor can get its key before its own TaskBase is built.
     */
    protected HashMap<Integer, Integer> idKeyTable;
    /**
     * Maps an MPP unique ID to the generated task ID string.
     */
    protected HashMap<Integer, String> idTable;

    /**
     * Both lists are filled as a side effect of makeTmTask and hold object keys, not MPP IDs.
     */
    protected List<TaskConstraint> taskConstraints;
    protected List<TaskDependency> taskDependencies;

    @Autowired protected GenKey genKey;
    @Autowired protected TaskDaoIF taskDao;
    @Autowired protected GanttDaoIF ganttDao;
    @Autowired protected ProjectDaoIF projectDao;

    public ImportMppBase() {
        mpxReader = new MPPReader();
        tasks = new ArrayList<TaskBase>();
        taskCounter = 0;
        idKeyTable = new HashMap<>();
        idTable = new HashMap<>();
        taskConstraints = new ArrayList<>();
        taskDependencies = new ArrayList<>();
    }

    /**
     * The file is looked up under the company base directory in a doc subfolder; any read failure
     * becomes a ServerException, with a separate message for IllegalArgumentException.
     */
    protected void readMppFile() throws ServerException {
        File mppFile = new File(companyIF.getCompanyBaseDir(companyIF.findCompany(companyKey)) + "/doc/" + mppFileName);
        try (FileInputStream fis =  new FileInputStream(mppFile);) {
            logger.info("try to read mpp file: "+mppFile.getAbsolutePath()+"/"+mppFile.getName());
            pFile = mpxReader.read(fis);
        } catch (Exception e) {
            if(e instanceof IllegalArgumentException) {
                throw new ServerException("read mpp file failed(Unsupported encoding ansi cp950)!", e);
            }
            throw new ServerException("read mpp file failed!", e);
        }
    }

    /**
     * Returns 0 for a null date or when the text from toYYYYMMDD does not parse as an integer, so
     * 0 stands for "no date" in every date field built here.
     */
    protected int dateToInt(Date date){
        int dateValue = 0;
        if (date == null)
            return dateValue;
        try {
            CtuDate d = new CtuDate(date);
            dateValue = Integer.parseInt(d.toYYYYMMDD());
        } catch (NumberFormatException e) {
            return dateValue;
        }
        return dateValue;
    }

    @Override
    public List<TaskBase> getTasks() {
        return tasks;
    }

    /**
     * Builds one TaskBase and, as side effects, adds the task's constraint (if any) and its
     * predecessor links to the shared lists. projObjKey comes from the first top-level MPP task,
     * so every imported task shares one project key. The owner ID is the lowercased name of the
     * single assigned resource, or empty when there are none or several. Both child flags are "Y"
     * exactly when the MPP task has children.
     */
    protected TaskBase makeTmTask(Task task) {
        // Only constraint types whose value is above the bias are recorded; lower values produce
        // no TaskConstraint.
        if (task.getConstraintType().getValue() > AppConstants.MSPROJ_CONSTRAINT_TYPE_BIAS) {
            makeTmConstraint(task);
        }
        makeTmDependencies(task);

        return (new TaskBaseBuilder())
                .taskObjKey(genObjKey(task.getUniqueID()))
                .projObjKey(genObjKey(pFile.getChildTasks().get(0).getUniqueID()))
                .companyKey(companyKey)
                .parentObjKey(genObjKey(task.getParentTask().getUniqueID()))
                .seqNo(task.getID())
                .createdBy(owner.getUserKey())
                .taskID(genTaskId(task.getUniqueID()))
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
                .isMilestoneFlag(task.getMilestone()?"Y":"N")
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
                .remainingDuration(durationToDays(task.getRemainingDuration(), pFile.getProjectProperties()))
                .percentCompletionInPeriod(computePercentage(task))
                .hasTaskFlag(task.getChildTasks().isEmpty()?"N":"Y")
                .containSubTaskFlag(task.getChildTasks().isEmpty()?"N":"Y")
                .isArchivedFlag("N")
                .build();
    }

    protected int computeTaskOriginalDuration(Task task) {
        return durationToDays(task.getDuration(), pFile.getProjectProperties());
    }

    /**
     * True when there is no assignment or the first one has no resource or a null or empty
     * resource name.
     */
    protected boolean mppTaskHasNoAssignedOwner(Task task) {
        return task.getResourceAssignments().isEmpty() ||
            task.getResourceAssignments().get(0).getResource() == null ||
            task.getResourceAssignments().get(0).getResource().getName() == null ||
            task.getResourceAssignments().get(0).getResource().getName().isEmpty();
    }

    protected boolean mppTaskAssignedMoreThanOneOwner(Task task) {
        return task.getResourceAssignments().size() > 1;
    }

    protected String computeTaskOwnerId(Task task) {
        return mppTaskHasNoAssignedOwner(task) || mppTaskAssignedMoreThanOneOwner(task)?
                "":task.getResourceAssignments().get(0).getResource().getName().toLowerCase();
    }

    /**
     * Called only when the type value exceeds the bias, so the array index is at least 1; for
     * example, a value of bias+2 reads entry 2 of GANTT_CONSTRAINT_TYPE_ARRAY.
     */
    protected void makeTmConstraint(Task task) {
        int taskObjKey = genObjKey(task.getUniqueID());
        int type = AppConstants.GANTT_CONSTRAINT_TYPE_ARRAY[task.getConstraintType().getValue()-AppConstants.MSPROJ_CONSTRAINT_TYPE_BIAS];
        taskConstraints.add(
                new TaskConstraint(taskObjKey, type, dateToInt(task.getConstraintDate())));
    }

    /**
     * Adds one TaskDependency per predecessor relation, with this task as the dependent side and
     * the relation's target as the task it depends on.
     */
    protected void makeTmDependencies(Task task) {
        int lag = 0;
        for(Relation rel : task.getPredecessors()) {
            // Lag is converted to days with the project's calendar settings and rounded, so a lag
            // of 1.5 days is stored as 2 and -0.4 days as 0.
            lag = (int) Math.round(
                    rel.getLag()
                       .convertUnits(TimeUnit.DAYS, pFile.getProjectProperties())
                       .getDuration()
            );

            taskDependencies.add(new TaskDependency(
                genObjKey(task.getUniqueID()),
                genObjKey(rel.getTargetTask().getUniqueID()), // this is the task where 'task' is dependent on
                AppConstants.RELATION_TYPE_ARRAY[rel.getType().getValue()],
                lag)
            );
        }
    }

    /**
     * Prefers physical percent complete when it is set and positive; for example, physical 0 with
     * percent complete 40 yields 40.
     */
    protected float computePercentage(Task task) {
        return (task.getPhysicalPercentComplete()!=null && task.getPhysicalPercentComplete().floatValue()>0)?
                task.getPhysicalPercentComplete().floatValue():task.getPercentageComplete().floatValue();
    }

    /**
     * The first top-level MPP task acts as the project root: it is not added to tasks itself, only
     * its descendants are.
     */
    protected void readMppTasks() {
        if (pFile.getChildTasks().isEmpty()) return;
        addSubTasks(pFile.getChildTasks().get(0));
    }

    /**
     * Converts all children of a node before recursing into each child, so siblings are numbered
     * together by genTaskId before their descendants.
     */
    private void addSubTasks(Task task) {
        if (task.getChildTasks().isEmpty()) return;

        tasks.addAll(convertTasks(task.getChildTasks()));
        for(Task subTask : task.getChildTasks()) {
            addSubTasks(subTask);
        }
    }

    private List<TaskBase> convertTasks(List<Task> topTasks) {
        List<TaskBase> tasks = new ArrayList<>();
        for(Task task : topTasks){
            tasks.add(makeTmTask(task));
        }
        return tasks;
    }

    /**
     * Draws a fresh "obj_key" from genKey only on the first call for a given MPP ID; later calls
     * return the cached key.
     */
    @Transactional
    protected Integer genObjKey(Integer objectID) {
        if (!idKeyTable.containsKey(objectID)) {
            idKeyTable.put(objectID, genKey.genKey("obj_key"));
        }
        return idKeyTable.get(objectID);
    }

    /**
     * Pre-increments taskCounter, so the first task ID is generated from 1, the second from 2, and
     * so on.
     */
    protected String genTaskId(Integer objectID) {
        if (!idTable.containsKey(objectID)) {
            idTable.put(objectID,TMServerUtil.genTaskID("",++taskCounter));
        }
        return idTable.get(objectID);
    }

    public List<TaskDependency> getTaskDependencies() {
        return taskDependencies;
    }

    public List<TaskConstraint> getTaskConstraints() {
        return taskConstraints;
    }

    protected int genPercentCompletionKey() {
        return genKey.genKey("percent_completion_key");
    }

    /**
     * Remaining duration is stored only when the task has an actual start (a non-zero date int);
     * otherwise 0 is passed. A percent-completion row with a new key is written only when the
     * percentage is above 0.
     */
    protected @Transactional void createScheduleInfo(TaskBase task) {
        taskDao.createTaskSchedule(companyKey,task.getProjObjKey(), task.getTaskObjKey(),task.getEarlyStart(),
                task.getEarlyFinish(),task.getLateStart(), task.getLateFinish(),
                task.getActualStart(),task.getActualFinish(),task.getPlannedStart(),task.getPlannedFinish(),
                0, task.getActualStart() > 0 ? task.getRemainingDuration() : 0,
                task.getOriginalDuration(),   0,0,0, 0,
                0);
        if (task.getPercentCompletion() > 0) {
            ganttDao.createPercentCompletion(genPercentCompletionKey(),task.getProjObjKey(), task.getTaskObjKey(),
                    task.getPercentCompletion());
        }
    }

    /**
     * Constraints on tasks that have children are logged and skipped; only leaf tasks get a stored
     * constraint.
     */
    protected @Transactional void createScheduleConstraint() {
        Map<Integer, Boolean> hasTaskMap = new HashMap<>();
        tasks.forEach(t -> hasTaskMap.put(t.getTaskObjKey(), t.hasTask()));

        taskConstraints.forEach(c -> {
            if (!hasTaskMap.get(c.getTaskObjKey())) {
                // 当前 task 不是父任务，可以添加关联关系
                taskDao.createTaskConstraint(c.getTaskObjKey(),c.getConstraintType(),c.getConstraintDate());
            } else {
                logger.info("Import mpp time course(Schedule): "+
                        c.getTaskObjKey()+ " is a parent task by "+project.getProjName()+"...do not add "+
                        c.getTaskObjKey()+","+ c.getConstraintType()+","+c.getConstraintDate());
            }
        });
    }

    /**
     * Deletes the project's existing dependencies first, so a re-import does not add to old rows.
     * Each candidate is kept as a "task,dependant,type,lag" string in createDepList, while
     * checkRepeat holds the "task,dependant" pairs already seen. parentTaskRank records how each
     * pair was reached: 0 for a direct link between leaves, or the leaf count of the parent it was
     * expanded from.
     */
    protected @Transactional void createDependencies() {
        // Dependencies of parent tasks are skipped; a dependency on a parent task
        // is redirected to each leaf task below that parent.
        taskDao.deleteTaskDependencies(project.getProjObjKey());
        Map<Integer, Boolean> hasTaskMap = new HashMap<>();
        Map<String,Integer> parentTaskRank = new HashMap<>();
        tasks.forEach(t -> hasTaskMap.put(t.getTaskObjKey(), t.hasTask()));

        List<String> checkRepeat = new ArrayList<>();
        List<String> createDepList = new ArrayList<>();
        taskDependencies.forEach(d -> {
            // 如果 Task 不是父任務，且他的關聯任務也不是父任務，則可以用普通的方式新建關聯關係
            if (!hasTaskMap.get(d.getTaskObjKey())) {
                if (!hasTaskMap.get(d.getDependantObjKey())) {
                    // A repeated leaf-to-leaf pair replaces the earlier entry with the current
                    // type and lag, moving it to the end of the list, so the last relation read
                    // for a pair is the one stored.
                    String checkRepeatString = d.getTaskObjKey() + "," + d.getDependantObjKey();
                    if (!checkRepeat.contains(checkRepeatString) ) {
                        checkRepeat.add(checkRepeatString);
                        createDepList.add(checkRepeatString+","+ d.getConstraintType()+","+d.getLag());

                        parentTaskRank.put(checkRepeatString, 0);

                        logger.info("Import mpp time course(Dependent): dependencies list add " +
                                createDepList.get(createDepList.size() - 1));
                    } else {
                        // replace the earlier entry for the same task pair with the current one
                        for (int depseq = 0; depseq < createDepList.size(); depseq++) {
                            String[] createDep = createDepList.get(depseq).split(",");
                            if (Integer.parseInt(createDep[0]) ==d.getTaskObjKey() &&
                                    Integer.parseInt(createDep[1]) == d.getDependantObjKey() ) {

                                logger.info("Import mpp time course(Dependent): dependency is repeat " +
                                        checkRepeatString+","+ d.getConstraintType()+","+d.getLag());

                                logger.info("Import mpp time course(Dependent): dependencies list remove " +
                                        createDepList.get(depseq));

                                createDepList.remove(depseq);

                                createDepList.add(checkRepeatString+","+ d.getConstraintType()+","+d.getLag());
                                logger.info("Import mpp time course(Dependent): dependencies list add " +
                                        createDepList.get(createDepList.size() - 1));

                                parentTaskRank.remove(checkRepeatString); // 移除旧键值对
                                parentTaskRank.put(checkRepeatString, 0);
                            }
                        }
                    }
                } else {
                    // the dependant task is a parent task: depend on each of its leaf tasks,
                    // ranked by the number of leaf tasks found
                    List<TaskBase> parentTasks = new ArrayList<>();
                    // Expands a dependency on a parent into one pair per leaf task below it; a
                    // parent with no imported leaves produces no pairs.
                    parentTasks = getAllParent(parentTasks,d.getDependantObjKey());
                    logger.info("Import mpp time course(Dependent): " + d.getTaskObjKey() +
                                ", its dependant task is a parent task " + d.getDependantObjKey() +
                                " by "+ project.getProjName());

                    for (TaskBase b : parentTasks) {
                        String checkRepeatString = d.getTaskObjKey() + "," + b.getTaskObjKey();
                        if (!checkRepeat.contains(checkRepeatString) ) {
                            checkRepeat.add(checkRepeatString);
                            createDepList.add(checkRepeatString+","+ d.getConstraintType()+","+d.getLag());
                            parentTaskRank.put(checkRepeatString, parentTasks.size());

                            logger.info("Import mpp time course(Dependent): dependencies list add " +
                                    checkRepeatString+","+ d.getConstraintType()+","+d.getLag());
                        } else {
                            logger.info("Import mpp time course(Dependent): dependency is repeat " +
                                    checkRepeatString+","+ d.getConstraintType()+","+d.getLag());

                            // A repeated expanded pair replaces the stored one only when this
                            // parent has fewer leaves than the stored rank. For example, a
                            // dependency on a 3-leaf parent stores rank 3 for each pair; a later
                            // dependency on a 1-leaf parent that shares one of those leaves
                            // replaces that pair and resets its rank to 0. A rank of 0 is never
                            // replaced through this branch.
                            if (parentTasks.size() < parentTaskRank.get(checkRepeatString)) {
                                for (int depseq = 0; depseq < createDepList.size(); depseq++) {
                                    String[] createDep = createDepList.get(depseq).split(",");
                                    if (Integer.parseInt(createDep[0]) == d.getTaskObjKey() &&
                                       Integer.parseInt(createDep[1]) == b.getTaskObjKey() ) {

                                        logger.info("Import mpp time course(Dependent): dependencies list remove " +
                                                createDepList.get(depseq));

                                        createDepList.remove(depseq) ;

                                        createDepList.add(checkRepeatString + "," + d.getConstraintType() + "," + d.getLag());
                                        logger.info("Import mpp time course(Dependent): dependencies list add " +
                                                checkRepeatString+","+ d.getConstraintType()+","+d.getLag());

                                        parentTaskRank.remove(checkRepeatString);
                                        parentTaskRank.put(checkRepeatString,0);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                logger.info("Import mpp time course(Dependent): " +
                        d.getTaskObjKey()+ " is a parent task by "+project.getProjName()+"...do not add "+
                        d.getTaskObjKey()+","+d.getDependantObjKey()+","+ d.getConstraintType()+","+d.getLag());
            }
        });

        logger.debug("createDepList size is {}, checkRepeat size is {}", createDepList.size(),checkRepeat.size());

        // Entries are split back into their four integer fields; only entries with exactly four
        // fields are written.
        for (String s : createDepList) {
            String[] cds = s.split(",");

            if (cds.length == 4) {
                taskDao.createTaskDependency(Integer.parseInt(cds[0]), Integer.parseInt(cds[1]),
                        Integer.parseInt(cds[2]), Integer.parseInt(cds[3]));
            }

        }
    }

    /**
     * Returns the leaf tasks below the given object key by scanning all of tasks at each level and
     * recursing into tasks that have children. Results are appended to the list passed in, which
     * is also returned.
     */
    protected List<TaskBase> getAllParent(List<TaskBase> parentList,int DependantObjKey){
        for (TaskBase tb : tasks) {
            if (tb.getParentObjKey() == DependantObjKey)  {
                if (!tb.hasTask()){
                    parentList.add(tb);
                }else {
                    parentList = getAllParent(parentList,tb.getTaskObjKey());
                }
            }
        }
        return parentList;
    }

    /**
     * Does nothing for a task without children; otherwise it sets both the has-task flag and the
     * sub-task container mark.
     */
    protected @Transactional void markHasTaskFlag(TaskBase task) {
        if (task.hasTask()) {
            taskDao.setHasTaskFlag(task.getTaskObjKey());
            taskDao.markTaskAsSubTaskContainer(task.getTaskObjKey());
        }
    }

    protected @Transactional void resetProjTaskCounter()  {
        // The project's next task number is one past the highest ID in use, since genTaskId raises
        // taskCounter for each new ID. For example, 12 imported tasks set it to 13.
        projectDao.setProjTaskNo(project.getProjObjKey(),Math.max(idTable.size(), taskCounter)+1);
    }

    /**
     * Returns 0 for a null duration. Other units are converted to days with the project
     * properties, and the result is truncated rather than rounded: 12 hours at 8 hours per day is
     * 1.5 days and gives 1.
     */
    protected int durationToDays(Duration duration, ProjectProperties pHeader ) {
        if (duration == null) return 0;
        if (duration.getUnits() != TimeUnit.DAYS) {
            duration = Duration.convertUnits(duration.getDuration(), duration.getUnits(), TimeUnit.DAYS, pHeader);
        }
        return Double.valueOf(duration.getDuration()).intValue();
    }

    @Override
    public ProjectBase getProject() {
        return this.project;
    }
}
