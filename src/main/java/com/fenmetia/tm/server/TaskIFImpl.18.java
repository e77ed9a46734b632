/*
 * Task-service code that renumbers a project's tasks from form input, applies per-row workflow
 * edits to a list of tasks, creates schedule drafts and writes a baseline schedule-change log.
 * Each working body, such as defineTasksSequence_aroundBody154, pairs with a wrapper numbered two
 * higher. The wrapper packs the same arguments, in the same order, into an Object array and hands
 * them, with a closure and a static join point, to the around advice of Spring's AspectJ
 * transaction aspect. Inner calls that go through TransRetryAspect are built the same way, with a
 * join point made by Factory.makeJP. The two update bodies end by evicting cached objects.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring service bean whose collaborators are all field-injected.
 */
@Service
public class TaskIFImpl implements TaskIF {
	
	/**
	 * Used only by quickUpdateProcessInstance, to store the change log built for each task.
	 */
	@Autowired
	private ModLogDaoIF ModLogDao;
	
	/**
	 * Every write in this code goes through this DAO: task sequence numbers, task rows and
	 * schedule drafts.
	 */
	@Autowired
	private TaskDaoIF TaskDao;

	/**
	 * Supplies a new schedule_draft_key value to each draft-creating body.
	 */
	@Autowired
	private GenKey genKey;
	
	/**
	 * Used only for cache eviction after updates.
	 */
	@Autowired
	private ObjIF objIF;
	
	/**
	 * Workflow service: loads processes and instances, runs counter-sign steps and executes
	 * process actions.
	 */
	@Autowired
	private TaskFlowIF taskFlowIF;
	
	/**
	 * The null initializer is replaced when Spring injects the field.
	 */
	@Autowired
	private UserIF userIF = null;
	
	/**
	 * Static join point parts, each passed to exactly one advice call or Factory.makeJP call
	 * below.
	 */
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	
	static final void defineTasksSequence_aroundBody154(TaskIFImpl ajc$this, Company company, User user, Project project, FormSetting fs, ProjectPath pp, JoinPoint point) {
		try {
			ValidationException ve = new ValidationException();
			ValidationException xVe = new ValidationException();
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			CtuResourceBundle rb = user.getResourceBundle();
			// padded sequence number -> task key, sorted by the sequence number
			Map<String, String> sortMap = new TreeMap<>();
			// The two token lists are matched by position, so task key i belongs to sequence
			// number i. taskKeyList needs at least as many tokens as seq_no, or get(i) throws.
			List taskKeyList = CtuUtil.makeTokens(fs.getValue("taskKeyList"), ",");
			List formSeqNoList = CtuUtil.makeTokens(fs.getValue("seq_no"), ",");
			int maxLength = 0;
			if (formSeqNoList.size() > 0) {
				for (String s : (List<String>) formSeqNoList) {
					if (maxLength == 0) {
						maxLength = s.length();
					} else {
						if (maxLength < s.length()) {
							maxLength = s.length();
						}
					}
				}
				// equal sequence numbers get a counter suffix so that every task keeps its own entry
				int voidRepeatNumber = 0;
				for (int i=0; i<formSeqNoList.size(); i++) {
					String seqNo = (String) formSeqNoList.get(i);
					// Each number is copied into its own form field so that it can be validated by
					// name.
					fs.put("seqNo" + i, seqNo);
					// Once ve holds a message, later entries are validated against xVe, which this
					// code never throws.
					BasicValidation.validatePositiveInteger(fs, "seqNo" + i, rb.getString("wm.label.uda_seq_no"), false, true, ve.hasMessage() ? xVe : ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
					String topicKey = (String) taskKeyList.get(i);
					// pad with leading zeros to at least 7 digits so the keys sort numerically
					int len = seqNo.length();
					// Example: "5" becomes "0000005". Values with 7 or more digits are left as
					// they are.
					String filler = len >= 7 ? "" : "0000000".substring(0, 7 - len);
					seqNo = filler + seqNo;
					// The suffix is one counter shared by all duplicates. With seq_no "20,5,5" and
					// keys "a,b,c", the second "0000005" becomes "00000050", which sorts between
					// "0000005" and "0000020".
					if (sortMap.containsKey(seqNo)) {
						sortMap.put(seqNo + voidRepeatNumber, topicKey);
						voidRepeatNumber++;
					} else {
						sortMap.put(seqNo, topicKey);
					}
				}
			} 
			// if has any validation error, throw validation exception to throw message
			if (ve.hasMessage()) {
				throw ve;
			}
			// Tasks are renumbered 1..n in TreeMap key order, whatever values were typed. In the
			// example above, b gets 1, c gets 2 and a gets 3. A task key that is not an integer
			// makes parseInt throw.
			int seqNo = 1;
			for (String taskKey : (Collection<String>) sortMap.values()) {
				ajc$this.TaskDao.updateTaskSeqNo(projObjKey, Integer.parseInt(taskKey), seqNo);
				seqNo++;
			}
			// The object the path points at is evicted only when it is not the project itself. The
			// project is evicted on the next line in either case.
			if (pp.getObjKey() != pp.getProjObjKey()) {
				ajc$this.objIF.removeCachedObject(companyKey, pp.getObjKey());
			}
			// remove the cached data so that later reads get the new sequence numbers
			ajc$this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable undeclared$) {
			// Every Throwable, including the ValidationException, goes through rethrow$, and
			// whatever it returns is thrown.
			throw rethrow$(undeclared$);
		}
	}

	static final void defineTasksSequence_aroundBody156(TaskIFImpl ajc$this, Company company, User user, Project project, FormSetting fs, ProjectPath pp, JoinPoint point) {
		// Runs the renumbering through the transaction aspect's around advice, with closure 155
		// and join point ajc$tjp_54.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[7];
		args[0] = ajc$this;
		args[1] = company;
		args[2] = user;
		args[3] = project;
		args[4] = fs;
		args[5] = pp;
		args[6] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure155(args), ajc$tjp_54);
	}

	static final TaskBase getTaskBase_aroundBody158(TaskIFImpl ajc$this, TaskIFImpl target, int companyKey, int taskObjKey, JoinPoint point) {
		// Plain delegation to getTaskBase on the given target.
		return target.getTaskBase(companyKey, taskObjKey);
	}

	static final void quickUpdateProcessInstance_aroundBody160(TaskIFImpl ajc$this, Company company, ProjectPath pp, User user, List taskList, int udaSet, FormSetting fs, JoinPoint point) {
		try {
			Project project = pp.getProject();
			CtuResourceBundle rb = user.getResourceBundle();
			ValidationException ve = new ValidationException();
			TaskBase task = null;
			StringBuilder log = new StringBuilder();
			int pInstanceKey=0;  //processInstanceKey
			Integer sInstanceKey=0;  //stateInstanceKey
			int pKey=0; //processKey
			int sKey=0; //stateKey
			int taskKey=0;
			int parentKey=0;
			int taskOwnerKey=0;
			
			// Row i of the form belongs to taskList element i. Each form field name ends in "_" +
			// i.
			for (int i=0; i<taskList.size(); i++) {
				task = (TaskBase) taskList.get(i);
				// A new log is started for each task, so a mod-log row holds only that task's
				// changes.
				log = new StringBuilder();
				pInstanceKey = fs.getInt("process_instance_key_" + i, 0);
				sInstanceKey = fs.getInt("state_instance_key_" + i, 0);
				pKey = fs.getInt("process_key_" + i, 0);
				sKey = fs.getInt("state_key_" + i, 0);

				taskKey = fs.getInt("task_key_" + i, 0);
				parentKey = fs.getInt("parent_key_" + i, 0);
				taskOwnerKey = fs.getInt("task_owner_key_" + i, 0);
				// counter-sign reply
				if (sInstanceKey.intValue() == -7771) {
					String reply = fs.getValue("process_reply_" + i, "");
					if (reply != null && reply.length() > 0) {
						ajc$this.taskFlowIF.doCounterSignByToUser(company, user, reply, task.getTaskObjKey(), "T", task.getRootObjKey(), task.getProcessKey(), task.getProcessInstanceKey(), task.getStateKey(), task.getStateInstanceKey(), fs);
					}
				} else {
					// An existing instance takes precedence: the process is checked only when no
					// instance pair was given.
					if (pInstanceKey > 0 && sInstanceKey.intValue() > 0) {
						ProcessInstance processInstance = ajc$this.taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
						ajc$this.validateOwner(processInstance, sInstanceKey, "_" + i, fs, rb, ve);
					} else if (pKey > 0 && sKey > 0) {
						com.fenmetia.tm.data.Process process = ajc$this.taskFlowIF.loadProcess(company.getCompanyKey(), pKey);
						ajc$this.validateOwner(process, sKey, "_" + i, fs, rb, ve);
					}
					// When the form gives no process, the task's own keys are used, but only if
					// the task has a state instance.
					if (pKey <=0 && task.getStateInstanceKey() != 0) {
						pKey = task.getProcessKey();
					} 
					if (pInstanceKey <= 0 && task.getStateInstanceKey() != 0) {
						pInstanceKey = task.getProcessInstanceKey();
					} 
					// Tasks before this row have already been written when an error here is
					// thrown.
					if (ve.hasMessage()) {
						throw ve;
					}
					if (sInstanceKey.intValue() == -777) {
						// The key uses the form's task key, not the row index.
						String key = "selected_user_keys_" + taskKey;
						if (!fs.getValue(key, "").equals("")) {
							//convert Obj Status to execute Counter Sign
							ajc$this.taskFlowIF.convertObjToExecuteCounterSign(fs, company, user, task);
						}
					}
					
					int percentageEstMethod = task.getPercentageEstMethod();
					int weight = task.getWeight(); 
					int absWeight = task.getAbsWeight();
					
					// The process-instance and state keys come from the task object, not from the
					// form values read above.
					ajc$this.TaskDao.updateTask(taskKey, company.getCompanyKey(), parentKey, pKey, task.getProcessInstanceKey(), task.getStateKey(), task.getStateInstanceKey(), taskOwnerKey, task.getIsArchivedFlag(), task.getTaskDesc(), task.getAccessList(), task.getUserGroupAccessList(), task.getSubTeamAccessList(), task.getOrgAccessList(), udaSet, task.getSdaSet(),percentageEstMethod, weight, absWeight, task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(), task.getKnowledgeTypes(), task.getIsMilestoneFlag(), task.getHasTaskFlag(), task.getIsOnCPFlag(), task.getLockedColumnsRefNumbers(), task.getContainSubTaskFlag());
					// The pair can come from the form, or pKey can come from the fallback above.
					// The state instance for sKey is looked up in the map filled by the create
					// call, and is 0 when it is missing.
					if (pKey > 0 && sKey > 0 ) {
						//createProcessInstance
						Map<Integer, Integer> instanceMap = new HashMap<>();
						pInstanceKey = ajc$this.taskFlowIF.createAllProcessInstanceObjByProcess(company, pKey, task, instanceMap, user.getUserKey());
						sInstanceKey = instanceMap.get(sKey);
						if (sInstanceKey == null) {
							sInstanceKey = 0;
						}
						// An owner change is logged only inside this branch. Each side is shown as
						// "name(id)", or empty when the key is not positive.
						if (taskOwnerKey != task.getTaskOwnerKey()) { //task owner is updated
							User user1 = null;
							User user2 = null;
							if (task.getTaskOwnerKey() > 0) {
								user1 = ajc$this.userIF.getUserByUserKey(company, task.getTaskOwnerKey());
							}
							if (taskOwnerKey > 0) {
								user2 = ajc$this.userIF.getUserByUserKey(company, taskOwnerKey);
							}
							LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), user1 == null ? "" : user1.getUserName() + "(" + user1.getUserID() + ")", 
									user2 == null ? "" : user2.getUserName() + "(" + user2.getUserID() + ")", rb, true);
						}
					}
					
					// A non-empty reply is appended to the same log as the owner change.
					String replyFieldValue = fs.getValue("process_reply_" + i);
					if (replyFieldValue != null && replyFieldValue.length() > 0) {
						String extraLogs = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
						LogUtil.addLogMsg(log, extraLogs);
					}
					//update modLog
					if (log.length() > 0) {
						ajc$this.ModLogDao.createModLog(company.getCompanyKey(), taskKey, user.getUserKey(), log.toString());
					}
					int companyKey = company.getCompanyKey();
					int taskObjKey = task.getTaskObjKey();
					// Reloads the task by its object key after the update. That copy, not the
					// form-built task, is passed to executeProcessAction. The call runs through
					// TransRetryAspect with closure 159.
					JoinPoint getTaskBasePoint = Factory.makeJP(ajc$tjp_55, ajc$this, ajc$this, Conversions.intObject(companyKey), Conversions.intObject(taskObjKey));
					TransRetryAspect aspect = TransRetryAspect.aspectOf();
					Object[] args = new Object[5];
					args[0] = ajc$this;
					args[1] = ajc$this;
					args[2] = Conversions.intObject(companyKey);
					args[3] = Conversions.intObject(taskObjKey);
					args[4] = getTaskBasePoint;
					TaskBase newTaskBase = (TaskBase) aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure159(args).linkClosureAndJoinPoint(4112));
					//ExecuteProcessAction
					ajc$this.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskBase, null, pInstanceKey, sInstanceKey.intValue());
					
					//Register synchronization after commit.
					TaskBase finalTask = task;
					// registerSynchronization requires synchronization to be active on the current
					// thread, otherwise Spring throws IllegalStateException.
					TransactionSynchronizationManager.registerSynchronization(new TaskIFImpl$4(ajc$this, project, newTaskBase, finalTask, company, user));
					
					// Evicts the task, its parent and the project, so that later reads reload
					// them.
					ajc$this.removeCachedTask(company.getCompanyKey(), taskKey);
					ajc$this.objIF.removeCachedObject(company.getCompanyKey(), parentKey);
					ajc$this.objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final void quickUpdateProcessInstance_aroundBody162(TaskIFImpl ajc$this, Company company, ProjectPath pp, User user, List taskList, int udaSet, FormSetting fs, JoinPoint point) {
		// The int udaSet is boxed into slot 5. The body runs through the transaction aspect's
		// around advice with closure 161 and join point ajc$tjp_56.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[8];
		args[0] = ajc$this;
		args[1] = company;
		args[2] = pp;
		args[3] = user;
		args[4] = taskList;
		args[5] = Conversions.intObject(udaSet);
		args[6] = fs;
		args[7] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure161(args), ajc$tjp_56);
	}
	
	// create schedule draft
	static final int createScheduleDraft_aroundBody164(TaskIFImpl ajc$this, int companyKey, Project project, String versionType, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag, JoinPoint point) {
		int draftKey = 0;
		int version = 1;
		
		int projObjKey = project.getProjObjKey();
		ProjectBase projBase = project.getProjBase();
		CtuDate statusDate = projBase.getStatusDay();
		CtuDate projStartDate = projBase.getPlannedStartDay();
		CtuDate projFinishDate = projBase.getPlannedFinishDay();
		
		// A new key comes from the key generator on every call, so each call creates a separate
		// draft.
		draftKey = ajc$this.genKey.genKey("schedule_draft_key");
		
		//version is sequence per version and version type
		version = ajc$this.TaskDao.getNextVersionOfScheduleDraft(companyKey, projObjKey, versionType);
		// Uses the project's planned start and finish and its status day, each passed as YYYYMMDD.
		ajc$this.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, version, versionType, projStartDate.getYYYYMMDD(), projFinishDate.getYYYYMMDD(), statusDate.getYYYYMMDD(), 
				processInstanceKey, stateInstanceKey, beingVerifiedFlag);
		
		return draftKey;
	}

	static final int createScheduleDraft_aroundBody166(TaskIFImpl ajc$this, int companyKey, Project project, String versionType, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag, JoinPoint point) {
		// The int draft key returned by the advice is unboxed with Conversions.intValue.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[8];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = project;
		args[3] = versionType;
		args[4] = Conversions.intObject(processInstanceKey);
		args[5] = Conversions.intObject(stateInstanceKey);
		args[6] = beingVerifiedFlag;
		args[7] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure165(args), ajc$tjp_57));
	}
	
	// current schedule draft: version 0, type "C", dated today
	static final int createCurrentScheduleDraft_aroundBody168(TaskIFImpl ajc$this, int companyKey, ProjectBase projBase, JoinPoint point) {
		int draftKey = 0;
		
		int projObjKey = projBase.getProjObjKey();
		CtuDate statusDate = new CtuDate();
		statusDate.setToToday();
		CtuDate projStartDate = projBase.getActualStartDay();
		// Unlike createScheduleDraft, this uses the actual start and finish days rather than the
		// planned ones.
		CtuDate projFinishDate = projBase.getActualFinishDay();
		
		draftKey = ajc$this.genKey.genKey("schedule_draft_key");
		
		// No process or state instance is linked (0, 0), and the flag is "N".
		ajc$this.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, 0, "C", projStartDate.getYYYYMMDD(), projFinishDate.getYYYYMMDD(), statusDate.getYYYYMMDD(), 
				0, 0, "N");
		
		return draftKey;
	}

	static final int createCurrentScheduleDraft_aroundBody170(TaskIFImpl ajc$this, int companyKey, ProjectBase projBase, JoinPoint point) {
		// Runs the body through the transaction aspect with closure 169 and join point ajc$tjp_58,
		// and unboxes the returned key.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = projBase;
		args[3] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure169(args), ajc$tjp_58));
	}

	static final int createSCLog_aroundBody172(TaskIFImpl ajc$this, TaskIFImpl target, int companyKey, int projObjKey, int draftKey, int processInstanceKey, int createdBy,
			String scLogType, String logShortData, String logLongData, JoinPoint point) {
		// Plain delegation to createSCLog on the given target. The result is the int it returns.
		return target.createSCLog(companyKey, projObjKey, draftKey, processInstanceKey, createdBy, scLogType, logShortData, logLongData);
	}
	
	static final int createBaselineScLog_aroundBody174(TaskIFImpl ajc$this, int companyKey, int projObjKey, int draftKey, int lastAuditedBy, String reason, CtuResourceBundle rb, String type, JoinPoint point) {
		try {
			//log
			List<String> logItem = new ArrayList<>();
			// The log has two entries: the action label, then the reason given for the change.
			// reason must be non-null, because trim() is called on it.
			logItem.add(rb.getString("wm.label.execute_action") + ":" + rb.getString("wm.label.save_as_baseline"));
			logItem.add(rb.getString("wm.label.gantt_why_change") + ":" + reason.trim());
			StringBuilder log = new StringBuilder();
			for (String item : logItem) {
				LogUtil.addLogMsg(log,item);
			}
			
			//createScLog and save schedule task
			String logShortData = reason.trim();
			String logLongData = log.toString();
			Object[] scLogArgs = new Object[8];
			scLogArgs[0] = Conversions.intObject(companyKey);
			scLogArgs[1] = Conversions.intObject(projObjKey);
			scLogArgs[2] = Conversions.intObject(draftKey);
			// No process instance is linked to a baseline log entry.
			scLogArgs[3] = Conversions.intObject(0);
			scLogArgs[4] = Conversions.intObject(lastAuditedBy);
			scLogArgs[5] = type;
			scLogArgs[6] = logShortData;
			scLogArgs[7] = logLongData;
			// The join point carries the same eight values that createSCLog receives. The args
			// array below repeats them after two leading references to this.
			JoinPoint scLogPoint = Factory.makeJP(ajc$tjp_59, ajc$this, ajc$this, scLogArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[11];
			args[0] = ajc$this;
			args[1] = ajc$this;
			args[2] = Conversions.intObject(companyKey);
			args[3] = Conversions.intObject(projObjKey);
			args[4] = Conversions.intObject(draftKey);
			args[5] = Conversions.intObject(0);
			args[6] = Conversions.intObject(lastAuditedBy);
			args[7] = type;
			args[8] = logShortData;
			args[9] = logLongData;
			args[10] = scLogPoint;
			// The int returned through TransRetryAspect with closure 173 is the result of this
			// body.
			return Conversions.intValue(aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure173(args).linkClosureAndJoinPoint(4112)));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final int createBaselineScLog_aroundBody176(TaskIFImpl ajc$this, int companyKey, int projObjKey, int draftKey, int lastAuditedBy, String reason, CtuResourceBundle rb, String type, JoinPoint point) {
		// Runs the baseline log body through the transaction aspect with closure 175 and join
		// point ajc$tjp_60, and returns the unboxed int.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[9];
		args[0] = ajc$this;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(draftKey);
		args[4] = Conversions.intObject(lastAuditedBy);
		args[5] = reason;
		args[6] = rb;
		args[7] = type;
		args[8] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure175(args), ajc$tjp_60));
	}
}
