/*
 * Declares, on top of IFServer, a server-side contract whose methods take ids, Company, User,
 * Project and FormSetting values and return task report records, report rules, grouped task lists,
 * per-state counts, customized report records and a JasperPrint. No shared state or call order is
 * fixed here. Several methods take maps or a ValidationException to fill instead of returning a
 * value. Checked exceptions are declared per method, so callers must handle ServerException,
 * ValidationException, UdaTypeException, ParseException or IOException only where a signature
 * lists them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JasperPrint;

import org.webmacro.Context;

/**
 * Any implementation must also provide every IFServer member.
 */
public interface TaskReportIF extends IFServer {

	/**
	 * isBrief is an int rather than a boolean, so implementations decide which values count. The
	 * elements are the lighter TaskReportBrief, not TaskReport.
	 */
	public List<TaskReportBrief> getTaskReportsByUser(int id, int projectId, int templateType, int isBrief);
	
	/**
	 * userIds is a Set, so an id given twice reaches the implementation once.
	 */
	public List<TaskReportBrief> getTaskReportsByUsers(int id, int projectId, int templateType, Set<Integer> userIds);
	
	public List<TaskReportBrief> getPublicReportsCreatedByManagemetTeam(int companyId, Project currentProject, int userId);
	
	public TaskReport getTaskReport(int id);
	
	/**
	 * Callers compiling against this overload get a deprecation warning. The int-only overload
	 * above returns the same TaskReport type.
	 */
	@Deprecated
	public TaskReport getTaskReport(User loginUser, Project project,
			int id);
	
	/**
	 * The result type matches the rules parameter of the populateFormSetting overload that takes
	 * rules explicitly.
	 */
	public java.util.List<TaskReportRule> loadReportRules(int reportId);

	/**
	 * Returns an int, while updateTaskReport returns nothing. It takes plain ids where the update
	 * takes Company and User objects.
	 */
	public int createTaskReport(int companyId, 
			int userId, 
			Project currentProject, 
			String name, 
			int templateType, 
			FormSetting<?> formSetting,
			java.util.HashMap<String, Object> params);
	
	public void updateTaskReport(Company company,
			User user,
			Project currentProject, 
			int reportId,
			String name,
			FormSetting<?> formSetting,
			java.util.HashMap<String, Object> params);

	public void deleteTaskReport(int companyId, int userId, int reportId) throws ServerException;

	/**
	 * Five overloads share this name and Java picks one by argument types. Passing a HashMap
	 * instead of a TaskReport selects the overload that declares no checked exceptions.
	 */
	public void populateFormSetting(Project proj, TaskReport taskReport, FormSetting formSetting) throws UdaTypeException, ParseException;
	
	public void populateFormSetting(Project proj, java.util.HashMap<String, Object> taskReport, FormSetting<?> formSetting);

	public void populateFormSetting(Project proj, TaskReport taskReport, List<TaskReportRule> rules, FormSetting formSetting) throws UdaTypeException, ParseException;

	public void populateFormSetting(FormSetting formSetting);

	/**
	 * Takes the same types as the first overload but in a different order, so argument order alone
	 * selects which one runs.
	 */
	public void populateFormSetting(TaskReport taskReport, FormSetting formSetting, Project proj)
			throws UdaTypeException, ParseException;

	
	/**
	 * Declares both ServerException and ValidationException, so callers must handle each.
	 */
	public List<TaskBase> findTasks(Company company, User user, ProjectPath projPath,
			FormSetting<?> fs) throws ServerException, ValidationException;

	/**
	 * With a void return, any result can reach the caller only through the passed pathNames,
	 * pathIds and topicNames maps or other side effects.
	 */
	public void extrachPathNames(int projectId,
			Company company, 
			Project project,
			List<TaskBase> tasks, 
			HashMap<Integer, List<String>> pathNames,
			HashMap<Integer, List<Integer>> pathIds,
			Map<Integer, String> topicNames) throws ServerException;

	public java.util.Map getTopics(int companyId) throws ServerException;
	
    /**
     * Raw List types here and below leave element types unchecked by the compiler.
     */
    public List genMaxPathNumberList(Company company, Project project, List tasks);
    
    public Integer getMaxPathNumber(Company company, Project project, List tasks);
    
    /**
     * The groups parameter has the same nested shape that taskListGrouping returns, so its output
     * can be passed straight in.
     */
    public List <String> computeGroupingTitle(List<List<TaskBase>> groups,
    		String groupingSetting,
    		String sortingSetting,
    		Map tplLabels, 
    		ProjUda projUda,
    		ProjTeam projTeam,
    		List taskReportColumns,
    		TimeZone timezone,
    		CtuResourceBundle taskReportResourceBundle, 
    		String dateFormat,
    		ProjSda sda,
    		int currentUserId,
    		Company company,
    		ProjectBase project,
    		ProjBia projBia) throws ServerException;
    
    /**
     * Company is written fully qualified but is the same type as the imported one.
     */
    public List<List<TaskBase>> taskListGrouping(List<TaskBase> tasks,
    		String selectedGrouping,
    		String selectedSorting,
    		ProjUda projUda,
    		String dateFormat,
    		Project project,
    		com.fenmetia.tm.data.Company company);

	public List applyRuleResultAsOneGroup(List<UdaDef> udaDefs,
			TaskReportInfo reportInfo, Map<String, Object> valueMap,
			List<SdaDef> sdaDefs);
	
	public List applyRuleResult(TaskReportInfo reportInfo, 
			List rules, 
			Map tasksMap, 
			List teamList);
	
	public String getTimeStampFormatString(int type);
	
	/**
	 * Returns a StringBuilder as well as taking one, so calls can be chained on the result.
	 */
	public StringBuilder addSQLString(StringBuilder buf, String newValue);

	public void expandTopicToLowestTopicsStr(FormSetting fs, Project currProj, Company company, boolean includeTopics, boolean expandToLowestLevel);

	/**
	 * ve is passed in rather than declared as thrown, and the result is a CtuDate array.
	 */
	public CtuDate[] processDateRange(FormSetting fs, CtuDate currentDate, String id, String dateRct, ValidationException ve);

	/**
	 * Pairs by name with removeAutoEmail, which needs only ids where this one takes full objects.
	 */
	public void setupAutoEmail(Company company, User user, Project project,
			TaskReport taskReport, FormSetting formSetting) throws ValidationException, ServerException;

	/**
	 * userNames arrives as one String, not a collection.
	 */
	public void setPublicReport(int companyId, int reportId, String userNames) throws ServerException;

	public void removeAutoEmail(int companyId, int userId, int reportId) throws ServerException;

	public Alarm computeAlarm(Company company, TaskReport taskReport) throws ServerException;
	
	public java.util.List<Integer> computeMultiSelectionOfUdaColumns(String udaColumnLabel, java.util.List<Integer> udaColumns);
	
	/**
	 * Takes 23 positional parameters, 16 of them Strings including isCellBorder, so swapping two
	 * adjacent Strings still compiles. The HashMap<String, Object> result has the same type as the
	 * params argument of createTaskReport and updateTaskReport.
	 */
	public java.util.HashMap<String, Object> computeTaskReportLayout(List<Integer> taskColumns,
			java.util.List<Integer> udaColumns, 
			java.util.List<Integer> sdaColumns, 
			java.util.List<Integer> extendColumns, 
			String templateName, 
			String description, 
			String groupBy, 
			String sortBy,
			String filter, 
			String dateformat, 
			String timeformat, 
			String numberformat, 
			String currencyCode,
			String language, 
			String tz, 
			String pdf_size, 
			String graphic_theme, 
			String font_type, 
			String isCellBorder,
			String cellTextAlign, 
			java.util.List<Integer> sortingColumns,
			java.util.List<Integer> groupingColumns,
			java.util.List<Integer> hiddenColumns);
	
	public java.util.List<Integer> computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(java.util.List<TaskReportRule> listOfReportRules, int projectId, int companyId);

	/**
	 * Overloaded with the next method by parameter type: one yields a String from a FormSetting,
	 * the other a List<Integer> from a String. The sorting pair below follows the same pattern.
	 */
	public String computeGroupingSetting(FormSetting formSetting);

	public java.util.List<Integer> computeGroupingSetting(String groupingSetting);

	public void makeUpTaskUdaSelection(java.util.HashMap params, String setting, String udaCheckedDefaultSetting);
	
	public String computeSortingSetting(FormSetting formSetting);

	public java.util.List computeSortingSetting(String sortingSetting);

	/**
	 * Context is the WebMacro template context.
	 */
	public void settingShowReportInfo(Company company,
			Project currentProject,
			TaskReportInfo reportInfo, 
			java.util.Map params,
			Context wmContext);

	/**
	 * Both receives a ValidationException and declares it as thrown.
	 */
	public void validateTaskReportCriteria(ProjectPath projPath,
			FormSetting formSetting,
			List<UdaDef> udaDefs,
			ValidationException ve, List<SdaDef> sdaDefs) throws ValidationException;

	/**
	 * Each column definition is a list of lists of strings.
	 */
	public List taskReportSaveAsCsv(List<List<List<String>>> columnDefs, FormSetting formSetting,
			boolean sort);

	/**
	 * Lists the unchecked IllegalArgumentException explicitly beside ServerException.
	 */
	public String transferCsvToXlsBytes(Company company, User user, FormSetting formSetting, ProjectPath projPath,
			CtuResourceBundle resBundle, TaskReportInfo taskTplInfo, HttpLanguage httpLanguage, List taskList) throws ServerException, IllegalArgumentException;
	
	public java.util.List<TreeNode<WorkPackage>> filterNotInAccessTopic(Project pro,User user,
			Company company,boolean isSwitchNodeChild)throws ServerException;
	
	/**
	 * The task count takes a user id, while the topic and document counts below are scoped only by
	 * project and company.
	 */
	public java.util.List<ObjectCountByState> countTasksByStates(int currentUserId, int currentProjectId, int currentCompanyId);
	
	
	public java.util.List<ObjectCountByState> countTopicsByStates(int currentProjectId, int currentCompanyId);
	
	public java.util.List<ObjectCountByState> countDocsByStates(int currentProjectId, int currentCompanyId);

	/**
	 * subQuery is a raw String handed to the implementation.
	 */
	public ObjectCountByState loadNoStateTaskCount(int currentUserId, int currentProjectId, int currentCompanyId, String subQuery);

	public ObjectCountByState loadNoStateTopicCount(int currentProjectId, int currentCompanyId, String subQuery);

	/**
	 * The final modifiers bind only inside an implementation and do not constrain callers.
	 */
	public void createCustomizedReport(final int userId,
			final int companyId,
			final int projectId,
			String title,
			String type,
			String data,
			String filter,
			String columns,
			String sort,
			String group,
			String layout,
			String udc,
			int templateType);
	
	public CustomizedReport loadCustomizedReport(int userId, int reportId);
	
	public void deleteCustomizedReport(int userId, int reportId);
	
	public void updateCustomizedReportByFormSetting(int userId, FormSetting fs) throws ValidationException;

	public List<CustomizedReport> loadCrossProjCustomizedReports(int userId, int projectId);

	/**
	 * Three loaders share this area; the overloads differ by whether a user id and templateType
	 * are supplied.
	 */
	public List<CustomizedReport> loadProjCustomizedReports(int userId, int projectId, int templateType);

	public List<CustomizedReport> loadProjCustomizedReports(int projectId);

	/**
	 * Declares IOException as well as ServerException, since it works on a File.
	 */
	public void deployCustomizedReportFile(final Company company,
			File selectFile, int companyId, boolean replace)throws IOException, ServerException;

	public String getCustomizedReportPath(Company company);

	public String makeCustomelizedReportFilePath(Company company, int reportId);

	public List<CustomizedReport> filterCustomerReport(Company company,
			User user, List<CustomizedReport> reports) throws ServerException;

	public List<java.util.Map<String, Object>> loadFreqReports(Company company, User user) throws ServerException;

	public void updateFreqReport(int userId, int companyId, int projectId, int reportId, String option, boolean isActivity);

	public JasperPrint exportMyCustomizeRpeort(Company company, int reportId);

	
	public  java.util.List<HashMap<String, Object>> getBulletinStatisticsInfo(int reportId,int currentProjectId)throws ServerException;

	/**
	 * Returns an int while pathIds holds raw List values keyed by Integer.
	 */
	public int getTaskPath(Company company, Project project, TaskBase task, HashMap<Integer, List> pathIds)throws ServerException ;


	
	/**
	 * Uses the same three output maps as extrachPathNames, but takes a productId and places
	 * Project first.
	 */
	public void comuterPathInfo(Project currentProject,
			Company company,
			List<TaskBase> tasks,
			HashMap<Integer, List<String>> pathNames,
			HashMap<Integer, List<Integer>> pathIds, 
			Map<Integer,String> topicNames,
			int productId)throws ServerException;
	
	public List<TaskReport> loadAllTaskReports(int templateType, int projectId);
	
	/**
	 * taskReportIds is a List, so it can contain duplicates, unlike the Set used above.
	 */
	public void batchUpdateTaskReport(int templateType, int projectId, int targetProjectId, java.util.List<Integer> taskReportIds);
}
