package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.aggregate.AggregateTaskUda;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TaskIFImpl implements TaskIF {

	static final Logger logger;

	@Autowired
    Application _app = null;

	@Autowired
    private DataSource tmDB;

    @Autowired
    private ObjectDaoIF ObjectDao;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private TaskDaoIF TaskDao;

	@Autowired
    private DBUtil dbUtil;

	@Autowired
    private GenKey genKey;

	@Autowired
    private ExternalWorkflowIF externalWorkflowIF;

	@Autowired
    private GanttIF ganttIF;

	@Autowired
    private ObjIF objIF;

	@Autowired
    private ProjectIF projectIF;

	@Autowired
    private SPProjIF spProjIF;

	@Autowired
    private TaskFlowIF taskFlowIF;

	@Autowired
    private TopicIF topicIF;
	
	@Autowired
    private StatisticsIF statisticsIF;

	@Autowired
	private UdaIF udaIF;

	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	
	/**
	 * Create a task
	 * 
	 * @param self The service instance creating the task
	 * @param conn The DB connection
	 * @param user The user who creates this task
	 * @param company The company which the user belongs to
	 * @param project The project which to add a task
	 * @param par_task_key The parent task key of the task will be added
	 * @param par_task_type The parent task type of the parent task. Topic(2).
	 *                      project(1). or task(3) 
	 * @param udaSet The uda set of the task - default(0) or others
	 * @param sdaSet The SDA set being specified in the System Data Manager 
	 * @param fs The form settings coming from the browser
	 * @param byWorker Passed on to the SDA/UDA input processing; skips the weight validation when set
	 * @param ignoreUdaIsRequired Ignore the uda required check  
	 * @param doAggregate Do aggregation or not
	 * @param ve The Validation exception to throw any exceptions
	 * @param point The join point of the call
	 * @return The new task key of the task
	 */
	static final int createTask_aroundBody26(TaskIFImpl self, Connection conn, User user, Company company, Project project,
			int par_task_key, int par_task_type, int udaSet, int sdaSet, FormSetting fs, boolean byWorker,
			boolean ignoreUdaIsRequired, boolean doAggregate, ValidationException ve, JoinPoint point) {
		try {
			int task_key = 0;
			int company_key = company.getCompanyKey();
			int proj_key = project.getProjObjKey();
			String access_list = "*";
			String usergroup_access_list = "*";
			String subteam_access_list = "*";
			String org_access_list = "*";
			if (par_task_key == 0) par_task_key = proj_key;

			CtuResourceBundle rb = user.getResourceBundle();
			ProjUda projUda = project.getProjUda();
			ProjSda projSda = project.getProjSda();
			ProjBia projBia = project.getProjBia();
			projBia.setResourceBundle(rb);
			ProjectBase proj = project.getProjBase();
			ProjAttribute projAttribute = project.getProjAttribute();
			//get task key start index of uda set
			int udaKeyIndex = projAttribute.getTaskKeyIndex(udaSet);

			if (ve == null) ve = new ValidationException();

			//compute the accessList
			if (project.getProjBase().checkTaskAccess()) {
				access_list = self.computeAccessList(project, fs, ve, company);
				usergroup_access_list = self.computeUserGroupAccessList(project, fs, ve, company);
				subteam_access_list = self.computeSubteamAccessList(project, fs, ve, company);
				org_access_list = self.computeOrgAccessList(project, fs);
			}

			if (proj.isThreeTier() && par_task_key == proj.getProjObjKey() && udaSet == 0) {
				ve.addMessage("msg.validation.task_not_under_project_in_three_project");
			}
			int process_key = fs.getInt("process_key", -999);
			int state_key = fs.getInt("state_key", 0);
			int task_owner_key = fs.getInt("task_owner_key", 0);
			String external_workflow_process_id = fs.getValue("external_workflow_process_id", "");
			if (external_workflow_process_id.length() > 0) {
				if (self.externalWorkflowIF.getExternalWorkflowProcess(external_workflow_process_id) == null) {
					fs.markLabel("external_workflow_process_id");
					ve.addMessage("msg.validation.invalid_external_workflow_process_id");
				}
			}

			int sda_set_offset = udaKeyIndex - 10000;
			int uda_set_offset = udaKeyIndex;

			// validation for user input
			String[] sda_values = null;
			String[] uda_values = null;

			sda_values = projSda.processSdaInputValues(null, 20, 0, sda_set_offset, projSda.getSdaOrder(udaSet), fs, ve, byWorker, null, ignoreUdaIsRequired);
			uda_values = projUda.processUdaInputValues(null, 40, 0, uda_set_offset, projUda.getTaskUdaOrder(udaSet),  fs, ve, byWorker, ignoreUdaIsRequired);

			List task_key_list = new ArrayList();
			// validate if the tasks with the same name under the same parent can be created. Topic(2), Project(1) or Task(3)
			self.validateTaskUnique(company_key, fs, project, task_key_list, udaSet, uda_values, sda_values, true, rb, ve);

			boolean canDependOn = self.isMoveableParent(proj, company, udaSet, par_task_key, par_task_type);
			if (!canDependOn) {
				String par_task_type_label = "";
				switch (par_task_type) {
				case 1:
					par_task_type_label = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					par_task_type_label = proj.getTopicLabel();
					if (par_task_type_label.length() == 0) {
						par_task_type_label = rb.getString("wm.label.task_in_topic");
					}
					break;
				case 3:
					par_task_type_label = proj.getTaskLabel();
					if (par_task_type_label.length() == 0) {
						par_task_type_label = proj.getTaskLabel(0);
					}
					break;
				default:
					break;
				}
				if (par_task_type_label.length() == 0)
					par_task_type_label = rb.getString("wm.label.task");
				String message = rb.getString("wm.label.task_can_not_create") + par_task_type_label;
				ve.addMessage(message);
			}

			// initialize new task object
			com.fenmetia.tm.data.Process process = null; 
			try {
				process = self.taskFlowIF.loadProcess(company_key, process_key);
			} catch (InvalidParameterServerException ex) {
				// an invalid process key is only logged, without the stack trace
				logger.debug("There is a invalid process key: " + process_key); 
			} 

			if (state_key > 0) {
				//check the parent to make sure it has a process and the state_key received is valid
				self.validateOwner(process, state_key, null, fs, rb, ve);
			}

			// validate the non default bia values
			int bia_type = 1014;
			String bia_key_str = AppConstants.getDefaultTaskBiaFormSettingName[bia_type - 1000];
			String priority_label = projBia.getBiaName(bia_type);
			boolean useGantt = company.isTimeMgtSupported() && proj.isGanttEnabled();
			if (!byWorker && useGantt && fs.containsKey(bia_key_str)) {
				fs.put(bia_key_str, fs.getValue(bia_key_str).trim());
				boolean valid = BasicValidation.validatePositiveInteger(fs, bia_key_str, priority_label, false, true, ve, true, 
						"msg.validation.no_value", 
						"msg.validation.value_must_be_positive",
						"msg.validation.value_must_be_int");
				if (valid) {
					fs.put(bia_key_str, Integer.toString(fs.getInt(bia_key_str, 0))); // remove leading 0						
				}
			} else {
				fs.put(bia_key_str, "1"); // default to 1
			}

			if (ve.hasMessage()) throw ve;

			String desc = fs.getValue("task_desc");
			if (proj.isNonSPTwoTier()) {
				desc = fs.getValue("append_task_desc");
			}

			int process_instance_key = 0;
			Integer state_instance_key = 0;

			int create_by_user_key = 0;
			if (fs.getValue("create_by_user_id").equals("")) {
				create_by_user_key = user.getUserKey();
			} else {
				create_by_user_key = fs.getInt("create_by_user_key", 100); //set specified user key
			}

			// task creation is serialized per project
			synchronized (self.getLockerByProject(proj_key)) {
				try {
					//get a new task_key
					task_key = self.genKey.genKey("obj_key");

					//update the parent weight
					TaskBase par_task = project.getTaskByTaskObjKey(par_task_key);

					if (par_task != null && project.getProjBase().isTwoTier() && udaSet == 0) {

						int sub_task_count = self.TaskDao.countTaskByParent(proj_key, par_task_key, udaSet);
						boolean isLeafNode = (sub_task_count <= 0);

						// Need to update the weight when the par_task is a leaf node and is adding this TaskObjs
						if (isLeafNode) {
							int absWeight = par_task.getNormalWeight();

							if (project.getProjBase().isNonSPTwoTier()) {
								absWeight = par_task.getAbsWeight();
							}
							self.TaskDao.updateTaskScheduleParams(par_task.getTaskObjKey(), par_task.getPercentageEstMethod(), par_task.getNormalWeight(), absWeight, par_task.getIsMilestoneFlag());
						}
					}

					// Increase the ProjectObjs.taskNo
					int taskNo = self.ProjectDao.getProjTaskNo(proj_key) + 1;

					self.ProjectDao.setProjTaskNo(proj_key, taskNo);

					// build the unique task code
					String code = TMServerUtil.genTaskID("", taskNo);

					//create the ObjRefObjs
					self.ObjectDao.createObjRef(company_key, task_key, 3);

					String isMilestone = fs.getValue("is_milestone_flag", "N");
					int pc_est_method = project.getProjBase().getSpiOption();

					int weight = fs.getInt(AppConstants.getDefaultTaskBiaFormSettingName[14], 1);
					int abs_weight = fs.getInt("abs_weight", -999);

					String temp_locked_col_ref_nos = "";

					int seqNo = 999999;
					if (udaSet == 0) {
						seqNo = self.TaskDao.getTasksMaxSeqNoByParentObjKey(proj_key, par_task_key, udaSet) + 1;
					}

					self.TaskDao.createTask(task_key, company_key, proj_key, par_task_key, seqNo, 
							process_key, 0, task_owner_key, create_by_user_key, 
							code, desc.equals("") ? " " : desc, 
							access_list, usergroup_access_list, subteam_access_list, org_access_list, udaSet, sdaSet, pc_est_method, 
							weight, abs_weight, sda_values[0], sda_values[1], sda_values[2], sda_values[3], sda_values[4], sda_values[5], sda_values[6], sda_values[7], sda_values[8], sda_values[9], sda_values[10], sda_values[11], sda_values[12], sda_values[13], sda_values[14], sda_values[15], sda_values[16], sda_values[17], sda_values[18], sda_values[19], 
							uda_values[0], uda_values[1],uda_values[2], uda_values[3], uda_values[4], uda_values[5], uda_values[6], uda_values[7], uda_values[8], uda_values[9], uda_values[10], uda_values[11], uda_values[12], uda_values[13], uda_values[14], uda_values[15], uda_values[16], uda_values[17], uda_values[18], uda_values[19],
							uda_values[20], uda_values[21],uda_values[22], uda_values[23], uda_values[24], uda_values[25], uda_values[26], uda_values[27], uda_values[28], uda_values[29], uda_values[30], uda_values[31], uda_values[32], uda_values[33], uda_values[34], uda_values[35], uda_values[36], uda_values[37], uda_values[38], uda_values[39],
							self.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isMilestone, task_key + AppConstants.MSPROJ_UNIQUE_ID_BIAS, "", 
							temp_locked_col_ref_nos);

					if (proj.isSPProject() && udaSet == 0) {
						conn = self.tmDB.getConnection();
						conn.setAutoCommit(false);
						
						int version_key = proj.getVersion();

						self.spProjIF.createSpTaskAdditionalAttrByFs(conn, fs, par_task_key, task_key, version_key, access_list, usergroup_access_list, subteam_access_list);

						// create a default spbudget when the task is directly under the project
						if (proj_key == par_task_key) {
							self.spProjIF.createPseudoSpBudgetsIfNotExisted(conn, user, proj_key, task_key ,version_key);
						}
					}

					// project update, run through the transaction retry aspect
					JoinPoint projectUpdatePoint = Factory.makeJP(ajc$tjp_5, self, self, new Object[] {
							Conversions.intObject(company_key), Conversions.intObject(proj_key),
							Conversions.booleanObject(false), Conversions.booleanObject(false), Conversions.booleanObject(true) });
					TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure15(new Object[] { self, self,
							Conversions.intObject(company_key), Conversions.intObject(proj_key),
							Conversions.booleanObject(false), Conversions.booleanObject(false), Conversions.booleanObject(true),
							projectUpdatePoint }).linkClosureAndJoinPoint(4112));

					if (udaSet == 0) {
						// update the parent of the new task
						JoinPoint parentUpdatePoint = Factory.makeJP(ajc$tjp_6, self, self, new Object[] {
								Conversions.intObject(company_key), Conversions.intObject(par_task_key),
								Conversions.intObject(par_task_type), Conversions.intObject(udaSet), Conversions.booleanObject(true) });
						TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure17(new Object[] { self, self,
								Conversions.intObject(company_key), Conversions.intObject(par_task_key),
								Conversions.intObject(par_task_type), Conversions.intObject(udaSet), Conversions.booleanObject(true),
								parentUpdatePoint }).linkClosureAndJoinPoint(4112));

						if (par_task_type == 3 && par_task != null) {
							// a parent task loses its dependencies once it gets a child
							JoinPoint parentTaskUpdatePoint = Factory.makeJP(ajc$tjp_7, self, self,
									Conversions.intObject(par_task_key), Conversions.booleanObject(true));
							TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure19(new Object[] { self, self,
									Conversions.intObject(par_task_key), Conversions.booleanObject(true),
									parentTaskUpdatePoint }).linkClosureAndJoinPoint(4112));
							self.ganttIF.deleteTaskDependencyCollectionFromDb(company, project.getProjBase(),
									par_task.getTaskDependencyCollection());
						}
					} else {
						// Tasks in task phase
						if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
							JoinPoint parentUpdatePoint = Factory.makeJP(ajc$tjp_8, self, self, new Object[] {
									Conversions.intObject(company_key), Conversions.intObject(par_task_key),
									Conversions.intObject(par_task_type), Conversions.intObject(udaSet), Conversions.booleanObject(true) });
							TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure21(new Object[] { self, self,
									Conversions.intObject(company_key), Conversions.intObject(par_task_key),
									Conversions.intObject(par_task_type), Conversions.intObject(udaSet), Conversions.booleanObject(true),
									parentUpdatePoint }).linkClosureAndJoinPoint(4112));
						}

					}

					if (proj.isSPProject() && udaSet == 0) {
						conn.commit();
					}
				} catch (Exception ex) {
					// rolled back completely the setting changes
					if (conn != null && proj.isSPProject() && udaSet == 0) {
						try {
							conn.rollback();
						} catch (Exception rollbackException) {
							// ignore rollback exception
						}
					}

					fs.put("SQLExceptionToValidationException", "true");
					logger.warn("create task failed", ex);
					throw new ServerException(ex);
				} finally {
					// release the DB connection to pool
					if (conn != null && proj.isSPProject() && udaSet == 0) {
						self.dbUtil.closeQuietly(conn);
					}
				}
			}

			// load the new task
			JoinPoint taskLoadPoint = Factory.makeJP(ajc$tjp_9, self, self, Conversions.intObject(company_key),
					Conversions.intObject(task_key));
			TaskBase newTaskObjBase = (TaskBase) TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure23(
					new Object[] { self, self, Conversions.intObject(company_key), Conversions.intObject(task_key),
							taskLoadPoint }).linkClosureAndJoinPoint(4112));

			if (process_key != -999) {//create process instance
				Map instance_map = new HashMap();
				try {
					process_instance_key = self.taskFlowIF.createAllProcessInstanceObjByProcess(company, process_key, newTaskObjBase, instance_map, user.getUserKey());
					state_instance_key = (Integer) instance_map.get(state_key);
					if (state_instance_key == null) state_instance_key = 0;
				} catch (InvalidParameterServerException e) {
					logger.debug("There is a invalid process key: " + process_key);
				}
			}

			if (udaSet == 0 && doAggregate) {
				// Update all parent's descendant uda
				Object parTaskBase = null;
				if (project.getProjBase().isThreeTier()) {
					parTaskBase = self.topicIF.getTopicBase(company.getCompanyKey(), par_task_key);
				} else if (par_task_type == 3) {
					int parentCompanyKey = company.getCompanyKey();
					JoinPoint parentLoadPoint = Factory.makeJP(ajc$tjp_10, self, self, Conversions.intObject(parentCompanyKey),
							Conversions.intObject(par_task_key));
					parTaskBase = (TaskBase) TransRetryAspect.aspectOf().annoteAboveMethod(new TaskIFImpl$AjcClosure25(
							new Object[] { self, self, Conversions.intObject(parentCompanyKey), Conversions.intObject(par_task_key),
									parentLoadPoint }).linkClosureAndJoinPoint(4112));
				} else {
					parTaskBase = project.getProjBase();
				}
				AggregateTaskUda aggreTaskUda = new AggregateTaskUda();
				aggreTaskUda.updateAggregatedUdaOfParentObject(project, user, company, null, fs, parTaskBase, "p_add_task", 0);
			}
			
			self.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskObjBase,
					null, process_instance_key, state_instance_key);

			self.objIF.removeCachedObject(company_key, par_task_key);

			if (project.getProjBase().isGanttEnabled() && udaSet == 0) {
				Optional<TaskTrace> taskTrace = self.statisticsIF.getTaskTrace(company_key, proj_key, task_key);
				if (taskTrace.isPresent()) {
					self.statisticsIF.updateTaskTraceToStatistics(company, proj, taskTrace.get(), true);
				}
				
				List taskObjKeyList = new ArrayList();
				taskObjKeyList.add(new Integer(task_key));
				self.objIF.removeCachedObject(company_key, proj_key);
				project = self.projectIF.getProject(company, proj_key);
				ProjPerformance.refreshProj(company, project, false, taskObjKeyList);
				self.projectIF.removeCachedProject(company.getCompanyKey(), proj_key);
			}
			
			Project projectReferenceOfThread = project;
			Application appReferenceOfThread = self._app;
			ProjectBase projReferenceOfThread = proj;
			TaskBase taskReferenceOfThread = newTaskObjBase;
			int companyKeyReferenceOfThread = company_key;
			User userReferenceOfThread = user;
			// runs once the surrounding transaction has committed
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			    @Override
			    public void afterCommit() {
					String baseUrl = projReferenceOfThread.getBaseURL();

					// Integration
					String codeSync = "";
					String taskSummary = taskReferenceOfThread.getTaskDesc();
					int endIdx = taskReferenceOfThread.getTaskDesc().length();
					if (endIdx > 50) {
						taskSummary = taskReferenceOfThread.getTaskDesc().substring(0, 50);
					}
					if (userReferenceOfThread != null) {
						codeSync = userReferenceOfThread.getCodeSyncAction("create");
						codeSync = codeSync.replaceAll("<PROJECT>", projReferenceOfThread.getProjCode());
						String param = taskSummary + AppConstants.chars_newline + AppConstants.chars_newline + taskReferenceOfThread.getTaskDesc();
						try {
							param = URLEncoder.encode(param, "UTF-8");
							codeSync = codeSync.replace("<SUMMARY_DESCRIPTION>", param);
						} catch (UnsupportedEncodingException e) {
							logger.warn("unsupported Encoding.");
						}
					} else {
						codeSync = "";
					}
					try {
						BizLogicIntegrator bizLogicIntegrator = userReferenceOfThread.getIntegrator();
						BizLogicEvent bizEvent = new BizLogicEvent(BizLogicIntegrator.OBJ_TASK, BizLogicIntegrator.ACTION_CREATE, companyKeyReferenceOfThread,
								projectReferenceOfThread.getProjObjKey(), taskReferenceOfThread.getTaskObjKey(), userReferenceOfThread.getUserKey(), 0, 0);
						bizEvent.setCodeSync(codeSync);
						bizEvent.setUserIp(userReferenceOfThread.getToken().getPreviousRequestRemoteHost());
						bizEvent.addContextValue(BizLogicEvent.CONTEXT_TASK, taskReferenceOfThread);
						AsynServiceQueue asynQ = (AsynServiceQueue)appReferenceOfThread.getService(AppConstants.SERVICE_ASYN_SERVICES);
						asynQ.addBizLogicEvent(bizEvent);
						asynQ.taskCreated(userReferenceOfThread, baseUrl, taskReferenceOfThread);
					} catch (MalformedServerException e) {
						logger.error("BizLogic event init error: ", e);
					}
			    }
			});

			Runnable r = new Runnable() {
				public void run() {
			    	String resultURL = self._app.getMyURL();
					try {
						ForwardURL fwdURL = new ForwardURL(resultURL);
						StringBuffer locationURL = new StringBuffer("TM_ProjChartServlet?divid=project&action=reload&proj_key=1");
						locationURL.append("&showAllFlag=Y");
						locationURL.append("&update=T");
						locationURL.append("&uda_key=1008");
						ModuleIF.sendTMControlManager(company, null, newTaskObjBase, locationURL.toString(), null, null);
					} catch (ConnectionServerException e) {
						logger.error("Reload task error: ", e);
					}
				}
			};
			Thread thread = new Thread(r);
			thread.start();

			self.objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
			return task_key;
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

}
