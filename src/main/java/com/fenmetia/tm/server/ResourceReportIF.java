package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.webmacro.Context;

/**
 * Every method here is public and abstract. Callers work through this type, and IFServer is its
 * parent.
 */
public interface ResourceReportIF extends IFServer
{
	/**
	 * Besides the boolean, the only argument that can carry gathered users back to the caller is
	 * the passed list, which the caller creates and owns. Any result must land in that list or in
	 * the boolean.
	 */
	public boolean loadSelfAndSubStaffByOrgKey(int rootOrgKey, int companyKey,
			User user, List<UserBrief> list) throws ServerException;
	/**
	 * This overload takes raw lists and four arguments. A call with four arguments binds here, and
	 * adding a fifth boolean binds to the typed overload below instead. The boolean flags of the
	 * two overloads have different names, so check which overload a call site resolves to before
	 * reordering or adding arguments.
	 */
	public List getManageProjBaseListByUserList(Company company, List userList,
			boolean includeArchivedProject,boolean hasGeneralAuth ) throws ServerException;
	/**
	 * [Description]<br>
	 * get managed project list for the given users.<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * List usersList<br>
	 * boolean canViewProjectFinancialData<br>
	 * boolean hasSystemResourceReportAuth<br>
	 * boolean whetherCreate<br>
	 * @return List<br>
	 * @throws ServerException <br>
	 */
	public List<ProjectBase> getManageProjBaseListByUserList(Company company,List<UserBrief> usersList,
			boolean canViewProjectFinancialData,
			boolean hasSystemResourceReportAuth, boolean whetherCreate) throws ServerException;
	
	/**
	 * [Description]<br>
	 * set begin date and end date<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * beginDate<br>
	 * endDate<br>
	 * @return<br>
	 * @throws ParseException <br>
	 */
	public void setBeginAndEndDateFromDateRangeType(FormSetting fs,
			CtuDate beginDate, CtuDate endDate) throws ParseException;
	/**
	 * projKeys are Strings here, while the org resource methods take Integer key lists. Convert
	 * keys accordingly when moving between the two families.
	 */
	public List<ResourceUsage> getResourceUsageByProjKeys(int companykey,
			String curDispTabFociKey, List<String> projKeys, FormSetting fs,
			CtuDate beginDate, CtuDate endDate)throws ServerException;
	
	/**
	 * Takes a Company as well as the user, unlike isUserCanViewHumanResporceReport.
	 */
	public boolean canUserViewAcrossProjResourceReport(Company company,
			User currentUser) throws ServerException;
	/**
	 * Same shape as the across-project check, also scoped by Company.
	 */
	public boolean canUserViewFinancialReport(Company company,
			User currentUser) throws ServerException;
	/**
	 * Takes only the user and declares no exception, so no company context is consulted.
	 */
	public boolean isUserCanViewHumanResporceReport(User user);
	
	/**
	 *  [Description]<br>
	 * convert statistics data list to xls bytes to make a project comparison report to xls.<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * User user<br>
	 * FormSetting fs<br>
	 * ProjectPath projectPath<br>
	 * CtuResourceBundle resourceBundle<br>
	 * HttpLanguage lang_setting<br>
	 * List data<br>
	 * boolean showProjectName<br>
	 * @return String<br>
	 * @throws ServerException <br>
	 */
	public String transferDataListToXlsBytes(Company company,User user,FormSetting fs,ProjectPath projectPath, CtuResourceBundle resourceBundle,
			HttpLanguage lang_setting, List data, boolean showProjectName)throws ServerException;
	
	/**
	 * Unlike most writers here, this declares no ServerException and takes the form setting as a
	 * String rather than a FormSetting. Callers must serialize the setting themselves.
	 */
	public int createResourceReport(Company company,User currentUser,int keyId,String name,int reportType,String description, String form_setting);
	/**
	 * Each report type has a query getter, a format getter and a populate method, all taking the
	 * same FormSetting.
	 */
	public String getQueryFromAcrossProjReportFs(FormSetting fs);
	/**
	 * Counterpart of getFormatFromProjTasksStatisticsReportFs for the same form setting.
	 */
	public String getQueryFromProjTasksStatisticsReportFs(FormSetting fs);
	/**
	 * Read from the same form setting as getQueryFromAcrossProjReportFs.
	 */
	public String getFormatFromAcrossProjReportFs(FormSetting fs);
	/**
	 * Pairs with getQueryFromProjTasksStatisticsReportFs.
	 */
	public String getFormatFromProjTasksStatisticsReportFs(FormSetting fs);
	/**
	 * This report type has a format getter but no query getter here.
	 */
	public String getFormatFromProjScheduleStatisticsReportFs(FormSetting fs);
	
	/**
	 * mark_P_U also appears in deleteTaskReport, getResourceReport and updateResourceReport, each
	 * time next to a report key. Pass the same kind of value in all four.
	 */
	public List<ResourceReport> getResourceReports(Company company,int mark_P_U,int keyId,int reportType);

	/**
	 * Although named for task reports, this takes the same company, mark_P_U and report key shape
	 * as getResourceReport. The acting user is passed in alongside them.
	 */
	public void deleteTaskReport(Company company, User user, int mark_P_U,
			int reportKey) throws ServerException;
	
	/**
	 * withAutoEmail is a caller choice per call. Code that later works with the report's
	 * auto-email settings should request them here.
	 */
	public ResourceReport getResourceReport(Company company, int mark_P_U,
			int resourceReportKey, boolean withAutoEmail)throws ServerException;
	
	/**
	 * The companyKey is passed separately from the Literal condition, so the condition does not
	 * need to restrict by company itself.
	 */
	public List <ResourceUsage>findResourceUsages(int companyKey, Literal lit);
	
	/**
	 * Same calling shape as findResourceUsages, with companyKey given apart from the Literal.
	 */
	public List <TimeReport>findTimeReports(int companyKey, Literal lit);

	/**
	 * Returns nothing, so anything taken from rr can reach the caller only through the passed
	 * FormSetting. The same pattern holds for every populate method in this interface.
	 */
	public void populateAcrossProjSourceReportFormSetting(ResourceReport rr, FormSetting fs);
	
	/**
	 * Fills fs from rr like the other populate methods.
	 */
	public void populateProjTasksStatisticsReportFormSetting(ResourceReport rr, FormSetting fs);
	
	/**
	 * Fills fs from rr for the reserved report, as with the other populate methods.
	 */
	public void populateProjResourceReservedReportFormSetting(ResourceReport rr, FormSetting fs);
	
	/**
	 * The ResourceReport itself is passed together with the new field values. recipients and
	 * subject travel with frequencyType, so one call updates both the report and its mailing
	 * settings.
	 */
	public void updateResourceReport(Company company, User user, int mark_P_U,
			ResourceReport rr, String name, String description,
			String custom_setting, int reportType, int frequencyType,
			String modifedFormatList, String recipients, String subject)throws ServerException ;
	
	/**
	 * Returns a String rather than a ResourceChart. isMonthStep chooses the step between beginDate
	 * and endDate together with the data list.
	 */
	public String saveProjResourceChart(Company company,
			CtuResourceBundle res_bundle, List data, CtuDate beginDate,
			CtuDate endDate, boolean isMonthStep,String chartTypeTitle,String useType);
	
	/**
	 * make Graphic data to display in client.
	 * @param chartWorkHours
	 * @param chartWorkCosts chartWorkCosts
	 * @param currencySymbolHtmlSafe currencySymbolHtmlSafe
	 * @param resourceUsages resourceUsages
	 * @param timeReports timeReports
	 * @param userBriefs userBriefs
	 * @param returnFirstTwoRecords returnFirstTwoRecords
	 * @param resourceBundle resourceBundle
	 * @return dispDataList dispDataList
	 */
	public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(
			float chartWorkHours, Map<Integer, WorkMonthCalculator> chartWorkCosts,
			String currencySymbolHtmlSafe, List<ResourceUsage> resourceUsages,
			List<TimeReport> timeReports, List<UserBrief> userBriefs,
			boolean returnFirstTwoRecords, CtuResourceBundle resourceBundle) ;
	
	/**
	 *  [Description]<br>
	 * make the data which will be displayed locally in rm reports for hour.<br>
	 * [Arguments]<br>
	 * float chartWorkHours<br>
	 * Map chartWorkCosts<br>
	 * String currencySymbolHtmlSafe<br>
	 * List resourceUsages<br>
	 * List timeReports<br>
	 * List userBriefs<br>
	 * boolean returnFirstTwoRecords<br>
	 * CtuResourceBundle resourceBundle<br>
	 * String categoryName<br>
	 * @return List<Map<String, Comparable<?>>><br>
	 */
	public List<Map<String, Comparable<?>>> makeProjectTimeReportDisplayChartDataList(
			float chartWorkHours, Map<Integer, WorkMonthCalculator> chartWorkCosts,
			String currencySymbolHtmlSafe, List<ResourceUsage> resourceUsages,
			List<TimeReport> timeReports, List<UserBrief> userBriefs,
			boolean returnFirstTwoRecords, CtuResourceBundle resourceBundle,
			String categoryName);
	
	/**
	 * The bundle parameter here is named blankResourceBundle, unlike the resourceBundle of most
	 * other chart builders.
	 */
	public List makeProjResourceChartDataList(ProjectResourceUsageReport report,
			boolean isMonthScale, CtuResourceBundle blankResourceBundle) ;
	
	/**
	 * Takes the same report, scale flag and bundle as makeProjResourceChartDataList.
	 */
	public List makeTopicResourceChartDataList(ProjectResourceUsageReport report,
			boolean isMonthScale, CtuResourceBundle blankResourceBundle);
	/**
	 * dataList has exactly the type returned by makeProjectTimeReportDisplayChartDataList, so that
	 * output can be passed straight in. The same currencySymbolHtmlSafe given there should be
	 * given here so labels agree.
	 */
	public ResourceChart getProjectTimeReportResourceBarChart(
			CtuResourceBundle resource_bundle, List<Map<String, Comparable<?>>> dataList,
			boolean cost, String currencySymbolHtmlSafe) ;
	
	/**
	 * <br>[Purpose] create rm reports bar chart<br>[Arguments] CtuResourceBundle resourceBundle,
	 * List dataList, int fromIndex, int toIndex, boolean isStacked, String chartTitle,
	 * String subTitle, boolean showBarLabel, boolean showByMoney<br>[Return] ResourceChart
	 * resourceChart<br>
	 * 
	 */
	public ResourceChart getProjectResourceBarChart(
			CtuResourceBundle resourceBundle, List dataList, int fromIndex,
			int toIndex, boolean isStacked, String chartTitle, String subTitle,
			boolean showBarLabel, boolean showByMoney) ;
	
	/**
	 * create HR Reports, org_res auth manage chart
	 * @param company
	 * @param resource_bundle
	 * @param chartTitle
	 * @param chartDataList
	 * @param startYear
	 * @param startMonth
	 * @param endYear
	 * @param endMonth
	 * @param userStatInfoMap
	 * @return ResourceChart
	 */
	public ResourceChart getHrBarChart(Company company, CtuResourceBundle resource_bundle,
			String chartTitle, List chartDataList, int startYear, int startMonth,
			int endYear, int endMonth, HashMap userStatInfoMap);
	
	/**
	 *  [Description]<br>
	 * create compare resurce chart data list<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * CtuResourceBundle resourceBundle<br>
	 * List dataList<br>
	 * List comp_dataList<br>
	 * int fromIndex<br>
	 * int toIndex<br>
	 * List categories<br>
	 * HashMap nameMap<br>
	 * @return List<br>
	 */
	public List makeCompareResourceChartDataList(Company company, CtuResourceBundle resourceBundle,
			List dataList, List comp_dataList, int fromIndex, int toIndex,
			List categories, HashMap nameMap) ;
	
	/**
	 * fromIndex and toIndex recur across the chart data builders here. A caller paging through one
	 * data set should pass the same bounds to each builder it combines.
	 */
	public List makeResourceChartDataList(Company company,List timeInterVals,
			HashMap chartWorkHours, HashMap chartWorkCostMap,List resourceList,
			int fromIndex, int toIndex, List categories, HashMap nameMap) ;
	
	/**
	 * Takes the same inputs as getScaleByCostUnit, so the divisor and scale for one costUnit can
	 * be fetched together.
	 */
	public int getDivisorByCostUnit(Company company, int costUnit);
	/**
	 * Pairs with getDivisorByCostUnit for the same company and costUnit.
	 */
	public int getScaleByCostUnit(Company company,int costUnit);
	
	/**
	 *  [Description]<br>
	 * create obs resource chart data list<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * OBSRoot obsRoot<br>
	 * List orgList<br>
	 * HashMap chartWorkHours<br>
	 * HashMap chartWorkCostMap<br>
	 * HashMap obsKeyWorkCostMap<br>
	 * List timeIntervals<br>
	 * int fromIndex<br>
	 * int toIndex<br>
	 * List categories<br>
	 * HashMap obsWorkCountMap<br>
	 * @return List<br>
	 */
	public List makeOBSResourceChartDataList(Company company, OBSRoot obsRoot, List orgList, 
			HashMap chartWorkHours, HashMap chartWorkCostMap, HashMap obsKeyWorkCostMap,
			List timeIntervals, int fromIndex, int toIndex, List categories, HashMap obsWorkCountMap);

	/**
	 *  [Description]<br>
	 * create time reports hour/cost bar chart data<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * List timeIntervals<br>
	 * HashMap chartWorkHours<br>
	 * List timeReports<br>
	 * int fromIndex<br>
	 * int toIndex<br>
	 * List subTitles<br>
	 * HashMap timeReportWorkCountMap<br>
	 * @return List<br>
	 */
	public List makeTimeReportsChartDataList(Company company, List timeIntervals,
			HashMap chartWorkHours, List timeReports, int fromIndex, int toIndex,
			List subTitles, HashMap timeReportWorkCountMap);

	/**
	 *  [Description]<br>
	 * create obs time report chart data list<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * OBSRoot obsRoot<br>
	 * List result<br>
	 * HashMap chartWorkHours<br>
	 * HashMap chartWorkCostMap<br>
	 * List timeIntervals<br>
	 * int fromIndex<br>
	 * int toIndex<br>
	 * List subTitles<br>
	 * HashMap costMap<br>
	 * @return List<br>
	 */
	public List makeOBSTimeReportsChartDataList(Company company, OBSRoot obsRoot, List result,
			HashMap chartWorkHours, HashMap chartWorkCostMap, List timeIntervals, int fromIndex,
			int toIndex, List subTitles, HashMap costMap);
	/**
	 * This is the only method here that also declares ValidationException. Callers need to handle
	 * input rejection separately from server failure.
	 */
	public void setupAutoEmail(Company company, User user, Project project,
			ResourceReport resourceReport, FormSetting msgFormSetting)
			throws ValidationException, ServerException;
	/**
	 * Takes only the company and the report, so any alarm computed depends only on those two
	 * objects.
	 */
	public Alarm computeAlarm(Company company, ResourceReport rr)
			throws ServerException;
	/**
	 * Removal is by autoemail_key, which is not the report key used by the other report methods.
	 */
	public void removeAutoEmail(Company company, User user, int autoemail_key)
			throws ServerException;

	/**
	 * This parallels getResourceUsageByProjKeys with the same keys, form setting and dates, but
	 * without curDispTabFociKey. The two results can be fetched for the same range and combined.
	 */
	public List<TimeReport> getTimeReportsByProjKeys(int companyKey,
			List<String> projKeys, FormSetting fs, CtuDate beginDate, CtuDate endDate)throws ServerException;
	/**
	 * Returns nothing while taking three lists and two dates. Any formatting can reach the caller
	 * only through those objects, so callers must not assume the lists or dates are unchanged
	 * afterwards.
	 */
	public void formatReportDateRange(FormSetting fs, List<ResourceUsage> resUsages,
			List<ResourceUsage> grpResUsages, List<TimeReport> timeReports, CtuDate beginDate,
			CtuDate endDate);

	/**
	 *  [Description]<br>
	 * set resources to money map<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * FormSetting fs<br>
	 * List users<br>
	 * String currencySymbolHtmlSafe<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * Project project<br>
	 * TreeMap moneyMap<br>
	 * HashMap hoursMap<br>
	 * HashMap costMap<br>
	 * HashMap nameMap<br>
	 * StringBuilder chartTitle<br>
	 * @return<br>
	 * @throws ServerException <br>
	 */
	public void setResourceToMoneyMap(Company company, FormSetting fs,
			List users, String currencySymbolHtmlSafe,
			CtuDate beginDate, CtuDate endDate, Project project, TreeMap moneyMap,
			HashMap hoursMap, HashMap costMap, HashMap nameMap,StringBuilder chartTitle) throws ServerException;
	
	/**
	 *  [Description]<br>
	 * get query string from ProjResourceReserved report form setting.<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * @return String<br>
	 */
	public String getQueryFromProjResourceReservedReportFs(FormSetting fs);
	
	/**
	 *  [Description]<br>
	 * get format type from ProjResourceReserved report form setting.<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * @return String<br>
	 */
	public String getFormatFromProjResourceReservedReportFs(FormSetting fs);
	
	/**
	 *  [Description]<br>
	 * get every day date list by begin and end date<br>
	 * [Arguments]<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * @return List<br>
	 */
	public List getEveryDayDateListByBeginAndEndDate(CtuDate beginDate, CtuDate endDate);
	
	/**
	 *  [Description]<br>
	 * get Resource charts selecting items list:such as user name,group name.<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * User user<br>
	 * @return<br>
	 * @throws ServerException <br>
	 */
	public List getResourceChartsSelectingItemsList(
			Company company,User user) throws ServerException;
	
	
	/**
	 *  [Description]<br>
	 * get Resource human resource charts selecting items list:such as user name,group name.<br>
	 * [Arguments]<br>
	 * Company company<br>
	 * User cu<br>
	 * @return<br>
	 * @throws ServerException <br>
	 */
	public List getHumanSelectingItemsList(Company company,User cu) throws ServerException;
	

	/**
	 * getReserveResUsageForOrgResReport
	 * @param fs
	 * @param company
	 * @param orgionalOrgKeyList
	 * @param orgionalRcKeyList
	 * @param orgionalSLKeyList
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public List<ResourceUsage> getReserveResUsageForOrgResReport(FormSetting fs,Company company,List<Integer> orgionalOrgKeyList,List<Integer> orgionalRcKeyList,List<Integer> orgionalSLKeyList,CtuDate beginDate,CtuDate endDate) throws ServerException;
	
	/**
	 * computeReserveResUsagesForOrgResReport
	 * @param resTypeM
	 * @param fs
	 * @param wmMap
	 * @param myTmpResUsageList
	 * @param beginDate
	 * @param endDate
	 * @param cob
	 * @param hrbsr
	 */
	public void computeReserveResUsagesForOrgResReport(HashMap<String, RmReportOrgResTypeBean> resTypeM, FormSetting fs,Map<Integer, WorkMonthCalculator> wmMap,List<ResourceUsage> myTmpResUsageList,CtuDate beginDate,CtuDate endDate, CompanyOBS cob, HRBSRoot hrbsr);
	
	/**
	 * getTimeReportForOrgResReport
	 * @param fs
	 * @param company
	 * @param orgionalOrgKeyList
	 * @param orgionalRcKeyList
	 * @param orgionalSLKeyList
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public List<TimeReport> getTimeReportForOrgResReport(FormSetting fs, Company company, List<Integer> orgionalOrgKeyList, List<Integer> orgionalRcKeyList, List<Integer> orgionalSLKeyList, CtuDate beginDate, CtuDate endDate) throws ServerException;
	
	/**
	 * getWorkMonthCalculators
	 * @param myTmpResUsageList
	 * @param myTimeReports
	 * @return
	 */
	public Map<Integer, WorkMonthCalculator> getWorkMonthCalculators(List<ResourceUsage> myTmpResUsageList, List<TimeReport> myTimeReports) throws ServerException;
	
	/**
	 * computeTimeReportsForOrgResReport
	 * @param resTypeM
	 * @param company
	 * @param fs
	 * @param myWorkMonthCalculators
	 * @param myTimeReports
	 * @param beginDate
	 * @param endDate
	 * @param cob
	 * @param hrbsr
	 */
	public void computeTimeReportsForOrgResReport(HashMap<String, RmReportOrgResTypeBean> resTypeM, Company company, FormSetting fs,Map<Integer, WorkMonthCalculator> myWorkMonthCalculators,List<TimeReport>myTimeReports,CtuDate beginDate,CtuDate endDate,CompanyOBS cob, HRBSRoot hrbsr);
	
	/**
	 * computeTimeIntervals
	 * @param beginDate
	 * @param endDate
	 * @param dateRangeType
	 * @return
	 */
	public List<Integer> computeTimeIntervals(CtuDate beginDate,CtuDate endDate,String dateRangeType);
	
	/**
	 *  [Description]<br>
	 * create orgres resource bar chart<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * CtuResourceBundle resourcebundle<br>
	 * List dataList<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * boolean includeCost<br>
	 * String resType<br>
	 * String currencySymbol<br>
	 * @return<br>
	 */
	public ResourceChart getOrgResReportBarChart(FormSetting fs,CtuResourceBundle resourcebundle, List dataList,CtuDate beginDate,CtuDate endDate, boolean includeCost, String resType,String currencySymbol);
	
	/**
	 * [Purpose]<br>
	 * get project time report time report:search project resource usage data for user between
	 * begin and end date.<br>
	 * [Arguments]<br>
	 * String projectKeys<br>
	 * int userKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<TimeReport><br>
	 * 
	 */
	public List<TimeReport> getTimeReportForProjectTimeReport(String projectKeys,int userKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	/**
	 * [Purpose]<br>
	 * get hr report time report:search project resource usage data for user between
	 * begin and end date.<br>
	 * [Arguments]<br>
	 * String userKeys<br>
	 * int orgKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<TimeReport><br>
	 * 
	 */
	public List<TimeReport> getTimeReportForHumanResourceReport(String userKeys,int orgKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	/**
	 * [Purpose]<br>
	 * get project time report resource usage:search project resource usage data for user between
	 * begin and end date.<br>
	 * [Arguments]<br>
	 * String projectKeys<br>
	 * int userKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<ResourceUsage><br>
	 * 
	 */
	public List<ResourceUsage> getResUsageForProjectTimeReport(String projectKeys,int userKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	/**
	 * [Purpose]<br>
	 * get hr report resource usage:search project resource usage data for user between
	 * begin and end date.<br>
	 * [Arguments]<br>
	 * String userKeys<br>
	 * int orgKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<ResourceUsage><br>
	 * 
	 */
	public List<ResourceUsage> getResUsageForHumanResourceReport(String userKeys,int orgKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	
	/**
	 *  [Description]<br>
	 * get time report for hr report byuser and project.<br>
	 * [Arguments]<br>
	 * int userKey<br>
	 * int projKey<br>
	 * int orgKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * @return List<TimeReport><br>
	 * @throws ServerException <br>
	 */
	public List<TimeReport> getTimeReportForHumanResourceReportByUserAndProject(int userKey,int projKey,int orgKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	
	/**
	 *  [Description]<br>
	 * get resusage for hr report by user and project.<br>
	 * [Arguments]<br>
	 * int userKey<br>
	 * int projKey<br>
	 * int orgKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * @return List<ResourceUsage> <br>
	 * @throws ServerException <br>
	 */
	public List<ResourceUsage> getResUsageForHumanResourceReportByUserAndProject(int userKey,int projKey,int orgKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	
	/**
	 * [Purpose]<br>
	 * get project time report time report:get project resource usage data for one user between
	 * begin and end date by project objectkey.<br>
	 * [Arguments]<br>
	 * String projectObjKeys<br>
	 * int userKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<TimeReport><br>
	 * 
	 */
	public List<TimeReport> getTimeReportForProjectTimeReportByProjObjKeys(String projectObjKeys,int userKey, CtuDate beginDate, CtuDate endDate)throws ServerException;
	/**
	 * [Purpose]<br>
	 * get project time report resource usage:search project resource usage data for user between
	 * begin and end date.<br>
	 * [Arguments]<br>
	 * String projectObjKeys<br>
	 * int userKey<br>
	 * CtuDate beginDate<br>
	 * CtuDate endDate<br>
	 * [ReturnType] List<ResourceUsage><br>
	 * 
	 */
	public List<ResourceUsage> getResUsageForProjectTimeReportByProjObjKeys(String projectObjKeys,int userKey, CtuDate beginDate, CtuDate endDate)throws ServerException;

	/**
	 *  [Description]<br>
	 *  get project time report query<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * @return<br>
	 */
	public String getProjectTimeReportQuery(FormSetting fs);

	/**
	 * getHumanResourceReportQuery
	 * @param fs
	 * @return
	 */
	public String getHumanResourceReportQuery(FormSetting fs);

	/**
	 *  [Description]<br>
	 *   get Project Time Report Format<br>
	 * [Arguments]<br>
	 * FormSetting fs<br>
	 * @return<br>
	 */
	public String getProjectTimeReportFormat(FormSetting fs);

	/**
	 * getHumanResourceReportFormat
	 * @param fs
	 * @return
	 */
	public String getHumanResourceReportFormat(FormSetting fs);

	/**
	 * getHumanResourceWorkSummaryReportFormat
	 * @param fs
	 * @return
	 */
	public String getHumanResourceWorkSummaryReportFormat(FormSetting fs);

	/**
	 *  [Description]<br>
	 * populate project time report formsetting<br>
	 * [Arguments]<br>
	 * ResourceReport rr<br>
	 * FormSetting fs<br>
	 * @return<br>
	 */
	public void populateProjectTimeReportFormSetting(ResourceReport rr,
			FormSetting fs);

	/**
	 * populateHumanResourceReportFormSetting
	 * @param rr
	 * @param fs
	 */
	public void populateHumanResourceReportFormSetting(ResourceReport rr,
			FormSetting fs);

	/**
	 * populateHumanResourceWorkSummaryReportFormSetting
	 * @param rr
	 * @param fs
	 */
	public void populateHumanResourceWorkSummaryReportFormSetting(
			ResourceReport rr, FormSetting fs);

	/**
	 * getQueryFromOrgResReport
	 * @param fs
	 * @return
	 */
	public String getQueryFromOrgResReport(FormSetting fs);

	/**
	 * getFormatFromOrgResReport
	 * @param fs
	 * @return
	 */
	public String getFormatFromOrgResReport(FormSetting fs);

	/**
	 * populateOrgResReportFormSetting
	 * @param rr
	 * @param fs
	 */
	public void populateOrgResReportFormSetting(ResourceReport rr,
			FormSetting fs);

	/**
	 * Returns nothing, so any organization keys gathered can reach the caller only through
	 * orionalOrgKeys or fs. Keys passed in here are what the org resource report methods later
	 * take as their orgionalOrgKeyList.
	 */
	public void prepareOrgResReportOrgList(int companyKey, User currentUser,FormSetting fs, List<Integer> orionalOrgKeys)throws ServerException;
	/**
	 * Returns nothing, like prepareOrgResReportOrgList. The rc and sl key lists or fs are the only
	 * ways results can come back, and they later feed the RcKeyList and SLKeyList parameters of
	 * the org resource report methods.
	 */
	public void prepareOrgResReportRcSlList(int companyKey, FormSetting fs,List<Integer> orionalRcKeys, List<Integer> orionalSLKeys) throws ServerException;
	
	
	/**
	 * getDataForOrgResReportChartTypeOne
	 * @param resTypeM
	 * @param isMonthScale
	 * @param showSummary
	 * @param showTotal
	 * @param myResourceBundle
	 * @return
	 */
	public List getDataForOrgResReportChartTypeOne(HashMap<String, RmReportOrgResTypeBean> resTypeM,boolean isMonthScale,boolean showSummary,boolean showTotal,CtuResourceBundle myResourceBundle);
	
	/**
	 * Takes the calculators, resource usages and time reports as separate arguments.
	 * getWorkMonthCalculators builds the calculator map from those same two lists, so pass
	 * matching sets.
	 */
	public List getDataForOrgResReportChartTypeTwo(Company company,FormSetting fs, CtuDate beginDate, CtuDate endDate, Map<Integer, WorkMonthCalculator>myWorkMonthCalculator, List<ResourceUsage> myTmpResUsageList, List<TimeReport> myTimeReports, boolean isMonthScale,CtuResourceBundle myResourceBundle);
	/**
	 * Takes the org, rc and sl key lists together with one show flag for each. Each flag sits in
	 * the same order as its list. Like type two, it also needs the calculator map and the two
	 * lists it was built from.
	 */
	public List getDataForOrgResReportChartTypeThree(FormSetting fs,Company company,CtuDate beginDate,CtuDate endDate,List<Integer> orgKeys,List<Integer> rcKeys,List<Integer> slKeys,boolean showOrgName, boolean showRcName, boolean showSlName,CompanyOBS cob, HRBSRoot hrbsr,CtuResourceBundle myResourceBundle, Map<Integer, WorkMonthCalculator>myWorkMonthCalculator, List<ResourceUsage> myTmpResUsageList, List<TimeReport> myTimeReports) throws ServerException;
	
	/**
	 * Same calling shape as findResourceUsages, under the name that refers to a task join.
	 */
	public List<ResourceUsage>findResourceUsagesJoinTask(int currentCompanyKey, Literal lit);
	
	
	/**
	 * Takes the resource usages and time reports together with one project key and a subtree root.
	 * The result maps integer keys to integer keys.
	 */
	public HashMap<Integer, Integer> getActiveAndTopWorkPackageKeyMap(int projKey,TreeRoot subTreeRoot,List<ResourceUsage> resourceUsages, List<TimeReport> timeReports);
		
	/**
	 *  [Description]<br>
	 *   return maxium date with resusages and timereports.<br>
	 * [Arguments]<br>
	 * List resec<br>
	 * List timItem<br>
	 * @return CtuDate<br>
	 */
	CtuDate getMaxiumDateWithin(List<ResourceUsage> resec,List<TimeReport> timItem);
	
	/**
	 *  [Description]<br>
	 * return mini date with re sousages and time repots.<br>
	 * [Arguments]<br>
	 * List resec<br>
	 * List timeIre<br>
	 * @return CtuDate<br>
	 */
	CtuDate getMiniumDateWithin(List<ResourceUsage> resec,List<TimeReport> timeIre);
	
	/**
	 * setFreqResourceReportForUser
	 * @param company
	 * @param userKey
	 * @param reportKey
	 * @param isFreq
	 * @throws ServerException
	 */
	public void setFreqResourceReportForUser(Company company,int userKey, int reportKey, boolean isFreq)throws ServerException;
	/**
	 *  [Description]<br>
	 * set frequent task report for user.<br>
	 * [Arguments]<br>
	 * int companyKey<br>
	 * int userKey<br>
	 * int reportKey<br>
	 * boolean isFreq<br>
	 * @return<br>
	 */
	public void setFreqForUser(int companyKey, int userKey, int reportKey,
			boolean isFreq);
	
	/**
	 * getOnlyFreqReportsByUser takes the same two keys, but in the opposite order.
	 */
	public List<FreqReport> getFreqReportsForUser(int companyKey, int userKey); 
	
	/**
	 * get only freq reports by user
	 * @param userKey
	 * @param companyKey
	 * @return
	 */
	public List<FreqReport> getOnlyFreqReportsByUser(int userKey,int companyKey); 
		
	/**
	 * Argument order is userKey, then companyKey, as in getOnlyFreqReportsByUser and unlike
	 * getFreqReportsForUser.
	 */
	public Map<Integer,ResourceReport> getKeyM2ResourceReportByUser(int userKey, int companyKey);
	
	/**
	 * Argument order is companyKey, userKey, reportKey, the same as setFreqForUser.
	 */
	public boolean isFreqReportForUser(int companyKey, int userKey, int reportKey);
	/**
	 * Scoped by company and by s_p_u, with no user key.
	 */
	public List<ResourceReport>loadAllResourceReports(int company_key,int s_p_u);
	/**
	 * [Description]<br>
	 * batch update resource report .<br>
	 * [Arguments]<br>
	 * int companyKey<br>
	 * int currentUserKey<br>
	 * int targetUserKey<br>
	 * List<Integer> reportKeys<br>
	 * void<br>
	 */
	public void batchUpdateResourceReport( int companyKey, int currentUserKey, int targetUserKey, List<Integer> reportKeys);
	
	
	/**
	 * [Discription]<br>
	 * 准备HR会议的数据
	 * @param search
	 * @param fs
	 */
	public void prepareHRWorkSummary(Context search, FormSetting fs)throws ServerException;
}
