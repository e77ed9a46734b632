/*
 * Declares the persistence operations for trigger rules and their conditions, parameters, trigger
 * mails, mail repeaters and task notifications, plus trigger logs and external services with their
 * parameters and security tokens. Most methods take the company key first, but several put it last
 * or omit it. Every key is a plain int, so the compiler cannot catch swapped arguments. Every
 * create method returns void, so a caller gets no generated key back and passes keys such as
 * ruleKey or conditionKey in itself. TriggerMQDao and TriggerOQDao, which extend TriggerDao, each
 * override createTriggerLog with their own timestamp SQL.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.TriggerMailRepeater;

import java.util.List;

public interface TriggerDaoIF {
	/**
	 * This overload also takes the company key, while the next one looks a rule up by its rule key
	 * alone.
	 */
	Rule loadRule(int companyKey, int ruleKey);
	Rule loadRule(int ruleKey);
	Condition loadCondition(int companyKey, int conditionKey);
	TriggerMail loadTriggerMail(int companyKey, int ruleKey, int triggerMailKey);
	TaskNotification loadTaskNotification(int companyKey, int ruleKey, int taskNotificationKey);
	List<Integer> loadNotifiedObjKeys(int companyKey, int ruleKey, int taskNotificationKey, int objKey);
	List<Rule> loadTriggerRules(int companyKey);
	List<Condition> loadTriggerConditions(int ruleKey);
	/**
	 * Finds conditions by a UDA definition key and value; the next method does the same with an
	 * SDA definition key and topic key value.
	 */
	List<Condition> loadConditionsByUda(int companyKey, int udaDefKey, int udaVal);
	List<Condition> loadConditionsBySda(int companyKey, int sdaDefKey, int topicKeyVal);
	List<RuleParameter> loadRuleParameters(int companyKey, int ruleKey);
	List<TriggerMailRepeater> loadAllTriggerMailRepeaters(int companyKey);
	ExternalService loadExternalService(int companyKey, int extServKey);
	List<ExternalService> loadExternalServices(int companyKey);
	List<TriggerLog> loadTriggerLogs(int companyKey);
	/**
	 * Argument order here is processKey then companyKey, the reverse of loadExternalService, and
	 * both are int, so a swap still compiles.
	 */
	ExternalService loadProcessExternalService(int processKey, int companyKey);
	/**
	 * The company key comes last here as well, after the process and external service keys.
	 */
	String loadProcessExternalServiceSecurityToken(int processKey, int extServKey, int companyKey);
	boolean isCurrentProcessExternal(int processKey, int companyKey);

	void createTriggerMailRepeater(int companyKey,
								   int ruleKey,
								   int triggerMailKey,
								   int objKey,
								   int repeatInterval,
								   int repeatIntervalUnit,
								   String repeatSubject,
								   int repeatAction,
								   int repeatCount);
	void createTaskNotification(int companyKey, 
								int taskNotificationKey, 
								int prjObjKey,
								int objKey,
								int ruleKey,
								String name,
								String description,
								String emails);
	/**
	 * objKeys is a single int, so each call records one object key.
	 */
	void createTaskNotificationRecord(int companyKey, int ruleKey, int taskNotificationKey,
			int prjObjKey, int objKeys);
	void createTriggerRule(int companyKey, int ruleKey, String ruleName, String description,
	        String conditionMatchPattern, String ruleType,
	        String execCondition, String execActionType, String execActionParam, 
	        String operation,
	        int udaDefKey, int executorKey, int stateKey, int currentStateKey, int lastStateKey,
	        String creatorId, String modifierId);
	void createTriggerCondition(int companyKey, int ruleKey, int conditionKey,
			int udaDefKey, int sdaDefKey, int numPrev,
			String conditionType, String objType, String operator, String value);
	void createRuleParameter(int companyKey, int ruleKey, int paramKey,
			int paramType, int udaValKey,
	        String paramValue);
	void createTriggerMail(int companyKey, int triggerMailKey,
			int ruleKey, int objKey, int receiverKey,
			String emailType, String emailAddr,
			String mailDispSeqNo, String addDispFlag,
			String addDispFormat, String remDispFlag,
			String commDispFlag, String commDispFormat,
	        String armsFlag);
	/**
	 * Both shown implementations write the last argument into the trigger_log action column and
	 * stamp triggered_at from the database clock, so no time is passed in.
	 */
	void createTriggerLog(int triggerLogKey,
			int companyKey, int objKey, int triggeredBy, String notes);
	void createExternalService(int companyKey, 
							   int externalServiceKey, 
							   String name, 
							   String serviceType, 
							   String description,
							   String activeFlag,
							   String restApiUrl,
							   String qdcApiUrl,
							   String soapApiUrl,
							   String defaultAuthKey,
							   String authKeyFileName,
							   String apiUserId,
							   String apiPassword,
							   int authType,
							   String authHeader,
							   String authParam,
							   String userId) ;
	/**
	 * Unlike createExternalService this takes no serviceType or activeFlag, so those two values
	 * cannot be changed through this method.
	 */
	void updateExternalService(int companyKey,
	               int externalServiceKey,
	               String name,
	               String description,
	               String restApiUrl,
	               String qdcApiUrl,
	               String soapApiUrl,
	               String defaultAuthKey,
	               String authKeyFileName,
	               String apiUserId,
	               String apiPassword,
	               int authType,
	               String authHeader,
	               String authParam,
	               String userId) ;
	void enableRule(int ruleKey);
	void disableRule(int ruleKey);
	/** Writes the rule's enabled and archived flags back to its row. */
	void updateRule(Rule rule);

	void deleteRule(int ruleKey);
	void deleteCondition(int ruleKey, int conditionKey);
	/**
	 * Overload that takes only the condition key, with no rule key to narrow the delete.
	 */
	void deleteCondition(int conditionKey);
	void deleteRuleParameter(int ruleKey, int ruleParamKey);
	/**
	 * Narrows by object key as well; the overload below takes only the rule key.
	 */
	void deleteTriggerMailRepeater(int ruleKey, int objKey);
    void updateMailRepeaterLastAppliedAt(int triggerMailKey, int iterator, int sequenceNo);
	void deleteTriggerMailRepeater(int ruleKey);
	void updateTriggerMailRepeater(int companyKey, int ruleKey, int repeatTimes, String repeatSubject);
	/**
	 * Leaves out ruleKey, objKey, receiverKey and emailType, so those values cannot be changed
	 * through this method.
	 */
	void updateTriggerMail(int companyKey, int triggerMailKey,
			String emailAddr,
			String mailDispSeqNo, String addDispFlag,
			String addDispFormat, String remDispFlag,
			String commDispFlag, String commDispFormat,
			String armsFlag);
	/**
	 * Takes only the name, description and emails, so the project, object and rule keys given to
	 * createTaskNotification cannot be changed here.
	 */
	void updateTaskNotification(int companyKey,
            int taskNotificationKey, 
            String name,
            String description,
            String emails);
	void deleteTaskNotificationRecord(int taskNotificationKey);
	void deleteTaskNotificationRecordNotNoticedAt(int taskNotificationKey, int taskKey);
	void createExternalServiceParam(int companyKey,
							   int externalServiceKey,
							   int externalServiceParamKey,
							   String paramName,
							   int paramType,
							   String paramValue);
	void updateExternalServiceParam(int companyKey,
			   int externalServiceKey,
			   int externalServiceParamKey,
			   String paramName,
			   int paramType,
			   String paramValue);
	/**
	 * Changes only the name, leaving description and emails as they are.
	 */
	void renameTaskNotificationRule(int companyKey, int taskNotificationKey, String name);
	void deleteExternalService(int companyKey, int externalServiceKey);
	void enableExternalService(int companyKey, int externalServiceKey);
	void disableExternalService(int companyKey, int externalServiceKey);
	/**
	 * Takes only the parameter's own key, with no company or service key.
	 */
	void deleteExternalServiceParam(int externalServiceParamKey);
	List<ExternalServiceParam> loadExternalServiceParameters(int externalServiceKey);
	/**
	 * Takes exactly the same parameters, in the same order, as createTriggerRule, including
	 * creatorId.
	 */
	void updateTriggerRule(int companyKey, int ruleKey, String ruleName, String description,
			String conditionMatchPattern, String ruleType,
	        String execCondition, String execActionType, String execActionParam, 
	        String operation,
	        int udaDefKey, int executorKey, int stateKey, int currentStateKey, int lastStateKey,
	        String creatorId, String modifierId);
	int bindExternalService(int companyKey, int processKey, int extServKey, String externalAppSecurityToken);
	/**
	 * The company key again comes last, after the external service key.
	 */
	List<String> loadOriginalSecurityToken(int extServKey, int companyKey);
	int updateSecurityToken(int oldExtServKey, int newExtServKey, String externalAppSecurityToken);
}
