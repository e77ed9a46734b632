/*
 * Implements the task service: creating tasks singly and in batches, locking and unlocking one or
 * many tasks, and updating tasks. Each operation is split into a body method that holds the work
 * and a wrapper method. The wrapper boxes the arguments into a closure and hands it, with a static
 * join point part, to AnnotationTransactionAspect, so the body runs inside a transaction. Some
 * bodies also send single steps through TransRetryAspect.annoteAboveMethod. Each lock or unlock
 * writes through the injected DAOs and then drops the cached task, its parent object and its
 * project, so later reads load them again.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.batchprocess.BatchCreateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchCreateTask;
import com.fenmetia.tm.server.task.UpdateTaskImpl;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * A Spring service that holds no state of its own apart from the injected collaborators, the
 * static join point parts and the shared logger.
 */
@Service
public class TaskIFImpl implements TaskIF {
	
	/**
	 * Transaction wrapper for single task creation. It boxes each primitive with Conversions,
	 * packs every argument into TaskIFImpl$AjcClosure27 and runs it under ajc$tjp_11, then unboxes
	 * the int result with Conversions.intValue.
	 */
	static final int createTask_aroundBody28(TaskIFImpl ajc$this,
			Connection conn, User reqUser, Company company, Project project,
			int topicObjKey, int parentTaskObjKey, int viewType, int udaSet,
			FormSetting fs, boolean byWorker, boolean bUseMilestone,
			boolean isFakeCreate, ValidationException ve,
			JoinPoint thisJoinPoint) {
		// runs the task creation inside the transaction aspect
		return Conversions.intValue(AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure27(new Object[] {
								ajc$this, conn, reqUser, company, project,
								Conversions.intObject(topicObjKey),
								Conversions.intObject(parentTaskObjKey),
								Conversions.intObject(viewType),
								Conversions.intObject(udaSet), fs,
								Conversions.booleanObject(byWorker),
								Conversions.booleanObject(bUseMilestone),
								Conversions.booleanObject(isFakeCreate), ve,
								thisJoinPoint }), ajc$tjp_11));
	}
	
	/**
	 * Body of the doProcess step of a batch creation. Any Throwable is passed to rethrow$, and
	 * whatever that returns is thrown.
	 */
	static final void doProcess_aroundBody30(TaskIFImpl ajc$this,
			BatchCreateTask process, JoinPoint thisJoinPoint) {
		try {
			process.doProcess();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Body of the postProcess step. It receives the list that getNewTasks returned after
	 * doProcess.
	 */
	static final void postProcess_aroundBody32(TaskIFImpl ajc$this,
			BatchCreateTask process, List vecAboveParents,
			JoinPoint thisJoinPoint) {
		process.postProcess(vecAboveParents);
	}
	
	/**
	 * Body of batch task creation. It picks the kind of batch process, records a message if
	 * isMoveableParent refuses the parent, and then runs preProcess, doProcess and postProcess in
	 * that order. It then sends an optional email and returns process.getNewTasks().
	 */
	static final List createMultipleTask_aroundBody34(TaskIFImpl ajc$this,
			User user, Company company, Project project, int topicObjKey,
			int parentObjKey, int parentType, int udaSet,
			int sdaSet, FormSetting fs, ProjectPath projectPath,
			HttpLanguage language, boolean byWorker,
			ValidationException ve, JoinPoint thisJoinPoint) {
		try {
			BatchCreateTask process = null;
			ProjectBase projBase = project.getProjBase();
			CtuResourceBundle rb = user.getResourceBundle();
			// A caller may pass null for ve. A fresh instance is created so that the checks below
			// can collect messages.
			if (ve == null)
				ve = new ValidationException();
			// Only a project whose base reports isSPProject and whose udaSet is 0 gets
			// BatchCreateSPTask, which also takes the project version from projectPath. For
			// example, udaSet 2 in such a project falls through to BatchCreateTask.
			if (project.getProjBase().isSPProject() && udaSet == 0) {
				process = new BatchCreateSPTask(company.getCompanyKey(),
						project.getProjObjKey(), parentObjKey, parentType,
						user, udaSet, sdaSet, project.getProjBase()
								.getSpiOption(), fs, project.getProjAttribute(),
						project.getProjTeam(), user.getResourceBundle(),
						projectPath.getProjVersion().intValue());
			} else {
				process = new BatchCreateTask(company.getCompanyKey(),
						project.getProjObjKey(), parentObjKey, parentType,
						user, udaSet, sdaSet, project.getProjBase()
								.getSpiOption(), fs, project.getProjAttribute(),
						project.getProjTeam(), user.getResourceBundle());
			}
			boolean canDependOn = ajc$this.isMoveableParent(projBase, company, udaSet,
					parentObjKey, parentType);
			// A refused parent does not throw at once. A message naming the kind of parent is
			// built from parentType and added to ve.
			if (!canDependOn) {
				String msg = "";
				// parentType 1 uses the "wm.label.task_in_project" bundle text, 2 uses the
				// project's topic label and 3 uses its task label. Any other value leaves msg
				// empty, so the generic label below applies.
				switch (parentType) {
				case 1:
					msg = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					msg = projBase.getTopicLabel();
					// An empty topic label falls back to the bundle text for a task in a topic.
					if (msg.length() == 0)
						msg = rb.getString("wm.label.task_in_topic");
					break;
				case 3:
					msg = projBase.getTaskLabel();
					// An empty task label is tried again with getTaskLabel(0) before the generic
					// fallback below.
					if (msg.length() == 0) {
						msg = projBase.getTaskLabel(0);
					}
					break;
				}
				if (msg.length() == 0)
					msg = rb.getString("wm.label.task");
				// Example: parentType 3 with both task labels empty sets msg to the
				// "wm.label.task" text. The final message is then the
				// "wm.label.task_can_not_create" text followed by that label.
				msg = rb.getString("wm.label.task_can_not_create") + msg;
				ve.addMessage(msg);
			}
			// Throws if ve holds any message, including messages the caller added before the call.
			// Nothing is pre-processed or written when validation fails.
			if (ve.hasMessage()) {
				throw ve;
			}
			// preProcess is called directly, outside the retry aspect, and always before
			// doProcess.
			process.preProcess();
			// doProcess and postProcess run through the transaction retry aspect
			JoinPoint doProcessJoinPoint = Factory.makeJP(ajc$tjp_12, ajc$this, process);
			// doProcess runs through closure 31 and the retry aspect, using the join point built
			// from ajc$tjp_12.
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TaskIFImpl$AjcClosure31(new Object[] { ajc$this,
							process, doProcessJoinPoint })
							.linkClosureAndJoinPoint(4112));
	        
			// The cached project is dropped after doProcess has written the new tasks and before
			// postProcess. Any later load of the project therefore reads it fresh.
			ajc$this.projectIF.removeCachedProject(company.getCompanyKey(),
					project.getProjObjKey());

			// The tasks created by doProcess become the argument of postProcess, which also goes
			// through the retry aspect.
			List aboveParents = process.getNewTasks();
			JoinPoint postProcessJoinPoint = Factory.makeJP(ajc$tjp_13,
					ajc$this, process, aboveParents);
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TaskIFImpl$AjcClosure33(new Object[] { ajc$this,
							process, aboveParents, postProcessJoinPoint })
							.linkClosureAndJoinPoint(4112));
			
			// Notification settings come from the form. An absent key yields "N" for the flag and
			// an empty string for the others.
			String notify_flag = fs.getValue("notification_flag", "N");
	        String mail_to = fs.getValue("mail_to", "");
	        String extra_email_list = fs.getValue("extra_email_list", "");
	        String hidden_extra_email_list = fs.getValue("hidden_extra_email_list", "");
	        String subject = fs.getValue("subject", "");
	        String email_contents = fs.getValue("email_contents", "");
	        // Mail is sent only when the flag equals "Y" exactly. The comparison is
	        // case-sensitive, so "y" sends nothing.
	        if(notify_flag.equals("Y") ) {
	        	// Any Exception from the license lookup, the state definition load or the mailing
	        	// is logged and swallowed. The created tasks are still returned, and the warning
	        	// does not carry the exception.
	        	try {
	        		LicenseKey licenseKey = ajc$this.licenseIF.getLicenseKey(company);
	        		List stateDefs = ajc$this.taskFlowIF.loadStateDefs(project.getProjObjKey(), udaSet);
	        		ajc$this.notifierIF.emailMultiTasks(company, user, projectPath, process.getNewTasks(), 
	        				parentObjKey, licenseKey, stateDefs, 
	        				mail_to, subject, email_contents, 
	        				extra_email_list, 0, hidden_extra_email_list, udaSet, language);
	        	} catch (Exception e) {
	        		logger.warn("fail to send email notification for new task");
	        	}
	        }
			return process.getNewTasks();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Transaction wrapper for batch creation. It packs the boxed arguments into closure 35, runs
	 * them under ajc$tjp_14 and casts the result to List.
	 */
	static final List createMultipleTask_aroundBody36(TaskIFImpl ajc$this,
			User user, Company company, Project project, int topicObjKey,
			int parentObjKey, int parentType, int udaSet,
			int sdaSet, FormSetting fs, ProjectPath projectPath,
			HttpLanguage language, boolean byWorker,
			ValidationException ve, JoinPoint thisJoinPoint) {
		return (List) AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure35(new Object[] {
								ajc$this, user, company, project,
								Conversions.intObject(topicObjKey),
								Conversions.intObject(parentObjKey),
								Conversions.intObject(parentType),
								Conversions.intObject(udaSet),
								Conversions.intObject(sdaSet), fs,
								projectPath, language,
								Conversions.booleanObject(byWorker), ve,
								thisJoinPoint }), ajc$tjp_14);
	}
	
	/**
	 * Body of single-task locking. An already locked task is refused with a ValidationException.
	 * Otherwise the lock is stored with the requesting user's key, a mod log entry is written with
	 * the "log.lock" text, and the caches are cleared.
	 */
	static final void lockTask_aroundBody38(TaskIFImpl ajc$this,
			User reqUser, Company company, TaskBase task,
			JoinPoint thisJoinPoint) {
		try {
			int companyKey = company.getCompanyKey();
			int taskObjKey = task.getTaskObjKey();
			int userKey = reqUser.getUserKey();
			CtuResourceBundle rb = reqUser.getResourceBundle();

			if (task.isLocked()) {
				throw new ValidationException("Already Locked!");
			}
			ajc$this.TaskDao.lockTask(taskObjKey, companyKey, userKey);

			ajc$this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, rb
					.getString("log.lock"));

			// Cache removal comes after the DAO writes. The parent object and the project are
			// dropped as well, so that their cached copies are loaded again.
			ajc$this.removeCachedTask(companyKey, taskObjKey); // cached information is
														// changed
			ajc$this.objIF.removeCachedObject(companyKey, task.getParentObjKey());
			ajc$this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Transaction wrapper for lockTask under ajc$tjp_15. It returns no value.
	 */
	static final void lockTask_aroundBody40(TaskIFImpl ajc$this,
			User reqUser, Company company, TaskBase task,
			JoinPoint thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure39(new Object[] {
								ajc$this, reqUser, company, task, thisJoinPoint }),
						ajc$tjp_15);
	}
	
	/**
	 * Body of single-task unlocking. It throws a ValidationException only when the task reports
	 * isProjClosedOrTerminated. Otherwise it calls unlockTask without a user key, logs the
	 * "log.unlock" text and clears the same three cache entries.
	 */
	static final void unlockTask_aroundBody42(TaskIFImpl ajc$this,
			User reqUser, Company company, TaskBase task,
			JoinPoint thisJoinPoint) {
		try {
			int companyKey = company.getCompanyKey();
			int taskObjKey = task.getTaskObjKey();
			int userKey = reqUser.getUserKey();
			CtuResourceBundle rb = reqUser.getResourceBundle();

			if (task.isProjClosedOrTerminated()) {
				throw new ValidationException("Already Locked!");
			}
			ajc$this.TaskDao.unlockTask(taskObjKey, companyKey);

			ajc$this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, rb
					.getString("log.unlock"));
			ajc$this.removeCachedTask(companyKey, taskObjKey);

			ajc$this.objIF.removeCachedObject(companyKey, task.getParentObjKey());
			ajc$this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Transaction wrapper for unlockTask under ajc$tjp_16.
	 */
	static final void unlockTask_aroundBody44(TaskIFImpl ajc$this,
			User reqUser, Company company, TaskBase task,
			JoinPoint thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure43(new Object[] {
								ajc$this, reqUser, company, task, thisJoinPoint }),
						ajc$tjp_16);
	}
	
	/**
	 * Body of batch locking. A null or empty list returns before company or reqUser is read. The
	 * project key comes from the first task only, so every task in the list is written under that
	 * one project's locker.
	 */
	static final void batchLockTasks_aroundBody46(TaskIFImpl ajc$this,
			User reqUser, Company company, List taskList,
			JoinPoint thisJoinPoint) {
		if (taskList == null || taskList.isEmpty()) {
			return;
		}
		int companyKey = company.getCompanyKey();
		int userKey = reqUser.getUserKey();
		CtuResourceBundle rb = reqUser.getResourceBundle();
		int projObjKey = ((TaskBase) taskList.get(0)).getProjObjKey();
		// The DAO writes and mod log entries happen while holding the locker's monitor. Two batch
		// calls that receive the same locker object run their loops one at a time.
		synchronized (ajc$this.getLockerByProject(projObjKey)) {
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				TaskBase task = (TaskBase) it.next();
				int taskObjKey = task.getTaskObjKey();
				ajc$this.TaskDao.lockTask(taskObjKey, companyKey, userKey);

				ajc$this.ModLogDao.createModLog(companyKey, taskObjKey, userKey,
						rb.getString("log.lock"));
			}
		}
		// Caches are cleared in a second pass, after the monitor has been released. If a DAO call
		// throws partway through the first loop, no cache entry is cleared.
		for (Iterator it = taskList.iterator(); it.hasNext();) {
			TaskBase task = (TaskBase) it.next();
			int taskObjKey = task.getTaskObjKey();
			ajc$this.removeCachedTask(companyKey, taskObjKey); // cached
																// information
																// is changed
			ajc$this.objIF.removeCachedObject(companyKey, task
					.getParentObjKey());
			ajc$this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		}
	}
	
	/**
	 * Transaction wrapper for batchLockTasks under ajc$tjp_17.
	 */
	static final void batchLockTasks_aroundBody48(TaskIFImpl ajc$this,
			User reqUser, Company company, List taskList,
			JoinPoint thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure47(new Object[] {
								ajc$this, reqUser, company, taskList,
								thisJoinPoint }), ajc$tjp_17);
	}
	
	/**
	 * Body of batch unlocking. It follows the same steps as batch locking, but uses unlockTask and
	 * the "log.unlock" text, and checks no task state first.
	 */
	static final void batchUnlockTasks_aroundBody50(TaskIFImpl ajc$this,
			User reqUser, Company company, List taskList,
			JoinPoint thisJoinPoint) {
		if (taskList == null || taskList.isEmpty())
			return;
		int companyKey = company.getCompanyKey();
		int userKey = reqUser.getUserKey();
		CtuResourceBundle rb = reqUser.getResourceBundle();
		int projObjKey = ((TaskBase) taskList.get(0)).getProjObjKey();
		// Uses the same locker per project as batch locking, taken from the first task in the
		// list.
		synchronized (ajc$this.getLockerByProject(projObjKey)) {
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				TaskBase task = (TaskBase) it.next();
				int taskObjKey = task.getTaskObjKey();
				ajc$this.TaskDao.unlockTask(taskObjKey, companyKey);

				ajc$this.ModLogDao.createModLog(companyKey, taskObjKey, userKey,
						rb.getString("log.unlock"));
			}
		}
		// Second pass that clears caches, run after the monitor has been released.
		for (Iterator it = taskList.iterator(); it.hasNext();) {
			TaskBase task = (TaskBase) it.next();
			int taskObjKey = task.getTaskObjKey();
			ajc$this.removeCachedTask(companyKey, taskObjKey);
			ajc$this.objIF.removeCachedObject(companyKey, task
					.getParentObjKey());
			ajc$this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		}
	}
	
	/**
	 * Transaction wrapper for batchUnlockTasks under ajc$tjp_18.
	 */
	static final void batchUnlockTasks_aroundBody52(
			TaskIFImpl ajc$this, User reqUser, Company company, List taskList,
			JoinPoint thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure51(new Object[] {
								ajc$this, reqUser, company, taskList,
								thisJoinPoint }), ajc$tjp_18);
	}
	
	/**
	 * Body that calls the seven-argument updateTask on taskIF, which the caller below passes as
	 * this same instance.
	 */
	static final void updateTask_aroundBody54(TaskIFImpl ajc$this,
			TaskIFImpl taskIF, User reqUser, Company company, Project project,
			TaskBase oldTask, FormSetting fs, boolean byWorker,
			boolean doAggregate, JoinPoint thisJoinPoint) {
		try {
			taskIF.updateTask(reqUser, company, project, oldTask, fs, byWorker,
					doAggregate);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Body of the six-argument updateTask. It builds a join point from ajc$tjp_19 with this as
	 * both this and target. It adds true as the doAggregate argument and hands closure 55 to the
	 * retry aspect.
	 */
	static final void updateTask_aroundBody56(TaskIFImpl ajc$this,
			User reqUser, Company company, Project project, TaskBase oldTask,
			FormSetting fs, boolean byWorker,
			JoinPoint thisJoinPoint) {
		try {
			// delegates to the aggregating overload through the transaction retry aspect
			JoinPoint joinPoint = Factory.makeJP(
					ajc$tjp_19,
					ajc$this,
					ajc$this,
					new Object[] { reqUser, company, project, oldTask, fs,
							Conversions.booleanObject(byWorker),
							Conversions.booleanObject(true) });
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new TaskIFImpl$AjcClosure55(new Object[] { ajc$this, ajc$this,
							reqUser, company, project, oldTask, fs,
							Conversions.booleanObject(byWorker),
							Conversions.booleanObject(true), joinPoint })
							.linkClosureAndJoinPoint(4112));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	/**
	 * Transaction wrapper for the six-argument updateTask under ajc$tjp_20.
	 */
	static final void updateTask_aroundBody58(TaskIFImpl ajc$this,
			User reqUser, Company company, Project project, TaskBase oldTask,
			FormSetting fs, boolean byWorker, JoinPoint thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf()
				.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
						ajc$this, new TaskIFImpl$AjcClosure57(new Object[] {
								ajc$this, reqUser, company, project, oldTask, fs,
								Conversions.booleanObject(byWorker),
								thisJoinPoint }), ajc$tjp_20);
	}
	
	/**
	 * Body that forwards to UpdateTaskImpl.updateTask, passing tagsChanged and isByGroupWare along
	 * unchanged.
	 */
	static final void updateTask_aroundBody60(TaskIFImpl ajc$this,
			UpdateTaskImpl updateTaskImpl, User reqUser, Company company, Project project,
			TaskBase oldTask, FormSetting fs,
			boolean byWorker, boolean tagsChanged, boolean isByGroupWare, JoinPoint thisJoinPoint) {
		try {
			updateTaskImpl.updateTask(reqUser, company, project, oldTask, fs, byWorker, tagsChanged,
					isByGroupWare);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Body of updateTaskWithoutWebservice. Its target is the injected updateTaskImpl, and it fixes
	 * tagsChanged to true and isByGroupWare to false before going through the retry aspect.
	 */
	static final void updateTaskWithoutWebservice_aroundBody62(TaskIFImpl ajc$this,
			User reqUser, Company company, Project project, TaskBase oldTask,
			FormSetting fs, boolean byWorker, JoinPoint thisJoinPoint) {
		try {
			JoinPoint joinPoint = Factory.makeJP(
					ajc$tjp_21,
					ajc$this,
					ajc$this.updateTaskImpl,
					new Object[] { reqUser, company, project, oldTask, fs,
							Conversions.booleanObject(byWorker),
							Conversions.booleanObject(true),
							Conversions.booleanObject(false) });
			TransRetryAspect.aspectOf()
					.annoteAboveMethod(
							new TaskIFImpl$AjcClosure61(new Object[] { ajc$this,
									ajc$this.updateTaskImpl, reqUser, company,
									project, oldTask, fs,
									Conversions.booleanObject(byWorker),
									Conversions.booleanObject(true),
									Conversions.booleanObject(false), joinPoint })
									.linkClosureAndJoinPoint(4112));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	/**
	 * Writes the mod log entries that follow each lock and unlock.
	 */
	@Autowired
	private ModLogDaoIF ModLogDao;
	/**
	 * Stores the lock and unlock state of tasks.
	 */
	@Autowired
	private TaskDaoIF TaskDao;
	static final Logger logger;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
    private NotifierIF notifierIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	/**
	 * The target of updateTaskWithoutWebservice.
	 */
	@Autowired
	private UpdateTaskImpl updateTaskImpl = null;
	
}
