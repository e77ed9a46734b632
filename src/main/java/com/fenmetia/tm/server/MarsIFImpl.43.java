/*
 * Handles Mars actions, issue change logs and settings: it batch-updates actions from form
 * settings, writes issue change logs and loads per-company or per-issue-type settings, creating
 * them when loading fails. Operation bodies sit in static aroundBody methods that take the service
 * instance as self and reach the injected collaborators through it. Transactional bodies are
 * handed to AnnotationTransactionAspect's around advice inside a closure holding their arguments.
 * Nested calls to createMarsModLogs, getMarsModule and getMarsSetting go through
 * TransRetryAspect.annoteAboveMethod, with a join point built by Factory.makeJP.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service that also extends TimestampedObjectCacheManager with Integer keys and MarsModule
 * values; the static bodies below use its fields only through the self parameter.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {

	static final Logger LOGGER;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	NotifierIF notifierIF;
	/**
	 * DAO for action and setting rows; the static bodies read it as self.MarsDao, so renaming the
	 * field means changing every one of them.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	/**
	 * Static join point parts passed to Factory.makeJP or to the transaction advice: 89 and 93 go
	 * with the retried createMarsModLogs calls, 92 with getMarsModule, 90 with the finish-date
	 * call, 97 with the nested getMarsSetting, and 91, 94, 96 and 98 with the transactional
	 * entries.
	 */
	private static JoinPoint.StaticPart ajc$tjp_89;
	private static JoinPoint.StaticPart ajc$tjp_90;
	private static JoinPoint.StaticPart ajc$tjp_91;
	private static JoinPoint.StaticPart ajc$tjp_92;
	private static JoinPoint.StaticPart ajc$tjp_93;
	private static JoinPoint.StaticPart ajc$tjp_94;
	private static JoinPoint.StaticPart ajc$tjp_96;
	private static JoinPoint.StaticPart ajc$tjp_97;
	private static JoinPoint.StaticPart ajc$tjp_98;

	/**
	 * Runs the batch update in three passes over the same form list: snapshot the old actions,
	 * write the general fields, then apply workflow and side effects. A null list returns an empty
	 * key set and touches nothing. Any Throwable leaves through rethrow$, so checked exceptions
	 * can escape a method that declares none.
	 */
	static final Collection batchUpdateMarsAction_aroundBody240(MarsIFImpl self, Company company, User user, List allFsList,
			JoinPoint point) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();

			// Maps actionObjKey to the Action as loaded before any write. The later passes act
			// only on keys found here, so a form with no key (default -1) or with an unknown key
			// is ignored in every pass.
			Map oldActionMap = new HashMap();
			if (allFsList == null)
				return oldActionMap.keySet();

			// remember the current state of every action in the form
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				// A duplicate key is loaded again and overwrites the entry with an equal pre-write
				// snapshot, but passes two and three still process that form twice.
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = self.getAction(actionObjKey)) != null) {
					oldActionMap.put(actionObjKey, oldAction);
				}
			}

			// Update general mars action first (generic: summary, plan start,
			// plan_finish....)
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = (Action) oldActionMap.get(actionObjKey)) != null) {

					// update form value
					String summary = childFs.getValue("summary", oldAction.getSummary());
					String description = childFs.getValue("description", oldAction.getDescription());
					int ownerKey = childFs.getInt("owner_key", 0, oldAction.getOwnerKey());
					// A null plan date becomes 0 so it can pass through getLong. A result of 0 or
					// less is stored as null: an old null plan start with no form value gives 0
					// and stays null.
					long oldPlanStart = oldAction.getPlanStart() != null ? oldAction.getPlanStart().getTime() : 0;
					long planStart = childFs.getLong("plan_start", 0, oldPlanStart);
					long oldPlanFinish = oldAction.getPlanFinish() != null ? oldAction.getPlanFinish().getTime() : 0;
					long planFinish = childFs.getLong("plan_finish", 0, oldPlanFinish);
					int actionStateKey = childFs.getInt("action_state_key", 0, oldAction.getActionStateKey());

					// The flag tells makeMemoString whether the old action already has a non-blank
					// memo; the trimmed length must be above 0.
					String memo = self.makeMemoString(company, user, childFs.getValue("memo"), oldAction.getMemo().trim().length() > 0);

					// The actual finish and archive flag are copied from the old action, because
					// the finish date is set in the third pass only when the state changes.
					self.MarsDao.updateAction(actionObjKey, summary, description, actionStateKey, ownerKey,
							planStart > 0 ? new Timestamp(planStart) : null, planFinish > 0 ? new Timestamp(planFinish) : null,
							oldAction.getActualFinish(), memo, oldAction.getIsArchivedFlag());
				}
			}

			// Exec action base on process flow
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = (Action) oldActionMap.get(actionObjKey)) != null) {

					// Reloaded so the change log compares the snapshot with the values written in
					// the second pass.
					Action newAction = self.getAction(actionObjKey);

					int processKey = childFs.getInt("process_key", 0);
					int workflowStateKey = childFs.getInt("workflow_state_key", 0);
					int workflowStateInstanceKey = childFs.getInt("workflow_state_instance_key", 0);
					String isResetAction = childFs.getValue("is_reset_action");

					self.makeMarsActionModLogs(company, user, oldAction, newAction);

					// A reset wins over any process or state keys sent in the same form.
					if (isResetAction.equals("Y")) {
						// Reset action
						StateInstance si = self.taskFlowIF.loadStateInstance(company.getCompanyKey(), newAction.getWorkflowStateInstanceKey());
						self.taskFlowIF.resetTaskFlow(company, user.getUserKey(), null, newAction, si);

						StringBuilder log = new StringBuilder();
						LogUtil.addLogMsg(log, rb.getString("wm.label.mars_action_reset"));

						int companyKey = company.getCompanyKey();
						int userKey = user.getUserKey();

						// createMarsModLogs, run through the retry aspect
						Object[] args = new Object[4];
						args[0] = Conversions.intObject(companyKey);
						args[1] = Conversions.intObject(userKey);
						args[2] = Conversions.intObject(actionObjKey);
						args[3] = log;
						JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_89, self, self, args);
						TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
						// The closure holds self twice, then the boxed companyKey, userKey, action
						// key, the log buffer and the join point, in the same order as the
						// createMarsModLogs_aroundBody parameters.
						Object[] closureState = new Object[7];
						closureState[0] = self;
						closureState[1] = self;
						closureState[2] = Conversions.intObject(companyKey);
						closureState[3] = Conversions.intObject(userKey);
						closureState[4] = Conversions.intObject(actionObjKey);
						closureState[5] = log;
						closureState[6] = logJoinPoint;
						// The int returned by the retried createMarsModLogs is unboxed and not
						// used.
						Conversions.intValue(retryAspect.annoteAboveMethod(
								new MarsIFImpl$AjcClosure237(closureState).linkClosureAndJoinPoint(4112)));

					} else if ((processKey > 0 && workflowStateKey > 0)
							|| (newAction.getProcessInstanceKey() > 0 && workflowStateInstanceKey > 0)) {
						// The workflow runs when the form names a process and state to start, or
						// when the action already has a process instance and the form names a
						// state instance. Example: process_key 0 and workflow_state_key 0,
						// existing instance 12 and workflow_state_instance_key 30 run state
						// instance 30 in instance 12 with an empty map.
						int pInstanceKey = newAction.getProcessInstanceKey();
						Integer sInstanceKey = workflowStateInstanceKey;

						// create all process instances
						Map instanceMap = new HashMap();
						// Starting a new process replaces both keys. The instance map passed to
						// createAllProcessInstanceObjByProcess is then looked up by the form's
						// workflow_state_key, and a state with no entry gives 0.
						if (processKey > 0 && workflowStateKey > 0) {
							pInstanceKey = self.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, newAction, instanceMap,
									user.getUserKey());
							sInstanceKey = (Integer) instanceMap.get(workflowStateKey);
							if (sInstanceKey == null)
								sInstanceKey = 0;
						}

						self.taskFlowIF.executeProcessAction(null, company, user, null, newAction, null, pInstanceKey, sInstanceKey, false, null,
								null, instanceMap, null);
					}

					// Reloaded again because the reset or workflow step can change the state and
					// owner that the next steps compare.
					newAction = self.getAction(actionObjKey);

					// create finish date:
					if (self.isActionStateChanged(oldAction, newAction)) {
						// Now is passed when the new state is a finish state, otherwise null. The
						// write goes through the retry aspect with join point ajc$tjp_90.
						Timestamp timestamp = newAction.isFinishState() ? new Timestamp(System.currentTimeMillis()) : null;
						JoinPoint finishJoinPoint = Factory.makeJP(ajc$tjp_90, self, self, newAction, timestamp);
						TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
						Object[] closureState = new Object[5];
						closureState[0] = self;
						closureState[1] = self;
						closureState[2] = newAction;
						closureState[3] = timestamp;
						closureState[4] = finishJoinPoint;
						retryAspect.annoteAboveMethod(new MarsIFImpl$AjcClosure239(closureState).linkClosureAndJoinPoint(4112));
					}

					// Create lucene index to Mars action
					self.createActionLuceneIndexes(company, newAction);

					// send mail notification to new owner
					if (oldAction.getOwnerKey() != newAction.getOwnerKey()) {
						// A mail failure is only logged as a warning, so it does not stop the loop
						// or leave the method.
						try {
							self.notifierIF.emailMarsActionAssignNotification(company, user, newAction.getIssueObjKey(), actionObjKey);
						} catch (Exception ex) {
							LOGGER.warn("Error occurs while mail Mars Action assign notification mail, but ignored", ex);
						}
					}

				}
			}

			// The key set is a view of the HashMap, so its order is unspecified; it holds every
			// action found in the first pass.
			return oldActionMap.keySet();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional entry for the batch update: self, the arguments and the join point are packed
	 * into a closure and passed with ajc$tjp_91 to the transaction aspect's around advice, and the
	 * result is cast back to Collection.
	 */
	static final Collection batchUpdateMarsAction_aroundBody242(MarsIFImpl self, Company company, User user, List allFsList,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureState = new Object[5];
		closureState[0] = self;
		closureState[1] = company;
		closureState[2] = user;
		closureState[3] = allFsList;
		closureState[4] = point;
		return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure241(closureState), ajc$tjp_91);
	}

	/**
	 * Target of the retried getMarsModule call: it calls the method on target directly, and any
	 * Throwable is rethrown through rethrow$.
	 */
	static final MarsModule getMarsModule_aroundBody244(MarsIFImpl self, MarsIFImpl target, Company company,
			JoinPoint point) {
		try {
			return target.getMarsModule(company);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Direct pass-through to target.createMarsModLogs, returning its int unchanged.
	 */
	static final int createMarsModLogs_aroundBody246(MarsIFImpl self, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint point) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	/**
	 * Builds one change log for an issue by comparing old and new field by field, with labels
	 * taken from the module's MarsBia for the new issue's type. The log is stored through
	 * createMarsModLogs only when text was added. The module and knowledge root are loaded before
	 * the null check, so they are fetched even when nothing is logged.
	 */
	static final void makeMarsIssueModLogs_aroundBody248(MarsIFImpl self, Company company, User user, Issue oldIssue,
			Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog, JoinPoint point) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();

			// getMarsModule, run through the retry aspect
			JoinPoint moduleJoinPoint = Factory.makeJP(ajc$tjp_92, self, self, company);
			TransRetryAspect moduleAspect = TransRetryAspect.aspectOf();
			Object[] moduleState = new Object[4];
			moduleState[0] = self;
			moduleState[1] = self;
			moduleState[2] = company;
			moduleState[3] = moduleJoinPoint;
			MarsModule mm = (MarsModule) moduleAspect.annoteAboveMethod(
					new MarsIFImpl$AjcClosure245(moduleState).linkClosureAndJoinPoint(4112));
			MarsBia marsBia = mm.getMarsBia();

			KnowledgeRoot knowledgeRoot = self.knowledgeIF.getKnowledgeRoot(company);

			// Without both issues there is nothing to compare, and the method returns before any
			// log text is built.
			if (oldIssue == null || newIssue == null)
				return;

			StringBuilder logs = new StringBuilder();
			// Each label comes from getBiaName with the new issue's type key and a numeric field
			// code; the codes are passed as they stand.
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6000),
					oldIssue.getSummary(), newIssue.getSummary(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6015),
					oldIssue.getDescription(), newIssue.getDescription(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6002),
					oldIssue.getIssueType(), newIssue.getIssueType(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6005),
					oldIssue.getPriorityName(), newIssue.getPriorityName(), rb, true);
			// Owners and managers are compared by display name, and dates by text formatted in the
			// company's locale and time zone.
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6003),
					self.userIF.getUserDisplayName(oldIssue.getOwnerName(), oldIssue.getOwnerID()),
					self.userIF.getUserDisplayName(newIssue.getOwnerName(), newIssue.getOwnerID()), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6004),
					self.userIF.getUserDisplayName(oldIssue.getManagerName(), oldIssue.getManagerID()),
					self.userIF.getUserDisplayName(newIssue.getManagerName(), newIssue.getManagerID()), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6010),
					CtuUtil.formatDateTime(oldIssue.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6011),
					CtuUtil.formatDateTime(oldIssue.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6012),
					CtuUtil.formatDateTime(oldIssue.getActualFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getActualFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			// When isIgnoreStateChangeLog is true, the state-name change is left out of this log.
			if (!isIgnoreStateChangeLog) {
				LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6018),
						oldIssue.getIssueStateName(), newIssue.getIssueStateName(), rb, true);
			}

			MarsUda marsUda = mm.getMarsUda();

			// gen UDA mod log
			String[] newUdaValues = new String[200];
			// Copies UDA slots 0 through 199 (200 values) from the new issue. generateUDAChangeLog
			// gets them along with the old issue, the form's values and the type's detail UDA
			// order, starting at 0.
			for (int uda = 0; uda <= 199; uda++) {
				newUdaValues[uda] = newIssue.getUdaValue(uda);
			}
			marsUda.generateUDAChangeLog(logs, oldIssue, 0, marsUda.getDetailUdaOrder(newIssue.getIssueTypeKey()),
					newUdaValues, formUDAValue, rb, newIssue.getIssueTypeKey());

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6019),
					knowledgeRoot.getKnowledgesNameByKnowledgesKey(oldIssue.getKnowledgeType()),
					knowledgeRoot.getKnowledgesNameByKnowledgesKey(newIssue.getKnowledgeType()), rb, true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6013), oldIssue.getSolution(),
					newIssue.getSolution(), rb, true);

			// An empty buffer means no makeChangeLog call appended anything, so no log row is
			// written.
			if (logs.length() > 0) {
				int companyKey = company.getCompanyKey();
				int userKey = user.getUserKey();
				int issueObjKey = newIssue.getIssueObjKey();

				// createMarsModLogs, run through the retry aspect
				Object[] args = new Object[4];
				args[0] = Conversions.intObject(companyKey);
				args[1] = Conversions.intObject(userKey);
				args[2] = Conversions.intObject(issueObjKey);
				args[3] = logs;
				JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_93, self, self, args);
				TransRetryAspect logAspect = TransRetryAspect.aspectOf();
				// Same closure layout as the reset log in the batch update, with the issue key in
				// the marsObjKey slot.
				Object[] logState = new Object[7];
				logState[0] = self;
				logState[1] = self;
				logState[2] = Conversions.intObject(companyKey);
				logState[3] = Conversions.intObject(userKey);
				logState[4] = Conversions.intObject(issueObjKey);
				logState[5] = logs;
				logState[6] = logJoinPoint;
				Conversions.intValue(logAspect.annoteAboveMethod(
						new MarsIFImpl$AjcClosure247(logState).linkClosureAndJoinPoint(4112)));
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional entry for the issue log: the boolean is boxed into the closure array, and the
	 * advice is called with ajc$tjp_94 and its result ignored.
	 */
	static final void makeMarsIssueModLogs_aroundBody250(MarsIFImpl self, Company company, User user, Issue oldIssue,
			Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureState = new Object[8];
		closureState[0] = self;
		closureState[1] = company;
		closureState[2] = user;
		closureState[3] = oldIssue;
		closureState[4] = newIssue;
		closureState[5] = formUDAValue;
		closureState[6] = Conversions.booleanObject(isIgnoreStateChangeLog);
		closureState[7] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure249(closureState), ajc$tjp_94);
	}

	/**
	 * Direct pass-through to target.createMarsModLogs, returning its int unchanged.
	 */
	static final int createMarsModLogs_aroundBody252(MarsIFImpl self, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint point) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	/**
	 * Loads the company setting. If loading throws a RuntimeException, it creates a setting with
	 * all four flags true and loads again. A second failure is not caught and propagates.
	 */
	static final MarsSetting getMarsSetting_aroundBody254(MarsIFImpl self, int companyKey, JoinPoint point) {
		MarsSetting marsSetting = null;
		try {
			marsSetting = self.MarsDao.loadMarsSetting(companyKey);
		} catch (RuntimeException ex) {
			self.MarsDao.createMarsSetting(companyKey, true, true, true, true);
			marsSetting = self.MarsDao.loadMarsSetting(companyKey);
		}

		return marsSetting;
	}

	/**
	 * Transactional entry for the company setting lookup, passed to the advice with ajc$tjp_96.
	 */
	static final MarsSetting getMarsSetting_aroundBody256(MarsIFImpl self, int companyKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureState = new Object[3];
		closureState[0] = self;
		closureState[1] = Conversions.intObject(companyKey);
		closureState[2] = point;
		return (MarsSetting) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure255(closureState), ajc$tjp_96);
	}

	/**
	 * Direct pass-through to target.getMarsSetting(companyKey).
	 */
	static final MarsSetting getMarsSetting_aroundBody258(MarsIFImpl self, MarsIFImpl target, int companyKey,
			JoinPoint point) {
		return target.getMarsSetting(companyKey);
	}

	/**
	 * Loads the per-issue-type setting. On any Exception it copies the four notify and push flags
	 * from the company setting into a new per-type row, then loads again. Example: company flags
	 * Y, N, Y, Y create a row with true, false, true, true.
	 */
	static final MarsSetting getMarsSetting_aroundBody260(MarsIFImpl self, int companyKey, int issueTypeKey,
			JoinPoint point) {
		try {
			try {
				MarsSetting marsSetting = self.MarsDao.loadMarsSetting(companyKey, issueTypeKey);
				return marsSetting;
			} catch (Exception ex) {
				// A flag counts as true only when it equals exactly "Y"; any other value becomes
				// false.
				final String Y = "Y";

				// company default setting via getMarsSetting(int), run through the retry aspect
				JoinPoint settingJoinPoint = Factory.makeJP(ajc$tjp_97, self, self, Conversions.intObject(companyKey));
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] closureState = new Object[4];
				closureState[0] = self;
				closureState[1] = self;
				closureState[2] = Conversions.intObject(companyKey);
				closureState[3] = settingJoinPoint;
				// The company setting comes through the retry aspect, so it may itself create its
				// all-true default first.
				MarsSetting defaultMarsSetting = (MarsSetting) retryAspect.annoteAboveMethod(
						new MarsIFImpl$AjcClosure259(closureState).linkClosureAndJoinPoint(4112));

				self.MarsDao.createMarsSetting(companyKey, defaultMarsSetting.getNotifyIssueOwnerFlag().equals(Y),
						defaultMarsSetting.getNotifyIssueManagerFlag().equals(Y),
						defaultMarsSetting.getPushIssueOwnerFlag().equals(Y),
						defaultMarsSetting.getPushIssueManagerFlag().equals(Y), issueTypeKey);
				// A failure in the create or reload is outside the inner handler and leaves
				// through rethrow$.
				MarsSetting marsSetting = self.MarsDao.loadMarsSetting(companyKey, issueTypeKey);

				return marsSetting;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Transactional entry for the per-type lookup: both keys are boxed and passed to the advice
	 * with ajc$tjp_98.
	 */
	static final MarsSetting getMarsSetting_aroundBody262(MarsIFImpl self, int companyKey, int issueTypeKey,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureState = new Object[4];
		closureState[0] = self;
		closureState[1] = Conversions.intObject(companyKey);
		closureState[2] = Conversions.intObject(issueTypeKey);
		closureState[3] = point;
		return (MarsSetting) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure261(closureState), ajc$tjp_98);
	}

	/**
	 * Direct pass-through to target.genMarsKey, returning its int unchanged.
	 */
	static final int genMarsKey_aroundBody264(MarsIFImpl self, MarsIFImpl target, JoinPoint point) {
		return target.genMarsKey();
	}

	/**
	 * Direct pass-through to target.createIssuePriorityByIssueTypeKey with all five arguments in
	 * order.
	 */
	static final int createIssuePriorityByIssueTypeKey_aroundBody266(MarsIFImpl self, MarsIFImpl target, int companyKey,
			int issueTypeKey, String name, String description, String isArchivedFlag, JoinPoint point) {
		return target.createIssuePriorityByIssueTypeKey(companyKey, issueTypeKey, name, description, isArchivedFlag);
	}

	/**
	 * Direct pass-through to target.createIssueStateDef with all six arguments in order.
	 */
	static final int createIssueStateDef_aroundBody268(MarsIFImpl self, MarsIFImpl target, int companyKey,
			int issueTypeKey, String stateName, String description, String isFinishFlag, String isTerminateFlag,
			JoinPoint point) {
		return target.createIssueStateDef(companyKey, issueTypeKey, stateName, description, isFinishFlag, isTerminateFlag);
	}

}
