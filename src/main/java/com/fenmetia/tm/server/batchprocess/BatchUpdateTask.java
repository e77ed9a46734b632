/*
 * Applies a multi-row form of edits, such as rows read from a spreadsheet, to tasks that already
 * exist in one project, and writes the changes back. The constructor records the context and calls
 * init, which wraps the form in a MultiRowFormSetting and sizes one BIA, SDA and UDA slot per row.
 * preProcess loads the stored tasks, builds a replacement TaskBase for each with computeTask,
 * collects every row's errors in the shared ve, throws them, and then finds which UDA columns
 * changed. doProcess writes tasks, schedules, constraints and dependencies, recalculates, and
 * writes change logs from the per-row arrays and taskWBSMap that computeTask filled. postProcess
 * sends update events after commit, so preProcess must run before doProcess.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.BasicValidation;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Updates a batch of existing tasks from a multi-row form setting.
 */
public class BatchUpdateTask extends BatchProcessBase{

	private final Logger _cat = LoggerFactory.getLogger(getClass());
	protected Application _app = null;
	protected Company company = null;
	private CompanyOBS companyOBS;
	private final ProjTeam projTeam;
	/**
	 * Task keys taken from the form, one per row and possibly repeated; loadOldTasks removes
	 * duplicates before querying.
	 */
	protected int[] oldTaskObjKeys;
	/**
	 * Stored versions of the tasks being edited, filled by loadOldTasks; the log and the UDA diff
	 * compare them with newTasks by position.
	 */
	List<TaskBase> oldTasks = new LinkedList<TaskBase>();
	/**
	 * Shared across all rows: computeTask copies each row's errors in, so validate can report the
	 * whole batch at once instead of stopping at the first bad row.
	 */
	protected final ValidationException ve = new ValidationException();
	protected final CtuResourceBundle rb;
	/**
	 * Per-row values indexed by zero-based form row, filled by computeTask and read back by log;
	 * rows with no matching stored task keep a null slot.
	 */
	private String[][] biaValues;
	private String[][] udaValues;
	private String[][] sdaValues;
	/**
	 * Stays -1 when the form lacks the setting, and then computeTask adds no row-position header
	 * to error messages.
	 */
	private int rowNumberOfFirstDataRow = -1;
	/**
	 * Taken from the first new task in computeNewTasks; it stays 0 when there are no tasks.
	 */
	int spProjVersion = 0;
	/**
	 * Chosen from the type of the first new task only; updateTasks then casts every task to
	 * SPTaskBase, so a batch is expected to hold one kind of task.
	 */
	boolean isUsedForSPProjModule = false;
	private Project proj;
	/**
	 * One entry per form row in row order, so computeTask can look up whether a row is a parent by
	 * its row number.
	 */
	private List<Boolean> isParentTaskList = new ArrayList<Boolean>();
	/**
	 * Messages for rows whose actual finish was kept because it is locked; getLockMessage joins
	 * them for display.
	 */
	private List<String> lockMessage = new ArrayList<String>();
	/**
	 * Filled by computeTask only for non-parent rows with a non-blank predecessor cell;
	 * updateTasks deletes the stored dependencies of any task that has no entry here.
	 */
	Map<Integer, String> taskWBSMap = new HashMap<Integer, String>();//maps task obj key to its encoded predecessors
	Map<String, Boolean> taskParentWBSMap = new HashMap<String, Boolean>();//maps WBS code to whether it is a parent task

	//values of the unique constraint fields, keyed by row number
	Map<String, String> udasetUniqueConstraintFirstMap = new HashMap<String, String>();
	/**
	 * Keys are row numbers as decimal strings, which is why computeTask sorts them with
	 * Integer.parseInt before comparing rows.
	 */
	Map<String, String> udasetUniqueConstraintSecondMap = new HashMap<String, String>();
	Map<String, String> udasetUniqueConstraintThirdMap = new HashMap<String, String>();

	/**
	 * Optional hook; doProcess runs it after the calculation and before the change log, and skips
	 * it when it was never set.
	 */
	private ResetProcessLogger resetProcessLogger;

	/**
	 * Fields are assigned before init runs because init reads companyKey and projObjKey through
	 * getCompany and the project lookup. A failure to obtain the Application is logged and
	 * rethrown as a ServerException, so no half-built object is returned.
	 */
	public BatchUpdateTask(
			int companyKey,
			int projObjKey,
			User user,
			int udaSet,
			FormSetting fs,
			ProjAttribute projAttribute,
			ProjTeam projTeam,
			CtuResourceBundle rb) throws ServerException, ValidationException {

		try {
			_app = Application.getInstance();
		} catch (Exception ex) {
			_cat.warn("get application instance failed!");
			throw new ServerException(ex);
		}

		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.udaSet = udaSet;
		this.projAttribute = projAttribute;
		// computeTask later subtracts 10000 from this to get the SDA key index.
		this.taskKeyIndex = projAttribute.getTaskKeyIndex(udaSet);
		this.projTeam = projTeam;
		this.rb = rb;
		this.user = user;

		init(fs);
	}

	/**
	 * Loads the company and its OBS, which appendTaskDesc and the owner lookup in computeTask
	 * need, and caches the project used for access, WBS and unique-constraint checks.
	 */
	private void init(FormSetting fs) throws ServerException {
		this.company = this.getCompany();
		this.companyOBS = resourceIF.getCompanyOBS(this.companyKey);

		this.mfs = new MultiRowFormSetting(fs);
		this.oldTaskObjKeys = mfs.getOldTaskObjKeys();
		// row number of first data row in EXCEL
		rowNumberOfFirstDataRow = fs.getInt("RowNumberOfFirstDataRow", -1);

		// All three arrays get the form's row count, so any row number from mfs can index them.
		biaValues = new String[mfs.getRowNumbers()][];
		sdaValues = new String[mfs.getRowNumbers()][];
		udaValues = new String[mfs.getRowNumbers()][];

		proj = projectIF.getCachedProject(this.companyKey, projObjKey);
	}

	/**
	 * Order matters: computeNewTasks fills ve through computeTask, validate throws it if anything
	 * was reported, and the UDA diff runs only for a batch that passed. Because ve is a final
	 * field, calling this twice would add the first call's messages again.
	 */
	@Override
	public void preProcess() throws ServerException, ValidationException{
			// detect changed task record
			this.computeNewTasks();

			// validates newTasks
			this.validate();

			// computes the changed UDA refNumbers
			this.computeDiffUdaRefNumbers();
	}

	/**
	 * Has effect only if set before doProcess runs.
	 */
	public void setResetProcessLogger(ResetProcessLogger resetProcessLogger) {
		this.resetProcessLogger = resetProcessLogger;
	}

	/**
	 * updateTasks commits its own connection before the calculation runs. log reads oldTasks and
	 * the per-row arrays that preProcess filled, so it gives nothing useful unless preProcess ran
	 * first.
	 */
	@Override
	@Transactional
	public void doProcess() throws ServerException{
			this.updateTasks(this.newTasks, this.companyKey, this.projObjKey);
			this.doCalculation();
			if (resetProcessLogger != null) {
				resetProcessLogger.log();
			}
			this.log();
	}

	/**
	 * Spring's registerSynchronization throws IllegalStateException when no synchronized
	 * transaction is active, so this needs a transactional caller. Events leave only after commit;
	 * a rolled-back batch sends none.
	 */
	@Override
	@Transactional
	public void postProcess(List<TaskBase> newTasks) {

		super.postProcess(newTasks);

		TransactionSynchronizationManager.registerSynchronization(
			new TransactionSynchronizationAdapter(){
				
				@Override
				public void afterCommit() {
					_cat.debug("batch update task will be send task update event.");
					// A failure to post one task's event is logged and the loop goes on with the
					// remaining tasks.
					for (TaskBase newTask : newTasks) {
						try {
							ServerEvents.postEvent(newTask.getProjObjKey(), new TaskUpdateEvent(newTask));
						} catch (ServerException se) {
							_cat.warn("batch update task send task update event failed!",se);
						}
					}
				}
			}
		);

	}

	/**
	 * Throws the shared exception as is, carrying the messages of every row that failed.
	 */
	private void validate() throws ValidationException{
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * this method will check modification and
	 * build a list of tasks that needed to be updated
	 * @throws ServerException
	 */
	private void computeNewTasks() throws ServerException {
		// Set before any BIA processing so that messages built during computeTask use the caller's
		// bundle.
		projAttribute.getProjBia().setResourceBundle(rb);
		this.oldTasks = this.loadOldTasks();
		// Index i of this list matches form row i, which keeps isParentTaskList aligned with row
		// numbers.
		List wbs = new ArrayList();
		for(int i = 0 ; i < mfs.getRowNumbers() ; i++){	
			wbs.add(mfs.getValue("wbs_code_" + i, ""));
		}
		// A code is a parent when some row's code with its last segment removed equals it.
		// Example: for rows "1", "1.1" and "1.1.2", "1" and "1.1" are parents and "1.1.2" is not.
		// A dotless code yields the parent "", so a row with an empty code is marked as a parent
		// whenever any row has a dotless code. The check compares every pair of rows.
		for(String pCode : (List<String>)wbs){
		    boolean isParentTask = false;
		    for(String cCode : (List<String>)wbs){
                String parentWbsCode = "";
                if(cCode.indexOf(".") > 0){
                    parentWbsCode = cCode.substring(0,cCode.lastIndexOf("."));
                }
                if(parentWbsCode.equals(pCode)){
                    isParentTask = true;
                }
            }
			isParentTaskList.add(isParentTask);
			taskParentWBSMap.put(pCode,isParentTask);
		}
		int rowNumber = 0;
		// Each stored task is mapped back to its form row by object key. newTasks is appended in
		// oldTasks order, and computeDiffUdaRefNumbers relies on that pairing by index.
		for (TaskBase taskBase : this.oldTasks) {
			rowNumber = mfs.getRowNumberByObjKey(taskBase.getTaskObjKey());
			TaskBase newTaskBase = this.computeTask(rowNumber, taskBase);
			this.newTasks.add(newTaskBase);
		}
		
		_cat.debug("rows:newTasks:oldTasks = " + (mfs.getRowNumbers()+ ":" + this.newTasks.size() + ":" + this.oldTasks.size()));

		if(newTasks.size() > 0){
			this.spProjVersion = newTasks.get(0).getVersion();
			this.isUsedForSPProjModule = newTasks.get(0) instanceof com.fenmetia.tm.data.SPTaskBase;
		}
	}

	/**
	 * this method saves update changes to the database
	 */
	@Transactional
	protected void updateTasks(List<TaskBase> newTasks, int companyKey, int projObjKey) throws ServerException {
		// Works on one connection with auto-commit off and commits once after all tasks. An
		// SQLException anywhere rolls back and is rethrown wrapped, and the connection is closed
		// in every case.
		_cat.debug("start updateTasks");
		Connection conn = null;
		try {
			conn = this.tmDB.getConnection();
			conn.setAutoCommit(false);
			_cat.debug("how many tasks needed to be updated ? " + newTasks.size());

			for (TaskBase task : newTasks) {
				TaskDao.updateTask(
				task.getTaskObjKey(),
				companyKey,
				task.getParentObjKey(),
				task.getProcessKey(),
				task.getProcessInstanceKey(),
				task.getStateKey(),
				task.getStateInstanceKey(),
				task.getTaskOwnerKey(),
				task.getIsArchivedFlag(),
				task.getTaskDesc(),
				task.getAccessList(),
				task.getUserGroupAccessList(),
				task.getSubTeamAccessList(),
				task.getOrgAccessList(),
				task.getUdaSet(),
				task.getSdaSet(),
				task.getPercentageEstMethod(),
				task.getNormalWeight(),
				task.getAbsWeight(),
				task.getSda0(),
				task.getSda1(),
				task.getSda2(),
				task.getSda3(),
				task.getSda4(),
				task.getSda5(),
				task.getSda6(),
				task.getSda7(),
				task.getSda8(),
				task.getSda9(),
				task.getSda10(),
				task.getSda11(),
				task.getSda12(),
				task.getSda13(),
				task.getSda14(),
				task.getSda15(),
				task.getSda16(),
				task.getSda17(),
				task.getSda18(),
				task.getSda19(),
				task.getUda0(),
				task.getUda1(),
				task.getUda2(),
				task.getUda3(),
				task.getUda4(),
				task.getUda5(),
				task.getUda6(),
				task.getUda7(),
				task.getUda8(),
				task.getUda9(),
				task.getUda10(),
				task.getUda11(),
				task.getUda12(),
				task.getUda13(),
				task.getUda14(),
				task.getUda15(),
				task.getUda16(),
				task.getUda17(),
				task.getUda18(),
				task.getUda19(),
				task.getUda60(),
				task.getUda61(),
				task.getUda62(),
				task.getUda63(),
				task.getUda64(),
				task.getUda65(),
				task.getUda66(),
				task.getUda67(),
				task.getUda68(),
				task.getUda69(),
				task.getUda70(),
				task.getUda71(),
				task.getUda72(),
				task.getUda73(),
				task.getUda74(),
				task.getUda75(),
				task.getUda76(),
				task.getUda77(),
				task.getUda78(),
				task.getUda79(),
				task.getKnowledgeTypes(),
				task.getIsMilestoneFlag(),
				task.getHasTaskFlag(),
				task.getIsOnCPFlag(),
				task.getLockedColumnsRefNumbers(),
				task.getContainSubTaskFlag());
			
				// a negative value means the percentage in period is not modified
				if (!(task.getPercentCompletionInPeriod() < 0.0f)) {
					List taskPercentCompletion = null;
					taskPercentCompletion = GanttDao.loadPercentCompletions(task.getTaskObjKey());
					// No stored percentage rows means a plain insert. Otherwise all stored rows
					// are deleted and a single new row is written, each insert drawing a fresh
					// generated key.
					if (taskPercentCompletion.size() == 0) {
						int pcObjKey = this.genKey.genKey("percent_completion_key");
						
						GanttDao.createPercentCompletion(
								pcObjKey,
								projObjKey,
								task.getTaskObjKey(),
								task.getPercentCompletionInPeriod()
						);
					} else {
						// remove all current percent completions and insert a new one
						GanttDao.deletePercentCompletionByObjKey(task.getTaskObjKey());
						int pcObjKey = this.genKey.genKey("percent_completion_key");
						GanttDao.createPercentCompletion(
								pcObjKey,
								projObjKey,
								task.getTaskObjKey(),
								task.getPercentCompletionInPeriod()
						);

					}
				}
				
				// A missing schedule row is created from the actual, planned and estimated dates
				// and the original duration, with zeros for the early, late, float and variance
				// fields. An existing row gets every schedule field from the task.
				if (TaskDao.countTaskSchedule(task.getTaskObjKey()) == 0) {
					TaskDao.createTaskSchedule(
						companyKey,
						task.getProjObjKey(),
						task.getTaskObjKey(),
						0, 0, 0, 0,
						task.getActualStart(), task.getActualFinish(),
						task.getPlannedStart(), task.getPlannedFinish(),
						task.getEstimatedFinish(), 0,
						task.getOriginalDuration(),
						0, 0, 0, 0, 0);
				} else {
					// now update the TaskSchedule row
					TaskDao.updateTaskSchedule(
						task.getTaskObjKey(),
						task.getEarlyStart(),
						task.getEarlyFinish(),
						task.getLateStart(),
						task.getLateFinish(),
						task.getActualStart(),
						task.getActualFinish(),
						task.getPlannedStart(),
						task.getPlannedFinish(),
						task.getEstimatedFinish(),
						task.getRemainingDuration(),
						task.getOriginalDuration(),
						task.getDurationAtCompletion(),
						task.getActualDuration(),
						task.getTotalFloat(),
						task.getStartDateVariance(),
						task.getFinishDateVariance());
				}

				TaskDao.updateTaskConstraint(
						task.getTaskObjKey(),
						task.getConstraintTypeFromXls(),
						task.getConstraintDateFromXls()
						);
				List taskDependency = null;
				// The encoded value splits on "#" into entries of the form key,type,lag, and
				// String.split drops the trailing empty piece. Example: "57,0,2#61,1,0#" gives two
				// dependencies with predecessors 57 and 61. Entries that do not split into exactly
				// three parts are skipped. Stored dependencies are deleted only while handling a
				// well-formed first entry, and errors from that delete are ignored.
				if(taskWBSMap.containsKey(task.getTaskObjKey())){
					String[] WBSValue = taskWBSMap.get(task.getTaskObjKey()).split("#");
					for(int i =0 ; i < WBSValue.length ; i++){
						String[] WBSValueParse = WBSValue[i].split(",");
						if(WBSValueParse.length == 3){
							//update or create Task Dependency
							taskDependency = TaskDao.loadTaskDependencies(task.getTaskObjKey());
							if(i==0){
								try{
									TaskDao.deleteTaskDependencyByTask(task.getTaskObjKey());
								}
								catch(Exception ex){}
							}
							
							if(taskDependency.size() == 0){
								TaskDao.createTaskDependency(
									task.getTaskObjKey(),		// successor_obj_key
									Integer.valueOf(WBSValueParse[0]),	// predecessor_obj_key
									Integer.valueOf(WBSValueParse[1]),						// constraint_type
									Integer.valueOf(WBSValueParse[2])							// lag
									);
							}else{
								TaskDao.createTaskDependency(
									task.getTaskObjKey(),		// successor_obj_key
									Integer.valueOf(WBSValueParse[0]),	// predecessor_obj_key
									Integer.valueOf(WBSValueParse[1]),						// constraint_type
									Integer.valueOf(WBSValueParse[2])							// lag
									);
							}
						}
					}
				}else{
					//delete taskDependency
					taskDependency = TaskDao.loadTaskDependencies(task.getTaskObjKey());
					// No encoded predecessors for this task, for example a blank cell, an absent
					// column or a parent row, so any stored dependencies are removed.
					if(taskDependency.size()!= 0){
						TaskDao.deleteTaskDependencyByTask(task.getTaskObjKey());
					}
				}
			}

			// A second pass over the same tasks writes the SP-only attributes on the shared
			// connection, inside the same commit.
			if (isUsedForSPProjModule) {
				for (TaskBase taskBase : newTasks) {
					SPTaskBase spTaskBase = (SPTaskBase) taskBase;
					SPProjDao.updateSpTaskAdditionalAttr(
							conn,
							spTaskBase.getTaskObjKey(),
							spTaskBase.getVersion(),
							spTaskBase.getParentObjKey(), 
							spTaskBase.getIsArchivedFlag(), 
							spTaskBase.getHasTaskFlag(), 
							spTaskBase.getContainSubTaskFlag(), 
							spTaskBase.getAccessList(), 
							spTaskBase.getUserGroupAccessList(), 
							spTaskBase.getSubTeamAccessList(), 
							spTaskBase.getGovCommissionedFund(), 
							spTaskBase.getGovGrantsFund(), 
							spTaskBase.getGovOthersFund(), 
							spTaskBase.getGovOwnedFund());
				}
			} //end of if (isUsedForSPProjModule)
			
			conn.commit();
			

		} catch (SQLException sqle) {
			// rollback the whole transaction
			this.dbUtil.rollbackQuietly(conn);
			throw new ServerException("BatchUpdateTask.doTransaction failed! ",
					sqle);
		} finally {
			this.dbUtil.closeQuietly(conn);
		}
	}

	@Transactional
	private void log() throws ServerException {
		//creates one modLog per task containing all changed bia, access, sda and uda values
		StringBuilder log = null;
		// Builds one combined log text per task from the BIA, access, SDA and UDA differences
		// between the stored task and the row values that computeTask recorded. The row is found
		// again by object key. A task with no differences yields an empty text and gets no mod log
		// entry.
		for(TaskBase oldTask : this.oldTasks){
			log = new StringBuilder();
			projAttribute.getProjBia().generateBiaChangeLog(
				log, oldTask, 63, 1000, projAttribute.getProjBia().getBiaOrder(this.getUdaSet()),
				biaValues[mfs.getRowNumberByObjKey(oldTask.getTaskObjKey())], rb,projTeam
				);
			if(proj.getProjBase().checkTaskAccess())
				generateAccessChangeLog(log,oldTask);
			projAttribute.getProjSda().generateSDAChangeLog(
				log, oldTask, 20, 0, projAttribute.getSdaOrder(this.getUdaSet()),
				sdaValues[mfs.getRowNumberByObjKey(oldTask.getTaskObjKey())], rb,projTeam
				);
			projAttribute.getProjUda().generateUDAChangeLog(
				log, oldTask, 40, 0, projAttribute.getUdaOrder(getUdaSet()),
				udaValues[mfs.getRowNumberByObjKey(oldTask.getTaskObjKey())], rb,projTeam
				);
			if(log.length() > 0)
				ModLogDao.createModLog(companyKey, oldTask.getTaskObjKey(), this.getUserKey(), log.toString());
		}
	}
	
	/**
	 * Recomputes the row's access lists with null in place of a validation collector, so problems
	 * already reported by computeTask are not reported twice while logging.
	 */
	private void generateAccessChangeLog(StringBuilder log,TaskBase oldTask) throws ServerException{
		int rowNumber =  mfs.getRowNumberByObjKey(oldTask.getTaskObjKey());
		FormSetting fs = mfs.getSingleFormSetting(rowNumber);
		
		String accessList = taskIF.computeAccessList(this.proj,fs, null, null);
		String userGroupAccessList = taskIF.computeUserGroupAccessList(this.proj, fs, null,null);
		String subTeamAccessList = taskIF.computeSubteamAccessList(this.proj, fs, null, null);
		String orgAccessList = taskIF.computeOrgAccessList(this.proj, fs);
		
		taskIF.makeTaskAccessChangeLog(this.proj, this.rb, oldTask, accessList, userGroupAccessList, subTeamAccessList, orgAccessList,  log);
	}

	//this method is to compute a TaskBase object from the form setting values (uses -- getSingleFormSetting)
	protected TaskBase computeTask(int rowNumber, TaskBase oldTaskBase) throws ServerException {

		// Column keys read from the form; the same names appear in the validation helpers below.
		String Y = "Y";
		String N = "N";
		String comma = ",";
		String earlyStartKey = "early_start";
		String earlyFinishKey = "early_finish";
		String lateStartKey = "late_start";
		String lateFinishKey = "late_finish";
		String actualStartKey = "actual_start";
		String actualFinishKey = "actual_finish";
		String plannedStartKey = "planned_start";
		String plannedFinishKey = "planned_finish";
		String originalDurationKey = "original_duration";
		String predecessorsKey = "predecessors";
		String percentageEstMethodKey = "percentage_est_method";
		String percentCompletionInPeriodKey = "percent_completion_in_period";
		String estimatedFinishKey = "estimated_finish";
		
		// Stays true when the user's project role cannot be resolved, because the exception is
		// swallowed.
		boolean byWorker = true;
		try {
			byWorker = projTeam.getUserProjRole(this.getUserKey()).canWorkOnly();
		} catch (Exception e) {
		}
		
		// Row-local errors go to tmpVe first so they can be preceded by a row-position header when
		// copied into ve.
		FormSetting singleTaskFS = mfs.getSingleFormSetting(rowNumber);
		
		ValidationException tmpVe = new ValidationException();
		
		// A task attached to a running process state cannot be edited through the batch.
		if (oldTaskBase.getStateInstanceKey() > 0) {
			tmpVe.addMessage(rb.getString("msg.object_cant_edit_on_process"));
		}

		if (this.getUdaSet() != oldTaskBase.getUdaSet()) {
			tmpVe.addMessage(rb.getString("msg.validation.bad_id_format_not_map"));
		}
		
		// Rejects edits to a locked task by a user who is neither a super user nor holds either
		// checked project role.
		if (updateLockedTaskByWorker(oldTaskBase)) {
			tmpVe.addMessage("msg.validation.worker_try_to_edit_locked_task");
		}

		// process BIA values
		biaValues[rowNumber] = this.projAttribute.getProjBia()
				.processBiaInputValues(oldTaskBase, 63, 1000,
						this.projAttribute.getProjBia().getBiaOrder(this.getUdaSet()), singleTaskFS, tmpVe, this.getUdaSet(),byWorker,false);
		
		// Example: a taskKeyIndex of 10003 gives an SDA key index of 3.
		int sdaKeyIndex = taskKeyIndex - 10000; // user defined key index
		sdaValues[rowNumber] = this.projAttribute.getProjSda().processSdaInputValues(oldTaskBase, 20, 0,
				sdaKeyIndex, this.projAttribute.getProjSda().getSdaOrder(this.getUdaSet()), singleTaskFS, tmpVe,byWorker,rb);

		udaValues[rowNumber] = this.projAttribute.getProjUda()
				.processUdaInputValues(oldTaskBase, 40, 0, this.taskKeyIndex, 
						this.projAttribute.getProjUda().getTaskUdaOrder(this.getUdaSet()), singleTaskFS, tmpVe,byWorker);
		
		//the access lists stay unchanged unless the form contains them
		String accessList = oldTaskBase.getAccessList();
		String userGroupAccessList = oldTaskBase.getUserGroupAccessList();
		String subTeamAccessList = oldTaskBase.getSubTeamAccessList();
		String orgAccessList = oldTaskBase.getOrgAccessList();
		// Access lists are recomputed only when the project checks task access and the row carries
		// one of the access columns; otherwise the stored lists are kept.
		if (proj.getProjBase().checkTaskAccess()) {
			if (singleTaskFS.containsKey("access_list_all") || singleTaskFS.containsKey("access_list")) {
				
				accessList = taskIF.computeAccessList(proj, singleTaskFS, tmpVe, null);
				userGroupAccessList = taskIF.computeUserGroupAccessList(proj, singleTaskFS, tmpVe,null);
				subTeamAccessList = taskIF.computeSubteamAccessList(proj, singleTaskFS, tmpVe,null);
				orgAccessList = taskIF.computeOrgAccessList(proj, singleTaskFS);
			}
		}


		//validate Schedule Data Input
		if(singleTaskFS.containsKey(actualStartKey) && !oldTaskBase.isMilestone()){
			// Skipped for milestones. The helper may remove unparsable date keys from the row
			// form, which changes what later containsKey checks see.
			validateSchduleData(singleTaskFS, tmpVe,rowNumber);
		}

		//validate Planned Data Input
		if (!oldTaskBase.isMilestone() && (singleTaskFS.containsKey(plannedStartKey) || singleTaskFS.containsKey(plannedFinishKey))) {
			validatePlannedData(singleTaskFS, tmpVe);
		}

		//Check if task is locked, if the task is locked, and the form contains locked columns, then mark the label and add error message to ValidationException.
		mfs.markLabel(singleTaskFS,rowNumber);

		// Indexed by row number, which matches the order in which computeNewTasks built the list.
		boolean isParentTask = isParentTaskList.get(rowNumber);
		// computeWeight returns the normal weight at index 0 and the absolute weight at index 1.
		int normalWeight = super.computeWeight(singleTaskFS, mfs, rb, tmpVe,rowNumber, isParentTask).get(0);
		int absWeight = super.computeWeight(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask).get(1);
		
		String isMilestoneFlag = N;
		super.validateIsMilestoneFlag(tmpVe, mfs, rb, rowNumber);
		// The flag starts at "N" and the base class decides from the row. Duration validation runs
		// after it because its rules depend on whether the task is a milestone.
		isMilestoneFlag = super.computeIsMilestoneFlag(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask, isMilestoneFlag);
		super.validateOriginalDuration(rb, mfs, tmpVe, rowNumber, isMilestoneFlag);
		// Declared outside the entry loop, so each entry appended to the encoded string uses the
		// values set while parsing that entry.
		int dependentObjKey = -1;
		int depConstraintType = -1;
		int lag = 0;
		
		if (singleTaskFS.containsKey(predecessorsKey)) {
			// Parent tasks cannot take predecessors, so a non-blank cell on a parent row is an
			// error and nothing is stored for it.
			if(isParentTask){
				if(!mfs.getValue(predecessorsKey, rowNumber).trim().isEmpty()){
					tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_predecessors_not_support_parent_task");
				}
			}else{
				//   format: objKey,constraintType,lag#objKey,constraintType,lag#
				String tempWBSVal = "";
				if(!mfs.getValue(predecessorsKey, rowNumber).trim().isEmpty()){
					StringBuilder tempWBSValBuilder = new StringBuilder();
					String predecessors = mfs.getValue(predecessorsKey, rowNumber);
					String[] predecessorsArray = predecessors.split(comma);
					String[] wbsCodeStrs = new String[predecessorsArray.length];
					int num = 0;
					// Each comma-separated entry is split by character class: characters before
					// the first letter form the WBS code, letters form the type, and anything
					// after the first letter goes to the lag. Example: "1.2FS+3" gives code "1.2",
					// type "FS" and lag "+3", which Integer.parseInt reads as 3. A blank lag
					// becomes "0".
					for(String s:predecessorsArray){
						boolean isbreak = false;
						boolean isLagDay = false;
						s = s.trim();
						String type = "";
						String  wbsCodeStr = "";
						String  lagStr = "";
						StringBuilder typeBuilder = new StringBuilder();
						StringBuilder wbsCodeBuilder = new StringBuilder();
						StringBuilder lagBuilder = new StringBuilder();
						for(char value:s.toCharArray()){
							if(value>='A'&&value<='Z'||value>='a'&&value<='z'){
								typeBuilder.append(value);
								isLagDay = true;
							}
							else if(isLagDay){
								lagBuilder.append(value);
							}
							else{
								wbsCodeBuilder.append(value);
							}
						}
						type = typeBuilder.toString();
						wbsCodeStr = wbsCodeBuilder.toString();
						lagStr = lagBuilder.toString();
						if(lagStr.trim().isEmpty()){
							lagStr = "0";
						}
						// Compares this code with the codes of earlier entries in the same cell
						// and reports a repeat.
						if(num==0){
							wbsCodeStrs[num] = wbsCodeStr;
						}else{
							for(int k=0;k<num;k++){
								if(wbsCodeStr.trim().equals(wbsCodeStrs[k].trim())){
									tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_predecessors_repeat");
									isbreak = true;
								}else{
									wbsCodeStrs[num]=wbsCodeStr;
								}
							}
						}
						boolean isCodeExist = false;
						// A code counts as existing if the project has a non-archived node for it,
						// if it is "0", or if any row in this form carries it. The key lookup goes
						// to the project only, so a code found only among the form rows yields -1.
						isCodeExist = this.checkWBSCodeExistance(wbsCodeStr, this.proj, true);

						for(int i = 0 ; i < mfs.getRowNumbers() ; i++){
							if(wbsCodeStr.equals(mfs.getValue("wbs_code_" + i, ""))){
								isCodeExist = true;
							}
						}
						if(!isCodeExist){
							tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_predecessors_not_exist");
							isbreak = true;
						}else{
							dependentObjKey = this.getTaskObjKeyByWBSCode(wbsCodeStr, proj, false);
						}
						// A predecessor that is itself a parent row in this form is rejected.
						if(taskParentWBSMap.get(wbsCodeStr) != null && taskParentWBSMap.get(wbsCodeStr)){
							tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_parent_not_support");
							isbreak = true;
						}
						// The type must match one of the four dependency type names regardless of
						// case; its index in that array becomes the stored constraint type number.
						if(!type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[0])&&
								!type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[1])&&
								!type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[2])&&
								!type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[3])){
							tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_predecessors");
							isbreak = true;
						}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[2])){
							depConstraintType = 2;
						}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[0])){
							depConstraintType = 0;
						}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[3])){
							depConstraintType = 3;
						}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[1])){
							depConstraintType = 1;
						}else{
							depConstraintType = -1;
						}
						// A blank lag was already turned into "0". A lag with a decimal point is
						// reported, and so is any other unparsable lag; both end the loop.
						try{
							if(!lagStr.contains(".")){
								lag = Integer.parseInt(lagStr);
							}else{
								tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_lag");	
								isbreak = true;
							}
						}catch(Exception e){
							tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_lag");
							isbreak = true;
						}	
						// A task cannot be its own predecessor.
						if(mfs.getValue("wbs_code_"+rowNumber,"").equals(wbsCodeStr)){
							tmpVe.addMessage(predecessorsKey,rb.getString("wm.label.task.bia_1044"),false,"msg.validation.task_same_predecessors_task");	
							isbreak = true;
						}
						
						num++;
						// The first faulty entry stops parsing, so later entries in the cell are
						// neither checked nor stored. Good entries are encoded as key,type,lag
						// followed by "#". Example: predecessor key 57, type index 0, lag 3 gives
						// "57,0,3#".
						if(isbreak){
							break;
						}
						tempWBSValBuilder.append(dependentObjKey+","+depConstraintType+","+lag+"#");
					}
					tempWBSVal = tempWBSValBuilder.toString();
					// Keyed by task object key, so updateTasks can find the row's dependencies
					// without knowing its row number.
					taskWBSMap.put(oldTaskBase.getTaskObjKey(),tempWBSVal);
				}
			}
		}
		
		int constraintType = 0;
		int constraintDate = 0;
		// Validation runs before the compute calls, and both take isParentTask so parent rows can
		// be handled differently.
		super.validateConstraintTypeAndDate(mfs, rb, tmpVe, rowNumber, isParentTask);
		constraintType = super.computeConstraintType(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask, constraintType);
		constraintDate = super.computeConstraintDate(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask, constraintDate);

		// -1 marks an unchanged value; updateTasks skips the percentage table for any negative
		// value.
		float percentCompletionInPeriod = -1.0f;

		int percentageEstMed = 0;
		// With the column present: parent rows get 1, a filled cell is computed by the base class,
		// a blank cell on a milestone gets 1, and any other blank cell is an error. Without the
		// column the method stays 0.
		if(singleTaskFS.containsKey(percentageEstMethodKey)){
			if(isParentTask){
				percentageEstMed = 1 ;
			}else if(!mfs.getValue(percentageEstMethodKey, rowNumber).trim().isEmpty()){
				percentageEstMed = super.computePercentageEstMed(mfs, rb, tmpVe, isMilestoneFlag, rowNumber, percentageEstMed);
			}else if(isMilestoneFlag.equals(Y)){
				percentageEstMed = 1 ;
			}else{
				tmpVe.addMessage(percentageEstMethodKey,rb.getString("wm.label.task.bia_1035"),false,"msg.validation.task_percentage_est_empty");
			}
			
		}

		int earlyStart = 0;
		int earlyFinish = 0;
		int lateStart = 0;
		int lateFinish = 0;
		int actualStart = 0;
		int actualFinish = 0;
		int plannedStart = 0;
		int plannedFinish = 0;
		int estimatedFinish = 0;
		int originalDuration = 0;
		String dateValue = "";

		// computes other scheduling related information
		if (isValidDate(mfs.getValue(earlyStartKey, rowNumber))) {
			dateValue = mfs.getValue(earlyStartKey, rowNumber);
		} else {
			dateValue = oldTaskBase.getEarlyStartDay().toDBValue();
		}
		earlyStart = new CtuDate(dateValue).getYYYYMMDD();
		
		if (isValidDate(mfs.getValue(earlyFinishKey, rowNumber))) {
			dateValue = mfs.getValue(earlyFinishKey, rowNumber);
		} else {
			dateValue = oldTaskBase.getEarlyFinishDay().toDBValue();
		}
		earlyFinish = new CtuDate(dateValue).getYYYYMMDD();
		
		if (isValidDate(mfs.getValue(lateStartKey, rowNumber))) {
			dateValue = mfs.getValue(lateStartKey, rowNumber);
		} else {
			dateValue = oldTaskBase.getLateStartDay().toDBValue();
		}
		lateStart = new CtuDate(dateValue).getYYYYMMDD();
		
		if (isValidDate(mfs.getValue(lateFinishKey, rowNumber))) {
			dateValue = mfs.getValue(lateFinishKey, rowNumber);
		} else {
			dateValue = oldTaskBase.getLateFinishDay().toDBValue();
		}
		lateFinish = new CtuDate(dateValue).getYYYYMMDD();
		
		//batch process types 2 and 3 clear the actual start
		int batchProcessType = super.computeBatchProcessType(oldTaskBase, mfs, rowNumber);
		// Parent rows never take an actual start from the form; they keep the stored value unless
		// the batch type clears it.
		if(batchProcessType == 2 || batchProcessType == 3){
			dateValue = "";
		}else{
			String actualStartDateValue = mfs.getValue(actualStartKey, rowNumber);
		
			if(isValidDate(actualStartDateValue)&& !isParentTask){
				dateValue = actualStartDateValue;
			}else{
				dateValue = oldTaskBase.getActualStartDay().toDBValue();
			}
		}
		actualStart = new CtuDate(dateValue).getYYYYMMDD();
		
		//a locked actual finish keeps its old value; batch process types 1 and 2 clear the actual finish
		if(isValidDate(mfs.getValue(actualFinishKey, rowNumber)) && !isParentTask) {
			
			if (this.taskIF.isLockActualFinish(this.company, oldTaskBase.getTaskObjKey())){
				this.lockMessage.add(String.format(
					rb.getString("msg.validation.batch_process_excel_lock_at_row"), rowNumber + this.rowNumberOfFirstDataRow
					+ 1));
				dateValue = oldTaskBase.getActualFinishDay().toDBValue();
			} else if (batchProcessType == 1 || batchProcessType == 2) {
				dateValue = "";
			} else {
				dateValue = mfs.getValue(actualFinishKey, rowNumber);
			}
			
		}else if(batchProcessType == 1 || batchProcessType == 2){
			dateValue = "";
		}else{
			dateValue = oldTaskBase.getActualFinishDay().toDBValue();
		}
		actualFinish = new CtuDate(dateValue).getYYYYMMDD();
		
		// Unlike the other dates, planned dates do not fall back to stored values: a missing or
		// invalid value, or a parent row, gives 0.
		if (isValidDate(mfs.getValue(plannedStartKey, rowNumber)) && !isParentTask) {
			dateValue = mfs.getValue(plannedStartKey, rowNumber);
			plannedStart = new CtuDate(dateValue).getYYYYMMDD();
		}else{
			plannedStart = 0;
		}
		
		if (isValidDate(mfs.getValue(plannedFinishKey, rowNumber)) && !isParentTask) {
			dateValue = mfs.getValue(plannedFinishKey, rowNumber);
			plannedFinish = new CtuDate(dateValue).getYYYYMMDD();
		}else{
			plannedFinish = 0;
		}
		
		//batch process types 2 and 3 clear the estimated finish
		if(batchProcessType == 2 || batchProcessType == 3){
			dateValue = "";
		}else{
			String estimatedFinishDataValue = mfs.getValue(estimatedFinishKey, rowNumber);
			if (isValidDate(estimatedFinishDataValue) && !isParentTask) {
				dateValue = estimatedFinishDataValue;
			} else {
				dateValue = oldTaskBase.getEstimatedFinishDay().toDBValue();
			}
		}
		estimatedFinish = new CtuDate(dateValue).getYYYYMMDD();

		// Parent rows keep their stored duration; other rows read the form value with 0 as
		// default.
		if(!isParentTask){
			if(isMilestoneFlag.equals(N) && String.valueOf(mfs.getInt(originalDurationKey, rowNumber,0)).isEmpty()) {
				originalDuration = 1;
			}else {
				originalDuration = mfs.getInt(originalDurationKey, rowNumber,0);
			}
		}else{
			originalDuration = oldTaskBase.getOriginalDuration();
		}

		// This first estimate is replaced further down when the row has a non-blank period
		// percentage and is not a parent.
		percentCompletionInPeriod = super.computePercentCompletionInPeriod(singleTaskFS, mfs,super.computeBatchProcessType(oldTaskBase,mfs,rowNumber), rowNumber, actualStart, actualFinish, percentageEstMed,percentCompletionInPeriod,isParentTask);
		
		super.validateActualStartAndFinish(rb, tmpVe, isMilestoneFlag, actualStart, actualFinish, estimatedFinish, plannedStart, plannedFinish);
		
		if(!isParentTask){
			try {
				// batchPlanDate returns the reconciled planned start, planned finish and duration
				// in that order. A ParseException is logged and the values computed above stay.
				int[] result = batchPlanDate(this.companyKey, this.projObjKey, plannedStart, plannedFinish, originalDuration, isMilestoneFlag.equals(Y),oldTaskBase.getPlannedFinish());
				plannedStart = result[0];
				plannedFinish = result[1];
				originalDuration = result[2];
			} catch (ParseException e) {
				_cat.warn("There's something wrong during importing task plan date", e);
			}
		}
		// Applied after batchPlanDate so a milestone's duration is 0 whatever the plan date step
		// returned.
		if (isMilestoneFlag.equals(Y)) {
			originalDuration=0;
		}
		percentCompletionInPeriod = ( mfs.getValue(percentCompletionInPeriodKey,rowNumber).trim().isEmpty() || isParentTask)?percentCompletionInPeriod:super.computePercentCompletionInPeriod(mfs,rb,tmpVe, actualStart, actualFinish,percentageEstMed,rowNumber,percentCompletionInPeriod);
		
		//for validate uda unique
		String udaSetUniqueConstraint = super.computeUdaSetUniqueConstraint(this.udaSet, proj);
		boolean uniqueConstraintFirstExisted = false;
		boolean uniqueConstraintSecondExisted = false;
		boolean uniqueConstraintThirdExisted = false;
		String field1 = "";
		String field2 = "";
		String field3 = "";
		int fieldNum1 = -1;
		int fieldNum2 = -1;
		int fieldNum3 = -1;
		String fieldName1 = "";
		String fieldName2 = "";
		String fieldName3 = "";
		if(!udaSetUniqueConstraint.isEmpty()){
			String[] uniqueConstraints = udaSetUniqueConstraint.split(",");
			for(int num = 0;num<uniqueConstraints.length;num++){
				if(!uniqueConstraints[num].isEmpty()){
					if(num==0){
						List fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints,sdaValues, udaValues,udasetUniqueConstraintFirstMap,udasetUniqueConstraintSecondMap,udasetUniqueConstraintThirdMap);
						field1 = fieldAndFieldNum.get(0).toString();
						fieldNum1 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
					}else if(num==1){
						List fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints,sdaValues, udaValues,udasetUniqueConstraintFirstMap,udasetUniqueConstraintSecondMap,udasetUniqueConstraintThirdMap);
						field2 = fieldAndFieldNum.get(0).toString();
						fieldNum2 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
					}else{
						List fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints,sdaValues, udaValues,udasetUniqueConstraintFirstMap,udasetUniqueConstraintSecondMap,udasetUniqueConstraintThirdMap);
						field3 = fieldAndFieldNum.get(0).toString();
						fieldNum3 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
					}
				}
			}
			List fieldNameList = super.computeUdaAndSdaName(this.proj, udaSet, fieldNum1, fieldNum2, fieldNum3, field1, field2, field3);
			fieldName1 = (String)fieldNameList.get(0);
			fieldName2 = (String)fieldNameList.get(1);
			fieldName3 = (String)fieldNameList.get(2);

			// Row keys are strings, so they are sorted numerically to visit row 2 before row 10.
			List<String> sortedKeys=new ArrayList<String>(udasetUniqueConstraintFirstMap.keySet());
			sortedKeys.sort(Comparator.comparingInt(Integer::parseInt));
			String keys[]  = (String[])sortedKeys.toArray(new String[0]);
			int uniqueConstraintsSize  = uniqueConstraints.length;
			int count = 0;
			if(uniqueConstraintsSize > 0){
				// Compares this row with each other row, choosing the branch by how many
				// constraint maps hold a value for that row, and stops at the first row whose
				// values match on every constraint field. Example with two fields: rows 0 and 3
				// both holding A and B set the first two flags and break with them still true. A
				// blank current value never counts as a match, and flags are reset after each
				// non-matching row.
				for(;count<udasetUniqueConstraintFirstMap.size();count++){
					if(Integer.parseInt(keys[count]) != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count])!=null && udasetUniqueConstraintSecondMap.get(keys[count]) == null && udasetUniqueConstraintThirdMap.get(keys[count]) == null){
						uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty());
						if((uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) ||
								(uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) ||
								(uniqueConstraintsSize == 3 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted )){

							break;
						}
						uniqueConstraintFirstExisted = false;
						uniqueConstraintSecondExisted = false;
						uniqueConstraintThirdExisted = false;
					}
					if(Integer.parseInt(keys[count]) != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count])!=null && udasetUniqueConstraintSecondMap.get(keys[count])!=null && udasetUniqueConstraintThirdMap.get(keys[count]) == null){
						uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty());
						uniqueConstraintSecondExisted = udasetUniqueConstraintSecondMap.get(keys[count]).equals(udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty());

						if((uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) ||
								(uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) ||
								(uniqueConstraintsSize == 3 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted )){

							break;
						}
						uniqueConstraintFirstExisted = false;
						uniqueConstraintSecondExisted = false;
						uniqueConstraintThirdExisted = false;
					}
					if(Integer.parseInt(keys[count]) != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count])!=null && udasetUniqueConstraintSecondMap.get(keys[count])!=null && udasetUniqueConstraintThirdMap.get(keys[count]) != null){
						uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty());
						uniqueConstraintSecondExisted = udasetUniqueConstraintSecondMap.get(keys[count]).equals(udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty());
						uniqueConstraintThirdExisted = udasetUniqueConstraintThirdMap.get(keys[count]).equals(udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber))) && (!udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)).trim().isEmpty());

						if((uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) ||
								(uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) ||
								(uniqueConstraintsSize == 3 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted )){

							break;
						}
						uniqueConstraintFirstExisted = false;
						uniqueConstraintSecondExisted = false;
						uniqueConstraintThirdExisted = false;
					}
				}

			}

			// Checks the database for tasks already holding the row's values. A hit counts as a
			// clash only when at least one constrained value differs from the task's stored value,
			// so a task keeping its own values is not flagged against itself.
			count = -1;
			boolean hasUniqueConstraintsExistedInSys = false;
			String field1NewValue = "";
			String field1OldValue = "";
			String field2NewValue = "";
			String field2OldValue = "";
			String field3NewValue = "";
			String field3OldValue = "";
			String udaKey = "uda";
			// Field ids containing "uda" read from the UDA arrays and the task's UDA values; all
			// others read from the SDA side.
			if(fieldNum1 != -1){
				if(field1.contains(udaKey)){
					field1NewValue = udaValues[rowNumber][fieldNum1];
					field1OldValue = oldTaskBase.getUdaValue(fieldNum1);
				}else{
					field1NewValue = sdaValues[rowNumber][fieldNum1];
					field1OldValue = oldTaskBase.getSdaValue(fieldNum1);
				}
			}
			if(fieldNum2 != -1){
				if(field2.contains(udaKey)){
					field2NewValue = udaValues[rowNumber][fieldNum2];
					field2OldValue = oldTaskBase.getUdaValue(fieldNum2);
				}else{
					field2NewValue = sdaValues[rowNumber][fieldNum2];
					field2OldValue = oldTaskBase.getSdaValue(fieldNum2);
				}
			}
			if(fieldNum3 != -1){
				if(field3.contains(udaKey)){
					field3NewValue = udaValues[rowNumber][fieldNum3];
					field3OldValue = oldTaskBase.getUdaValue(fieldNum3);
				}else{
					field3NewValue = sdaValues[rowNumber][fieldNum3];
					field3OldValue = oldTaskBase.getSdaValue(fieldNum3);
				}
			}
			try{
				if(uniqueConstraints.length == 1 && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty())){
					count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey, udaSet, field1,udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)));
					if(count > 0 && !field1NewValue.equals(field1OldValue)){
						hasUniqueConstraintsExistedInSys = true;
					}
				}
				if(uniqueConstraints.length == 2 && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty()) && (!udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty())){
					count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey, udaSet, field1,udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)),field2,udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)));
					if(count > 0 && (!field1NewValue.equals(field1OldValue) || !field2NewValue.equals(field2OldValue))){
						hasUniqueConstraintsExistedInSys = true;
					}
				}
				if(uniqueConstraints.length == 3 && (!udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty()) && (!udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty())
						&& (!udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)).trim().isEmpty())){
					// The three-field query passes the values taken from the row arrays, while the
					// one- and two-field queries pass the values held in the maps.
					count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey, udaSet, field1,field1NewValue,field2,field2NewValue,field3,field3NewValue);
					if(count > 0 && (!field1NewValue.equals(field1OldValue) || !field2NewValue.equals(field2OldValue) || !field3NewValue.equals(field3OldValue))){
						hasUniqueConstraintsExistedInSys = true;
					}
				}

			}catch(Exception e){
				//a failed lookup is treated as no existing duplicate
			}
			// The base class turns the in-form and in-database findings into messages on tmpVe,
			// using the resolved field names.
			super.validateUniqueConstraint(tmpVe, uniqueConstraints, fieldName1, fieldName2, fieldName3, hasUniqueConstraintsExistedInSys, uniqueConstraintFirstExisted, uniqueConstraintSecondExisted, uniqueConstraintThirdExisted);
		}

		//for unique end

		if (tmpVe.hasMessage()) {
			singleTaskFS.markLabel("task_obj_key");
			// Example: first data row 4 and row number 0 give a reported row of 5.
			if (this.rowNumberOfFirstDataRow >= 0) {
				// +1 means convert from zero-based row number to one-based
				this.ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", this.rowNumberOfFirstDataRow + rowNumber + 1);
			}
			this.ve.addMessages(tmpVe.getMessages());
		}

		//create TaskBase object & fill in data
		//TODO: handle task_auto_id
		UserBrief newTaskOwnerUser=companyOBS.getUserByUserKey(mfs.getInt("task_owner_key", rowNumber, oldTaskBase.getTaskOwnerKey()));
		String newTaskOwnerUserName=null;
		String newTaskUserID=null;
		if(newTaskOwnerUser!=null){
			newTaskOwnerUserName=newTaskOwnerUser.getUserName();
			newTaskUserID=newTaskOwnerUser.getUserID();
		}
		// Arguments are positional, so their order must match the TaskBase constructor. Most
		// fields take the form value with the stored value as default, while dates, weights, flags
		// and access lists come from the steps above. The SDA and UDA arrays must hold at least 20
		// and 40 entries.
		TaskBase newTaskBase = new TaskBase(

			oldTaskBase.getTaskObjKey(),
			this.companyKey,
			this.projObjKey,
			oldTaskBase.getParentObjKey(), // parentObjKey
			oldTaskBase.getParentObjType(), // parentObjType
			oldTaskBase.getSeqNo(), // seq_no
			mfs.getInt("state_key", rowNumber, oldTaskBase.getStateKey()), // state_key
			mfs.getInt("task_owner_key", rowNumber, oldTaskBase.getTaskOwnerKey()), // task_owner_key
			oldTaskBase.getProjName(), // project_name
			mfs.getValue("state_name", rowNumber, oldTaskBase.getStateName()), // state_name
			mfs.getValue("task_owner_id", rowNumber, newTaskUserID), // task_owner_id
			mfs.getValue("task_owner_name", rowNumber, newTaskOwnerUserName), // task_owner_name
			mfs.getInt("process_key", rowNumber, oldTaskBase.getProcessKey()),
			mfs.getValue("process_id", rowNumber, oldTaskBase.getProcessID()),
			mfs.getValue("process_name", rowNumber, oldTaskBase.getProcessName()),
			mfs.getInt("process_instance_key", rowNumber, oldTaskBase.getProcessInstanceKey()),
			mfs.getInt("state_instance_key", rowNumber, oldTaskBase.getStateInstanceKey()),
			// ---------
			oldTaskBase.getDeadline(),
			mfs.getValue("next_in_charge", rowNumber, oldTaskBase.getNextInCharge()),
			mfs.getValue("topic_summary", rowNumber, oldTaskBase.getTopicSummary()),
			
			oldTaskBase.getCreatedAt(),
			oldTaskBase.getLastModifiedAt(),
			
			oldTaskBase.getCreatedBy(),
			oldTaskBase.getCreatedByID(),
			oldTaskBase.getCreatedByName(),
			mfs.getValue("is_archived_flag", rowNumber, oldTaskBase.getIsArchivedFlag()), // is_archived_flag
			
			mfs.getValue("is_multi_decision_flag", rowNumber, oldTaskBase.getIsMultiDecisionFlag()), // is_multi_decision_flag
			oldTaskBase.getTaskId(),
			this.appendTaskDesc(oldTaskBase.getTaskDesc(), mfs.getValue("task_desc", rowNumber)), // task_desc
			accessList, // access_list
			userGroupAccessList, //user_group_access_list
			subTeamAccessList, //sub_team_access_list
			orgAccessList, // org_access_list
			// ------
			oldTaskBase.getHasDocFlag(), // has_doc_flag
			oldTaskBase.getHasUdaSet2TaskFlag(), // has_uda_set_2_task_flag
			oldTaskBase.getHasUdaSet3TaskFlag(), // has_uda_set_3_task_flag
			oldTaskBase.getHasUdaSet4TaskFlag(), // has_uda_set_4_task_flag
			oldTaskBase.getHasUdaSet6TaskFlag(), // has_uda_set_6_task_flag
			oldTaskBase.getHasUdaSet7TaskFlag(), // has_uda_set_7_task_flag
			oldTaskBase.getHasIssueFlag(), // has_issue_flag
			// ------
			mfs.getValue("locked", rowNumber, oldTaskBase.getLockedFlag()), // locked
			mfs.getInt("locked_by", rowNumber, oldTaskBase.getLocked_by()), // locked_by
			oldTaskBase.getProjStatus(), // project_status
			oldTaskBase.getProjIsFinishedStateFlag(), // prj_is_finished_state_flag
			oldTaskBase.getProjIsRejectedStateFlag(), // prj_is_rejected_state
			oldTaskBase.getUdaSet(), // uda_set
			oldTaskBase.getSdaSet(), // sda_set
			


			// -----
			// scheduling/resource information : note the dates are stored as
			// YYYYMMDD
			earlyStart,
			// EARLY_START
			earlyFinish,
			lateStart,
			lateFinish,
			
			actualStart,
			actualFinish,
			plannedStart,
			plannedFinish,
			// L_baseline_start
			mfs.getInt("baseline_start", rowNumber, oldTaskBase.getBaselineStart()),
			// L_baseline_finish
			mfs.getInt("baseline_finish", rowNumber, oldTaskBase.getBaselineFinish()),
			estimatedFinish,
			
			// Remaining duration
			mfs.getInt("remaining_duration", rowNumber, oldTaskBase.getRemainingDuration()),
			
			originalDuration,
			
			// Duration @ completion
			mfs.getInt("duration_at_completion", rowNumber, oldTaskBase.getDurationAtCompletion()),
			mfs.getInt("actual_duration", rowNumber, oldTaskBase.getActualDuration()),
			mfs.getInt("baseline_duration", rowNumber, oldTaskBase.getBaselineDuration()),
			mfs.getInt("total_float", rowNumber, oldTaskBase.getTotalFloat()),
			// startDateVariance and finishDateVariance
			mfs.getInt("start_date_variance", rowNumber, oldTaskBase.getStartDateVariance()),
			mfs.getInt("finish_date_variance", rowNumber, oldTaskBase.getFinishDateVariance()),
			mfs.getFloat("schedule_percentage", rowNumber, oldTaskBase.getSchedulePercentage()),
			mfs.getFloat("performance_percentage", rowNumber, oldTaskBase.getPerformancePercentage()),
			
			// weight
			percentageEstMed, // percentageEstMed
			normalWeight,
			absWeight,
			// percent_completion
			percentCompletionInPeriod, // percentCompletionInPeriod
			mfs.getFloat("percent_completion_to_date", rowNumber, oldTaskBase.getPercentCompletionToDate()),
			// SDAs
			sdaValues[rowNumber][0], 
			sdaValues[rowNumber][1], 
			sdaValues[rowNumber][2], 
			sdaValues[rowNumber][3], 
			sdaValues[rowNumber][4], 
			sdaValues[rowNumber][5], 
			sdaValues[rowNumber][6], 
			sdaValues[rowNumber][7], 
			sdaValues[rowNumber][8], 
			sdaValues[rowNumber][9], 
			sdaValues[rowNumber][10], 
			sdaValues[rowNumber][11], 
			sdaValues[rowNumber][12], 
			sdaValues[rowNumber][13], 
			sdaValues[rowNumber][14], 
			sdaValues[rowNumber][15], 
			sdaValues[rowNumber][16], 
			sdaValues[rowNumber][17], 
			sdaValues[rowNumber][18], 
			sdaValues[rowNumber][19], 
			// taskUDA,
			udaValues[rowNumber][0],
			udaValues[rowNumber][1], 
			udaValues[rowNumber][2], 
			udaValues[rowNumber][3], 
			udaValues[rowNumber][4], 
			udaValues[rowNumber][5], 
			udaValues[rowNumber][6], 
			udaValues[rowNumber][7], 
			udaValues[rowNumber][8], 
			udaValues[rowNumber][9], 
			udaValues[rowNumber][10], 
			udaValues[rowNumber][11], 
			udaValues[rowNumber][12], 
			udaValues[rowNumber][13], 
			udaValues[rowNumber][14], 
			udaValues[rowNumber][15], 
			udaValues[rowNumber][16], 
			udaValues[rowNumber][17], 
			udaValues[rowNumber][18], 
			udaValues[rowNumber][19], 
			udaValues[rowNumber][20], 
			udaValues[rowNumber][21], 
			udaValues[rowNumber][22], 
			udaValues[rowNumber][23], 
			udaValues[rowNumber][24], 
			udaValues[rowNumber][25], 
			udaValues[rowNumber][26], 
			udaValues[rowNumber][27], 
			udaValues[rowNumber][28], 
			udaValues[rowNumber][29], 
			udaValues[rowNumber][30],
			udaValues[rowNumber][31], 
			udaValues[rowNumber][32], 
			udaValues[rowNumber][33], 
			udaValues[rowNumber][34], 
			udaValues[rowNumber][35],
			udaValues[rowNumber][36], 
			udaValues[rowNumber][37],
			udaValues[rowNumber][38],
			udaValues[rowNumber][39],
			//knowledge input start
			//TODO:singleTaskFS.containsKey("knowledges")
			udaIF.makeMultipleSelectionString(mfs.getValue("knowledges", rowNumber, oldTaskBase.getKnowledgeTypes())),

			// milestone change
			isMilestoneFlag, // isMilestone
			oldTaskBase.getHasTaskFlag(), // hasTask
			oldTaskBase.getIsOnCPFlag(), // isOnCP
			oldTaskBase.getMppTaskUniqueID(), // mppTaskUniqueId
			oldTaskBase.getCreatedFromMPPFlag(), // createdFromMppFlag
			mfs.getValue("locked_columns_ref_numbers", rowNumber, oldTaskBase.getLockedColumnsRefNumbers()),
			oldTaskBase.getContainSubTaskFlag(), oldTaskBase.getAttachmentNumber(), constraintType,
			constraintDate);
		
		
		
		newTaskBase.setProjAttribute(projAttribute);
		
		return  newTaskBase;
	}
	
	/**
	 * Parses the three actual and estimated dates from the row. A value that does not parse is
	 * removed from the row form, so later checks treat it as absent and its parsed value stays 0.
	 */
	private void validateSchduleData(FormSetting singleTaskFS, ValidationException tmpVe,int rowNumber) {
		String veMessage = "";
		int fsActualStart = 0;
		int fsActualFinish = 0;
		int fsEstimatedFinish = 0;
		String actualStartKey = "actual_start";
		String actualFinishKey = "actual_finish";
		String estimatedFinishKey = "estimated_finish";
		
		if(isValidDate(singleTaskFS.getValue(actualStartKey))){
			fsActualStart = new CtuDate(singleTaskFS.getValue(actualStartKey)).getYYYYMMDD();
		}else{
			singleTaskFS.remove(actualStartKey);
		}
		
		if(isValidDate(singleTaskFS.getValue(actualFinishKey))){
			fsActualFinish = new CtuDate(singleTaskFS.getValue(actualFinishKey)).getYYYYMMDD();
		}else{
			singleTaskFS.remove(actualFinishKey);
		}
		
		if(isValidDate(singleTaskFS.getValue(estimatedFinishKey))){
			fsEstimatedFinish = new CtuDate(singleTaskFS.getValue(estimatedFinishKey)).getYYYYMMDD();
		}else{
			singleTaskFS.remove(estimatedFinishKey);
		}
		
		//Validate Actual Start Value
		BasicValidation.validateNotLaterThanToday(singleTaskFS, actualStartKey, rb.getString("wm.label.task.bia_1025"), (fsActualFinish == 0) && (fsEstimatedFinish == 0), tmpVe);
		
		// An actual start with neither an actual nor an estimated finish is an error, and the
		// label is marked with the row number appended to the key.
		if (fsActualStart > 0 && fsActualFinish == 0 &&fsEstimatedFinish ==0) {
			veMessage = MessageFormat.format(rb.getString("wm.msg.validation.planned_fields_was_empty_21.date"),
					rb.getString("wm.label.task.bia_1026"),
					rb.getString("wm.label.task.bia_1050"));
			tmpVe.addMessage(veMessage);
			singleTaskFS.markLabel(actualStartKey + "_" + rowNumber);
		}

		// Date order is checked only when both dates parsed, so a missing finish is not compared.
		if (fsActualStart > 0 && fsActualFinish > 0) {
			BasicValidation.validateDateOrder(singleTaskFS, actualFinishKey, rb.getString("wm.label.task.bia_1026"), actualStartKey, 
												rb.getString("wm.label.task.bia_1025"), rb.getString("wm.label.task.bia_1026") , rb.getString("msg.validation.can_not_earlier_than")+" "+ rb.getString("wm.label.task.bia_1025"), fsActualFinish <= 0,
												tmpVe);
		}
		
		BasicValidation.validateNotLaterThanToday(singleTaskFS, actualFinishKey, rb.getString("wm.label.task.bia_1026"), fsActualFinish <= 0, tmpVe);
				
		if (fsActualStart > 0 && fsEstimatedFinish > 0) {
			BasicValidation.validateDateOrder(singleTaskFS, estimatedFinishKey, rb.getString("wm.label.task.bia_1050"), actualStartKey, 
												rb.getString("wm.label.task.bia_1025"), rb.getString("wm.label.task.bia_1050") , rb.getString("msg.validation.can_not_earlier_than")+" "+rb.getString("wm.label.task.bia_1025"), fsEstimatedFinish <= 0,
												tmpVe);
		}
	}
	
	/**
	 * Same pattern as the schedule check: unparsable planned dates are removed from the row form,
	 * and order is checked only when both dates parsed.
	 */
	private void validatePlannedData(FormSetting singleTaskFS, ValidationException tmpVe) {
		int fsPlannedStart = 0;
		int fsPlannedFinish = 0;
		String plannedStartKey = "planned_start";
		String plannedFinishKey = "planned_finish";
		
		if(isValidDate(singleTaskFS.getValue(plannedStartKey))){
			fsPlannedStart = new CtuDate(singleTaskFS.getValue(plannedStartKey)).getYYYYMMDD();
		}else{
			singleTaskFS.remove(plannedStartKey);
		}
		
		if(isValidDate(singleTaskFS.getValue(plannedFinishKey))){
			fsPlannedFinish = new CtuDate(singleTaskFS.getValue(plannedFinishKey)).getYYYYMMDD();
		}else{
			singleTaskFS.remove(plannedFinishKey);
		}
		
		if (fsPlannedStart > 0 && fsPlannedFinish > 0) {
			BasicValidation.validateDateOrder(singleTaskFS, plannedFinishKey, rb.getString("wm.label.task.bia_1028"), plannedStartKey, 
												rb.getString("wm.label.task.bia_1027"), rb.getString("wm.label.task.bia_1028"), rb.getString("msg.validation.can_not_earlier_than")+" "+rb.getString("wm.label.task.bia_1027"), false,
												tmpVe);
		}
	}
	
	/**
	 * Null and "" are rejected outright; anything else is valid only if CtuDate accepts it, and
	 * any exception from that counts as invalid.
	 */
	private static boolean isValidDate(String str) {
		
		boolean convertSuccess = true;
		if((str==null) || str.equals("")){
			convertSuccess = false;
		}
		try {
		    new CtuDate(str);
		} catch(Exception e) {
		    convertSuccess = false;
		}
		
		return convertSuccess;
	}
	
	 // check if the task is locked, the worker will not be allowed to change it
	private boolean updateLockedTaskByWorker(TaskBase oldTaskBase) {
		 if (!oldTaskBase.isLocked() || user.isSuperUser()) {
			 return false;
		 }
		 return !projTeam.checkProjRole(user.getUserKey(), "i")
		 		&& !projTeam.checkProjRole(user.getUserKey(), "m");	
	 }
	 
	/**
	 * Builds an SQL fragment restricting the query to the deduplicated keys. Under 1000 keys it is
	 * a single IN list; otherwise it is an OR of IN lists of at most 1000 keys each. Example: 2500
	 * keys give lists of 1000, 1000 and 500.
	 */
	protected List<TaskBase> loadOldTasks() throws ServerException{
		Connection conn = null;
		List targets = new LinkedList();
		StringBuilder sb = new StringBuilder();
		int[] uniqueTaskKeys = this.removeDuplicateNumberInArray(this.oldTaskObjKeys);
		if(uniqueTaskKeys.length < 1000){
			sb.append(" AND t.task_obj_key IN (");
			for(int i = 0; i < uniqueTaskKeys.length;i++){
				sb.append(uniqueTaskKeys[i]);
				if(i < uniqueTaskKeys.length - 1){
					sb.append(",");
				}
			}
		}else{
			// split the IN list into chunks of 1000 keys
			sb.append(" AND (");
		    sb.append("t.task_obj_key IN (");
			for(int i = 0; i < uniqueTaskKeys.length;i++){
				// At each 1000th key the trailing comma of the previous list is removed and a new
				// IN list is opened with that key.
				if(i%1000==0&&i>0){
					sb.deleteCharAt(sb.length()-1);
					sb.append(") OR t.task_obj_key IN ( ").append(uniqueTaskKeys[i]).append(",");
				}else
					sb.append(uniqueTaskKeys[i]).append(",");			
			}
			sb.deleteCharAt(sb.length()-1);
			sb.append(")");
		}
		// Closes the single IN list in the first branch, or the outer "AND (" group in the second.
		sb.append(")");
		try{
			conn = this.tmDB.getConnection();
			targets = TaskDao.findTasks(this.projObjKey, 
				new Literal(""), new Literal(sb.toString()), new Literal(""));
			
		} catch (SQLException sqle) {
			throw new ServerException("load old tasks failed! ", sqle);
		} finally {
			this.dbUtil.closeQuietly(conn);
		}
		return targets;
	}
	
	/**
	 * Keeps the first occurrence of each number in its original order. Example: [5, 3, 5, 7, 3]
	 * gives [5, 3, 7]. Null or empty input gives an empty array.
	 */
	protected int[] removeDuplicateNumberInArray(int[] inputArray){
        if (inputArray == null || inputArray.length == 0) {
            return new int[0];
        }

        // use HashSet to record the number in original sequence
        HashSet<Integer> uniqueNumbers = new HashSet<>();
        List<Integer> resultList = new ArrayList<>();
        
        for (int num : inputArray) {
            if (uniqueNumbers.add(num)) {
                resultList.add(num);
            }
        }
        
        // transform the ArrayList of integer to int[]
        int[] resultArray = new int[resultList.size()];
        for (int i = 0; i < resultList.size(); i++) {
            resultArray[i] = resultList.get(i);
        }
        return resultArray;
    }
	
	/**
	 * Does nothing when the Application cannot be obtained or triggers are disabled. A
	 * ServerException from the trigger launcher is logged and not rethrown.
	 */
	final void passTriggers(
			int companyKey, int projObjKey, int userKey,
			List<TaskBase> newTasks, List<TaskBase> oldTasks){
		boolean needToPassTriggers = false;
		try{
			needToPassTriggers = Application.getInstance().isTriggerEnabled();
		}catch(Exception e){
			_cat.warn("init SearchIndexBuilder failed ! " + e);
			return;
		}
		
		if(!needToPassTriggers){
			return;
		}
		
		try{
			Helper launcher = new LaunchTrigger(
					companyKey, projObjKey, userKey, newTasks, oldTasks);
			launcher.doHelp();
		}catch(ServerException se){
			_cat.warn("init LaunchTrigger failed ! " + se);
		}
	}
	
	private Company getCompany(){
		Company comp = this.companyIF.findCompany(this.companyKey);
		return comp;
	}
	
	/**
	 * A blank new description leaves the stored one unchanged. Otherwise the new text is appended
	 * after a blank line, headed by a timestamp in the company's locale and time zone and by the
	 * acting user's name and ID. With no stored text there is no separator.
	 */
	private String appendTaskDesc(String oldTaskDesc, String newTaskDesc) throws ServerException{
		if(newTaskDesc.isEmpty()){
			return oldTaskDesc;
		}

		String date = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
		String line = "\n\n";
		if(oldTaskDesc == null || oldTaskDesc.trim().length() == 0){
			line = "";
			oldTaskDesc = "";
		}
		// The acting user must be in the company OBS; if not, the whole row fails with a
		// ServerException.
		UserBrief user = companyOBS.getUserByUserKey(this.getUserKey());
		if(user==null)
			throw new ServerException("user("+this.getUserKey()+") not found !");

		String userDisplayName = user.getUserName() + "(" + user.getUserID() + ")";

		newTaskDesc = oldTaskDesc + line +
				"[" + date + "] " +
				userDisplayName + ":\n" +
				newTaskDesc;

		return newTaskDesc;
	}
	
	/**
	 * For every UDA column in the task list order, compares each stored task with the new task at
	 * the same index and records the column's ref number once if any value differs. The set is
	 * copied to an array, so the result order follows HashSet iteration rather than column order.
	 */
	private void computeDiffUdaRefNumbers() {
		Set<Integer> updateUdaRefNos = new HashSet<Integer>();
		List<UdaDef> projUdaDefs = proj.getProjUda().getTaskListUdaOrder(this.udaSet);
		int items = 0;

		for (UdaDef udaDef : projUdaDefs) {

			for (int i = 0; i < oldTasks.size(); i++) {
				if (newTasks.size() == 0) {
					_cat.debug("don't have new tasks");
				} else {
					String oldTaskUdaValue = oldTasks.get(i).getUdaValue(udaDef.getUdaRefNo());
					String newTaskUdaValue = newTasks.get(i).getUdaValue(udaDef.getUdaRefNo());

					if (!oldTaskUdaValue.equals(newTaskUdaValue)) {
						updateUdaRefNos.add(udaDef.getUdaRefNo());
					}
				}
			}
		}
		updatedUdaRefNumbers = new int[updateUdaRefNos.size()];

		for (Iterator iterator = updateUdaRefNos.iterator(); iterator.hasNext();) {
			int i = (Integer) iterator.next();
			updatedUdaRefNumbers[items] = i;
			items++;
		}
	}
	
	/**
	 * Each message is followed by "<br/>", so two messages give "a<br/>b<br/>"; with none the
	 * result is empty.
	 */
	@Override
	public String getLockMessage(){
		String rv = "";
		for(String lm: this.lockMessage){
			rv = rv + lm + "<br/>";
		}
		return rv;
	}
	
	/**
	 * "0" is accepted without a lookup. With isIgnoreArchived true, an archived node counts as
	 * missing.
	 */
	private boolean checkWBSCodeExistance(String wbsCode, Project proj, boolean isIgnoreArchived){
		if(wbsCode.equals("0"))
			return true;
		WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
			return (nodeObj != null && (!isIgnoreArchived || !nodeObj.isArchived()));
	}
	
	/**
	 * Returns the node's key, or -1 when the project has no node for the code.
	 */
	private int getTaskObjKeyByWBSCode(String wbsCode, Project proj, boolean isIgnoreArchived){
		WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
		if(nodeObj==null)
			return -1;
		else
			return nodeObj.getKey();
	}
	
	/**
	 * Runs the project-wide UDA calculation after the tasks are written, using the cached company
	 * and acting user.
	 */
	private void doCalculation(){
		udaIF.doCalculationByProject(company, user, projObjKey, null);
	}
	
	/**
	 * Hook that callers can supply through setResetProcessLogger; doProcess runs it after the
	 * calculation and before the task change logs.
	 */
	public abstract static class ResetProcessLogger {
		public abstract void log();
	}
}
