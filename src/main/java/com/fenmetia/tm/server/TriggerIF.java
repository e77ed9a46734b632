/*
 * Declares, as an extension of IFServer, the server operations over triggers, rules, conditions,
 * task-notification records, trigger logs and external services described by WSDL. It holds no
 * state and no code, so all behaviour lies with its implementations. Many methods are keyed by
 * plain integer ids, such as a company, project, rule or trigger id, or a serverId. The
 * form-driven methods take a FormSetting and, where they declare it, report bad input through
 * ValidationException. Several methods come as overloads that differ by one added argument, such
 * as a User, a udaSetId, a processId or a selectedUDA.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskNotificationRecord;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.WsdlDescription;
import com.fenmetia.tm.server.file.UploadedFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server interface for triggers, rules and external services.
 */
public interface TriggerIF extends IFServer
{
	/**
	 * loadTaskNotification and loadCondition take both a company id and a project id. getTrigger
	 * takes only a company id beside the trigger id.
	 */
	TaskNotification loadTaskNotification(int companyId, int projectId, int ruleId);
	public TaskNotificationRecord getTaskNotificationRecord(Company company, Rule rule, int emailListId);
	void updateTaskNotificationRecord(TaskNotificationRecord record);
	/**
	 * Takes bare ids, while getTaskNotificationRecord takes whole Company and Rule objects plus an
	 * email-list id.
	 */
	void clearTaskNotificationRecordNotNoticedAt(int companyId, int ruleId);
	Condition loadCondition(int companyId, int projectId, int conditionId);
	List<Trigger> loadWsTriggerList(int companyId, int projectId);
	Trigger getTrigger(int companyId, int triggerId);

	void sendEmailNotificationByDueDayWholeSys();

	/**
	 * This overload has no User argument. The list overload pairs a list of earlier items with a
	 * list of new ones, both bounded by UdaEnabled, and all three overloads declare
	 * ServerException.
	 */
	void passTriggers(UdaEnabled pastItem, UdaEnabled _item, int serverId, Project project) throws ServerException;

	public void passTriggers(List<? extends UdaEnabled> pastList, List<? extends UdaEnabled> newList, int serverId, Project project, User user) throws ServerException;
	public void passTriggers(UdaEnabled newItem,
							 UdaEnabled _item,
							 int serverId,
							 Project project, User user) throws ServerException;

	/**
	 * Has the same parameters as the two-item passTriggers overload that takes a User, plus an
	 * escalate flag.
	 */
	void passIssueRelatedTriggers(UdaEnabled newItem, UdaEnabled _item, int serverId, Project project, User user, boolean escalate) throws ServerException;

	/**
	 * The overloads differ by item type. The TopicBase variant declares ServerException and the
	 * TaskBase variant declares no checked exception, so callers must handle the two differently.
	 */
	void writeBackRetrunValue(int serverId, Project project, TopicBase topic, List<RuleParameter> params, String value) throws ServerException;
	void writeBackRetrunValue(int serverId, Project project, TaskBase task, List<RuleParameter> params, String value);

	/**
	 * Both work sheets are given as ints within one serverId.
	 */
	void moveTask(int serverId, int fromWorkSheetId, int toWorkSheetId) throws ServerException;

	/**
	 * Every value except the two ids is a separate String, including old and new values, workflow
	 * names, a return value, an owner name, hostNd and hostPort, so callers must pass them already
	 * as text.
	 */
	void doRemoteServiceCall(int companyId, int triggerId, String oldValue, String newValue, String oldWorkflowName, String newWorkflowName, String returnValue, String ownerName, String hostNd, String hostPort) throws ServerException;

	void sendEmailNotification(int serverId,
							   Project _project,
							   UdaEnabled _item1,
							   UdaEnabled _item2,
							   Trigger trigger) throws ServerException;

	/**
	 * Takes the same fifteen parameters in the same order as createDueDateTrigger and, like it,
	 * returns an int. It receives a ValidationException argument ve and also declares
	 * ValidationException. requestParams is a raw HashMap, so its key and value types are not
	 * checked at compile time.
	 */
	int createAssignedTaskTrigger(FormSetting formSetting,
												ValidationException ve,
												Project project,
												Company company,
												User user,
												HashMap requestParams,
												String dbName,
												String hostName,
												String port,
												String dbUserName,
												String dbPass,
												String workFlowName,
												String udaDefRefno,
												String keyWorkFlow,
												int ruleId) throws ServerException, ValidationException;

	int createDueDateTrigger(FormSetting formSetting,
											   ValidationException ve,
											   Project project,
											   Company company,
											   User user,
											   HashMap requestParams,
											   String dbName,
											   String hostName,
											   String port,
											   String dbUserName,
											   String dbPass,
											   String workFlowName,
											   String udaDefRefno,
											   String keyWorkFlow,
											   int ruleId) throws ServerException, ValidationException;

	/**
	 * proj_rules is a raw List, so its element type is unchecked, while the result is typed as
	 * Rule.
	 */
	List<Rule> getEmailNotifyRules(List proj_rules);

	HashMap<String, Object> getRuleInfo(Project project, Company company, Rule rule, CtuResourceBundle resources) throws ServerException;

	String getConditionDesc(Project project,
							Company company,
							Condition condition,
							int dataType,
							List groupUdaEnable,
							CtuResourceBundle resources) throws ServerException;

	/**
	 * Repeats the overload above with a trailing selectedUDA. groupUdaEnable is a raw List in
	 * both.
	 */
	String getConditionDesc(Project project,
							Company company,
							Condition condition,
							int dataType,
                            List groupUdaEnable,
							CtuResourceBundle resources,
							UdaEnabled selectedUDA) throws ServerException;

	/**
	 * ruleIds is one String, unlike the Integer ruleId of deleteRule. The enable flag and the
	 * doVerify flag are passed separately.
	 */
	void enableRule(Project project, Company company, User user, String ruleIds, boolean enable, boolean doVerify) throws ValidationException, ServerException;

	/**
	 * Takes a ProjectBase rather than a Project. Because ruleId is a boxed Integer, a null id can
	 * reach the implementation.
	 */
	void deleteRule(ProjectBase project, Integer ruleId, Company company, FormSetting form) throws ValidationException, ServerException;

	void updateDueDateRule(Project project, Company company, User user, FormSetting form) throws ValidationException, ServerException;

	void removeAndCreateAdditionalConditionForDueDate(int ruleId, Project project, Company company, User user, FormSetting form) throws ValidationException, ServerException;

	public void processTriggerMailRepeaters();

	List<Integer> getVisibleUdaSetWithFieldType(Project project, int udaSetId);

	List<Map<String, Object>> getProjectsRuleInfo(Project project, Company company, boolean hasAuthen, boolean onlyPendingRules, CtuResourceBundle resources) throws ServerException;

	HashMap getSingleRuleInfo(int ruleId, Project project, Company company, User user) throws ServerException;

	/**
	 * removeTriggersByWorkflow, removeTriggersByUdaSet, removeTriggersByXXdaDef and
	 * removeTriggersByDisabledState all take the doVerify and disabledOnly flags. Only the first
	 * two declare ServerException alone.
	 */
	void removeTriggersByWorkflow(int workflowId, Project project, Company company, User user, boolean doVerify, boolean disabledOnly) throws ServerException;

	void removeTriggersByUdaSet(int udaSetId, Project project, Company company, User user,	boolean doVerify, boolean disabledOnly) throws ServerException;

	/**
	 * Adds a companyId beside the Company object and a removeAll flag, and also declares
	 * ValidationException.
	 */
	void removeTriggersByXXdaDef(int companyId, int udaRefno, Project project, Company company, boolean doVerify, boolean disabledOnly, boolean removeAll) throws ServerException, ValidationException;

	List<Integer> getUdaRefnosInConditions(Project project, Company company, User user, int udaSetId) throws ServerException;

	/**
	 * Takes one project id for both a source and a target company id, and returns a list of
	 * Integer.
	 */
	List<Integer> cloneTriggers(int fromCompanyId, int toCompanyId, int projectId);

	boolean validRepeatRuleName(ValidationException ve, CtuResourceBundle resources, FormSetting form, String projectKey, int companyId, int ruleId) throws ServerException;

	/**
	 * Adds two id lists, eidList and triggerIds, to the usual workflow id and flags.
	 */
	void removeTriggersByDisabledState(int workflowId, Project project, Company company, User user, boolean doVerify, boolean disabledOnly, List<Integer> eidList, List<Integer> triggerIds) throws ServerException, ValidationException;

	/**
	 * archiveTrigger, enableTrigger and disableTrigger address a trigger by its id alone.
	 * enableProjTrigger and enableWorkSheetTrigger add a projectId or an ownerKey. None of the
	 * five declares a checked exception.
	 */
	void archiveTrigger(int triggerId);
	void enableTrigger(int triggerId);
	void enableProjTrigger(int triggerId, int projectId);
	void enableWorkSheetTrigger(int triggerId, int ownerKey);
	void disableTrigger(int triggerId);

	/**
	 * Turns an UploadedFile into a WsdlDescription. That description is the argument type of
	 * getParametersFromWsdl and loadNamespaceFromScheme, and the String namespaces from the latter
	 * match the targetNamespace parameter of the former.
	 */
	WsdlDescription readWsdl4Trigger20(UploadedFile file, User user) throws ValidationException, ServerException;
	void checkCondition(Company company, FormSetting form) throws ValidationException;

	/**
	 * Takes a ProjectPath rather than a Project, as createWsTrigger and getBackTrigger do.
	 */
	void updateWsTrigger(Company company, ProjectPath projectPath, FormSetting form);

	List<ExternalServiceParam> getParametersFromWsdl(WsdlDescription wsdl, String targetNamespace);
	Trigger getBackTrigger(ProjectPath projectPath, FormSetting form);
	ExternalService getBackSystemTrigger(Company company, FormSetting form);

	ExternalService getSettedSystemService(Company company, FormSetting form);

	List<RuleParameter> loadSystemRuleParam(int serverId, int ruleId);

	List<String> loadNamespaceFromScheme(WsdlDescription wsdl);

	/**
	 * Looks up one service by serverId and refno and declares ServerException.
	 * loadExternalServices for the same serverId declares none.
	 */
	ExternalService getExternalService(int serverId, int refno) throws ServerException;

	List<ExternalService> loadExternalServices(int serverId);
	Map<Integer, ExternalService> loadExternalServicesMap(int serverId) throws ServerException;
	Trigger getTriggerFromExternalService(int serverId, int serviceId) throws ServerException;

	/**
	 * createExternalService, updateExternalService, deleteExternalService, enableExternalService
	 * and disableExternalService declare no checked exceptions. The last three address a service
	 * by serverId and refno.
	 */
	void createExternalService(Company company, FormSetting<?> form);

	/** Sets the trigger switch of a project template ("Y" or "N"), as taken from its project. */
	void updateTriggerSwitch2ProjEnabled(Company company, int templateKey, String flag);

	void createWsTrigger(Company company, ProjectPath projectPath, FormSetting form) throws ServerException;

	void updateExternalService(Company company, FormSetting form);

	void deleteExternalService(int serverId, int refno);

	void enableExternalService(int serverId, int refno);

	void disableExternalService(int serverId, int refno);

	List<ExternalServiceParam> loadExternalServiceParams(int serverId, int refno) throws ServerException;

	/**
	 * haveAvailableExternalServices and loadAvailableExternalServices are keyed by the same
	 * companyId and projectId pair.
	 */
	boolean haveAvailableExternalServices(int companyId, int projectId);

	List<ExternalService> loadAvailableExternalServices(int companyId, int projectId);

	/**
	 * Takes a list of ExternalService, the element type that loadAvailableExternalServices
	 * returns, with a companyId, and returns a String-to-String map.
	 */
	Map<String, String> loadProjKeyAndName(int companyId, List<ExternalService> services);

	List<Condition> getDefaultConditions(int port, String webSheetName);

	List<Condition> changeEditConditions(List<Condition> conditions, int delivered);

	/**
	 * getRuleFromFormSetting, getConditionsFromFormSetting and getRuleParameterFromFormSetting
	 * each read one kind of object from a FormSetting and declare no checked exceptions.
	 */
	Rule getRuleFromFormSetting(FormSetting form);

	List<Condition> getConditionsFromFormSetting(FormSetting form);

	List<Trigger> loadTriggerList(int companyId, int projectId);

	List<RuleParameter> getDefaultRuleParameters(Trigger trigger);

	List<RuleParameter> getRuleParameterFromFormSetting(FormSetting form);

	/**
	 * Each of the getUdaDef4WsTrigger and getProcess4WsTrigger pairs has a narrower overload with
	 * one extra id, a udaSetId or a processId.
	 */
	List<UdaDef> getUdaDef4WsTrigger(Project project);
	List<UdaDef> getUdaDef4WsTrigger(Project project, int udaSetId);

	List<ProjProcess> getProcess4WsTrigger(Company company, Project project);
	List<ProjProcess> getProcess4WsTrigger(Company company, Project project, int processId);

	/**
	 * One variant takes IssueType and the other takes WorkSheetIssueType, and both return
	 * IssueStateDef.
	 */
	List<IssueStateDef> getIssueStatus4WsTrigger(Company company, List<IssueType> issueTypes);
	List<IssueStateDef> getIssueStatus4WsTriggerByWorkSheet(Company company, List<WorkSheetIssueType> issueTypes);

	List<RuleParameter> loadRuleParams(int serverId, int ruleId);

	/**
	 * The log row is keyed by company, process and rule ids with a String returnValue, while
	 * loadTriggerLogs reads logs by ruleId alone.
	 */
	void createTriggerLog(int companyId, int processId, int ruleId, String returnValue);

	List<TriggerLog> loadTriggerLogs(int ruleId);

}
