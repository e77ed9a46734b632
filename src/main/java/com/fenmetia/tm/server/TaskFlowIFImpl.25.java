package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProcessRuntimeManager;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private StateDaoIF StateDao;
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private ToDoDaoIF ToDoDao;
	@Autowired
	private TopicDaoIF TopicDao;
	@Autowired
	private DocDaoIF DocDao;
	@Autowired
	private ModLogDaoIF ModLogDao;
	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private DocIF docIF;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private IssueMergedPdfIF issueMergedPdfIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private DocDeliveryIF docDeliveryIF;
	@Autowired
	private TaskFlowIF taskFlowIF;

	/**
	 * Moves obj one step through its workflow and returns the resulting state instance key. Every
	 * early exit returns 0, meaning nothing was changed. When advancing, the result can differ
	 * from newStateInstanceKey because the runtime manager decides the state that is actually
	 * reached.
	 */
	@Override
	public int executeProcessAction(FormSetting fs, Company company, User user, Project proj, Object obj,
			Integer oldStateInstanceKey, int newProcessInstanceKey, int newStateInstanceKey,
			boolean isIgnoreStateChangeLog, String extraLogs, UploadedFile uFile,
			Map<Integer, List<StateTransitionInstance>> instanceMap, JSONObject signatureRecordData) {
		try {
			int resultStateInstanceKey = 0;

			if (obj == null || newProcessInstanceKey <= 0 || newStateInstanceKey <= 0) {
				return resultStateInstanceKey;
			}

			// The trigger source is fixed on entry. An Issue that already carries a process
			// instance key counts as an action; anything else counts as a submit. It is used at
			// the very end when scheduling the merged PDF.
			IssueMergedPdfIF.TriggerSource mergedPdfTriggerSource = IssueMergedPdfIF.TriggerSource.PROCESS_SUBMIT;
			if (obj instanceof Issue && ((Issue) obj).getProcessInstanceKey() > 0) {
				mergedPdfTriggerSource = IssueMergedPdfIF.TriggerSource.PROCESS_ACTION;
			}

			ProcessInstance processInstance = loadProcessInstance(company.getCompanyKey(), newProcessInstanceKey);
			if (processInstance == null) {
				return resultStateInstanceKey;
			}

			logger.info("ExecuteProcessAction: " + "oldStateInstanceKey: " + oldStateInstanceKey + ", "
					+ "newProcessInstanceKey: " + newProcessInstanceKey + ", " + "newStateInstanceKey: "
					+ newStateInstanceKey + ", " + "instanceMap: " + instanceMap);

			CtuResourceBundle rb = user.getResourceBundle();

			OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);

			// 依議題來源取得所屬專案或工作表
			if (obj instanceof Issue) {
				if (((Issue) obj).getOriginatorType() == 24) {
					proj = null;
				} else if (((Issue) obj).getOriginatorType() == 6) {
					proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
				} else if (((Issue) obj).getOriginatorType() == 3) {
					proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
				} else if (((Issue) obj).getRootObjKey() > 0 && !((Issue) obj).isDocDeliveryIssue()) {
					int rootObjType = this.objIF.getObjType(company.getCompanyKey(), ((Issue) obj).getRootObjKey());
					if (rootObjType == 1)
						proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
					else
						proj = workSheetIF.getWorkSheet(company, ((Issue) obj).getRootObjKey());
				}
			} else if (obj instanceof Action) {
				if (((Action) obj).getRootObjKey() > 0) {
					proj = projectIF.getProject(company, ((Action) obj).getRootObjKey());
				}
			}

			int projOwnerKey = 0;
			ProjTeam projTeam = null;
			int projObjKey = 0;

			if (proj != null) {
				// Work sheets expose their owner and key through their own getters, not through
				// getProjBase.
				if (proj instanceof WorkSheet) {
					projOwnerKey = ((WorkSheet) proj).getWorkSheetBase().getWorkSheetOwnerKey();
					projObjKey = ((WorkSheet) proj).getWorkSheetObjKey();
				} else {
					projOwnerKey = proj.getProjBase().getProjOwnerKey();
					projObjKey = proj.getProjObjKey();
				}
				projTeam = proj.getProjTeam();
			}

			StringBuilder log = new StringBuilder();
			int objKey = -1;
			int udaSet = -1;
			String toDoSummary = "";
			String webserviceObjType = "";

			if (obj instanceof ProjectBase) {
				objKey = ((ProjectBase) obj).getProjObjKey();
				udaSet = -1;

				toDoSummary = ((ProjectBase) obj).getProjName();

				webserviceObjType = "project";

				// A null oldStateInstanceKey from the caller is filled from the object's stored
				// state.
				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((ProjectBase) obj).getStateInstanceKey();
			} else if (obj instanceof TopicBase) {
				objKey = ((TopicBase) obj).getTopicObjKey();
				udaSet = 1;

				toDoSummary = ((TopicBase) obj).getTopicSummary();

				webserviceObjType = "topic";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((TopicBase) obj).getStateInstanceKey();
			} else if (obj instanceof TaskBase) {
				objKey = ((TaskBase) obj).getTaskObjKey();
				udaSet = ((TaskBase) obj).getUdaSet();

				toDoSummary = ((TaskBase) obj).getName();

				webserviceObjType = "task";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((TaskBase) obj).getStateInstanceKey();
			} else if (obj instanceof Doc) {
				objKey = ((Doc) obj).getDocObjKey();
				udaSet = 5;

				toDoSummary = ((Doc) obj).getDocSummary();

				webserviceObjType = "doc";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Doc) obj).getStateInstanceKey();
			} else if (obj instanceof ScheduleDraft) {
				objKey = ((ScheduleDraft) obj).getDraftKey();
				webserviceObjType = "schedule_draft";

				// Category 4 maps to udaSet 101 and category 5 to 102. Category 8 reads
				// pseudo_udaset from the form, defaulting to 100. Every other category uses 100.
				if (processInstance.getCategoryKey() == 4) {
					udaSet = 101;
					toDoSummary = rb.getString("wm.label.schedule_baseline_todo_summary");
				} else if (processInstance.getCategoryKey() == 5) {
					udaSet = 102;
					toDoSummary = rb.getString("wm.label.schedule_progress_todo_summary");
				} else if (processInstance.getCategoryKey() == 8) {
					// 排程使用此假udaSet編號
					udaSet = fs.getInt("pseudo_udaset", 100);
					switch (udaSet) {
					case 101:
						webserviceObjType = "baseline";
						toDoSummary = rb.getString("wm.label.schedule_baseline_todo_summary");
						break;
					case 102:
						webserviceObjType = "progress";
						toDoSummary = rb.getString("wm.label.schedule_progress_todo_summary");
						break;
					default:
						toDoSummary = rb.getString("wm.label.schedule_todo_summary");
						break;
					}
				} else {
					udaSet = 100;
					// 預設排程
					toDoSummary = rb.getString("wm.label.schedule_todo_summary");
				}

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((ScheduleDraft) obj).getStateInstanceKey();
			} else if (obj instanceof Issue) {
				objKey = ((Issue) obj).getIssueObjKey();
				udaSet = 103;

				toDoSummary = ((Issue) obj).getSummary();

				webserviceObjType = "issue";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Issue) obj).getWorkflowStateInstanceKey();
			} else if (obj instanceof Action) {
				objKey = ((Action) obj).getActionObjKey();
				udaSet = 104;

				toDoSummary = ((Action) obj).getSummary();

				webserviceObjType = "action";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Action) obj).getWorkflowStateInstanceKey();
			} else if (obj instanceof DocDelivery) {
				objKey = ((DocDelivery) obj).getDocDeliveryKey();
				// Only type "O" maps to 114. Any other type, including null, maps to 113.
				if ("O".equals(((DocDelivery) obj).getType())) {
					udaSet = 114;
				} else {
					udaSet = 113;
				}
				toDoSummary = ((DocDelivery) obj).getSummary();

				webserviceObjType = "doc_delivery";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((DocDelivery) obj).getStateInstanceKey();
			}

			if (oldStateInstanceKey > 0 && !user.isSuperUser()) {
				boolean canGotoNextState = this.ToDoDao.checkUserToDoOverLimit(company.getCompanyKey(), user.getUserKey(),
						objKey, 0);

				if (!canGotoNextState) {
					return resultStateInstanceKey;
				}
			}

			// Project objects (-1) and doc deliveries (113, 114) skip the workflow-module and
			// enabled-flag check. -1 is also the udaSet left for an object of any unlisted type.
			Set<Integer> debugSkipEnabledFlagCheckUdaSetSet = Set.of(
					-1,
					// doc delivery
					113,
					114);

			if (!debugSkipEnabledFlagCheckUdaSetSet.contains(udaSet)) {
				// && binds tighter than ||. The flow is off when the company lacks the workflow
				// module, when a work sheet has task flow disabled, or when a plain project has it
				// disabled for this udaSet.
				if (!company.hasWorkflowModule() || proj instanceof WorkSheet
						&& !((WorkSheet) proj).getWorkSheetBase().isTaskFlowEnabledFlag()
						|| (proj != null && !(proj instanceof WorkSheet) && !proj.getProjBase().isTaskFlowEnabled(udaSet))) {
					logger.warn("flow not enabled ; resultStateInstanceKey:" + resultStateInstanceKey);
					return resultStateInstanceKey;
				}
			}

			RuntimeState newRuntimeState = processInstance.getRuntimeState(newStateInstanceKey);
			StateInstance newStateInstance = null;

			if ((newRuntimeState == null) || (newStateInstance = newRuntimeState.getStateInstance()) == null) {
				return resultStateInstanceKey;
			}

			if (oldStateInstanceKey == null) {
				return resultStateInstanceKey;
			}

			RuntimeState oldRuntimeState = processInstance.getRuntimeState(oldStateInstanceKey);
			StateInstance oldStateInstance = null;

			if ((oldRuntimeState == null) || (oldStateInstance = oldRuntimeState.getStateInstance()) == null) {
				return resultStateInstanceKey;
			}

			List<Integer> originTodoOwnerKeys = new ArrayList<>();
			// A non-empty originTodoOwners list wins. Otherwise a single owner is used, defaulting
			// to the current user. With no form the list stays empty, and gotoNextState receives a
			// count of 0.
			if (fs != null) {
				if (fs.containsKey("originTodoOwners") && !(fs.getValue("originTodoOwners").isEmpty())) {

					originTodoOwnerKeys
							.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
				} else {
					originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
				}
			}

			String selectedProcessExecutor = "";

			// One side is a primitive int, so the Integer is unboxed and compared by value, not by
			// reference.
			if ((newStateInstanceKey > 0) && (oldStateInstanceKey != newStateInstanceKey)) {
				StateTransitionInstance stateTransitionInstance = oldRuntimeState
						.getStateTransitionInstance(oldStateInstanceKey, newStateInstanceKey);

				if (stateTransitionInstance == null) {
					return resultStateInstanceKey;
				}

				List<StateInstance> nextStepList = getNextStepsInstance(processInstance, newStateInstanceKey);
				boolean hasNextStepInstance = nextStepList.size() > 1;

				List<TaskflowLog> logs = this.StateDao.loadTaskflowLogs(company.getCompanyKey(),
						processInstance.getProcessInstanceKey());
				// If the process has no logs, the current user is the starter. Otherwise the last
				// element of the returned list is taken as the starter, so this depends on the
				// order loadTaskflowLogs returns.
				int processStarterKey = user.getUserKey();
				if (logs.size() > 0) {
					processStarterKey = logs.get(logs.size() - 1).getExecutedBy();
				}

				if (stateInstanceShouldSelectProcessExecutor(newRuntimeState.getAuthToConds())) {
					selectedProcessExecutor = (fs != null) ? fs.getValue("selected_todo_owners") : "";
				}

				ProcessRuntimeManager processMgr = new ProcessRuntimeManager(obsRoot, projOwnerKey, projTeam, obj,
						processInstance, oldStateInstanceKey, processStarterKey, selectedProcessExecutor);

				StateInstance currentRuntimeState = processMgr.getCurrentRuntimeState().getStateInstance();

				int currentRuntimeStateTranInstKeyForPass = currentRuntimeState.getStateTranInstKeyForPass();
				int currentStateTransitionInstanceKey = stateTransitionInstance.getStateTransitionInstanceKey();

				// Earlier ballots are marked rejected unless the current state is multi-decision
				// and the chosen transition is its pass transition. Any action on a
				// single-decision state therefore sets the flag.
				if (!currentRuntimeState.isMultiDecision()
						|| currentStateTransitionInstanceKey != currentRuntimeStateTranInstKeyForPass) {

					this.StateDao.updateTaskflowLogSetRejectFlagForBallotToY(company.getCompanyKey(),
							processInstance.getProcessInstanceKey());

				}

				boolean isGotoNextState = processMgr.gotoNextState(user.getUserKey(),
						stateTransitionInstance.getStateTransitionInstanceKey(), originTodoOwnerKeys.size());
				int[] authorizedUserKeys = processMgr.getAuthorizedUserKeys();

				logger.info("ExecuteProcessAction: ProcessRuntimeManager:");
				logger.info("isGotoNextState: {}", isGotoNextState);
				logger.info("processInstanceKey: {}", newProcessInstanceKey);
				logger.info("newStateInstanceKey: {}", newStateInstanceKey);
				logger.info("stateTransitionInstanceKey: {}",
						stateTransitionInstance.getStateTransitionInstanceKey());
				logger.info("authorizedUserKeys: {}", authorizedUserKeys);

				// Advancing into an ordinary state with no authorized user aborts the whole call.
				// Conditional, finished and rejected states are exempt from this check.
				if (isGotoNextState && !newStateInstance.isConditionalState()
						&& !newStateInstance.isFinishedOrRejectedState() && authorizedUserKeys.length == 0) {

					logger.warn("no supervisor for signature, taskflow not proceed");
					throw new ValidationException(rb.getString("msg.validation.find.empty.closest.has.supervisor.department"));
				}

				if (signatureRecordData != null && obj instanceof Issue) {
					int currentStateInstanceKey = oldStateInstance.getStateInstanceKey();
					String memo = signatureRecordData.optString("memo");
					String signatureFileContent = signatureRecordData.optString("signature_record_file");

					// Leaving the start state (key 0) logs the start label instead of the issue's
					// current state name.
					String stateName = (oldStateInstance.getStateInstanceKey() == 0) ? rb.getString("wm.label.start")
							: ((Issue) obj).getWorkflowStateName();

					// A missing signature file is rejected only when the process requires
					// signatures.
					if (signatureFileContent.isEmpty() && processInstance.isAppliedSignature()) {
						throw new ValidationException("msg.error.empty_signature_record_file");
					}

					// This goes through the injected taskFlowIF rather than this, so any Spring
					// proxy advice on processSignatureRecord applies. A self-call would bypass the
					// proxy.
					taskFlowIF.processSignatureRecord(objKey, newProcessInstanceKey, currentStateInstanceKey,
							newStateInstanceKey, stateName, company, user, memo, signatureFileContent,
							1, genSignatureExecutorLog(user, fs));
				}

				List<StateTransitionInstance> nextStateTranInsList = new ArrayList<StateTransitionInstance>();
				if (isGotoNextState) {
					logger.info("process continues, remove counter sign objects...");
					executeRemoveCounterSign(fs, company, user, obj);

					// The state is re-read from processMgr rather than taken from the request,
					// because gotoNextState may land somewhere other than newStateInstanceKey.
					// resultStateInstanceKey reports that landed state.
					newStateInstance = processMgr.getCurrentRuntimeState().getStateInstance();
					resultStateInstanceKey = newStateInstance.getStateInstanceKey();
					boolean stateInsUseConditionalState = "Y".equals(newStateInstance.getIsConditionalStateFlag());

					if (obj instanceof ProjectBase) {
						boolean isArchiveProject = newStateInstance.isFinishedState() || newStateInstance.isRejectedState();
						String isArchivedFlag = isArchiveProject ? "Y" : "N";
						this.ProjectDao.adoptProcess(((ProjectBase) obj).getProjObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								user.getUserKey());
					} else if (obj instanceof TopicBase) {
						this.TopicDao.adoptProcess(((TopicBase) obj).getProjObjKey(), ((TopicBase) obj).getTopicObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
					} else if (obj instanceof TaskBase) {
						this.TaskDao.adoptProcess(((TaskBase) obj).getProjObjKey(), ((TaskBase) obj).getTaskObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
					} else if (obj instanceof Doc) {
						// A conditional state is first resolved to the state it leads to. The next
						// transitions are then loaded from the requested key to the resolved key.
						// When no row exists, the list stays empty and the exception is only
						// logged.
						if (newStateInstance.isConditionalState()) {
							newStateInstance = checkMeetingProcessStateTransitionCondForDoc(newStateInstance, (Doc) obj);
						}

						try {
							nextStateTranInsList = this.StateDao.loadStateTransitionInstance(company.getCompanyKey(),
									newStateInstanceKey, newStateInstance.getStateInstanceKey());
						} catch (EmptyResultDataAccessException se) {
							logger.info("load next stateTransitionInstance by condition calculation failed : " + se);
						}

						authorizedUserKeys = getNewAuthToConditionalInstances(user.getUserKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								processMgr);

						this.DocDao.adoptProcess(((Doc) obj).getRootObjKey(), ((Doc) obj).getDocObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						updateStateInstancePermissionForDoc(company.getCompanyKey(), newStateInstance);
					} else if (obj instanceof ScheduleDraft) {
						this.TaskDao.updateScheduleDraft(company.getCompanyKey(), ((ScheduleDraft) obj).getProjObjKey(),
								((ScheduleDraft) obj).getDraftKey(), newStateInstance.getProcessInstanceKey(),
								newStateInstance.getStateInstanceKey(), hasNextStepInstance ? "Y" : "N");
					} else if (obj instanceof Issue) {
						if (newStateInstance.isConditionalState()) {
							newStateInstance = checkMeetingProcessStateTransitionCondForMars(newStateInstance,
									(Issue) obj);
						}

						try {
							nextStateTranInsList = this.StateDao.loadStateTransitionInstance(company.getCompanyKey(),
									newStateInstanceKey, newStateInstance.getStateInstanceKey());
						} catch (EmptyResultDataAccessException se) {
							logger.info("load next stateTransitionInstance by condition calculation failed : " + se);
						}

						authorizedUserKeys = getNewAuthToConditionalInstances(user.getUserKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								processMgr);

						this.MarsDao.adoptIssueProcess(((Issue) obj).getIssueObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						// An existing actual finish time is kept. Now is stamped only when none
						// was set and the new state is finished.
						java.sql.Timestamp actualFinish = ((Issue) obj).getActualFinish() == null
								&& newStateInstance.isFinishedState() ? new java.sql.Timestamp(System.currentTimeMillis())
										: ((Issue) obj).getActualFinish();
						this.marsIF.updateIssueActualFinish((Issue) obj, actualFinish);

						// 若是單據確認涵稿單則更新其 state
						if (((Issue) obj).getOriginatorType() == 24) {
							DocDelivery docDelivery = this.docDeliveryIF
									.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());
							this.docDeliveryIF.adoptProcessAndUpdateState(docDelivery, processInstance, newStateInstance);
							logger.info("update originator doc delivery: {}, state: {}",
									docDelivery.getDocDeliveryKey(), newStateInstanceKey);
						}
						// 若是文件修訂單則呼叫修訂相關的 state 更新
						else if (((Issue) obj).getOriginatorType() == 6) {
							Doc doc = this.docIF.getDoc(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());
							this.DocDao.adoptProcess(doc.getRootObjKey(), doc.getDocObjKey(),
									newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
									newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
							updateStateInstancePermissionForDoc(company.getCompanyKey(), newStateInstance);

							logger.info("update originator doc: {}, state: {}", doc.getDocObjKey(),
									newStateInstanceKey);
						}
						// 若是批次修訂單則呼叫修訂相關的 state 更新
						else if (((Issue) obj).getOriginatorType() == 3) {
							TaskBase tb = this.taskIF.getTaskBase(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());

							this.TaskDao.adoptProcess(tb.getProjObjKey(), tb.getTaskObjKey(),
									newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
									newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

							logger.info("update originator task: {}, state: {}", tb.getTaskObjKey(),
									newStateInstanceKey);
						}

					} else if (obj instanceof Action) {
						this.MarsDao.adoptActionProcess(((Action) obj).getActionObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						// Unlike Issue, an Action always has its finish time overwritten. It is
						// null unless the new state is finished, so leaving a finished state
						// clears it.
						java.sql.Timestamp actualFinish = null;
						if (newStateInstance.isFinishedState())
							actualFinish = new java.sql.Timestamp(System.currentTimeMillis());

						this.marsIF.updateActionActualFinish((Action) obj, actualFinish);
					} else if (obj instanceof DocDelivery) {
						this.docDeliveryIF.adoptProcessAndUpdateState((DocDelivery) obj, processInstance, newStateInstance);
					}

					int objType = AppUtil.convertUdaSetToObjType(udaSet);

					// create new todo
					ToDo toDo = createUserToDo(fs, company, user, proj, objKey, objType, udaSet, toDoSummary,
							oldStateInstanceKey, newStateInstance, hasNextStepInstance, authorizedUserKeys,
							stateInsUseConditionalState);

					if (obj instanceof ScheduleDraft) {
						// 轉入歷史排程
						saveScheduleDraft(company, proj, (ScheduleDraft) obj, newStateInstance);
					}
				} else if (oldStateInstance.isMultiDecision()) {
					List<ToDo> toDoslist = loadToDoForObjKey(projObjKey, objKey);
					for (ToDo todo : toDoslist) {
						revokeTodo(company, todo, authorizedUserKeys, user.getUserKey(), originTodoOwnerKeys);
					}

					if (!isIgnoreStateChangeLog) {
						isIgnoreStateChangeLog = true;
					}
				}

				for (int userKey : originTodoOwnerKeys) {
					updateMultiFilledStateTotalOriginTodo(company.getCompanyKey(), newStateInstance.getProcessInstanceKey(),
							oldStateInstanceKey, stateTransitionInstance.getStateTransitionInstanceKey(), user.getUserKey());
				}

				// Only Doc and Issue fill this list, so only they reset totals on the transition
				// leaving the new state.
				if (nextStateTranInsList.size() != 0) {
					updateMultiFilledStateTotalOriginTodo(company.getCompanyKey(),
							newStateInstance.getProcessInstanceKey(), newStateInstanceKey,
							nextStateTranInsList.get(0).getStateTransitionInstanceKey(), user.getUserKey());
				}

				LogUtil.makeEventLog(log, rb.getString("wm.label.execute_action"),
						stateTransitionInstance.getAction());

				if (isGotoNextState) {

					// reset totalOriginTodo from old state
					resetMultiFilledStateTotalOriginTodo(oldStateInstance);

					Timestamp newTodoTimestamp = new Timestamp(System.currentTimeMillis());

					List<ToDo> updateToDo = updateToDoForUserKey(company, user, newStateInstance, objKey, udaSet,
							projObjKey, newTodoTimestamp);
				}
			}

			// The revoke record is enabled for the current user only when leaving the start state
			// (0) for a non-terminal state. Any other move disables an existing record but keeps
			// its stored starter, and creates no row.
			Optional<CanRevokeProcess> canRevokeProcess = this.StateDao.loadCanRevokeProcess(objKey);
			if (oldStateInstanceKey == 0 && newStateInstanceKey > 0 && !newStateInstance.isRejectedState()
					&& !newStateInstance.isFinishedState()) {
				if (canRevokeProcess.isPresent()) {
					this.StateDao.updateCanRevokeProcess(objKey, user.getUserKey(), true);
				} else {
					this.StateDao.insertCanRevokeProcess(objKey, user.getUserKey(), true);
				}
			} else {
				if (canRevokeProcess.isPresent()) {
					this.StateDao.updateCanRevokeProcess(objKey, canRevokeProcess.get().getProcessStarterKey(), false);
				}
			}

			// The schedule solve is queued only for category 8 processes whose state actually
			// changed and did not finish.
			boolean shouldEnqueue = processInstance.getCategoryKey() == 8
					&& !newStateInstance.isFinishedState()
					&& oldStateInstanceKey != newStateInstanceKey;

			// These copies exist because objKey and webserviceObjType are reassigned above. That
			// makes them not effectively final, so the anonymous class cannot capture them
			// directly.
			int targetObjKey = objKey;
			String targetWebserviceObjType = webserviceObjType;
			// Listener notification and the schedule-solve enqueue run in afterCommit, so they
			// only fire once the surrounding transaction commits. Spring's registerSynchronization
			// throws IllegalStateException when no transaction synchronization is active, so this
			// method must run inside one.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					notifyWorkflowListeners(processInstance, user, targetObjKey, targetWebserviceObjType);
					if (shouldEnqueue) {
						taskIF.enqueueTempScheduleSolveCmd(processInstance.getProcessInstanceKey(), user.getUserId());
					}
				}
			});

			// The state change is logged only when the key changed and the caller did not ask to
			// skip it.
			if (!isIgnoreStateChangeLog && oldStateInstanceKey != newStateInstanceKey) {
				LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateInstance.getDisplay(),
						newStateInstance.getDisplay(), rb, true);
			}

			// The executor note is added unless the only origin owner is the current user.
			if (log.length() > 0) {
				if (originTodoOwnerKeys.size() == 1 && originTodoOwnerKeys.get(0) == user.getUserKey()) {

				} else {
					LogUtil.makeEventLog(log, rb.getString("wm.label.origin_process.executive"),
							fs.getValue("originTodoOwnersLogMsg"));
				}
			}

			if (extraLogs != null && extraLogs.length() > 0) {
				LogUtil.addLogMsg(log, extraLogs);
			}

			if (log.length() > 0) {
				if (obj instanceof Issue || obj instanceof Action) {
					this.marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), objKey, log.toString());

					if (obj instanceof Issue) {
						String selectedProcessExecutorLog = prepareSelectedProcessExecutorLog(company.getCompanyKey(),
								selectedProcessExecutor, rb);

						// 若是單據確認或是修訂文件則也要呼叫 ModLog
						if (((Issue) obj).getOriginatorType() != 24 && (((Issue) obj).getOriginatorType() == 6
								|| ((Issue) obj).getOriginatorType() == 3)) {
							this.ModLogDao.createModLog(company.getCompanyKey(), ((Issue) obj).getOriginatorKey(),
									user.getUserKey(), log.toString());
						}

						if (!selectedProcessExecutorLog.isEmpty()) {
							this.marsIF.createMarsModLogs(((Issue) obj).getCompanyKey(), user.getUserKey(),
									((Issue) obj).getIssueObjKey(), selectedProcessExecutorLog);
						}

					}
				} else if (obj instanceof DocDelivery) {
					this.docDeliveryIF.createDocDeliveryModLog((DocDelivery) obj, user, log.toString());
				} else {
					// other
					this.ModLogDao.createModLog(company.getCompanyKey(), objKey, user.getUserKey(), log.toString());
				}
			}

			if (obj instanceof ScheduleDraft) {
				if (log.length() > 0) {
					// Category 4 drafts log as "B"; all others log as "P".
					String logType = processInstance.getCategoryKey() == 4 ? "B" : "P";
					int objLogKey = this.taskIF.createSCLog(company.getCompanyKey(), projObjKey,
							((ScheduleDraft) obj).getDraftKey(), processInstance.getProcessInstanceKey(),
							user.getUserKey(), logType, extraLogs, log.toString());

					if (uFile != null) {
						this.taskIF.createSCLogAttachment(fs, company, projObjKey, objLogKey, uFile);
					}
				}
			}

			if (obj instanceof Issue) {
				this.issueMergedPdfIF.scheduleMergedPdfUpdateAfterCommit(company, user, ((Issue) obj).getIssueObjKey(),
						mergedPdfTriggerSource);
			}

			return resultStateInstanceKey;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

};
