package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private StateDaoIF StateDao;

	@Autowired
	private ToDoDaoIF ToDoDao;

	@Autowired
	private GenKey genKey;

	@Autowired
	private NotifierIF notifierIF;

	@Autowired
	private UserIF userIF = null;

	private static JoinPoint.StaticPart ajc$tjp_105;
	private static JoinPoint.StaticPart ajc$tjp_106;
	private static JoinPoint.StaticPart ajc$tjp_107;
	private static JoinPoint.StaticPart ajc$tjp_108;
	private static JoinPoint.StaticPart ajc$tjp_109;
	private static JoinPoint.StaticPart ajc$tjp_110;
	private static JoinPoint.StaticPart ajc$tjp_111;
	private static JoinPoint.StaticPart ajc$tjp_112;

	static final void revokeProcess_aroundBody348(TaskFlowIFImpl ajc$this, Company company, User user,
			int projObjKey, int objType, int objKey, int countersignFlag, String processList,
			JoinPoint ajc$thisJoinPoint) {
		// This runs the method body inside Spring's AnnotationTransactionAspect around advice.
		// Arguments travel in an Object[] closure, with ints boxed through Conversions.intObject.
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure347(
						new Object[] { ajc$this, company, user, Conversions.intObject(projObjKey),
								Conversions.intObject(objType), Conversions.intObject(objKey),
								Conversions.intObject(countersignFlag), processList, ajc$thisJoinPoint }),
				ajc$tjp_105);
	}

	static final StateEmailRuleSetting createStateEmailRuleSetting_aroundBody350(TaskFlowIFImpl ajc$this,
			StateEmailRuleSetting stateEmailRuleSetting, JoinPoint ajc$thisJoinPoint) {
		int ruleObjKey = ajc$this.genKey.genKey("state_email_rule_obj_key");
		stateEmailRuleSetting.setRuleObjKey(ruleObjKey);
		ajc$this.StateDao.createStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	/**
	 * This is the transactional entry point. The key is generated and the setting saved within the
	 * same around advice.
	 */
	static final StateEmailRuleSetting createStateEmailRuleSetting_aroundBody352(TaskFlowIFImpl ajc$this,
			StateEmailRuleSetting stateEmailRuleSetting, JoinPoint ajc$thisJoinPoint) {
		return (StateEmailRuleSetting) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure351(new Object[] { ajc$this, stateEmailRuleSetting,
						ajc$thisJoinPoint }),
				ajc$tjp_106);
	}

	/**
	 * The setting is passed to the DAO and returned as the same object.
	 */
	static final StateEmailRuleSetting updateStateEmailRuleSetting_aroundBody354(TaskFlowIFImpl ajc$this,
			StateEmailRuleSetting stateEmailRuleSetting, JoinPoint ajc$thisJoinPoint) {
		ajc$this.StateDao.updateStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	static final StateEmailRuleSetting updateStateEmailRuleSetting_aroundBody356(TaskFlowIFImpl ajc$this,
			StateEmailRuleSetting stateEmailRuleSetting, JoinPoint ajc$thisJoinPoint) {
		return (StateEmailRuleSetting) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure355(new Object[] { ajc$this, stateEmailRuleSetting,
						ajc$thisJoinPoint }),
				ajc$tjp_107);
	}

	static final void deleteStateEmailRuleSetting_aroundBody358(TaskFlowIFImpl ajc$this, int ruleObjKey,
			JoinPoint ajc$thisJoinPoint) {
		ajc$this.StateDao.deleteStateEmailRuleSettingByRuleObjKey(ruleObjKey);
	}

	static final void deleteStateEmailRuleSetting_aroundBody360(TaskFlowIFImpl ajc$this, int ruleObjKey,
			JoinPoint ajc$thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure359(
						new Object[] { ajc$this, Conversions.intObject(ruleObjKey), ajc$thisJoinPoint }),
				ajc$tjp_108);
	}

	static final void deleteStateEmailRuleSettingByStateKey_aroundBody362(TaskFlowIFImpl ajc$this, int stateKey,
			JoinPoint ajc$thisJoinPoint) {
		ajc$this.StateDao.deleteStateEmailRuleSettingByStateKey(stateKey);
	}

	static final void deleteStateEmailRuleSettingByStateKey_aroundBody364(TaskFlowIFImpl ajc$this, int stateKey,
			JoinPoint ajc$thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure363(
						new Object[] { ajc$this, Conversions.intObject(stateKey), ajc$thisJoinPoint }),
				ajc$tjp_109);
	}

	static final List createStateInstanceEmailRules_aroundBody366(TaskFlowIFImpl ajc$this, Company company,
			User user, StateInstance stateInstance, int objKey, int udaSet, int projObjKey, Date currentTime,
			JoinPoint ajc$thisJoinPoint) {
		try {
			List<StateInstanceEmailRule> rules = new ArrayList<StateInstanceEmailRule>();
			// A state instance with no positive due gets no rules and no alarms. The list is
			// returned empty and nothing is read or written.
			if (stateInstance.getDue() <= 0) {
				ajc$this.logger.info("state instance does not have due, no alarm created");
				return rules;
			}
			List<StateEmailRuleSetting> settings = ajc$this.StateDao.loadStateEmailRuleSettingsByStateKey(
					stateInstance.getStateKey());
			for (StateEmailRuleSetting setting : settings) {
				StateInstanceEmailRule rule = new StateInstanceEmailRule();
				// Instance rules draw their keys from the same "state_email_rule_obj_key" sequence
				// as rule settings.
				int ruleObjKey = ajc$this.genKey.genKey("state_email_rule_obj_key");
				rule.setRuleObjKey(ruleObjKey);
				rule.setStateInstanceKey(stateInstance.getStateInstanceKey());
				rule.setObjKey(objKey);
				rule.setUdaSet(udaSet);
				rule.setProjObjKey(projObjKey);
				rule.setExecutedBy(user.getUserKey());
				Calendar c = Calendar.getInstance();
				c.setTime(currentTime);
				// Field 11 is Calendar.HOUR_OF_DAY, so the whole sum is in hours from currentTime.
				// For example, due 48, beforeOrAfter -1 and emailTimeDiff 4 give 48 + (-1 * 4) =
				// 44 hours later; beforeOrAfter 1 gives 52.
				c.add(11,
						stateInstance.getDue() + (setting.getBeforeOrAfter() * setting.getEmailTimeDiff()));
				ajc$this.logger.info("state instance notification alarm will be sent at: {}", c.getTime());
				rule.setTimeToSend(new Timestamp(c.getTimeInMillis()));
				rule.setRepeatEveryNDay(setting.getRepeatEveryNDay());
				// A null or blank subject falls back to a localized default taken from the acting
				// user's resource bundle.
				if (setting.getSubject() == null || setting.getSubject().trim().isEmpty()) {
					CtuResourceBundle rb = user.getResourceBundle();
					rule.setSubject(rb.getString("wm.label.process_state_instance_notification_default_subject"));
				} else {
					rule.setSubject(setting.getSubject());
				}
				ajc$this.logger.info("subject: {}", rule.getSubject());
				List<String> userIds = new ArrayList<String>();
				if (setting.sendToProcessStarter()) {
					ajc$this.logger.info("send to process starter");
					List<TaskflowLog> logs = ajc$this.StateDao.loadTaskflowLogs(
							company.getCompanyKey(),
							stateInstance.getProcessInstanceKey());
					if (logs.size() > 0) {
						// The executor of the last entry, in the order the DAO returns them, is
						// taken as the process starter. If there are no log entries, no starter is
						// added.
						String processStarterId = ((TaskflowLog) logs.get(logs.size() - 1)).getExecutedByID();
						userIds.add(processStarterId);
					}
				}
				if (setting.sendToProcessExecutor()) {
					ajc$this.logger.info("send to todo owner");
					int objType = AppUtil.convertUdaSetToObjType(udaSet);
					List<String> todoOwnerIds = ajc$this.ToDoDao.loadToDoOwnerIds(company.getCompanyKey(), objKey,
							objType);
					userIds.addAll(todoOwnerIds);
				}
				if (setting.sendToSupervisorOfProcessExecutor()) {
					ajc$this.logger.info("send to todo owner's superviser");
					List<Integer> todoOwnerKeys = ajc$this.ToDoDao.loadToDoOwnerKeys(company.getCompanyKey(), objKey);
					for (int todoOwnerKey : todoOwnerKeys) {
						User owner = ajc$this.userIF.getUserByUserKey(company, todoOwnerKey);
						for (int supervisorKey : owner.getImmediateSupervisorKeys()) {
							UserBrief userBrief = ajc$this.userIF.getUserBrief(company.getCompanyKey(),
									supervisorKey);
							userIds.add(userBrief.getUserID());
						}
					}
				}
				rule.setEmailToUserId(String.join(",", userIds));
				ajc$this.logger.info("found users to mail to: {}", rule.getEmailToUserId());
				rule.setExtraEmailTo(setting.getExtraEmailTo());
				ajc$this.logger.info("extra mail to: {}", rule.getExtraEmailTo());
				rule.setPushNotificationFlag(setting.getPushNotificationFlag());
				rule.setPushNotificationKeys(setting.getPushNotificationKeys());
				rule.setPushNotificationNames(setting.getPushNotificationNames());
				rule.setEmailFlag(setting.getEmailFlag());
				ajc$this.logger.info("push notification to -> {} {}", setting.getPushNotificationKeys(),
						setting.getPushNotificationNames());
				ajc$this.logger.info("create instance mail rule");
				ajc$this.StateDao.createStateInstanceEmailRule(rule);
				ajc$this.logger.info("create alarm in db");
				// The alarm is stored and then scheduled under the rule's key. The same type value
				// 10 is used when alarms are rescheduled and deleted, so the values must stay
				// equal.
				ajc$this.notifierIF.createAlarmInDB(company.getCompanyKey(), 10, rule.getRuleObjKey());
				ajc$this.logger.info("adding alarm schedule...");
				ajc$this.notifierIF.addAlarm(company, 10, rule.getRuleObjKey(), 0);
				rules.add(rule);
			}
			return rules;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	static final List createStateInstanceEmailRules_aroundBody368(TaskFlowIFImpl ajc$this, Company company,
			User user, StateInstance stateInstance, int objKey, int udaSet, int projObjKey, Date currentTime,
			JoinPoint ajc$thisJoinPoint) {
		// The list built by the method body is returned through the transaction advice as a raw
		// List.
		return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure367(new Object[] { ajc$this, company, user, stateInstance,
						Conversions.intObject(objKey), Conversions.intObject(udaSet),
						Conversions.intObject(projObjKey), currentTime, ajc$thisJoinPoint }),
				ajc$tjp_110);
	}

	static final void computeNextStateInstanceEmailRule_aroundBody370(TaskFlowIFImpl ajc$this, Company company,
			StateInstanceEmailRule rule, JoinPoint ajc$thisJoinPoint) {
		try {
			ajc$this.logger.info("remove original rule...");
			// The stored rule is deleted first and then re-created under the same ruleObjKey. A
			// rule with repeatEveryNDay of zero or less is deleted and not replaced.
			ajc$this.StateDao.deleteStateInstanceEmailRuleByRuleObjKey(rule.getRuleObjKey());
			if (rule.getRepeatEveryNDay() > 0) {
				Calendar c = Calendar.getInstance();
				c.setTime(rule.getTimeToSend());
				long currentTime = System.currentTimeMillis();
				long minuteMillis = 60000;
				// advance by whole repeat periods until at least one minute after now
				for (int i = 0; i < 1000 && c.getTimeInMillis() - 60000 < currentTime; i++) {
					c.add(5, rule.getRepeatEveryNDay());
				}
				rule.setTimeToSend(new Timestamp(c.getTimeInMillis()));
				ajc$this.logger.info("next time to send alarm {}: {}", Integer.valueOf(rule.getRuleObjKey()),
						rule.getTimeToSend());
				ajc$this.StateDao.createStateInstanceEmailRule(rule);
				ajc$this.logger.info("create alarm in db");
				ajc$this.notifierIF.createAlarmInDB(company.getCompanyKey(), 10, rule.getRuleObjKey());
				ajc$this.logger.info("adding alarm to schedule...");
				ajc$this.notifierIF.addAlarm(company, 10, rule.getRuleObjKey(), 0);
			}
		} catch (Exception e) {
			ajc$this.logger.error("fail to compute next state instance email rule: ", e);
		}
	}

	static final void computeNextStateInstanceEmailRule_aroundBody372(TaskFlowIFImpl ajc$this,
			Company company, StateInstanceEmailRule rule, JoinPoint ajc$thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure371(new Object[] { ajc$this, company, rule,
						ajc$thisJoinPoint }),
				ajc$tjp_111);
	}

	static final void deleteStateInstanceEmailRules_aroundBody374(TaskFlowIFImpl ajc$this,
			StateInstance stateInstance, JoinPoint ajc$thisJoinPoint) {
		try {
			// A null state instance is ignored and nothing is deleted.
			if (stateInstance == null) {
				return;
			}
			ajc$this.logger.info("delete state instance email rule: {}",
					Integer.valueOf(stateInstance.getStateInstanceKey()));
			// Each rule's alarm is removed before the rules themselves are deleted by state
			// instance key.
			for (StateInstanceEmailRule rule : ajc$this.StateDao.loadStateInstanceEmailRuleByStateInstanceKey(
					stateInstance.getStateInstanceKey())) {
				ajc$this.notifierIF.deleteAlarmFromDB(10, rule.getRuleObjKey());
			}
			ajc$this.StateDao.deleteStateInstanceEmailRuleByStateInstanceKey(
					stateInstance.getStateInstanceKey());
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	static final void deleteStateInstanceEmailRules_aroundBody376(TaskFlowIFImpl ajc$this,
			StateInstance stateInstance, JoinPoint ajc$thisJoinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				ajc$this,
				new TaskFlowIFImpl$AjcClosure375(
						new Object[] { ajc$this, stateInstance, ajc$thisJoinPoint }),
				ajc$tjp_112);
	}

	/**
	 * The call goes to the given target instance with the arguments passed on unchanged.
	 */
	static final void deleteToDo_aroundBody378(TaskFlowIFImpl ajc$this, TaskFlowIFImpl target, int projObjKey,
			int toDoType, int objKey, int objType, int companyKey, List toDoList, JoinPoint ajc$thisJoinPoint) {
		target.deleteToDo(projObjKey, toDoType, objKey, objType, companyKey, toDoList);
	}
}
