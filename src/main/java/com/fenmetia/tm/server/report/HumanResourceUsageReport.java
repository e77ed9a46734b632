/*
 * Builds a human-resource usage report by folding resource usages (reserve time and cost) and time
 * reports (actual time and cost) into per-user reports plus one grand-total report, all filled
 * during construction. The first constructor makes one UserReport per UserBrief, routes each
 * record to its user by key and groups it under project or time-code keys. The second constructor
 * credits every record to a single user and groups it under first-tier work packages taken from
 * the active/top map. Inside a group each record lands in a DayReport keyed by its day, and the
 * row getters sum those days on demand. Whether _activeAndTopWorkPackageKeyMap is null decides,
 * inside UserReport, which of the two groupings runs.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HumanResourceUsageReport {
    private final List<ResourceUsage> resourceUsages;
    private final List<TimeReport> timeReports;

    /**
     * Project and time-code lookups used to name time-code rows; only the multi-user constructor
     * sets them, so they stay null in the single-user mode.
     */
    private Map<Integer, ProjectBase> projKeyToProjBase;
    private Map<Integer, TimeCode> timeCodeKeyToTimeCode;
    private List<UserBrief> userBriefs;
    /**
     * Maps each accepted work-package key to its first-tier work-package key; it is null in the
     * multi-user mode, and that null is what sends UserReport into project/time-code grouping.
     */
    private Map<Integer, Integer> _activeAndTopWorkPackageKeyMap;

    private User user;
    /**
     * Searched linearly by key to name first-tier work-package rows; only the single-user
     * constructor sets it.
     */
    private List<WorkPackage> workPackages;

    private final CtuResourceBundle rb;
    /**
     * Per-user reports keyed by user key; the grand total is kept apart in _totalUserReport, so it
     * never counts toward getRecordsNumber.
     */
    private final HashMap<Integer, UserReport> _UserReportsMap = new HashMap<>();
    /**
     * Receives every record that a user report accepts, so its sums match the sums over all user
     * reports; records skipped for unknown users are left out of it as well.
     */
    private final UserReport _totalUserReport;
    /**
     * Multi-user mode: _activeAndTopWorkPackageKeyMap, user and workPackages stay null, so every
     * record is grouped by project or time code.
     */
    public HumanResourceUsageReport(List<ResourceUsage> resourceUsages, List<TimeReport> timeReports, HashMap<Integer, ProjectBase> projKeyToProjBase, Map<Integer, TimeCode> timeCodeKeyToTimeCode, List<UserBrief> userBriefs, CtuResourceBundle rb) {
        this.resourceUsages = resourceUsages;
        this.timeReports = timeReports;
        this.projKeyToProjBase = projKeyToProjBase;
        this.timeCodeKeyToTimeCode = timeCodeKeyToTimeCode;
        this.userBriefs = userBriefs;
        this.rb = rb;
        String all = rb.getString("wm.label.human_resource_report_total_all");
        // The total report gets key 0, an empty id and the 'total all' label as its name, which
        // UserReport's constructor compares against to choose the labels of its own total rows.
        _totalUserReport = new UserReport(0, all, "");
        // Runs last, because the building steps read rb and the lookup maps from this instance
        // through the inner classes.
        makeReportWithDifferentUsersAndProjects();
    }

    /**
     * Single-user mode: every record is credited to the given user, whatever user key the record
     * itself carries.
     */
    public HumanResourceUsageReport(List<ResourceUsage> resourceUsages, List<TimeReport> timeReports, List<WorkPackage> workPackages, User user, Map<Integer, Integer> activeAndTopWorkPackageKeyMap, CtuResourceBundle rb) {
        this.resourceUsages = resourceUsages;
        this.timeReports = timeReports;
        this.rb = rb;
        this.user = user;
        this.workPackages = workPackages;

        _activeAndTopWorkPackageKeyMap = activeAndTopWorkPackageKeyMap;
        // Adding 0→0 lets records with key 0 pass the containsKey filters; they are grouped under
        // row 0 and named with the 'other task' label. The caller's map gains this entry too,
        // since it is kept by reference.
        if (_activeAndTopWorkPackageKeyMap != null) {
            _activeAndTopWorkPackageKeyMap.put(0, 0);
        }

        String all = rb.getString("wm.label.human_resource_report_total_all");
        _totalUserReport = new UserReport(0, all, "");
        makeReportWithOneUserAndOneProjects();
    }

    public UserReport getTotalUserReport() {
    	return _totalUserReport;
    }

    public int getRecordsNumber() {
        return _UserReportsMap.size();
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller show up in getRecordsNumber.
     */
    public HashMap<Integer, UserReport> getUserReportsMap() {
        return _UserReportsMap;
    }

    private void makeReportWithOneUserAndOneProjects() {
        UserReport userReport = new UserReport(user.getUserKey(), user.getUserName(), user.getUserID());
        storeUserReport(user.getUserKey(), userReport);

        // No filtering by user key here; the work-package filter inside UserReport still applies,
        // and the total report applies the same filter because it reads the same outer map.
        for (ResourceUsage resUsage : resourceUsages) {
            userReport.installResourceUsage(resUsage);
            _totalUserReport.installResourceUsage(resUsage);
        }

        for (TimeReport timeReport : timeReports) {
            userReport.installTimeReport(timeReport);
            _totalUserReport.installTimeReport(timeReport);
        }
    }

    /**
     * Order matters: user reports must exist before the parse steps look them up, and the
     * placeholder step must run last so it sees which users received nothing.
     */
    private void makeReportWithDifferentUsersAndProjects() {
        createUserReports();
        parseResourceUsages();
        parseTimeReports();
        addTimeCodeReportForEmptyUserReport();
    }

    /**
     * Gives each user with no time-code rows a single placeholder row under key 0 named '-', so
     * every user still yields one row; being key 0, that row reports isProject as false.
     */
    private void addTimeCodeReportForEmptyUserReport() {
        for (UserReport userReport : _UserReportsMap.values()) {
            if (userReport.getTimeCodeReportsNumber() == 0) {
                TimeCodeReport emptyProjReport = new TimeCodeReport(0, "-", "-");
                userReport.storeTimeCodeReport(0, emptyProjReport);
            }
        }
    }

    private void parseTimeReports() {
        // A time report whose user key is not among the user briefs is skipped and is not added to
        // the total either.
        for (TimeReport timeReport : timeReports) {
            int userObjKey = timeReport.getUserKey();
            UserReport userReport = getUserReport(userObjKey);
            if (userReport == null) {
                continue;
            }
            userReport.installTimeReport(timeReport);
            _totalUserReport.installTimeReport(timeReport);
        }
    }

    private void createUserReports() {
        // A duplicate user key replaces the earlier report for that key, leaving one report per
        // key.
        for (UserBrief ub : userBriefs) {
            int userKey = ub.getUserKey();
            UserReport userReport = new UserReport(userKey, ub.getUserName(), ub.getUserID());
            storeUserReport(userKey, userReport);
        }
    }

    private void parseResourceUsages() {
        for (ResourceUsage resUsage : resourceUsages) {
            // Resource usages are matched to users by getResRootKey, whereas time reports use
            // getUserKey.
            int userObjKey = resUsage.getResRootKey();
            UserReport userReport = getUserReport(userObjKey);
            if (userReport == null) {
                continue;
            }
            userReport.installResourceUsage(resUsage);
            _totalUserReport.installResourceUsage(resUsage);
        }
    }

    private UserReport getUserReport(int userObjKey) {
        return _UserReportsMap.get(userObjKey);
    }

    private void storeUserReport(int userObjKey, UserReport userReport) {
        _UserReportsMap.put(userObjKey, userReport);
    }

    /**
     * Holds one user's rows in two TreeMaps ordered by key: time-code rows in the multi-user mode
     * and work-package rows in the single-user mode, each with a total row that receives every
     * record its rows receive.
     */
    public class UserReport {
        private final int _userKey;
        private final String _userName;
        private final String _userId;
        private TimeCodeReport totalTimeCodeReport;
        private WorkPackageReport _totalTaskReport;
        private Map<Integer, TimeCodeReport> timeCodeReportsMap;
        private Map<Integer, WorkPackageReport> workPackageReportsMap;

        UserReport(int userKey, String userName, String userId) {
            _userKey = userKey;
            _userName = userName;
            _userId = userId;
            timeCodeReportsMap = new TreeMap<>();
            workPackageReportsMap = new TreeMap<>();
            // A report whose name equals the 'total all' label, as the grand total's does, labels
            // its total rows with it; any other name gets the plain 'total' label.
            String all = rb.getString("wm.label.human_resource_report_total_all");
            if (userName.equals(all)) {
                totalTimeCodeReport = new TimeCodeReport(all);
                _totalTaskReport = new WorkPackageReport(all);
            } else {
                totalTimeCodeReport = new TimeCodeReport(rb.getString("wm.label.human_resource_report_total"));
                _totalTaskReport = new WorkPackageReport(rb.getString("wm.label.human_resource_report_total"));
            }
        }

        public int getUserKey() {
            return _userKey;
        }

        public String getUserName() {
            return _userName;
        }

        public String getUserId() {
            return _userId;
        }

        /**
         * In the multi-user mode zero means no record was credited to this user, which is what the
         * placeholder step checks.
         */
        public int getTimeCodeReportsNumber() {
            return timeCodeReportsMap.size();
        }

        public int getTaskReportsNumber() {
            return workPackageReportsMap.size();
        }

        /**
         * Live TreeMap in ascending key order: negative time-code rows first, then 0, then project
         * rows.
         */
        public Map<Integer, TimeCodeReport> getTimeCodeReportsMap() {
            return timeCodeReportsMap;
        }

        public Map<Integer, WorkPackageReport> getTaskReportsMap() {
            return workPackageReportsMap;
        }

        public TimeCodeReport getTimeCodeTotalReport() {
            return totalTimeCodeReport; 
        }

        public WorkPackageReport getTaskTotalReport() {
        	return _totalTaskReport;
        }

        /**
         * A usage whose root object key is missing from the map is dropped from both its row and
         * the total; accepted usages go to the first-tier row for that key. In the multi-user mode
         * the usage's project key is used as is, without the negation time reports get.
         */
        void installResourceUsage(ResourceUsage resUsage) {
            if (_activeAndTopWorkPackageKeyMap != null) {
                if (!_activeAndTopWorkPackageKeyMap.containsKey(resUsage.getRootObjKey())) {
                    return;
                }

                WorkPackageReport workPackageReport = findWorkPackageReport(resUsage.getRootObjKey());
                workPackageReport.installResourceUsage(resUsage);
                _totalTaskReport.installResourceUsage(resUsage);
            } else {
                TimeCodeReport projectReport = findTimeCodeReport(resUsage.getProjObjKey());
                projectReport.installResourceUsage(resUsage);
                totalTimeCodeReport.installResourceUsage(resUsage);
            }
        }

        void installTimeReport(TimeReport timeReport) {
            if (_activeAndTopWorkPackageKeyMap != null) {
                // Time reports are filtered by task key, while resource usages are filtered by
                // root object key.
                if (_activeAndTopWorkPackageKeyMap.isEmpty() || !_activeAndTopWorkPackageKeyMap.containsKey(timeReport.getTaskObjKey())) {
                    return;
                }

                WorkPackageReport taskReport = findWorkPackageReport(timeReport.getTaskObjKey());
                taskReport.installTimeReport(timeReport);
                _totalTaskReport.installTimeReport(timeReport);
            } else {
                // Time reports with no project (key 0) are filed under the negated time-code key,
                // so time code 7 becomes row -7. Negative keys keep these rows apart from project
                // rows, sort ahead of them in the TreeMap and make isProject false.
                int key = timeReport.getProjObjKey();
                if (key == 0) {
                    key = timeReport.getTimecodeKey() * -1;
                }

                TimeCodeReport timeCodeReport = findTimeCodeReport(key);
                timeCodeReport.installTimeReport(timeReport);
                totalTimeCodeReport.installTimeReport(timeReport);
            }
        }

        /**
         * Rows are keyed by first-tier key, not by the record's own key. Example: with the map
         * {55→10, 10→10}, records for 55 and for 10 both add into row 10, named from the work
         * package whose key is 10.
         */
        private WorkPackageReport findWorkPackageReport(int taskObjKey) {
            WorkPackageReport taskReport;
            int firstTierWorkPackageKey = getFirstTierWorkPackageKey(taskObjKey);
            if (containsTaskReport(firstTierWorkPackageKey)) {
                taskReport = getTaskReport(firstTierWorkPackageKey);
            } else {
                taskReport = new WorkPackageReport(getWorkPackageName(firstTierWorkPackageKey));
                storeTaskReport(firstTierWorkPackageKey, taskReport);
            }
            return taskReport;
        }

        /**
         * Linear scan of workPackages; returns null when no package has the key.
         */
        private WorkPackage getWorkPackage(int workPackageKey){
            for (WorkPackage wp : workPackages) {
                if (wp.getWorkPackageKey() == workPackageKey) {
                    return wp;
                }
            }
            return null;
        }

        /**
         * Key 0 gets the localized 'other task' label; a key with no matching work package gets an
         * empty name.
         */
        private String getWorkPackageName(int workPackageKey) {
            if (workPackageKey == 0) {
                return HumanResourceUsageReport.this.rb.getString("wm.label.resource_project_other_task");    
            }

            WorkPackage wp = getWorkPackage(workPackageKey);
            if (wp != null) {
                return wp.getWorkPackageName();
            }

            return "";
        }

        /**
         * Creates and stores the row on first use, so later records with the same key accumulate
         * into the same TimeCodeReport.
         */
        private TimeCodeReport findTimeCodeReport(int key) {
            if (containsProjReport(key)) {
                return getProjectReport(key);
            }

            String name = getTimeCodeName(key);
            String id = getTimeCodeProjCode(key);
            TimeCodeReport timeCodeReport = new TimeCodeReport(key, name, id);
            storeTimeCodeReport(key, timeCodeReport);
            return timeCodeReport;
        }

        /**
         * Looks the key up as a project first, then negates it and looks it up as a time code.
         * Example: key -7 matches no project and returns the name of time code 7; a key found in
         * neither map gives an empty name.
         */
        private String getTimeCodeName(int key) {
            if (projKeyToProjBase.containsKey(key)) {
                ProjectBase pb = projKeyToProjBase.get(key);
                return pb.getProjName();
            }
            if (timeCodeKeyToTimeCode.containsKey(key * -1)) {
                TimeCode code = timeCodeKeyToTimeCode.get(key * -1);
                return code.getTimecodeName();
            }

            return "";
        }

        /**
         * Only project keys yield an id; negated time-code keys and unknown keys give an empty
         * string.
         */
        private String getTimeCodeProjCode(int key) {
            if (projKeyToProjBase.containsKey(key)) {
                return projKeyToProjBase.get(key).getProjID();
            }
            return "";
        }

        // "taskObjKey" is reserve object key or time report task key.
        // if "taskObjKey" == 0, just return 0.
        // if reserve, find out the first tier workPackage key in "_activeAndTopWorkPackageKeyMap"
        // if time report, find out the first tier workPackage key in "_activeAndTopWorkPackageKeyMap"
        private int getFirstTierWorkPackageKey(int taskObjKey) {
            if (taskObjKey == 0) {
                return 0;
            }

            // The key must be in the map: a missing key makes get return null, and unboxing it to
            // int throws NullPointerException. Resource usages and time reports are filtered by
            // containsKey before they reach here.
            return HumanResourceUsageReport.this._activeAndTopWorkPackageKeyMap.get(taskObjKey);
        }

        // check current "timeCodeReportsMap" (projKey, ProjReport) pairs if it constains the "projObjKey" key.
        private boolean containsProjReport(int projObjKey) {
            return timeCodeReportsMap.containsKey(projObjKey);
        }

        private boolean containsTaskReport(int taskObjKey) {
            return workPackageReportsMap.containsKey(taskObjKey);
        }

        // try to get the ProjReport by searching "projObjKey from current "timeCodeReportsMap" map (projKey, ProjReport) pairs.
        // if returned value is not null, means we found it, return.
        private TimeCodeReport getProjectReport(int projObjKey) {
            return timeCodeReportsMap.get(projObjKey);
        }

        // try to get the task report by searching "taskObjKey" key from current "workPackageReportsMap" (taskKey, taskReport) pairs.
        // if returned value is not null, means we found it, return.
        private WorkPackageReport getTaskReport(int taskObjKey) {
            return workPackageReportsMap.get(taskObjKey);
        }

        // store "timeCodeReport" with "key" to current "timeCodeReportsMap" map (projectkey, projReport) pairs
        private void storeTimeCodeReport(int key, TimeCodeReport timeCodeReport) {
            timeCodeReportsMap.put(key, timeCodeReport);
        }

        private void storeTaskReport(int taskObjKey, WorkPackageReport taskReport) {
            workPackageReportsMap.put(taskObjKey, taskReport);
        }
    }

    /**
     * One report row holding per-day sums in a TreeMap, so days iterate in ascending key order.
     * Rows built with the name-only constructor, as the total rows are, keep key 0 and a null id.
     */
    public class TimeCodeReport {
        private final String name;
        private final Map<Integer, DayReport> dayToDayReport = new TreeMap<>();
        private int key;
        private String id;

        TimeCodeReport(String name) {
            this.name = name;
        }

        TimeCodeReport(int key, String name, String id) {
            this.key = key;
            this.name = name;
            this.id = id;
        }

        /**
         * True only for positive keys, meaning project rows; negated time-code rows, the '-'
         * placeholder and the total rows all return false.
         */
        public boolean isProject() {
            return key > 0;
        }

        public DayReport getDayReport( int yyyymmdd ) {
            return dayToDayReport.get(yyyymmdd);
        }
        public boolean containsDayReport( int yyyymmdd ) {
            return dayToDayReport.containsKey(yyyymmdd);
        }

        public int getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        /**
         * Each sum getter recomputes over all stored days on every call and returns 0.0 when no
         * day has been recorded.
         */
        public float getReserveRegularTime() {
            float rt = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                rt += dayReport.getReserveRt();
            }
            return rt;
        }

        public float getReserveOverTime() {
            float ot = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                ot += dayReport.getReserveOt();
            }
            return ot;
        }

        public float getReserveRegularCost() {
            float rtCost = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                rtCost += dayReport.getReserveRtCost();
            }
            return rtCost;
        }

        public float getReserveOverCost() {
            float otCost = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                otCost += dayReport.getReserveOtCost();
            }
            return otCost;
        }

        public float getActualRegularTime() {
            float rt = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                rt += dayReport.getActualRt();
            }
            return rt;
        }

        public float getActualOverTime() {
            float ot = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                ot += dayReport.getActualOt();
            }
            return ot;
        }

        public float getActualRegularCost() {
            float rtCost = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                rtCost += dayReport.getActualRtCost();
            }
            return rtCost;
        }

        public float getActualOverCost() {
            float otCost = 0.0f;
            for (DayReport dayReport : dayToDayReport.values()) {
                otCost += dayReport.getActualOtCost();
            }
            return otCost;
        }

        /**
         * Resource usages add reserve amounts to the day from getBookedOn and time reports add
         * actual amounts to the day from getReportDay; both kinds can land in the same DayReport.
         */
        void installResourceUsage(ResourceUsage resUsage) {
            int yyyymmdd = resUsage.getBookedOn();
            DayReport dayReport = findDayReport(yyyymmdd);
            dayReport.installResUsage(resUsage);
        }

        void installTimeReport(TimeReport timeReport) {
            int yyyymmdd = timeReport.getReportDay();
            DayReport dayReport = findDayReport(yyyymmdd);
            dayReport.installTimeReport(timeReport);
        }

        /**
         * Creates and stores a DayReport the first time a day is seen, so later records for that
         * day add into the same one.
         */
        private DayReport findDayReport( int yyyymmdd ) {
            if(containsDayReport(yyyymmdd)) {
                return getDayReport(yyyymmdd);
            }
            DayReport report = new DayReport();
            storeDayReport(yyyymmdd, report);
            return report;
        }

        private void storeDayReport( int yyyymmdd, DayReport dayReport ) {
            dayToDayReport.put(yyyymmdd, dayReport);
        }
    }

    /**
     * Same per-day structure as TimeCodeReport, used for work-package rows and their totals, but
     * with only a name and no key or id.
     */
    public class WorkPackageReport {

        private final String _taskName;
        private final TreeMap<Integer, DayReport> _dayReportsMap;

        WorkPackageReport( String taskName ) {
            _taskName = taskName;
            _dayReportsMap = new TreeMap<>();
        }

        public DayReport getDayReport( int yyyymmdd ) {
            return _dayReportsMap.get(yyyymmdd);
        }
        public boolean containsDayReport( int yyyymmdd ) {
            return _dayReportsMap.containsKey(yyyymmdd);
        }

        public String getTaskName() {
            return _taskName;
        }

        /**
         * Recomputed over all days on every call, like the other sum getters here; 0.0 when no day
         * has been recorded.
         */
        public float getTaskReserveRt() {
            float rt = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                rt += dayReport.getReserveRt();
            }
            return rt;
        }

        public float getTaskReserveOt() {
            float ot = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                ot += dayReport.getReserveOt();
            }
            return ot;
        }

        public float getTaskReserveRtCost() {
            float rtCost = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                rtCost += dayReport.getReserveRtCost();
            }
            return rtCost;
        }

        public float getTaskReserveOtCost() {
            float otCost = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                otCost += dayReport.getReserveOtCost();
            }
            return otCost;
        }

        public float getTaskActualRt() {
            float rt = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                rt += dayReport.getActualRt();
            }
            return rt;
        }

        public float getTaskActualOt() {
            float ot = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                ot += dayReport.getActualOt();
            }
            return ot;
        }

        public float getTaskActualRtCost() {
            float rtCost = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                rtCost += dayReport.getActualRtCost();
            }
            return rtCost;
        }

        public float getTaskActualOtCost() {
            float otCost = 0.0f;
            for (DayReport dayReport : _dayReportsMap.values()) {
                otCost += dayReport.getActualOtCost();
            }
            return otCost;
        }

        void installResourceUsage(ResourceUsage resUsage) {
            int yyyymmdd = resUsage.getBookedOn();
            DayReport dayReport = findDayReport(yyyymmdd);
            dayReport.installResUsage(resUsage);
        }

        void installTimeReport(TimeReport timeReport) {
            int yyyymmdd = timeReport.getReportDay();
            DayReport dayReport = findDayReport(yyyymmdd);
            dayReport.installTimeReport(timeReport);
        }

        /**
         * Returns the existing DayReport for the day or a new one; either way it is put back under
         * that day, so the returned instance is the one held in the map.
         */
        private DayReport findDayReport( int yyyymmdd ) {
            DayReport dayReport = null;
            if(containsDayReport(yyyymmdd)) {
                dayReport = getDayReport(yyyymmdd);
            } else {
                dayReport = new DayReport();
            }
            storeDayReport(yyyymmdd, dayReport);
            return dayReport;
        }

        private void storeDayReport( int yyyymmdd, DayReport dayReport ) {
            _dayReportsMap.put(yyyymmdd, dayReport);
        }
    }

    /**
     * Running totals for one day: reserve fields are fed only by resource usages and actual fields
     * only by time reports, each a float sum of regular and overtime amounts and their costs.
     */
    public class DayReport {
        private float _reserveRt = 0.0f;
        private float _reserveOt = 0.0f;
        private float _reserveRtCost = 0.0f;
        private float _reserveOtCost = 0.0f;
        private float _actualRt = 0.0f;
        private float _actualOt = 0.0f;
        private float _actualRtCost = 0.0f;
        private float _actualOtCost = 0.0f;

        DayReport() {
        }

        /**
         * Adds onto the current values, so installing the same usage twice counts it twice.
         */
        public void installResUsage( ResourceUsage resUsage ) {
            _reserveRt += resUsage.getRt();
            _reserveOt += resUsage.getOt();
            _reserveRtCost += resUsage.getRtCost();
            _reserveOtCost += resUsage.getOtCost();
        }

        /**
         * Actual values accumulate the same way and never touch the reserve fields.
         */
        public void installTimeReport( TimeReport timeReport ) {
            _actualRt += timeReport.getRt();
            _actualOt += timeReport.getOt();
            _actualRtCost += timeReport.getRtCost();
            _actualOtCost += timeReport.getOtCost();
        }

        public float getReserveRt() {
            return _reserveRt;
        }

        public float getReserveOt() {
            return _reserveOt;
        }

        public float getReserveRtCost() {
            return _reserveRtCost;
        }

        public float getReserveOtCost() {
            return _reserveOtCost;
        }

        public float getActualRt() {
            return _actualRt;
        }

        public float getActualOt() {
            return _actualOt;
        }

        public float getActualRtCost() {
            return _actualRtCost;
        }

        public float getActualOtCost() {
            return _actualOtCost;
        }
    }
}
