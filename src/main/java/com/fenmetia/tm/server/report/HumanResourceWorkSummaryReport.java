/*
 * Aggregates time reports into per-row, per-group, per-day sums of regular and overtime hours and
 * costs, plus a grand total row. One constructor makes a row for each supplied user brief and
 * groups that user's reports by project, or by negated time code key when a report has no project;
 * the other makes one user's row grouped by top-tier work package. Both feed each accepted report
 * into its user's UserReport and into the shared _totalUserReport, which pass it on to a
 * TimeCodeReport or WorkPackageReport and then to a DayReport keyed by report day. Whether
 * _activeAndTopWorkPackageKeyMap is set decides the grouping, and every sum getter recomputes its
 * value from the day reports on each call.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The inner report classes read these outer fields directly, so each field a grouping needs must
 * be set before the make... call that ends each constructor.
 */
public class HumanResourceWorkSummaryReport {
    private final List<TimeReport> timeReports;
    private Map<Integer, ProjectBase> projKeyToProjBase;
    private Map<Integer, TaskBase> taskKeyToTaskBase;
    private Map<Integer, TimeCode> timeCodeKeyToTimeCode;
    private List<UserBrief> userBriefs;
    /**
     * Maps a task key to its top-tier work package key; whether it is null is what
     * UserReport.installTimeReport checks to choose between work-package and project/time-code
     * grouping.
     */
    private Map<Integer, Integer> _activeAndTopWorkPackageKeyMap;
    private ResourceReport resourceReport;
    private User user;
    private CtuDate reportBeginDate;
    private CtuDate reportEndDate;
    private List<WorkPackage> workPackages;
    private final CtuResourceBundle rb;
    /**
     * User key to that user's row; the grand total row is kept apart in _totalUserReport.
     */
    private final HashMap<Integer, UserReport> _UserReportsMap = new HashMap<>();
    private final UserReport _totalUserReport;

    /**
     * Multi-user path: _activeAndTopWorkPackageKeyMap and workPackages stay null, so every report
     * is grouped by project or time code. rb must be assigned before _totalUserReport is built,
     * because the UserReport constructor reads it.
     */
    public HumanResourceWorkSummaryReport(List<TimeReport> timeReports,
                                          HashMap<Integer, ProjectBase> projKeyToProjBase,
                                          Map<Integer, TaskBase> taskKeyToTaskBase,
                                          Map<Integer, TimeCode> timeCodeKeyToTimeCode,
                                          List<UserBrief> userBriefs,
                                          ResourceReport resourceReport,
                                          CtuResourceBundle rb,
                                          CtuDate reportBeginDate,
                                          CtuDate reportEndDate) {
        this.timeReports = timeReports;
        this.projKeyToProjBase = projKeyToProjBase;
        this.taskKeyToTaskBase = taskKeyToTaskBase;
        this.timeCodeKeyToTimeCode = timeCodeKeyToTimeCode;
        this.userBriefs = userBriefs;
        this.resourceReport = resourceReport;
        this.rb = rb;
        this.reportBeginDate = reportBeginDate;
        this.reportEndDate = reportEndDate;
        // The total row is named with the same label that the UserReport constructor compares
        // against, so its own group totals get the "all" label, not the per-user "total" label.
        final String all = rb.getString("wm.label.human_resource_report_total_all");
        _totalUserReport = new UserReport(0, all, "");
        // Runs last because it reads every field assigned above, including _totalUserReport.
        this.makeReportWithDifferentUsersAndProjects();
    }

    //builds the report of a single user, grouped by top-tier work package
    public HumanResourceWorkSummaryReport(List<TimeReport> timeReports,
                                          List<WorkPackage> workPackages,
                                          User user,
                                          Map<Integer, Integer> activeAndTopWorkPackageKeyMap,
                                          CtuResourceBundle rb) {
        this.timeReports = timeReports;
        this.rb = rb;
        this.user = user;
        this.workPackages = workPackages;
        this._activeAndTopWorkPackageKeyMap = activeAndTopWorkPackageKeyMap;
        // Adding key 0 makes the map non-empty, so UserReport.installTimeReport takes the
        // work-package branch even when an empty map is passed; the put changes the caller's map
        // itself.
        if (this._activeAndTopWorkPackageKeyMap != null) {
            this._activeAndTopWorkPackageKeyMap.put(0, 0);
        }
        final String all = rb.getString("wm.label.human_resource_report_total_all");
        _totalUserReport = new UserReport(0, all, "");
        // taskKeyToTaskBase stays null on this path, so DayReport leaves the task-name part of
        // every note empty.
        this.makeReportWithOneUserAndOneProjects();
    }

    public ResourceReport getResourceReport() {
        return resourceReport;
    }

    public CtuDate getReportBeginDate() {
        return reportBeginDate;
    }

    public CtuDate getReportEndDate() {
        return reportEndDate;
    }

    public UserReport getTotalUserReport() {
        return _totalUserReport;
    }

    /**
     * Counts user rows only; the grand total row is not included.
     */
    public int getRecordsNumber() {
        return _UserReportsMap.size();
    }

    /**
     * Returns the live map, so changes made by a caller alter this report.
     */
    public HashMap<Integer, UserReport> getUserReportsMap() {
        return _UserReportsMap;
    }

    /**
     * Every time report goes to this one row and to the total without its user key being checked,
     * so both end up with the same sums.
     */
    private void makeReportWithOneUserAndOneProjects() {
        UserReport userReport = new UserReport(user.getUserKey(), user.getUserName(), user.getUserID());
        storeUserReport(user.getUserKey(), userReport);
        for (TimeReport timeReport : timeReports) {
            userReport.installTimeReport(timeReport);
            _totalUserReport.installTimeReport(timeReport);
        }
    }

    /**
     * Order matters: rows must exist before parseTimeReports looks them up, and padding must
     * follow parsing so that only users left without entries get the placeholder.
     */
    private void makeReportWithDifferentUsersAndProjects() {
        this.createUserReports();
        this.parseTimeReports();
        this.addTimeCodeReportForEmptyUserReport();
    }

    private void addTimeCodeReportForEmptyUserReport() {
        // Gives each user with no installed report a single key-0 row named "-", so every user row
        // has at least one time-code entry; the total row is not in this map and is never padded.
        for (UserReport userReport : _UserReportsMap.values()) {
            if (userReport.getTimeCodeReportsNumber() == 0) {
                TimeCodeReport emptyProjReport = new TimeCodeReport(0, "-", "-");
                userReport.storeTimeCodeReport(0, emptyProjReport);
            }
        }
    }

    private void parseTimeReports() {
        for (TimeReport timeReport : timeReports) {
            int userObjKey = timeReport.getUserKey();
            UserReport userReport = this.getUserReport(userObjKey);
            // Reports from users without a brief are dropped, and they are also left out of the
            // grand total, because the total is updated only after this check.
            if (userReport == null) {
                continue;
            }
            userReport.installTimeReport(timeReport);
            _totalUserReport.installTimeReport(timeReport);
        }
    }

    private void createUserReports() {
        // A later brief with the same user key replaces the earlier row.
        for (UserBrief ub : userBriefs) {
            int userKey = ub.getUserKey();
            UserReport userReport = new UserReport(userKey, ub.getUserName(), ub.getUserID());
            this.storeUserReport(userKey, userReport);
        }
    }

    private UserReport getUserReport(int userObjKey) {
        return _UserReportsMap.get(userObjKey);
    }

    private void storeUserReport(int userObjKey, UserReport userReport) {
        _UserReportsMap.put(userObjKey, userReport);
    }

    /**
     * One row of the report, for a user or for the grand total. It holds both a time-code map and
     * a work-package map, each with its own total, but installTimeReport fills only the pair
     * chosen by the current grouping.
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
            // TreeMaps keep groups in ascending key order: negative time-code keys first, then the
            // 0 placeholder, then project keys.
            timeCodeReportsMap = new TreeMap<>();
            workPackageReportsMap = new TreeMap<>();
            final String all = rb.getString("wm.label.human_resource_report_total_all");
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

        public int getTimeCodeReportsNumber() {
            return timeCodeReportsMap.size();
        }

        public int getTaskReportsNumber() {
            return workPackageReportsMap.size();
        }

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
         * Adds one report to its group and to this row's total for that grouping.
         */
        void installTimeReport(TimeReport timeReport) {
            if (_activeAndTopWorkPackageKeyMap != null) {
                // After the constructor's put(0, 0) this holds whenever the map is set.
                if (!_activeAndTopWorkPackageKeyMap.isEmpty()) {
                    WorkPackageReport taskReport = this.findWorkPackageReport(timeReport.getTaskObjKey());
                    taskReport.installTimeReport(timeReport);
                    _totalTaskReport.installTimeReport(timeReport);
                }
            } else {
                // A report with no project (key 0) is keyed by its negated time code key, keeping
                // it apart from project keys, which TimeCodeReport.isProject treats as positive;
                // time code 7, for example, becomes -7, and getTimeCodeName flips it back to 7 for
                // the name lookup.
                int key = timeReport.getProjObjKey();
                if (key == 0) {
                    key = timeReport.getTimecodeKey() * -1;
                }
                TimeCodeReport timeCodeReport = this.findTimeCodeReport(key);
                timeCodeReport.installTimeReport(timeReport);
                totalTimeCodeReport.installTimeReport(timeReport);
            }
        }

        /**
         * Groups a task under its top-tier work package and creates that group's report the first
         * time it appears; task key 0 goes to a group keyed 0.
         */
        private WorkPackageReport findWorkPackageReport(int taskObjKey) {
            int firstTierWorkPackageKey = getFirstTierWorkPackageKey(taskObjKey);
            WorkPackageReport taskReport;
            if (this.containsTaskReport(firstTierWorkPackageKey)) {
                taskReport = this.getTaskReport(firstTierWorkPackageKey);
            } else {
                taskReport = new WorkPackageReport(this.getWorkPackageName(firstTierWorkPackageKey));
                this.storeTaskReport(firstTierWorkPackageKey, taskReport);
            }
            return taskReport;
        }

        private WorkPackage getWorkPackage(int workPackageKey){
            // Linear scan over workPackages, done once per new group; gives null when no package
            // has the key.
            for(WorkPackage wp : workPackages){
                if(wp.getWorkPackageKey() == workPackageKey)
                    return wp;
            }
            return null;
        }

        private String getWorkPackageName(int workPackageKey) {
            // Key 0 gets the localized catch-all name; a key that matches no package gets an empty
            // name.
            if (workPackageKey == 0)
                return rb.getString("wm.label.resource_project_other_task");
            WorkPackage wp = this.getWorkPackage(workPackageKey);
            if(wp != null)
                return wp.getWorkPackageName();
            return "";
        }

        /**
         * The first report for a key creates and stores the group, taking its name and code from
         * the lookup maps; later reports reuse it.
         */
        private TimeCodeReport findTimeCodeReport(int key) {
            if (this.containsProjReport(key)) {
                return getProjectReport(key);
            } else {
                String name = getTimeCodeName(key);
                String id = getTimeCodeProjCode(key);
                TimeCodeReport timeCodeReport = new TimeCodeReport(key, name, id);
                this.storeTimeCodeReport(key, timeCodeReport);
                return timeCodeReport;
            }
        }

        private String getTimeCodeName(int key) {
            // Project keys are found here. Negative time-code keys are negated back for the time
            // code lookup, and a key found in neither map gets an empty name.
            if (projKeyToProjBase.containsKey(key)) {
                ProjectBase pb = projKeyToProjBase.get(key);
                return pb.getProjName();
            }
            else if (timeCodeKeyToTimeCode.containsKey(key * -1)) {
                TimeCode code = timeCodeKeyToTimeCode.get(key * -1);
                return code.getTimecodeName();
            }
            return "";
        }

        private String getTimeCodeProjCode(int key) {
            // Only projects carry a code; time-code groups get an empty id.
            if (projKeyToProjBase.containsKey(key)) {
                return projKeyToProjBase.get(key).getProjID();
            }
            return "";
        }

        /**
         * Task key 0 is answered directly; any other key is read from the map and unboxed to int.
         */
        private int getFirstTierWorkPackageKey(int taskObjKey) {
            if (taskObjKey == 0)
                return 0;
            return _activeAndTopWorkPackageKeyMap.get(taskObjKey);
        }

        private boolean containsProjReport(int projObjKey) {
            return timeCodeReportsMap.containsKey(projObjKey);
        }

        private boolean containsTaskReport(int taskObjKey) {
            return workPackageReportsMap.containsKey(taskObjKey);
        }

        private TimeCodeReport getProjectReport(int projObjKey) {
            return timeCodeReportsMap.get(projObjKey);
        }

        private WorkPackageReport getTaskReport(int taskObjKey) {
            return workPackageReportsMap.get(taskObjKey);
        }

        private void storeTimeCodeReport(int key, TimeCodeReport timeCodeReport) {
            timeCodeReportsMap.put(key, timeCodeReport);
        }

        private void storeTaskReport(int taskObjKey, WorkPackageReport taskReport) {
            workPackageReportsMap.put(taskObjKey, taskReport);
        }
    }

    /**
     * Per-day sums for one project or time code group. The name-only constructor is used for a row
     * total and leaves key at 0 and id null.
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

        public boolean isProject() {
            // True only for project groups; time-code groups have negative keys, and the
            // placeholder and totals have 0.
            return key > 0;
        }

        public DayReport getDayReport(int yyyymmdd) {
            return dayToDayReport.get(yyyymmdd);
        }

        public boolean containsDayReport(int yyyymmdd) {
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
         * Every sum getter walks all days in the map again on each call and adds in float, so many
         * fractional entries can pick up rounding error.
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

        /**
         * Adds up the actual regular hours that DayReport.installTimeReport collected for each
         * day.
         */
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
         * Days are keyed by the int from getReportDay, so the TreeMap walks them in ascending
         * numeric order.
         */
        void installTimeReport(TimeReport timeReport) {
            int yyyymmdd = timeReport.getReportDay();
            DayReport dayReport = this.findDayReport(yyyymmdd);
            dayReport.installTimeReport(timeReport);
        }

        private DayReport findDayReport(int yyyymmdd) {
            // A new DayReport is stored only when the day is first seen, so repeated reports for
            // one day add into the same object.
            if (this.containsDayReport(yyyymmdd)) {
                return this.getDayReport(yyyymmdd);
            }
            DayReport report = new DayReport();
            this.storeDayReport(yyyymmdd, report);
            return report;
        }

        private void storeDayReport(int yyyymmdd, DayReport dayReport) {
            dayToDayReport.put(yyyymmdd, dayReport);
        }
    }

    /**
     * Per-day sums for one top-tier work package, or a row's total in work-package mode.
     */
    public class WorkPackageReport {
        private final String _taskName;
        private final TreeMap<Integer, DayReport> _dayReportsMap;

        WorkPackageReport(String taskName) {
            _taskName = taskName;
            _dayReportsMap = new TreeMap<>();
        }

        public DayReport getDayReport(int yyyymmdd) {
            return _dayReportsMap.get(yyyymmdd);
        }

        public boolean containsDayReport(int yyyymmdd) {
            return _dayReportsMap.containsKey(yyyymmdd);
        }

        public String getTaskName() {
            return _taskName;
        }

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

        void installTimeReport(TimeReport timeReport) {
            int yyyymmdd = timeReport.getReportDay();
            DayReport dayReport = this.findDayReport(yyyymmdd);
            dayReport.installTimeReport(timeReport);
        }

        private DayReport findDayReport(int yyyymmdd) {
            DayReport dayReport = null;
            if (this.containsDayReport(yyyymmdd)) {
                dayReport = this.getDayReport(yyyymmdd);
            } else {
                dayReport = new DayReport();
            }
            // Storing even when the day already exists does no harm, since put replaces the entry
            // with the same object.
            this.storeDayReport(yyyymmdd, dayReport);
            return dayReport;
        }

        private void storeDayReport(int yyyymmdd, DayReport dayReport) {
            _dayReportsMap.put(yyyymmdd, dayReport);
        }
    }

    /**
     * Hour and cost sums for one day within one group, plus the notes of each task reported that
     * day.
     */
    public class DayReport {
        /**
         * Task key to {task name, regular note, overtime note}; as a HashMap its iteration order
         * in genTasks follows hashing, not task order.
         */
        private Map<Integer, String[]> _taskObjKeyMapToArr;
        private float _reserveRt = 0.0f;
        private float _reserveOt = 0.0f;
        private float _reserveRtCost = 0.0f;
        private float _reserveOtCost = 0.0f;
        private float _actualRt = 0.0f;
        private float _actualOt = 0.0f;
        private float _actualRtCost = 0.0f;
        private float _actualOtCost = 0.0f;

        DayReport() {
            _taskObjKeyMapToArr = new HashMap<>();
        }

        public void installTimeReport(TimeReport timeReport) {
            // Only the actual sums are updated here; each call adds the report's hours and costs.
            _actualRt = _actualRt + timeReport.getRt();
            _actualOt = _actualOt + timeReport.getOt();
            _actualRtCost = _actualRtCost + timeReport.getRtCost();
            _actualOtCost = _actualOtCost + timeReport.getOtCost();
            // Only project reports leave notes; other reports add to the sums alone.
            if(timeReport.isProjectTimeReport()){
                String _task = "";
                // Task key 0 or a null task map leaves the name empty.
                if(timeReport.getTaskObjKey() > 0 && taskKeyToTaskBase != null){
                    TaskBase taskbase = taskKeyToTaskBase.get(timeReport.getTaskObjKey());
                    _task = taskbase.getName();
                }
                String[] noteArr = {_task, timeReport.getRtNote(), timeReport.getOtNote()};
                // A second project report for the same task on the same day replaces the earlier
                // notes, while its hours are still added to the sums.
                _taskObjKeyMapToArr.put(timeReport.getTaskObjKey(), noteArr);
            }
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

        public String getTasks() {
            // Escapes first and then turns CRLF or LF into <br/>, so the inserted tags are not
            // escaped themselves.
            return StringEscapeUtils.escapeHtml4(genTasks("\n")).replaceAll("\\r?\\n", "<br/>");
        }

        public String getTasksForExcel() {
            // Uses a CRLF delimiter and no escaping, for spreadsheet output.
            return genTasks("\r\n");
        }

        /**
         * Writes each task's non-empty parts one per line, each followed by the delimiter, and
         * adds one more delimiter between tasks, which leaves a blank line between them. With
         * "\n", tasks {A, r1, ""} and {B, "", o2} give "A\nr1\n", then "\nB\n" plus the overtime
         * label, a colon and "o2\n"; trimming the last delimiter leaves "A\nr1\n\nB\n<label>：o2".
         */
        private String genTasks(String delimiter) {
            StringBuilder sb = new StringBuilder();
            for(String[] arr : _taskObjKeyMapToArr.values()){
                // A task with no name and no notes adds nothing, not even a separator.
                if (arr[0].isEmpty() && arr[1].isEmpty() && arr[2].isEmpty())
                    continue;
                if (sb.length() > 0)
                    sb.append(delimiter);
                if (!arr[0].isEmpty())
                    sb.append(arr[0]).append(delimiter);
                if (!arr[1].isEmpty())
                    sb.append(arr[1]).append(delimiter);
                // The overtime note is prefixed with the localized overtime label and a full-width
                // colon (U+FF1A).
                if (!arr[2].isEmpty())
                    sb.append(rb.getString("wm.label.overtime_column")).append("\uff1a").append(arr[2]).append(delimiter);
            }
            // Cuts only the final delimiter; with no notes the result is an empty string.
            if (sb.length() > 0)
                sb.setLength(sb.length() - delimiter.length());
            return sb.toString();
        }
    }
}
