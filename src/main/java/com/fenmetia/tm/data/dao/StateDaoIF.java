/*
 * Declares the workflow data-access operations: process categories and definitions, their links to
 * projects, process and state instances, transitions and their conditions, authorization
 * conditions, to-do ownership, taskflow logs, revocation flags, state email rules, counter-signing
 * and signature records. Several definition types have an instance counterpart, such as StateDef
 * with StateInstance and StateTransitionCond with StateTransitionCondInstance. Many create and
 * update methods take long runs of positional int and String arguments, so argument order is where
 * a caller can go wrong without a compile error.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.TaskflowLog;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface StateDaoIF
{
	List<ProcessCategory> loadProcessCategories(int companyKey);

	ProcessCategory loadProcessCategory(int companyKey, int categoryKey);

	/**
	 * Takes no description; within this interface a category description can only be set through
	 * updateProcessCategory.
	 */
	void createProcessCategory(int companyKey, int categoryKey, String categoryName);

	void updateProcessCategory(int companyKey, int categoryKey, String categoryName, String categoryDesc);

	/**
	 * Returns a count rather than a flag, so callers compare it with zero themselves.
	 */
	int countActivatedProcessByCategory(int companyKey, int categoryKey);

	List<ProcessBase> loadProcesses(int companyKey, int categoryKey);

	/**
	 * The keyword is a framework Literal rather than a String.
	 */
	List<ProcessBase> findProcesses(int companyKey, Literal keyword);

	ProcessBase loadProcess(int companyKey, int processKey);

	List<ProjProcess> loadProjProcesses(int companyKey, int projObjKey);

	/**
	 * Overload of the two-argument form with an extra processKey; loadProjProcessesByProcessKey
	 * below takes a processKey but no project key.
	 */
	List<ProjProcess> loadProjProcesses(int companyKey, int projObjKey, int processKey);

	List<ProjProcess> loadProjProcessesByProcessKey(int companyKey, int processKey);

	/**
	 * Six String arguments run in a row from processName to processOwner, so swapping two of them
	 * still compiles.
	 */
	void createProcess(int companyKey, int categoryKey, int processKey, String processName, String processCode, String processDesc, String processRemark, String processStatus, String processOwner);

	/**
	 * Unlike createProcess, takes no status or owner, so those two values are not changed through
	 * this method.
	 */
	void updateProcess(int companyKey, int categoryKey, int processKey, String processName, String processCode, String processDesc, String processRemark);

	ProcessInstanceBase loadProcessInstance(int companyKey, int instanceKey);

	List<ProcessInstanceBase> loadProcessInstanceByObjKey(int companyKey, int objKey);

	/**
	 * Takes the state both as the int processState and as processStateName, two separate arguments
	 * that the caller must keep in agreement.
	 */
	void createProcessInstance(int companyKey, int categoryKey, int processKey, int instanceKey, int processVersion, int processObjKey, String processName, int processState, String processStateName);

	// ProcessState related
	List<StateDef> loadStateDefs(int companyKey, int processKey);

	List<StateInstance> loadStateInstances(int companyKey, int instanceKey);

	StateDef loadStateDef(int companyKey, int processKey, int state);

	StateInstance loadStateInstance(int companyKey, int instanceKey);

	/**
	 * Overload of the two-argument loadStateInstance with an extra state; both return a single
	 * StateInstance.
	 */
	StateInstance loadStateInstance(int companyKey, int instanceKey, int state);

	List<StateTransition> loadStateTransitions(int companyKey, int processKey, int state);

	/**
	 * Has the same parameters as loadStateTransitions; only the method name tells the two apart.
	 */
	List<StateTransition> loadStateTransitionsFromState2(int companyKey, int processKey, int state);

	List<StateTransitionInstance> loadStateTransitionInstances(int companyKey, int instanceKey);

	StateTransitionInstance loadStateTransitionInstance(int companyKey, int scInstanceKey);

	/**
	 * Shares its name with the two-argument form but takes an instanceKey and a state and returns
	 * a List, whereas the two-argument form takes an scInstanceKey and returns a single
	 * StateTransitionInstance.
	 */
	List<StateTransitionInstance> loadStateTransitionInstance(int companyKey, int instanceKey, int state);

	List<TaskflowLog> loadTaskflowLogs(int companyKey, int objKey);

	List<AuthToCondition> loadAuthToConditions(int companyKey, int processKey, int state);

	List<AuthToConditionInstance> loadAuthToConditionInstances(int companyKey, int instanceKey);

	/**
	 * Takes twenty-four positional arguments, ending with the booleans canReject and forceReject.
	 * stateKeyName, taskflowOrdinal, cc, reviewerOrdinal, displayName and flagA appear here, but
	 * updateStateDef has no parameter for any of them.
	 */
	void createStateDef(int companyKey, int processKey, int state, String stateName, String stateDesc, String stateKeyName, int authObjectType, int nextState, String elector, String taskflowOrdinal, String originator, String notifyPerson, String notifyPerson2, String findNormicText, String cc, String reviewerOrdinal, String displayName, String flagA, int permission, int mustMeetTimes, String authEmailContentSetting, int nextNextState, boolean canReject, boolean forceReject);

	/**
	 * Takes twenty-five positional arguments and is keyed by issueKey rather than an instance key.
	 * It carries both cc and instCC and both camc and instCAMC, adjacent String pairs that are
	 * easy to transpose.
	 */
	void createStateInstance(int companyKey, int issueKey, int processKey, int state, int oid, String instElector, String stateName, String stateCode, int stateType, int seq, String instOriginator, String instNotifyPerson, String instNotifyPerson2, String groupRow, String posRow, String defaultPrincipal, String cc, String instCC, String camc, String instCAMC, int stateStatus, int permission, String remark, String instFindNormicText, String init);

	/**
	 * Adds camc, attempRule, moc and checkTeam, which createStateDef does not take. The parameter
	 * names mix snake_case and camelCase, but only their position decides which value goes where.
	 */
	void updateStateDef(int companyKey, int processKey, int state, String state_name, String state_desc, int auth_object_type, int next_state, String authElector, String authOriginator, String authNotifyPerson, String authNotifyPerson2, String camc, String attempRule, String moc, String checkTeam, String findNormicText, int permission, int mustMeetTimes, String authEmailSetting, int nextNextState, boolean canReject, boolean forceReject);

	void updateStateInstanceElectors(int companyKey, int stateObjKey, int principalKey);

	/**
	 * Takes principalKey as a String and returns an int, while updateStateInstanceElectors takes
	 * an int principalKey and returns nothing.
	 */
	int updateStateInstanceDisplayName(int companyKey, int stateKey, String principalKey);

	int updateStateInstanceFlag(int companyKey, int stateKey, String flag_a, String flag_b);

	int updateStateInstancePermission(int companyKey, int stateKey, int permission);

	// Map project with process workflow
	void createProjProcess(int companyKey, int projObjKey, int processKey, int version, String memo, String icreDate);

	void deleteProjProcess(int companyKey, int projObjKey, int processKey);

	// state attribute
	void updateStateAttributes(int companyKey, String elector, String taskflowOrdinal, String originator, String notifyPerson, String notifyPerson2);

	void createStateTransition(int companyKey, int processKey, int state, int optionNo, int stateTo, String skip, String transitionRemark);

	/**
	 * Instance form of createStateTransition: it adds scInstanceKey and names the target toState
	 * instead of stateTo, in the same position after optionNo.
	 */
	void createStateTransitionInstance(int companyKey, int processKey, int scInstanceKey, int state, int optionNo, int toState, String skip, String transitionRemark);

	/**
	 * Takes no optionNo, so this signature cannot single out one option of the state.
	 */
	void deleteSpecificStateTransition(int companyKey, int processKey, int state);

	void deleteStateDef(int companyKey, int processKey, int state);

	void createTodoOwnerMapping(int empeCompanyKey, int empeToDoObjKey, int userObjKey, String userType);

	void createTaskflowLog(int companyKey, int objKey, int processKey, int state1, int state2, int state3);

	void deleteTodoOwnerMapping(int empeCompanyKey, int empeToDoObjKey);

	void deleteTodoOwnerMappingByOwnerKey(int empeCompanyKey, int empeToDoObjKey, int userObjKey);

	/**
	 * Has the same signature as createTodoOwnerMapping; only the name selects which write runs.
	 */
	void createTodoOwner(int empeCompanyKey, int empeToDoObjKey, int userObjKey, String userType);

	void deleteTodoOwner(int empeCompanyKey, int empeToDoObjKey, int userObjKey);

	int createAuthToCondition(int companyKey, int processKey, int processState, int todoObjKey, String authEmailSetting, int attachmentStateKey, String cmcSetting, int preStateKey, String lbCollection);

	/**
	 * authEmailCond and auth_email_cond are separate String arguments, fourth and ninth, and are
	 * easy to mix up.
	 */
	int createAuthToConditionInstance(int companyKey, int processKey, int processInstKey, String authEmailCond, int issueKey, String milesONReviewTeam, int schUpdateDays, String milesONCondition, String auth_email_cond, int smsState, String assoModuleObjKeys, int deliverableObjKey);

	void deleteAuthToConditions(int companyKey, int processKey, int processState);

	// for Transition Condition
	List<StateTransitionCond> loadStateTransitionCond(int companyKey, int processKey, int state);

	List<StateTransitionCond> loadStateTransitionCondFromState2(int companyKey, int processKey, int state);

	void createStateTransitionCond(int companyKey, int processKey, int state, int optionNo, String optionName, int stateFrom, int conditionObj, String conditionType, String conditionName, String nv, int statePermission, String nativeQuery);

	void deleteSpecificStateTransitionCond(int companyKey, int processKey, int state);

	// for Default Transition
	void updateStateDefaultTransition(int companyKey, int processKey, int state, String defaultTransition, int defaultTransitionAuth);

	// Transition Condition Setting
	void createStateCondDef(int companyKey, int processKey, int state, int optionNo, int stateTo, int toState2, int authorizationForState2, int recheckMileStone, int deliverable, int checkWithBudgetRequestForm, int checkWithBudgetRequestToken);

	/**
	 * Deletes by condDefKey alone, unlike createStateCondDef, which takes process, state and
	 * option keys and no condDefKey.
	 */
	void deleteStateCondDef(int companyKey, int condDefKey);

	// Project Process Transition Condition Setting
	StateCondDef loadProjProcessStateTranCondSetting(int companyKey, int projObjKey, int processKey, int seqNO);

	/**
	 * List form of loadProjProcessStateTranCondSetting, without the seqNO argument.
	 */
	List<StateCondDef> loadAllProjProcessStateTranCondSetting(int companyKey, int projObjKey, int processKey);

	List<TaskflowBase> loadTaskflowBase(int companyKey, int processKey);

	//ProcessTransition Condition Delete
	void deleteIssueStateCondDef(int companyKey, int processKey, int processStateKey, int issueKey);

	/**
	 * The public modifier changes nothing, since interface methods are public anyway.
	 */
	public void deleteStateCondDefByUdaSet(int companyKey, int processObjKey, int stateKey, int seqNo);

	public void deleteStateCondDefBySdaSet(int companyKey, int processObjKey, int sdaStateKey);


	/**
	 * Takes twenty positional arguments; defaultTransitionAuth is a String here but an int in
	 * updateStateDefaultTransition.
	 */
	void createStateTransitionCondInstance(int companyKey, int issueKey, int processKey, int condition, int state, int optionNo, int stateFrom, String optionName, String conditionType, String name, String cInstList, String defaultTransition, String defaultTransitionAuth, String auth_email_cond, int cost, int projectSchedulingAuthorization, int recheckMileStone, int deliverable, int duration, int checkWithBudgetRequestForm);

	List<StateTransitionCondInstance> loadStateTransitionCondInstance(int companyKey, int instanceKey, int state);

	// DELETE PROCESS INSTANCE
	int deleteProcessInstance(int companyKey, int processKey);

	/**
	 * deleteProcessInstance and the three instance deletes below it all take a processKey, not an
	 * instance key.
	 */
	int deleteStateInstances(int companyKey, int processKey);

	int deleteStateTransitionInstances(int companyKey, int processKey);

	int deleteStateTransitionConditionInstances(int companyKey, int processKey);


	// Revoke Process
	Optional<CanRevokeProcess> loadCanRevokeProcess(int objKey);

	/**
	 * Takes the substitution issue key as well as objKey and, like loadCanRevokeProcess, wraps its
	 * result in an Optional.
	 */
	Optional<CanRevokeProcess> loadCanRevokeIssueSubstitutionProcess(int objKey, int substitutionIssueObjKey);

	int insertCanRevokeProcess(int objKey, int processKey, boolean canRevoke);

	/**
	 * Has the same signature as insertCanRevokeProcess; the caller decides whether to insert or
	 * update.
	 */
	int updateCanRevokeProcess(int objKey, int processKey, boolean canRevoke);

	int deleteCanRevokeProcessByObjKey(int objKey);

	void updateMultiFilledStateTotalOriginTodo(int companyKey, int processInstanceKey, int stateInstanceKey,
			int stateTransitionInstanceKey, int userKey);

	/**
	 * Takes no company key, unlike updateMultiFilledStateTotalOriginTodo.
	 */
	int deleteMultiFilledStateTotalOriginTodo(int processInstanceKey, int stateInstanceKey);

	Optional<StateEmailRuleSetting> loadStateEmailRuleSettingByRuleObjKey(int ruleObjKey);

	List<StateEmailRuleSetting> loadStateEmailRuleSettingsByStateKey(int stateKey);

	/**
	 * The create and update methods take the whole StateEmailRuleSetting bean and return an int.
	 */
	int createStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting);

	int updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting);

	int deleteStateEmailRuleSettingByRuleObjKey(int ruleObjKey);

	int deleteStateEmailRuleSettingByStateKey(int stateKey);


	List<StateInstanceEmailRule> loadStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey);

	Optional<StateInstanceEmailRule> loadStateInstanceEmailRuleByRuleObjKey(int ruleObjKey);

	int createStateInstanceEmailRule(StateInstanceEmailRule stateInstanceEmailRule);

	int deleteStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey);

	int deleteStateInstanceEmailRuleByRuleObjKey(int ruleObjKey);

	/**
	 * Deletes by a state key rather than a state instance key, unlike the two deletes above it.
	 */
	int deleteStateInstanceEmailRuleByStateKey(int stateKey);

	/**
	 * Takes a Set, so a repeated object key is passed only once.
	 */
	List<LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(int companyKey, Set<Integer> objKeys);

	/**
	 * Set-based form of loadCanRevokeProcess that returns a Map keyed by Integer instead of
	 * Optionals.
	 */
	Map<Integer, CanRevokeProcess>  loadCanRevokeProcessesByObjKeys(Set<Integer> objKeys);


	/**
	 * Takes ten arguments, nine of them int, including createdDate and updatedDate, so positional
	 * mistakes compile. It has no deliverableObjKey, although the delete and several lookups below
	 * do take one.
	 */
	void insertProcessCounterSign(int empeCompanyKey, int processObjKey, String deliverableType, int stateOldKey, int state, int issueObjKey,int createdBy,int createdDate,int updatedBy,int updatedDate);

	void insertProcessCounterSignUser(int processCounterSignObjKey, int ownerObjKey);

	void deleteProcessCounterSign(int empeCompanyKey, String deliverableType, int deliverableObjKey, int processObjKey, int stateOldKey, int state, int issueObjKey);

	void deleteProcessCounterSignUser(int processCounterSignObjKey);

	List<ProcessCounterSign> getProcessCounterSignByIssue(int issueObjKey);

	ProcessCounterSign getProcessCounterSign(int empeCompanyKey, String deliverableType, int deliverableObjKey, int processObjKey, int stateOldKey, int state, int issueObjKey, String status);

	/**
	 * Puts deliverableType before empeCompanyKey, the reverse of getProcessCounterSign, and takes
	 * no issueObjKey.
	 */
	ProcessCounterSign getProcessCounterSignByObj(String deliverableType, int empeCompanyKey, int deliverableObjKey, int processObjKey, int stateOldKey, int state, String status);

	ProcessCounterSign getProcessCounterSignByCounterSignKey(int empeCompanyKey, int name, String type);

	List<ProcessCounterSign> getProcessCounterSignByKeys(int empeCompanyKey, Set<Integer> processCounterSignObjKeys);

	/**
	 * Has the same signature as getProcessCounterSignByKeys and differs from it by one letter in
	 * the name, but its set parameter is named deliverableObjKeys rather than
	 * processCounterSignObjKeys.
	 */
	List<ProcessCounterSign> getProcessCounterSignsByKeys(int empeCompanyKey, Set<Integer> deliverableObjKeys);

	List<Integer> getCounterSignToUserList(int processCounterSignObjKey);

	void updateToDoKeyToCounterSign(int todoObjKey, int processCounterSignObjKey);

	/**
	 * Like getProcessCounterSignByObj, puts deliverableType before empeCompanyKey.
	 */
	List<Integer> getCounterSignToUserListByTypeAndObjKey(String deliverableType, int empeCompanyKey, int deliverableObjKey, int processObjKey, int stateOldKey, int state, int issueObjKey);

	void deleteToDoOwnerMappingByUser(int empeCompanyKey, int todoObjKey, int userObjKey);

	String getCounterSignDisplay(String deliverableType, int empeCompanyKey, int deliverableObjKey, int processObjKey, int stateOldKey, int issueObjKey);

	/**
	 * Overload keyed by a single counter-sign object key; the six-argument form and
	 * getCounterSignDisplayOfSetting share one parameter list.
	 */
	String getCounterSignDisplay(int processCounterSignObjKey);

	String getCounterSignDisplayOfSetting(String deliverableType, int empeCompanyKey, int deliverableObjKey, int processObjKey, int stateOldKey, int issueObjKey);

	/**
	 * isActivatedFlag is an int, while isWoFlag and isSuspendedFlag are Strings.
	 */
	List<ProcessBase> loadProcessesOfIsActivatedFlagAndIsSuspendedFlag(int companyKey, int isActivatedFlag, String isWoFlag, String isSuspendedFlag);

	void updateTaskflowLogSetRejectFlagForBallotToY(int empeCompanyKey, int taskflowLogObjKey);

	List<Integer> loadExecutedUserKeysOfStateInstance(int companyKey, int processKey);

	void saveSignatureRecord(SignatureRecord signatureRecord);

	/**
	 * Both lookups share a signature and return lists of records grouped under Integer keys.
	 */
	Map<Integer, List<SignatureRecord>> getSignatureRecords(int signatureRecordEditionKey, int deliverableObjKey);

	Map<Integer, List<SignatureRecord>> getSignatureRecordsForTest(int signatureRecordEditionKey, int deliverableObjKey);
}
