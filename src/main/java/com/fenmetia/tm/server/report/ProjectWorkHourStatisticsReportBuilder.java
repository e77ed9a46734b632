/*
 * Builds the project work-hour statistics report and its bar chart, in a summary form over several
 * projects and a detail form over one project. The constructor turns the submitted form settings
 * into a ReportQuery, which fixes the begin and end dates once. Each build method then loads
 * resource usages and time reports for that range through ResourceReportIF, gathers the user
 * briefs and work-month calculators they refer to, and hands everything to
 * ProjectWorkHourStatisticsReport or to the chart helpers. Only the two report builders record the
 * effective date range that getReportBeginDate and getReportEndDate expose.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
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

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * preConstruction makes Spring inject the autowired fields before the constructor body runs. The
 * constructor needs this, because creating the ReportQuery already calls resourceReportIF to
 * compute the dates.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ProjectWorkHourStatisticsReportBuilder {

    @Autowired
    private ResourceReportIF resourceReportIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF;

    private Company company;

    private ReportQuery query;

    private CtuResourceBundle rb;

    /**
     * Cached from the company at construction and passed to every lookup on the service
     * interfaces.
     */
    private int companyKey;

    /**
     * Both calculated dates stay null until buildSummaryReport or buildDetailReport has run; the
     * chart builders never set them.
     */
    private CtuDate calculatedReportBeginDate;

    private CtuDate calculatedReportEndDate;

    public ProjectWorkHourStatisticsReportBuilder(Company company, FormSetting fs,
                                                  CtuResourceBundle rb) {
        this.company = company;
        this.rb = rb;
        this.companyKey = company.getCompanyKey();
        // A ParseException while reading the date range becomes an unchecked
        // IllegalArgumentException, so a bad form fails at construction, not at build time.
        try {
            this.query = new ReportQuery(fs);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Summary form: covers every project listed in the comma-separated query_scope setting and
     * gives one work-month calculator per project key.
     */
    public ProjectWorkHourStatisticsReport buildSummaryReport() throws ServerException {
        // Any exception, checked or runtime, is rethrown as a ServerException with the same
        // message, whichever loading step failed.
        try {
            SummaryReportData data = createSummaryReportData(query);
            // Must follow data loading: for the whole-duration range the dates come from the
            // loaded usages and reports themselves.
            calculateReportDate(data.getUsages(), data.getReports());
            return new ProjectWorkHourStatisticsReport(data.getUsages(), data.getReports(),
                    data.getProjKeyToCalculator(),
                    data.getUserKeyToUserBrief(),
                    data.getProjBases(), company.getWorkhoursPerDay(),
                    query.getTimeType(), rb);
        }
        catch (Exception e) {
            throw new ServerException("Error occurs while building Project Work Hour Statistics Report", e);
        }
    }

    /**
     * Detail form: covers the single project in proj_obj_key and passes one calculator, the
     * project's top-level work packages and the active and top work-package key map.
     */
    public ProjectWorkHourStatisticsReport buildDetailReport() throws ServerException {
        try {
            DetailReportData data = createDetailReportData(query);
            calculateReportDate(data.getUsages(), data.getReports());
            return new ProjectWorkHourStatisticsReport(data.getUsages(), data.getReports(),
                    data.getCalculator(), query.getTimeType(),
                    data.getUserKeyToUserBrief(), data.getWorkpackages(),
                    data.getActiveAndTopWorkPackagesKey(), rb, company.getWorkhoursPerDay());
        }
        catch (Exception e) {
            throw new ServerException("Error occurs while building Project Work Hour Statistics Report", e);
        }
    }

    /**
     * Unlike the report builders, the chart builders let a ServerException pass straight through
     * and leave the calculated report dates untouched.
     */
    public ResourceChart buildSummaryChart() throws ServerException {
        SummaryReportData data = createSummaryReportData(query);
        List chartDataList = resourceReportIF.makeProjectTimeReportDisplayChartDataList(
                company.getWorkhoursPerDay(),
                data.getProjKeyToCalculator(),
                query.getTimeType(), data.getUsages(),
                data.getReports(),
                data.getUserBriefs(),
                query.isDisplayCost(), rb);
        ResourceChart chart = resourceReportIF.getProjectTimeReportResourceBarChart(rb, chartDataList, query.isDisplayCost(), query.getChartUnit());
        return chart;
    }

    /**
     * Same chart path as the summary chart, but the data is loaded only for the proj_obj_key
     * project.
     */
    public ResourceChart buildDetailChart() throws ServerException {
        DetailReportData data = createDetailReportData(query);
        List chartDataList = resourceReportIF.makeProjectTimeReportDisplayChartDataList(
                company.getWorkhoursPerDay(),
                data.getProjKeyToCalculator(),
                query.getTimeType(), data.getUsages(),
                data.getReports(),
                data.getUserBriefs(),
                query.isDisplayCost(), rb);
        ResourceChart chart = resourceReportIF.getProjectTimeReportResourceBarChart(rb, chartDataList, query.isDisplayCost(), query.getChartUnit());
        return chart;
    }

    public CtuDate getReportBeginDate() {
        return calculatedReportBeginDate;
    }

    public CtuDate getReportEndDate() {
        return calculatedReportEndDate;
    }

    /**
     * Starts from the query's own range. When range_type is "all" it takes the earliest and latest
     * dates found in the loaded data instead. Loading itself still used the query's begin and end.
     */
    private void calculateReportDate(List<ResourceUsage> usages, List<TimeReport> reports) {
        calculatedReportBeginDate = query.getBeginDate();
        calculatedReportEndDate = query.getEndDate();
        if (query.isWholeDuration()) {
            calculatedReportBeginDate = resourceReportIF.getMiniumDateWithin(usages, reports);
            calculatedReportEndDate = resourceReportIF.getMaxiumDateWithin(usages, reports);
        }
    }

    /**
     * query_scope goes to the loaders unchanged. Project bases are fetched only for the tokens
     * that parse as integers, so "12,abc,30" loads bases for 12 and 30 alone.
     */
    private SummaryReportData createSummaryReportData(ReportQuery query) throws ServerException {
        List usages = loadResourceUsages(query, query.getProjObjKeyStrings());
        List reports = loadTimeReports(query, query.getProjObjKeyStrings());
        Map userKeyToUserBrief = loadUserBriefs(usages, reports);
        List projBases = loadProjectBases(query);
        Map projKeyToCalculator = loadWorkMonthCalculators(usages, reports);
        SummaryReportData data = new SummaryReportData(projBases, usages,
                reports, projKeyToCalculator, userKeyToUserBrief);
        return data;
    }

    private DetailReportData createDetailReportData(ReportQuery query) throws ServerException {
        // proj_obj_key falls back to 0 when absent. It is turned into a one-key string so the same
        // multi-key loaders serve the detail case.
        int projObjKey = query.getProjObjKey();
        List usages = loadResourceUsages(query, String.valueOf(projObjKey));
        List reports = loadTimeReports(query, String.valueOf(projObjKey));
        Map userKeyToUserBrief = loadUserBriefs(usages, reports);
        Map projKeyToCalculator = loadWorkMonthCalculators(usages, reports);
        Project project = projectIF.getProject(company, query.getProjObjKey());
        // The work-package key map and the work-package list both come from the project's tree.
        // That is why the full Project is fetched here and is not fetched in the summary path.
        HashMap activeAndTopWorkPackagesKeyMap = loadWorkPackagesKeyMap(project, usages, reports);
        List workpackages = loadWorkPackages(project);
        DetailReportData data = new DetailReportData(usages, reports,
                projKeyToCalculator, userKeyToUserBrief,
                activeAndTopWorkPackagesKeyMap,
                workpackages);
        return data;
    }

    private Map<Integer, UserBrief> loadUserBriefs(List<ResourceUsage> usages,
                                                   List<TimeReport> reports) throws ServerException {
        // Keys go into a set as strings, so a user who appears in both usages and reports is
        // requested only once. For a usage the resource root key is taken as the user key.
        Set userKeys = new HashSet();
        for (ResourceUsage usage : usages) {
            userKeys.add(String.valueOf(usage.getResRootKey()));
        }
        for (TimeReport report : reports) {
            userKeys.add(String.valueOf(report.getUserKey()));
        }
        List userBriefs = userIF.getUserBriefListByUserKeyList(companyKey,
                new ArrayList(userKeys)
        );
        // Keyed by each brief's own user key. A requested key with no brief in the returned list
        // has no entry.
        Map userKeyTouserBrief = new HashMap();
        for (UserBrief ub : (List<UserBrief>) userBriefs) {
            userKeyTouserBrief.put(ub.getUserKey(), ub);
        }
        return userKeyTouserBrief;
    }

    private Map<Integer, WorkMonthCalculator> loadWorkMonthCalculators(List<ResourceUsage> usages,
                                                                       List<TimeReport> reports) throws ServerException {
        return resourceReportIF.getWorkMonthCalculators(usages, reports);
    }

    private List<TimeReport> loadTimeReports(ReportQuery query, String projectKeyStrings) throws ServerException {
        return resourceReportIF.getTimeReportForProjectTimeReportByProjObjKeys(projectKeyStrings,
                companyKey, query.getBeginDate(),
                query.getEndDate());
    }

    private List<ResourceUsage> loadResourceUsages(ReportQuery query, String projectKeeyStrings) throws ServerException {
        return resourceReportIF.getResUsageForProjectTimeReportByProjObjKeys(projectKeeyStrings,
                companyKey, query.getBeginDate(),
                query.getEndDate());
    }

    private List<ProjectBase> loadProjectBases(ReportQuery query) throws ServerException {
        List projectBases = new ArrayList();
        // Project bases follow the order of query_scope. A key listed twice produces two entries,
        // since the list is not deduplicated.
        for (Integer key : query.getProjObjKeys()) {
            ProjectBase projectBase = projectIF.getProjectBase(companyKey, key);
            projectBases.add(projectBase);
        }
        return projectBases;
    }

    private List<WorkPackage> loadWorkPackages(Project project) {
        List workPackages = new ArrayList();
        // Only nodes whose parent key is 0 are kept, that is, the top-level nodes. Each kept
        // node's value is cast to WorkPackage, so any other value type throws ClassCastException.
        List treeNodeList = project.getTreeRoot().getAllChildren(0);
        for (TreeNode treeNode : (List<TreeNode>) treeNodeList) {
            if (treeNode.getParentNodeKey() == 0) {
                workPackages.add((WorkPackage) treeNode.getValue());
            }
        }
        return workPackages;
    }

    private HashMap<Integer, Integer> loadWorkPackagesKeyMap(Project project, List<ResourceUsage> usages,
                                                             List<TimeReport> reports) throws ServerException {
        return resourceReportIF.getActiveAndTopWorkPackageKeyMap(companyKey, project.getTreeRoot(),
                usages, reports);
    }

    /**
     * A non-static inner class, so it can reach the outer resourceReportIF and rb; this is why it
     * can only be created through a builder instance.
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
            // Returns 0 when the form has no proj_obj_key.
            return fs.getInt("proj_obj_key", 0);
        }

        String getProjObjKeyStrings() {
            return fs.getValue("query_scope");
        }

        List<Integer> getProjObjKeys() {
            List<Integer> projObjKey = new ArrayList();
            String projKeysStr = getProjObjKeyStrings();
            // Tokens that Integer.parseInt rejects are dropped silently, so "5,x,7" yields [5, 7].
            for (String key : CtuUtil.makeTokens(projKeysStr, ",")) {
                try {
                    projObjKey.add(Integer.parseInt(key));
                }
                catch (NumberFormatException e) {
                    // skip keys that are not numbers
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

        /**
         * Defaults to "hour" when time_type is absent. The isByMan checks below read the raw value
         * with no default.
         */
        String getTimeType() {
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
            return fs.getValue("range_type").equals("all");
        }

        /**
         * A substring test: any spend_type containing "money" switches the chart to cost.
         */
        boolean isDisplayCost() {
            return fs.getValue("spend_type").indexOf("money") != -1;
        }

        /**
         * Cost takes precedence over time type, so a cost chart is labelled "NTD" whatever the
         * time type. Otherwise the label comes from the resource bundle, and an unmatched time
         * type gives an empty unit.
         */
        String getChartUnit() {
            if (isDisplayCost()) {
                return "NTD";
            }
            if (isByManHour()) {
                return rb.getString("wm.label.multi_proj_report_person_hour");
            }
            if (isByManDay()) {
                return rb.getString("wm.label.multi_proj_report_person_day");
            }
            if (isByManMonth()) {
                return rb.getString("wm.label.multi_proj_report_person_month");
            }
            return "";
        }

        /**
         * begin and end are created empty and filled in place by the service from the form's range
         * settings, so they must exist before that call.
         */
        private void computeReportDate() throws ParseException {
            begin = new CtuDate();
            end = new CtuDate();
            resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, begin, end);
        }
    }

    /**
     * Plain holder for one summary load. It keeps the references it is given, and the summary
     * report and chart read them from here.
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
         * Builds a new list on every call, in whatever order the map iterates its values.
         */
        List<UserBrief> getUserBriefs() {
            return new ArrayList(userKeyToUserBrief.values());
        }
    }

    /**
     * Plain holder for one detail load: the same kinds of data as the summary, plus the project's
     * work packages and the active and top work-package key map.
     */
    private class DetailReportData {

        private List<ResourceUsage> usages;

        private List<TimeReport> reports;

        private Map<Integer, UserBrief> userKeyToUserBrief;

        private Map<Integer, WorkMonthCalculator> projKeyToCalculator;

        private HashMap<Integer, Integer> activeAndTopWorkPackagesKey;

        private List<WorkPackage> workpackages;

        public DetailReportData(List<ResourceUsage> usages,
                                List<TimeReport> reports,
                                Map<Integer, WorkMonthCalculator> projKeyToCalculator,
                                Map<Integer, UserBrief> userKeyToUserBrief,
                                HashMap<Integer, Integer> activeAndTopWorkPackagesKey,
                                List<WorkPackage> workpackages) {
            this.usages = usages;
            this.reports = reports;
            this.projKeyToCalculator = projKeyToCalculator;
            this.userKeyToUserBrief = userKeyToUserBrief;
            this.activeAndTopWorkPackagesKey = activeAndTopWorkPackagesKey;
            this.workpackages = workpackages;
        }

        List<ResourceUsage> getUsages() {
            return usages;
        }

        List<TimeReport> getReports() {
            return reports;
        }

        /**
         * Returns null when no calculator was loaded, otherwise the first value the map's
         * iteration yields. The detail report receives this single calculator, not the map.
         */
        WorkMonthCalculator getCalculator() {
            if (projKeyToCalculator.isEmpty()) {
                return null;
            }
            else {
                return projKeyToCalculator.values().iterator().next();
            }
        }

        Map<Integer, UserBrief> getUserKeyToUserBrief() {
            return userKeyToUserBrief;
        }

        List<UserBrief> getUserBriefs() {
            return new ArrayList(userKeyToUserBrief.values());
        }

        HashMap<Integer, Integer> getActiveAndTopWorkPackagesKey() {
            return activeAndTopWorkPackagesKey;
        }

        List<WorkPackage> getWorkpackages() {
            return workpackages;
        }

        /**
         * The detail chart uses the whole map, whereas the detail report uses getCalculator.
         */
        Map<Integer, WorkMonthCalculator> getProjKeyToCalculator() {
            return projKeyToCalculator;
        }
    }
}
