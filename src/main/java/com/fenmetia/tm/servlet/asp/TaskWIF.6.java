package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskBaseBean;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {
	private static final Logger _cat;
	
	@Autowired
	private VirtualSession session;
	@Autowired
	@Qualifier(value = "ASP")
	private RequestDispatchManager rm;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private NotifierIF _notifierIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	@Autowired
	private LicenseIF _licenseIF = null;
	@Autowired
	private ObjIF objIF = null;
	@Autowired
	private DocIF _docIF = null;
	@Autowired
	private GanttIF _ganttIF = null;
	@Autowired
	private GenKey genKey;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private ResourceIF resourceIF;
	
	
	/**
	 * Unlocks the tasks listed in "taskmove". Tasks the user may not unlock are skipped without
	 * any message. Two-tier projects get JSON back; other projects get the menu page.
	 */
	private void batchUnlockTasks(WebContext cont)
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isTwoTier = fs.getBool("is_two_tier");
		int udaSet = fs.getInt("uda_set", -1);
		
		String menuTag = "";
		
		ProjectPath pp;
		if(isTwoTier) {
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0) {
				throw new InvalidParameterServerException("Project is not exist.");
			}
			pp = new ProjectPath(company, user, projObjKey);
			// The request flag only picks how the path is built. From here on, the project's own
			// setting decides the response format, so a request marked two-tier for an ordinary
			// project still gets the forwarded page.
			isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();
		} else {
			// Only the page-based path needs a menu tag. On the two-tier path it stays empty
			// because every exit there answers with JSON.
			menuTag = computeMenuTag(udaSet);
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}

		if (!pp.canManage() && pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot unlock task! projKey=" + pp.getProjObjKey());
		}
		
		CtuResourceBundle rb = user.getResourceBundle();
		
		// This ValidationException is thrown and caught locally, so an empty selection is reported
		// the same way as a failed unlock below.
		try{
			if(!fs.containsKey("taskmove")){
				StringBuilder msg = new StringBuilder(rb.getString("msg.validation.atLeast_select"));
				// When the project has no label for this level, the bundle key is built from the
				// level number, e.g. udaSet 2 gives "wm.label.task_level_2".
				if (pp.getProject().getProjBase().getTaskLabel(udaSet).isEmpty())
					msg.append(rb.getString("wm.label.task_level_" + udaSet));
				else
					msg.append(pp.getProject().getProjBase().getTaskLabel(udaSet));
				msg.append(rb.getString("msg.validation.select_one_unlock"));

				throw new ValidationException(msg.toString());
			}
		}
		catch(ValidationException veX){
			if(isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			} else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
		}
		
		List unlockTaskList = new ArrayList();;
		List unlockTaskKeyList = fs.getIntegers("taskmove");
		// Keys the user cannot unlock never reach the list. An empty list is still passed to
		// batchUnlockTasks.
		for (Integer integer : (List<Integer>)unlockTaskKeyList) {
			int taskObjKey = integer.intValue();
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
			if(taskBase.canUnlock(user, pp.getProject().getProjTeam())) {
				unlockTaskList.add(taskBase);
			}
		}
		
		try {
			taskIF.batchUnlockTasks(user, company, unlockTaskList);
		} catch(ValidationException veX){
			if(isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, veX);
				return;
			} else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, veX.getMessages());
				return;
			}
		}

		if(isTwoTier){
			JSONObject responseData = new JSONObject();
			JSONArray keyArrays = new JSONArray();
			try {
				// The returned keys are the filtered list, not the submitted keys. If building the
				// JSON fails, the error is logged and the response goes out without "keys".
				for (TaskBase taskBase : (List<TaskBase>)unlockTaskList) {
					keyArrays.put(taskBase.getTaskObjKey());
				}
				responseData.put("keys", keyArrays);
			} catch (JSONException e) {
				_cat.error("Fail to parse json object.", e);
			}
			TMWMUtil.setResponseDataToJSONType(cont, null, false, responseData);
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "", "");
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		}
	}
	
	private static JoinPoint.StaticPart ajc$tjp_1;

	/**
	 * Saves the task edit form. This can store an uploaded file, update the task and trigger
	 * aggregation and resource work. On validation errors it rebuilds the form or returns JSON;
	 * otherwise it sends an optional email, clears caches and sets the done page.
	 */
	private void doUpdateTask(WebContext cont) throws ServerException, SkipTemplateException {
		try {
			// Any value of "cancel", even an empty one, abandons the edit.
			if (cont.getRequest().getParameter("cancel") != null) {
				rm.forwardRequest(cont, "display");
				return;
			}
			
			Company company = TMWMUtil.getCompany(cont);
			User user = TMWMUtil.getUser(cont);
			FormSetting fs = new FormSetting(cont.getRequest(), false);
			// "objKey" wins over "obj_key"; -1 is used when neither is present.
			int taskObjKey = fs.getInt("objKey", fs.getInt(
					"obj_key", -1));
			Task task = taskIF.getTask(company, taskObjKey);
			TaskBase taskBase = task.getTaskBase();
			if (taskBase == null) {
				throw new ServerException("Get Task Failed!");
			}
			ValidationException validationException = new ValidationException();
			// Schedule errors are always answered as JSON, whatever the tier, and before the edit
			// permission below is checked.
			_ganttIF.validateUpdateTaskSchedule(user, task, fs, validationException);
			if(validationException.hasMessage()) {
				TMWMUtil.setResponseDataToJSONType(cont, validationException);
				return;
			}
			ProjectPath pp = new ProjectPath(company, user, taskObjKey);
			boolean isTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();

			UploadedFile uFile = null;
			// Here the level defaults to 0, the level at which SP aggregation, the resource launch
			// and the resource release below apply.
			int udaSet = fs.getInt("uda_set", 0);
			int pInstanceKey = taskBase.getProcessInstanceKey();
			int sInstanceKey = taskBase.getStateInstanceKey();
			cont.put("udaset", udaSet);

			Project proj = pp.getProject();

			if (!taskBase.canEdit(user, proj.getProjTeam())) {
				throw new AccessViolationServerException("user "
						+ user.getUserKey()
						+ " cannot update project task " + pp.getProjObjKey());
			}

			// True only for users who can work but not manage; updateTask receives it as the
			// worker flag.
			boolean byWorker = pp.canWork() && !pp.canManage();

			String menuTag = computeMenuTag(udaSet);

			try {
				if (fs.hasUploadedFile()) {
					// The new key is both the document key and the stored file name. It is used up
					// even when no file ends up being stored.
					int newObjKey = genKey.genKey("obj_key");
					try {
						uFile = fs.getUploadedFile(
								companyIF.getProjectDocDir(company,
										proj.getProjObjKey()),
								"" + newObjKey);
					} catch(FileSizeLimitException sizeEx) {
						// Converted so that the size error lands in the handler below as a form
						// message rather than a server error.
						throw sizeEx.toValidationException();
					} 
					if (uFile != null) {
						// Set on fs before createProjFile reads it. The same fs goes on to
						// updateTask, so the flag is present there too.
						fs.put("access_list_all", "Y");
						_docIF.createProjFile(user, company, pp
								.getProjObjKey(), taskBase.getTaskObjKey(),
								newObjKey, uFile, fs, pp, TMWMUtil
										.getEncoding(cont), true, false);
					}
				}

				taskIF.updateTask(user, company, proj, taskBase, fs
						, byWorker);
				
				if(pp.isSPProject() && 0 == udaSet){
					AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
					agSpBia.aggregatedBiasAndCleanParentAfterUpdate(taskBase);
					// Reset so that later reads through pp see the aggregated values.
					pp.resetCachedProject(cont, session);
				}	
				
				// An unarchived task gets its top-down resource usage launched again, with transaction retry.
				if(0 == udaSet && company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
					// Compares the flag held on taskBase with the one read through proj, so the
					// launch only happens when the task goes from archived to not archived.
					boolean oldIsArchived = taskBase.isArchived();
					boolean newIsArchived = proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).isArchived();
					if (oldIsArchived && !newIsArchived) {
						List newTaskList = new ArrayList();
						newTaskList.add(taskBase);
						TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company, proj);
						JoinPoint tjp = Factory.makeJP(ajc$tjp_1, this, launcher, newTaskList);
						TransRetryAspect.aspectOf().annoteAboveMethod(new TaskWIF$AjcClosure3(new Object[]{ this, launcher, newTaskList, tjp }).linkClosureAndJoinPoint(4112));
					}
				}
				
				objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
				
			}catch (ValidationException ve) {
				if (isTwoTier) {
					TMWMUtil.setResponseDataToJSONType(cont, ve);
				} else {
					TMWMUtil.setValidationMessages(cont, ve
							.getMessages());
					TMWMUtil.setFormSetting(cont, fs);
					List showTreeList = taskIF.showMoveTaskTreeList(
							company, pp, user, "");
					KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);

					boolean isInCharge = _taskFlowIF
							.isInChargeOfTheObject(proj, user, taskBase, false);

					// -999 marks a task with no process instance; the process fields are then left
					// out of the form.
					if (pInstanceKey != -999) {
						ProcessInstance pInstance = _taskFlowIF
								.loadProcessInstance(company.getCompanyKey(),
										pInstanceKey);
						StateInstance sInstance = null;
						if (sInstanceKey != 0) {// it is started already
							sInstance = _taskFlowIF.loadStateInstance(company
									.getCompanyKey(), sInstanceKey);
							boolean isOwnerColumnEditable = _taskFlowIF
									.isOwnerColumnEditable(company.getCompanyKey(),
											pInstance.getProcessKey(), sInstance
													.getStateKey());

							cont.put("isOwnerColumnEditable",
									isOwnerColumnEditable);
							cont.put("process_key", new Integer(taskBase
									.getProcessKey())); // for show process name
							cont.put("sInstance", sInstance);
							cont.put("transitions", _taskFlowIF
									.loadStateTransitionInstances(pInstanceKey,
											sInstanceKey));

						} else {// process not started
							boolean repeat = false;
							int oldProcessKey = taskBase.getProcessKey();
							int processKey = fs.getInt("process_key",
									-999);
							List projprocesses = proj
									.getProjProcesses(udaSet);
							List processes = new ArrayList();
							// With no process submitted, the task's current process is used, then
							// the project default for this level. Example: no "process_key" and a
							// task key of -999 gives the default.
							if (processKey == -999) {
								if (oldProcessKey == -999) {
									processKey = _taskFlowIF
											.loadDefaultProcessKey(company
													.getCompanyKey(), pp
													.getProjObjKey(),
													udaSet);
								} else {
									processKey = oldProcessKey;
								}
							}
							// repeat records whether the instance's process is already listed, so
							// it is not added twice below.
							for (ProjProcess projprocess : (List<ProjProcess>)projprocesses) {
								if (pInstance != null
										&& projprocess.getProcessKey() == pInstance
												.getProcessKey())
									repeat = true;
								processes.add(_taskFlowIF.loadProcess(
										company.getCompanyKey(), projprocess
												.getProcessKey()));
							}
							// Written back into fs, which is the object already given to the form,
							// so the redisplayed form shows the chosen process.
							fs.put("process_key", ""+processKey);
							cont.put("oldProcessKey", oldProcessKey);
							cont.put("process_key", processKey);
							List list = _taskFlowIF
									.loadStateTransitionInstances(pInstanceKey,
											0);

							// With no stored transitions from state 0, the process definition's
							// transitions are shown, and "instance" tells the page which kind it
							// got.
							if (list.isEmpty()) {
								cont.put("instance", "N");
								cont.put("transitions", _taskFlowIF
										.loadStateTransitions(company
												.getCompanyKey(), processKey,
												0));
							} else {
								cont.put("instance", "Y");
								cont.put("transitions", list);
							}
							if (pInstance != null && !repeat)
								processes.add(_taskFlowIF.loadProcess(company
										.getCompanyKey(), pInstance.getProcessKey()));
							cont.put("processList", processes);
						}

						cont.put("sInstanceKey", new Integer(sInstanceKey));

					}
					if (proj.getProjBase().checkTaskAccess()) { // for task access control
						List team = proj.getProjTeam().getProjMembers();
						List subteams = proj.getProjSubTeams();

						cont.put("ProjMembers", team);
						cont.put("subteams", subteams);
					}
					cont.put("pInstanceKey", new Integer(pInstanceKey));
					cont.put("treeRoot", kr);
					cont.put("allTopics", showTreeList);
					cont.put("SelectedUdaSet", udaSet);
					cont.put("IsInCharge", isInCharge);
					cont.put("EditTask", task);
					cont.put("ProjectPath", pp);
					cont.put("action", "p_update_task");
					TMWMUtil.setDisplay(cont, null, menuTag,
							"p_update_task");
				}
				return;
			}

			String notify = fs.getValue("notification_flag", "N");
			// Only an exact "Y" sends mail. A mail failure is logged and ignored because the
			// update is already stored.
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs
							.getValue("email_contents", "");
					boolean includeAttachments = "Y".equals(fs.getValue("push_notification"))?true:false;
					
					// Reloaded so the email carries the updated values.
					Task newTask = taskIF.getTask(company, taskBase.getTaskObjKey());
					List stateDefs = _taskFlowIF.loadStateDefs(proj.getProjObjKey(), udaSet);
					LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
					_notifierIF.emailTaskNotification(company, user, pp,
							newTask, _licenseKey, stateDefs, emailTo, emailSubject,
							emailContents, extraEmailTo, 1, hiddenExtraEmailTo, udaSet, TMWMUtil.getLanguage(cont));
				} catch (Exception e) {
					// if email fails, ignore
					_cat.warn("fail to send email notification for task update");
				}
			}

			// Reloaded so the release and the done button use the stored parent and archived
			// state.
			taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskBase
					.getTaskObjKey());

			if (0 == udaSet && company.hasRMModule() && proj.getProjBase().isProjResourceEnabled()) {
				// release resource allocation for a task that will be updated
				resourceIF.releaseResourceUsagesByTask(company, taskBase.getTaskObjKey());
				resourceIF.removeResourceEstimateCache(company, proj, taskBase.getParentObjKey(), taskBase.getTaskObjKey());
			}
			// Schedule aggregation runs only when the form carries one of these four schedule
			// fields, and it uses the path's current level rather than the form's.
			if(company.isTimeMgtSupported() && !proj.getProjBase().isNonSPTwoTier() 
					&& proj.getProjBase().isGanttEnabled() 
					&& 0 == pp.getCurrentUdaSet()
					&& (fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[25]) 
					|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[26]) 
					|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[40])
					|| fs.containsKey(AppConstants.getDefaultTaskBiaFormSettingName[50]))){
				_ganttIF.aggregateTaskScheduleInfo(company, proj.getProjBase());
				projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
			}
			// The two-tier path returns here, before the cache clearing below.
			if (isTwoTier) {
				TaskBaseBean taskBaseBean = taskBase.getTaskBaseBean(user.getUserKey());
				taskBaseBean.setLockActualFinish(String.valueOf(taskIF.isLockActualFinish(company, taskObjKey)));
				JSONObject extraResponseData = new JSONObject(taskBaseBean);
				TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponseData);
				return;
			} else {
				// At level 0 of a three-tier project, an archived task leads back to its parent
				// topic. An archived task sitting directly under the project leads to
				// "p_view_task0".
				if (udaSet == 0 && proj.getProjBase().isThreeTier()) { 
					if(taskBase.isArchived()){
						TMWMUtil.setDoneButton(cont, 1, "button.continue",
								"p_view_topic", "objKey", ""
										+taskBase.getParentObjKey());					
					} else {
						TMWMUtil.setDoneButton(cont, 1, "button.continue",
							"p_view_task", "objKey", "" + taskBase.getTaskObjKey());
					}
				} else if(taskBase.isArchived()){
					if (udaSet == 0 && taskBase.getParentObjKey() == taskBase.getProjObjKey()) {
						TMWMUtil.setDoneButton(cont, 1, "button.continue",
								"p_view_task0", null, null);					
					} else {
						TMWMUtil.setDoneButton(cont, 1, "button.continue",
								menuTag, "objKey", ""
										+taskBase.getParentObjKey());					
					}
				} else {
					TMWMUtil.setDoneButton(cont, 1, "button.continue",
							"p_view_task", "objKey", "" + taskBase.getTaskObjKey());
				}
				cont.put("ProjectPath", pp);
			}
			// The task, its parent and the project are dropped from the caches before the done
			// page is displayed.
			projectIF.removeCachedObjectsOfProject(company,
					taskBase.getProjObjKey());
			projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
			pp.resetCachedProject(cont, session);
			objIF.removeCachedObject(company.getCompanyKey(), taskObjKey);
			objIF.removeCachedObject(company.getCompanyKey(), taskBase.getParentObjKey());
			objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
			objIF.removeAllCachedData();
			TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Appends text to a task's description and answers with empty JSON.
	 */
	private void doUpdateTaskMemo(WebContext cont) throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int taskObjKey = fs.getInt("objKey", fs.getInt(
				"obj_key", -1));
		TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
		if (taskBase == null) {
			throw new ServerException("Get Task Failed!");
		}
		ProjectPath pp = new ProjectPath(company, user, taskObjKey);
		Project proj = pp.getProject();
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey()
					+ " cannot update task, proj: " + pp.getProjObjKey());
		} else if (!pp.canManage() && taskBase.isLocked() && !proj.getProjBase().isTaskFlowEnabled(taskBase.getUdaSet())){
			throw new AccessViolationServerException("user "
					+ user.getUserKey()
					+ " cannot update task, proj: " + pp.getProjObjKey());
		}
		String appendDesc = fs.getValue("append_task_desc").trim();
		
		taskIF.updateTaskMemo(company, user, taskBase, appendDesc);
		TMWMUtil.setResponseDataToJSONType(cont, null);
		
	}


}
