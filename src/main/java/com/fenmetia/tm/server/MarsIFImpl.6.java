/*
 * Runs Mars issue and action processing for a company, with collaborators injected by Spring. Most
 * public update methods box their arguments into an Object[], build a JoinPoint from a static part
 * and pass a closure to TransRetryAspect.annoteAboveMethod, so the work runs through that aspect
 * inside a Spring transaction. The rest of the code works directly. It checks that process
 * instances named in forms still load, returns leave hours to a leave record when a leave issue is
 * cancelled, and queues triggers to run after commit when an issue's state changes. It also
 * compares the states of issues or actions.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveManageCommon;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
	private Application _app;
	@Autowired
	private TriggerIF triggerIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private WorkSheetDaoIF workSheetDaoIF;
	@Autowired
	WorkSheetIF workSheetIF;
	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;
	/**
	 * Static join point parts, one per aspect-routed method, each passed to Factory.makeJP so the
	 * aspect can see which method and arguments it is running.
	 * The static block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_78;
	private static JoinPoint.StaticPart ajc$tjp_79;
	private static JoinPoint.StaticPart ajc$tjp_88;
	private static JoinPoint.StaticPart ajc$tjp_91;
	private static JoinPoint.StaticPart ajc$tjp_94;

	static {
		Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
		ajc$tjp_75 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "resetIssueProcess", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.Issue",
				"company:user:proj:issue", "com.fenmetia.framework.common.ServerException", "void"), 3182);
		ajc$tjp_76 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeIssueProcessAction", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Issue:com.fenmetia.framework.servlet.FormSetting:int:int:boolean",
				"company:user:newIssue:fs:workflowStateKey:workflowStateInstanceKey:isMeetingDiscussionMode",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"void"), 3216);
		ajc$tjp_78 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeIssueProcessOrAddCounterSign", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Issue:com.fenmetia.framework.servlet.FormSetting:boolean",
				"company:user:newIssue:fs:isMeetingDiscussionMode",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"boolean"), 3259);
		ajc$tjp_79 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "createMarsModLogs", "com.fenmetia.tm.server.MarsIFImpl",
				"int:int:int:java.lang.CharSequence", "companyKey:userKey:marsObjKey:logChanges", "", "int"), 3381);
		ajc$tjp_88 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "batchUpdateMarsIssue", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:java.util.List:com.fenmetia.tm.data.MeetingDiscussion:boolean",
				"company:user:proj:allFsList:meetingDiscussion:isBatch",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"java.util.Collection"), 3428);
		ajc$tjp_91 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "batchUpdateMarsAction", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:java.util.List", "company:user:allFsList",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"java.util.Collection"), 3651);
		ajc$tjp_94 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "makeMarsIssueModLogs", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Issue:com.fenmetia.tm.data.Issue:[Ljava.lang.String;:boolean",
				"company:user:oldIssue:newIssue:formUDAValue:isIgnoreStateChangeLog",
				"com.fenmetia.framework.common.ServerException", "void"), 3834);
	}

	@Override
	public void checkProcessInstanceExist(Company company, User user, List<FormSetting> allFsList) throws ValidationException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		for (FormSetting childFs : allFsList) {
			// A key of 0, or a missing key, means the form has no process, so the form is skipped.
			int processInstanceKey = childFs.getInt("process_instance_key", 0);
			if (processInstanceKey > 0) {
				try {
					ProcessInstance p = taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey);
					// A null instance means the process is gone. The issue's summary is looked up
					// so the message names which issue is affected.
					if (p == null) {
						int issueObjKey = childFs.getInt("issueObjKey", -1);
						Issue issue = getIssue(issueObjKey);
						ve.addMessage(issue.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
					}
				} catch(Exception e) {
					LOGGER.error("fail to check process instance " + processInstanceKey, e);
					ve.addMessage(rb.getString("wm.label.process_already_revoked"));
				}
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	@Override
	@Transactional
	public void resetIssueProcess(Company company, User user, Project proj, Issue issue) throws ServerException {
		try {
			// the body runs inside the transaction retry aspect
			Object[] joinPointArgs = new Object[] { company, user, proj, issue };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, proj, issue, joinPoint };
			aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure203(closureState).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			// Whatever escapes the aspect, including checked exceptions, is passed to rethrow$ and
			// the result is thrown.
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void executeIssueProcessAction(Company company, User user, Issue newIssue, FormSetting<?> fs, int workflowStateKey, int workflowStateInstanceKey, boolean isMeetingDiscussionMode) throws ServerException, ValidationException {
		try {
			// Primitive arguments are boxed with Conversions because both the join point arguments
			// and the closure state are Object arrays.
			Object[] joinPointArgs = new Object[] { company, user, newIssue, fs, Conversions.intObject(workflowStateKey),
					Conversions.intObject(workflowStateInstanceKey), Conversions.booleanObject(isMeetingDiscussionMode) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, newIssue, fs, Conversions.intObject(workflowStateKey),
					Conversions.intObject(workflowStateInstanceKey), Conversions.booleanObject(isMeetingDiscussionMode), joinPoint };
			aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure207(closureState).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public boolean executeIssueProcessOrAddCounterSign(Company company, User user, Issue newIssue, FormSetting<?> fs, boolean isMeetingDiscussionMode) throws ServerException, ValidationException {
		try {
			Object[] joinPointArgs = new Object[] { company, user, newIssue, fs, Conversions.booleanObject(isMeetingDiscussionMode) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_78, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, newIssue, fs, Conversions.booleanObject(isMeetingDiscussionMode), joinPoint };
			// The aspect returns an Object, which is unboxed here to give the boolean result.
			return Conversions.booleanValue(aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure213(closureState).linkClosureAndJoinPoint(69648)));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	public void restoreHoliday(Company company, User user, Issue issue) {
		try {
			int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
			// Only root objects of type 21 are handled. Any other type is logged as a warning and
			// the method returns with no change.
			if (rootObjType != 21) {
				LOGGER.warn("issue is not worksheet issue");
				return;
			}

			try {
				WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
				WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
				if (!workSheetBase.isLeaveManageWorkSheet()) {
					LOGGER.warn("worksheet is not for leave management");
					return;
				}
				int workflowStateInstanceKey = issue.getWorkflowStateInstanceKey();
				// Without a state instance there is nothing to restore, so the method returns
				// early.
				if (workflowStateInstanceKey <= 0) {
					LOGGER.warn("current issue does not have state instance");
					return;
				}

				// Finds the leave record linked to this leave issue. The record's balances, read
				// into the maps below, are what get adjusted.
				int recordIssueObjKey = workSheetDaoIF.getLeaveRecordIssueKeyByLeaveIssue(issue.getIssueObjKey());
				Issue record = workSheetIssueIF.getWorkSheetIssue(recordIssueObjKey);
				LeaveManageCommon leaveManageCommon = new LeaveManageCommon();
				Map holidayMap = leaveManageCommon.initHolidayMap(record);
				Map holidayCanUseMap = leaveManageCommon.initHolidayCanUseMap(recordIssueObjKey, holidayMap);
				Map holidayUsedMap = leaveManageCommon.initHolidayUsedMap(recordIssueObjKey, holidayMap);
				String issueHolidayType = leaveManageCommon.getHolidayType(issue.getUdaValue(0));
				float issueLeaveHour = leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));

				LOGGER.info("leave issueObjKey: {}, record issueObjKey: {}", issue.getIssueObjKey(), recordIssueObjKey);
				LOGGER.info("type: {}", issueHolidayType);
				LOGGER.info("can use: {}", holidayCanUseMap);
				LOGGER.info("used: {}", holidayUsedMap);

				// Hours go back to the balance. For example, can-use 16.0 and used 8.0 with a
				// leave of 4.0 become 20.0 and 4.0. A holiday type missing from either map causes
				// a NullPointerException, which the inner catch logs.
				float holidayCanUse = (Float)((Map)holidayCanUseMap.get(issueHolidayType)).get(recordIssueObjKey) + issueLeaveHour;
				float holidayUsed = (Float)((Map)holidayUsedMap.get(issueHolidayType)).get(recordIssueObjKey) - issueLeaveHour;
				((Map)holidayCanUseMap.get(issueHolidayType)).put(recordIssueObjKey, holidayCanUse);
				((Map)holidayUsedMap.get(issueHolidayType)).put(recordIssueObjKey, holidayUsed);

				// Only the changed entries, built from both maps for this record, are written
				// back.
				Map updateHolidayMap = leaveManageCommon.getUpdateHolidayMap(recordIssueObjKey, holidayCanUseMap, holidayUsedMap);
				LOGGER.info("restore holiday values: {} for issue {} {} for {} {}", updateHolidayMap, issue.getIssueObjKey(), issue.getSummary(), record.getIssueObjKey(), record.getSummary());
				workSheetIssueIF.updateCanUseHolidayForLeaveManage(updateHolidayMap, company.getCompanyKey(), recordIssueObjKey);

				CtuResourceBundle rb = user.getResourceBundle();
				String holidayTypeText = issue.getUdaValue(0);
				// Strips one leading and one trailing comma, so ",Annual," becomes "Annual". An
				// empty value throws here, and the catch below logs it, so the log entry is then
				// not written.
				if (holidayTypeText.charAt(0) == ',') {
					holidayTypeText = holidayTypeText.substring(1);
				}
				if (holidayTypeText.charAt(holidayTypeText.length() - 1) == ',') {
					holidayTypeText = holidayTypeText.substring(0, holidayTypeText.length() - 1);
				}
				// English adds a space after the cancel label and after the hours value. This
				// gives "* label type value hour" in English and "* labeltype valuehour" in other
				// locales.
				boolean extraSpace = Locale.ENGLISH.equals(rb.getLocale());
				String log = String.format("* %s%s %s%s", rb.getString("msg.log.leave.manage.cancel") + (extraSpace ? " " : ""), holidayTypeText, issue.getUdaValue(5) + (extraSpace ? " " : ""), rb.getString("msg.log.leave.manage.hour"));
				int companyKey = company.getCompanyKey();
				int userKey = user.getUserKey();
				// write the cancellation log to the leave record issue through the transaction retry aspect
				Object[] joinPointArgs = new Object[] { Conversions.intObject(companyKey), Conversions.intObject(userKey),
						Conversions.intObject(recordIssueObjKey), log };
				JoinPoint joinPoint = Factory.makeJP(ajc$tjp_79, this, this, joinPointArgs);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureState = new Object[] { this, this, Conversions.intObject(companyKey), Conversions.intObject(userKey),
						Conversions.intObject(recordIssueObjKey), log, joinPoint };
				// The int the aspect returns is unboxed but not used.
				Conversions.intValue(aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure215(closureState).linkClosureAndJoinPoint(4112)));
			} catch(Exception e) {
				// Catching here keeps a failed restore from reaching the caller's flow. Changes
				// made before the failure, such as the balance update, are not undone by this
				// method.
				LOGGER.error("fail to restore holiday", e);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Must be called while transaction synchronization is active, because Spring's
	 * registerSynchronization throws IllegalStateException otherwise.
	 */
	public void handleIssueStateChange(final Company company, final User user, final Issue newIssue, final Issue oldIssue, FormSetting<?> childFs) {
		// for "S" processing mode, run the triggers after commit when the issue state changes
		if ("S".equals(oldIssue.getIssueTypeProcessingMode()) && 
				oldIssue.getIssueStateKey() != childFs.getInt("issue_state_key", 0, oldIssue.getIssueStateKey())){
			final Issue originalIssue = oldIssue;
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				// afterCommit runs only once the transaction has committed, so the issue is read
				// again by key to pass its committed state, with the old issue as the previous
				// state.
				public void afterCommit() {
					try {
						ProjectBase projectBase = getProjectBase(company.getCompanyKey(), originalIssue.getRootObjKey());
						if (projectBase != null && projectBase.isTriggerEnabled() && _app.isTriggerEnabled()) {
							LOGGER.info("trigger after state change: {}", newIssue.getIssueObjKey());
							Project instantProject = new Project(projectBase);
							triggerIF.passTriggers(getIssue(newIssue.getIssueObjKey()), originalIssue, company.getCompanyKey(), instantProject, user);
						}
					} catch (Exception e) {
						LOGGER.error("fail to passTrigger for mars Issue", e);
					}
				}
			});
		}
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public Collection<Integer> batchUpdateMarsIssue(Company company, User user, Project proj, List<FormSetting> allFsList, MeetingDiscussion meetingDiscussion, boolean isBatch) throws ServerException, ValidationException {
		try {
			Object[] joinPointArgs = new Object[] { company, user, proj, allFsList, meetingDiscussion, Conversions.booleanObject(isBatch) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_88, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, proj, allFsList, meetingDiscussion, Conversions.booleanObject(isBatch), joinPoint };
			return (Collection<Integer>) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure235(closureState).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	public boolean isIssueStateChanged(Issue oldIssue, Issue newIssue) {
		// The XOR is true when exactly one side is null. For example, old null and new present
		// counts as a change, while both null falls through and returns false.
		if ((oldIssue != null) ^ (newIssue != null)) {
			return true;
		}
		if (oldIssue != null) {
			// Any difference in the issue state, workflow state or workflow state instance key
			// counts as a change.
			return oldIssue.getIssueStateKey() != newIssue.getIssueStateKey()
				|| oldIssue.getWorkflowStateKey() != newIssue.getWorkflowStateKey()
				|| oldIssue.getWorkflowStateInstanceKey() != newIssue.getWorkflowStateInstanceKey();
		}
		return false;
	}
	/**
	 * A null issue counts as empty. Otherwise all three state keys must be 0.
	 */
	private boolean isIssueStateEmpty(Issue issue) {
		if (issue == null) {
			return true;
		}
		return issue.getIssueStateKey() == 0 &&
			issue.getWorkflowStateKey() == 0 &&
			issue.getWorkflowStateInstanceKey() == 0;
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public Collection<Integer> batchUpdateMarsAction(Company company, User user, List<FormSetting> allFsList) throws ServerException, ValidationException {
		try {
			Object[] joinPointArgs = new Object[] { company, user, allFsList };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_91, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, allFsList, joinPoint };
			return (Collection<Integer>) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure243(closureState).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Uses the same rule as isIssueStateChanged, but for actions: exactly one null means changed,
	 * both null means unchanged, otherwise any of the three keys differing means changed.
	 */
	private boolean isActionStateChanged(Action oldAction, Action newAction) {
		if ((oldAction != null) ^ (newAction != null)) {
			return true;
		}
		if (oldAction != null && newAction != null) {
			return oldAction.getActionStateKey() != newAction.getActionStateKey()
				|| oldAction.getWorkflowStateKey() != newAction.getWorkflowStateKey()
				|| oldAction.getWorkflowStateInstanceKey() != newAction.getWorkflowStateInstanceKey();
		}
		return false;
	}
	@Override
	@Transactional
	public void makeMarsIssueModLogs(Company company, User user, Issue oldIssue, Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog) throws ServerException {
		try {
			Object[] joinPointArgs = new Object[] { company, user, oldIssue, newIssue, formUDAValue, Conversions.booleanObject(isIgnoreStateChangeLog) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_94, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[] { this, company, user, oldIssue, newIssue, formUDAValue, Conversions.booleanObject(isIgnoreStateChangeLog), joinPoint };
			aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure251(closureState).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
