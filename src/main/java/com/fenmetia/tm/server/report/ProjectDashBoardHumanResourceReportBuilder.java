/*
 * Builds a per-project work-hour statistics report and a resource bar chart from the form settings
 * of one request, scoped to one company. The constructor turns the form into a query whose begin
 * and end dates are fixed once, and every build method then loads usages, time reports, user
 * briefs, project bases and work-month calculators through the injected services into one data
 * holder. The report methods also record the effective report dates, which the two date getters
 * expose afterwards. The member-scoped overloads keep the loaded data but narrow the set of users
 * handed on to the report or chart.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * preConstruction makes Spring inject the services before the constructor body runs, which the
 * query built in the constructor depends on, since it asks resourceReportIF for its dates.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ProjectDashBoardHumanResourceReportBuilder {
    private final Logger _cat = LoggerFactory.getLogger(getClass());
    @Autowired private ProjectIF projectIF;
    @Autowired private ResourceReportIF resourceReportIF;
    @Autowired private UserIF userIF;

    /**
     * The company supplies the key for every service call and the work hours per day used in
     * reports and charts.
     */
    private Company company;
    /**
     * Built once in the constructor, so every build on this instance uses the same form settings
     * and dates.
     */
    private ReportQuery query;
    private CtuResourceBundle rb;
    private int companyKey;

    /**
     * Both dates stay null until a buildReport overload runs; the buildChart methods do not set
     * them.
     */
    private CtuDate calculatedReportBeginDate;
    private CtuDate calculatedReportEndDate;

    /**
     * The form is parsed here, so a bad date range fails at construction, with the ParseException
     * wrapped in an IllegalArgumentException.
     */
    public ProjectDashBoardHumanResourceReportBuilder(Company company, FormSetting fs, CtuResourceBundle rb) {
        this.company = company;
        this.rb = rb;
        this.companyKey = company.getCompanyKey();      
        try {
            this.query = new ReportQuery(fs);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Loads all data again on each call, then sets the report dates before building, so
     * getReportBeginDate and getReportEndDate are only meaningful after this returns. Any failure,
     * checked or not, comes out as a ServerException.
     */
    public ProjectWorkHourStatisticsReport buildReport() throws ServerException {
        try {
            SummaryReportData data = createReportData(query);
            calculateReportDate(data.getUsages(), data.getReports());
            return new ProjectWorkHourStatisticsReport(data.getUsages(),
                                                       data.getReports(),
                                                       data.getProjKeyToCalculator(),
                                                       data.getUserKeyToUserBrief(),
                                                       data.getProjBases(),
                                                       company.getWorkhoursPerDay(),
                                                       query.getTimeType(), rb);
        }
        catch(Exception e) {
            throw new ServerException("Error occurs while building Project Work Hour Statistics Report", e);
        }
    }

    /**
     * Same as buildReport, but only users named in the comma-separated key list reach the report,
     * while usages and time reports are passed on unfiltered.
     */
    public ProjectWorkHourStatisticsReport buildReport(String queryScopeMember) throws ServerException {
    	try {
            SummaryReportData data = createReportData(query);
            calculateReportDate(data.getUsages(), data.getReports());
//No need to mess with the data right now, just eliminate the out of scope users
            String[] userNNStr = null;
            Map<Integer, UserBrief> userKeyToUserBriefChoosen = new HashMap<Integer, UserBrief>();
            
            Map<Integer, UserBrief> userKeyToUserBriefOriginal = data.getUserKeyToUserBrief();
			// When the scope is null or blank, the chosen map stays empty and the report gets no
			// user briefs.
			if(queryScopeMember != null && !(queryScopeMember.trim().length() == 0)) {
				userNNStr = queryScopeMember.split(",");
	            	for(String findTarget : userNNStr) {
	            		// A non-numeric token such as "4,x" throws NumberFormatException, which
	            		// the catch below wraps in a ServerException. Keys not among the loaded
	            		// users are skipped, and a repeated key just overwrites the same map
	            		// entry.
	            		Integer findTargetInteger = Integer.valueOf(findTarget);
	            		if(userKeyToUserBriefOriginal.containsKey(findTargetInteger)) {
	            			userKeyToUserBriefChoosen.put(findTargetInteger, userKeyToUserBriefOriginal.get(findTargetInteger));
	            		}
	            	}
			}
    		return new ProjectWorkHourStatisticsReport(data.getUsages(),
                    data.getReports(),
                    data.getProjKeyToCalculator(),
                    userKeyToUserBriefChoosen,
                    data.getProjBases(),
                    company.getWorkhoursPerDay(),
                    query.getTimeType(), rb);
		}
		catch(Exception e) {
		    throw new ServerException("Error occurs while building Project Work Hour Statistics Report", e);
		}    	
    }
    

    /**
     * Loads the data, builds the chart rows through the report service, then turns them into a bar
     * chart whose unit label comes from the query. Unlike buildReport, it does not record report
     * dates.
     */
    public ResourceChart buildChart() throws ServerException {
        SummaryReportData data = createReportData(query);
        List chartDataList = resourceReportIF
            .makeProjectTimeReportDisplayChartDataList(company.getWorkhoursPerDay(),
                                                       data.getProjKeyToCalculator(),
                                                       query.getTimeType(),
                                                       data.getUsages(),
                                                       data.getReports(),
                                                       data.getUserBriefs(),
                                                       query.isDisplayCost(),
                                                       rb);
        ResourceChart chart = resourceReportIF
            .getProjectTimeReportResourceBarChart(rb, chartDataList, query.isDisplayCost(),query.getChartUnit());
        return chart;
    }
    
    /**
     * Narrows the chart to the users whose keys appear in the comma-separated list, passing the
     * query's display item on to the chart rows.
     */
    public ResourceChart buildChart(String queryScopeMember) throws ServerException {
        SummaryReportData data = createReportData(query);
        
        List<UserBrief> userBriefListQueryScopeMembers = new ArrayList<>();
        List<UserBrief> userBriefListDefault = data.getUserBriefs();
        String queryScopeMembers[] = null; 
        // An empty string leaves the member list empty, so the chart rows are built for no user
        // briefs.
        if(queryScopeMember.length() != 0) {
        	queryScopeMembers = queryScopeMember.split(",");
        	for(UserBrief userBrief : userBriefListDefault) {
        		for(String memberID : queryScopeMembers) {
        			// For scope "3,8" and loaded users 3, 5 and 8, users 3 and 8 are kept, in the
        			// order of the loaded brief list. A non-numeric token throws
        			// NumberFormatException out of this method.
        			if(userBrief.getUserKey() == Integer.valueOf(memberID)) {
        				userBriefListQueryScopeMembers.add(userBrief);
        			}
        		}
        	}
        }
        
        List chartDataList = resourceReportIF
                .makeProjectTimeReportDisplayChartDataList(company.getWorkhoursPerDay(),
                                                           data.getProjKeyToCalculator(),
                                                           query.getTimeType(),
                                                           data.getUsages(),
                                                           data.getReports(),
                                                           userBriefListQueryScopeMembers,
                                                           query.isDisplayCost(),
                                                           rb,
                                                          query.getDisplayItem());
            ResourceChart chart = resourceReportIF
                .getProjectTimeReportResourceBarChart(rb, chartDataList, query.isDisplayCost(),query.getChartUnit());
            
        return chart;
    }

    public CtuDate getReportBeginDate() {
        return calculatedReportBeginDate;
    }

    public CtuDate getReportEndDate() {
        return calculatedReportEndDate;
    }


    /**
     * Calculate the report date for the report. The rule is that if term range type is "whole duration" , the reportBeginDate
     * will be set as the mini room start date of all resource involved in the report.And the reportEndDate will be set as the
     * max room end date of all resource involved in the report. When the term range type is not "whole duration", the report
     * date will be the date passing from client.
     * @param usages
     * @param reports
     */
    private void calculateReportDate(List<ResourceUsage> usages, List<TimeReport> reports) {
        calculatedReportBeginDate = query.getBeginDate();
        calculatedReportEndDate = query.getEndDate();
        // For a whole-duration range, the span is taken from the loaded data itself, overriding
        // the dates the query computed.
        if(query.isWholeDuration()) {
            calculatedReportBeginDate = resourceReportIF.getMiniumDateWithin(usages, reports);
            calculatedReportEndDate = resourceReportIF.getMaxiumDateWithin(usages, reports);
        }
    }

    /**
     * Usages and reports must load first, since the user briefs and work-month calculators are
     * derived from them. Both are fetched by the query's project scope string and its begin and
     * end dates.
     */
    private SummaryReportData createReportData(ReportQuery query) throws ServerException {
        List<ResourceUsage> usages = loadResourceUsages(query,query.getProjObjKeyStrings());
        List<TimeReport> reports = loadTimeReports(query,query.getProjObjKeyStrings());
        Map<Integer, UserBrief> userKeyToUserBrief = loadUserBriefs(usages, reports);
        List<ProjectBase> projBases = loadProjectBases(query);
        Map<Integer, WorkMonthCalculator> projKeyToCalculator = loadWorkMonthCalculators(usages, reports);
        return new SummaryReportData(projBases, usages, reports, projKeyToCalculator, userKeyToUserBrief);
    }

    /**
     * 
     * @param usages
     * @param reports
     * @return map from userKey to usserBrief
     * @throws ServerException
     */
    private Map<Integer, UserBrief> loadUserBriefs(List<ResourceUsage> usages, List<TimeReport> reports) throws ServerException {
        // Keys are collected as strings in a set, so a user appearing in many usages or reports is
        // looked up once; resource root keys of usages count as user keys here.
        Set<String> userKeys = new HashSet<String>();
        for(ResourceUsage usage:usages) {
            userKeys.add(String.valueOf(usage.getResRootKey()));
        }
        for(TimeReport report:reports) {
            userKeys.add(String.valueOf(report.getUserKey()));
        }
        // A key the user service returns no brief for simply has no entry in the map.
        List<UserBrief> userBriefs = userIF.getUserBriefListByUserKeyList(companyKey, new ArrayList<String>(userKeys)); 
        Map<Integer, UserBrief> userKeyTouserBrief = new HashMap<Integer, UserBrief>();
        // Re-keys the briefs by integer user key so callers can look them up directly; a repeated
        // key would keep the last brief.
        for(UserBrief ub : userBriefs) {
            userKeyTouserBrief.put(ub.getUserKey(), ub);
        }
        return userKeyTouserBrief;
    }
    
    private Map<Integer, WorkMonthCalculator> loadWorkMonthCalculators(List<ResourceUsage> usages, List<TimeReport> reports) throws ServerException {
        return resourceReportIF.getWorkMonthCalculators(usages, reports);
    }

    private List<TimeReport> loadTimeReports(ReportQuery query, String projectKeyStrings) throws ServerException {
        // The project keys go to the service as the raw comma-separated scope string from the
        // form.
        return resourceReportIF.getTimeReportForProjectTimeReportByProjObjKeys(projectKeyStrings, companyKey, query.getBeginDate(), query.getEndDate());
    }

    private List<ResourceUsage> loadResourceUsages(ReportQuery query,String projectKeeyStrings) throws ServerException {
        return resourceReportIF.getResUsageForProjectTimeReportByProjObjKeys(projectKeeyStrings, companyKey, query.getBeginDate(), query.getEndDate());
    }

    /**
     * Issues one getProjectBase call per parsed project key, keeping the key order of the scope
     * string.
     */
    private List<ProjectBase> loadProjectBases(ReportQuery query) throws ServerException {
        List<ProjectBase> projectBases = new ArrayList<ProjectBase>();
        for(Integer key : query.getProjObjKeys()) {
            ProjectBase projectBase = projectIF.getProjectBase(companyKey, key);
            projectBases.add(projectBase);
        }
        return projectBases;
    }

    /**
     * Holds one load of report data so that a single build passes a consistent set of lists and
     * maps to the report or chart.
     */
    private class SummaryReportData {
        private List<ProjectBase> projBases;
        private List<ResourceUsage> usages;
        private List<TimeReport> reports;
        private Map<Integer, WorkMonthCalculator> projKeyToCalculator;
        private Map<Integer, UserBrief> userKeyToUserBrief;


        SummaryReportData(List<ProjectBase> projBases,
                          List<ResourceUsage> usages,
                          List<TimeReport> reports,
                          Map<Integer, WorkMonthCalculator> projKeyToCalculator,
                          Map<Integer, UserBrief> userKeyToUserBrief) {
            this.projBases = projBases;
            this.usages = usages;
            this.reports = reports;
            this.projKeyToCalculator = projKeyToCalculator;
            this.userKeyToUserBrief = userKeyToUserBrief;
        }

        List<ProjectBase> getProjBases() {
            return projBases;
        }

        List<ResourceUsage> getUsages() {
            return usages;
        }

        List<TimeReport> getReports() {
            return reports;
        }

        Map<Integer, WorkMonthCalculator> getProjKeyToCalculator() {
            return projKeyToCalculator;
        }
        
        Map<Integer, UserBrief> getUserKeyToUserBrief() {
        	return userKeyToUserBrief;
        }
        /**
         * Returns a new list on each call, in the map's iteration order, so callers may modify it
         * without touching the map.
         */
        List<UserBrief> getUserBriefs() {
            return new ArrayList<UserBrief>(userKeyToUserBrief.values());
        }
    }

    /**
     * Non-static so it can call the outer builder's resourceReportIF and resource bundle. Dates
     * are computed once at construction; the other getters read the form on each call.
     */
    private class ReportQuery {
        private FormSetting fs;
        private CtuDate begin;
        private CtuDate end;

        private ReportQuery(FormSetting fs) throws ParseException {
            this.fs = fs;
            computeReportDate();
        }
        int getProjObjKey() {
            return fs.getInt("proj_obj_key", 0);
        }

        String getProjObjKeyStrings() {
            return fs.getValue("query_scope");
        }
        
        List<String> getSelectedUserBriefInSingleProj() { 
        	return CtuUtil.makeTokens(fs.getValue("query_scope_member"), ",");
        }
        
        String getDisplayItem() {
        	return fs.getValue("display_item");
        }
     
        /**
         * Tokens that are not integers are skipped, so "12,abc,15" yields [12, 15] and an empty
         * scope yields an empty list.
         */
        List<Integer> getProjObjKeys() {
            List<Integer> projObjKey = new ArrayList<Integer>();   
            String projKeysStr = getProjObjKeyStrings();     
            for(String key : CtuUtil.makeTokens(projKeysStr, ",")) {
                try {
                    projObjKey.add(Integer.valueOf(Integer.parseInt(key)));
                } catch (NumberFormatException e) {
                    //pass to next
                }
            }

            return projObjKey;
        }

        CtuDate getBeginDate() {
            return begin;
        }

        CtuDate getEndDate() {
            return end;
        }

        String getTimeType() {
            // Falls back to "hour" when the form has no time type.
            return fs.getValue("time_type", "hour");
        }

        boolean isByManHour() {
            return fs.getValue("time_type").equals("hour");
        }

        boolean isByManDay() {
            return fs.getValue("time_type").equals("day");
        }

        boolean isByManMonth() {
            return fs.getValue("time_type").equals("month");
        }

        boolean isWholeDuration() {
            // A range type of exactly "all" means the report span is taken from the loaded data
            // instead of the form dates.
            return fs.getValue("range_type").equals("all");
        }
        boolean isDisplayCost() {
            // A substring match, so any spend type containing "money" counts as cost display.
            return fs.getValue("spend_type").contains("money");
        }


        String getChartUnit() {
            // Cost display takes precedence over the time type, so a cost chart is labelled in
            // currency whatever time_type says; other units come from the resource bundle, and an
            // unknown time type gives an empty label.
            if(isDisplayCost()) {
                return "NTD";
            }
            else if(isByManHour()) {
                return rb.getString("wm.label.multi_proj_report_person_hour");
            }
            else if(isByManDay()) {
                return rb.getString("wm.label.multi_proj_report_person_day");
            }
            else if(isByManMonth()) {
                return rb.getString("wm.label.multi_proj_report_person_month");
            }
            else {
                return "";
            }
        }
        
        private void computeReportDate() throws ParseException {
            // Fresh date objects are handed to the service together with the form, and this query
            // keeps those same objects as its begin and end dates.
            begin = new CtuDate();
            end = new CtuDate();
            resourceReportIF
                .setBeginAndEndDateFromDateRangeType(fs, begin, end);

        }
    }

}
