/*
 * Declares a contract, extending IFServer, for operations on the workflow types of the data
 * package: to-dos, sub-teams and their members, state definitions, transitions and their
 * conditions, process categories and instances, counter-signs, state email rules and signature
 * records. Nearly every entity is addressed by int keys, and many methods take the calling Company
 * and User alongside those keys, with a FormSetting or WebContext where request input is read.
 * Only members with a throws clause can surface ServerException, ValidationException or
 * SQLException; the rest can fail only with unchecked exceptions. Several void members take maps
 * and lists, so whatever they produce reaches callers through those collections or through stored
 * data.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateCondDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.file.UploadedFile;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;

/**
 * Interface members are implicitly public and abstract, so members written with and without the
 * public modifier have the same access, and an implementer must define every one of them plus
 * those inherited from IFServer.
 */
public interface TaskFlowIF extends IFServer {

	/**
	 * Returns an int and has no throws clause, so an implementation cannot report failure with a
	 * checked exception. The compiler cannot tell projKey, projectBaseKey, useKey and ownerKey
	 * apart, so callers must keep this exact argument order.
	 */
	public int createToDo(Company company, int projKey, int projectBaseKey,
                          int useKey, int ownerKey, int stateInstanceKey,
                          int templateKey, String toDoLink, String toDoName,
                          int level);

	/**
	 * Returns an int and declares ServerException, so callers must catch or rethrow it before
	 * using the result.
	 */
	public int createProjSubTeam(Company company, User user,
                                 int projectBaseKey, String subteamName)
		throws ServerException;

	/**
	 * Void and declares no checked exception, so its only channels back to the caller are the
	 * passed ValidationException, FormSetting and WebContext objects, which the caller still holds
	 * after the call.
	 */
	public void validateProjSubTeam(Project project,
                                    WebContext context,
                                    FormSetting formSetting,
                                    ValidationException validationException);

	/**
	 * The new and old member lists both arrive as plain Strings together with the ProjTeam.
	 */
	public void updateProjSubTeam(Company company, User user,
			int subteamKey, ProjSubTeamBase subteam, String subteamMembers, String oldSubteamMembers, ProjTeam projTeam)
		throws ServerException;

	public void deleteProjSubTeam(Company company, User user,
			ProjSubTeamBase subteam)
		throws ServerException;

	/**
	 * Returns a Set<Integer>, so equal integers appear once in the result. Neither this method nor
	 * the single-member delete declares a checked exception, unlike getSubTeamMembers.
	 */
	public Set<Integer> createSubTeamMember(int subteamKey, String subTeamMembers, ProjTeam projTeam);
	public void deleteProjSubTeamMember(int subTeamMemberKey);

	public List<ProjSubTeamMember> getSubTeamMembers(int subteamKey)
		throws ServerException;

	/**
	 * Takes and returns a List<ProjSubTeamMember>. The signature does not say whether the argument
	 * is reordered in place or a new list is built, so callers should use the returned list.
	 */
	public List<ProjSubTeamMember> sortProjSubTeamMembersByUserID(
			List<ProjSubTeamMember> subTeamMembers)
		throws ServerException;

	public StateDef loadStateDef(int stateInstanceKey, int objKey, int processKey);
	/**
	 * Uses the raw List type for both argument and result, so elements come back as Object and
	 * callers must cast them without a compile-time element check.
	 */
	public List sortProjSubTeamBasesByTeamName(List subTeamBases)
		throws ServerException;

	public List<List<ProjSubTeamBase>> loadCrossProjSubTeams(int projectKey)
		throws ServerException;

	/**
	 * The two load...Transitions and two load...TransitionCond methods, including the FromState2
	 * variants, all take the same stateKey, categoryKey, processKey triple in that order.
	 */
	public List<StateTransition> loadStateTransitions(int stateKey, int categoryKey, int processKey);

	public List<StateTransition> loadStateTransitionsFromState2(int stateKey, int categoryKey, int processKey);

	public List<StateTransitionCond> loadStateTransitionCond(int stateKey, int categoryKey, int processKey);

	public List<StateTransitionCond> loadStateTransitionCondFromState2(int stateKey, int categoryKey, int processKey);

	/**
	 * The deletes in this group take the Company first and declare ServerException. deleteStateDef
	 * and deleteStateCondDef further down take only int keys and declare none.
	 */
	public void deleteAuthToConditions(Company company, int authKey, int proKey)
	throws ServerException;

	public void deleteIssueStateCondDef(Company company, int processKey, int categoryKey, int stateKey)
	throws ServerException;

	public void deleteStateCondDefByUdaSet(Company company, int processKey, int categoryKey, int udaSetKey)
	throws ServerException;

	public void deleteStateCondDefBySdaSet(Company company, int processKey, int sdaSetKey)
	throws ServerException;

	public boolean isStateTransitionApplyMultiArg(int processKey, int categoryKey,int stateTransitionKey);

	/**
	 * Returns a raw List, so its element type is not checked at compile time.
	 */
	public List loadProjStateTransitions(int projectKey, int processKey)
	throws ServerException;

	public List<StateDef> loadStateDefs(int categoryKey, int defKey);

	public boolean isProcessWithConditionalState(int categoryKey, int defKey);

	/**
	 * Overloaded with the array-based createStateDefs further down. This form reads its input from
	 * a FormSetting and can also raise ValidationException, while the array form declares only
	 * ServerException.
	 */
	public void createStateDefs(Company company, int projectKey, FormSetting formSetting)
		throws ServerException, ValidationException;

	public void UDAtoStateDef(Company company, ProjectPath path, String type, int projectKey)
		throws ServerException;

	public void addStateDef(Company company, int projectKey, int categoryKey,
			FormSetting formSetting)
		throws ServerException, ValidationException;

	public int getObjCount(Company company, int taskKey, int projectKey)
		throws ServerException;

	/**
	 * Takes the FormSetting and declares ValidationException, so bad input can surface here as a
	 * checked exception.
	 */
	public void deleteStateByTask(Company company, int taskKey,
			FormSetting formSetting, int projectKey)
		throws ServerException, ValidationException;
	/**
	 * deleteStateDef declares no checked exception, while deleteStateTransitions and
	 * deleteStateTransitionCond declare ServerException, though all three take the same
	 * processKey, projectKey, defKey triple.
	 */
	public void deleteStateDef(int processKey, int projectKey, int defKey);
	public void deleteStateTransitions(int processKey, int projectKey, int defKey)
		throws ServerException;
	public void deleteStateTransitionCond(int processKey, int projectKey, int defKey)
		throws ServerException;
	public int createStateTransition(int processKey, int categoryKey, int nextStateKey,
			int stateType, String stateName, String title, String tooltip);
	/**
	 * Mixes String and int parameters, including trId as a String. Several adjacent ints share one
	 * type, so a swapped argument still compiles.
	 */
	public int createStateTransitionCond(int stateKey, int categoryKey, int processKey,
			String condType, int sdaKey, int udaKey, String logic,
			String value, String trId, int UseUdaString, String title);

	public void updateStateDefaultTransition(int stateKey, int categoryKey, int processKey,
			String condType, int type);

	/**
	 * Two overloads: this six-argument form and a ten-argument form that adds sdaKey, trId,
	 * sdaKey2 and udaKey2. Java picks one by argument count, and both return an int. Here trId is
	 * an int, whereas createStateTransitionCond takes it as a String.
	 */
	public int createStateCondDef(int processKey, int categoryKey, int sortOrder,
			int stateKey, int udaKey, int useLogic);

	public int createStateCondDef(int processKey, int categoryKey, int sortOrder,
			int stateKey, int udaKey, int useLogic,
			int sdaKey, int trId, int sdaKey2, int udaKey2);

	public String loadStateTransitionCondType(int transitionKey, int stateKey, int condKey);

	public void deleteStateCondDef(int defKey, int processKey);

	public List<StateCondDef> loadAllProjProcessStateTranCondSetting(int projectKey, int processKey, int categoryKey);

	/**
	 * Accepts FormSetting<?>, so a FormSetting of any type argument can be passed. The keys come
	 * back as Strings, not Integers.
	 */
	public List<String> getPreAssignUserKeysFromFormSetting(FormSetting<?> formSetting);

	/**
	 * Reads its values from FormSetting<?> and declares ServerException, whereas updateStateDef
	 * takes every value as a separate argument and declares none. processData is an int here but a
	 * String in updateStateDef.
	 */
	public void updateStateDefAndAuthToCondition(int processKey, int categoryKey, int stateKey, FormSetting<?> formSetting, int cbAssignState,
			int processData, boolean subTeamSelected) throws ServerException;

	/**
	 * Eighteen parameters, with name, stateName, labelColor, bgColor and five permission strings
	 * in a row. The compiler cannot catch a swap among these Strings, so callers must keep this
	 * exact order.
	 */
	public void updateStateDef(int processKey, int categoryKey, int stateKey, String name, String stateName, String labelColor, String bgColor,
			String permissions, String ownerPermission, String managerPermission, String workerPermission, String browsePermission, int cbAssignState, int initTransLabel, String processData, int visible, boolean subTeamSelected, boolean requireFileUpload);
	
	/**
	 * The due date is a CtuDate here, while startExternalWorkflowProcess and the censoring methods
	 * take dueDate as a String and filterToDo takes a java.sql.Timestamp.
	 */
	public void createMyToDo(Company company, String description, String link, int objKey, CtuDate dueDate)
	throws ServerException;
	
	public List<ToDo> loadToDoForObjKey(int objKey, int companyKey);

	public ToDo getToDo(int toDoKey, int ctuUserKey);
	public ToDo getToDo(int toDoKey);
	
	public void deleteMyToDo(Company company, int toDoKey)
	throws ServerException;
	
	public void deleteToDo(int stateInstanceKey, int ownerKey, int objKey,
			int dbKey, int subKey, List<ToDo> toDoList);
	
	/**
	 * getNextSteps works from three int keys and returns StateDef definitions, while
	 * getNextStepsInstance works from a ProcessInstance and returns StateInstance objects.
	 */
	public List<StateDef> getNextSteps(int processKey, int categoryKey, int stateKey)
	throws ServerException;

	public List<StateInstance> getNextStepsInstance(ProcessInstance processInstance, int categoryKey)
	throws ServerException;

	/**
	 * Returns a boolean and also receives a ValidationException object, which the caller keeps a
	 * reference to after the call.
	 */
	public boolean checkStepsName(FormSetting formSetting, int categoryKey, ValidationException validationException, int projectKey)
	throws ServerException;

	public void toConverOwner(FormSetting formSetting, Company company, Project project, int objKey)
	throws ServerException;

	public void updateToDo(Company company, int toDoKey, String toDoName, String remark, CtuDate dueDate);

	public void updateToDoSummary(int dbKey, int objKey, String condType);
	
	/**
	 * Takes and returns raw Map and List types, so keys, values and objKeys elements are unchecked
	 * Objects.
	 */
	public Map getToDoStatisticsMap(Company company, List objKeys, FormSetting formSetting);
	
	public void gatherToDoStatistics(Company company, boolean iAmManager, int deliveryKey, List objKeys, Map<Integer, Integer> toDoMap, Map<Integer, List<ToDo>> todoListMap);

	/**
	 * myUpcomingStartDate is written as java.sql.Timestamp in full because only java.util.Date is
	 * imported. ownMode is an int, while ownModeName and mode are Strings.
	 */
	public List<ToDo> filterToDo(List<ToDo> toDoList, Map<Integer, String> ownerMap, 
			 Map<Integer, DocDelivery> deliveryMap, 
			 Map<Integer, Doc> docMap,
			 int ownMode, String ownModeName, String mode, 
			 java.sql.Timestamp myUpcomingStartDate, int userKey);
	
	public void enableUdaTaskFlow(int udaKey, ProjectBase projectBase, int customUdaKey, boolean projProcessivity);

	/**
	 * The four directUpdateProj methods share the leading order Project, User, Company and all
	 * declare ValidationException and ServerException. Only the Codoc variant adds a String
	 * docType before the Doc.
	 */
	public void directUpdateProjFile(Project project, User user, Company company, Doc doc, FormSetting formSetting)
	throws ValidationException, ServerException;

	public void directUpdateProjHref(Project project, User user, Company company, Doc doc, FormSetting formSetting)
	throws ValidationException, ServerException;

	public void directUpdateProjNotes(Project project, User user, Company company, Doc doc, FormSetting formSetting)
	throws ValidationException, ServerException;

	public void directUpdateProjCodoc(Project project, User user, Company company, String docType, Doc doc, FormSetting formSetting)
	throws ValidationException, ServerException;

	public List<ProjSubTeamMember> correctSubteamMembers(CtuResourceBundle bundle, List<ProjSubTeamMember> subteamMembers);

	/**
	 * notifyUserKey and dueDate are Strings, while processKey, stateKey and objectKey are ints.
	 * redirectURL comes last.
	 */
	public void startExternalWorkflowProcess(ProjectBase projectBase, Company company, StateDef nextStepDef, String notifyUserKey, String dueDate, int processKey, int stateKey, int objectKey, String redirectURL)
	throws ServerException;

	public StateDef getStateOfExternalWorkflowProcess(int objKey, int projectKey, String externalWorkflowTaskEventKey)
	throws ServerException;

	/**
	 * The three censoring methods share one signature (Company, User, objKey, a StateDef and a
	 * String dueDate), so a call to the wrong one still compiles.
	 */
	public void executeDocCensoringState(Company company, User user, int objKey, StateDef nextStats, String dueDate)
	throws ServerException;

	public void executeTopicCensoringState(Company company, User user, int objKey, StateDef nextStats, String dueDate)
	throws ServerException;

	public void executeTaskCensoringState(Company company, User user, int objKey, StateDef nextStats, String dueDate)
	throws ServerException;

	/**
	 * The two overloads differ only in the type of cbFilterProcess. Passing true or false selects
	 * the boolean form, and an int expression selects the int form.
	 */
	public List<ProcessBase> loadCompanyProcesses(Company company, int categoryKey, String processName, String orderBy, int cbFilterProcess);
	public List<ProcessBase> loadCompanyProcesses(Company company, int categoryKey, String processName, String orderBy, boolean cbFilterProcess);

	/**
	 * Also overloaded on the last parameter, an int categoryKey or a boolean isAdmin, with
	 * cbFilterProcess boolean in both.
	 */
	List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean cbFilterProcess, int categoryKey);
	List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean cbFilterProcess, boolean isAdmin);

	void createProcessCategory(Company company, String categoryName) throws ServerException;

	/**
	 * Returns an int and declares no checked exception, unlike createProcessCategory.
	 */
	int createProcess(Company company, int cbProcessCategory, String txtProcessName, String txtProcessLabel, String txtProcessDescription, String createPolicy, String renamePolicy);
	List<StateTransitionInstance> loadStateTransitionInstances(int projectKey, int processKey);
	StateTransitionInstance loadStateTransitionInstance(int projectKey, int transitionKey);
	/**
	 * Array overload of createStateDefs: stateName, stateLabel, bgColor, permissions and
	 * ownerPermission are String arrays, while labelColor is a single String and stateType a
	 * single int.
	 */
	void createStateDefs(int processKey, int categoryKey, int projectKey, String[] stateName, String[] stateLabel,
			String labelColor, String[] bgColor, String[] permissions, String[] ownerPermission,
			int stateType) throws ServerException;
	void updateProcess(int processKey, int categoryKey, int projectKey, String processName, String processLabel,
			String processDescription, String createProcessPermission);

	int loadDefaultProcessKey(int companyKey, int customUdaKey, int processKey);

	/**
	 * A ProcessInstance can be loaded by dbKey and objKey or by objKey and objType. Both take two
	 * ints, so calling the wrong one still compiles.
	 */
	ProcessInstance loadProcessInstance(int dbKey, int objKey);
	ProcessInstance loadProcessInstanceByObjKey(int objKey, int objType);
	/**
	 * Written fully qualified because java.lang is imported implicitly and the simple name Process
	 * would mean java.lang.Process. The same spelling is used wherever this type appears.
	 */
	com.fenmetia.tm.data.Process loadProcess(int processKey, int categoryKey) throws ServerException;
	void updateStateAttributes(int stateInstanceKey, String stateName, String title, String tooltip, String bgColor, String borderColor);

	/**
	 * These three declare ValidationException but not ServerException.
	 */
	void renameProcessCategory(Company company, int categoryKey, String categoryName) throws ValidationException;
	void deleteProcessCategory(Company company, int categoryKey) throws ValidationException;
	void enableProcess(Company company, com.fenmetia.tm.data.Process process, String createProcessPermission, String manageProcessPermission) throws ValidationException;
	int createExternalProcess(Company company, FormSetting formSetting, CtuResourceBundle bundle) throws ServerException, ValidationException;

	String[] getObjectValues(Company company, int categoryKey, int objKey) throws ServerException;

	/**
	 * Takes the OBSRoot and Department objects directly and returns a boolean without declaring
	 * any checked exception.
	 */
	boolean checkSupervisorsInSignTier(int objKey, int transitionKey, int udaKey, User user, OBSRoot obsRoot, Department department);

	TreeNode recomputeFirstHasBossDepartNode(OBSRoot obsRoot, TreeNode currTN, String supervisor, User currUser, User user);

	/**
	 * Four overloads of createAllProcessInstanceObjByProcess. The first two take five arguments
	 * and differ in the second: an int here, a Process next. The last two take a Process with
	 * eight and nine arguments. All return an int and take an objKeys map. Object parameters
	 * accept any type, so the compiler cannot check what is passed.
	 */
	int createAllProcessInstanceObjByProcess(
			Company company, 
			int rbProjectName, 
			Object obj, 
			Map<Integer, Integer> objKeys, 
			int categoryKey)
	throws ServerException, ValidationException;

	int createAllProcessInstanceObjByProcess(
			Company company, 
			com.fenmetia.tm.data.Process delProcess, 
			Object obj, 
			Map<Integer, Integer> objKeys, 
			int categoryKey)
	throws ServerException, ValidationException;

	int createAllProcessInstanceObjByProcess(
			Company company, 
			com.fenmetia.tm.data.Process delProcess, 
			int objKey, 
			int objType, 
			User user,
			Map<Integer, Integer> objKeys,
			int projectKey, 
			int dbKey)
	throws ServerException, ValidationException;

	/**
	 * The throws clause lists the same two exceptions in the other order, which makes no
	 * difference in Java.
	 */
	int createAllProcessInstanceObjByProcess(
			Company company, 
			com.fenmetia.tm.data.Process delProcess, 
			int rbProjectName, 
			int objKey, 
			User user,
			User loggedUser,
			Map<Integer, Integer> objKeys,
			int subKey,
			int dbKey)
	throws ValidationException, ServerException;

	List<ProcessBase> loadProcessListByProcessKeys(int companyKey, List<Integer> processKeys) throws ServerException;

	List<ProjProcess> loadProjProcesses(int dbKey, int projectKey, int objType);

	/**
	 * Returns a raw List.
	 */
	List loadProjsByProcessKey(int categoryKey, int processKey);

	List<ProjProcess> getProjProcesses(int projectKey, int processKey);

	StateInstance loadStateInstance(int objKey, int procKey) throws ServerException;

	/**
	 * selectedProcessKeys is a single String, while required is a List<Integer>.
	 */
	void createProjProcess(Company company, User user, Project project,  int procKey, String selectedProcessKeys, int objType, List<Integer> required)
	throws ServerException;

	void cloneProjProcesses(List<ProjProcess> source, int dbKey, int objType);

	boolean existsProjectDefaultProjProcess(int categoryKey, int dbKey);

	void createProjectDefaultProjProcessesIfNotExists(int processKey, int categoryKey);

	/**
	 * Overloaded to delete one ProjProcess or a whole List of them.
	 */
	void deleteProjProcess(ProjProcess destroy);
	void deleteProjProcess(List<ProjProcess> source);

	List<ProcessBase> queryProcesses(Company company, int procKey, int id, String processName);

	/**
	 * Void with two parameters typed HashMap rather than Map, so a TreeMap or other Map
	 * implementation cannot be passed.
	 */
	void getProcessDetermineParameters(Company company, int categoryKey, int objType, int udaKey, int level, HashMap<String, Object> stateInstanceMap, HashMap<String, String> udasMap) throws ServerException;

	List loadStateDefsListByUdaSet(Project project, int udaKey, int udaType) throws ServerException;

	List<ProcessBase> loadProcessBasesByCategory(int procKey, int dbKey);

	List<Doc> retriveSubDocs(Doc doc, Company company) throws ServerException;

	int copyProcess(Company company, FormSetting formSetting, com.fenmetia.tm.data.Process process) throws ServerException, ValidationException;

	void createTaskflowLog(int stateInstanceKey, int companyKey, int status, int categoryKey, int processKey);

	List<TaskflowLog> loadTaskflowLogs(int projectKey, int companyKey);

	List<TaskflowLog> loadTaskflowLogsByUser(int projectKey, int companyKey, int ownerKey);

	/**
	 * Two emailStateProcedure overloads. This one takes a FormSetting, objKey and isUpdate. The
	 * other takes status, description, link, dueDate, owner and manager keys as Strings, a locale
	 * String and isOBS. Neither declares a checked exception.
	 */
	void emailStateProcedure(FormSetting formSetting, Company company, User user, Project project, 
			int objKey, int categoryKey, int objType,
			StateInstance stateInstance, 
			ToDo toDo, boolean isUpdate);

	void emailStateProcedure(Company company, User user, Project project,
			int status, int categoryKey, int objType, 
			StateInstance stateInstance, 
			String description, String link, String dueDate,
			String stateOwnerKeys, String stateManagerKeys, 
			ToDo toDo, String locale, boolean isOBS);

	/**
	 * Void with several map and list arguments, so any values it produces reach the caller through
	 * those collections or stored data.
	 */
	void getMyProcessToDo_loadObjFromDB(Company company, User user, boolean iAmManager, int processKey,
			Map<String, ProjectBase> projectBaseMap, List<ToDo> toDoList, Map<Integer, String> ownerMap,
			Map<Integer, Integer> objKeyMap, Map<Integer, List<ToDo>> todoListMap, Map<String, String> filePathMap, List<List<ProjSubTeamBase>> subteamList) throws ServerException ;

	String getMyProcessToDo_getObjOwnerDispName(Company comPany,
			ToDo toDo) throws ServerException;

	/**
	 * Handles one objKey. getTodoOwnersByObjKeys takes a Set of ids and returns a map from int key
	 * to List<UserBrief>.
	 */
	List<UserBrief> getTodoOwnersByObjKey(int deliveryKey, int objKey, int categoryKey);

	boolean isTodoOwner(int deliveryKey, int objKey, int id);

	List<AuthToCondition> loadAuthToConditions(int projectKey, int processKey, int categoryKey);

	List<AuthToConditionInstance> loadAuthToConditionInstances(int projectKey, int processKey);

	/**
	 * Three executeProcessAction overloads with 13, 8 and 10 parameters. This form adds isNew,
	 * remark, uploadedFile, objKeyMap and executors to the eight shared ones, and the 10-argument
	 * form adds only objKeyMap and executors. newOwnerKey is a boxed Integer, so its type admits
	 * null.
	 */
	int executeProcessAction(FormSetting formSetting, Company company, User user, Project project,
			Object obj, Integer newOwnerKey, int objKey, int updateType, boolean isNew, String remark, UploadedFile uploadedFile, Map<Integer, Integer> objKeyMap, JSONObject executors)
	throws ServerException, ValidationException;

	int executeProcessAction(FormSetting formSetting, Company company, User user, Project project,
			Object obj, Integer newOwnerKey, int objKey, int updateType) 
	throws ServerException, ValidationException;

	int executeProcessAction(FormSetting formSetting, Company company, User user, Project project,
			Object obj, Integer newOwnerKey, int objKey, int updateType, Map<Integer, Integer> objKeyMap,
			JSONObject executors)
	throws ServerException, ValidationException;

	boolean isOwnerColumnEditable(int stateInstanceKey, int projectKey,
			int objKey) 
	throws ServerException;

	boolean isInChargeOfTheObject(Project project, User user, Object obj, boolean loadedFromDB);

	/**
	 * Takes a raw List of objects, unlike isInChargeOfTheObject, which takes a single Object, and
	 * returns Integer values.
	 */
	List<Integer> getIsInChargeList(Project project, User user, List objList);

	void resetTaskFlow(Company company, int projectKey, Project project, Object obj, 
			StateInstance stateInstance) throws ServerException;

	/**
	 * stateKey is an int array, so elements assigned by an implementation are visible to the
	 * caller after return, unlike the plain int parameters.
	 */
	ToDo createToDoAndDeleteToDo(FormSetting formSetting, Company company, User user,
			Project project, int objKey, int stepKey, int objType,
			String locale, int ownerKey, StateInstance stateInstance, boolean iamManager, int[] stateKey, boolean loadedFromDB)
	throws ServerException;

	/**
	 * Returns a boolean and also receives a ValidationException object. addIfPlanMissing is a
	 * boolean here but an int in doCounterSignByToUser.
	 */
	boolean validateToDoExecutable(FormSetting formSetting, Company company, User user,
			Project project, Object obj, boolean loadedFromDB, boolean addIfPlanMissing,
			ValidationException validationException)
	throws ServerException;

	/**
	 * The only member that declares SQLException, so callers must handle it besides
	 * ServerException. It is void and takes six collection arguments.
	 */
	void getBatchChangeTodoOwnerDataList(Map<Integer, List<HandoverItem>> objKeyList, Company company, int userKey, User user, Map<Integer, String> ownerColumnMap,
			Map<Integer, String> describirMap, List<Integer> excelDataOwnerKeyList, List<String> stateNameList, List<String> nextStateList)
	throws ServerException, SQLException;

	void batchChangeTodoOwner(Company company, List<String> ownerToBeCreated, List<String> ownerToBeDeleted);

	/**
	 * isDefault is a boxed Boolean, so its type admits null. noneProcessIsDefault returns a boxed
	 * Boolean, and unboxing a null result in a condition would throw NullPointerException.
	 */
	List<ProcessBase> getProjProcessBaseList(int categoryKey, int projectKey, int processKey, Boolean isDefault) throws ServerException;

	Boolean noneProcessIsDefault(int categoryKey, int processKey, int projectKey) throws ServerException;

	void deleteProcessInstance(int projectKey, int objKey);

	/**
	 * The three loadLatestExecutedProcessState methods return TaskflowBase and differ by input:
	 * project key with objType, a Doc, or a Project.
	 */
	TaskflowBase loadLatestExecutedProcessState(Company company, int projectKey, int objType) throws ServerException;

	TaskflowBase loadLatestExecutedProcessStateForDocFile(Company company, Doc doc) throws ServerException;

	void updateStateInstancePermissionForDoc(int docKey, StateInstance stateInstance);

	TaskflowBase loadLatestExecutedProcessStateForBaseLine(Company company, Project project) throws ServerException;
	/**
	 * canObjectRevokeProcess has three overloads. The single-key forms return Optional, so callers
	 * check presence. The Set form returns a map keyed by int.
	 */
	Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey);
	Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey, int processKey, int state);
	/**
	 * revokeIssue and revokeProcess both declare only ValidationException. revokeIssue takes extra
	 * values as Map<String,Object>, and revokeProcess takes processKey and state instead.
	 */
	void revokeIssue(Company company, User user, int counterSignReplyKey, int des, String ownerLabel, Map<String,Object> extra)throws ValidationException;
	void revokeProcess(Company company, User user, int counterSignReplyKey, int des, int processKey, int state, String ownerLabel)throws ValidationException;

	/**
	 * Requires FormSetting<FormBean> exactly, so a caller holding a FormSetting<?> needs a cast to
	 * pass it. It returns a boolean and also receives a ValidationException.
	 */
	boolean parseFormToStateEmailRuleSetting(FormSetting<FormBean> formSetting, ValidationException validationException, StateEmailRuleSetting stateEmailRuleSetting);
	/**
	 * Lookup by setting key returns Optional, while the lookups by state key and state instance
	 * key return Lists.
	 */
	Optional<StateEmailRuleSetting> getStateEmailRuleSetting(int stateEmailRuleSettingKey);
	List<StateEmailRuleSetting> getStateEmailRuleSettingByStateKey(int stateKey);
	List<StateInstanceEmailRule> getStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey);
	StateEmailRuleSetting createStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting);
	StateEmailRuleSetting updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting);
	void deleteStateEmailRuleSetting(int stateEmailRuleSettingKey);
	void deleteStateEmailRuleSettingByStateKey(int stateKey);
	/**
	 * dataDate is a java.util.Date, the only use of that import. It declares ServerException.
	 */
	List<StateInstanceEmailRule> createStateInstanceEmailRules(Company company, User user, StateInstance stateInstance, int objKey, int projectKey, int ownerKey, Date dataDate) throws ServerException;
	Alarm computeStateInstanceAlarm(Company company, int stateInstanceKey);
	Optional<StateInstanceEmailRule> getStateInstanceEmailRule(int stateInstanceEmailSettingKey, int stateInstanceKey);
	void computeNextStateInstanceEmailRule(Company company, StateInstanceEmailRule stateInstanceEmailRule);
	/**
	 * ownerLabel is an int here, whereas revokeIssue and revokeProcess take it as a String.
	 */
	Set<Integer> getFinishedApprovalUserKeys(int ownerLabel, int processKey, int stateKey, int counterSignReplyKey);
	void deleteStateInstanceEmailRules(StateInstance stateInstance) throws ServerException;
	Map<Integer, List<UserBrief>> getTodoOwnersByObjKeys(int deliveryKey, Set<Integer> ids, int categoryKey);
	Map<Integer, LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(Company company, List<Integer> objKeys, List<Integer> processKeys) throws ServerException;
	Map<Integer, CanRevokeProcess> canObjectRevokeProcess(Set<Integer> objKeys);
	ToDo getToDoByProjObj(int processKey, int objKey, int categoryKey, int projectKey, String permissions);
	List<ProcessCounterSign> getProcessCounterSignByIssue(int issueKey);
	/**
	 * from, to and several process keys are adjacent ints, so their order must match exactly.
	 * toUserList is a List<Integer>.
	 */
	void doCounterSign(Company company, String username, int from, int to, int projWorkflowProcessKey, int processKey, int projectKey, int projectProcessKey, List<Integer> toUserList);
	void insertProcessCounterSign(int userKey, int dbKey, String resEnable, int projectKey, int projectProcessKey, int projWorkflowProcessKey, int processKey, int status, int sortOrder, int objKey);
	void insertProcessCounterSignUser(int toDoKey, int status);
	void deleteProcessCounterSign(int dbKey, String processEmailNotification, int projectKey, int projectProcessKey, int processKey, int status, int projWorkflowProcessKey);
	void deleteProcessCounterSignUser(int counterSignKey);
	ProcessCounterSign getProcessCounterSign(int userKey, String counterSignReplyUdaType, int dbKey, int projectKey, int processKey, int status, int processKey2, String matchType);
	ProcessCounterSign getProcessCounterSignByObj(String counterSignType, int projectKey, int processKey, int status, int issueKey, int processKey2, String matchType);
	ProcessCounterSign getProcessCounterSignByCounterSignKey(int dbKey, int processKey, String counterSignReplyUdaType);
	Map<Integer, Integer> getProcessCounterSignIssueObjKeys(int stateInstanceKey, Set<Integer> ids);
	List<Integer> getCounterSignToUserList(int processKey);
	void updateToDoKeyToCounterSign(int toDoKey, int dbKey);
	List<Integer> getCounterSignToUserListByTypeAndObjKey(String counterSignType, int projectKey, int processKey, int status, int issaueKey, int processKey2, int userKey);
	void removeCounterSign(Company company, String udaType, int projectKey, int processKey, int status, int processKey2, int issueKey);
	void deleteUserFromToDo(int processKey, int status, int processKey2, int processKey3, int issueKey, int udaType);
	boolean isCounterSignToUser(int counterSignKey, int userKey);
	boolean isToDoOwner(int todoKey, int objKey, int categoryKey, int userKey);
	/**
	 * loggedUser is a String while user is a User. Declares only ValidationException.
	 */
	void executeProcessCounterSign(FormSetting formSetting, int stateInstanceKey, Company company, String loggedUser,
			int processKey, int status, int processKey2, int processKey3, User user)
	throws ValidationException;

	/**
	 * Overloaded: a String type with five int keys, or a single counterSignKey.
	 */
	String getCounterSignDisplay(String counterSignUdaType, int projectKey, int processKey, int status, int issueKey,
			int processKey2);
	String getCounterSignDisplay(int counterSignKey);

	/**
	 * looselyEditable and addIfPlanMissing are ints here.
	 */
	void doCounterSignByToUser(Company company, User user, String counterSignType, int newOwnerKeyLabel, String ownerType, int looselyEditable, int addIfPlanMissing, int dbKey, int projectKey, int newOwnerKey, FormSetting formSetting)
	throws ValidationException;
	String getCounterSignDisplayOfSetting(String counterSignUdaType, int projectKey, int processKey, int status, int newOwnerKey, int processKey2);
	void convertObjToExecuteCounterSign(FormSetting formSetting, Company company, User user,
			Object obj) throws ValidationException;

	void appendAuthToConditionPreassignedUserDisplay(Company company, List<AuthToCondition> authToConditions);

	void appendAuthToConditionInstancePreassignedUserDisplay(Company company,
			List<AuthToConditionInstance> authToConditionInstances);

	boolean stateShouldSelectProcessExecutor(List<AuthToCondition> existingAuthToCondition);

	boolean stateInstanceShouldSelectProcessExecutor(List<AuthToConditionInstance> existingAuthToConditionInstance);

	String prepareSelectedProcessExecutorLog(int selectedProcessExecutor, String editableLabel, CtuResourceBundle bundle);

	/**
	 * The four label getters share the signature Company plus CtuResourceBundle and return a
	 * String.
	 */
	String getOwnerLabel(Company company, CtuResourceBundle bundle);
	String getManagerLabel(Company company, CtuResourceBundle bundle);
	String getWorkerLabel(Company company, CtuResourceBundle bundle);
	String getBrowserLabel(Company company, CtuResourceBundle bundle);

	/**
	 * Void, so its output reaches the caller only through the passed errorJSON object or stored
	 * data.
	 */
	void setupErrorMessageForExecutingProcessWithoutOwnerOrManager(Company company, int singleValue, String programCharterErrorMsg, JSONObject errorJSON);
	String getSimpleUserInfo(User user);
	
	int computeIssueObjKey4CounterSign(WebContext context, FormSetting<?> formSetting, Company company, User user, int keyLabel);
	void computeCounterSignRelatedObjects(WebContext context, FormSetting<?> formSetting, Company company, Issue issue) throws ServerException;
	List<StateTransitionInstance> loadStateTransitionInstance(int counterSignReplyKey, int execPerson, int processKey);
	/**
	 * Both processSignatureRecord variants take objType as a boxed Integer, unlike the int objType
	 * elsewhere.
	 */
	void processSignatureRecord(Integer objType, int objKey, int execPerson, int processKey, String remark, Company company, User user, String ownerLable, String processType, int newOwnerKey, String managerType);
	void processSignatureRecordForCounterSign(Integer objType, int objKey, int execPerson, int processKey, String remark, Company company, User user, String ownerLable, String processType, String subType, int objectPerson);
	void processSignatureRecordForReplyCounterSign(Issue issue, Company company, User loggedInUser, String ownerLabel, String extra, int counterSignReplyKey);
	void processSignatureRecordForCommentByProcessExecutor(Issue issue, Company company, User user, String taskflowType );
    
	JSONArray getSignatureRecordByIssueObjKey(int counterSignReplyKey, Company company);

	void saveDocProjProcess(Company company, User user, ProjectPath projectPath, int categoryKey, String planEndDateStr, int objKey)
    	throws ServerException;
	
	/**
	 * resEnable is an int here but a String in insertProcessCounterSign.
	 */
	List<UserBrief> loadOriginTodoOwnersByConditions(int projectKey,  int resEnable, int processKey);

}
