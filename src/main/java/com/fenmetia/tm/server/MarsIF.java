package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.ToDoIssue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.file.UploadedFile;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotNull;

import net.sf.jasperreports.engine.JasperPrint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

/**
 * Interface for accessing Mars module.
 */
public interface MarsIF extends IFServer, CacheManager<Integer, MarsModule>, InitializingBean {
	/**
	 * Evicts the MarsModule cached for this company. The interface is a CacheManager<Integer,
	 * MarsModule>, so entries are keyed by the int company key alone.
	 */
	public void removeCachedMarsModule(int companyKey);
	
	/**
	 * Returns the MarsModule for a company. It takes the whole Company, while
	 * removeCachedMarsModule takes only the int key, so code that evicts an entry needs the
	 * company key, not the object. It declares ServerException, so callers must handle a failed
	 * lookup.
	 */
	public MarsModule getMarsModule(Company company) throws ServerException;

	/**
	 * @param companyKey  company key for load only company meeting room
	 *
	 * @return all meeting rooms', if companyKey is null, else load company meeting rooms
	 */
	public List<MeetingRoom> getAllMeetingRooms(int companyKey);
	
	/**
	 * Create a MeetingRoom under a specified company with specified name and description.
	 * 
	 * @param companyKey
	 * @param name
	 * @param description
	 * @return  the key of created meeting room
	 */
	public int createMeetingRoom(int companyKey, String name, String description);
	
	/**
	 * Update the name and description of a room
	 * 
	 * @param roomKey
	 * @param name
	 * @param description
	 * @param location
	 */
	public void updateMeetingRoom(int roomKey, String name, String description, String location);

	/**
	 * Gets meeting discussion type
	 *
	 * @param companyKey   company key
	 * @return             meeting discussion type
	 */
	public List<MeetingClassification> getMeetingClassifications(int companyKey);

	/**
	 * Update the name and description of a meeting classification
	 *
	 * @param classificationKey  meeting classification key
	 * @param name               meeting classification name
	 * @param description        meeting classification description
	 */
	public void updateMeetingClassification(int classificationKey, String name, String description);
	
	/**
	 * Create default setting(s) for Mars module.
	 * 
	 * @param companyKey
	 * @param resourceBundle
	 */
	public void createMarsDefaultSetting(int companyKey, CtuResourceBundle resourceBundle);

	/**
	 * Create default process substitution issue type for Mars module.
	 *
	 * @param companyKey      the key of the company
	 * @param resourceBundle  the resource bundle
	 */
	public void tryCreateProcessSubstitutionIssueType(int companyKey, CtuResourceBundle resourceBundle);

	/**
	 * Migration on setting the legacy user limit to the modules.
	 *
	 * @param company
	 */
	public void tryMigrateLegacyUserLimitSettingsToModules(Company company);

	/**
	 * Create to do issue type for this company.
	 *
	 * @param companyKey      the key of the company
	 * @param resourceBundle  the resource bundle
	 */
	public void tryCreateToDoIssueType(int companyKey, CtuResourceBundle resourceBundle);
	
	/**
	 * Create default priority(s) for Mars issue.
	 *
	 * @param companyKey      the key of the company
	 * @param resourceBundle  the resource bundle
	 */
	public void createMarsDefaultIssuePriority(int companyKey, CtuResourceBundle resourceBundle);
	
	/**
	 * Create default classification(s) for Mars issue.
	 *
	 * @param companyKey      the key of the company
	 * @param resourceBundle  the resource bundle
	 */
	public void createMarsDefaultClassifications(int companyKey, CtuResourceBundle resourceBundle);
	
	/**
	 * Enable Mars module for project.
	 * 
	 * @param companyKey
	 * @param projectKey
	 */
	public void enableProjMars(int companyKey, int projectKey);

	/**
	 * Enable Mars Quality Issue for project.
	 *
	 * @param companyKey   company key
	 * @param projectKey   project key
	 */
	public void enableProjQualityIssue(int companyKey, int projectKey);
	
	/**
	 * Find Business Impact Analysis Tag(s) for project.
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @return
	 */
	public List<MarsBiaTag> getMarsBiaTags(int companyKey, int projectKey);
	
	/**
	 * Get Business Impact Analysis Tag for project.
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param refNo
	 * @return
	 */
	public MarsBiaTag getMarsBiaTag(int companyKey, int projectKey, int refNo);
	
	/**
	 * Update Business Impact Analysis Tag.
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param refNo
	 * @param name
	 */
	public void updateMarsBiaTagName(int companyKey, int projectKey, int refNo, String name);
	
	/**
	 * Get issue type.
	 * 
	 * @param issueTypeKey
	 * @return
	 */
	public IssueType getIssueType(int issueTypeKey);
	
	/**
	 * Get unarchived Mars issue types under company.
	 * 
	 * @param companyKey
	 * @return
	 */
	public List<IssueType> getIssueTypes(int companyKey);
	
	/**
	 * Get unarchived Mars issue types under company with specified keys.
	 * 
	 * @param companyKey
	 * @param issueTypeKeys
	 * @return
	 */
	public List<IssueType> getIssueTypes(int companyKey, Set<Integer> issueTypeKeys);
	
	/**
	 * Get Mars issue types for project
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param containArchived
	 * @return
	 */
	public List<ProjIssueType> getProjIssueTypes(int companyKey, int projectKey, boolean containArchived);

	/**
	 * Get Mars issue types of project contain archived issue types
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param needAll
	 * @return List<ProjIssueType>
	 */
	public List<ProjIssueType> getProjectIssueTypesContainArchived(int companyKey, int projectKey, boolean needAll);

	/**
	 * Get unarchived Mars issue types for project
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param includeParent
	 * @return
	 */
	public List<IssueType> getUnarchivedProjIssueTypes(int companyKey, int projectKey, boolean includeParent);

	/**
	 * Get unarchived Mars issue types of recod work hour for project
	 *
	 * @param companyKey    company key
	 * @param projectKey    project key
	 * @return              list of mars issue type with recod work hour flag is true and issue type is unarchived
	 */
	public List<IssueType> getUnarchivedProjIssueTypesWithProcessType(int companyKey, int projectKey);
	
	/**
	 * Get Mars issue types under company.
	 * 
	 * @param companyKey
	 * @param containArchived
	 * 
	 * @return
	 */
	public List<IssueType> getIssueTypes(int companyKey, boolean containArchived);

	/**
	 * Get issue type tag file of project.
	 *
	 * @param companyKey
	 * @param projectKey
	 * @return  IssueTypeTagFile list for this project
	 */
	public List<IssueTypeTagFile> getProjIssueTypeTagFiles(int companyKey, int projectKey);

	/**
	 * Get Mars issue types under company contain archived Mars issue types.
	 * 
	 * @param companyKey
	 * @return
	 */
	public List<IssueType> getIssueTypesContainArchived(int companyKey);

	/**
	 * Archived IssueType List In Company
	 *
	 * @param companyKey
	 * @return the archived issue type list
	 */
	public List<IssueType> getArchivedIssueTypes(int companyKey);

	/**
	 * Get Mars issue types under company with conditions
	 *
	 * @param companyKey
	 * @param withArchived
	 * @param keyword
	 * @return
	 */
	public List<IssueType> getIssueTypesWithConditions(int companyKey, Boolean withArchived, String keyword);

	/**
	 * Get individual Mars issue priority under company.
	 * 
	 * @param objKey		issue priority object key
	 * @return 				individual Mars issue priority
	 */
	public IssuePriority getIssuePriority(int objKey);
	
	/**
	 * Get unarchived Mars issue priorities under company.
	 * 
	 * @param companyKey
	 * @return
	 */
	public List<IssuePriority> getIssuePriorities(int companyKey);
	
	/**
	 * Get Mars issue priorities under company and issue type.
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @return
	 */
	public List<IssuePriority> getIssuePriorities(int companyKey, int issueTypeKey);

	/**
	 * Get Mars issue priorities under company and issue type(contain archived).
	 *
	 * @param companyKey
	 * @param issueTypeKey
	 * @return
	 */
	public List<IssuePriority> getIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey);
	
	/**
	 * Check is urgent Mars issue priority.
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @param priorityKey
	 * @return
	 * 
	 * @throws ServerException
	 */
	public boolean isUrgentPriority(int companyKey, int issueTypeKey, int priorityKey) throws ServerException;
	
	/**
	 * Check is urgent priority feature is available.
	 * 
	 * @param companyKey
	 * @return
	 */
	public boolean isUrgentPriorityApplicable(int companyKey);
	
	/**
	 * Get max. Mars issue priority key for company under issue type.
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @return
	 */
	public int getMaxPriorityKey(int companyKey, int issueTypeKey);

	/**
	 * Check whether the priority Business Impact Analysis Tag is activated.
	 *
	 * @param company
	 * @param projectKey
	 * @return
	 *
	 * @throws ServerException
	 */
	public boolean isPriorityBiaActivated(Company company, int projectKey) throws ServerException;

	/**
	 * Get project base.
	 *
	 * @param companyKey
	 * @param projectKey
	 * @return
	 */
	public ProjectBase getProjectBase(int companyKey, int projectKey);

	/**
	 * Update the name and description of a Mars issue priority.
	 *
	 * @param priorityKey
	 * @param name
	 * @param description
	 */
	public void updateIssuePriority(int priorityKey, String name, String description);
	
	/**
	 * Update setting is assign owner send mail.
	 * 
	 * @param company
	 * @param isAssignedOwnerSendMail
	 * @param isOwnerChangeSendMail
	 * @param projectKey
	 * @throws ServerException
	 */
	public void setAssignedOwnerSendMail(Company company, boolean isAssignedOwnerSendMail, boolean isOwnerChangeSendMail, int projectKey) throws ServerException;
	
	/**
	 * Update setting is assign owner send mail.
	 * 
	 * @param company
	 * @param isAssignedOwnerSendMail
	 * @param isOwnerChangeSendMail
	 * @throws ServerException
	 */
	public void setAssignedOwnerSendMail(Company company, boolean isAssignedOwnerSendMail, boolean isOwnerChangeSendMail) throws ServerException;
	
	/**
	 * Generates an unique key for a Mars object.
	 * 
	 * @return
	 */
	public int genMarsKey();
	
	/**
	 * Generates an unique log key for a Mars object.
	 * 
	 * @return
	 */
	public int genMarsLog();
	
	/**
	 * Update setting is assign manager send mail.
	 * 
	 * @param company
	 * @param isAssignedManagerSendMail
	 * @param isManagerChangeSendMail
	 * @param projectKey
	 * @throws ServerException
	 */
	public void setAssignedManagerSendMail(Company company, boolean isAssignedManagerSendMail, boolean isManagerChangeSendMail, int projectKey) throws ServerException;

	/**
	 * Update setting is assign manager send mail.
	 * 
	 * @param company
	 * @param isAssignedManagerSendMail
	 * @param isManagerChangeSendMail
	 * @throws ServerException
	 */
	public void setAssignedManagerSendMail(Company company, boolean isAssignedManagerSendMail, boolean isManagerChangeSendMail) throws ServerException;

	/**
	 * Batch update  for Mars issue.
	 * 
	 * @param company
	 * @param currentUser
	 * @param formSetting
	 * @param project
	 * @param isSupportBatchUpdate
	 * @param isQuery
	 * @param isSwitch
     *
	 * @return
	 * 
	 * @throws ValidationException
	 * @throws ServerException
	 */
	public List<FormSetting> separateBatchUpdateMarsIssueFormSetting(Company company, User currentUser, FormSetting<FormBean> formSetting, Project project, boolean isSupportBatchUpdate, boolean isQuery, boolean isSwitch) throws ValidationException, ServerException;

	/**
	 * Batch report for Mars issue.
	 *
	 * @param currentUser
	 * @param formSetting
	 *
	 * @return
	 *
	 * @throws ValidationException
	 * @throws ServerException
	 */
	public List<FormSetting> separateBatchReportMarsIssueFormSetting(User currentUser, FormSetting formSetting) throws ValidationException, ServerException;
	
	/**
	 * Splits one submitted action form into a list of FormSetting values, the same list type that
	 * batchCreateMarsAction and batchUpdateMarsAction accept. It declares only
	 * ValidationException, so a bad form is reported by throwing rather than by an empty list.
	 */
	public List<FormSetting> separateMarsActionFormSetting(FormSetting formSetting) throws ValidationException;
	
	/**
	 * Returns a FormSetting derived from the given one, using the web request context. It declares
	 * IOException, so callers must handle I/O failure while the request data is read.
	 */
	public FormSetting cloneActionFormSettingByOwnerKey(WebContext context, FormSetting formSetting) throws IOException;
	
	/**
	 * Validates an action form for batch add and update. It returns nothing, so a failed check is
	 * signalled only by the ValidationException. It can also throw IOException or ServerException,
	 * and callers must keep those apart from validation errors.
	 */
	public void validationBatchAddUpdatedActionFormSetting(WebContext context, User currentUser, FormSetting formSetting) throws ValidationException, IOException, ServerException;
	
	/**
	 * 删除签名文件
	 * 
	 * @param company
	 * @param issue
	 * @param udaKey
	 */
	public void tryToDeleteSignatureFile(Company company, Issue issue, int udaKey);
	
	/**
	 * Companion to tryToDeleteSignatureFile with the same arguments, for image UDA files. It
	 * declares no checked exceptions, so callers get no checked signal when a file is not deleted.
	 */
	public void tryToDeleteIssueImageUDAFile(Company company, Issue issue, int udaKey);
	
	/**
	 * 预处理签名
	 * 
	 * @param company
	 * @param udaDefs
	 * @param issueTypeKey
	 * @param projectKey
	 * @param issue
	 * @param values
	 */
	public void preprocessUDAData(Company company, List<MarsUdaDef> udaDefs, int issueTypeKey, int projectKey, Issue issue, String[] values);
	
	/**
	 * Batch create Mars issue.
	 * 
	 * @param company
	 * @param user
	 * @param project
	 * @param formSettings
	 * @param parentKey
	 * @param formCode
	 * 
	 * @return The key of the created Mars issue
	 * 
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Integer> batchCreateMarsIssue(Company company, User user, Project project, List<FormSetting> formSettings, int parentKey, int formCode) throws ServerException, ValidationException;
	
	/**
	 * Create mars quality issue
	 * 
	 * @param company      the company
	 * @param user         the user
	 * @param values       the attribute values
	 * @param projectKey   the key of the project
	 * @param parentKey    the parent key
	 * @param userKey      the user key
	 * @param uploadedFile the batch upload file
	 * 
	 * @throws ServerException
	 */
	public void createQualityIssue(Company company, User user, Map<String, String> values, int projectKey, int parentKey, int userKey, UploadedFile uploadedFile) throws ServerException;
	
	/**
	 * 上传xls文件时创建mars issue
	 * 
	 * @param company
	 * @param currentUser
	 * @param formSetting
	 * @param project
	 * @param formCode
	 * @param file
	 * @param isNew
	 * @param isUpdate
	 * 
	 * @return
	 * 
	 * @throws ServerException
	 */
	public Issue createIssueForXls(Company company, User currentUser, FormSetting formSetting, Project project, int formCode, UploadedFile file, boolean isNew, boolean isUpdate) throws ServerException;
	
	/**
	 * 修改hasIssue标记
	 * 
	 * @param companyKey
	 * @param issueKey
	 * @param action_key
	 * @param hasIssue
	 */
	public void updateHasIssueFlag(int companyKey, int issueKey, int action_key, boolean hasIssue);

	/**
	 * Batch create Mars action.
	 * 
	 * @param company
	 * @param user
	 * @param project
	 * @param formSettings
	 * @param issue
	 * 
	 * @return The key of the created Mars action
	 * 
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Integer> batchCreateMarsAction(Company company, User user, Project project, List<FormSetting> formSettings, Issue issue) throws ServerException, ValidationException;
	
	/**
	 * Checks the batch of form settings for existing process instances. It returns nothing, so the
	 * only outcome a caller can see is whether ValidationException is thrown.
	 */
	public void checkProcessInstanceExist(Company company, User user, List<FormSetting> formSettings) throws ValidationException;
	
	/**
	 * 发起流程
	 * 
	 * @param company
	 * @param user
	 * @param project
	 * @param issue
	 * @throws ServerException
	 */
	public void resetIssueProcess(Company company, User user, Project project, Issue issue) throws ServerException;

	/**
	 * 执行流程
	 * 
	 * @param company
	 * @param user
	 * @param issue
	 * @param formSetting
	 * @param processKey
	 * @param actionKey
	 * @param isModifyFinish
	 * 
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public void executeIssueProcessAction(Company company, User user, Issue issue, FormSetting<?> formSetting, int processKey, int actionKey, boolean isModifyFinish) throws ServerException, ValidationException;

	/**
	 * 执行流程或添加加签
	 * 
	 * @param company
	 * @param user
	 * @param issue
	 * @param formSetting
	 * @param isUseStepProcess
	 * @return                  是否需要推进下一步骤
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public boolean executeIssueProcessOrAddCounterSign(Company company, User user, Issue issue, FormSetting<?> formSetting, boolean isUseStepProcess) throws ServerException, ValidationException;
	
	/**
	 * If the issue has holiday field, restore the holiday information for execute act flow shift
	 *
	 * @param company     the company
	 * @param user        the user
	 * @param issue       the issue
	 */
	public void restoreHoliday(Company company, User user, Issue issue);

	/**
	 * Batch update mars issue.
	 * 
	 * @param company
	 * @param user
	 * @param project
	 * @param formSettings
	 * @param discussion
	 * @param isSupportBatchUpdate
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Integer> batchUpdateMarsIssue(Company company, User user, Project project, List<FormSetting> formSettings, MeetingDiscussion discussion, boolean isSupportBatchUpdate) throws ServerException, ValidationException;
	
	/**
	 * Compare the state&process of two issues, to see that whether the state is changed.
	 * 
	 * @param oldIssue
	 * @param newIssue
	 * @return
	 */
	public boolean isIssueStateChanged(Issue oldIssue, Issue newIssue);
	
	/**
	 * Batch update mars action.
	 * 
	 * @param company
	 * @param user
	 * @param formSettings
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Integer> batchUpdateMarsAction(Company company, User user, List<FormSetting> formSettings) throws ServerException, ValidationException;
	
	/**
	 * Make modification logs for Mars issue.
	 * 
	 * @param company
	 * @param user
	 * @param oldIssue
	 * @param newIssue
	 * @param fieldNames
	 * @param isBatch
	 * @throws ServerException
	 */
	public void makeMarsIssueModLogs(Company company, User user, Issue oldIssue, Issue newIssue, String[] fieldNames, boolean isBatch) throws ServerException;
	
	/**
	 * 新建项目时创建默认的mars issue type
	 * 
	 * @param company
	 * @param formSetting
	 * @param processMap
	 * @param stateMap
	 * @param actionMap
	 * @throws ServerException 
	 */
	public void createCompleteIssueType(Company company, FormSetting<?> formSetting, List<Map<String, String>> processMap, List<Map<String, String>> stateMap, List<Map<String, String>> actionMap) throws ServerException;
	
	/**
	 * 更新Mars issue type状态
	 * 
	 * @param company
	 * @param ownerFormSetting
	 * @param issueTypeKey
	 * @param stateMap
	 * @throws ServerException 
	 */
	public void updateIssueTypeHandleMode(Company company, FormSetting ownerFormSetting, int issueTypeKey, List<Map<String, String>> stateMap) throws ServerException;
	
	/**
	 * generate actual finish by issue type key and issue state key
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @param issueStateKey
	 */
	public void autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(int companyKey, int issueTypeKey, int issueStateKey);
	
	/**
	 * set default issue process
	 * @param projectKey
	 * @param issueTypeKey
	 * @param defaultProcessKey
	 * @param preProcessName
	 */
	public void setDefaultIssueProcess(int projectKey, int issueTypeKey, int defaultProcessKey, String preProcessName);
	
	/**
	 * add issue process
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 * @param processName
	 * @param processAlias
	 */
	public void createIssueProcess(int companyKey, int projectKey, int issueTypeKey, String processName, String processAlias);
	
	/**
	 * get issue state definition by state key
	 * 
	 * @param stateKey
	 * @return
	 */
	public IssueStateDef getIssueStateDef(int stateKey);
	
	/**
	 * create issue state definition by company key
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @param stateName
	 * @param stateCode
	 * @param stateDesc
	 * @param stateColor
	 */
	public int createIssueStateDef(int companyKey, int issueTypeKey, String stateName, String stateCode, String stateDesc, String stateColor);

	/**
	 * create default issue priority
	 * 
	 * @param company_key
	 * @param issue_type_key
	 * @param name
	 * @param code
	 * @param desc
	 */
	public int createIssuePriorityByIssueTypeKey(int company_key, int issue_type_key, String name, String code, String desc);

	
	/**
	 * update Mars issue type state
	 * 
	 * @param issueTypeKey
	 * @param archivedFlag
	 */
	public void updateIssueTypeArchivedFlag(int issueTypeKey, String archivedFlag);
	
	/**
	 * restore archived mars issue type
	 * 
	 * @param issueTypeKey
	 * @param restoreFlag
	 */
	public void updateIssueTypeInArchivedFlag(int issueTypeKey, String restoreFlag);
	
	/**
	 * get issue type by project and
	 * 
	 * @param projectkey
	 * @param issueTypeKey
	 * @return
	 */
	public ProjIssueType getProjIssueType(int projectkey, int issueTypeKey);
	
	/**
	 * 创建该项目状态与issuestate的关系
	 * 
	 * @param projIssueType
	 * @return   projIssueType's Key
	 */
	public int updateProjIssueType(ProjIssueType projIssueType);


	/**
	 * update projIssueType is archived
	 * 
	 * @param projectkey
	 * @param issueTypeKey
	 * @param archivedFlag
	 */
	public void updateProjIssueTypeArchivedFlag(int projectkey, int issueTypeKey, String archivedFlag);

	/**
	 * update projIssueType is app act
	 * 
	 * @param projectkey
	 * @param issueTypeKey
	 * @param appFlag
	 */
	public void updateProjIssueAppTypeArchivedFlag(int projectkey, int issueTypeKey, String appFlag);
	
	/**
	 * update Mars issue type sort order in project
	 * 
	 * @param projectKey
	 * @param issueTypeKey
	 * @param ownerFormSetting
	 * @param projIssueTypes
	 */
	public void updateProjIssueTypeSeqNo(int projectKey, int issueTypeKey, FormSetting ownerFormSetting, List<ProjIssueType> projIssueTypes);
	
	/**
	 * update issue priority state for company
	 * 
	 * @param issueTypeKey
	 * @param archivedFlag
	 */
	public void updateDefaultIssuePriorityArchivedFlag(int issueTypeKey, String archivedFlag);
	
	/**
	 * update issue priority state for company interface
	 * 
	 * @param issueTypeKey
	 * @param archivedFlag
	 */
	public void updateIssueTypePriorityArchivedFlag(int issueTypeKey, String archivedFlag);
	
	/**
	 * 获取issue type状态
	 * @param issueTypeKey
	 * @return
	 */
	public List<IssueStateDef> getIssueStates(int issueTypeKey);
	
	/**
	 * 获取项目，issue type的所有流程（默认+项目流程）
	 * @param projectKey
	 * @param issueTypeKey
	 * @return
	 */
	public List<IssueProcess> getIssueProcesses(int projectKey, int issueTypeKey);
	
	/**
	 * 获取issue type的流程（默认流程）
	 * @param issueTypeKey
	 * @return
	 */
	public List<IssueProcess> getIssueProcesses(int issueTypeKey);
	
	/**
	 * update issue type
	 * @param issueType
	 * @return
	 */
	@Transactional
	public int updateIssueType(IssueType issueType);
	
	/**
	 * update issue type key
	 * 
	 * @param issueTypeKey
	 * @param issueTypeName
	 * @param code
	 * @param description
	 */
	public void updateIssueType(int issueTypeKey, String issueTypeName, String code, String description);
	
	/**
	 * update issue type default_purview key
	 * 
	 * @param issueTypeKey
	 * @param defaultPurview
	 */
	public void updateIssueTypeDefaultSecurityLevel(int issueTypeKey, String defaultPurview);

	/**
	 * update issue type record issue type record time sheet
	 *
	 * @param issueTypeKey
	 * @param isTimeSheet
	 */
	public void updateIssueTypeRecordTimeSheet(int issueTypeKey, boolean isTimeSheet);
	
	/**
	 * 删除项目issue 类型流程
	 * @param issueTypeKey
	 * @param projectKey
	 * @param processKey
	 */
	public void deleteIssueProcess(int issueTypeKey, int projectKey, int processKey);

	/**
	 * Get Mars issue with specified key.
	 * 
	 * @param objKey
	 * @return
	 */
	public Issue getIssue(int objKey);
	
	/**
	 * Get Mars action with specified key.
	 * 
	 * @param objKey
	 * @return
	 */
	public Action getAction(int objKey);
	
	/**
	 * Get unarchived Mars action state definitions which summary has this object key.
	 * 
	 * @param companyKey
	 * @return
	 */
	public List<ActionStateDef> getActionStateDefs(int companyKey);
	
	/**
	 * Get Mars action state with specified key.
	 * 
	 * @param objKey
	 * @return
	 */
	public ActionStateDef getActionStateDef(int objKey);

	/**
	 * Get unarchived Mars actions under specified Mars issue.
	 * 
	 * @param objKey
	 * @return
	 */
	public List<Action> getActionsByIssue(int objKey);
	
	/**
	 * Get all Mars issues by their parent.
	 * 
	 * @param companyKey
	 * @param parentKey
	 * @return
	 */
	public List<Issue> getAllIssuesByParentKey(int companyKey, int parentKey);
	
	/**
	 * Get all Mars issues by their root.
	 * 
	 * @param objKey
	 * @return
	 */
	public List<Issue> getAllIssuesByRootKey(int objKey);
	
	/**
	 * Load all matched Mars issues
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param formCode
	 * @param fieldKeys
	 * @param fieldValues
	 * @param fieldOperators
	 * @param fieldNames
	 * @param stateKeys
	 * @param priorityKeys
	 * @param ownerKeys
	 * @param managerKeys
	 * @param startDate
	 * @param endDate
	 * @param keyword
	 * @param sortField
	 * @param sortOrder
	 * @param targetKeys
	 * @return matched Mars issues
	 * @throws ServerException
	 */
	public List<Issue> getIssues(FormSetting formSetting, Company company, User user, int formCode, List<String> fieldKeys, List<String> fieldValues, List<String> fieldOperators, List<String> fieldNames, List<String> stateKeys, List<String> priorityKeys, List<String> ownerKeys, List<String> managerKeys, String startDate, String endDate, String keyword, String sortField, String sortOrder, List<String> targetKeys) throws ServerException;
	
	/**
	 * Load all Mars issues containing the handler
	 * 
	 * @param company
	 * @param user
	 * @param formCode
	 * @param startDate
	 * @param endDate
	 * 
	 * @return List<Issue>
	 */
	public List<Issue> getAllIssuesByUser(Company company, User user, String formCode, String startDate, String endDate);

	/**
	 * Load all Mars issues containing the handler
	 *
	 * @param company
	 * @param user
	 * @param formCode
	 *
	 * @return List<Issue>
	 */
	public List<Issue> getAllMeetingToDoIssuesByUser(Company company, User user, String formCode);
	
	/**
	 * Load Mars issues from the list of issue keys
	 * 
	 * @param issueKeys
	 * 
	 * @return List<Issue>
	 */
	public List<Issue> getIssuesByIssueKeyList(List<String> issueKeys);

	/**
	 * Load Mars action form the list of action keys
	 *
	 * @param actionKeys
	 *
	 * @return List<Action>
	 */
	public List<Action> getActionsByActionKeyList(List<String> actionKeys);

	/**
	 * Querying Mars issues from the backend.
	 * 
	 * @param company
	 * @param user
	 * @param formSetting
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public List<Issue> queryMarsIssue(Company company, User user, FormSetting formSetting) throws ServerException, ValidationException;
	
	/**
	 * Filter Mars issues by their project.
	 * 
	 * @param company
	 * @param user
	 * @param objects
	 * @return
	 * @throws ServerException
	 */
	public List<Issue> filterIssueByProject(Company company, User user, Collection<Issue> objects) throws ServerException;
	
	/**
	 * Filter Mars actions by their project
	 * 
	 * @param company
	 * @param user
	 * @param objects
	 *
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public List<Action> filterActionByProject(Company company, User user, Collection<Action> objects) throws ServerException, ValidationException;
	
	/**
	 * Filter Mars issues by their security level.
	 * 
	 * @param user
	 * @param objects
	 * @return
	 */
	public List<Issue> filterIssueBySecurity(User user, Collection<Issue> objects);

	/**
	 * Filter Mars issues by their security level.
	 *
	 * @param user
	 * @param relatedIssues
	 * @return
	 */
	public List<RelatedIssue> filterRelatedIssueBySecurity(User user, Collection<RelatedIssue> relatedIssues) throws ServerException;

	
	/**
	 * Load dashboard Mars issue.
	 * @param company
	 * @param projectKey
	 * @param user
	 * @param formSetting
	 * @return
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Issue> queryProjectDashboardMarsIssue(Company company, int projectKey, User user, FormSetting formSetting) throws ServerException, ValidationException;

	/**
	 * Finds issues that match an IssueQuery, limited to one company by key. It declares no checked
	 * exceptions.
	 */
	public List<Issue> findIssues(int companyKey, IssueQuery query);

	/**
	 * @param companyKey     company key
	 * @param issueObjKeys   issue object key set
	 * @return               all issues with matching object key
	 */
	public List<Issue> findIssuesByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys);

	/**
	 * @param companyKey   company key
	 * @param projectKey   project object key
	 * @return             all issues in given project
	 */
	public List<Issue> getAllIssuesInProject(int companyKey, int projectKey);

	/**
	 * @param companyKey   company key
	 * @return             all issues in given Company including low-level
	 */
	public List<Issue> getAllIssuesByCompanyKey(int companyKey);

	/**
	 * get Mars action of recorded work hours
	 *
	 * @param company     the company
	 * @param user        the user
	 * @param formSetting the form setting
	 * @param onlyForArrangeSchedule whether query only for arrange schedule
	 *
	 * @return            the list of Mars actions
	 *
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public Collection<Action> queryMarsAction(Company company, User user, FormSetting formSetting, boolean onlyForArrangeSchedule) throws ServerException, ValidationException;

	/**
	 * 某个用户对于其他项目是否具备管理权限，如产品经理
	 *
	 * @param userBrief
	 * @param root
	 *
	 * @return
	 */
	public Set<Integer> getUserBriefCanManageOrgKeys(UserBrief userBrief, OBSRoot root);

	/**
	 * 获取用户管理的OBS
	 * @param user
	 * @param root
	 *
	 * @return
	 */
	public Set<Integer> getUserCanManageOrgKeys(User user, OBSRoot root);

	/**
	 * @param companyKey   company key
	 * @return             all actions under given company
	 */
	public List<Action> getAllActionsByCompanyKey(int companyKey);

	/**
	 * @param companyKey   company key
	 * @param query        the string to query
	 * @return             all Actions under given company with their description contains query
	 */
	public List<Action> findActions(int companyKey, String query);
	
	/**
	 * 根据parameter过滤待验证/完成/进行中的Mars action
	 * 
	 * @param company
	 * @param user
	 * @param keyword
	 * @return
	 */
	public List<Action> getAllActionsByUser(Company company, User user, String keyword);

	/**
	 * Reads modification logs by issue key alone, with no company key, while createMarsModLogs
	 * records the company key with each write.
	 */
	public List<MarsModLog> getMarsModLogs(int issueKey);

	/**
	 * Writes modification log text for an issue. It takes a CharSequence, so a StringBuilder
	 * holding built-up log lines can be passed without calling toString first. The company and
	 * user keys are stored with the log, and the int result is returned to the caller.
	 */
	public int createMarsModLogs(int companyKey, int issueKey, int userKey, CharSequence chars);
	
	/**
	 * Create a treemap of key to Mars issue mapper with the given list
	 * 
	 * @param issues
	 * @return
	 */
	public Map<Integer, Issue> getIssueMapByObjKey(Collection<Issue> issues);
	
	/**
	 * Create an issue to its sub issue lists mapper with the given list
	 * 
	 * @param issues
	 * @return
	 */
	public Map<Integer, List<Issue>> getIssueMapByParentKey(Collection<Issue> issues);
	
	/**
	 * Create an issue to its actions list mapper with the given list
	 * 
	 * @param actions
	 * @return
	 */
	public Map<Integer, List<Action>> getActionMapByParentKey(Collection<Action> actions);

	/**
	 * Batch create issue process
	 *
	 * @param ostId      the issue type key
	 * @param processes  the list of process names
	 *
	 * @return           the list of created processes' key
	 */
	public List<Integer> batchCreateIssueProcess(int ostId, List<String> processes);

	/**
	 * create default project issue process
	 *
	 * @param companyKey  CompanyKey
	 * @param projectKey  ProjectKey
	 */
	public void createDefaultProjIssueProcesses(int companyKey, int projectKey);

	/**
	 * create default work sheet issue process
	 *
	 * @param companyKey  CompanyKey
	 * @param projectKey  ProjectKey
	 */
	public void createDefaultWorkSheetIssueProcesses(int companyKey, int projectKey);

	/**
	 * delete issue state
	 *
	 * @param osdId     osdId
	 */
	public void deleteIssueState(int osdId);

	/**
	 * edit the issue state
	 *
	 * @param osdId        the the issue state key
	 * @param defName      the the issue state name
	 * @param alias        the the issue state alias
	 * @param description  the the issue state description
	 * @param color        the the issue state color
	 * @param sortOrder    the the issue state sort order
	 */
	public void updateIssueState(int osdId, String defName, String alias, String description, String color, String sortOrder);
	
	/**
	 * Move Mars issue to another project.
	 * 
	 * @param company
	 * @param user
	 * @param project			the project to move to
	 * @param formSetting
	 * 
	 * @throws ServerException
	 */
	public void moveIssue(Company company, User user, Project project, FormSetting formSetting) throws ServerException;
	
	/**
	 * Archive & store the passed-in Mars issue for specified project.
	 * 
	 * @param company
	 * @param project
	 * @param issues
	 */
	public void archiveIssues(Company company, Project project, List<Issue> issues);
	
	/**
	 * Update properties for a ToDo issue
	 * 
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param issue
	 * 
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public void updateIssueToDo(Company company, User user, FormSetting formSetting, Issue issue) throws ServerException, ValidationException;
	
	/**
	 * Send email notification to owner/manager when add a new issue (sending notification support).
	 *
	 * @param formSetting
	 * @param company
	 * @param user          executor
	 * @param project
	 * @param issue
	 * @param actionName    process action or state
	 * @param processName
	 */
	public void sendIssueEmailNotifier(FormSetting formSetting, Company company, User user, Project project, Issue issue, String actionName, String processName);
	
	/**
	 * Send email notification to the passed-in recipients when process or state changed (sending notification support).
	 *
	 * @param formSetting   the form setting
	 * @param company       the company
	 * @param user          the user
	 * @param project       the project
	 * @param issue         the created issue
	 * @param actionName   process action or state
	 * @param processName
	 * @param recipients    the recipients for the email
	 */
	public void sendIssueEmailNotifier(FormSetting formSetting, Company company, User user, Project project, Issue issue, String actionName, String processName, List<UserBrief> recipients);
	
	/**
	 * Send email notification to involved users who formally set to be involved (sending notification support)
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param project
	 * @param issue
	 * @param actionName
	 * @param processName
	 * @param isState
	 */
	public void sendIssueEmailNotifier(FormSetting formSetting, Company company, User user, Project project, Issue issue, String actionName, String processName, boolean isState);

	/**
	 * Send email notification to users when process(action) of counter sign meeting discussion changed
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param project
	 * @param issue
	 * @param actionName
	 * @param processName
	 */
	public void sendCounterSignResponseEmailNotifier(FormSetting formSetting, Company company, User user, Project project, Issue issue, String actionName, String processName);

	
	/**
	 * Adds a notification log entry for a child issue on behalf of the given administrator user.
	 * No Company argument is passed, and no checked exceptions are declared.
	 */
	public void addNotificationLog(User companyAdministrator, Issue newChild, String logsContent);
	

	/**
	 * Send email notification to owner/manager when add a new action (sending notification support).
	 *
	 * @param formSetting
	 * @param company
	 * @param user			executor user
	 * @param project
	 * @param issue
	 * @param action
	 * @param actionName    process action or state
	 * @param processName
	 *
	 */
	public void sendActionEmailNotifier(FormSetting formSetting, Company company, User user, Project project, Issue issue, Action action, String actionName, String processName);
	
	/**
	 * Report the progress of specific Mars issue.
	 * 
	 * @param company
	 * @param user
	 * @param projectKey
	 * @param issueKey
	 * @param progress
	 * @param remark
	 * @param finishData
	 */
	public void reportIssueProgress(Company company, User user, int projectKey, int issueKey, int progress, String remark, String finishData);
	
	/**
	 * Update the solution of the Mars issue.
	 * 
	 * @param issue
	 * @param solution
	 */
	public void updateIssueSolution(Issue issue, String solution);
	
	/**
	 * Modify Mars issue memo.
	 * 
	 * @param issue
	 * @param memo
	 */
	public void updateIssueMemo(Issue issue, String memo);
	
	/**
	 * Modify Mars action memo.
	 * 
	 * @param action
	 * @param memo
	 */
	public void updateActionMemo(Action action, String memo);
	
	/**
	 * Modify Mars issue's actual completion.
	 * 
	 * @param issue
	 * @param actualFinish
	 */
	public void updateIssueActualFinish(Issue issue, Timestamp actualFinish);

	/**
	 * generate memo string
	 *
	 * @param company       the company
	 * @param user          the user
	 * @param memo          the memo
	 * @param isCounterSign whether it is a counter sign
	 *
	 * @return            the memo string
	 */
	public String makeMemoString(Company company, User user, String memo, boolean isCounterSign);
		
	/**
	 * Modify Mars issue description about where the memo's from.
	 * 
	 * @param company
	 * @param user
	 * @param issue
	 * @param parent
	 * @param state
	 * @param process
	 * 
	 * @throws ServerException 
	 */
	public void updateIssueMemoForProcessOrState(Company company, User user, Issue issue, Issue parent, String state, String process) throws ServerException;
	
	/**
	 * Modify Mars issue description about where the memo's from.
	 *
	 * @param company
	 * @param user
	 * @param issue
	 * @param parent
	 * @param state
	 * @param process
	 * @param isCounterSign
	 *
	 * @throws ServerException
	 */
	public void updateIssueMemoForProcessOrState(Company company, User user, Issue issue, Issue parent, String state, String process, boolean isCounterSign) throws ServerException;
	
	/**
	 * get all involved refernced issue 
	 * @param projectKey
	 * @return
	 */
	public List<RelatedIssue> getAllReferencedIssuesByPro(int projectKey);

	/**
	 * Get the referenced issues of the specified child object key.
	 * 
	 * @param childObjKey
	 * @return
	 */
	public List<RelatedIssue> getReferencedIssues(int childObjKey);
	
	/**
	 * get referenced work item by child object key
	 * @param childObjKey  Child Object Key
	 * @return             referenced work item list
	 */
	public List<RelatedWorkItem> getRelatedWorkItems(int childObjKey);
	
	/**
	 * 获取issue相关的issue信息
	 * 按会议级别
	 * 
	 * @param company
	 * @param user
	 * @param childObjKey
	 * @param showMeeting
	 * @return
	 */
	public List<RelatedIssue> getRelatedIssues(Company company, User user, int childObjKey, boolean showMeeting) throws ServerException;

	/**
	 * get related issue info by child same meeting object
	 *
	 * @param childObjKey     the object key of the child issue
	 * @param isShowGrouping  is grouping by meeting
	 * @param showMeeting     is show meeting instance type when grouping
	 *
	 * @return                the list of related issues
	 */
	public List<RelatedIssue> getRelatedIssue(int childObjKey, boolean isShowGrouping, boolean showMeeting);
	
	/**
	 * 获取issue相反的相关信息 获取与issue相反的相关信息列表
	 * 
	 * @param company
	 * @param user
	 * @param childObjKey
	 * @param showMeeting
	 * @return
	 */
	public List<RelatedIssue> getReverseRelatedIssues(Company company, User user, int childObjKey, boolean showMeeting) throws ServerException;
	
	/**
	 * 获取变量关联的related issues
	 * 
	 * @param company
	 * @param user
	 * @param targetKeys
	 * @param alias
	 * @param showMeeting
	 * @return
	 * 
	 * @throws ServerException
	 */
	public List<RelatedIssue> getRelatedIssues(Company company, User user, List<Integer> targetKeys, boolean alias, boolean showMeeting) throws ServerException;

	/**
	 * Get all issue types that can be related to the current project issue type
	 *
	 * @param projIssueType	Project Issue Type
	 * @return	String List
	 */
	public List<String> getUnarchivedReltedProjIssueTypes(ProjIssueType projIssueType);

	/**
	 * Get all issue types that can be related to the current issue type
	 *
	 * @param issueType	Issue Type
	 * @return	String List
	 */
	public List<String> getUnarchivedReltedIssueTypes(IssueType issueType);

	/**
	 * Check if exist reverse related issue
	 * 
	 * @param childObjKey
	 * @return
	 */
	public boolean hasReverseRelatedIssues(int childObjKey);
	
	/**
	 * 添加相关comm
	 * 
	 * @param user
	 * @param childObjKey
	 * @param targetKeys
	 * @return
	 */
	public ArrayList<Integer> addRelatedIssues(User user, int childObjKey, List<Integer> targetKeys);
	
	/**
	 * 删除相关Comm
	 * 
	 * @param user
	 * @param objKey
	 * @param targetKey
	 * @return
	 */
	public int deleteRelatedIssue(User user, int objKey, int targetKey);

	/**
	 * update issue process status
	 * 
	 * @param projectKey     project key
	 * @param issueTypeKey   issue type key
	 * @param processKeys    issue process keys
	 * @param preProcessName issue process name
	 * @param formCode       form code
	 */
	public void updateIssueProcessByProjObjKey(int projectKey, int issueTypeKey, List<String> processKeys, String preProcessName, int formCode) throws ServerException;
	
	/**
	 * Organize Mars work items by their source Mars known actions
	 * 
	 * @param workItems
	 * @return
	 */
	public MultiValueTreeMap makeGroupRelatedWorkItemList(Collection<RelatedWorkItem> workItems);

	/**
	 * Batch prepare related meetings
	 * 
	 * @param discussionList
	 * @return
	 */
	public List<MeetingDiscussion> makeGroupRelatedMeetingDiscussionList(List<MeetingDiscussion> discussionList);
	
	
	/**
	 * 准备related meeting info
	 *
	 * @param user                 the cognizant user
	 * @param discussions          the list of meeting discussions
	 *
	 * @return                     the map of string list
	 *
	 * @throws ServerException
	 */
	public Map<Integer, List<String>> getRelatedMeetingDiscussionInfoMap(User user, List<MeetingDiscussion> discussions) throws ServerException;
	
	/**
	 * get related work item map
	 * 
	 * @param company
	 * @param mapper
	 * @return
	 */
	public Map<Integer, String> getRelatedWorkItemSummaryMap(Company company, Map<Integer, List<RelatedWorkItem>> mapper) throws ServerException;
	
	/**
	 * create meeting
	 * 
	 * @param res
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param resBund
	 * @param eventConf
	 * @return
	 * @throws ServerException
	 * @throws ValidationException 
	 */
	public int createMeeting(WebContext res, Company company, User user, FormSetting formSetting, CtuResourceBundle resBund, EventIFImpl.EventConfiguration eventConf) throws ServerException, ValidationException;
	
	/**
	 * Generate meeting event list
	 * 
	 * @param eventConf
	 * @return
	 * @throws ServerException
	 */
	public List<EventInstance> getDateList(EventIFImpl.EventConfiguration eventConf) throws ServerException;
	
	/**
	 * get meeting instance just by the instance key
	 * commonly for the querying from the obj_key in some virtual formsetting 
	 * 
	 * @param instKey
	 * @param company
	 * @return
	 */
	public MeetingInstance getMeetingInstance(int instKey, Company company);

	/**
	 * get meeting just by the meeting key
	 * commonly for the querying from the obj_key in some virtual formsetting
	 * 
	 * @param meetKey
	 * @param company
	 * @return
	 */
	public Meeting getMeeting(int meetKey, Company company);
	
	/**
	 * get meeting discussion by discussion key
	 * 
	 * @param discussionKey  the meeting discussion key
	 *
	 * @return               the meeting discussion object
	 */
	public MeetingDiscussion getMeetingDiscussion(int discussionKey);
	
	/**
	 * 获取相关的Meeting discussion, related comm
	 * 
	 * @param objKey
	 * @return  MeetingDiscussion list
	 */
	public List<MeetingDiscussion> getMeetingDiscussionsByIssue(int objKey);
	
	/**
	 * get the list of meeting discussion of meeting
	 * 
	 * @param objKey
	 * @param company
	 * @return
	 */
	public List<MeetingDiscussion> getMeetingDiscussionsByMeeting(int objKey, Company company);
	
	/**
	 * get the list of meeting discussion of meeting instance
	 * 
	 * @param meetKey
	 * @param instKey
	 * @param company
	 * @return
	 */
	public List<MeetingDiscussion> getMeetingDiscussionsByMeetingInstance(int meetKey, int instKey, Company company);

	/**
	 * get the list of meeting discussion of meeting minutes
	 * 
	 * @param meetKey
	 * @param instKey
	 * @param minutesKey
	 * @param company
	 * @return
	 */
	public List<MeetingDiscussion> getMeetingDiscussionsByMeetingMinutes(int meetKey, int instKey, int minutesKey, Company company);
	
	/**
	 * get meeting minute
	 * 
	 * @param objKey
	 * @return
	 */
	public MeetingMinutes getMeetingMinutes(int objKey) throws ServerException;

	/**
	 * get meeting attendant record
	 * 
	 * @param objKey
	 * @return
	 */
	public List<MeetingAttendant> getMeetingAttendantsByMeeting(int objKey);
	
	/**
	 * get meeting instance attendant record
	 * 
	 * @param meetKey
	 * @param objKey
	 * @return
	 */
	public List<MeetingAttendant> getMeetingAttendantsByMeetingInstance(int meetKey, int objKey);
	
	/**
	 * get meeting minutes attendant record
	 * 
	 * @param meetKey
	 * @param beKey
	 * @param mmKey
	 * @return
	 */
	public List<MeetingAttendant> getMeetingAttendantsByMeetingMinutes(int meetKey, int beKey, int mmKey);
	
	/**
	 * Get the meeting instance
	 * 
	 * @param objKey
	 * @return
	 * @throws ServerException 
	 */
	public MeetingInstanceBase getMeetingInstanceBase(int objKey) throws ServerException;
	
	/**
	 * Get the meeting base
	 * 
	 * @param objKey
	 * @return
	 * @throws ServerException 
	 */
	public MeetingBase getMeetingBase(int objKey) throws ServerException;
	
	/**
	 * Delete selected Mars action.
	 * 
	 * @param ids
	 */
	public void deleteAction(List<String> ids);
	
	/**
	 * copy mars file
	 * 
	 * @param company
	 * @param beanKeyOld
	 * @param beanKeyNew
	 */
	public void copyMarsFile(Company company, int beanKeyOld, int beanKeyNew);

	/**
	 * create meeting minute
	 * 
	 * @param company
	 * @param user
	 * @param meetingInstance
	 * @return
	 */
	public int createMeetingMinute(Company company, User user, MeetingInstance meetingInstance);
	
	/**
	 * update meeting minute
	 * 
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param minutes
	 * @param vExp
	 * @return
	 * @throws ValidationException 
	 */
	public MeetingMinutes updateMeetingMinute(Company company, User user, FormSetting formSetting, MeetingMinutes minutes, ValidationException vExp) throws ValidationException;
	
	/**
	 * Formats an hour and minute as text through the given resource bundle, so the output follows
	 * the bundle's language. Both values are plain ints and no range is enforced by the signature.
	 */
	public String formatMarsTime(int hour, int min, CtuResourceBundle resBund);
	
	/**
	 * Computes an int duration from four int inputs: interval, weekday, occurrence and anchor. It
	 * declares no checked exceptions, so callers must check the result themselves.
	 */
	public int calculateMarsDateDuration(int interval, int wkday, int occurrence, int anchor);

	/**
	 * Make a status presented name for the Mars issue. The status presented name
	 * will be like "Assigned", or "Assigned: Deal with xxx".
	 * 
	 * @param company
	 * @param issue
	 * @return
	 */
	public String makeMarsIssueStateName(Company company, Issue issue);
	
	/**
	 * Make a status presented name for the Mars meeting discussion. The status
	 * presented name will be like "Assigned".
	 * 
	 * @param company
	 * @param discussion
	 * @return
	 */
	public String makeMarsMeetingDiscussionStateName(Company company, MeetingDiscussion discussion);
	
	/**
	 * Make a date / time string according for a meeting minutes object. The 
	 * result string will be like: "November,07,2010  13:00"
	 * 
	 * @param minutes
	 * @param res
	 * @return
	 */
	public String makeMeetingMinuteDateTime(MeetingMinutes minutes, CtuResourceBundle res);
	
	/**
	 * Make a meeting date / time string according for a meeting instance object. The 
	 * result string will be like: "November,07,2010"
	 * 
	 * @param meetingInstance
	 * @param res
	 * @return
	 */
	public String makeMeetingInstanceDateTime(MeetingInstanceBase meetingInstance, CtuResourceBundle res);
	
	/**
	 * Make a meeting date / time string according for a meeting object. The 
	 * result string will be like: "November,07,2010  13:00"
	 * 
	 * @param meeting
	 * @param res
	 * @return
	 */
	public String makeMeetingDateTimeNoRepeat(MeetingBase meeting, CtuResourceBundle res);
	
	/**
	 * Make a meeting righthand side column meeting date / time string according for a meeting object. The 
	 * result string will be like: "November,07,2010  13:00"
	 * 
	 * @param res
	 * @param meeting
	 * @return
	 */
	public String makeMeetingDateTime(CtuResourceBundle res, MeetingBase meeting);
	
	/**
	 * Make meeting location for meeting minutes
	 * // meeting room account
	 * // ...	
	 * // meeting location
	 * // ...		
	 * 
	 * @param minutes
	 * 
	 * @return
	 */
    public String makeMeetingMinuteRoomString(MeetingMinutes minutes);

	/**
	 * make meeting room string.
	 *
	 * @param roomKey         the room key
	 * @param roomName        the meeting room name
	 * @param roomDesc        the meeting room description
	 *
	 * @return                the location of the meeting
	 */
	public String makeMeetingRoomString(int roomKey, String roomName, String roomDesc);

	/**
	 * update meeting
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param meetingBase
	 * @param eventConf
	 * @param jsonObject
	 * @throws ServerException
	 * @throws ValidationException 
	 * @throws JSONException 
	 */
	public Meeting updateMeetingInfo(FormSetting formSetting, Company company, User user, MeetingBase meetingBase, EventIFImpl.EventConfiguration eventConf, JSONObject jsonObject) throws ServerException, ValidationException, JSONException;
	
	/**
	 * Get all meeting instances of a meeting.
	 * 
	 * @param company
	 * @param objKey
	 * @return
	 * @throws ServerException 
	 */
	public List<MeetingInstanceBase> getMeetingInstanceBasesByMeeting(Company company, int objKey) throws ServerException;
	
	/**
	 * get related meeting instance info by user
	 *
	 * @param userObjKey  the object key of the user
	 *
	 * @return             the list of meeting instances
	 */
	public List<MeetingInstanceBase> getMeetingInstanceBasesByUserKey(int userObjKey);
	
	/**
	 * Check wether the meeting repeat settings are changed, related with 
	 * the meeting instances are shown.
	 * 
	 * @param meeting
	 * @param eventConf
	 * @return
	 */
	public boolean isMeetingRepeatSettingChanged(MeetingBase meeting, EventIFImpl.EventConfiguration eventConf);
	
	/**
	 * Update meeting instance info
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param meetingInstanceBase
	 * @param eventConf
	 * @param jsonObj
	 * @return
	 * @throws ServerException
	 */
	public MeetingInstance updateMeetingInstanceInfo(FormSetting formSetting, Company company, User user, MeetingInstanceBase meetingInstanceBase, EventIFImpl.EventConfiguration eventConf, JSONObject jsonObj) throws ServerException;
	
	/**
	 * Update the current instance as a single
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param meetingInstanceBase
	 * @param eventConf
	 * @param jsonObj
	 * @return
	 * @throws ServerException
	 */
	public MeetingInstance updateSingleMeetingInstanceInfo(FormSetting formSetting, Company company, User user, MeetingInstanceBase meetingInstanceBase, EventIFImpl.EventConfiguration eventConf, JSONObject jsonObj) throws ServerException;
	
	/**
	 * Update meeting agenda
	 * 
	 * @param company
	 * @param user
	 * @param meeting
	 * @param objKey
	 * @param content
	 */
	public void updateMeetingAgenda(Company company, User user, MeetingBase meeting, int objKey, String content);
	
	/**
	 * Update meeting instance agenda
	 * 
	 * @param company
	 * @param user
	 * @param meetKey
	 * @param instKey
	 * @param content
	 */
	public void updateMeetingInstanceAgenda(Company company, User user, int meetKey, int instKey, String content);
	
	/**
	 * Update meeting note and send to related attendants
	 * 
	 * @param company
	 * @param user
	 * @param meeting
	 * @param objKey
	 * @param content
	 */
	public void updateMeetingNote(Company company, User user, MeetingBase meeting, int objKey, String content);
	
	/**
	 * Update meeting instance note
	 * 
	 * @param company
	 * @param user
	 * @param meetKey
	 * @param instKey
	 * @param content
	 */
	public void updateMeetingInstanceNote(Company company, User user, int meetKey, int instKey, String content);
	
	/**
	 * Create meeting attendant key!
	 * 
	 * @param meetKey
	 * @param instKey
	 * @param userKey
	 * @param attType
	 * @param remark
	 * @return
	 */
	public int createMeetingAttendant(int meetKey, int instKey, int userKey, int attType, String remark);
	
	/**
	 * Delete the selected meeting instance attendant
	 * 
	 * @param objKey
	 */
	public void deleteMeetingAttendant(int objKey);
	
	/**
	 * Create meeting attendant key!
	 * 
	 * @param meetKey
	 * @param instKey
	 * @param attType
	 * @param userKey
	 * @param name
	 * @param title
	 * @param company
	 * @param email
	 * @param phone
	 * @param mobile
	 * @param fax
	 * @param remark
	 * @return
	 */
	public int createMeetingExtAttendant(int meetKey, int instKey, int attType, Integer userKey, String name, String title, String company, String email, String phone, String mobile, String fax, String remark);
	
	/**
	 * Delete the selected meeting instance external attendant
	 * 
	 * @param objKey
	 */
	public void deleteMeetingExtAttendant(int objKey);
	
	/**
	 * Create meeting discussion key!
	 * 
	 * @param company
	 * @param meetKey
	 * @param instKey
	 * @param objKey
	 * @param sortOrder
	 * @param content
	 * @return
	 */
	public int createMeetingDiscussion(Company company, int meetKey, int instKey, int objKey, int sortOrder, String content);
	
	/**
	 * delete the selected discussion
	 * 
	 * @param company
	 * @param objKey
	 */
	public void deleteMeetingDiscussion(Company company, int objKey);
	
	/**
	 * update the fields of meetind discussion
	 * 
	 * @param company
	 * @param objKey
	 * @param actEn
	 * @param ownerKey
	 * @param dueDate
	 */
	public void updateMeetingResolution(Company company, int objKey, String actEn, String ownerKey, String dueDate);
	
	/**
	 * publish meeting minute
	 * 
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param meetingInstance
	 * @param minutes
	 */
	public void publishMeetingMinute(Company company, User user, FormSetting formSetting, MeetingInstance meetingInstance, MeetingMinutes minutes);
	
	/**
	 * Get real refid list to generate minutes
	 * from both attendant and minute(external attendant) 
	 * 
	 * @param attendants
	 * @param minuteAttendants
	 * @return user key list
	 */
	public List<Integer> getActualAttendantRefIDList(List<MeetingAttendant> attendants, List<MeetingAttendant> minuteAttendants);
	
	/**
	 * get list of minute attendants from minutes
	 * 
	 * @param attendants
	 * @return MeetingAttendant List
	 */
	public List<MeetingAttendant> getActualAttendantForMinuteOnly(List<MeetingAttendant> attendants);
	
	/**
	 * get actual discussion for minute only
	 * 
	 * @param discussions
	 * @return
	 */
	public List<MeetingDiscussion> getActualDiscussionForMinuteOnly(List<MeetingDiscussion> discussions);
	
	/**
	 * Get modification log map for all the passed in meeting discussions
	 * 
	 * @param modHis
	 * 
	 * @return Map
	 * @throws ServerException 
	 */
	public Map<Integer, List<MarsModLog>> getAllDiscussionModLogMap(List<MeetingDiscussion> modHis) throws ServerException;
	
	/**
	 * update meeting alarm
	 *  
	 * @param userDeliver
	 * @param company
	 * @param formSetting
	 * @param meeting
	 */
	public void updateMeetingAlarm(User userDeliver, Company company, FormSetting formSetting, Meeting meeting) throws ServerException;

	/**
	 * update meeting alarm by meeting instance
	 *
	 * @param user
	 * @param company
	 * @param formSetting
	 * @param meetingInstance
	 */
	public void updateMeetingAlarmByMeetingInstance(User user, Company company, FormSetting formSetting, MeetingInstance meetingInstance) throws ServerException;
	
	/**
	 * cancel single meeting instance
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param objKey
	 * @throws ServerException
	 */
	public void cancelMeetingInstace(FormSetting formSetting, Company company, User user, int objKey) throws ServerException;
	
	/**
	 * cancel meeting
	 * 
	 * @param formSetting
	 * @param company
	 * @param user
	 * @param objKey
	 * @throws ServerException
	 */
	public void cancelMeeting(FormSetting formSetting, Company company, User user, int objKey) throws ServerException;
	
	/**
	 * query meeting instance send notification log
	 * 
	 * @param instKey
	 * @return
	 */
	public List<MeetingRemindingLog> getMeetingInstanceSendNotificationLog(int instKey);
	
	/**
	 * add to the list of meeting reminding log
	 * 
	 * @param meetKey
	 * @param instKey
	 * @param userName
	 */
	public void addMeetingRemindingLog(int meetKey, int instKey, String userName);
	
	/**
	 * search meeting and minutes
	 * 
	 * @param user
	 * @param company
	 * @param formSetting
	 * @param meetingFlags
	 * @param minutesFlags
	 * @return
	 * 
	 * @throws ServerException
	 */
	public List<MeetingInstanceBase> searchMeetingsAndMinutes(User user, Company company, FormSetting formSetting, Map<Integer, Boolean> meetingFlags, Map<Integer, Boolean> minutesFlags) throws ServerException;
	
	/**
	 * 表单验证
	 * 
	 * @param resBund
	 * @param formSetting
	 * @throws ValidationException
	 */
	public void validationMarsSearchMeeting(CtuResourceBundle resBund, FormSetting formSetting) throws ValidationException;
	
	/**
	 * 查询Meeting和meeting minutes
	 * 
	 * @param company
	 * @param formSetting
	 * @return
	 * @throws ServerException
	 */
	public List<MeetingInstanceBase> searchMeetingsAndMinutes(Company company, FormSetting formSetting) throws ServerException;

	/**
	 * load out all the attendants' emails for this meeting instance
	 * @param meeting_key
	 * @param meetingInstanceList
	 * @return
	 */
	public List<String> loadAllAttendantsEmailByMeeting(int meeting_key, List<MeetingInstanceBase> meetingInstanceList);
	
	/**
	 * create mars report
	 *
	 * @param company              the company
	 * @param user                 the user
	 * @param formSetting          the form setting
	 * @param viewAndGroupSetting  the view and group settings
	 * @param querySetting         mars report query settings
	 *
	 * @return                     mars report
	 *
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public MarsReport createMarsReportForCustomizeTmp(Company company, User user, FormSetting formSetting, FormSetting viewAndGroupSetting, FormSetting querySetting) throws ServerException, ValidationException;

	/**
	 * create mars report for task flow
	 *
	 * @param company              the company
	 * @param user                 the user
	 * @param formSetting          the form setting
	 *
	 * @return                     mars report
	 *
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public MarsReport createMarsReportForTaskflowTmp(Company company, User user, FormSetting<?> formSetting) throws ServerException, ValidationException;


	/**
	 * store mars report.
	 *
	 * @param report         the report
	 * @param company        the company
	 * @param currentUser    the current user
	 *
	 * @return               the mars report object
	 */
	public MarsReport storeMarsReport(MarsReport report, Company company, User currentUser);

	/**
	 * create or update mars report
	 *
	 * @param company              the company
	 * @param user                 the user
	 * @param formSetting          the form setting
	 * @param viewAndGroupSetting  the view and group settings
	 * @param querySetting         mars report query settings
	 *
	 * @return                     mars report
	 *
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public MarsReport createMarsReport(Company company, User user, FormSetting formSetting, FormSetting viewAndGroupSetting, FormSetting querySetting)
			throws ServerException, ValidationException;

	/**
	 * Update mars report
	 *
	 * @param company              the company
	 * @param user                 the user
	 * @param formSetting          the mars report key wrapped in
	 * @param viewAndGroupSetting  the view and group settings
	 * @param querySetting         the query setting
	 *
	 * @return the mars report
	 *
	 * @throws ServerException
	 * @throws ValidationException
	 */
	public MarsReport updateMarsReport(Company company, User user, FormSetting formSetting, FormSetting viewAndGroupSetting, FormSetting querySetting)
			throws ServerException, ValidationException;

	/**
	 * delete mars report by object key
	 * @param formSetting the mars report key wrapped in
	 *
	 * @throws ServerException
	 */
	public void deleteMarsReport(FormSetting formSetting) throws ServerException;

	/**
	 * get mars report by key
	 * 
	 * @param key             the mars report key
	 *
	 * @return                the mars report object
	 */
	public MarsReport getMarsReport(int key);
	
	/**
	 * update the report object
	 * 
	 * @param report
	 */
	public void saveMarsReport(MarsReport report);
	
	/**
	 * load mars report owner's id
	 * 
	 * @param formSetting
	 * 
	 * @return	mars report object 
	 */
	public MarsReport getMarsReport(FormSetting formSetting);
	
	/**
	 * types of mars report of type is equal to M2 type 
	 * 
	 * @param company
	 * @param user
	 * @return
	 * @throws ServerException
	 */
	public Map<Integer, List<MarsReport>> getTypeM2MarsReports(Company company, User user) throws ServerException;
	
	/**
	 * update mars report email information
	 * @param company
	 * @param user
	 * @param report
	 * @param formSetting
	 * @throws ValidationException
	 * @throws ServerException
	 */
	public void updateMarsReportEmailInfo(Company company, User user, MarsReport report, FormSetting formSetting) throws ValidationException, ServerException;
	
	/**
	 * remove mars report auto email information from db and timer scehdule
	 * @param report
	 * @throws ServerException
	 */
	public void removeMarsReportAutoEmail(MarsReport report) throws ServerException;
	
	/**
	 * get mars report frequency email information by form setting
	 * @param user
	 * @param formSetting
	 */
	public void setFreqMarsReportForUser(User user, FormSetting formSetting);
	
	/**
	 * validate customized Mars report query
	 * @param formSetting
	 * @param company
	 * @param vExp
	 * @param resBund
	 * @throws ServerException
	 */
	public void validateCustomizeIssueReportQuery(FormSetting formSetting, Company company, ValidationException vExp, CtuResourceBundle resBund) throws ServerException;
	
	/**
	 * check need to display process and executive column 
	 * 
	 * @param showProcess
	 * @param showExecutive
	 * @param filterIssueTypeKey
	 * @param fields
	 * @param user
	 * @param company
	 * @return
	 * @throws ServerException
	 */
	public boolean isShowProcessExecutiveInMarsReport( boolean showProcess, boolean showExecutive,	int filterIssueTypeKey, List<String> fields, User user, Company company) throws ServerException;

	/**
	 * Get Customized Alarm Records
	 * @param company
	 * @return List<MarsNotification>
	 */
	public List<MarsNotification> getMarsNotificationByCompany(Company company);

	/**
	 * Get Customized Alarm Record By Key
	 * @param company
	 * @param notificationKey
	 * @return MarsNotification
	 */
	public MarsNotification getMarsNotification(Company company, int notificationKey);

	/**
	 * Delete Customized Alarm By Notification Key
	 * @param company
	 * @param notificationKey
	 */
	public void deleteMarsNotification(Company company, int notificationKey);

	/**
	 * Suspend Customized Alarm By Notification Key
	 * @param company
	 * @param notificationKey
	 */
	public void suspendMarsNotification(Company company, int notificationKey);

	/**
	 * Enable Customized Alarm By Notification Key
	 * @param company
	 * @param notificationKey
	 */
	public void enableMarsNotification(Company company, int notificationKey);
	
	/**
	 * create customized alarm notification
	 * 
	 * @param company
	 * @param currentUser
	 * @param ownerFormSetting
	 * @return
	 * @throws ValidationException
	 */
	public int createMarsNotification(Company company, User currentUser, FormSetting<FormBean> ownerFormSetting) throws ValidationException;

	/**
	 * update customized alarm notification change
	 * 
	 * @param company
	 * @param currentUser
	 * @param ownerFormSetting
	 * @param marsNotification
	 * @return
	 * @throws ValidationException
	 */
	public int updateMarsNotification(Company company, User currentUser, FormSetting<FormBean> ownerFormSetting, MarsNotification marsNotification) throws ValidationException;

	/**
	 * update customized alarm time and send mail to notification
	 * 
	 * @param company
	 * @param currentUser
	 * @param ownerFormSetting
	 * @param marsNotification
	 * @return
	 * @throws ValidationException
	 */
	public MarsNotification updateNotificationWithFormSetting(Company company, User currentUser, FormSetting<FormBean> ownerFormSetting,	MarsNotification marsNotification) throws ValidationException;

	/**
	 * Get Notification Records For Action Report Progress Triggering
	 * @param company
	 * @param issueKey
	 * @param actionKey
	 * @return List<Integer>
	 */
	public List<Integer> getMarsNotificationRecord(Company company, int issueKey, int actionKey);

	/**
	 * Clear Specify Notification Record For Action Report Progress Triggering
	 * @param notificationRecordKey notification record key
	 */
	public void clearMarsNotificationRecord(int notificationRecordKey);

	/**
	 * Clear Specify Notification Record For Report Progress Triggering
	 * @param issueKey        issue key
	 * @param notificationKey notification key
	 */
	public void clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(int issueKey, int notificationKey);

	/**
	 * Create Notification Record For Action Report Progress Triggering
	 * @param company
	 * @param issueKey
	 * @param notificationKey
	 * @param userKey
	 *
	 * @throws ServerException
	 */
	public void createMarsNotificationRecord(Company company, int issueKey,
			int notificationKey, int userKey) throws ServerException;

	/**
	 * add meeting attendants in batch, designed for importing meeting attendant from historical data
	 *
	 * @param meetingKey
	 * @param instKey
	 * @param userKey
	 * @param members
	 *
	 * @throws ServerException
	 */
	public void addMeetingAttendants(int meetingKey, int instKey, int userKey, JSONArray members) throws ServerException;

	/**
	 * export meeting minute in pdf format
	 *
	 * @param company
	 * @param language
	 * @param user
	 * @param meetingMinute
	 * @return
	 * @throws ServerException
	 */
	public JasperPrint exportMeetingMinute(Company company, HttpLanguage language, User user, MeetingMinutes meetingMinute) throws ServerException;
	
	/**
	 * update the sort order of all the form setting elements
	 * 
	 * @param company
	 * @param formSetting
	 * @param vExp
	 * @throws Exception
	 */
	public void reorderMarsAttributes(Company company, FormSetting formSetting, ValidationException vExp) throws Exception;
	
	/**
	 * Restore the Mars common attributes set the sort Order to default
	 * 
	 * @param company
	 * @param issueTypeKey
	 * @param projectKey
	 */
	public void reStoreDefaultSortMartAttributes(Company company, int issueTypeKey, int projectKey);

	/**
	 * get the default BIA sequence number map by reference number
	 * @param companyKey
	 * @param issueTypeKey
	 * @param projectKey
	 * @return
	 * @throws ServerException
	 */
	public Map<String, Map<Integer, Integer>> getRefNoM2DefaultBiaSeqNoMap(int companyKey,	int issueTypeKey, int projectKey) throws ServerException;
	
	/**
	 * Set Detail view flag
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @param projectKey
	 * @param refNo
	 * @param userKey
	 * @param flag
	 * @throws ServerException
	 */
	public void updateMarsDetailViewFlag(int companyKey, int issueTypeKey, int projectKey, int refNo, int userKey, String flag) throws ServerException;
	
	/**
	 * Set Summary view flag
	 * 
	 * @param companyKey
	 * @param issueTypeKey
	 * @param projectKey
	 * @param refNo
	 * @param userKey
	 * @param flag
	 * @throws ServerException
	 */
	public void updateMarsSummaryViewFlag(int companyKey, int issueTypeKey, int projectKey, int refNo, int userKey, String flag) throws ServerException;

	/**
	 * check issue uda attribute may have seqNo duplication
	 * 
	 * @param formSetting
	 * @param resBund
	 * @param vExp
	 * @param uniqueSeqNo unique seq no list
	 */
	public void checkIssueUdaSeqNo(FormSetting formSetting, CtuResourceBundle resBund, ValidationException vExp, List<String> uniqueSeqNo);

	/**
	 * generate default meeting notification settings
	 * @param user
	 * @param company
	 * @param meeting_key
	 * @throws ServerException
	 */
	public void addDefaultMeetingNotification(User user, Company company, int meeting_key) throws ServerException;

	/**
	 * get the object key to Attachment list mapper as a collection for Mars common uda in the passed in discussions
	 * @param discussions
	 * @return Map<Integer, List<Attachment>>
	 * @throws ServerException
	 */
	public Map<Integer, List<Attachment>> getIssueObjKeyToAttachments(
			List<MeetingDiscussion> discussions) throws ServerException;

	/**
	 * check the issue type is for the apt project
	 * @param resBund
	 * @param formSetting
	 * @param vExp
	 */
	public void checkMeetingTypeAndBelongProj(CtuResourceBundle resBund, FormSetting formSetting, ValidationException vExp) throws ServerException;

	/**
	 *
	 * create action state
	 *
	 * @param companyKey     company key
	 * @param stateName      state name
	 * @param stateCode      state code
	 * @param stateDesc      state description
	 * @param stateColor     state color
	 *
	 * @return               the action state key
	 */
	public int createActionStateDef(int companyKey, String stateName, String stateCode, String stateDesc, String stateColor);

	/**
	 * update action state definition
	 *
	 * @param stateKey     the action state definition object key
	 * @param stateName    state name
	 * @param stateCode    state code
	 * @param stateDesc    state description
	 * @param stateColor   state color
	 * @param stateSeqNo   state sequence number
	 */
	public void updateActionStateDef(int stateKey, String stateName, String stateCode, String stateDesc, String stateColor, String stateSeqNo);

	/**
	 * create action process
	 *
	 * @param companyKey     company key
	 * @param actionTypeKey  action type key
	 * @param processName    process name
	 */
	public void createActionProcess(int companyKey, int actionTypeKey, String processName);

	/**
	 * create different action processes
	 *
	 * @param companyKey      company key
	 * @param actionTypeKeys  action type keys
	 */
	public void createNonDefaultActionProcesses(int companyKey, List<Integer> actionTypeKeys);

	/**
	 * generate actual finish
	 *
	 * @param action
	 * @param actualFinish     actual finish time
	 */
	public void updateActionActualFinish(Action action, Timestamp actualFinish);

	/**
	 * get action processes
	 *
	 * @param companyKey  company key
	 *
	 * @return          action processes
	 */
	public List<ActionProcess> getActionProcesses(int companyKey);

	/**
	 * delete action process
	 *
	 * @param companyKey  company key
	 * @param processKey  action processes key
	 */
	public void deleteActionProcess(int companyKey, int processKey);

	/**
	 * update action process name
	 * @param companyKey
	 * @param processKey
	 * @param processName
	 */
	public void updateActionProcess(int companyKey, int processKey, String processName);

	/**
	 * reset default action processes
	 *
	 * @param companyKey  company key
	 */
	public void resetDefaultActionProcesses(int companyKey);

	/**
	 * delete action state by key
	 * @param objKey
	 */
	public void deleteActionStateDef(int objKey);

	/**
	 * send notification to action owner when change the notify tag
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param action
	 * @throws ServerException
	 */
	public void sendActionTodoEmailNotifier(Company company, User user, FormSetting formSetting, Action action) throws ServerException;

	/**
	 * get current user can report issue progress action key list
	 *
	 * @param company    the company
	 * @param user       the user
	 * @param actions    the default project actions
	 *
	 * @return           record the list of action object key can report issue progress
	 */
	public List<Integer> getCanReportActionKeyList(Company company, User user,	List<Action> actions);

	/**
	 * grant user can handle or cancel current issue flow
	 *
	 * @param company    the company
	 * @param user       the user
	 * @param actions    the default project actions
	 * @param canHandle
	 *
	 * @return           Map attach user key to mars action authorizer
	 */
	public Map<Integer, MarsActionAuthorizer> getActionAuthorizerMap(Company company,
			User user, List<Action> actions, boolean canHandle);

	/**
	 * grant user can handle or cancel current issue flow
	 *
	 * @param company    the company
	 * @param user       the user
	 * @param actions    the default project actions
	 * @throws ServerException
	 *
	 * @return           record the list of action object key can take over current issue
	 */
	public List<Integer> getActionWorkFlowInChargeList(Company company,	User user, List<Action> actions) throws ServerException ;

	/**
	 * @param user
	 * @param formSetting
	 * @return List<FormSetting>
	 * @throws ValidationException
	 */
	public List<FormSetting> separateBatchReportActionFormSetting(User user, FormSetting formSetting) throws ValidationException;

	/**
	 * @param projectKeyFrom
	 * @param projectKeyTo
	 */
	public void cloneIssueProcessesByProj(int projectKeyFrom, int projectKeyTo);

	/**
	 * check if issue type name is duplicate within company
	 *
	 * @param companyKey  company key
	 * @param name        issue type name
	 * @param issueTypeKey issue type key
	 */
	public boolean isIssueTypeNameDuplicate(int companyKey, String name, int issueTypeKey);

	/**
	 * Returns, as a String, the per-company directory used for issue type tag files. It takes the
	 * Company rather than a key, unlike getProjIssueTypeTagFiles, which works from company and
	 * project keys.
	 */
	public String getCompanyIssueTypeTagFileDir(Company company);

	/**
	 *
	 * @param companyKey
	 * @param userKey
	 * @return Map<Integer, MarsReport>
	 * @throws ServerException
	 */
	public Map<Integer, MarsReport> getKeyM2MarsReportByUser(int companyKey, int userKey) throws ServerException;

	/**
	 *
	 * @param companyKey
	 * @param userKey
	 * @return List<MarsReport>
	 * @throws ServerException
	 */
	public List<MarsReport> getMarsReportsByUser(int companyKey, int userKey)
			throws ServerException;

	/**
	 *  List<FreqReport>
	 * @param companyKey
	 * @param userKey
	 * @return
	 */
	public List<FreqReport> getFreqReportsForUser(int companyKey, int userKey);

	/**
	 * when export, we need to get attachment info as html hyperlink
	 * we need convert the attachment info as html hyperlink
	 *
	 * @param company     the company
	 * @param user        the user
	 * @param formSetting the default form setting
	 * @param project     the project to import MarsIssue's data
	 * @param issueTypeKey     the MarsIssue's type key
	 * @param isNew
	 *
	 * @throws ServerException the server exception
	 */
	public void convertIssueContentForXls(Company company, User user, FormSetting formSetting, Project project, int issueTypeKey, boolean isNew)
			throws ServerException;

	/**
	 * create issue template xls file, import data for user
	 *
	 * @param company      the company
	 * @param user         the user
	 * @param projectFS
	 * @param issueTypeKey the issue type key
	 *
	 * @return             the file path
	 * @throws ServerException
	 */
	public String createIssueSampleXls(Company company, User user,  FormSetting projectFS, int issueTypeKey) throws ServerException;

	/**
	 * when user import issue data, we must import by xls file, here validate file format and data author
	 *
	 * @param company the company
	 * @param user    the user
	 *
	 * @param uploadedFile the uploaded xls file
	 * @param issueTypeKey the issue type key
	 * @param projectKey   the project key
	 * @param resBund      the resource bundle
	 */
	public void importIssueDataFromXls(Company company, User user, UploadedFile uploadedFile, int issueTypeKey, int projectKey,	CtuResourceBundle resBund) throws ValidationException, ServerException;

	/**
	 * when import issue data, need save uda file to database
	 * update userKey to issueUDAFile table, convert formSetting to Issue
	 *
	 * @param company
	 * @param user
	 * @param project
	 * @param issueTypeKey
	 * @param projectKey
	 * @param isbatch
	 * @param file         the xls file
	 *
	 * @return             the form setting
	 */
	public FormSetting importIssueDataFromExcel(Company company, User user, Project project, int issueTypeKey, int projectKey, boolean isbatch, File file) throws ServerException, ValidationException;

	/**
	 * validate issue uda value
	 *
	 * @param value
	 * @param udaDef
	 * @param vExp
	 * @param str
	 * @param idxStr
	 * @param resBund
	 * @param issueTypeKey
	 * @param project_key
	 * @param required
	 * @param colCount
	 */
	public String validationIssueUda(String value, MarsUdaDef udaDef, ValidationException vExp, String str, String idxStr, CtuResourceBundle resBund, int issueTypeKey, int project_key, Boolean required, int colCount) throws ServerException;

	/**
	 * process import attachment data when user import issue data from xls
	 *
	 * @param company
	 * @param user
	 * @param issueTypeKey
	 * @param file
	 * @param formSetting
	 * @param project_key
	 * @throws ValidationException
	 * @throws ServerException
	 */
	public void importIssueAttachmentCategoryFromExcel(Company company, User user, int issueTypeKey, File file, FormSetting formSetting, int project_key) throws ValidationException, ServerException;


	/**
	 * by the name of the MarsUdaDef,and the value of the mars uda field value ,and object_key , we can see the Mars issue of the corresponding one
	 *
	 * @param companyKey
	 * @param issueTypeKey
	 * @param refNoKey
	 * @param refValue
	 * @return
	 */
	public int getIssueObjKeyByFieldValue(int companyKey, int issueTypeKey, int refNoKey, String refValue);

	/**
	 * check the field value
	 *
	 * @param companyKey
	 * @param str_field_value
	 * @return
	 */
	public String checkFieldValue(int companyKey, String str_field_value);

	/**
	 * move a file from the document module to the issue attachment
	 *
	 * @param company
	 * @param user
	 * @param issueTypeKey
	 * @param file
	 * @param issueKey
	 * @throws ValidationException
	 * @throws ServerException
	 */
	public void moveFileToIssueAttachmentFromDoc(Company company, User user, int issueTypeKey, File file, int issueKey, int moduleKey, int categoryKey, int OwnerKey, String oriName, String type, String dbFileName,
			int userKey, int sig_key, String remark, int udaFlag, String relationSignature, String showStr, String companyKeyStr, int linkType, Timestamp lastModified) throws ValidationException, ServerException;

	/**
	 * This method is to set archived flags for Mars business objects.
	 * By providing keys of the business objects and the archived flag we want to set
	 *
	 * @param company
	 * @param user
	 * @param resBund
	 * @param lstSelectedKey
	 * @param needArchived
	 * @param vExp
	 *
	 * @return   result archived flag list <key,value>
	 *
	 * @throws ServerException
	 * @throws JSONException
	 */
	public JSONObject setIssueArchivedFlag(Company company, User user, CtuResourceBundle resBund, List<String> lstSelectedKey,
			Boolean needArchived, ValidationException vExp)	throws ServerException, JSONException;

	/**
	 *
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param issueTypeKey
	 * @return
	 * @throws ServerException
	 * @throws JSONException
	 */
	public JSONArray fetchIssueDateTypeFieldForAjax(Company company, User user, FormSetting formSetting, int issueTypeKey)	throws ServerException, JSONException;

	/**
	 * Load all issue state defs and use as json array for ajax
	 *
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param issueTypeKey
	 * @return
	 * @throws ServerException
	 * @throws JSONException
	 */
	public JSONArray fetchIssueStateAjax(Company company, User user,FormSetting formSetting, int issueTypeKey) throws ServerException,JSONException;

	/**
	 *
	 * @param company
	 * @param user
	 * @param formSetting
	 * @param issueTypeKey
	 * @return
	 * @throws ServerException
	 * @throws JSONException
	 */
	public JSONArray fetchIssueActionStateAjax(Company company, User user,FormSetting formSetting, int issueTypeKey) throws ServerException,JSONException;

	/**
	 * This is just a wrapper function for cached function.
	 *
	 * @param communityKey
	 * @param issueTypeKey
	 * @param attName
	 * @param attType
	 * @param alias
	 * @param sortedValue
	 */
	public void saveIssueTypeAttribute(String communityKey, String issueTypeKey,
			String attName, String attType, String alias, int sortedValue);
	
	/**
	 * Updates an issue straight from an Issue object. Unlike batchUpdateMarsIssue, which takes
	 * FormSetting lists and declares ServerException and ValidationException, it declares no
	 * checked exceptions.
	 */
	public void updateMarsIssue(Issue issue);
	
	/**
	 * This method get the values of sort field and sort order from the issue type
	 *
	 * @param issueTypeKey
	 * @return
	 */
	public String[] getSortFieldAndSortOrder(int issueTypeKey);


	/**
	 * This function will return complete json for the param of %Mars.js
	 *
	 * @param issue
	 * @return
	 */
	public JSONObject serialize(Issue issue);

	/**
	 * @param company
	 * @param issue
	 * @return
	 */
	public boolean isProjectIssue(Company company, Issue issue);
	
	/**
	 * @param company
	 * @param issue
	 * @return
	 */
	public boolean isWorkSheetIssue(Company company, Issue issue);
	
	/**
	 * generate issue key and issue type map
	 * <key: object_key, value: issue_type_key>
	 *
	 * @param companyKey 公司的key
	 * @param objKeys
	 * @return
	 */
	public Map<String, String[]> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> objKeys);
	
	/**
	 * get mars issue type print setting
	 *
	 * @param issueTypeKey
	 * @param projectKey
	 * @return
	 */
	public Map<String, Object> getIssuePrintSetting(int issueTypeKey, int projectKey);

	/**
	 * update mars issue type print setting
	 *
	 * @param issueTypeKey
	 * @param projectKey
	 * @param headerSetting
	 * @param footerSetting
	 * @param fontSetting
	 * @param setting
	 */
	public void updateIssuePrintSetting(int issueTypeKey, int projectKey, String headerSetting, String footerSetting, String fontSetting, String setting);
	
	/**
	 *
	 * @param companyKey
	 * @param issueName
	 * @return
	 */
	public int getIssueTypeKeyByIssueName(int companyKey, String issueName);
	
	/**
	 * 更新签名
	 *
	 * @param issueKey        the issue key
	 * @param processKey      the process key
	 * @param actionKey       the action key
	 * @param signer          the user name
	 * @param signatureDate   the signed date
	 * @param udaFileRefNo    the uda file reference number
	 * @param signature       the signature
	 */
	@Deprecated
	public void updateIssueUdaSign(int issueKey, int processKey, int actionKey, String signer, String signatureDate, String udaFileRefNo, String signature);
	
	/**
	 *
	 * @param company
	 * @param user
	 * @param issue
	 * @param fieldKey
	 * @param stream
	 * @return
	 */
	public String updateIssueSignature(Company company, User user, Issue issue, int fieldKey, InputStream stream);
	
	/**
	 * get signature file for generate pdf report
	 *
	 * @param company
	 * @param issue
	 * @param attributeDefs
	 * @return
	 */
	public Map<String, File> prepareSignatureFile(Company company, Issue issue, List<CommonAttributeDef> attributeDefs);
	
	/**
	 * get signature for generate pdf report
	 *
	 * @param company
	 * @param issueTypeKey
	 * @param issue
	 * @param attributeDefs
	 * @return
	 */
	public Map<String, String> prepareSignatureContent(Company company, int issueTypeKey, Issue issue, List<CommonAttributeDef> attributeDefs);
	
	/**
	 * get image file for generate pdf report
	 *
	 * @param company
	 * @param issue
	 * @param attributeDefs
	 * @return
	 */
	public Map<String, File> prepareImageFile(Company company, Issue issue, List<CommonAttributeDef> attributeDefs);
	
	/**
	 * get image for generate pdf report
	 *
	 * @param company
	 * @param issue
	 * @param attributeDefs
	 * @return
	 */
	public Map<String, String> prepareImageContent(Company company, Issue issue, List<CommonAttributeDef> attributeDefs);
	
	/**
	 *
	 * @param company
	 * @param user
	 * @param issueTypeKey
	 * @param issueTypeName
	 * @return
	 */
	public String generateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String issueTypeName) throws ServerException;
	
	/**
	 *
	 * @param company
	 * @param user
	 * @param issueTypeKey
	 * @return
	 * @throws ServerException
	 */
	public String generateProcessSubstitutionIssuePrintSetting(Company company, User user, int issueTypeKey) throws ServerException;
	
	/**
	 *
	 * @param company
	 * @param user
	 * @param issueTypeKey
	 * @param printSetting
	 * @return
	 */
	public String updateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String printSetting);
	
	/**
	 *
	 * @param company
	 * @param issue
	 * @param readable
	 * @return
	 */
	public String computeDownloadPDFFormUrl(Company company, Issue issue, boolean readable);

	/**
	 *
	 * @param company
	 * @param issue
	 * @param readable
	 * @return
	 */
	public String computeDownloadWordFormUrl(Company company, Issue issue, boolean readable);
	
	/**
	 * usually wrapped parameter will be the string of URL in mars filter
	 *
	 * @param company
	 * @param user
	 * @param issue
	 * @param readable
	 * @throws ServerException
	 * @throws IOException
	 */
	public String prepareIssuePreview(Company company, User user, Issue issue, boolean readable) throws ServerException, IOException;

	/**
	 * 
	 * @param company
	 * @param user
	 * @param issue
	 * @param readable
	 * @param params
	 * @return
	 * @throws ServerException
	 * @throws IOException
	 */
	public String prepareIssuePreview(Company company, User user, Issue issue, boolean readable, Map<String, String> params) throws ServerException, IOException;
	
	/**
	 * 
	 * @param company
	 * @param user
	 * @param issue
	 * @param path
	 * @param params
	 * @return
	 * @throws ServerException
	 * @throws IOException
	 */
	public String prepareIssuePreviewForEmail(Company company, User user, Issue issue, String path, Map<String, String> params) throws ServerException, IOException;

	/**
	 *
	 * @param domain
	 * @param company
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public WebContext prepareIssuePrintPreviewWebContext(Domain domain, Company company, User user) throws Exception;
	
	/**
	 * 获取公司下所有issue类型合并列表
	 * @param companyKey
	 * @return
	 */
	public List<IssueTypeGroup> getIssueTypesGroup(int companyKey);

	/**
	 * 获取公司下所有 issueTypeGroupRelation
	 * @param companyKey
	 * @return
	 */
	public Map<Integer, String[]> getIssueTypesGroupContainIssueTypeNameMap(int companyKey);

	/**
	 * 根据GroupKey获取其下所有issue Type
	 * @param companyKey
	 * @param groupKey
	 */
	public List<String> getIssueTypesNameByIssueTypesGroupKey(int companyKey, int groupKey);
	
	/**
	 * 重名校验
	 * @param companyKey
	 * @param groupName
	 * @param groupKey
	 * @param type
	 * @return
	 */
	public boolean isIssueTypeGroupNameDuplicate(int companyKey, String groupName, int groupKey, int type);

	/**
	 * @param companyKey
	 * @param issueTypeGroupName
	 * @return
	 */
	public int insertIssueTypeGroup(int companyKey, String issueTypeGroupName);
	
	/**
	 * @param companyKey
	 * @return
	 */
	public int getNextIssueTypeGroupSortOrder(int companyKey);
	
	/**
	 * @param companyKey
	 * @param issueTypeGroupName
	 * @param maxSortOrder
	 */
	public void insertIssueTypeGroup(int companyKey, String issueTypeGroupName, int maxSortOrder);
	
	/**
	 * @param companyKey
	 * @param groupKey
	 */
	public void deleteIssueTypeGroup(int companyKey, int groupKey);

	/**
	 * 根据GroupKey 返回其下所有的 issue type
	 * @param companyKey
	 * @param groupKey
	 * @return
	 */
	public List<IssueType> getIssueTypesByGroup(int companyKey, int groupKey);
	
	/**
	 * 根据GroupKey返回数据
	 * @param companyKey
	 * @param groupKey
	 */
	public Map<String, Object> getIssueTypesGroupByGroupKey(int companyKey, int groupKey);

	/**
	 * 更改GroupName
	 * @param companyKey
	 * @param groupKey
	 * @param groupName
	 */
	public void updateIssueTypeGroupName(
			int companyKey, int groupKey, String groupName);
	
	/**
	 * 向 group 中插入未归属的 issue type
	 * @param companyKey
	 * @param groupKey
	 * @param issueTypeKey
	 */
	public void insertNewIssueTypeToGroup(int companyKey, int groupKey, int issueTypeKey);
	
	/**
	 * 移动已分配的 issue type
	 * @param issueTypeKeys
	 * @param companyKey
	 * @param formCode
	 * @param groupKey
	 */
	public void issueTypeListMoveGroup(Integer[] issueTypeKeys, int companyKey, int formCode, int groupKey);

	/**
	 * 更新 issueTypeGroupRelation 中 issuetype 的所属group
	 * @param companyKey
	 * @param groupKey
	 * @param issueTypeKey
	 */
	public void updateIssueTypeGroupRelationMoveType(int companyKey, int groupKey, int issueTypeKey);
	
	/**
	 * code 重名校验
	 * @param companyKey
	 * @param code
	 * @param issueTypeKey
	 * @return
	 */
	public boolean isIssueTypeCodingNoDuplicate(int companyKey, String code, int issueTypeKey);
	
	/**
	 * 根据custorm_key group_key 获取集合
	 * @param companyKey
	 * @param projectKey
	 * @param groupKey
	 * @param showTask
	 * @param keyword
	 * @return
	 */
	public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int companyKey, int projectKey, int groupKey, boolean showTask, String keyword);
	
	/**
	 * 为项目分配单个issue type
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 * @param sortOrder
	 * @param sortOrderFlag
	 */
	public void updateIssueTypeSeqInProj(int companyKey, int projectKey, int issueTypeKey, int sortOrder, String sortOrderFlag);

	/**
	 * 根据 mars_issue_type_key 获取对应的 IssueTypeGroup
	 * @param companyKey
	 * @param issueTypeKey
	 * @return
	 */
	public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(int companyKey, int issueTypeKey);
	
	/**
	 * 加载项目下 未被添加到对应group的IssueTypeGroup数据
	 * @param companyKey
	 * @param projectKey
	 * @param isMobile
	 * @return
	 */
	public List<IssueTypeGroup> getUnarchivedProjIssueTypeGroup(int companyKey, int projectKey, boolean isMobile);
	
	/**
	 * 更新issueType 排序
	 * @param companyKey
	 * @param groups
	 */
	public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> groups);
	
	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @return
	 */
	public List<IssueTypeMenuGroup> getIssueTypeMenuGroups(int companyKey, int projectKey);

	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groupName
	 * @return
	 */
	public int insertIssueTypeMenuGroup(int companyKey, int projectKey, String groupName);

	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groupObjKey
	 * @param groupName
	 */
	public void updateIssueTypeMenuGroupName(int companyKey, int projectKey, int groupObjKey, String groupName);

	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groups
	 */
	public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projectKey, List<Map<String, Object>> groups);

	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groupObjKey
	 */
	public void deleteIssueTypeMenuGroup(int companyKey, int projectKey, int groupObjKey) throws ServerException;

	/**
	 * get unarchived project issue type count of this menu group
	 *
	 * @param companyKey                company key
	 * @param projectKey                project key
	 * @param menuGroupKey              menu group object key
	 *
	 * @return  the unarchived project issue type count of this menu group
	 */
	public int countEnabledIssueTypesInMenuGroup(int companyKey, int projectKey, int menuGroupKey);

	/**
	 * activate project issue type in menu group
	 * 
	 * @param companyKey                company key
	 * @param projectKey                project key
	 * @param menuGroupKey              menu group object key
	 * @param issueTypeKey              issue type key
	 */
	public void activateProjIssueTypeInMenuGroup(int companyKey, int projectKey, int menuGroupKey, int issueTypeKey) throws ServerException;


	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param parentKey
	 * @param isTimeSheet
	 * @return
	 */
	public List<IssueType> getIssueTypeByProjParentObjKey(int companyKey, int projectKey, int parentKey, boolean isTimeSheet);
	
	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groupKey
	 * @param showTaskFlag
	 * @param sortOrder
	 */
	public void updateIsShowTask(int companyKey, int projectKey, int groupKey, String showTaskFlag, int sortOrder);
	
	/**
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param groupKey
	 * @param isMobile
	 * @return
	 */
	public List<IssueType> getProjIssueTypeByGroup(int companyKey, int projectKey, int groupKey, boolean isMobile);
	
	/**
	 * 
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 * @param showTaskFlag
	 * @param sortOrder
	 */
	public void insertIsShowTask(int companyKey, int projectKey, int issueTypeKey, String showTaskFlag, int sortOrder);

	/**
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param groupKey
	 * @param sortOrderFlag
	 * @param issueTypeKey
	 * @return
	 */
	public int getProjIssueTypeCountOfShowSetting(int companyKey, int projectKey, int groupKey, String sortOrderFlag, int issueTypeKey);

	/**
	 * get the xml file contain issue type for download
	 *
	 * @param company      company
	 * @param issueTypeKey issue type object key
	 * @param context      velocity context
	 *
	 * @return             xml string
	 *
	 * @throws ServerException
	 */
	public String getXMLFileForDownload(Company company, int issueTypeKey, Context context) throws ServerException;

	/**
	 * 导入issue类型时候解析issue type
	 *
	 * @param company                compnay
	 * @param formSetting            form setting with issue type
	 * @param user                   user
	 * @param exception              validation exception
	 *
	 * @return                       issue type
	 *
	 * @throws ValidationException
	 */
	public IssueType parseBasicIssueType(Company company, FormSetting<?> formSetting, User user, ValidationException exception) throws ValidationException;

	/**
	 * 导入issue类型时候保存issue type
	 *
	 * @param company                compnay
	 * @param formSetting            form setting with issue type
	 * @param user                   user
	 * @param processMap             process name with sort order
	 * @param stateMap               issue state name with sort order
	 * @param actionMap              issue action state name with sort order
	 *
	 * @return                       issue type key
	 *
	 * @throws ServerException
	 */
	public int createCompleteIssueTypeFromImportXML(Company company, FormSetting<?> formSetting, User user, List<Map<String, String>> processMap, List<Map<String, String>> stateMap, List<Map<String, String>> actionMap) throws ServerException;

	/**
	 * get project issue list
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 * @param processKey
	 * @param keyword
	 * @return
	 */
	public List<Issue> getProjIssueByIssueTypeKey(int companyKey, int projectKey, int issueTypeKey, int processKey, String keyword);

	/**
	 * 查询project issue总数?
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 * @param stateKey
	 * @param processKey
	 * @return
	 */
	public int getProjIssueTypeCountOfStatusKey(int companyKey, int projectKey, int issueTypeKey, int stateKey, int processKey);

	/**
	 * 查询 issue state list
	 * @param issueTypeKey
	 * @param keyword
	 * @return
	 */
	public List<IssueStateDef> loadIssueStateDefsOrderByDefine(int issueTypeKey, String keyword);

	/**
	 * 查询 issue state 总数?
	 * @param issueTypeKey
	 * @return
	 */
	public int getIssueStateDefCount(int issueTypeKey);

	/**
	 * get related issue auto fill fields.
	 *
	 * @param companyKey            company key
	 * @param issueTypeKey          issue type key
	 * @param relatedIssueTypeKey   relate issue type key
	 *
	 * @return                      issue type map relation.
	 */
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(int companyKey, int issueTypeKey, int relatedIssueTypeKey);

	/**
	 * 保存关联issue自动填充字段
	 * @param companyKey
	 * @param issueTypeKey
	 * @param relatedIssueTypeKey
	 * @param fieldMaps
	 */
	public void saveRelatedIssueAutoFilledFields(int companyKey, int issueTypeKey, int relatedIssueTypeKey, List<Map<String, Integer>> fieldMaps);

	/**
	 * 判断是否是mars_issue_def key
	 *
	 * @param refNoKey    reference number key
	 *
	 * @return  whether it is an issue uda
	 */
	public boolean isIssueUDA(int refNoKey);

	/**
	 * 运行自动填充
	 *
	 * @param formSetting          form setting
	 * @param relatedObjKey        the object key of the related issue
	 * @param targetRelatedObjKey  the object key of the target related issue
	 *
	 * @throws ServerException
	 */
	public void fillRelatedIssueFormSetting(FormSetting<?> formSetting, int relatedObjKey, int targetRelatedObjKey) throws ServerException;

	/**
	 * get defualt auto filled value and then fill it for the xl
	 *
	 * @param formSetting         form setting
	 * @param user                user
	 * @param project             the project
	 * @param attributeDefs       the attribute definitions
	 */
	public void fallbackAutoFilledValueToDefaultValue(FormSetting<?> formSetting, User user, @NotNull Project project, List<CommonAttributeDef> attributeDefs);
	
	/**
	 * 添加文件至补录的流程
	 *
	 * @param company      the company
	 * @param user         the user
	 * @param issue        the issue
	 * @param issueTypeKey the object key of the issue type key
	 * @param fileKey      the object key of the file
	 * @param result       the result
	 *
	 * @throws IOException
	 * @throws ServerException
	 * @throws DocumentException
	 */
	public void appendAttachmentToIssueSubstitutionProcess(Company company, User user, Issue issue, int issueTypeKey, int fileKey, JSONObject result)
			throws IOException, ServerException, DocumentException;

	/**
	 * create process substitution
	 *
	 * @param company		the company
	 * @param user 			the user
	 * @param innerJson		the params of issue
	 * @return 				the object key of the issue created
	 *
	 * @throws ValidationException
	 */
	public int createIssueSubstitutionProcess(Company company, User user, JSONObject innerJson) throws ValidationException;

	/**
	 * execute process substitution
	 *
	 * @param company		the company
	 * @param user 			the user
	 * @param jsonobj		the params of issue
	 *
	 * @throws ValidationException
	 */
	public void executeIssueSubstitutionProcess(Company company, User user, JSONObject jsonobj) throws ValidationException;

	/**
	 * 处理文件补录
	 *
	 * @param company		the company
	 * @param user 			the user
	 * @param processJson	the params of issue
	 *
	 * @return
	 */
	public JSONObject processDocSubstitutionBatch(Company company, User user, JSONArray processJson);

	/**
	 * 更上传待更新文件列表
	 *
	 * @param company    公司实体
	 * @param user 			 操作用户
	 * @param documents	 未处理的文件列表
	 *
	 * @return	 JSONObject文件列表
	 */
	public JSONObject prepareDocSubstitutionBatch(Company company, User user, JSONArray documents);

	/**
	 * 处理文件补录
	 *
	 * @param companyKey    公司Key
	 *
	 * @return	 IssueType
	 */
	public Optional<IssueType> findProcessSubstitutionIssueType(int companyKey);

	/**
	 * 查询是否首次创建合同并发起合同补录
	 *
	 * @param companyKey   公司Key
	 * @param projectKey   项目Key
	 *
	 * @return	Issue contract issue
	 */
	public Optional<Issue> findIssueWithProcessInstance(int companyKey, int projectKey);

	/**
	 * 获取最新执行成功的流程步骤
	 *
	 * @param companyKey  company key
	 * @param projectKey  project key
	 * @param processKey  process key
	 * @param stateKey    state key
	 *
	 * @return	                                       最新的流程步骤
	 */
	public Optional<Issue> findLastExecutedProcessFromProcessSubstitution(int companyKey, int projectKey, int processKey, int stateKey);

	/**
	 * 获取固定人员固定年案卷
	 *
	 * @param companyKey
	 * @param year
	 * @param issueTypeKey
	 * @param resourceKey
	 * @param projectKey
	 *
	 * @return
	 */
	public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int issueTypeKey, int resourceKey, int projectKey);

	/**
	 * 获取时长结转档案
	 *
	 * @param companyKey
	 * @param issueTypeKey
	 * @param yearKey
	 * @param resourceKey
	 * @param projectKey
	 *
	 * @return
	 */
	public Issue getLeaveRecordIssueInSettlement(int companyKey, int issueTypeKey, String yearKey, int resourceKey, int projectKey);

	/**
	 * 查询某个假期类别的假期总小时是否大于需要查询的小时
	 *
	 * @param companyKey
	 * @param issueTypeKey
	 * @param resourceKey
	 * @param yearKey
	 * @param hourValue
	 * @param projectKey
	 *
	 * @return
	 */
	public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int issueTypeKey, int resourceKey, String yearKey, String hourValue, int projectKey);

	/**
	 * 获取Counter托管人/加签人
	 *
	 * @param issue   需要操作的Mars任务
	 *
	 * @return	 返回托管人或加签人的名单
	 */
	public JSONArray getIssueCounterSignObjects(Issue issue);

	/**
	 * 获取Mars任务的当前执行者
	 *
	 * @param company     需要加签人的公司
	 * @param project     需要加签人的项目
	 * @param issue       当前加签人的issue
	 * @param user
	 * @param readable
	 *
	 * @return	 返回当前项目对应的组织架构树状结构
	 *
	 * @throws ServerException
	 */
	public JSONObject getIssueAdditionalSignatureTreeSelection(Company company, Project project, Issue issue, User user, boolean readable) throws ServerException;

	/**
	 * 获取Mars任务的当前执行者
	 *
	 * @param company     需要加签人的公司
	 * @param issue       当前加签人的issue
	 * @param user
	 * @param readable
	 *
	 * @return	 返回当前项目对应的组织架构列表结构
	 *
	 * @throws ServerException
	 */
	public JSONArray getIssueAdditionalSignatureListSelection(Company company, Issue issue, User user, boolean readable) throws ServerException;

	/**
	 * Fetch the related project/worksheet information for the issues
	 *
	 * @param companyKey    the company key
	 * @param issueObjKeys
	 *
	 * @return              Map of issueObjKey to map containing the related project/worksheet information
	 */
	public Map<String, Map<String, String>> getIssueProjectWorkSheetInfo(int companyKey, Set<Integer> issueObjKeys);

	/**
	 *
	 * @param company_key
	 * @param objKey
	 * @param permission
	 */
	public void updateMarsFieldPermission(int company_key, int objKey, String permission);

	/**
	 * Insert Permission.
	 * @param company_key
	 * @param issue_type_key
	 * @param objKey
	 * @param superKey
	 * @param field_name
	 * @param field_role
	 * @param type
	 */
	public void insertMarsPermission(int company_key, int issue_type_key, int objKey, int superKey, String field_name, String field_role, String type);

	/**
	 * Get mars permission list.
	 *
	 * @param company_key
	 * @param roleKey
	 * @param fieldName
	 */
	public List<MarsAttributePermission> getAllMarsPermissionByCompany(int company_key, int roleKey, String fieldName);

	/**
	 * Get permission Map group by Object key and SuperKey
	 *
	 * @param roleKey         the role key
	 * @param fieldName       the field name
	 * @param companyKey
	 * @param issueTypeKey
	 */
	public Map<String, Map<Integer, String>> getMarsBiaPermissionByRoleMapByAction(String roleKey, String fieldName, int companyKey, int issueTypeKey);

	/**
	 * Get permission Map group by Object key and SuperKey
	 *
	 * @param roleKey         the role key
	 * @param companyKey
	 * @param issueTypeKey
	 */
	public Map<String, Map<Integer, String>> getMarsUdaPermissionByRoleMapByAction(String roleKey, int companyKey, int issueTypeKey);

	/**
	 * get permission map by refNo
	 *
	 * @param roleKey
	 * @param fieldName
	 * @param refNo
	 * @param companyKey
	 * @param issueTypeKey
	 */
	public Map<Integer, String> getMarsBiaPermissionMapByRefNo(String roleKey, String fieldName, String refNo, int companyKey, int issueTypeKey);

	/**
	 * get permission map by refNo
	 *
	 * @param roleKey
	 * @param fieldName
	 * @param companyKey
	 * @param issueTypeKey
	 *
	 * @return uda permission Map
	 */
	public Map<Integer, String> getMarsUdaPermissionMapByRefNo(String roleKey,	String fieldName, int companyKey, int issueTypeKey);
	
	/**
	 * get permission by refNo
	 *
	 * @param roleKey
	 * @param fieldName
	 * @param refNo
	 * @param companyKey
	 * @param issueTypeKey
	 * @param refNoM2
	 * @param objectKey
	 */
	public String getMarsPermissionByRefNo(String roleKey, String fieldName, String refNo, int companyKey, int issueTypeKey, int refNoM2, int objectKey);
	
	/**
	 * delete mars permission by type and company
	 * @param company_key
	 * @param issue_type_key
	 * @param type
	 */
	public void deleteMarsPermissionByCompanyAndRole(int company_key, int issue_type_key, String type);
	
	/**
	 * delete mars permission by field and company
	 * @param company_key
	 * @param issue_type_key
	 * @param refNo
	 * @param refNoM2
	 */
	public void deleteMarsPermissionByCompanyAndRef(int company_key, int issue_type_key, int refNo, int refNoM2);
	
	/**
	 * 
	 * @return
	 */
	public int genMultiLayerKey();
	
	/**
	 * 移动多层结构树节点
	 * @param context
	 * @param ownFormSetting
	 * @param projectKey
	 * @param companyKey
	 * @param objKey
	 * @return
	 * @throws Exception
	 */
	public JSONObject moveMarsIssueTask(WebContext context, FormSetting ownFormSetting, int projectKey, int companyKey, int objKey) throws Exception;
	
	/**
	 * 获取当前任务所有数据
	 * @param companyKey
	 * @param projectKey
	 */
	public List<Map<String, Object>> getMyTaskflowIssue(int companyKey, int projectKey);

	/**
	 * query issues fit required types for relation
	 *
	 * @param company      the company
	 * @param user         the user
	 * @param projectKey   the project key
	 * @param issueList    the issue list
	 * @param authorizers  the relations of issue keys & authorizers
	 *
	 * @throws ServerException
	 */
	public void queryRelatableIssues(Company company, User user, int projectKey, List<Issue> issueList, List<MarsIssueAuthorizer> authorizers) throws ServerException;

	/**
	 * get active issue type keys of root
	 *
	 * @param companyKey    the company key
	 * @param rootObjKey    the root object key (obs)
	 *
	 * @return              the active issue type keys of root
	 */
	public Set<Integer> queryActiveIssueTypesByRoot(int companyKey, int rootObjKey);

	/**
	 * get current issue type can be binded to target issue type
	 *
	 * @param companyKey
	 * @param issueTypeKey
	 * @param projectKey
	 * @param result
	 * @param issueTypeKeys
	 * @throws ServerException
	 */
	public void getRelatableIssues(int companyKey, int issueTypeKey, int projectKey,
																 List<IssueBean> result, List<Integer> issueTypeKeys) throws ServerException;

	/**
	 * list all issueTypes that can be related to current issueType
	 *
	 * @param companyKey    the company key
	 * @param projectKey    project object key
	 *
	 * @return List  the list of all related issueType
	 */
	public List<IssueType> getRelatableIssueTypes(int companyKey, int projectKey);

	/**
	 * get the list of task process record
	 *
	 * @param companyKey   the company key
	 * @param projectKey   the project object key contained by object
	 * @param userName	   the find out user
	 *
	 * @return             the list of task process record
	 */
	public List<Issue> getDocDeliveryProcessRecordList(int companyKey, int projectKey, String userName);

	/**
	 * 所有经过项目审批的流程
	 *
	 * @param companyKey     the company key
	 * @param userKeys       the list of user key
	 * @param userCompanyKey the user company key
	 *
	 * @return             the list of task process record
	 */
	public List<Issue> getProjDocProcessRecordList(int companyKey, Set<Integer> userKeys, int userCompanyKey);

	/**
	 * 所有Task的所有流程步骤
	 *
	 * @param companyKey   the company key
	 * @param projectKey   the project object key contained by object
	 * @param formCode	   the formCode contained by object
	 *
	 * @return             the list of task process record
	 */
	public List<Issue> getTaskProcessRecordList(int companyKey, int projectKey, int formCode);

	/**
	 * Load up the mars Issues with originator
	 *
	 * @param companyKey   the company key
	 * @param projectKey   the project key
	 * @param issueTypeKey the issue type key
	 *
	 * @return             the list of all issues
	 */
	public List<Issue> findAllIssueWithOriginator(int companyKey, int projectKey, int issueTypeKey);

	/**
	 * 查询所有需要生成的Mars Report表格
	 *
	 * @param companyKey   the company key
	 * @param userKey	   the user key
	 *
	 * @return             the list of all mars report
	 */
	public List<MarsReport> loadAllMarsReports(int companyKey, int userKey);

	/**
	 * 根据当前报告创建范围批量更新报告
	 *
	 * @param companyKey   the company key
	 * @param userKey	     the user key
	 * @param reportKey    the report key
	 * @param formCodes    the form codes
	 */
	public void batchUpdateMarsReport(int companyKey, int userKey, int reportKey, List<Integer> formCodes);

	/**
	 * 删除与选中用户无关的数据架构
	 *
	 * @param company	       Company
	 * @param projectKey	   ProjectKey
	 * @param map
	 * @param owner
	 */
	public void removeOwnerKeyOrManagerKeyIfNotActivated(Company company, int projectKey, Map<String, Object> map, JSONObject owner);

	/**
	 * 获取项目Mars设置
	 *
	 * @param companyKey   the company key
	 * @param projectKey	 the project key
	 *
	 * @return             the Mars setting
	 */
	public MarsSetting getMarsSetting(int companyKey, int projectKey);

	/**
	 * 处理签名文件
	 *
	 * @param company	  Company
	 * @param fileName	file name
	 *
	 * @return String renamed signature file name
	 */
	public String preprocessSignatureFile(Company company, String fileName);

	/**
	 * 处理批注文件
	 *
	 * @param company	  Company
	 * @param fileName	file name
	 *
	 * @return String renamed original file name
	 */
	public String preprocessAnnotationFile(Company company, String fileName);

	/**
	 * 读取批注文件内容，删除文件，并将content保存到数据库
	 *
	 * @param company
	 * @param fileName      the file name
	 *
	 * @return String       the file content
	 */
	public String readAnnotationFile(Company company, String fileName);

	/**
	 * 获取Mars项目的每个issue类型的标题
	 *
	 * @param company	     the company
	 * @param user				 the user
	 * @param formSetting	 form setting
	 *
	 * @return the map of issue key and custom name value
	 */
	public Map<String, String> getCustomizeTitleMap(Company company, User user, FormSetting<?> formSetting);

	/**
	 * 获取Mars项目的每个issue类型的标题
	 *
	 * @param company	     the company
	 * @param user				 the user
	 * @param formSetting	 form setting
	 *
	 * @return the map of issue key and custom name value
	 */
	public Map<String, String> getTaskFlowReportTitleMap(Company company, User user, FormSetting<?> formSetting);

	/**
	 * 实例分项UDA
	 *
	 * @param objKey     the project key
	 * @param fieldKey	 the field key
	 * @param insertRowKeyStr    表里面的所有的数据
	 * @param insertValueStr
	 */
	public void updateIssueForTableUda(int objKey, int fieldKey, int insertRowKeyStr, String insertValueStr);

	/**
	 * start project triggers
	 *
	 * @param companyKey
	 * @param user
	 * @param ownerFormSetting	   the project
	 * @param superIssue
	 * @param supersuperIssue
	 */
	public void startProjectTriggers(int companyKey, User user, Project ownerFormSetting, Issue superIssue, Issue supersuperIssue);
	
	/**
	 * 保存同步创建分欄位Uda数据
	 *
	 * @param company
	 * @param user					the user
	 * @param projectKey
	 */
	public String[] tryFillUdaValues(Company company, User user, int projectKey) throws ServerException;


	/**
	 * 获取todo issueType Key
	 *
	 * @param companyKey	 the company key
	 */
	public int getToDoIssueTypeKeyByCompanyKey(int companyKey);

	/**
	 * 根据公司Key获取该公司的所有todo_issueType
	 *
	 * @param companyKey 	 the company key
	 * @param toDoIssueTypeKey 	 the todo issue type key
	 * @param json		 json map
	 */
	public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey, int toDoIssueTypeKey, JSONObject json);

	/**
	 * 根据User_key Search todo issue types
	 *
	 * @param companyKey 	 the company key
	 * @param toDoIssueTypeKey 	 the todo issue type key
	 * @param userKey 	 the user
	 * @param json		 json map
	 */
	public List<ToDoIssue> loadToDoIssueTypesByUserKey(int companyKey, int toDoIssueTypeKey, int userKey, JSONObject json);

  /**
   * Turns a JSON query into string key/value pairs. The meeting date range is handled by the
   * separate processMeetingDateRange, which converts it to SQL format.
   */
  public Map<String, String> processQuery(JSONObject json);

	/**
	 * process meeting start and end date, convert to sql format
	 *
	 * @param json            the json string
	 *
	 * @return                the processed date range
	 */
  public String processMeetingDateRange(JSONObject json);

	/**
	 * 根据user key获取该User参与的所有todo_issueType
	 *
	 * @param companyKey 	 the company key
	 * @param userKeys 	 the user keys
	 * @param toDoIssueTypeKey 	 the todo issue type key
	 */
	public List<ToDoIssue> loadToDoIssueTypesByUserKeys(int companyKey, List<Integer> userKeys, int toDoIssueTypeKey);

	/**
	 * 根据meeting_instance_key 获取所有该会议的Todo issue list
	 *
	 * @param companyKey				company key
	 * @param meetingInstanceKey 	meeting instance object key
	 * @param toDoIssueTypeKey	toDoIssueType key
	 */
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey(int companyKey, int meetingInstanceKey, int toDoIssueTypeKey);

	/**
	 * get project todo issue in meeting instance list
	 *
	 * @param companyKey                the company key
	 * @param todoIssueTypeKey	        the todo issue type key
	 * @param meetingInstanceKeys       the meeting instance keys
	 * @param json                      json map
	 *
	 * @return                          the list of todo issue in meeting
	 */
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys(int companyKey, int todoIssueTypeKey, List<Integer> meetingInstanceKeys, JSONObject json);

	/**
	 * batch update Mars Issue meeting instance key
	 *
	 * @param toDoIssueTypeKey    todo issue type key
	 * @param issueKeys           issue keys
	 * @param meetingInstanceKey  meeting instance key
	 */
	public void updateMarsIssueMeetingInstanceKey(int toDoIssueTypeKey, Collection<Integer> issueKeys, int meetingInstanceKey);

	/**
	 * 任务分配到当前项目
	 *
	 * @param company
	 * @param user    the user
	 * @param result
	 * @param formCode
	 */
	public void assignMarsIssueToProj(Company company, User user, Collection<Integer> result, int formCode);

	/**
	 * 设置todo issue type
	 *
	 * @param companyKey
	 * @param projectKey
	 * @param issueTypeKey
	 */
	public void enableProjMarsToDoIssueType(int companyKey, int projectKey, int issueTypeKey);

	/**
	 * 生成任务流步骤报告
	 *
	 * @param company
	 * @param user
	 * @param json
	 * @throws ServerException
	 */
	public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReport(Company company, User user, JSONObject json) throws ServerException;

}
