package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUdaContainer;
import com.fenmetia.tm.data.ProjUserInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.ProjectRef;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskContainer;
import com.fenmetia.tm.data.TaskCount;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONObject;
import org.springframework.beans.factory.InitializingBean;
import org.webmacro.servlet.WebContext;

/**
 * Extending Spring's InitializingBean means every implementation must supply afterPropertiesSet,
 * which Spring calls once the bean's properties are set and before the bean is used.
 */
public interface ProjectIF extends IFServer, CacheManager, InitializingBean {

	void userCreated(int userKey,int companyKey);
	void userUpdated(int userKey,int companyKey);
	/**
	 * projObjKey is a boxed Integer, so a caller may pass null. The overload below takes no
	 * project key at all.
	 */
	Project getCachedProject(int userKey, int companyKey, final Integer projObjKey);
	Project getCachedProject(int userKey, int companyKey);
	void removeCachedProject(int userKey, int companyKey);
	/**
	 * Unlike the other cache removals, this one declares ServerException.
	 */
	void removeCachedObjectsOfProject(Company company, int projObjKey)
			throws ServerException;
	/**
	 * Paired with removeCachedProjTeam; both are keyed by projObjKey.
	 */
	void cacheProjTeam(int projObjKey, ProjTeam team);
	void removeCachedProjTeam(int projObjKey);
	/**
	 * Paired with removeCachedProjAttribute; both are keyed by projObjKey.
	 */
	void cacheProjAttribute(int projObjKey, ProjAttribute pa);
	void removeCachedProjAttribute(int projObjKey);
	void resetProjTeams(Company comp) throws ServerException;
	ProjectPath loginProjectSetup(WebContext wc,VirtualSession vs,User user);
	/**
	 * Returns void, so any filtering can only act on colProjectBases itself. The passed collection
	 * must therefore allow removal.
	 */
	void filterOutDuplicateProjectBase(
			final Collection<ProjectBase> colProjectBases);
	List<ProjectBase> getProjects(final int userKey);
	List<ProjectBaseBrief> getProjectBaseBriefs(final int companyKey);
	List<ProjectBaseInfo> getProjectBaseInfo(final int companyKey);
	Set<Integer> getSubordinateProjObjKeys(final Company company,
			final User supervisor)
			throws ServerException;
	List<ProjectBaseInfo> getProjectBaseInfoByUser(
			final Company company, final User user)
			throws ServerException;
	List<ProjectBaseInfoForDocDelivery> getProjectBaseInfoForDocDelivery(
			Company company)
			throws ServerException;
	Map<Integer, ProjectBase> getObjKeyM2Project(final int userKey);
	Map<Integer, ProjectBase> getObjKeyM2ProjectByUser(final int userKey,
			final User user);
	List<ProjectBase> getProjectsByUserNoBrowser(final int userKey,
			final User user);
	List<ProjectBase> getProjectsByUserCanManage(final int userKey,
			final User user);
	List<ProjectBase> getProjectsByOnwerUser(final int userKey, final User user);
	List<ProjectBase> getProjectsByUserExistInProjMember(final int userKey,
			final User user);
	List<ProjectBase> loadCashFlowProjectsByUser(final Company userKey, final User user);
	List<ProjectBase> getProjectsByUser(final int userKey, final User user);
	List<ProjectBase> getJoinedProjectByUser(final int userKey, final User user);
	List<ProjectBase> getViewableProjectsByUser(final int userKey, final User user);
	Map<Integer, ProjectBase> getObjKeyM2JoinedProjectByUser(final int userKey,
			final User user);
	List<ProjectBase> getSubordinateOwnedProjectsBySupervisor(
			final Company userKey, final User user) throws ServerException;
	List<ProjectBase> getSubordinateJoinedProjectsBySupervisor(Company company, User sup) throws ServerException;
	List<ProjectBase> getManagedProjects(final Company userKey, final User user);
	List<ProjectRef> getQuickAccessProjectsByUserKey(final int userKey, final User user);
	ProjectBase getProjectBase(final int userKey, final int numto4project);
	/** Whole-project finished rate as a fraction, e.g. 0.4567 for 45.67%. */
	float getProjectFinishedRateOfCurrentProj(int companyKey, int projObjKey, int day);
	ProjectBaseBrief getProjBaseBrief(int userKey, int projectID);
	ProjectBaseInfo getProjectBaseInfo(final int userKey, final int projectObjKey);
	
	void resetProjBia(final Company company, final Project proj);
	
	TaskScheduleManager computeTaskScheduleManager(Project activeProject, int userKey) throws ServerException;
	
	/**
	 * start is a boxed Integer and may be passed as null.
	 */
	Project getProject(Company company, int projObjKey, Integer start)
			throws ServerException;
	
	/**
	 * Same as the method with identical arguments, except for caching the project instance
	 */ 
	Project getProject(final Company company, final int projObjKey)
			throws ServerException;

	/**
	 * The cached project, else getProject(company, projObjKey) for the company of the given key,
	 * for callers that hold only the key.
	 */
	Project loadProject(int companyKey, int projObjKey)
			throws ServerException;
	

	/**
	 * 
	 * @param user asset Login user
	 */
	boolean canCreateProject(final User user);
	
	/**
	 * 
	 * @param company
	 * @param mTodo
	 * @param user login user
	 * @param rb
	 * @throws ValidationException
	 * @throws ServerException
	 */
	void createMyToDo(final Company company,
			final FormSetting<?> mTodo, final User user,
			final CtuResourceBundle rb) throws ValidationException,
			ServerException;
	
	/**
	 * 
	 * @param company
	 * @param mTodo
	 * @throws ValidationException
	 * @throws ServerException
	 */
	void updateMyToDo(final Company company,
			final FormSetting<?> mTodo) throws ValidationException,
			ServerException;
	
	Alarm computeAlarm(Company company, ToDo toDo) throws ServerException;
	
	/**
	 * Create project  <newProj>
	 * @param newProj
	 * @param user loginuser asset
	 * @return projectKey of added project
	 * @throws ServerException 
	 * @throws ValidationException 
	 */
	public int createProject(final User user, final Company company,
			final FormSetting<?> newProj) throws ValidationException,
			ServerException;
	
	/**
	 * 
	 * @param user Login user asset
	 * @param company The company of the project
	 * @param newProject Updated information, only the key and attributes need update are passed.
	 * @throws ValidationException
	 * @throws ServerException 
	 */
	void updateProject(final User user, final Company company,
			final Project oldProj, final FormSetting<?> newProject)
			throws ValidationException, ServerException;
	
	/**
	 * @param rb
	 * @param modLog
	 * @param projectKey
	 * @param newImportanceID
	 */
	void makeProjectImportanceChangeLog(final CtuResourceBundle rb,
			final StringBuilder modLog, final int projectKey,
			final int newImportanceID);
	
	void doUpdateProject(final User user, final Company company,
			final Project oldProj, final FormSetting<?> newProject)
			throws ValidationException, ServerException;
	
	int updateProjOwner(int op1, int projKey, int companyKey, int newOwnerKey);
	
	/**
	 * prepare data for store procedure, assuming
	 * 1. if beginTime > endTime previously,
	 * 		a) if target is endTime, how to compute relationship?
	 * 		b) if no relationship, means no tasks can be added, then msg should be more specific, like "end time cannot be earlier than task's end time"
	 * 		c) if with relationship, finish SQL first then decide
	 * 2. if day < beginTime or endTime < day,
	 * 		a) raise error message
	 * 
	 * @param formSetting
	 * @param columnName DBColumnName, either beginTime or endTime
	 * @param dateStr
	 * @param objKey
	 * @param exact if 'exact' is true and object can find but data is not consistent, 
	 * 				raise error, otherwise data is ignored
	 * @param e
	 * @return
	 */
	int processDate(FormSetting formSetting, String columnName, String dateStr, int objKey, boolean exact, ValidationException e);

	void setTaskKeyIndex(User user, Company company, Project proj, FormSetting taskID, boolean forUpdate) throws ValidationException, ServerException;

	/**
	 * @param constraintName
	 * @param cons
	 */
	void makeConstraints(String constraintName, StringBuilder cons);
	
	void setProjUniqueConstraint(Company company, Project proj, int topicKey, String constraint) throws ServerException;
	boolean isStateRejected(Company company, int requestKey) throws ServerException;

	/**
	 * user information within a project
	 * @param company
	 * @param projKey
	 * @return
	 * @throws ServerException
	 */
	List<ProjUserInfo> getInvolvedProjIfon(Company company, int projKey, User user) throws ServerException;

	/**
	 * returns the ProjTeam of the project from cache
	 * @param company
	 * @param projKey
	 * @return
	 * @throws ServerException
	 */
	ProjTeam getProjTeam(Company company, int projKey) throws ServerException;

	/**
	 * @param user
	 * @param comp
	 * @param projectBaseObjKey2ProjectBaseObject
	 * @return
	 */
	List<ToDo>[] getPersonalAndProcessToDoList(final User user, final Company comp,
			final Map<Integer, ProjectBase> projectBaseObjKey2ProjectBaseObject, final boolean taskOwner);

	/**
	 * @param user
	 * @param comp
	 * @return
	 */
	List<ToDo> getPersonalToDoList(final User user, final Company comp);
	
	/**
	 * @param user
	 * @param comp
	 * @param taskOwner
	 * @param projToMap
	 * @return
	 */
	List<ToDo> getProcessToDoList(final User user, final Company comp,
			final boolean taskOwner, final Map<String, ProjectBase> projToMap) throws ServerException;
	
	List<ToDo> getToDoList(final User user, final Company comp, final boolean taskOwner);
	
	Set<Integer> getClosedOrTerminatedProjObjKeys(final int userKey);

	String getProjRoleInProjMember(Company company, ProjectBase projBase, User owner) throws ServerException;

	
	/**
	 * Three overloads resolve a user's project role from different inputs: an explicit ProjTeam
	 * here, a full Project, or a Company with a ProjectBase.
	 */
	UserProjRole computeUserProjRole(ProjectBase projBase, ProjTeam pr, User user) throws ServerException;
	
	UserProjRole computeUserProjRole(Project proj, User user) throws ServerException;
	
	UserProjRole computeUserProjRole(Company company, ProjectBase projBase,
			User user) throws ServerException;

	boolean canManageProject(final Company company, final User u, final int projObjKey) throws ServerException;

	void updateTeam(Company company, User user, Project proj, List<ProjMember> members, FormSetting teamUpdateSetting, List<Resource> projResources) throws ValidationException, ServerException;

	/**
	 * @param user
	 * @param projMemberHM
	 * @param projTeam
	 * @return
	 */
	StringBuilder makeProjMemberModLog(User user,	Map<String, ProjMember> projMemberHM, ProjTeam projTeam);

	void filterUpdateTeamUser(List<ProjMember> teamUsers, FormSetting<?> setting)
			throws ValidationException;

	List<TaskCount> countTasks(Company company);

	Map<String, String> computeProjElements(final Company company, Project proj,
			Map<String, TaskBase> taskMap);

	List<TaskBase> loadTasks(int projectKey);

	/**
	 * @param projObjKey
	 * @param flagKey
	 * @throws ServerException 
	 */
	void enableTaskFlowFlag(int projObjKey, int flagKey) throws ServerException;

	void disableTaskFlowFlag(int projObjKey, int flagKey);

	/**
	 * Declares both IOException and ValidationException. log is a caller-supplied StringBuilder,
	 * the same convention parseXlsToTopicDataList uses.
	 */
	String[][] processExcelToStringArrayWithoutEmptyRow(final String filePath, final StringBuilder log)
			throws IOException, ValidationException;
	
	/**
	 * HashMap and List are raw types here, so key and element types are not checked at compile
	 * time. Callers must put in exactly what the implementation casts to.
	 */
	void parseXlsToTopicDataList(final HashMap xls, final UploadedFile xlsFile,
			final CtuResourceBundle rb, final boolean excel, final Project oldProj,
			final List topicDataList, final String curDate, final Company company, FormSetting formSetting,
			StringBuilder log)
			throws ValidationException, ServerException, IOException;

	/**
	 * topicKeyToTopicDataMap and the two lists are raw types, so a wrongly typed entry only fails
	 * at run time, not at compile time.
	 */
	void createTopicsUnderProject(HashMap topicKeyToTopicDataMap, User user, Company company, final ProjectPath pp, 
			final List relatedProjObjKeys,boolean hasOperation, List movedPathTopicsList, 
			final String RevTaskReturnURL,int subFolderKey, boolean hasValidationExceptionforUid)throws ValidationException, ServerException;

	/**
	 * @param lk
	 * @param proj
	 * @param l
	 * @return
	 */
	List getUdaSetList(LicenseKey lk, ProjectBase proj,	boolean l);

	void putMultipleUdaInFormSetting(FormSetting formSetting, ProjectBase projBase);
	
	/**
	 * @param proj
	 * @return
	 */
	TreeMap getProjectAllLevelMap(final Project proj);

	/**
	 * @param company
	 * @param projPath
	 * @param el
	 * @param ss
	 * @param operation
	 * @param user
	 * @return a list.
	 */
	List<TreeNode> getTreeNodeList(final Company company, final ProjectPath projPath,
			final List<String> el, final List<String> ss, final boolean operation, 
			final boolean devLifeCycle, String view, final User user);

	/**
	 * @param company
	 * @param projPath
	 * @param el
	 * @param ss
	 * @param operation
	 * @param user
	 * @param isNotIE true is for detecting the version of MS Explorer
	 * @return a list.
	 */
	List<TreeNode> getTreeNodeList(final Company company, final ProjectPath projPath,
			final List<String> el, final List<String> ss, final boolean operation, 
			final boolean devLifeCycle, String view, final User user, final boolean isNotIE);

	/**
	 * @param company
	 * @param treeNodeList
	 * @param treeNode
	 * @param el
	 * @param ss
	 * @param operation
	 * @param devLifeCycle
	 * @param view
	 * @param user
	 * @param projPath
	 */
	void getTreeNodeToShow(final Company company, final List<TreeNode> treeNodeList, final TreeNode treeNode,
			final List<String> el, final List<String> ss, final boolean operation,
			final boolean devLifeCycle, String view, final User user, final ProjectPath projPath);

	/**
	 * @param loginUserKey
	 * @param projKey
	 * @param teamUserKey
	 */
	void deleteProjMember(int loginUserKey, int projKey, String teamUserKey);

	String getUdaTypeName(final CtuResourceBundle rb, final int type);
	
	String getSdaTypeName(final CtuResourceBundle rb, final int type);
	
	/**
	 * @param userKey
	 * @param projKey
	 * @param chartKey
	 * @param type
	 */
	void updateResourceViewFlag(final int userKey, final int projKey,
			final String chartKey, final String type);

	/**
	 * @param columns
	 * @param project
	 * @param projObjKey
	 * @param user
	 */
	void composeColumnNameAndExplainToString(FormSetting columns,
			Project project, int projObjKey, Company comp, TaskContainer tc, User user) throws ServerException;

	/**
	 * @param columns
	 * @param project
	 * @param projObjKey
	 * @param user
	 */
	void composeResourceManagementColumnNameAndExplainToString(WebContext wc,
			FormSetting columns, Project project, int projObjKey,
			Company comp, TaskContainer tc, User user) throws ServerException;

	String transferToXlsBytes(Company company, User user, FormSetting ttxls, ProjectPath projPath, CtuResourceBundle rb) throws ServerException;
	
	/**
	 * Same parameters as transferToXlsBytes, and like it, the result is typed String rather than a
	 * byte array.
	 */
	String transferResourceManagementToXlsBytes(Company company, User user, FormSetting ttxls, ProjectPath projPath, CtuResourceBundle rb) throws ServerException;

	/**
	 * @param plElements
	 * @param selected
	 * @param param
	 */
	void updateCheckStatus(List<ProjectBase> plElements, String[] selected,
			Map param);

	List sortProjMembersByUserID(List projMembers);

	/**
	 * @param company
	 * @param user
	 * @param ttImport
	 * @param rb
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	int importMPPFile(final Company company, final User user, FormSetting ttImport, CtuResourceBundle rb) throws ServerException, ValidationException;
	
	/**
	 * @param e
	 * @param setting
	 * @param projKey
	 * @throws ServerException
	 */
	void checkProjectIdIsSingle(ValidationException e, FormSetting setting, int projKey)
			throws ServerException;

	/**
	 * @param company
	 * @param loginUser
	 * @param projKey
	 * @param fileURL
	 * @param formSetting
	 * @param rb
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	List<List<Integer>> importMPPFileToUpdateProj(Company company, User loginUser, int projKey, String fileURL,
			FormSetting<?> formSetting, CtuResourceBundle rb) throws ServerException, ValidationException;
	
	List getProjectElementsBySequence(Company company, ProjectPath pp) throws ServerException;

	void resetProjTeamByProjectKey(Company company, int projKey)
			throws ServerException;

	/**
	 * @param projKey
	 * @param flagKey
	 */
	void enableProjectResourceFlag(int projKey, int flagKey);

	List<ProjSubTeamBase> getSubteamList(int projObjKey);

	List<ProjSubTeamBase> getAllCompanySubteamList(int companyKey);

	List<ProjSubTeamMember> getMembersOfSubteam(int subTeamKey);

	/**
	 * Returns void, so collected keys can only reach the caller through objKeys. Pass a list that
	 * accepts additions.
	 */
	void getAllObjKeysOnThisProject(Project project, User proj, List objKeys, int projKey, int level, boolean isPPMDocOnly) throws ServerException;

	ProjectBase getCompanyDocCenter(int companyKey);

	/**
	 * Returns void, so computed values can only reach the caller through members and the three raw
	 * HashMaps passed in.
	 */
	void calProjMember(Company comp, List<ProjMember> members,
			ProjMember loginUser, HashMap level2ObjKey,
			HashMap costH, HashMap utilH);

	boolean validateUniqueConstraint(final int projKey, final Project project,
			final CtuResourceBundle rb, final List<Integer> objKey,
			final String[] pathAry, final String[] select, final String table,
			final int type, final String flagAry, final List failLine,
			final List sceneAry)
			throws ServerException;
	/**
	 * Differs from validateUniqueConstraint by taking the constraint as uniConstraint instead of
	 * flagAry, and by the extra toValidate flag. failLine and sceneAry are still raw lists.
	 */
	boolean validateUniqueConstraint2(int projKey, Project project,
			CtuResourceBundle rb, List<Integer> objKey, String[] pathAry,
			String[] objList, String table, int type, String uniConstraint,
			List failLine, List sceneAry, boolean toValidate)
			throws ServerException;

	HashMap makeUdaRefNotoUdaName(Project project, int projectKey);

	HashMap makeTopicUdaRefNotoUdaName(Project project);

	HashMap makeSdaRefNotoSdaName(Project project, int projectKey);

	HashMap makeXdaRefNotoXdaName(Project project, int projectKey);

	/**
	 * The ValidationException e is passed in rather than listed in throws. The caller keeps it, so
	 * several checks can share one exception instance.
	 */
	boolean validateCsvTopicsUniqueConstraint(final int projKey,
			final Project project, final boolean isCreatedNewTopic,
			final List objKey, final List items,
			final List sceneAry, final CtuResourceBundle rb,
			final ValidationException e) throws ServerException;

	List getProjectBaseByToDoList(int userKey, List toDoList);

	void refreshProjSubTeams(ProjectPath pp, Company company);

	HashMap makeProjKeyAndUdaSetToUdaLabelMap(List projList,
			CtuResourceBundle rb);

	/**
	 * Nothing is returned, so the narrowed result can only reach the caller through projList,
	 * which must be modifiable.
	 */
	void filterQueryConditionProjList(Company company, List projList, User login, FormSetting querySetting) throws ServerException;

	/**
	 * Nothing is returned, so any reordering happens on projList itself, which must be modifiable.
	 */
	void sortProjList(boolean desc, int projSortCol, List projList, User login, Company company) throws ServerException;
	
	/**
	 * The result is a HashMap keyed by Integer, so iteration order of the charts is not
	 * guaranteed.
	 */
	HashMap<Integer, ResourceChart> getDisplayableProjectProgressPieCharts(WebContext wc, 
			ProjectPath pp) throws ServerException;

	/**
	 * @param company
	 * @param value
	 * @param newproj
	 */
	void updateEnabledUdasetConstraint(Company company, int value, FormSetting newproj) throws ServerException;

	List<Map> getUserIdFields(int userKey, Project revProj, User user);

	/**
	 * Load a filter for userKey and projKey (a filter is a set of conditions).
	 * 
	 * @param companyKey
	 * @param userKey
	 * @param projectKey
	 * @param filterKey the object keyof the filter. 
	 * @return
	 */
	Optional<ProjFilter> loadProjFilter(int companyKey, int userKey, int projectKey, int filterKey);

	/**
	 * Takes the same parameter list as getProjFiltersTypes.
	 */
	List<HashMap<String, Object>> loadXdaSetBasesForFilter(Company company, User user, ProjectBase projectBase,
			int projKey, boolean isDocVisibleForMember, boolean modulePPM,
			boolean forTask);

	List<HashMap<String, String>> getProjFiltersTypes(Company company, User user, ProjectBase projectBase,
			int projKey, boolean isDocVisibleForMember, boolean modulePPM,
			boolean forTask);

	List<HashMap<String, String>> getRecentlySelectedOption(String type, int projKey,
			Company company, ProjectBase projectBase, User user) throws ServerException;

	List<HashMap<String, String>> getOBSOptions(Company company, User user) throws ServerException;

	List<HashMap<String, String>> getCustomerOptions(Company company) throws ServerException;

	List<HashMap<String, String>> getProjMemberOptions(Company company,
			ProjectBase projectBase, User user, boolean isProject,
			boolean isDocVisibleForMember) throws ServerException;

	HashMap<String, List<HashMap<String, String>>> getXDAOptionsGroupByRefNo(
			Company company, User user, int projKey, int type, boolean isForTask,
			boolean isForDoc, boolean isForResource);

	List<HashMap<String, String>> getXDAOptions(Company company, User user, int projKey, int type,
			boolean isForTask, boolean isForDoc, boolean isForResource);

	/**
	 * Creates a {@link com.fenmetia.tm.data.ProjFilter}
	 *
	 * @param companyKey
	 * @param userKey
	 * @param projectKey
	 * @param filterKey
	 * @param filterName
	 * @param filterType
	 * @param filterValue
	 */
	void createProjFilter(int companyKey, int userKey, int projectKey, int filterKey, String filterName,
			String filterType, String filterValue) throws ValidationException;
	
	/**
	 * @param company
	 * @param user
	 * @return
	 * @throws ServerException
	 */
	List<ProjectBaseBrief> findProjectsByPersonalFilter(final Company company, final User user) throws ServerException;
	/**
	 * Overload that takes the filter itself instead of a User.
	 */
	List<ProjectBaseBrief> findProjectsByPersonalFilter(final Company company,  ProjFilter usedFilter) throws ServerException;

	List<TopicBase> findTopicsByPersonalFilter(Company comp, ProjectBase project, User loginUser, List<TopicBase> topics, ProjFilter usedFilter) throws ServerException;

	List<TaskBase> findTasksByPersonalFilter(final Company comp, ProjectBase project, User loginUser, List<TaskBase> tasks, int query_target, ProjFilter usedFilter) throws ServerException;

	/**
	 * Documents take Optional<ProjFilter>, so "no filter" is passed as an empty Optional. The
	 * topic and task variants take a plain ProjFilter reference instead.
	 */
	List<Doc> findDocsByPersonalFilter(final Company comp, ProjectBase project, User loginUser, List<Doc> docs, int docLevel,
			Optional<ProjFilter> oUsedFilter) throws ServerException;

	/**
	 * These three keyword searches take the same inputs and differ only in result shape: briefs,
	 * object keys, or full ProjectBase entries.
	 */
	List<ProjectBaseBrief> findProjectBaseBriefs(final int userKey, final String keyWord);

	List<Integer> findProjObjKeys(final int userKey, final String keyWord);

	List<ProjectBase> findProjects(final int userKey, final String keyWord);

	public void updateProjProcess(final Company company,
			final FormSetting update, final User loginUser,
			final Project updateProject) throws ServerException,
			ValidationException;
	
	/**
	 * As in validateCsvTopicsUniqueConstraint, e comes from the caller instead of being declared
	 * in throws, so the caller decides when a collected ValidationException is thrown.
	 */
	String makeProjFilterQuery(String filterType, String filterOperator, String filterValue, ValidationException e);

	/**
	 * Packs the company, user and project keys into a single String. decodeFilterKey turns such a
	 * String into a List<Integer>, so the two formats must be changed together.
	 */
	String encodeFilterKey(int companyKey, int userKey, int projectKey);

	List<Integer> decodeFilterKey(String filterKey);

	void updateDocDelivery(int projKey, int docVisibleForMember, final boolean enabled);

	ProjCriticalPath getProjCriticalPath(Project proj, final Collection<TaskBase> taskBases);
	
	void enableDocSecurity(int projKey, int activateHF, boolean enabled);

	
	/**
	 * Unlike getProjCriticalPath, this takes a JDBC Connection from the caller, so the draft can
	 * be read on a connection, and inside a transaction, that the caller opened and controls.
	 */
	ProjCriticalPath getProjCriticalPathByScheduleDraft(final Connection con, Company company, Project currentProject, ScheduleDraft csDraft) throws ServerException;
	
	void updateProjBIAInvisibility(int projKey, int objKey, String type);
	
	void updateProjCpSetting(int projKey, int objKey, FormSetting<?> cpSetting);
	
	void prepareParametersForProjectFilter(final WebContext wc, final FormSetting<?> filter) throws ServerException;

	List<ProjectBaseBrief> doProjectFilter(Company company, User user, boolean rememberFilter, String filterType,
			String filterOperator, String filterValue) throws ValidationException;

	/**
	 * 
	 * @param company may be used to access pool connection
	 * @param user to identify filter
	 * @param filterType
	 * @param filterOperator
	 * @param filterValue
	 * @return the filter object
	 * @throws ValidationException 
	 */
	ProjFilter getInMemoryProjFilter(Company company, User user, String filterType, 
			String filterOperator, String filterValue) throws ValidationException;


	/**
	 * 
	 * @param company
	 * @param inMemFilter
	 * @return
	 */
	List<ProjectBaseBrief> restfulProjectFilter(final Company company,
			ProjFilter inMemFilter);

	/**
	 * 
	 * @param wc
	 * @param s
	 * @param curProj
	 * @param expandedKey
	 * @return
	 * @throws ServerException 
	 */
	ProjFilter prepareParametersForFilter(final WebContext wc, FormSetting s,
			ProjectBase curProj, int expandedKey) throws ServerException;

	/**
	 * @param company
	 * @param loginUser
	 * @param curProj
	 * @param usedFilter The filter to be used to filter out some topics. This parameter should never be <em>null</em>,
	 *         one must have a suitable implementation of <em>Filter</em>.
	 * @param topics
	 * @return A list of topic instances wrapped in <em>TopicBase</em> after the filter.
	 * @throws ServerException
	 */
	List<TopicBase> filterByTopicFilter(Company company, User loginUser, ProjectBase curProj, ProjFilter usedFilter, List<TopicBase> topics)
			throws ServerException;

	/**
	 * @param company
	 * @param loginUser asset
	 * @param curProj
	 * @param projKey
	 * @param usedFilter The filter to be used to filter out some tasks. This parameter should never be <em>null</em>,
	 *        one must have a suitable implementation of <em>Filter</em>.
	 * @param tasks
	 * @return A list of task instances wrapped in <em>TaskBase</em> after the filter.
	 * @throws ServerException
	 */
	List<TaskBase> filterByTaskFilter(Company company, User loginUser, ProjectBase curProj,
			int projKey, ProjFilter usedFilter, List<TaskBase> tasks) throws ServerException;

	/**
	 * @param wc
	 * @param filter
	 * @param curProj
	 * @param docs
	 * @return A list of document instances wrapped in <em>Doc</em> after the filter.
	 * @throws ServerException
	 */
	List<Doc> prepareParametersForDocumentFilter(WebContext wc, FormSetting filter,
			ProjectBase curProj, List<Doc> docs) throws ServerException;

	/**
	 * 
	 * @param company
	 * @param loginUser
	 * @return
	 */
	List getBulletinList(Company company, User loginUser, boolean isDocVisableForMember);

	List getSortedToDoList(List toDoList);

	HashMap getToDoKeyToWorkerStatusMap(Company comp, List sortedToDoList);

	TaskBase getTaskBaseByKey(Project proj, int taskKey);

	TopicBase getTopicBaseByKey(Project proj, int topicKey);

	Map<String, String> getProjectKeyAndName(final int userKey,
			Set<String> relatedProjObjKeys);

	HashMap<String, String> computeProjectGanttInfo(int key,
			ProjectBase projBase, List<TaskBase> taskLoadList);

	/**
	 * <p>Description: export project tasks into a file</p>
	 * @param company
	 * @param projKey
	 * @return
	 * @throws ServerException 
	 */
	File exportProjToMspdi(Company company, int projKey) throws ServerException;
	/**
	 * Three overloads export the same project. One returns a File, this one writes to the given
	 * destFile, and the next writes to an OutputStream. The last two report their outcome as a
	 * boolean.
	 */
	boolean exportProjToMspdi(final Company company, int projKey, final File destFile) throws ServerException ;
	boolean exportProjToMspdi(final Company company, int projKey,
			final OutputStream output) throws ServerException;

	List<BiaDef> loadDefaultBiaDefsByBiaSet(int biaSetKey);

	/**
	 * @param wc
	 * @param s
	 * @return
	 * @throws ServerException
	 */
	FormSetting computeProjOverview(WebContext wc, VirtualSession s) throws ServerException;

	/**
	 * try to return a non-null ProjectPath value by trying multiple strategies
	 * @param wc
	 * @param s
	 * @param projBase
	 * @param showOverview
	 * @param useProjSetting
	 * @param skipRef
	 * @return
	 * @throws ServerException
	 */
	public ProjectPath computeProjectPath(WebContext wc, VirtualSession s, FormSetting<?> projBase, boolean showOverview,
			boolean useProjSetting, boolean skipRef) throws ServerException;
	/**
	 * Shorter overload of computeProjectPath without the showOverview and skipRef flags of the
	 * overload above.
	 */
	public ProjectPath computeProjectPath(final WebContext wc, final VirtualSession s, final FormSetting<?> base, boolean useProjSetting) throws ServerException;

	int getObjTypeByObjKey(final Project project, final int objKey);
	
	String makeProjMemberRoleString(final CtuResourceBundle rb, final String roles);

	void createProjMemberModLog(Company company, int loginUserKey, int projKey, StringBuilder mod_log);

	/** Adds the user as an ordinary member of the project on a handover. */
	void createProjMemberForHandover(Company company, User modifier, int userKey, int projKey);

	void createProjMemberModLogForHandover(Company company, User modifier, int userKey, int projKey);

	ProjAttribute getProjAttribute(final int company, final int objKey) throws ServerException;

	List<ModLog> getProjMemberModLogs(final int company);

	List<WorkPackage> getAllWorkPackages(Project project, boolean isManager);

	void activeTaskAccessRestriction(final Project proj, final int type, final CtuResourceBundle rb);

	void activeTopicAccessRestriction(final Project proj, final int type, final int companyKey, final CtuResourceBundle rb);
	void activeCostManagementEnableFlag(final int companyKey);
	void enableCostManagementModule(final int iProject, final int companyKey, final HttpLanguage language);

	List<ProjAttributeDef> getReportBiaDetail(final Project proj);

	List<ProjAttributeDef> getReportBiaList(final Project proj);

	List<ProjAttributeDef> getBasicBiaList(final Project proj);

	List<ProjAttributeDef> getBasicBiaDetail(final Project proj);

	int getIntFilterValue(final ProjFilter usedFilter, int defaultValue);

	/**
	 * @param projTeam
	 * @return
	 */
	Map<User, List<Resource>> getAllResourceMapByProjTeam(final ProjTeam projTeam);

	/**
	 * @param wc
	 * @param projTeam
	 * @param user
	 * @param comp
	 * @throws ServerException
	 */
	void updateProjResource(FormSetting<?> wc, final ProjTeam projTeam, final User user, Company comp) throws ServerException;

	boolean isProjADocHolder(int usrKey, int projKey);

	void updateToNeedScheduled(int projKey);

	List<ProjDiInfo> getProjDiInfo(int projKey, int comKey);

	String loadUniqueConstraint(int userKey, int flag, String hasUniq)
			throws ServerException;

	String loadDefaultIndex(int projKey, int flag, String project_name)
			throws ServerException;

	void enableProjPhoto(int userKey,int projKey)
			throws ServerException;
	
	void updateAllowProjInfoEditByManager(int userKey, final String userAuthority);

	void disableProjPhoto(int userKey,int projKey)
			throws ServerException;

	void setToApplySystemHolidayProj(int projKey) throws ServerException;

	void setToNotApplySystemHolidayProj(int projKey) throws ServerException;

	boolean applySystemHoliday(int projKey);

	String getProjectManagementType(ProjectBase projectBase);

	List<ProjectBaseBrief> getAgileProjectBaseBreifs(final int userKey);

	boolean checkUserIdBelongToProj(Company comp, final String userId, int objKey);

	void createProjModLog(final int userKey, final int projKey, final ProjectBase projBase,
			final User logiUser);

	boolean isProject(final Company comp, final int projKey);

	String getProjectDisplay(final int userKey, final int multiProject, final ProjectBase pb);

	List<ProjUdaContainer> getProjectUdaInfo(final int userKey, final User user);

	void computeProjUdaDisplay(final Company comp, final int userKey, final List<Issue> issues) throws ServerException;

	List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(final int user,
			final Set<Integer> objKeys);

	List<Map<String, String>> getProjMembers(final int authority, final int userKey, final String authority2);

	ProjSubTeamBase getProjSubTeamBaseBySubTeamKey(int projKey, int subTeamKey);
	int getActiveProjectCountsByCompanyKey(int userKey);
	public ProjectPath getProjectPathByProjectTier(final WebContext wc, final Company comp, 
			final User user, final FormSetting formSetting, final boolean useProjSetting, final int tier) throws ServerException;
	public void resetProjectPath(final WebContext wc, Company comp, User user, Project project) throws ServerException;

	public void updateProjExternalLinks(int objKey, int companyKey, String links);
	public Attachment getProjImg(int objKey, int imgKey, int companyKey ,int docUserKey) throws InvalidParameterServerException;
	/**
	 * Unlike getProjImg, this also declares IOException and returns the image data inside a
	 * JSONObject.
	 */
	public JSONObject getProjImgWithBase64(final int objKey, final int imgKey, final int companyKey, final
			int docUserKey) throws InvalidParameterServerException, IOException;
	/**
	 * An oversize upload is reported as FileSizeLimitException, separate from ServerException, so
	 * callers can handle the two cases differently.
	 */
	public void createProjImg(final int objKey, final int companyKey, final int imgKey, final int docUserKey, final InputStream fileInputStream, final FormDataBodyPart bi, final FormDataContentDisposition descp) throws FileSizeLimitException, ServerException;
	public void removeProjImg(final Company company, final int userKey, final int companyKey, final int imgKey, final Attachment att);

	void saveProjectMenuAction(int objKey, int companyKey,
			String customMenuActionSetting) throws ServerException;

	void deleteProjectMenuAction(int objKey, int companyKey)
			throws ServerException;

	String loadDefaultMenuId(int projKey, int flag) throws ServerException;

	String getConstructionDailyReportEnabledFlag(final int objKey, final int companyKey);

	Issue getIssueByIssueKey(int issueObjKey);
}
