/*
 * Declares the work sheet service contract: resolving a ProjectPath from a WebContext,
 * VirtualSession and FormSetting; loading WorkSheet, WorkSheetBase, ProjTeam and
 * WorkSheetAttribute objects by company and key; and evicting their cached copies. It also covers
 * computing a user's UserProjRole, and creating, moving, renaming and updating sheets along with
 * their issue types, groups, leave-manage issue types and icons. Because it extends Spring's
 * InitializingBean, a Spring-managed implementation has afterPropertiesSet called once its
 * properties are set.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetGroup;
import com.fenmetia.tm.data.WorkSheetIssueType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.springframework.beans.factory.InitializingBean;
import org.webmacro.servlet.WebContext;

/**
 * An implementation must supply every method declared here, plus those of IFServer and
 * CacheManager and InitializingBean's afterPropertiesSet.
 */
public interface WorkSheetIF extends IFServer, CacheManager , InitializingBean {
	
	/**
	 * The shorter overload takes only verifyPerm, while the one below adds projOnly and
	 * verifyEnable; both may throw ServerException.
	 */
	public ProjectPath computeProjectPath(WebContext context, VirtualSession session, FormSetting<?> setting, boolean verifyPerm) throws ServerException;
	
	public ProjectPath computeProjectPath(WebContext context, VirtualSession session, FormSetting<?> setting, boolean projOnly, boolean verifyPerm, boolean verifyEnable) throws ServerException;
	
	/**
	 * @param company
	 * @param workSheetKey
	 */
	public WorkSheet getWorkSheet(Company company, int workSheetKey) throws ServerException;
	
	/**
	 * Takes plain int keys and declares no checked exception, unlike getWorkSheet above, which
	 * takes a Company and may throw ServerException.
	 */
	public WorkSheet getCachedWorkSheet(int companyKey, int workSheetKey);
	
	/**
	 * @param companyKey
	 * @param workSheetKey
	 */
	public WorkSheetBase getWorkSheetBase(int companyKey, int workSheetKey);
	
	/**
	 * Eviction here is keyed by work sheet key alone, with no company key, unlike
	 * removeCachedWorkSheet below.
	 */
	public void removeCachedProjTeam(int workSheetKey);
	
	public ProjTeam getProjTeam(Company company, int workSheetKey) throws ServerException;
	
	public void removeCachedWorkSheetAttribute(int workSheetKey);

	/**
	 * Takes the same company and work sheet key pair as getCachedWorkSheet, so a cached entry and
	 * its eviction are addressed the same way.
	 */
	public void removeCachedWorkSheet(int companyKey, int workSheetKey);
	
	public void resetWorkSheetTeamByWSKey(Company company, int workSheetKey) throws ServerException;
	
	/**
	 * One overload takes a full WorkSheet; the next takes a WorkSheetBase and lets the caller pass
	 * the ProjTeam separately.
	 */
	public UserProjRole computeUserWorkSheetRole(WorkSheet workSheet, User member) throws ServerException;
	
	public UserProjRole computeUserWorkSheetRole(WorkSheetBase workSheetBase, ProjTeam team, User member) throws ServerException;
	
	/**
	 * Returns void, so nothing comes back as a return value; countList, totalCountList and goList
	 * are raw HashMap types with no declared key or value types.
	 */
	public void calWorkSheetMember(Company company, List<ProjMember> members, ProjMember member, HashMap countList,  
			HashMap totalCountList, HashMap goList);
	
	/**
	 * Receives a caller-supplied StringBuilder and returns void.
	 */
	public void createWorkSheetMemberModLog(Company company, int projTeamKey, int userKey, StringBuilder result);
	
	public List<ModLog> getWorkSheetMemberModLogs(int projTeamMemberKey);
	
	public WorkSheetAttribute getWorkSheetAttribute(Company company, WorkSheetBase workSheetBase, ProjTeam projTeam);
	
	/**
	 * @param workSheetKey
	 * @param userSheetKey
	 */
	public WorkSheetAttribute getWorkSheetAttribute(int workSheetKey, int userSheetKey) throws ServerException;
	
	/**
	 * bia is an int and invisibility a String; no checked exception is declared.
	 */
	public void updateWorkSheetBIAInvisibility(int WorkSheetKey,int bia,String invisibility);
	
	public void resetWorkSheetBia(Company company, WorkSheet workSheet);
	
	/**
	 * enableTaskFlowFlag is keyed by company and userSheetKey and may throw ServerException. The
	 * next method is keyed by workSheetAttrKey and projManageFlg and declares none.
	 */
	public void enableTaskFlowFlag(int company, int userSheetKey) throws ServerException;
	
	public void disableTaskFlowFlag(int workSheetAttrKey, int projManageFlg);
	
	/**
	 * 
	 * @param projKey 
	 * @return List of WorkSheetBase
	 */
	public List<WorkSheetBase> getWorkSheets(int projKey);
	
	/**
	 * The viewable and manageable variants take the same projKey and User arguments as
	 * getWorkSheetsByUser below.
	 */
	public List<WorkSheetBase> getViewableWorkSheetssByUser(int projKey, User user);
	
	public List<WorkSheetBase> getManageableWorkSheetsByUser(int projKey, User user);
	
	/**
	 * Returns an org.json JSONArray rather than a List, and unlike the List-returning lookups may
	 * throw ServerException.
	 */
	public JSONArray getWorkSheetsJsonArray(int projKey, User user) throws ServerException;
	
	/**
	 * Returns an int to the caller; it is the only create method here with a return value.
	 */
	public int createWorkSheet(int companyKey, int projKey, String name) throws ServerException;
	
	/**
	 * Receives a ValidationException as an argument instead of listing it in throws; only
	 * ServerException is declared.
	 */
	public void toggleWorkSheetActivated(int companyKey, int workSheetKey, String name, ValidationException ve) throws ServerException;
	
	public void moveWorkSheet(int companyKey, int workSheetKey, String newPath) throws ServerException;

	/**
	 * Declares both ValidationException and ServerException and takes a raw FormSetting, while
	 * filterUpdateTeamUser takes FormSetting<?>.
	 */
	public void updateTeam(Company company, User operator, WorkSheet workSheet, List<ProjMember> userList, FormSetting setting, List<Resource> resList) throws ValidationException, ServerException;
	
	public void filterUpdateTeamUser(List<ProjMember> userList, FormSetting<?> setting) throws ValidationException;
	
	public void refreshWorkSheetSubTeams(ProjectPath projectPath, Company company);
	
	public void setMasterDataKeyIndex(User user, Company company, WorkSheet workSheet, FormSetting setting) throws ValidationException, ServerException;
	
	public void updateMasterDataBiaAttribute(Company company, User user, WorkSheet workSheet, FormSetting setting) throws ValidationException;
	
	public List<WorkSheetIssueType> getWorkSheetIssueTypes(WorkSheet workSheet);

	public List<WorkSheetIssueType> getWorkSheetIssueTypes(WorkSheet workSheet, boolean loadFilterConditions);
	
	public WorkSheetIssueType getWorkSheetIssueType(WorkSheet workSheet, int workSheetIssueTypeKey);
	
	public WorkSheetIssueType getWorkSheetIssueType(int companyKey, int workSheetKey, int issueTypeKey);
	
	public int updateWorkSheetIssueType(WorkSheetIssueType workSheetIssueType);
	
	public void updateWorkSheetName(int companyKey, int workSheetKey, String workSheetName);
	
	public void updateWorkSheetMasterDataLabel(int companyKey, int workSheetKey, String masterDataLabel);
	
	/**
	 * updateWorkSheet and doUpdateWorkSheet have identical parameters and declared exceptions.
	 */
	public void updateWorkSheet(User user, Company company, WorkSheet workSheet, FormSetting<?> formSetting) throws ValidationException, ServerException;
	
	public void doUpdateWorkSheet(User user, Company company, WorkSheet workSheet, FormSetting<?> formSetting) throws ValidationException, ServerException;
	
	@Deprecated
	public List<WorkSheetBase> getWorkSheetsByCompanyKey(int companyKey);

	public List<WorkSheetBase> sortWorkSheetList(boolean order, List<WorkSheetBase> unSort);
	
	/**
	 * worksheetKeys is a String array, while checkedStatus maps Integer keys to Boolean values;
	 * the method returns void.
	 */
	public void updateWorksheetsCheckStatus(List<WorkSheetBase> worksheetList, String[]  worksheetKeys, Map<Integer,Boolean> checkedStatus);
	
	/**
	 * The only method here taking FormSetting<FormBean>; it receives a user work sheet list and
	 * returns a List, and may throw ServerException.
	 */
	public List<WorkSheetBase> queryConditionWorksheetsList(Company company, List<WorkSheetBase> userWorksheetList, User user, FormSetting<FormBean> formSetting) throws ServerException;

	public List<WorkSheetBase> filterIsWorkSheetEnabled(List<WorkSheetBase> worksheetList);
	
	public List<Integer> findWorksheetsObjKeyList(Company company); 
	
	public List<WorkSheetIssueType> getWorksheetToDoIssueTypes(Company company, User user);
	
	public List<WorkSheetBase> getJoinedWorkSheetByUser(int companyKey, User user);
	
	/**
	 * 
	 * @param projKey
	 * @param user 
	 * @return List of WorkSheetBase
	 */
	public List<WorkSheetBase> getWorkSheetsByUser(int projKey, User user);
	
	public boolean isWorkSheet(Company company, int objKey);
	
	public List<IssueTypeGroup> loadWorkSheetIssueTypeGroups(WorkSheet workSheet);

	public List<WorkSheetIssueType> getWorkSheetIssueTypesWithGroups(WorkSheet workSheet);

	/**
	 * Takes a Set<Integer> of user sheet keys, so duplicate keys cannot be passed, plus a function
	 * name String.
	 */
	public List<WorkSheetBase> getWorkSheetWithFuncEnabled(int companyKey, Set<Integer> userSheetKeys, String functionName); 

	/**
	 * Declares both ValidationException and ServerException, like updateTeam.
	 */
	public void updateWSModuleSettingOfLeaveManage(Company company, User user, FormSetting setting)
	throws ValidationException, ServerException;

	public void insertLeaveManageIssueType(int companyKey, int wsaKey, int wssKey, int issueTypeKey);

	public List<LeaveManageIssueType> getAllLeaveManageIssueType(int result);

	public LeaveManageIssueType getLeaveManageIssueTypeByWsa(int companyKey, int wsaKey);

	public void updateWSFuncEnabled(int companyKey, int wssKey, int wsaKey);

	public void deleteLeaveManageIssueTypeByWsa(int companyKey, int wsaKey);

	public LeaveManageIssueType getLeaveManageIssueTypeByCompany(int companyKey);

	/**
	 * Takes a company key and an int globalVal; no exception is declared.
	 */
	public void resetAllWSFuncEnabledByCompany(int companyKey, int globalVal);

	public void deleteLeaveManageIssueTypeByCompany(int companyKey);
	

	public List<WorkSheetGroup> getAllWorkSheetGroup(int companyKey);
	
	public void saveWorkSheetGroup(WorkSheetGroup workSheetGroup);
	
	/**
	 * Returns a boolean, whereas saveWorkSheetGroup returns void.
	 */
	public boolean deleteWorkSheetGroup(WorkSheetGroup workSheetGroup);
	
	public void moveWorkSheetToGroup(int wssKey, int groupKey);
	
	/**
	 * Reads from a caller-supplied InputStream and may throw IOException; by contrast
	 * getWorkSheetIcon returns a java.io.File and declares no exception.
	 */
	public void saveIcon(Company company, int userSheetKey, InputStream stream) throws IOException;
	
	public File getWorkSheetIcon(Company company, int workSheetKey);
	
}
