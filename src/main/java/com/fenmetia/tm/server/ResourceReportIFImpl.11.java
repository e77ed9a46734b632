package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {
	private final Logger log = LoggerFactory.getLogger(getClass());
	@Autowired
	private ResourceDaoIF resourceDao;
	@Autowired
	private TaskReportDaoIF taskReportDao;
	@Autowired
	private GenKey genKey;

	@Autowired
	private NotifierIF notifierIF;
	
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private UserIF userIF = null;
	
	@Autowired
	private ResourceReportIF resourceReportIF;
	
	@Autowired
	private VirtualSession session;

	@Autowired
	private SharedReportIF sharedReportIF;

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_8;
	
	@Override
	public Map<Integer, ResourceReport> getKeyM2ResourceReportByUser(int companyKey,
			int userKey) {

	    // The map keeps the order the DAO returns; if a report key repeats, the later report
	    // replaces the earlier one but keeps the first one's position.
	    HashMap<Integer,  ResourceReport> ret =	new LinkedHashMap<Integer, ResourceReport>();	
		List<ResourceReport> ls = resourceDao.loadResourceReportsByUser(companyKey,userKey);
		for (ResourceReport u : ls) {
			ret.put(u.getReportKey(), u);
		}
		return ret;
	}

	@Override
	public boolean isFreqReportForUser(int companyKey,
			int userKey, int reportKey) {
		boolean ret = false;
		try {
			Object tmp = taskReportDao.loadResourceFreqReport(companyKey, userKey, reportKey);
			ret = (tmp != null); 
		} catch (RuntimeException fe) {
			ret = false;
		}
		return ret;
	}      
	
	private CtuDate getExtremeDateWithin(List<ResourceUsage> usages, List<TimeReport> reports, boolean isMaxium) {
		// Seeds make any real value win the first comparison: 0 for the maximum, Integer.MAX_VALUE
		// for the minimum.
		int extremeDate = isMaxium ? 0 : Integer.MAX_VALUE;
		for(ResourceUsage usage : usages) {
			if(isMaxium ? extremeDate < usage.getBookedOn() : extremeDate > usage.getBookedOn()) {
				extremeDate = usage.getBookedOn();
			}
		}
 		for(TimeReport report : reports) {
			if(isMaxium ? extremeDate < report.getReportDay() : extremeDate > report.getReportDay()) {
				extremeDate = report.getReportDay();
			}
 		}	
 		// With both lists empty, the minimum search would otherwise return Integer.MAX_VALUE, so
 		// both modes fall back to 0. For example, booked days 5 and 3 with report day 7 give 7 as
 		// the maximum and 3 as the minimum.
 		if(usages.size() == 0 && reports.size() == 0) {
 			extremeDate = 0;
 		}
 		return new CtuDate(extremeDate);
	}
	
	@Override
	public List<ResourceReport> loadAllResourceReports(int companyKey, int userKey) {
		List<ResourceReport> resourceReportList = new ArrayList<ResourceReport>();
		// Report sets are appended in the order 0, 5, 1, 2, 3, 6, so the result follows this order
		// rather than numeric order, and set 4 is not loaded.
		List<ResourceReport> projTasksStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 0);
		List<ResourceReport> projectMilestoneSummary = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 5);
		List<ResourceReport> projectSpecificResourceInvestmentStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 1);
		List<ResourceReport> resourceInvestmentStatisticsByOrganizationAndResource = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 2);
		List<ResourceReport> humanResourcesInvestmentStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 3);
		List<ResourceReport> projectWorkTimeDetailedStatistics = resourceDao.loadResourceReportsByReportSet(companyKey, userKey, 6);

		resourceReportList.addAll(projTasksStatistics);
		resourceReportList.addAll(projectMilestoneSummary);
		resourceReportList.addAll(projectSpecificResourceInvestmentStatistics);
		resourceReportList.addAll(resourceInvestmentStatisticsByOrganizationAndResource);
		resourceReportList.addAll(humanResourcesInvestmentStatistics);
		resourceReportList.addAll(projectWorkTimeDetailedStatistics);
		return resourceReportList;
	}	
	
	@Override
	@Transactional
	public void batchUpdateResourceReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateResourceReport) {
		try {
			// Runs the update through the transaction retry advice
			Object[] joinPointArgs = new Object[4];
			joinPointArgs[0] = Conversions.intObject(companyKey);
			joinPointArgs[1] = Conversions.intObject(userKey);
			joinPointArgs[2] = Conversions.intObject(targetUserKey);
			joinPointArgs[3] = reportKeysForUpdateResourceReport;
			JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// The closure reads its arguments by position: this first, then the four parameters in
			// declaration order, then the join point last. Keep this order in step with
			// joinPointArgs.
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(companyKey);
			closureArgs[2] = Conversions.intObject(userKey);
			closureArgs[3] = Conversions.intObject(targetUserKey);
			closureArgs[4] = reportKeysForUpdateResourceReport;
			closureArgs[5] = point;
			ResourceReportIFImpl$AjcClosure33 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new ResourceReportIFImpl$AjcClosure33(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	
	@Override
	public void prepareHRWorkSummary(Context cont, FormSetting fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = user.getResourceBundle();

		// Get begin and end date from the date range setting
		CtuDate reportBeginDate = new CtuDate();
		CtuDate reportEndDate = new CtuDate();
		// A parse failure is only logged, and the report continues with the dates as they were
		// when constructed.
		try {
			resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
		} catch (ParseException e) {
			log.warn("setBeginAndEndDateFromDateRangeType error", e);

		}
		//get user briefs list
		String chosenUserKeysString = fs.getValue("query_scope");
		// query_scope is a comma-separated list of user keys, and the same string is passed on to
		// the time report query.
		List chosenUserKeys = CtuUtil.makeTokens(chosenUserKeysString, ",");
		List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, chosenUserKeys);

		//get time reports
		List<TimeReport> timeReportsList = resourceReportIF.getTimeReportForHumanResourceReport(chosenUserKeysString, companyKey, reportBeginDate, reportEndDate);

		//put keys with its corresponding task/project bases in hash maps
		HashMap<Integer, TaskBase> taskKeysToTaskBases = new HashMap<Integer, TaskBase>();
		HashMap<Integer, ProjectBase> projKeysToProjBases = new HashMap<Integer, ProjectBase>();

		for (TimeReport timeReport : timeReportsList) {
			// A failed lookup skips the rest of this time report's lookups, so if the task lookup
			// throws, its project is not cached either. The report is built from whatever was
			// cached.
			try {
			int taskObjKey = timeReport.getTaskObjKey();
			if (!taskKeysToTaskBases.containsKey(taskObjKey)) {
				TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
				taskKeysToTaskBases.put(taskObjKey, tb);
			}
			int projObjKey = timeReport.getProjObjKey();
			if (!projKeysToProjBases.containsKey(projObjKey)) {
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
				projKeysToProjBases.put(projObjKey, pb);
			}
			} catch (RuntimeException e) {
				//do nothing
			}
		}
		//report key
		int reportKey = fs.getInt("report_key", -1);
		int sharedReportKey = fs.getInt("shared_report_key", -1);
		ResourceReport resourceReport = null;
		cont.put("reportKey", reportKey);
		// A shared report key takes precedence. The user's own report is used only when report_key
		// is positive and shared_report_key is negative, so a shared key of 0 leaves
		// resourceReport null.
		if (sharedReportKey > 0) {
			resourceReport = getResourceReportBySharedReportKey(company, sharedReportKey);
		} else if (reportKey > 0 && sharedReportKey < 0) {
			resourceReport = resourceReportIF.getResourceReport(company, reportKey, user.getUserKey(), true);
		}

		//generate HumanResourceWorkSummaryReport
		List<TimeCode> timeCodes = resourceIF.getAllTimeCodes(companyKey);
		Map<Integer, TimeCode> timeCodeKeyToTimeCode = new HashMap<Integer, TimeCode>();
		for (TimeCode code : timeCodes) {
			timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
		}
		
		HumanResourceWorkSummaryReport humanResourceWorkSummaryReport
		= new HumanResourceWorkSummaryReport(timeReportsList, projKeysToProjBases, taskKeysToTaskBases,
							timeCodeKeyToTimeCode, userBriefsList, resourceReport, rb, reportBeginDate, reportEndDate);
		cont.put("humanResourceWorkSummaryReport", humanResourceWorkSummaryReport);

		// get holidays List  
		List<String> holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);
		cont.put("holidaysList", holidaysList);
		
		// The day count includes both ends: a range that begins and ends on the same day gives 1
		// column, and a three-day range gives 3.
		int workSummaryDays = humanResourceWorkSummaryReport.getReportBeginDate().daysBetween(humanResourceWorkSummaryReport.getReportEndDate()) + 1;
		
		// The begin date is cloned because addDays changes the date it is called on, and the
		// report's own begin date must stay fixed for the row loop below.
		CtuDate workSummaryDateInTitle = humanResourceWorkSummaryReport.getReportBeginDate().clone();
		JSONArray humanResourceWorkSummaryReportGridColumns = new JSONArray();
		for(int i = 1; i <= workSummaryDays ; i++) {
			JSONObject column = new JSONObject();
			// The weekday label key is getDayOfWeek() + 1, so the resource bundle must hold one
			// label per day under that numbering.
			String headerName = String.format("%d/%d (%s)", workSummaryDateInTitle.getMonth(), workSummaryDateInTitle.getDay(), rb.getString("wm.label.weekday_short." + (workSummaryDateInTitle.getDayOfWeek() + 1)));
			column.put("field", "date" + i);
			column.put("headerName", headerName);
			// bgColor alternates 1, 0, 1, ... across the columns, starting with the first day.
			column.put("bgColor", i % 2);
			String currentDate = String.valueOf(workSummaryDateInTitle.getYYYYMMDD());
			// Holidays are matched as strings, so getHolidaysInYYYYMMDD must produce the same text
			// as String.valueOf(getYYYYMMDD()).
			if(holidaysList.contains(currentDate)) {
				column.put("isHoliday", true);
			}
			humanResourceWorkSummaryReportGridColumns.put(column);
			workSummaryDateInTitle.addDays(1);
		}
		
		Collection<HumanResourceWorkSummaryReport.UserReport> userReports = humanResourceWorkSummaryReport.getUserReportsMap().values();
		JSONArray humanResourceWorkSummaryReportGridData = new JSONArray();
		for(HumanResourceWorkSummaryReport.UserReport userReport : userReports) {
			
			// One grid row per time code report, with a "date<n>" field for each day of the range
			Collection<HumanResourceWorkSummaryReport.TimeCodeReport> timeCodeReports =  userReport.getTimeCodeReportsMap().values();
			for(HumanResourceWorkSummaryReport.TimeCodeReport report : timeCodeReports) {
				// Each row restarts from a fresh clone of the begin date so that its "date<n>"
				// fields line up with the column fields built above.
				CtuDate workSummaryDate = humanResourceWorkSummaryReport.getReportBeginDate().clone();
				JSONObject reportRowData = new JSONObject();
				reportRowData.put("userName", userReport.getUserName());
				reportRowData.put("projName", report.getName());
				reportRowData.put("projId", report.getId());
				reportRowData.put("rtTime", report.getActualRegularTime());
				reportRowData.put("otTime", report.getActualOverTime());
				for(int i = 1 ; i <= workSummaryDays ; i++ ) {
					if(report.containsDayReport(workSummaryDate.getYYYYMMDD())) {
						reportRowData.put("date" + i, report.getDayReport(workSummaryDate.getYYYYMMDD()).getTasks());
					} else {
						// Days with no report get an empty string, so every row has every
						// "date<n>" field.
						reportRowData.put("date" + i, "");
					}
					workSummaryDate.addDays(1);
				}
				humanResourceWorkSummaryReportGridData.put(reportRowData);
			}
			
			// After a user's time code rows comes a total row for that user, with an empty projId.
			JSONObject userTotalReportRowData = new JSONObject();
			HumanResourceWorkSummaryReport.TimeCodeReport userTotalReport = userReport.getTimeCodeTotalReport();
			userTotalReportRowData.put("userName", userReport.getUserName());
			userTotalReportRowData.put("projName", userTotalReport.getName());
			userTotalReportRowData.put("projId", "");
			userTotalReportRowData.put("rtTime", userTotalReport.getActualRegularTime());
			userTotalReportRowData.put("otTime", userTotalReport.getActualOverTime());
			humanResourceWorkSummaryReportGridData.put(userTotalReportRowData);
		}
		
		// The grand total row goes last and puts its name in the userName column.
		JSONObject totalReportRowData = new JSONObject();
		HumanResourceWorkSummaryReport.TimeCodeReport totalReport = humanResourceWorkSummaryReport.getTotalUserReport().getTimeCodeTotalReport();
		totalReportRowData.put("userName", totalReport.getName());
		totalReportRowData.put("projName", "");
		totalReportRowData.put("projId", "");
		totalReportRowData.put("rtTime", totalReport.getActualRegularTime());
		totalReportRowData.put("otTime", totalReport.getActualOverTime());
		humanResourceWorkSummaryReportGridData.put(totalReportRowData);
		
		cont.put("humanResourceWorkSummaryReportGridColumns", humanResourceWorkSummaryReportGridColumns);
		cont.put("humanResourceWorkSummaryReportGridData", humanResourceWorkSummaryReportGridData);
		
		//store report and form setting in session
		String sessionKey = "humanResourceWorkSummaryReport";
		// The report and the form setting are stored in the session only for a WebContext.
		// sessionKey is still placed in the context in every case.
		if (cont instanceof WebContext) {
			session.setAttribute((WebContext)cont, domain.getDomainID(), "humanResourceWorkSummaryReportData", humanResourceWorkSummaryReport);
			session.setAttribute((WebContext)cont, domain.getDomainID(), sessionKey, fs);
		}
		cont.put("sessionKey", sessionKey);
		cont.put("nowDate", new CtuDate(new Date()));
		TMWMUtil.setFormSetting(cont, fs);
	}
	
	private ResourceReport getResourceReportBySharedReportKey(Company company, int sharedReportKey) throws ServerException {
		SharedReport sharedReport = sharedReportIF.getSharedReportByReportKey(company.getCompanyKey(), sharedReportKey);
		if (sharedReport != null) {
			// The shared report is loaded under the key of the user who created it, not the user
			// viewing it.
			return resourceReportIF.getResourceReport(company, sharedReport.getParentObjKey(),
					sharedReport.getCreatedBy(), true);
		} else {
			log.warn("Get Shared Report failed!");
			// Returns null when no shared report exists for the key, and the report is then built
			// without one.
			return null;
		}
		
	}

	// Body of createResourceReport
	static final int createResourceReport_aroundBody0(ResourceReportIFImpl ajc$this, Company company, User user,
			int projObjKey, String reportName, int reportSet, String query, String format, JoinPoint point) {
		int companyKey = company.getCompanyKey();
		int reportKey = 0;
		// The key is generated before the insert, so the caller gets the new report's key without
		// reading it back.
		reportKey = ajc$this.genKey.genKey("task_report_key");
		// The email time, repeat type and the three text fields start as 0, 0 and empty strings
		// until an update sets them.
		ajc$this.resourceDao.createResourceReport(companyKey, user.getUserKey(), projObjKey, reportKey, reportSet,
				reportName, query, format, 0, 0, "", "", "");
		return reportKey;
	}

	// Runs createResourceReport inside the transaction advice
	static final int createResourceReport_aroundBody2(ResourceReportIFImpl impl, Company company, User user, int projObjKey,
			String reportName, int reportSet, String query, String format, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The closure reads these arguments by position: the instance first, the method parameters
		// in order, and the join point last.
		Object[] args = new Object[9];
		args[0] = impl;
		args[1] = company;
		args[2] = user;
		args[3] = Conversions.intObject(projObjKey);
		args[4] = reportName;
		args[5] = Conversions.intObject(reportSet);
		args[6] = query;
		args[7] = format;
		args[8] = point;
		// The transaction advice returns a boxed result, which is unboxed back to the int report
		// key.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ResourceReportIFImpl$AjcClosure1(args), ajc$tjp_0));
	}

	// Body of deleteTaskReport: removes the report and its alarms
	static final void deleteTaskReport_aroundBody4(ResourceReportIFImpl ajc$this, Company company, User user,
			int projObjKey, int reportKey, JoinPoint point) {
		try {
			// The report row is deleted before its alarms. Both alarm calls use type 2 with the
			// report key.
			ajc$this.resourceDao.deleteResourceReport(reportKey, user.getUserKey(), projObjKey);
			ajc$this.notifierIF.deleteAlarmFromDB(2, reportKey);
			// After the database entry is deleted, the alarm is also removed through removeAlarm
			// with 0 as its last argument.
			ajc$this.notifierIF.removeAlarm(2, reportKey, 0);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs deleteTaskReport inside the transaction advice
	static final void deleteTaskReport_aroundBody6(ResourceReportIFImpl impl, Company company, User user, int projObjKey,
			int reportKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The argument order must match what the closure unpacks: the instance, the parameters,
		// then the join point.
		Object[] args = new Object[6];
		args[0] = impl;
		args[1] = company;
		args[2] = user;
		args[3] = Conversions.intObject(projObjKey);
		args[4] = Conversions.intObject(reportKey);
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ResourceReportIFImpl$AjcClosure5(args), ajc$tjp_1);
	}

	// Body of updateResourceReport
	static final void updateResourceReport_aroundBody8(ResourceReportIFImpl ajc$this, Company company, User user,
			int projObjKey, ResourceReport report, String reportName, String query, String format, int emailTime,
			int repeatType, String repeatModifier, String emailTo, String emailList, JoinPoint point) {
		int companyKey = company.getCompanyKey();
		// The report is identified by report.getReportKey(), not by a separate key parameter.
		ajc$this.resourceDao.updateResourceReport(companyKey, user.getUserKey(), report.getReportKey(), reportName,
				query, format, emailTime, repeatType, repeatModifier, emailTo, emailList);
	}

	// Runs updateResourceReport inside the transaction advice
	static final void updateResourceReport_aroundBody10(ResourceReportIFImpl impl, Company company, User user, int projObjKey,
			ResourceReport report, String reportName, String query, String format, int emailTime, int repeatType,
			String repeatModifier, String emailTo, String emailList, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The fourteen slots follow the parameter order exactly, with the instance first and the
		// join point last.
		Object[] args = new Object[14];
		args[0] = impl;
		args[1] = company;
		args[2] = user;
		args[3] = Conversions.intObject(projObjKey);
		args[4] = report;
		args[5] = reportName;
		args[6] = query;
		args[7] = format;
		args[8] = Conversions.intObject(emailTime);
		args[9] = Conversions.intObject(repeatType);
		args[10] = repeatModifier;
		args[11] = emailTo;
		args[12] = emailList;
		args[13] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new ResourceReportIFImpl$AjcClosure9(args), ajc$tjp_2);
	}

}
