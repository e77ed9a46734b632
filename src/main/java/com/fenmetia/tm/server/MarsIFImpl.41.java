/*
 * Implements the MARS issue service on an Integer-keyed MarsModule cache manager and hands all
 * workflow work to the injected TaskFlowIF. Each operation appears as several static bodies: one
 * holds the logic, one packs its arguments into an Object[] closure for the
 * AnnotationTransactionAspect's around advice so the logic runs in a transaction, and the rest
 * forward a call to the instance method on a given target. Steps that go through
 * TransRetryAspect.annoteAboveMethod first build a JoinPoint from one of the static ajc$tjp parts.
 * Every Throwable caught in a body is passed to rethrow$ and the result thrown, so no body
 * declares exceptions.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {

	static final Logger LOGGER;

	/**
	 * Every workflow step here goes through this field: loading state instances, resetting flows,
	 * executing actions and counter signs. It must be injected before any body runs.
	 */
	@Autowired
	private TaskFlowIF taskFlowIF;

	/**
	 * Each static part belongs to one call: 74 is the mod-log write under retry, 75 and 76 are the
	 * transactional reset and process-action bodies, 77 is the process action under retry, and 78
	 * is the transactional counter-sign dispatch. The static block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_78;

	static {
		Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
		ajc$tjp_74 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "createMarsModLogs", "com.fenmetia.tm.server.MarsIFImpl",
				"int:int:int:java.lang.CharSequence", "companyKey:userKey:marsObjKey:logChanges", "", "int"), 3202);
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
		ajc$tjp_77 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "executeIssueProcessAction", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Issue:com.fenmetia.framework.servlet.FormSetting:int:int:boolean",
				"company:user:newIssue:fs:workflowStateKey:workflowStateInstanceKey:isMeetingDiscussionMode",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"void"), 3298);
		ajc$tjp_78 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "executeIssueProcessOrAddCounterSign", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Issue:com.fenmetia.framework.servlet.FormSetting:boolean",
				"company:user:newIssue:fs:isMeetingDiscussionMode",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"boolean"), 3259);
	}

	/**
	 * Loads the state instance that the issue references and resets the issue's task flow from it.
	 * It then writes a localized reset message as a mod log through the retry aspect. The proj
	 * argument is only forwarded, and joinPoint is never read.
	 */
	static final void resetIssueProcess_aroundBody200(MarsIFImpl self, Company company, User user, Project proj,
			Issue issue, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			LOGGER.info("reset issue {} process", Integer.valueOf(issue.getIssueObjKey()));
			// resetTaskFlow receives this instance together with the project and the issue, so it
			// has to be loaded first.
			StateInstance si = self.taskFlowIF.loadStateInstance(company.getCompanyKey(),
					issue.getWorkflowStateInstanceKey());
			self.taskFlowIF.resetTaskFlow(company, user.getUserKey(), proj, issue, si);
			StringBuilder log = new StringBuilder();
			// The message text comes from the acting user's resource bundle and becomes the reason
			// of the mod log.
			LogUtil.addLogMsg(log, rb.getString("wm.label.mars_issue_reset"));
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			int issueObjKey = issue.getIssueObjKey();

			// write the mod log through the transaction retry aspect
			Object[] args = new Object[4];
			// args follows createMarsModLogs' parameter order (companyKey, userKey, marsObjKey,
			// reason), with the issue object key standing as the mars object key.
			args[0] = Conversions.intObject(companyKey);
			args[1] = Conversions.intObject(userKey);
			args[2] = Conversions.intObject(issueObjKey);
			args[3] = log;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_74, self, self, args);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			// This layout matches createMarsModLogs_aroundBody214: self twice (as self and
			// target), the three boxed ints, the reason, and the join point last.
			Object[] closureArgs = new Object[7];
			closureArgs[0] = self;
			closureArgs[1] = self;
			closureArgs[2] = Conversions.intObject(companyKey);
			closureArgs[3] = Conversions.intObject(userKey);
			closureArgs[4] = Conversions.intObject(issueObjKey);
			closureArgs[5] = log;
			closureArgs[6] = logJoinPoint;
			AroundClosure closure = new MarsIFImpl$AjcClosure199(closureArgs);
			Conversions.intValue(retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(4112)));
		} catch (Throwable undeclared) {
			// Both task-flow and aspect failures end up here, whether checked or not.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Hands the reset arguments to the transaction aspect's around advice in
	 * MarsIFImpl$AjcClosure201, using ajc$tjp_75. The order in closureArgs matches
	 * resetIssueProcess_aroundBody200's parameters and must stay in step with them.
	 */
	static final void resetIssueProcess_aroundBody202(MarsIFImpl self, Company company, User user, Project project,
			Issue issue, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[6];
		closureArgs[0] = self;
		closureArgs[1] = company;
		closureArgs[2] = user;
		closureArgs[3] = project;
		closureArgs[4] = issue;
		closureArgs[5] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure201(closureArgs), ajc$tjp_75);
	}

	/**
	 * Resolves the process and state instance keys, creating the instances when the issue has none
	 * yet. It then calls executeProcessAction with those keys, the instance map and the signature
	 * data built from the form's memo and signature_record_file values.
	 */
	static final void executeIssueProcessAction_aroundBody204(MarsIFImpl self, Company company, User user,
			Issue newIssue, FormSetting fs, int workflowStateKey, int workflowStateInstanceKey,
			boolean isMeetingDiscussionMode, JoinPoint joinPoint) {
		try {
			int pInstanceKey = newIssue.getProcessInstanceKey();
			int sInstanceKey = workflowStateInstanceKey;
			Map instanceMap = new HashMap<>();
			// issue not yet bound to a process instance: create the instances first
			if (newIssue.getProcessKey() > 0 && workflowStateKey > 0 && pInstanceKey == 0 && sInstanceKey == 0) {
				LOGGER.info("create process instance");
				pInstanceKey = self.taskFlowIF.createAllProcessInstanceObjByProcess(company,
						newIssue.getProcessKey(), newIssue, instanceMap, newIssue.getCreatedBy());
				// The state instance key is looked up under workflowStateKey, and it stays 0 when
				// there is no entry. instanceMap also goes to executeProcessAction and is empty
				// when nothing was created here.
				sInstanceKey = (Integer) instanceMap.getOrDefault(workflowStateKey, 0);
			}
			// Calling equalsIgnoreCase on the literal copes with a missing value: a null editFlag
			// gives false, so a signature record is passed.
			boolean editFlag = "Y".equalsIgnoreCase(fs.getValue("editFlag"));
			JSONObject signatureRecordData = new JSONObject();
			// With org.json, putting a null value removes the key, so absent form fields are
			// simply left out of the record.
			signatureRecordData.put("memo", fs.getValue("memo"));
			signatureRecordData.put("signature_record_file", fs.getValue("signature_record_file"));
			// an edit does not record a signature
			self.taskFlowIF.executeProcessAction(fs, company, user, null, newIssue, null, pInstanceKey,
					sInstanceKey, isMeetingDiscussionMode, null, null, instanceMap,
					!editFlag ? signatureRecordData : null);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Transactional wrapper for the process action, using ajc$tjp_76. The ints and the boolean are
	 * boxed with Conversions because closure arguments travel in an Object[].
	 */
	static final void executeIssueProcessAction_aroundBody206(MarsIFImpl self, Company company, User user,
			Issue issue, FormSetting setting, int workflowStateKey, int workflowStateInstanceKey,
			boolean isMeetingDiscussionMode, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[9];
		closureArgs[0] = self;
		closureArgs[1] = company;
		closureArgs[2] = user;
		closureArgs[3] = issue;
		closureArgs[4] = setting;
		closureArgs[5] = Conversions.intObject(workflowStateKey);
		closureArgs[6] = Conversions.intObject(workflowStateInstanceKey);
		closureArgs[7] = Conversions.booleanObject(isMeetingDiscussionMode);
		closureArgs[8] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure205(closureArgs), ajc$tjp_76);
	}

	/**
	 * Its parameters (self, target, then the seven call arguments and the join point) match the
	 * ten-element closure array built on the normal-action path of
	 * executeIssueProcessOrAddCounterSign_aroundBody210.
	 */
	static final void executeIssueProcessAction_aroundBody208(MarsIFImpl self, MarsIFImpl target, Company company,
			User user, Issue issue, FormSetting setting, int workflowStateKey, int workflowStateInstanceKey,
			boolean isMeetingDiscussionMode, JoinPoint joinPoint) {
		try {
			target.executeIssueProcessAction(company, user, issue, setting, workflowStateKey,
					workflowStateInstanceKey, isMeetingDiscussionMode);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Reads the state keys from the form, where a missing value defaults to 0, and dispatches on
	 * workflowStateInstanceKey. -777 converts the request into an added counter sign, -7771
	 * performs a counter sign by the receiving user, -771 records a process executor's comment,
	 * and any other value runs the normal process action when the issue qualifies.
	 */
	static final boolean executeIssueProcessOrAddCounterSign_aroundBody210(MarsIFImpl self, Company company,
			User user, Issue newIssue, FormSetting fs, boolean isMeetingDiscussionMode, JoinPoint joinPoint) {
		try {
			fs.getInt("process_instance_key", 0);
			int workflowStateKey = fs.getInt("workflow_state_key", 0);
			int workflowStateInstanceKey = fs.getInt("workflow_state_instance_key", 0);
			if (workflowStateInstanceKey == -777) {
				LOGGER.info("add counter sign");
				self.taskFlowIF.convertObjToExecuteCounterSign(fs, company, user, newIssue);
			} else {
				if (workflowStateInstanceKey == -7771) {
					LOGGER.info("do counter sign");
					String memo = fs.getValue("memo");
					// The issue keys passed here come from the issue itself, not from the form,
					// together with the literal "I".
					self.taskFlowIF.doCounterSignByToUser(company, user, memo, newIssue.getIssueObjKey(), "I",
							newIssue.getRootObjKey(), newIssue.getProcessKey(), newIssue.getProcessInstanceKey(),
							newIssue.getWorkflowStateKey(), newIssue.getWorkflowStateInstanceKey(), fs);
					// This is the only path that returns false. Every other branch returns true,
					// including the case where no branch acts.
					return false;
				}
				if (workflowStateInstanceKey == -771) {
					LOGGER.info("\u6d41\u7a0b\u57f7\u884c\u8005\u63d0\u4f9b\u610f\u898b");
					String memo = fs.getValue("memo");
					self.taskFlowIF.processSignatureRecordForCommentByProcessExecutor(newIssue, company, user, memo);
				} else if (newIssue.getProcessKey() > 0 && workflowStateKey > 0
						|| newIssue.getProcessInstanceKey() > 0 && workflowStateInstanceKey > 0) {
					// Because && binds tighter than ||, this branch runs when either the issue has
					// a process key and the form gives a positive state key, or the issue has a
					// process instance and the form gives a positive state instance key. For
					// example, process key 0, process instance 9 and state instance 40 qualify.
					LOGGER.info("execute issue process action");

					// run the process action through the transaction retry aspect
					Object[] args = new Object[7];
					// args follows executeIssueProcessAction's parameter order, so ajc$tjp_77
					// describes that call. The closure array adds self twice at the front and the
					// join point at the end.
					args[0] = company;
					args[1] = user;
					args[2] = newIssue;
					args[3] = fs;
					args[4] = Conversions.intObject(workflowStateKey);
					args[5] = Conversions.intObject(workflowStateInstanceKey);
					args[6] = Conversions.booleanObject(isMeetingDiscussionMode);
					JoinPoint actionJoinPoint = Factory.makeJP(ajc$tjp_77, self, self, args);
					TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
					Object[] closureArgs = new Object[10];
					closureArgs[0] = self;
					closureArgs[1] = self;
					closureArgs[2] = company;
					closureArgs[3] = user;
					closureArgs[4] = newIssue;
					closureArgs[5] = fs;
					closureArgs[6] = Conversions.intObject(workflowStateKey);
					closureArgs[7] = Conversions.intObject(workflowStateInstanceKey);
					closureArgs[8] = Conversions.booleanObject(isMeetingDiscussionMode);
					closureArgs[9] = actionJoinPoint;
					AroundClosure closure = new MarsIFImpl$AjcClosure209(closureArgs);
					retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(4112));
				}
			}
			return true;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Transactional wrapper for the counter-sign dispatch, using ajc$tjp_78. The advice returns an
	 * Object, which is unboxed back to the dispatch's boolean.
	 */
	static final boolean executeIssueProcessOrAddCounterSign_aroundBody212(MarsIFImpl self, Company company,
			User user, Issue issue, FormSetting setting, boolean isMeetingDiscussionMode, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[7];
		closureArgs[0] = self;
		closureArgs[1] = company;
		closureArgs[2] = user;
		closureArgs[3] = issue;
		closureArgs[4] = setting;
		closureArgs[5] = Conversions.booleanObject(isMeetingDiscussionMode);
		closureArgs[6] = joinPoint;
		return Conversions.booleanValue(txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure211(closureArgs), ajc$tjp_78));
	}

	/**
	 * Returns target.createMarsModLogs' int unchanged. The retry closure in
	 * resetIssueProcess_aroundBody200 is laid out for this signature.
	 */
	static final int createMarsModLogs_aroundBody214(MarsIFImpl self, MarsIFImpl target, int companyKey,
			int userKey, int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	/**
	 * Forwards to target.getMarsModule, and any Throwable goes through rethrow$.
	 */
	static final MarsModule getMarsModule_aroundBody216(MarsIFImpl self, MarsIFImpl target, Company company,
			JoinPoint joinPoint) {
		try {
			return target.getMarsModule(company);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Forwards all four reset arguments to the target's resetIssueProcess.
	 */
	static final void resetIssueProcess_aroundBody218(MarsIFImpl self, MarsIFImpl target, Company company,
			User user, Project project, Issue issue, JoinPoint joinPoint) {
		try {
			target.resetIssueProcess(company, user, project, issue);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Passes all six arguments to the target unchanged, exactly as
	 * makeMarsIssueModLogs_aroundBody222 does.
	 */
	static final void makeMarsIssueModLogs_aroundBody220(MarsIFImpl self, MarsIFImpl target, Company company,
			User user, Issue oldIssue, Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog,
			JoinPoint joinPoint) {
		try {
			target.makeMarsIssueModLogs(company, user, oldIssue, newIssue, formUDAValue, isIgnoreStateChangeLog);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	static final void makeMarsIssueModLogs_aroundBody222(MarsIFImpl self, MarsIFImpl target, Company company,
			User user, Issue oldIssue, Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog,
			JoinPoint joinPoint) {
		try {
			target.makeMarsIssueModLogs(company, user, oldIssue, newIssue, formUDAValue, isIgnoreStateChangeLog);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Returns the target's dispatch result, so a false from the -7771 path reaches the caller.
	 */
	static final boolean executeIssueProcessOrAddCounterSign_aroundBody224(MarsIFImpl self, MarsIFImpl target,
			Company company, User user, Issue issue, FormSetting setting, boolean isMeetingDiscussionMode,
			JoinPoint joinPoint) {
		try {
			return target.executeIssueProcessOrAddCounterSign(company, user, issue, setting, isMeetingDiscussionMode);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Same forwarding as createMarsModLogs_aroundBody214, returning the target's int.
	 */
	static final int createMarsModLogs_aroundBody226(MarsIFImpl self, MarsIFImpl target, int companyKey,
			int userKey, int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	/**
	 * issueModLogKeys is passed on as one String, without being parsed here.
	 */
	static final void updateMeetingResolution_aroundBody228(MarsIFImpl self, MarsIFImpl target, Company company,
			int meetingDiscussionID, String resolution, String note, String issueModLogKeys, JoinPoint joinPoint) {
		target.updateMeetingResolution(company, meetingDiscussionID, resolution, note, issueModLogKeys);
	}

	/**
	 * Forwards the issue and its actual finish timestamp to the target.
	 */
	static final void updateIssueActualFinish_aroundBody230(MarsIFImpl self, MarsIFImpl target, Issue issue,
			Timestamp actualFinish, JoinPoint joinPoint) {
		target.updateIssueActualFinish(issue, actualFinish);
	}
}
