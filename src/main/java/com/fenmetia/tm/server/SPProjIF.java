/*
 * Declares the server-side contract for the Sp records of a project: single lookups by key, lists
 * by project, parent, report or version, and helpers that re-index a collection the caller already
 * holds into maps. Many edit flows pair three kinds of methods: a separateBatchUpdate... method
 * splits one FormSetting into a List<FormSetting>, that list type is what the
 * batchCreate/batchUpdate methods take as requests, and their Collection<Integer> result matches
 * the key-collection parameter of the synchronize and reset methods. Methods named make...ModLogs
 * take an old and a new object of one type. Several lookups come in pairs that differ only by an
 * extra java.sql.Connection parameter.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpAppropriatedProgressReport;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetAccumulationPhaseReportBean;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpManpowerRequirementChangePhaseReportBean;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.SpSubprojectInfoPhaseReportBean;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Extends IFServer, so an implementing class must also supply that interface's members; none of
 * the methods below has a default body, and the explicit public on some of them changes nothing
 * because interface methods are public anyway.
 */
public interface SPProjIF extends IFServer {
	
	// retrieve spManpower.
	public SpManpowerRequirement getSpManpowerRequirement(int manpowerKey) throws ServerException;
	
	// retrieve sp subproject.
	public SpSubproject getSpSubproj(int subprojKey) throws ServerException;
	
	// retrieve spResearchAchievement.
	public SpResearchAchievement getSpResearchAchievement(int achievementKey) throws ServerException;
	
	// retrieve allSpManpowerRequirementByParent
	public List<SpManpowerRequirement> getAllSpManpowerRequirementByParentKey(int projKey,int parentKey, int reportKey,
			boolean activeOnly) throws ServerException;
	
	// retrieve allSpResearchAchievementByAchievementType
	public List<SpResearchAchievement> getAllSpResearchAchievementByAchievementType(int projKey,int achievementType, boolean activeOnly) throws ServerException;
	
	// retrieve allSpSubprojByProj
	public List<SpSubproject> getAllSpSubprojByProjKey(int projKey, int reportKey, boolean activeOnly) throws ServerException;
	
	// retrieve allSpSubprojByParent
	public List<SpSubproject> getAllSpSubprojByParentKey(int projKey, int parentKey, int reportKey, boolean activeOnly) throws ServerException;
	
	// retrieve allSpManpowerRequirementByProj
	public List<SpManpowerRequirement> getAllSpManpowerRequirementByProjKey(int projKey, int reportKey,	boolean activeOnly) throws ServerException;
	/**
	 * Selects by project and version key instead of by report key, and has no activeOnly flag,
	 * unlike the by-project lookup just above it.
	 */
	public List<SpManpowerRequirement> getAllFormalSpManpowerRequirementByProjKey(int projKey, int versionKey) throws ServerException; 
	
	// retrieve allSpResearchAchievementByProj
	public List<SpResearchAchievement> getAllSpResearchAchievementByProjKey(int projKey,boolean activeOnly) throws ServerException ;
	
	/**
	 * find the list of object SpManpowerRequirement which specified key is within "manpowerKeys"
	 * @param manpowerKeys
	 * @param activeOnly
	 * @return List
	 */
	List<SpManpowerRequirement> getSpManpowerRequirementsByManpowerKeyList(final List<String> manpowerKeys, final boolean activeOnly);
	
	/**
	 * find the list of object SpSubproject which specified key is within "subprojectKeys"
	 * @param subprojectKeys
	 * @param activeOnly
	 * @return List
	 */
	List<SpSubproject> getSpSubprojsBySubprojectKeyList(final List<String> subprojectKeys, final boolean activeOnly);
	
	/**
	 * given a subproject collection then return a map with 'key' as subproject key and 'value' as subproject itself
	 * @param subprojs
	 */
	Map<Integer, SpSubproject> getSpSubprojMapByObjKey(final Collection<SpSubproject> subprojs);
	
	/**
	 * given a manpower collection then return a map with 'key' as manpower requirement key and 'value' as manpower itself
	 * @param manpowerRequirements
	 */
	Map<Integer, SpManpowerRequirement> getSpManpowerRequirementMapByObjKey(final Collection<SpManpowerRequirement> manpowerRequirements);	
	
	/**
	 * given a manpower requirement collection then return a map with 'key' as parent key and 'value' as spManpowerRequirement list
	 * @param manpowerRequirements
	 */
	Map<Integer, List<SpManpowerRequirement>> getSpManpowerRequirementMapByParentKey(final Collection<SpManpowerRequirement> manpowerRequirements);	
	
	/**
	 * 重置sp標記
	 */
	void resetSpProjSubprojFlag(Connection conn, Company company,
			SPProjectBase spProjBase) throws ServerException;

	/**
	 * Takes the caller's Connection and returns a bare int; unlike most methods here it declares
	 * no checked exception, so callers have nothing to catch at compile time.
	 */
	int genSpKey(Connection conn) ;
	
	/**
	 * Besides the request this needs company, project, version and the manpower keys as strings;
	 * ValidationException and ServerException are declared separately, so a caller can tell a
	 * rejected request from a server failure.
	 */
	List<FormSetting> separateBatchUpdateSpManpowerRequirementFormSetting(Company company, User user, FormSetting request,ProjectBase projBase, int versionKey, List<String> manpowerKeys) throws ValidationException, ServerException ;

	/**
	 * Same parameter shape as the manpower splitter above, but the string keys passed in are
	 * change keys.
	 */
	List<FormSetting> separateBatchUpdateSpManpowerRequirementChangeFormSetting(Company company, User user, FormSetting request,ProjectBase projBase, int versionKey, List<String> changeKeys) throws ValidationException, ServerException ;

	/**
	 * Needs only the user and the request; the returned list has the element type
	 * batchCreateSpSubproj and batchUpdateSpSubproj take as requests.
	 */
	List<FormSetting> separateBatchUpdateSpSubprojFormSetting(User user, FormSetting request) throws ValidationException, ServerException ;

	/**
	 * Output feeds the requests parameter of batchCreateSpSubprojInfo or batchUpdateSpSubprojInfo.
	 */
	List<FormSetting> separateBatchUpdateSpSubprojInfoFormSetting(User user, FormSetting request) throws ValidationException, ServerException;

	/**
	 * The only splitter that also takes a version key without a project.
	 */
	List<FormSetting> separateBatchUpdateSpResearchAchievementFormSetting(User user, FormSetting request, int versionKey) throws ValidationException, ServerException;
	
	/**
	 * Output matches the requests parameter of batchUpdateSpBudgetExpenditure; no batch-create
	 * counterpart appears in this interface.
	 */
	List<FormSetting> separateBatchUpdateSpBudgetExpenditureFormSetting(User user, FormSetting request) throws ValidationException, ServerException;

	/**
	 * Output matches the requests parameter of batchUpdateSpWorkingProgress.
	 */
	List<FormSetting> separateBatchUpdateSpWorkingProgressFormSetting(User user, FormSetting request) throws ValidationException, ServerException;
	
	/**
	 * Unlike the splitters, the batch methods list only ServerException; this one takes a version
	 * key and a manager key as plain ints.
	 */
	Collection<Integer> batchCreateSpManpowerRequirement(User user, ProjectBase projBase, List<FormSetting> requests, int versionKey, int projectManager) throws ServerException ;

	/**
	 * Takes an SpPhaseReport object rather than a version key, tying the created changes to that
	 * report.
	 */
	Collection<Integer> batchCreateSpManpowerRequirementChange(User user, ProjectBase projBase, List<FormSetting> requests, SpPhaseReport phaseReport) throws ServerException ;

	/**
	 * The only batch-create method here that also takes a Company.
	 */
	Collection<Integer> batchCreateSpSubproj(Company company, User user, ProjectBase projBase, List<FormSetting> requests, int versionKey, int projectManager) throws ServerException ;

	/**
	 * Like the change variant above, keyed by an SpPhaseReport rather than a version number.
	 */
	Collection<Integer> batchCreateSpSubprojInfo(User user, ProjectBase projBase, List<FormSetting> requests, SpPhaseReport phaseReport) throws ServerException ;

	/**
	 * Takes a manager key but no version key.
	 */
	Collection<Integer> batchCreateSpResearchAchievement(User user, ProjectBase projBase, List<FormSetting> requests, int projectManager) throws ServerException ;
	
	/**
	 * Pure in shape: a message and a string key list in, a String out, no checked exception.
	 */
	String makeExtraDoneMessage(String msg, List<String> keys);

	/**
	 * The extra condition is passed as a plain String, not as the Literal type that findSpModLogs
	 * uses.
	 */
	List<SpManpowerRequirement> findSpManpowerRequirementsByExtraWhere(int projKey,String extraWhere) throws ServerException ;

	/**
	 * Parameter list is identical to the method above; only the name tells callers which one they
	 * get.
	 */
	List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(int projKey,String extraWhere) throws ServerException ;

	/**
	 * Returns Collection<Integer>, the same type the synchronize and reset methods accept.
	 */
	Collection<Integer> batchUpdateSpManpowerRequirement(Company company, User user, List<FormSetting> requests) throws ServerException ;

	Collection<Integer> batchUpdateSpManpowerRequirementChange(Company company, User user, List<FormSetting> requests) throws ServerException ;

	/**
	 * Needs the Project and a version key besides the requests.
	 */
	Collection<Integer> batchUpdateSpSubproj(Company company, User user, Project project, int versionKey, List<FormSetting> requests) throws ServerException ;

	/**
	 * Its subprojKeys type matches what batchUpdateSpSubproj returns, so that result can be passed
	 * straight in.
	 */
	void synchronizeSpSubprojToSpBudget(Company company, User user, SPProjectBase spProjBase, Collection<Integer> subprojKeys) throws ServerException ;

	/**
	 * Takes the Project but, unlike the subproject update, no version key.
	 */
	Collection<Integer> batchUpdateSpSubprojInfo(Company company, User user, Project project, List<FormSetting> requests) throws ServerException ;

	/**
	 * Carries a manager key through the update, as batchCreateSpResearchAchievement does.
	 */
	Collection<Integer> batchUpdateSpResearchAchievement(Company company, User user, List<FormSetting> requests, int projectManager) throws ServerException;

	/**
	 * Takes company, user and requests only; no project or report is passed.
	 */
	Collection<Integer> batchUpdateSpBudgetExpenditure(Company company, User user, List<FormSetting> requests) throws ServerException ;
	
	/**
	 * The only batch update here that takes an SpPhaseReport.
	 */
	Collection<Integer> batchUpdateSpWorkingProgress(Company company, User user, Project project,List<FormSetting> requests, SpPhaseReport phaseReport) throws ServerException ;
	
	/**
	 * wpKeys has the type batchUpdateSpWorkingProgress returns, so that method's result fits here.
	 */
	void resetSpWorkingProgressScheduleAndPercentCompletion(Company company, User user, Project project, Collection<Integer> wpKeys) throws ServerException ;

	/**
	 * Takes a CtuResourceBundle, a name and an int value; returns a String and declares no
	 * exception.
	 */
	String makeStringByResourceBundleWithoutNull(CtuResourceBundle locale, String name, int value);

	/**
	 * Takes the object before and after a change; both must be of the same type.
	 */
	void makeSpManpowerRequirementModLogs(Company company, User user, SpManpowerRequirement oldSpManpowerRequirement,SpManpowerRequirement newSpManpowerRequirement) throws ServerException;

	/**
	 * Needs the Project as well as the two subproject states.
	 */
	void makeSpSubprojModLogs(Company company, User user, Project project, SpSubproject oldSpSubproj, SpSubproject newSpSubproj) throws ServerException;

	/**
	 * Compares two SPProjectBase objects, the old one first.
	 */
	void makeSpProjBaseModLogs(Company company, User user, SPProjectBase oldProj, SPProjectBase newPproj) throws ServerException;

	/**
	 * Old expenditure first, new second, as in the other log makers.
	 */
	void makeSpBudgetExpenditureModLogs(Company company, User user, SpBudgetExpenditure oldExpenditure,SpBudgetExpenditure newExpenditure) throws ServerException;

	/**
	 * The WorkPackage is passed next to the two progress states.
	 */
	void makeSpWorkingProgressModLogs(Company company, User user, WorkPackage workPackage, SpWorkingProgress oldSpWorkingProgress,SpWorkingProgress newSpWorkingProgress) throws ServerException;
	
	/**
	 * Follows the same old-then-new order for change records.
	 */
	void makeSpManpowerRequirementChangeModLogs(Company company, User user, SpManpowerRequirementChange oldSpManpowerRequirementChange,SpManpowerRequirementChange newSpManpowerRequirementChange) throws ServerException;

	/**
	 * Takes the Project in addition to the two info states.
	 */
	void makeSpSubprojInfoModLogs(Company company, User user, Project project, SpSubprojectInfo oldSpSubprojInfo, SpSubprojectInfo newSpSubprojInfo) throws ServerException;

	/**
	 * The only log maker with an extra int, pversion, after the two states.
	 */
	void makeSpResearchAchievementModLogs(Company company, User user, SpResearchAchievement oldSpResearchAchievement,SpResearchAchievement newSpResearchAchievement, int pversion) throws ServerException;

	/**
	 * May throw ValidationException, so a bad ordering request surfaces as a validation failure,
	 * not only a server error.
	 */
	void defineSpManpowerRequirementSequence(User user, FormSetting request) throws ServerException, ValidationException;

	/**
	 * Same contract as the manpower variant, applied to subprojects.
	 */
	void defineSpSubprojSequence(User user, FormSetting request) throws ServerException, ValidationException;

	/**
	 * Takes only the string keys, with no company, user or project, unlike setSpSubprojArchived
	 * below.
	 */
	void setSpManpowerRequirementArchived(List<String> values) throws ServerException;
	
	/**
	 * Needs company, user and the SPProjectBase as well as the keys.
	 */
	void setSpSubprojArchived(Company company, User user, SPProjectBase spProjBase, List<String> values) throws ServerException;
	
	/**
	 * Reads through a caller-supplied Connection, keyed by project, type and version.
	 */
	SPProjectBase getSPProjBase(Connection conn, int projKey, int typeKey, int version) throws ServerException;
	
	/**
	 * newValue is a CharSequence, so a String or a StringBuilder can be passed without conversion;
	 * this overload takes an explicit Timestamp.
	 */
	int createSpModLogs(Connection conn, int pproject,	int modifier, int fieldKey,	Timestamp modifyTime, CharSequence newValue) throws ServerException;
	
	/**
	 * Same as the overload above but without a Timestamp argument.
	 */
	int createSpModLogs(Connection conn, int pproject, int modifier, int fieldKey, CharSequence newValue) throws ServerException;
	
	/**
	 * Returns logs for one project; the next overload narrows to a list of keys.
	 */
	List<SpModLog> getSpModLogs(int projKey) throws ServerException;
	
	/**
	 * Keys here are Integers, unlike the string key lists used by most other lookups.
	 */
	List<SpModLog> getSpModLogs(int projKey, List<Integer> keys) throws ServerException;

	/**
	 * The filter is a Literal rather than a String.
	 */
	List<SpModLog> findSpModLogs(int projKey, Literal where) throws ServerException;
	
	/**
	 * Receives both the old and the new SPProjectBase, a User and a separate int userKey, plus a
	 * list of project type strings.
	 */
	public void updateSpProj(Company company, User user, FormSetting request, SPProjectBase oldSPProjBase, int userKey, SPProjectBase newSPProj, List<String> projectTypes) throws ServerException, ValidationException; 
	
	/**
	 * Answers from the two SPProjectBase objects alone and declares no exception.
	 */
	boolean isUnsignedSpPhaseReportShouldBeArchived(SPProjectBase targetProj, SPProjectBase spProjBase);
	
	/**
	 * Takes three SPProjectBase objects: the current project, its Sp base, and the latest formal
	 * base.
	 */
	void archiveAllConflictingSpPhaseReport(Company company, User modifyUser, SPProjectBase currentProj, SPProjectBase currentSpProjBase, SPProjectBase latestFormalSpProjBase) throws ServerException;
	
	/**
	 * Declares no exception; the end-date partner follows on the next line.
	 */
	CtuDate getSpProjRangeStartDate(ProjectBase projBase);
	CtuDate getSpProjRangeEndDate(ProjectBase projBase);
	
	/**
	 * Turns a start and end CtuDate into a list of CtuDate values, one per month by the name, with
	 * no project involved.
	 */
	List<CtuDate> genMonthRangeCtuDateList(CtuDate rangeStartDate, CtuDate rangeEndDate);
	
	/**
	 * Same inputs and output type as the month variant.
	 */
	List<CtuDate> genQuarterRangeCtuDateList(CtuDate rangeStartDate, CtuDate rangeEndDate);

	/**
	 * Builds the month list from the project alone.
	 */
	List<CtuDate> genSpProjMonthRangeCtuDateList(ProjectBase projBase);
	
	/**
	 * Narrows the month list to a given phase report.
	 */
	List<CtuDate> genSpPhaseReportMonthRangeCtuDateList(ProjectBase projBase, SpPhaseReport phaseReport);
	
	/**
	 * Returns a primitive double and declares no exception.
	 */
	double getSpProjInvestedMonthTotal(ProjectBase projBase);

	/**
	 * fieldNew and fieldOld are boxed Double and projectKey a boxed Integer, so callers may pass
	 * null at the language level.
	 */
	boolean checkSpManpowerRequirementAvailableInvestedMonthTotal(Company company, ProjectBase projBase, String reqFieldName, Integer projectKey, Double fieldNew,	Double fieldOld) throws ServerException;

	/**
	 * Selects between a start and an end report key for one type.
	 */
	List<SpAppropriatedProgressReport> getSpAppropriatedProgressReportByRange(int projKey, int type, int startReportKey, int endReportKey) throws ServerException;

	/**
	 * Takes the project and type only; no user is passed.
	 */
	void clearAllSpAppropriatedProgressReport(int projKey, int type) throws ServerException;

	/**
	 * Returns an int and takes the progress value as a double.
	 */
	int createSpAppropriatedProgressReport(int projKey, User user, int type, int reportKey, double progressValue) throws ServerException;

	/**
	 * Unlike its neighbours, declares no checked exception.
	 */
	Map<Integer, Double> getSpAppropriatedProgressReportMapByDate(int projKey, int spProgressReportType, List<CtuDate> monthDateList);
	
	/**
	 * valueMap is declared with ? extends Number, so Integer- or Double-valued maps both fit;
	 * baseValue is a boxed Double.
	 */
	Map<Integer, Double> getCumulativeMapByDate(List<CtuDate> dateList, Map<Integer, ? extends Number> valueMap, Double baseValue);

	/**
	 * The Excel input arrives as a java.io.File; types is a list of strings.
	 */
	void createOrUpdateSpManpowerRequirementByExcel(Company company,User user,SPProjectBase spProjBase,int projKey,File file, List<String> types) throws ValidationException, ServerException ;

	/**
	 * Maps a String array to an int array through a locale and a type; declares no exception.
	 */
	int[] parseSpBudgetSubjectArray(CtuResourceBundle locale, int spType, String[] subjects);
	
	/**
	 * Parameters are final, which in an interface does not bind implementations.
	 */
	void createOrUpdateSpBudgetByExcel(final Company company, final User user, final SPProjectBase spProjBase, final int projKey, final File file) throws ValidationException, ServerException;

	/**
	 * Takes both a Project and a separate int projKey.
	 */
	void createOrUpdateSpSubprojByExcel(Company company,User user,Project proj,int typeKey,int projKey,File file)throws ValidationException, ServerException;
	
	/**
	 * Returns void; works from the request, user, subtype and version.
	 */
	void composeSpMrColumnNameAndExplainToString(FormSetting request, User user, int subtype, int version) throws ServerException ;

	/**
	 * The isFormal flag is the only difference in shape from the manpower variant besides the
	 * SPProjectBase.
	 */
	void composeSpBudgetColumnNameAndExplainToString(User user, FormSetting request, SPProjectBase spProjBase, boolean isFormal)	throws ServerException;

	/**
	 * Takes a flag for quarter requests.
	 */
	void composeSpSubprojColumnNameAndExplainToString(User user, FormSetting request, Project proj, int subtypeKey,boolean isQuarterRequest) throws ServerException;

	/**
	 * Returns a String even though its name mentions bytes.
	 */
	String transferCsvToXlsBytes(Company company,User user,FormSetting request,final int projKey) throws ServerException;

	/**
	 * Receives a ValidationException object as a parameter and declares none itself.
	 */
	void validationSPTaskFund(User user, Project project, FormSetting request, String description, ValidationException e) ;

	/**
	 * Times and creator are Strings, while the four fund amounts are doubles.
	 */
	void createSpTaskAdditionalAttr(final Connection conn, final int version, final int projKey, final int taskKey, final String createTime, String modifyTime, String creator, double commissionedFund, double grantsFund, double ownedFund, double othersFund) throws ServerException ;

	/**
	 * Reads its values from a FormSetting instead of taking the four fund amounts directly.
	 */
	void createSpTaskAdditionalAttrByFs(final Connection conn, final FormSetting request, final int version, final int projKey, final int taskKey, final String createTime, String modifyTime, String creator)	throws ServerException;

	/**
	 * Writes into the StringBuilder passed in and returns void; only commissioned and grants funds
	 * come as old/new pairs.
	 */
	void doSpTaskFundChangeLog(StringBuilder logs, User user, SPTaskBase spTask, double oldFundCommissioned, double fundCommissioned,	double oldFundGrants, double fundGrants);

	/**
	 * User and version are plain ints here, and no exception is declared.
	 */
	void moveSpTaskAndUpdateParentArchived(Company company, FormSetting request, int user, int version) ;

	/**
	 * New fund values are Strings while the old values are doubles, so the two sides arrive in
	 * different types.
	 */
	void updateSpTaskAdditionalAttr(final Connection conn, Company company,User user,int version,int projKey,int taskKey,final String currentTime,String createTime,String commissionedFund,String grantsFund,String ownedFund,String othersFund,double oldCommissionedFund,double oldGrantsFund,double oldOwnedFund,double oldOthersFund) throws ServerException;

	/**
	 * Same as above but with the request form and without the old fund values.
	 */
	void updateSpTaskAdditionalAttrByFs(final Connection conn, Company company, User user, final FormSetting request, final int version,	final int projKey, final int taskKey, final String modifyTime, String createTime, String commissionedFund, String grantsFund, String ownedFund, String othersFund) throws ServerException;

	/**
	 * Takes a Collection<Integer> of task keys, the shape returned by the batch methods.
	 */
	void synchronizeToSpTaskAdditionalAttr(Company company, User user, ProjectBase projBase, int typeKey, Collection<Integer> taskKeys) throws ServerException;

	/**
	 * Each of the four fund kinds has a task variant keyed by taskKey and a project variant keyed
	 * by version, all taking a double delta and declaring no exception.
	 */
	void updateCommissionedFundOfSpTask(int typeKey, int taskKey, double delta);

	void updateCommissionedFundOfSpProj(int typeKey, int version, double delta);

	void updateGrantsFundOfSpTask(int typeKey, int taskKey, double delta);

	void updateGrantsFundOfSpProj(int typeKey, int version, double delta);

	void updateOthersFundOfSpTask(int typeKey, int taskKey, double delta);

	void updateOthersFundOfSpProj(int typeKey, int version, double delta);

	void updateOwnedFundOfSpTask(int typeKey, int taskKey, double delta);

	void updateOwnedFundOfSpProj(int typeKey, int version, double delta);

	/**
	 * A call with three int arguments binds to this overload, because Java picks a match without
	 * boxing first; passing null as the third argument can only bind to the Integer overload
	 * below.
	 */
	SPTaskBase getSPTask(int projKey, int version, int taskKey);

	/**
	 * A null version reads the task's row of its project's latest version, as getProject does.
	 */
	SPTaskBase getSPTask(int taskObjKey, int companyKey, Integer version);

	/**
	 * Returns the tasks under one parent task for one version.
	 */
	List<SPTaskBase> getAllSPTaskByParentKey(int projKey, int version, int taskKey);

	/**
	 * Returns a map keyed by Integer; selection is by project, type and version.
	 */
	Map<Integer, SPTaskBase> getTaskKeyM2SPTaskBase(int projKey, int typeKey, int version);

	/**
	 * Builds the map from tasks the caller already holds.
	 */
	Map<Integer, SPTaskBase> getSPTaskBaseMapByObjKey(Collection<SPTaskBase> spTasks);

	/**
	 * Takes task keys as List<Integer>.
	 */
	Map<Integer, SPTaskBase> getTaskKeyM2SPTaskBaseByTaskList(int projKey, List<Integer> taskKeys);

	/**
	 * The route int narrows the result; the next method has the same parameter list.
	 */
	List<SPTaskBase> getAllSPTaskByProjKey(int projKey, int version, int route);

	List<SPTaskBase> loadNonArchivedSPTasks(int projKey, int version, int route);

	/**
	 * Returns void and declares no exception.
	 */
	void pureRestoreSpTaskAdditionalAttr(SPTaskBase spTask,int version);

	/**
	 * Takes the project key and the task object.
	 */
	void removeSpTaskFundValue(int projKey, SPTaskBase spTask);

	/**
	 * keys is a Collection<Integer>; no exception is declared.
	 */
	void restoreAggregatedBias(Company company, int projKey, int version,Collection<Integer> keys);

	/**
	 * Budget readers from here on take a Connection so they run on the caller's connection.
	 */
	List<SpBudget> getSpBudgets(Connection conn, int projKey, int version) throws ServerException;
	
	/**
	 * Selects by subtype and parent key rather than project.
	 */
	List<SpBudget> getSpBudgetsByParentObjKey(Connection conn, int subtypeKey, int parentKey, int version) throws ServerException;
	
	/**
	 * Map form of getSpBudgets, keyed by Integer.
	 */
	Map<Integer, SpBudget> getKeyM2SpBudget(Connection conn, int projKey, int version) throws ServerException;
	
	/**
	 * Map form of the by-parent reader.
	 */
	Map<Integer, SpBudget> getKeyM2SpBudgetByParent(Connection conn, int subtypeKey,	int objKey, int version) throws ServerException;
	
	/**
	 * Two raw and two non-raw root-subject readers follow; each pair has an overload with and
	 * without subtypeKey.
	 */
	Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projKey, int version, int subtypeKey) throws ServerException;
	
	Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projKey, int version) throws ServerException;
	
	Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projKey, int version, int subtypeKey) throws ServerException;
	
	Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projKey, int version) throws ServerException;
	
	/**
	 * This overload adds an activeOnly flag; the next omits it.
	 */
	Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int subtypeKey, boolean activeOnly) throws ServerException;
	
	Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int subtypeKey) throws ServerException;
	
	/**
	 * Same inputs as the previous overload, with NonArchived in the name.
	 */
	Map<Integer, List<SpBudget>> getRootSubjectM2NonArchivedSpBudgetBySpProj(Connection conn, SPProjectBase spProjBase,	int subtypeKey) throws ServerException;
	
	/**
	 * Returns a single SpBudget; the next method returns a list across a project.
	 */
	SpBudget getSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn, int subtypeKey, int parentKey, int version) throws ServerException;
	
	List<SpBudget> getSpBudgetsOfCommissionedLaborIncludeSubcontract(Connection conn, int projKey, int version) throws ServerException;
	
	/**
	 * Boolean check with the same parameters as the single-budget getter above.
	 */
	boolean hasSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn,int subtypeKey, int parentKey, int version) throws ServerException;

	/**
	 * Takes a user, so created rows can carry their creator.
	 */
	void createPseudoSpBudgetsIfNotExisted(Connection conn, User user, int projKey, int version, int subtypeKey) throws ServerException;
	/**
	 * Takes no Connection and declares no exception, unlike reCalcBudgets below.
	 */
	void reCalcBudgetsButCoverException(int projKey, int version, int subtypeKey, int budgetKey);
	/**
	 * Needs a Connection and may throw ServerException.
	 */
	void reCalcBudgets(Connection conn, int projKey, int version, int subtypeKey, int budgetKey) throws ServerException;

	/**
	 * reCalculatedBudgets is a Set of SpBudget, so membership depends on SpBudget's equals and
	 * hashCode.
	 */
	void reCalcBudgets_calcSubtotal(SpBudget budget, List<SpBudget> rootSubjectNos, double sumOfSubjectTotal, Set<SpBudget> reCalculatedBudgets);
	/**
	 * Shares the same kind of Set parameter with the subtotal helper.
	 */
	void reCalcBudgets_calcSubBudget(SpBudget budget, double newValue, Set<SpBudget> reCalculatedBudgets);

	/**
	 * The boolean picks commissioned labor; may throw ServerException.
	 */
	void reCalcBudget_calcBudgetIncludeSubcontract(int projKey, int version, int subtypeKey, int budgetKey, boolean isCommissionedLabor) throws ServerException;
	
	/**
	 * These seven helpers take the SPProjectBase and sometimes a budget, and declare no exception.
	 */
	boolean isSpBudgetEnabled(SPProjectBase spProjBase);
	double getSpProjGovFund4Budget(SPProjectBase spProjBase);
	double getSpProjOwnedFund4Budget(SPProjectBase spProjBase);
	double getSpProjFundSum4Budget(SPProjectBase spProjBase);
	boolean equalsGovFund(SPProjectBase spProjBase, SpBudget budget);
	boolean equalsOwnedFund(SPProjectBase spProjBase, SpBudget budget);
	boolean equalsFundSum(SPProjectBase spProjBase, SpBudget budget);
	
	/**
	 * The boolean tells whether the budget equals the project fund; may throw ValidationException.
	 */
	void createSpBudgets(final Company company, final User user, final SPProjectBase spProjBase, final FormSetting request, final boolean budgetEqualsProjFund) throws ServerException, ValidationException;
	/**
	 * Returns a String built from one budget; declares no exception.
	 */
	String makeSpBudgetIdentifyString(SpBudget budget);
	/**
	 * Takes no request and no key set, only the SPProjectBase.
	 */
	void aggregateRootSpBudgets(final Company company, final User user, final SPProjectBase spProjBase) throws ServerException;
	
	/**
	 * Declares ServerException, unlike the isSpBudgetEnabled check.
	 */
	boolean isAllBudgetArchived(SPProjectBase spProjBase) throws ServerException;
	
	/**
	 * Returns a new SpBudget built from the one passed in; declares no exception.
	 */
	SpBudget createNewSpBudgetProj(User user, int projKey, SpBudget oSpBudget);
	
	/**
	 * The override flag is the only boolean input.
	 */
	void updateSpBudgets(Company company, User user, SPProjectBase spProjBase, FormSetting request, boolean override) throws ServerException, ValidationException;

	/**
	 * Ordering for budgets, with the same exception pair as the other sequence methods.
	 */
	void defineSpBudgetsSeq(User user, SPProjectBase spProjBase, FormSetting request)	throws ServerException, ValidationException;

	/**
	 * subkeys is a Set<Integer>, so duplicates collapse before the call.
	 */
	void archiveSpBudgets(Company company, User user, SPProjectBase spProjBase, Set<Integer> subkeys) throws ServerException ;

	/**
	 * Plural forms take task keys as List<String>; singular forms take one int.
	 */
	void archiveSpBudgetsByTasks(Company company, User user, int projKey, int typeKey, List<String> taskKeys) throws ServerException;
	void archiveSpBudgetsByTask(Company company, User user, int projKey, int typeKey, int taskKey) throws ServerException;
	void archiveSpSubprojsByTasks(int projKey, int typeKey, List<String> taskKeys) throws ServerException;
	void archiveSpSubprojsByTask(int projKey, int typeKey, int taskKey) throws ServerException;
	
	/**
	 * budgetKeys is a Collection<String>; the result groups budgets per Integer key.
	 */
	Map<Integer, List<SpBudget>> getSpBudgetMapByParentKey(int projKey, int subtypeKey, Collection<String> budgetKeys) throws ServerException;
	
	/**
	 * Compares a phase report against the current project.
	 */
	boolean isLatestSpPhaseReport(SPProjectBase currentProj, SpPhaseReport targetPhaseReport) throws ServerException;

	/**
	 * Returns an SPProjectBase from company and project base.
	 */
	SPProjectBase getLatestFormalSpProjBase(Company company, ProjectBase projBase) throws ServerException; 
	
	/**
	 * The isPaging flag is passed through.
	 */
	Project getLatestFormalSpProject(Company company, Project proj, boolean isPaging) throws ServerException;
	
	/**
	 * Looks up one report within the given base.
	 */
	SpPhaseReport getSpPhaseReport(SPProjectBase spProjBase, int reportKey) throws ServerException;
	
	/**
	 * Integer keys; the boolean excludes termination reports.
	 */
	Map<Integer, SpPhaseReport> getSpPhaseReportMapByStartDate(Collection<SpPhaseReport> phaseReports, boolean excludeTerminationReport) throws ServerException ;
	
	/**
	 * Three boolean switches: null start dates, termination reports and active state.
	 */
	List<SpPhaseReport> getAllSpPhaseReportByProjKey(SPProjectBase spProjBase, boolean includeNullStartDate, boolean isFilterTermination, boolean ignoreActive) throws ServerException;
	
	/**
	 * Takes a bare project key, unlike its neighbours which take SPProjectBase.
	 */
	List<SpPhaseReport> getAllArchivedSpPhaseReportByProjKey(int projKey) throws ServerException;
	
	List<SpPhaseReport> getAllSignedSpPhaseReport(SPProjectBase spProjBase) throws ServerException;
	
	List<SpPhaseReport> getAllUnsignedSpPhaseReport(SPProjectBase spProjBase) throws ServerException;
	
	/**
	 * Works on a list the caller supplies, not on a project.
	 */
	SpPhaseReport getLatestSignedFormalSpPhaseReport(List<SpPhaseReport> allPhaseReport) throws ServerException;
	
	SpPhaseReport getLatestExistedFormalSpPhaseReport(SPProjectBase currentSpProjBase) throws ServerException;

	/**
	 * Takes the current report and returns another one or its result.
	 */
	SpPhaseReport getPreviousSpPhaseReport(SPProjectBase latestSpProjBase,SpPhaseReport currentPhaseReport) throws ServerException;
	
	/**
	 * Returns a list relative to the given report.
	 */
	List<SpPhaseReport> getSpPhaseReportNewerThanCurrentVersion(SPProjectBase latestSpProjBase, SpPhaseReport phaseReport) throws ServerException;
	
	/**
	 * isPaging and isFilterTermination are both passed by the caller.
	 */
	List<SpWorkingProgress> getAllSpWorkingProgressByProjKey(SPProjectBase currentSpProj, boolean isPaging, boolean isFilterTermination) throws ServerException ;
	
	List<SpWorkingProgress> getAllSpWorkingProgressByReportKey(int projKey, int reportKey) throws ServerException;

	SpWorkingProgress getSpWorkingProgressByObjKey(int projKey, int reportKey, int wpKey) throws ServerException;
	
	/**
	 * Groups by Integer report key into lists.
	 */
	Map<Integer, List<SpWorkingProgress>> getSpWorkingProgressMapByReportKey(Collection<SpWorkingProgress> spWrkPrgss) throws ServerException;
	
	/**
	 * One value per key; the next method keeps a list per key instead.
	 */
	Map<Integer, SpWorkingProgress> getSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWrkPrgss) throws ServerException;
	
	Map<Integer, List<SpWorkingProgress>> getMultipleSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWrkPrgss) throws ServerException;
	
	/**
	 * Values are Double.
	 */
	Map<Integer, Double> getSpWorkingProgressActualValueMapByObjKey(Collection<SpWorkingProgress> spWrkPrgss) throws ServerException;
	
	/**
	 * Returns an int; takes a start and end CtuDate.
	 */
	int createUnFormalSpPhaseReport(int projKey, int versionKey,User user, CtuDate rangeStartDate, CtuDate rangeEndDate) throws ServerException;
	
	/**
	 * Also declares java.text.ParseException, alongside ValidationException and ServerException.
	 */
	void createSpPhaseReportByPeriod(Company company, User user, final FormSetting request, Project oProject) throws ValidationException, ServerException, ParseException ;
	
	/**
	 * Both parameters are final; returns Integer-to-String map.
	 */
	Map<Integer, String> getAllOfficialSeqNoMap(final Project project, final CtuResourceBundle regionalizedCultureResourceBundle)	throws ServerException ;
	
	ProjVersion getProjVersion(int projKey, int version) throws ServerException;
	
	List<ProjVersion> getAllProjVersionByProjKey(int projKey) throws ServerException;
	
	ProjVersion getLatestExistedProjVersion(int projKey) throws ServerException;

	/**
	 * Takes a Connection, a version status and a free-text note; returns an int.
	 */
	int createSpProj(final Connection conn, Company company, int projKey, User user, int versionKey, int versionStatus,	int managerKey, String versionNote) throws ServerException;
	
	/**
	 * Declares no exception.
	 */
	CtuDate genNextAvailableRangeStartDate(SPProjectBase currentSpProjBase, SpPhaseReport newReport);
	
	/**
	 * Takes a single start date, unlike createUnFormalSpPhaseReport which takes a range.
	 */
	void createUnsignedFormalSpPhaseReport(Company company, Project proj, User user, CtuDate rangeStartDate) throws ServerException;
	
	/**
	 * Takes a WorkPackage map and two lists next to the Connection.
	 */
	void createDraftQuarterSpAccountingReport(final Connection conn,User user, int projKey, int reportKey,Map<Integer,WorkPackage> wpMap, 
											  List<SpBudgetAccumulation> accList,List<SpBudgetSettlement> settlementList) throws ServerException;
	
	/**
	 * Returns void; may throw ServerException.
	 */
	void createSpBudgetExpenditure(ProjectBase proj, User user) throws ServerException;
	
	/**
	 * Declares InvalidParameterServerException rather than ServerException.
	 */
	SPProjectBase computeSPProjectBase(ProjectBase projBase, int spProjKey) throws InvalidParameterServerException;
	
	/**
	 * Returns an int; the request carries the version input.
	 */
	int createUnsignedSpProjVersion(Company company, ProjectBase projBase, User user, FormSetting request)	throws ServerException;

	/**
	 * May throw ValidationException as well as ServerException.
	 */
	int changeSpProjVersionToFormal(Company company, Project project, SPProjectBase spProjBase, User user) throws ServerException, ValidationException;
	
	/**
	 * change the specified sp phase report to be status "signed"
	 * @param currentSpProj
	 * @param phaseReport
	 * @throws ServerException 
	 */
	int changeSpPhaseReportToSigned(SPProjectBase currentSpProj, SpPhaseReport phaseReport) throws ServerException;
	
	/**
	 * Declares no exception; all parameters are final ints and a company.
	 */
	void copySpFile(final Company company,final int fromKey,final int ownerKey,final int projKey);

	/**
	 * This overload takes a Connection; the next has the same filters without one.
	 */
	List<SpAttachment> getSpAttachmentsByCriteria(Connection conn, int projKey, int identifyKey, int typeKey, int classKey,	boolean isArchived) throws ServerException;
	
	List<SpAttachment> getSpAttachmentsByCriteria(int projKey, int identifyKey, int typeKey, int classKey, boolean isArchived) throws ServerException;
	
	/**
	 * Single lookup by file key.
	 */
	SpAttachment getSpAttachment(int fileKey) throws ServerException ;

	/**
	 * Takes the existing attachment and a new UploadedFile; returns an int.
	 */
	int reloadSpWpAttachment(Company company, User user, FormSetting request, SpAttachment attachment, UploadedFile uploadedFile) throws ValidationException, ServerException;
	
	/**
	 * Takes the attachment object, not its key.
	 */
	void deleteSpAttachment(User user, SpAttachment attachment) throws ServerException ;

	SpManpowerRequirementChange getSpManpowerRequirementChange(int changeItemKey) throws ServerException;

	/**
	 * Declares plain Exception, so callers must catch or rethrow any checked exception.
	 */
	void addSpAttachment(Company company, User user, UploadedFile fileData, int identifyKey, int typeKey, int classKey,	int ownerKey, String identifyStr) throws Exception;

	/**
	 * Filters by project and active state.
	 */
	List<SpManpowerRequirementChange> getAllSpManpowerRequirementChangeByProjKey(int projKey, boolean activeOnly) throws ServerException;
	
	List<SpManpowerRequirementChange> getAllSpManpowerRequirementChangeByReportKey(int projKey, int reportKey, boolean activeOnly) throws ServerException;

	/**
	 * The extra condition is a String, as with the manpower finder.
	 */
	List<SpManpowerRequirementChange> findSpManpowerRequirementChangesByExtraWhere(int projKey,String extraWhere) throws ServerException ;

	List<SpManpowerRequirementChange> findAllSpManpowerRequirementChangesByExtraWhere(int projKey,String extraWhere) throws ServerException ;
	
	/**
	 * Despite the name, the parameter is changeKeys and the result is a list of changes.
	 */
	List<SpManpowerRequirementChange> getSpManpowerRequirementChangesByManpowerKeyList(final List<String> changeKeys, final boolean activeOnly);
	
	/**
	 * Groups changes by Integer report key.
	 */
	Map<Integer, List<SpManpowerRequirementChange>> getSpManpowerRequirementChangeMapByReportKey(Collection<SpManpowerRequirementChange> changes) throws ServerException;
	
	/**
	 * Groups changes by an Integer original key.
	 */
	Map<Integer, List<SpManpowerRequirementChange>> getSpManpowerRequirementChangeMapByOriginalObjKey(Collection<SpManpowerRequirementChange> changes) throws ServerException;
	
	/**
	 * Groups achievements by Integer type.
	 */
	Map<Integer, List<SpResearchAchievement>> getSpResearchAchievementMapByAchievementType(Collection<SpResearchAchievement> spAchievements) throws ServerException;

	/**
	 * The archive setters from here take only string keys, with no user or company.
	 */
	void setSpManpowerRequirementChangeArchived( List<String> itemKeys) throws ServerException ;

	void setSpSubprojInfoArchived( List<String> itemKeys) throws ServerException ;

	void setSpResearchAchievementArchived( List<String> itemKeys) throws ServerException ;

	/**
	 * Takes a ProjVersion object, with company and user.
	 */
	void setProjVersionArchived(Company company, User user, ProjVersion oProjVersion) throws ServerException ;

	/**
	 * Sequence definers share the ServerException and ValidationException pair.
	 */
	void defineSpManpowerRequirementChangeSequence( User user, FormSetting request) throws ServerException, ValidationException;

	void defineSpSubprojInfoSequence(User user,FormSetting request) throws ServerException, ValidationException;

	void defineSpResearchAchievementSequence(User user,FormSetting request) throws ServerException, ValidationException;

	/**
	 * Takes the current base and a new report.
	 */
	List<SpManpowerRequirementChange> getActiveSpManpowerRequirementChangeList(SPProjectBase currentSpProjBase, SpPhaseReport newReport) throws ServerException;

	/**
	 * Set<Integer> in, List<Integer> out.
	 */
	List<Integer> createOriginalSpManpowerRequirementChange(User user, ProjectBase proj, SpPhaseReport report, Set<Integer> spManpowerRequirementKeys) throws ServerException;

	SpSubprojectInfo getSpSubprojInfo(int itemKey) throws ServerException;

	List<SpSubprojectInfo> getAllSpSubprojInfoByProjKey(int projKey, boolean activeOnly) throws ServerException;
	
	/**
	 * The middle int is a version key.
	 */
	List<SpSubprojectInfo> getAllSpSubprojInfoByReportKey(int projKey, int versionKey, boolean activeOnly) throws ServerException;
	
	SpBudgetExpenditure getSpBudgetExpenditure(int itemKey) throws ServerException ;

	List<SpBudgetExpenditure> getAllSpBudgetExpenditureByProjKey(int projKey, boolean activeOnly) throws ServerException;
	
	/**
	 * valuateType is an int here, while the accumulation lookups take it as a String.
	 */
	List<SpBudgetExpenditure> getAllSpBudgetExpenditureByValuateType(int itemKey, int valuateType, boolean activeOnly) throws ServerException ;
	
	/**
	 * Key lists for these four lookups are strings and declare no exception.
	 */
	List<SpSubprojectInfo> getSpSubprojInfosBySubprojectKeyList(final List<String> subInfoKeys, final boolean activeOnly);
	
	List<SpResearchAchievement> getSpResearchAchievementsByAchievementKeyList(final List<String> achievementKeys, final boolean activeOnly);
	
	List<SpBudgetExpenditure> getSpBudgetExpendituresByExpenditureKeyList(final List<String> expenditureKeys, final boolean activeOnly);
	
	Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByReportKey(Collection<SpSubprojectInfo> spSubprojInfos) throws ServerException;
	
	Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByOriginalObjKey(Collection<SpSubprojectInfo> spSubprojInfos) throws ServerException;
	
	/**
	 * One value per key, unlike the grouping method above.
	 */
	Map<Integer, SpSubprojectInfo> getSingleSpSubprojInfoMapByOriginalObjKey(Collection<SpSubprojectInfo> spSubprojInfos) throws ServerException;
	
	/**
	 * Returns Integer keys from the infos passed in.
	 */
	List<Integer> getStatusAlreadySpSubprojInfoOriginalObjKeyList(final Collection<SpSubprojectInfo> spSubInfos) throws ServerException ;
	
	/**
	 * Takes a Number, so any boxed numeric type fits, including null.
	 */
	boolean isNullSpValue(final Number value);
	
	/**
	 * Each numeric type has a two-argument overload with a default and a one-argument overload
	 * without.
	 */
	Integer getSpIntValue(final Integer value, final Integer defaultValue);
	
	Integer getSpIntValue(final Integer value);
	
	Float getSpFloatValue(final Float value, final Float defaultValue);
	
	Float getSpFloatValue(final Float value);
	
	Double getSpDoubleValue(final Double value, final Double defaultValue);
	
	Double getSpDoubleValue(final Double value);
	
	Long getSpLongValue(final Long value, final Long defaultValue);
	
	Long getSpLongValue(final Long value);
	
	/**
	 * Takes a bean and returns a bean of the same type.
	 */
	SpWorkingProgressPhaseReportBean makeSpWorkingProgressPhaseReportBean(Company company, User user, SpPhaseReport report, SPProjectBase spProjBase, SpWorkingProgressPhaseReportBean bean) throws ServerException;
	
	SpManpowerRequirementChangePhaseReportBean makeSpManpowerRequirementChangePhaseReportBean(Company company, SpPhaseReport report, SPProjectBase spProjBase) throws ServerException;
	
	/**
	 * Takes the full info list alongside the report.
	 */
	SpSubprojectInfoPhaseReportBean makeSpSubprojInfoPhaseReportBean(Company company, SpPhaseReport report, List<SpSubprojectInfo> allSpSubprojInfo, SPProjectBase spProjBase, SpSubprojectInfoPhaseReportBean bean) throws ServerException ;

	/**
	 * valuateType is a String in the accumulation methods.
	 */
	List<SpBudgetAccumulation> getAllSpBudgetAccumulationByProjKey(int projKey, int reportKey, String valuateType) throws ServerException;

	/**
	 * One overload filters by valuateType; the next omits it.
	 */
	List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(final Connection conn,	int projKey, String valuateType, int reportKey) throws ServerException;
	
	List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(final Connection conn, int projKey, int reportKey) throws ServerException;

	List<SpBudgetAccumulation> getAllSpBudgetAccumulationByParentKey(int projKey, String valuateType, int subtypeKey, int reportKey) throws ServerException;

	SpBudgetAccumulation getSpBudgetAccumulation(int itemKey) throws ServerException;

	SpBudgetAccumulation getSpBudgetAccumulationByObjKey(int projKey, String valuateType, int itemKey, int reportKey) throws ServerException;

	SpBudgetAccumulation getSpBudgetAccumulationByParentAndObjKey(int projKey, String valuateType, int subtypeKey,int itemKey, int reportKey) throws ServerException;

	/**
	 * Keys are strings; no exception is declared.
	 */
	List<SpBudgetAccumulation> getSpBudgetAccumulationsByAccumulationKeyList(final List<String> accKeys);

	/**
	 * Returns one value per key, while the next two return MultiValueMap.
	 */
	Map<Integer, SpBudgetAccumulation> getSingleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> accItems);

	/**
	 * MultiValueMap from Commons Collections is raw here; get returns a Collection of values and
	 * put adds rather than replaces.
	 */
	MultiValueMap getMultipleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> accItems);

	MultiValueMap getSpBudgetAccumulationMapByParentKey(Collection<SpBudgetAccumulation> accItems);

	/**
	 * Takes a Connection and an activeOnly flag.
	 */
	List<SpBudgetSettlement> getAllSpBudgetSettlementByReportKey(Connection conn, int projKey, int reportKey, boolean activeOnly) throws ServerException ;

	List<SpBudgetSettlement> getAllSpBudgetSettlementByParentKey(int projKey, int subtypeKey, int reportKey, boolean activeOnly) throws ServerException;

	SpBudgetSettlement getSpBudgetSettlement(int itemKey) throws ServerException;

	List<SpBudgetSettlement> getSpBudgetSettlementsBySettlementKeyList(final List<String> settleKeys, final boolean activeOnly);

	/**
	 * Also a raw MultiValueMap.
	 */
	MultiValueMap getSpBudgetSettlementMapByType(Collection<SpBudgetSettlement> items);

	SpReportAdditionalAttr getSpReportAdditionalAttr(int objKey) throws ServerException;

	/**
	 * Selects by subtype and report category.
	 */
	SpReportAdditionalAttr getSpReportAdditionalAttrBySpReportCategory(int subtypeKey, int reportCategory) throws ServerException;

	SpReportAdditionalAttr getSpReportAdditionalAttrByReportKey(int projKey, int subtypeKey, int reportKey) throws ServerException;

	/**
	 * Maps an int to an int; the next maps an int to a String.
	 */
	int getSpReportCategoryBySpValuateType(int valuateType);

	String getSpAccumulationTypeBySpReportCategory(int reportCategory);

	/**
	 * Throws InvalidParameterServerException for the pair it checks.
	 */
	void validateSpValuateTypeAndSpReportCategory(int valuateType, int reportCategory) throws InvalidParameterServerException;

	/**
	 * Sum helpers from here return one object of the list's type.
	 */
	SpBudgetAccumulation makeSpBudgetAccumulationListSum(List<SpBudgetAccumulation> accumulationList);

	/**
	 * Expects a list the caller has already sorted, by its parameter name.
	 */
	List<SpBudgetAccumulation> makeGroupedSpBudgetAccumulationSuborderAggregated(List<SpBudgetAccumulation> sortedAccList, int reportCategory) throws ServerException;

	SpBudgetAccumulation makeSpBudgetAccumulationOrderListSuborderSum(List<SpBudgetAccumulation> accList);

	SpBudgetAccumulation makeSpBudgetAccumulationOrderListSubtotalSum(List<SpBudgetAccumulation> accList);

	/**
	 * Builds one aggregated accumulation from project, category and type.
	 */
	SpBudgetAccumulation makeRootSpBudgetAccumulationAggregated(int projKey, int reportCategory, String accumulationType) throws ServerException ;

	/**
	 * A helper for comparing two accumulations, separate from equals.
	 */
	boolean isSpBudgetAccumulationEquals(SpBudgetAccumulation left, SpBudgetAccumulation right);

	SpBudgetSettlement makeSpBudgetSettlementListSum(List<SpBudgetSettlement> itemList);

	/**
	 * Throws ValidationException only.
	 */
	void validateSpReportAdditionalAttr(User user, FormSetting request) throws ValidationException;

	/**
	 * Returns an int; keyed by type, project and report.
	 */
	int updateSpReportAdditionalAttr(User user, int typeKey, int projKey, int reportKey, FormSetting request) throws ServerException;

	List<FormSetting> separateBatchUpdateSpBudgetAccumulationFormSetting(User user, FormSetting request) throws ValidationException, ServerException ;

	/**
	 * Takes both Project and SPProjectBase, plus valuateType, project and report keys.
	 */
	Collection<Integer> batchUpdateSpBudgetAccumulation(Company company, User user, Project project, SPProjectBase spProjBase, String valuateType, int projKey, int reportKey, List<FormSetting> requests)	throws ServerException;

	/**
	 * Needs the full phase report list and a Connection.
	 */
	void synchronizeAllSpBudgetAccumulationByObjKey(Connection conn, User user, SpBudgetAccumulation accumulation, List<SpPhaseReport> allPhaseReports) throws ServerException;

	/**
	 * Receives a task map keyed by Integer.
	 */
	void makeSpBudgetAccumulationModLogs(Company company, User user, String valuateType, SpBudgetAccumulation old, SpBudgetAccumulation item, Map<Integer, TaskBase> tasks) throws ServerException;

	/**
	 * Recalculation runs on the caller's Connection.
	 */
	void recalculateSpBudgetAccumulation(Connection conn, User user, Project project, int typeKey, String valuateType) throws ServerException;

	List<FormSetting> separateBatchUpdateSpBudgetSettlementFormSetting(User user, FormSetting request) throws ValidationException, ServerException;

	/**
	 * settlementCategory is a String; keys come back as Collection<Integer>.
	 */
	Collection<Integer> batchCreateSpBudgetSettlement(User user, int projKey, int typeKey, int subtypeKey, String settlementCategory, List<FormSetting> requests) throws ServerException;

	Collection<Integer> batchUpdateSpBudgetSettlement(Company company, User user, int projKey, List<FormSetting> requests) throws ServerException;

	void makeSpBudgetSettlementModLogs(Company company, User user, SpBudgetSettlement old, SpBudgetSettlement item) throws ServerException;

	/**
	 * Archives by string keys.
	 */
	void setSpBudgetSettlementArchived(List<String> settlementKeys) throws ServerException;

	SpBudgetAccumulationPhaseReportBean makeSpBudgetAccumulationPhaseReportBean(Company company, SpPhaseReport reportItem, SPProjectBase spProjBase) throws ServerException;

	/**
	 * The fund readers take isPaging or activeOnly flags.
	 */
	List<SpOwnedVendorFund> getAllSpOwnedVendorFundByReportKey(int typeKey, int version, boolean isPaging) throws ServerException;

	List<SpOwnedVendorFund> getAllSpOwnedVendorFundByParentKey(int projKey, int version, int taskKey, boolean activeOnly) throws ServerException;

	SpOwnedVendorFund getSpOwnedVendorFund(int itemKey) throws ServerException;

	List<SpOwnedVendorFund> getSpOwnedVendorFundsByVendorFundKeyList(final List<String> fundKeys, final boolean activeOnly);
	
	/**
	 * The boolean ignoreArchived is passed with the items.
	 */
	MultiValueMap getSpOwnedVendorFundMapByObjKey(Collection<SpOwnedVendorFund> items, boolean ignoreArchived);

	List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByReportKey(int typeKey, int version, boolean isPaging) throws ServerException;

	List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByParentKey(int projKey, int version, int taskKey, boolean activeOnly) throws ServerException;

	SpOwnedCurriculumFund getSpOwnedCurriculumFund(int itemKey) throws ServerException;

	List<SpOwnedCurriculumFund> getSpOwnedCurriculumFundsByCurriculumFundKeyList(final List<String> fundKeys, final boolean activeOnly);

	MultiValueMap getSpOwnedCurriculumFundMapByObjKey(Collection<SpOwnedCurriculumFund> fundItems, boolean ignoreArchived);

	/**
	 * Sum helpers declare no exception.
	 */
	SpOwnedVendorFund makeSpOwnedVendorFundListSum(List<SpOwnedVendorFund> list);

	/**
	 * The uploadCtuWebService flag is passed in; returns a map keyed by task.
	 */
	Map<Integer, SpOwnedVendorFund> makeSpOwnedVendorFundAggregatedMapByTaskKey(Project project, User user, Map<Integer, List<SpOwnedVendorFund>> fundMap, int reportKey, boolean uploadCtuWebService) throws ServerException;

	/**
	 * Splitters for the fund types feed the batch methods below them.
	 */
	List<FormSetting> separateBatchUpdateSpOwnedVendorFundFormSetting(User user, FormSetting request) throws ValidationException, ServerException ;

	/**
	 * Create takes the Project and a type key.
	 */
	Collection<Integer> batchCreateSpOwnedVendorFund(User user, Project project, int typeKey, List<FormSetting> requests) throws ServerException;

	Collection<Integer> batchUpdateSpOwnedVendorFund(Company company, User user, List<FormSetting> requests) throws ServerException;

	/**
	 * Old first, new second.
	 */
	void makeSpOwnedVendorFundModLogs(Company company, User user, SpOwnedVendorFund old, SpOwnedVendorFund item) throws ServerException;

	void setSpOwnedVendorFundArchived(List<String> itemKeys) throws ServerException;

	void defineSpOwnedVendorFundSequence(User user, FormSetting request) throws ServerException, ValidationException;

	/**
	 * Curriculum counterparts mirror the vendor fund methods.
	 */
	SpOwnedCurriculumFund makeSpOwnedCurriculumFundListSum(List<SpOwnedCurriculumFund> list);

	Map<Integer, SpOwnedCurriculumFund> makeSpOwnedCurriculumFundAggregatedMapByTaskKey(Project project, User user, Map<Integer, List<SpOwnedCurriculumFund>> fundMap, int reportKey, boolean uploadCtuWebService) throws ServerException;

	List<FormSetting> separateBatchUpdateSpOwnedCurriculumFundFormSetting(User user, FormSetting request) throws ValidationException, ServerException ;

	Collection<Integer> batchCreateSpOwnedCurriculumFund(User user, Project project, int typeKey, List<FormSetting> requests) throws ServerException ;

	Collection<Integer> batchUpdateSpOwnedCurriculumFund(Company company, User user, List<FormSetting> requests) throws ServerException;

	void makeSpOwnedCurriculumFundModLogs(Company company, User user, SpOwnedCurriculumFund old, SpOwnedCurriculumFund item) throws ServerException;

	void setSpOwnedCurriculumFundArchived(List<String> itemKeys) throws ServerException;

	void defineSpOwnedCurriculumFundSequence(User user, FormSetting request) throws ServerException, ValidationException;

	/**
	 * Keys are strings; the current base is passed along.
	 */
	List<SpPhaseReport> getSpPhaseReportsByReportKeyList(final List<String> reportKeys, final SPProjectBase currentSpProj);

	/**
	 * Takes the latest formal phase report next to the current base.
	 */
	List<FormSetting> separateBatchUpdateSpPhaseReportFormSetting(User user, FormSetting request, SPProjectBase currentSpProj, SpPhaseReport latestFormalPhaseReport) throws ValidationException, ServerException  ;

	/**
	 * One value per Integer key.
	 */
	Map<Integer, SpPhaseReport> getSpPhaseReportMapByObjKey(Collection<SpPhaseReport> phaseReports) throws ServerException ;

	/**
	 * Keys come back as Collection<Integer>.
	 */
	Collection<Integer> batchUpdateSpPhaseReport(Company company, User user, List<FormSetting> requests, SPProjectBase currentSpProj) throws ServerException ;

	void makeSpPhaseReportModLogs(Company company, User user, SpPhaseReport oldRptItem, SpPhaseReport newRptItem) throws ServerException ;

	/**
	 * Takes the user locale; may throw ValidationException or InvalidParameterServerException.
	 */
	void validateSpPhaseReportsToBeArchived(FormSetting request, SPProjectBase spProjBase, CtuResourceBundle userLocale) throws ValidationException, InvalidParameterServerException ;

	/**
	 * Runs on a caller-supplied Connection and takes one report key.
	 */
	void archiveSpPhaseReport(final Connection conn, int reportKey) throws ServerException;

	/**
	 * Takes the report object, the user key and the locale.
	 */
	void createArchiveSpPhaseReportLog(final Connection conn, SpPhaseReport rptItem, int projKey, int userKey, CtuResourceBundle userLocale) throws ServerException;

	/**
	 * Returns TaskBase, not SPTaskBase.
	 */
	List<TaskBase> getAllLaborBudgetTask(Project proj,int reportKey) throws ServerException ;
	
}
